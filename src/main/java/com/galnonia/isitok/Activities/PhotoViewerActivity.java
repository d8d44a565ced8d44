/*
 * Shows the bitmap stored in Globals.previewImage full screen in a zoomable PhotoView, with a back
 * button on top. Nothing is read from the intent, so the image must be placed in Globals before
 * this activity starts.
 */
package com.galnonia.isitok.Activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.galnonia.R;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Helpers.BaseAppCombatActivity;

public class PhotoViewerActivity extends BaseAppCombatActivity {


    PhotoView photoView;
    private ImageView backBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);
        backBtn = (ImageView) findViewById(R.id.back_Btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Raised above the photo view so it stays visible and can be tapped.
        backBtn.bringToFront();



        photoView = (PhotoView) findViewById(R.id.photo_view);
        // Starts at 1.5x zoom centred on the screen, for example at (540, 960) on a 1080x1920
        // screen, and animates the change.
        photoView.setScale(1.5f ,Globals.ScreenWidth/2,Globals.ScreenHeight/2,true);
        Bitmap previewImage = Globals.previewImage;

        Glide.with(this).load(previewImage).into(photoView);
    }
}
