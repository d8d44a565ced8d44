/*
 * Holds one reply to a comment with its author's details. It fetches the author's photo into
 * profileImage and keeps the bitmap.
 */
package com.galnonia.isitok.Classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.galnonia.isitok.Fragments.ReqType;
import com.galnonia.isitok.RequestManager;

public class ReplyCommentClass {
    public ImageView profileImage;
    public String repliesCommentID;
    public String repliesMainCommentID;
    public String repliesUserID;
    public String repliesComment;
    public String repliesUserName;
    public String repliesUserLevel;
    public String repliesUserType;
    public String repliesCommentDate;
    public String repliesStatues;
    public String userPhotoURL;
    public Bitmap profilePhoto;

    /**
     * The arguments are not in field order: the comment text comes third and the user ID fourth.
     * Callers must follow this signature, not the field list.
     */
    public ReplyCommentClass(String repliesCommentID, String repliesMainCommentID, String repliesComment, String repliesUserID,
                             String repliesUserName, String repliesUserLevel, String repliesUserType, String repliesCommentDate,
            String repliesStatues, String userPhotoURL){

        this.repliesCommentID = repliesCommentID;
        this.repliesMainCommentID = repliesMainCommentID;
        this.repliesComment = repliesComment;
        this.repliesUserID = repliesUserID;
        this.repliesUserName = repliesUserName;
        this.repliesUserLevel = repliesUserLevel;
        this.repliesUserType = repliesUserType;
        this.repliesCommentDate = repliesCommentDate;
        this.repliesStatues = repliesStatues;
        this.userPhotoURL = userPhotoURL;
    }

    public void ImageDownloadCallback(Bitmap profilePhoto){
        // Stores the bitmap before showing it; profileImage must be set by then.
        this.profilePhoto= profilePhoto;
        profileImage.setImageBitmap(profilePhoto);
    }

    public void getImage(Context context){
        // With a null URL no request is made. The string argument is the name of
        // ImageDownloadCallback above, with this as its target.
        if(userPhotoURL != null){
            RequestManager.getInstance().MakeRequest(userPhotoURL, ReqType.IMAGE, null, null, context, "ImageDownloadCallback", this);
        }
    }
}
