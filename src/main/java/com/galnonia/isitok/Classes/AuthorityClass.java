/*
 * Holds one listed user with an ID, a kind, names and an avatar URL. getImage remembers the target
 * ImageView and asks RequestManager to download the URL as an image. The string passed as callback
 * names postDownloadCallback, which caches the bitmap and shows it, so that name and the method
 * must stay in step.
 */
package com.galnonia.isitok.Classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.galnonia.isitok.Fragments.ReqType;
import com.galnonia.isitok.RequestManager;

public class AuthorityClass {
    public String id;
    public String tip;
    public String username;
    public String namesurname;
    public String photoURL;
    public Bitmap photo;
    public ImageView avatarView;
    public AuthorityClass(String id,String tip, String userName,String nameSurname, String imageURL){
        super();
        this.id = id;
        this.username = userName;
        this.namesurname = nameSurname;
        this.photoURL = imageURL;
        this.tip = tip;
    }
    public void getImage( Context cnt, ImageView avatarV ){
        this.avatarView=avatarV;
        RequestManager.getInstance().MakeRequest( photoURL, ReqType.IMAGE, null, null, cnt, "postDownloadCallback", this);
    }
    /**
     * Assumes getImage ran first, since avatarView is only assigned there.
     */
    public void postDownloadCallback( Bitmap img ){
        this.photo = img;
        this.avatarView.setImageBitmap(img);
    }
}
