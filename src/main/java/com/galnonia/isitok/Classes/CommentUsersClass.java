/*
 * Holds one comment or reply with its author, images and links to the comment it belongs under.
 * getImage requests the author photo only when a URL is present. ImageDownloadCallback, named as a
 * string in that request, caches the bitmap and sets it on profileImage, which must already be
 * assigned. Replies point to their parent through topComment and topCommentID.
 */
package com.galnonia.isitok.Classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.galnonia.isitok.Fragments.ReqType;
import com.galnonia.isitok.RequestManager;

import java.io.Serializable;

public class CommentUsersClass implements Serializable {
    public String userName;
    public String userID;
    public String userPhotoURL;
    public String commentID;
    public String actionID;
    public String postID;

    public String comment;
    public String commentDate;
    public String commentImageURL;

    public String repliesMainCommentID;

    public String userType;
    public Bitmap profilePhoto;

    public Bitmap commentPhoto;

    public ImageView profileImage;
    public ImageView commentImage;

    public String topCommentID;
    public Boolean isReplies = false;
    public String state;

    public boolean isSubmitting = false;

    public Bitmap imageToSubmit;

    public void ImageDownloadCallback(Bitmap bitmap)
    {
        profilePhoto = bitmap;
        profileImage.setImageBitmap(bitmap);
    }

    public void getImage(Context cnt)
    {
        if(userPhotoURL != null)
            RequestManager.getInstance().MakeRequest(userPhotoURL, ReqType.IMAGE, null, null, cnt, "ImageDownloadCallback", this);
    }

    public CommentUsersClass topComment;


    /**
     * Counts the replies under this comment, not including the comment itself.
     */
    public int replyCount = 0;

    /**
     * Adds one for the root comment, so 3 replies give a thread size of 4.
     */
    public int getRootCommentCount()
    {
        return this.replyCount + 1;
    }


}
