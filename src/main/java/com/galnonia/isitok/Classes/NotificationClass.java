/*
 * Describes one notification between two users, fetches the sender's profile photo into a view,
 * and maps the raw type string onto NotificationType.
 */
package com.galnonia.isitok.Classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.galnonia.isitok.Fragments.ReqType;
import com.galnonia.isitok.RequestManager;

public class NotificationClass {
    public UserClass toUser, fromUser;
    public String message;
    public String postID;
    public String postPhotoURL;
    public String type;
    public String notificationID;
    public String date;
    public Bitmap profilePhoto;
    public ImageView profileImage;
    public String commentId;
    public String notificationPhoto;

    public void ImageDownloadCallback(Bitmap profilePhoto){
        // Keeps the bitmap so it can be reused, then shows it; profileImage must already be
        // assigned.
        this.profilePhoto = profilePhoto;
        profileImage.setImageBitmap(profilePhoto);
    }

    public void getImage(Context context){
        // fromUser must be non-null. With no photo URL no request is made, and the view keeps
        // whatever it showed.
        if(fromUser.photoURL != null){
            RequestManager.getInstance().MakeRequest(fromUser.photoURL, ReqType.IMAGE, null, null, context, "ImageDownloadCallback", this);
        }
    }

    public NotificationType getNotificationType(){
        NotificationType notificationType;
        // A null type throws NullPointerException here. "comment" and "follow" must match exactly;
        // anything else, such as "like", becomes OthersNotification.
        switch (type) {
            case "comment": notificationType = NotificationType.CommentNotification;
                            break;
            case "follow": notificationType = NotificationType.FollowNotification;
                           break;
            default: notificationType = NotificationType.OthersNotification;
                     break;
        }
        return notificationType;
    }

}
