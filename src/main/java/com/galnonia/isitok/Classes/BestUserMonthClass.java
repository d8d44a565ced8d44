/*
 * Holds one monthly top user entry. getImage requests the photo from RequestManager only when a
 * URL is present, naming ImageDownloadCallback as the callback. That callback caches the bitmap
 * and writes it into profileImage, which the caller must set beforehand.
 */
package com.galnonia.isitok.Classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.galnonia.isitok.Fragments.ReqType;
import com.galnonia.isitok.RequestManager;

public class BestUserMonthClass {
    public String userName;
    public String userID;
    public String userPhotoURL;
    public String type;
    public String postID;

    public Bitmap profilePhoto;
    public ImageView profileImage;

    public void ImageDownloadCallback(Bitmap bitmap)
    {
        profilePhoto = bitmap;
        profileImage.setImageBitmap(bitmap);
    }

    public void getImage(Context ctx)
    {
        if(userPhotoURL != null)
            RequestManager.getInstance().MakeRequest(userPhotoURL, ReqType.IMAGE, null, null, ctx, "ImageDownloadCallback", this);
    }

}
