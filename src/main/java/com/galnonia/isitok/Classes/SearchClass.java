/*
 * Holds one user search result, fetches its profile photo into profileImage and caches the bitmap
 * in profilePhoto.
 */
package com.galnonia.isitok.Classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.galnonia.isitok.Fragments.ReqType;
import com.galnonia.isitok.RequestManager;

public class SearchClass {
    public String userName, userNameSurname, profilePhotoURL, userID;
    public ImageView profileImage;
    public Bitmap profilePhoto;

    public void ImageDownloadCallback(Bitmap profilePhoto){
        this.profilePhoto= profilePhoto;
        profileImage.setImageBitmap(profilePhoto);
    }

    public void getImage(Context context){
        // No request is sent for a null URL, and profileImage must be set before the bitmap comes
        // back.
        if(profilePhotoURL != null){
            RequestManager.getInstance().MakeRequest(profilePhotoURL, ReqType.IMAGE, null, null, context, "ImageDownloadCallback", this);
        }
    }
}
