/*
 * Binds a post thumbnail to an image view and sizes the view to a third of the screen width. A
 * placeholder shows until the downloaded bitmap arrives, and that bitmap is then cached in image.
 */
package com.galnonia.isitok.Classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galnonia.R;
import com.galnonia.isitok.Fragments.ReqType;
import com.galnonia.isitok.RequestManager;

public class PostItem {
    public String id;
    public String verify = "null";
    public String url;
    public String verified_user_comment;
    public Bitmap image;

    public ImageView imgView;

    public void getImage(ImageView imageView, Context context){
        // The callback writes to whichever view was bound last.
        imgView = imageView;

        ViewGroup.LayoutParams layoutParams = imgView.getLayoutParams();
        // With a ScreenWidth of 1080, 1080 × 0.33333334 is about 360.00001, which truncates to
        // 360; 1081 also gives 360.
        layoutParams.height = (int)(Globals.ScreenWidth*0.33333334f);
        layoutParams.width = (int)(Globals.ScreenWidth*0.33333334f);

        if(image==null)
        {
            imgView.setImageResource(R.drawable.placeholder);
            RequestManager.getInstance().MakeRequest(url, ReqType.IMAGE, null, null, context, "postDownloadCallback", this);
        }
        else
            imgView.setImageBitmap(image);

    }

    public void postDownloadCallback(Bitmap b){
        image = b;
        imgView.setImageBitmap(b);
    }
}
