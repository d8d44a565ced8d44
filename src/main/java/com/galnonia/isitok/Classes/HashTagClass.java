/*
 * Holds a user and post entry with its photo. getImage asks RequestManager for PhotoURL as an
 * image and names ImageDownloadCallback as the handler; it does nothing when the URL is null. The
 * callback puts the bitmap into HashtagImage, which must be set before the download ends.
 */
package com.galnonia.isitok.Classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.galnonia.isitok.Fragments.ReqType;
import com.galnonia.isitok.RequestManager;

public class HashTagClass {
    public String userID ;
    public String postID;
    public String userName;
    public String userNameSurname;
    public String PhotoURL;
    public Bitmap Photo;
    public ImageView HashtagImage;

    public void getImage(Context context) {
        if (PhotoURL != null) {
            RequestManager rm = RequestManager.getInstance();
            rm.MakeRequest(PhotoURL, ReqType.IMAGE, null, null, context, "ImageDownloadCallback", this);
        }
    }

    public void ImageDownloadCallback(Bitmap image) {
        Photo = image;
        HashtagImage.setImageBitmap(Photo);
    }
}
