package com.galnonia.isitok.Classes;

import android.app.Activity;

/**
 * Asks where the picture of a comment comes from: the same gallery / camera choice as
 * ProfilePicDialog.
 */
public class CommentPicDialog extends ProfilePicDialog {

    public CommentPicDialog(Activity c) {
        super(c);
    }
}
