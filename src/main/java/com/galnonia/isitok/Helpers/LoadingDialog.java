/*
 * Shows a title-less dialog with one text label in the app's medium font. setText only stores the
 * string, and onCreate copies it into the label when the layout is built, so setText must be
 * called before the dialog is first shown.
 */
package com.galnonia.isitok.Helpers;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.galnonia.R;
import com.galnonia.isitok.Classes.Globals;

public class LoadingDialog extends Dialog {
    private String text;
    public Activity c;
    public Dialog d;
    public TextView loadingTextView;

    public LoadingDialog(Activity c) {
        super(c);
        this.c = c;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loading_post_dialog);
        loadingTextView = findViewById(R.id.post_tag_text);
        loadingTextView.setTypeface(Globals.getfont(c, Globals.fontType.medium));
        loadingTextView.setText(text);

    }

    public void setText(String string) {
        text = string;
    }
}
