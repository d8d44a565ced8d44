/*
 * Holds one entry of the blocked users list with an ID, a kind, a name and an avatar URL. getImage
 * stores the target ImageView, then requests the URL from RequestManager with postDownloadCallback
 * named as the callback. That callback caches the bitmap and displays it. Unlike the best user
 * classes, it sends the request without checking the URL for null.
 */
package com.galnonia.isitok.Classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.galnonia.isitok.Fragments.ReqType;
import com.galnonia.isitok.RequestManager;

public class BlockUsersClass {
    public String id;
    public String tip;
    public String namesurname;
    public String photoURL;
    public Bitmap photo;
    public ImageView avatarView;
    public BlockUsersClass(String id,String tip, String nameSurname, String imageURL){
        super();
        this.id = id;
        this.namesurname = nameSurname;
        this.photoURL = imageURL;
        this.tip = tip;
    }
    public void getImage( Context cnt, ImageView avatarV ){
        this.avatarView=avatarV;
        RequestManager.getInstance().MakeRequest( photoURL, ReqType.IMAGE, null, null, cnt, "postDownloadCallback", this);
    }
    public void postDownloadCallback( Bitmap img ){
        this.photo = img;
        this.avatarView.setImageBitmap(img);
    }
}
