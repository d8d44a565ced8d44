package com.galnonia.isitok.Classes;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galnonia.R;
import com.galnonia.isitok.Helpers.PictureSelectionListener;

/**
 * Asks where a new profile picture comes from. The gallery button calls galleryRequest and the
 * camera button cameraRequest on the listener, which dismisses the dialog itself. The listener must
 * be set before show().
 */
public class ProfilePicDialog extends Dialog {
    public Activity c;
    private PictureSelectionListener listener;

    public ProfilePicDialog(Activity c) {
        super(c);
        this.c = c;
    }

    public void setListener(PictureSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_source_dialog);

        Button galleryButton = (Button) findViewById(R.id.pictureSourceGalleryBtn);
        galleryButton.setTypeface(Globals.getfont(c, Globals.fontType.medium));
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.galleryRequest();
            }
        });

        Button cameraButton = (Button) findViewById(R.id.pictureSourceCameraBtn);
        cameraButton.setTypeface(Globals.getfont(c, Globals.fontType.medium));
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.cameraRequest();
            }
        });
    }
}
