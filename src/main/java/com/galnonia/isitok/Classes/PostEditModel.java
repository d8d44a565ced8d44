/*
 * Bundles the values needed to edit a post. Because it is Serializable and has only String fields,
 * it can be passed in serialized form.
 */
package com.galnonia.isitok.Classes;

import java.io.Serializable;

public class PostEditModel implements Serializable{

    public String userPhotoUrl;
    public String postID;
    public String postDescription;
    public String postImageURL;

    public PostEditModel(String photoURL, String postID, String desc, String postImageURL){
        this.userPhotoUrl = photoURL;
        this.postID = postID;
        this.postDescription = desc;
        this.postImageURL = postImageURL;
    }
}
