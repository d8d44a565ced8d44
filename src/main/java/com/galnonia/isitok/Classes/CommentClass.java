/*
 * Holds one comment's text, date, photo URL, author and an image waiting to be submitted. The
 * isSubmitting flag marks comments still being sent.
 */
package com.galnonia.isitok.Classes;

import android.graphics.Bitmap;

public class CommentClass {
    public String commentID;
    public String comment;
    public String commentDate;
    public String commentPhotoURL;
    public boolean isSubmitting = false;

    public Bitmap imageToSubmit;

    public UserClass user = new UserClass();

}
