/*
 * Lets the user crop an image and upload it as the new profile picture. onCreate loads the image
 * from the "imageUri" extra into a CropperView through Glide. The crop button calls
 * uploadProfilePicture, which crops, writes the bitmap to a JPEG file in app storage and sends the
 * file. profilePictureCallback dismisses the dialog and, on success, passes the cropped bitmap to
 * ProfilePictureChangeObserver and closes the screen. The dialog and imageBitmap fields carry
 * state from the upload to the callback.
 */
package com.galnonia.isitok.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.obnelor.nocropper.BitmapResult;
import com.obnelor.nocropper.CropState;
import com.obnelor.nocropper.CropperView;
import com.galnonia.R;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Fragments.ReqType;
import com.galnonia.isitok.Helpers.BaseAppCombatActivity;
import com.galnonia.isitok.Helpers.LoadingDialog;
import com.galnonia.isitok.Helpers.ProfilePictureChangeObserver;
import com.galnonia.isitok.RequestManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class ProfilePictureCropActivity extends BaseAppCombatActivity {

    private CropperView mImageView;
    private Button cancelButton;
    private Button cropButton;
    /**
     * Set in uploadProfilePicture and dismissed in profilePictureCallback.
     */
    private LoadingDialog dialog;
    /**
     * Kept so the callback can hand the same cropped bitmap to observers.
     */
    private Bitmap imageBitmap;



    /**
     * Writes into the app's files directory and replaces any file with the same name. ".jpg" is
     * always appended, so the name "post_image.jpg" becomes "post_image.jpg.jpg". Errors while
     * writing are logged, and the File is returned anyway.
     */
    private File convertImageToFile(Bitmap imageBitmap, String imageURLName) {
        File fileRoot = getApplicationContext().getFilesDir();
        File file = new File(fileRoot, imageURLName + ".jpg");
        try {
            OutputStream fOut = new FileOutputStream(file);
            // A quality of 100 is the top of JPEG's 0 to 100 scale.
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
        }
        return file;
    }

    /**
     * The dialog is shown before cropping. If the crop gives null, no request is sent and the
     * dialog is dismissed again.
     */
    void uploadProfilePicture(){
        LoadingDialog dlog = new LoadingDialog(this);
        dlog.setText("Fotoğrafınız ayarlanıyor...");
        dlog.show();
        this.dialog = dlog;
        this.imageBitmap = getCroppedImage();
        File file = this.convertImageToFile(this.imageBitmap, "post_image.jpg");
        if (this.imageBitmap != null) {
            HashMap<String, Object> requestParams = new HashMap<>();
            requestParams.put("profile_picture", file);
            // The reply is routed by name to profilePictureCallback, so that method name must
            // match this string.
            RequestManager.getInstance().MakeProfilePictureChangeRequest("user/photo-update", ReqType.POST, requestParams, this, "profilePictureCallback", null);
        } else {
            dlog.dismiss();
        }
    }

    /**
     * Returns null while the cropper reports FAILURE_GESTURE_IN_PROCESS, so a tap during a gesture
     * uploads nothing. In every other state it returns the cropper's bitmap, which may itself be
     * null.
     */
    Bitmap getCroppedImage(){
        Bitmap croppedImage = null;
        BitmapResult crop1 = mImageView.getCroppedBitmap();

        if (crop1.getState() == CropState.FAILURE_GESTURE_IN_PROCESS) {
            croppedImage = null;
        } else {
            croppedImage = crop1.getBitmap();
            if (croppedImage != null) {
                Log.d("Cropper", "crop1 bitmap: " + croppedImage.getWidth() + ", " + croppedImage.getHeight());
            }
        }
        return croppedImage;
    }





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_picture_crop);
        this.cancelButton = (Button) findViewById(R.id.cancel_button);
        this.cropButton = (Button) findViewById(R.id.crop_button);
        this.cancelButton.setTypeface(Globals.getfont(this, Globals.fontType.medium));
        this.cropButton.setTypeface(Globals.getfont(this, Globals.fontType.medium));
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        this.cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadProfilePicture();
            }
        });
        Intent intent = getIntent();
        Uri imageUri = intent.getParcelableExtra("imageUri");
        this.mImageView = (CropperView) findViewById(R.id.cropper_view);
        mImageView.setDebug(true);
        this.mImageView.setGridCallback(new CropperView.GridCallback() {
            @Override
            public boolean onGestureStarted() {
                return true;
            }

            @Override
            public boolean onGestureCompleted() {
                return false;
            }
        });
        // The bitmap arrives asynchronously, so the cropper stays empty until onResourceReady
        // runs.
        Glide.with(this)
                .asBitmap()
                .load(imageUri)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        mImageView.setImageBitmap(resource);
                    }
                });

        Log.d("PPCrop", "onCreate: Break");
    }
    public void profilePictureCallback(String result){
        Log.d("PPCallback", "profilePictureCallback: "+result);
        // The dialog is dismissed on both branches; only a successful reply notifies observers and
        // closes the screen.
        if(Globals.responseSuccessSituation(result)){
            this.dialog.dismiss();
            ProfilePictureChangeObserver.getInstance().invokeProfilePictureChange(this.imageBitmap);
            ProfilePictureCropActivity.this.onBackPressed();
        }
        else{
            this.dialog.dismiss();
        }
    }
}
