/*
 * Carries one rating entry, requests its user's profile image and puts the returned bitmap into
 * profile_view.
 */
package com.galnonia.isitok.Classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.galnonia.isitok.Fragments.ReqType;
import com.galnonia.isitok.RequestManager;

public class LikeRatingItem {
    public String ratingDate;
    public String ratingScore;
    public String userName;
    public String userImageURL;
    public Bitmap postImage;
    public ImageView profile_view;

    public void getProfileImage(Context context){
        // The string argument is the name of profileDownloadCallback below, with this passed as
        // its target. profile_view must be set before the bitmap arrives.
        RequestManager.getInstance().MakeRequest(userImageURL, ReqType.IMAGE, null, null, context, "profileDownloadCallback", this);
    }
    public void profileDownloadCallback(Bitmap b){
        profile_view.setImageBitmap(b);
    }
}
