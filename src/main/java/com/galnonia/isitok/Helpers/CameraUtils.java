package com.galnonia.isitok.Helpers;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files for pictures taken with the camera app.
 */
public class CameraUtils {

    /**
     * A file Uri for a new JPEG in the app's external Pictures folder (shared through the
     * FileProvider as xml/file_paths says). The name carries the time, e.g.
     * IMG_20240131_093000.jpg.
     */
    public static Uri getOutputMediaFileUri(Context context) {
        File mediaStorageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile = new File(mediaStorageDir, "IMG_" + timeStamp + ".jpg");
        return Uri.fromFile(mediaFile);
    }
}
