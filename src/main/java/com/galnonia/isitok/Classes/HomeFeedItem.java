/*
 * Models one home-feed post: its author, scores and counts, like state, comment and notification
 * flags, tags, comments, location and image URLs. getImage and getProfileImage start image
 * downloads through RequestManager, with this object as the callback target. The callbacks keep
 * the bitmap and put it into post_view or profile_view, so those views must be assigned before a
 * download finishes.
 */
package com.galnonia.isitok.Classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.galnonia.isitok.Fragments.ReqType;
import com.galnonia.isitok.RequestManager;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeFeedItem extends SuperFeedItem implements Serializable {
    private final static String TAG = "HomeFeedItem";

    public UserClass user;
    public String postID;
    public String postScore;
    public String bigPhotoURL;
    public String postCommentCount;
    public int likeCount;
    public int dislikeCount;
    /**
     * Notifications start open and isCommentClose starts true. FeedOptionDialog flips the first
     * flag and FeedOwnOptionDialog flips the second after successful requests.
     */
    public Boolean isNotificationClose = false;
    public Boolean isCommentClose = true;
    public enum LikeStatus {NONE,LIKED,DISLIKED}
    public LikeStatus likeStatus;
    public TagClass [] tags;
    public ArrayList<CommentUsersClass> comments;

    public LocationClass location;

    public ImageView post_view;
    public ImageView profile_view;

    public String postDate;
    public String finishTime;
    public String postDescription;
    public String postImageURL;
    public Bitmap postImage;

    public Boolean bookMark;



    public HomeFeedItem(){
        super();

        // user and comments start non-null, so getProfileImage can read user.photoURL without a
        // null check.
        user = new UserClass();
        comments = new ArrayList<>();

    }

    public void getImage(Context context) {
        // Both a null URL and the literal text "null" count as no image, and in either case no
        // request is made.
        if (postImageURL != null && !postImageURL.equals("null")) {

            RequestManager rm = RequestManager.getInstance();
            rm.MakeRequest(postImageURL, ReqType.IMAGE, null, null, context, "postDownloadCallback", this);
        }
    }

    public void getProfileImage(Context context) {
        if (user.photoURL != null && !user.photoURL.equals("null")) {
            RequestManager rm = RequestManager.getInstance();
            rm.MakeRequest(user.photoURL, ReqType.IMAGE, null, null, context, "profileDownloadCallback", this);
        }
    }

    public void postDownloadCallback(Bitmap image) {
        postImage = image;
        post_view.setImageBitmap(postImage);
    }

    public void profileDownloadCallback(Bitmap image) {
        user.photo = image;
        profile_view.setImageBitmap(user.photo);
    }
}
