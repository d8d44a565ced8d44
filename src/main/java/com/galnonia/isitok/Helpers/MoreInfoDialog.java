/*
 * Shows a title-less popup with a bold header, a regular-font description and a button that closes
 * it. setInfo only stores the strings, and onCreate copies them into the views when the layout is
 * built, so setInfo must run before the dialog is first shown.
 */
package com.galnonia.isitok.Helpers;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galnonia.R;
import com.galnonia.isitok.Classes.Globals;

public class MoreInfoDialog extends Dialog {
    private String header;
    private String description;
    private String confirm;
    public Activity c;
    public Dialog d;
    public TextView headerTextView;
    public TextView descriptionTextView;
    public Button confirmButton;

    public MoreInfoDialog(Activity c) {
        super(c);
        this.c = c;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.more_info_popup_dialog);
        headerTextView = findViewById(R.id.header_text);
        headerTextView.setTypeface(Globals.getfont(c, Globals.fontType.bold));
        headerTextView.setText(header);
        descriptionTextView = findViewById(R.id.description_text);
        descriptionTextView.setTypeface(Globals.getfont(c, Globals.fontType.reguler));
        descriptionTextView.setText(description);
        confirmButton = findViewById(R.id.button4);
        // Tapping the button only dismisses the dialog; nothing is passed back to the caller.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Calling this after the dialog has been created does not change the visible text, because the
     * views are filled only once, in onCreate.
     */
    public void setInfo(String header, String description, String confirm) {
        this.header = header;
        this.description = description;
        this.confirm = confirm;
    }
}
