/*
 * Sends the entered phone number to the password-reset endpoint and, on success, opens
 * ResetPasswordActivity with the returned token and the phone number. Both buttons call
 * forgetPassword, whose reply reaches GetPasswordResetCallback; that callback stores the token in
 * passwordResetToken before checking whether the reply counts as a success. sendSmsAgain posts
 * that stored token to the resend endpoint, with GetSendSmsAgainCallback handling the reply the
 * same way.
 */
package com.galnonia.isitok.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnonia.R;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Fragments.ReqType;
import com.galnonia.isitok.Helpers.BaseAppCombatActivity;
import com.galnonia.isitok.Helpers.PopupMessage;
import com.galnonia.isitok.RequestManager;

import java.util.HashMap;

import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseAppCombatActivity {

    public static final String tag = "ForgetPassword";
    /**
     * Filled by GetPasswordResetCallback and read by sendSmsAgain and GetSendSmsAgainCallback, so
     * it is null until a reset reply has been parsed.
     */
    protected String passwordResetToken = null;
    private ImageView backBtn;
    private Button sendSmsAgainBtn;
    private Button sendBtn;
    private EditText cellPhoneEditText;
    /**
     * Kept so that the anonymous click listener can pass the activity to the dialog helper.
     */
    Context activityContext;

    private void forgetPassword(String cellPhone) {


        HashMap<String, String> params = new HashMap<>();
        params.put("phone", cellPhone);

        // The phone goes in the fourth argument, as POST body parameters, while the third argument
        // is null.
        RequestManager.getInstance().MakeRequest("user/password_reset", ReqType.POST, null, params, this, "GetPasswordResetCallback", null);
    }

    private void resetPasswordActivity(String token) {
        Intent intent = new Intent(ForgetPasswordActivity.this, ResetPasswordActivity.class);

        intent.putExtra("token", token);
        intent.putExtra("cellPhone", cellPhoneEditText.getText().toString());
        startActivity(intent);
    }


    public void GetPasswordResetCallback(String response) {
        // The response carries the reset token, so it is not written to the log
        Log.i(tag, "Password reset response received");
        // If parsing fails, the error is logged and passwordResetToken keeps its earlier value,
        // which is null on a first attempt.
        try {
            JSONObject json = new JSONObject(response);
            json = json.getJSONObject("response");
            passwordResetToken = json.getString("token");
        } catch (Exception e) {
            Log.e(tag, "GetProfileCallback Json Parse Error" + e.getMessage());
        }
        // Success is judged on the whole reply string, apart from the token parse, so a failed
        // token parse can still lead to ResetPasswordActivity with a null or earlier token.
        if (Globals.responseSuccessSituation(response))
            resetPasswordActivity(passwordResetToken);
        else
            Globals.singleDialogBox(response, "Tamam", this);
    }

    /**
     * Handles the reply to sendSmsAgain and opens ResetPasswordActivity with the token already
     * stored, not with a new one.
     */
    public void GetSendSmsAgainCallback(String response) {
        Log.i(tag, response);
        if (Globals.responseSuccessSituation(response))
            resetPasswordActivity(passwordResetToken);
        else
            Globals.singleDialogBox(response, "Tamam", this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        activityContext = this;
        backBtn = findViewById(R.id.forgetPas_back_Btn);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView messageText = (TextView) findViewById(R.id.noCodeRecivetextView);
        messageText.setTypeface(Globals.getfont(getBaseContext(), Globals.fontType.semibold));
        sendSmsAgainBtn = (Button) findViewById(R.id.sendSmsAgainBtn);
        sendBtn = (Button) findViewById(R.id.forgetPasswordSendBtn);
        sendSmsAgainBtn.setTypeface(Globals.getfont(getBaseContext(), Globals.fontType.bold));
        sendBtn.setTypeface(Globals.getfont(getBaseContext(), Globals.fontType.bold));
        cellPhoneEditText = findViewById(R.id.forgetPass_cellPhoneEditText);
        cellPhoneEditText.setTypeface(Globals.getfont(getBaseContext(), Globals.fontType.bold));
        String number = PhoneNumberUtils.formatNumber(cellPhoneEditText.getText().toString());

        TextView headerText = (TextView) findViewById(R.id.header_text);
        headerText.setTypeface(Globals.getfont(this, Globals.fontType.semibold));

        /* Make the phone field focusable once it is touched. */
        cellPhoneEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The field becomes focusable on its first touch.
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);


                // Returning false leaves the event to the EditText's own handling, so the touch
                // still reaches the field.
                return false;
            }
        });


        cellPhoneEditText.setHint(Html.fromHtml("<small>" + getString(R.string.cellPhone) + "</small>"));
        // Shows the small hint while focused; when focus leaves, the hint is removed only if the
        // trimmed text is non-empty, so an empty field keeps its hint.
        cellPhoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    cellPhoneEditText.setHint(Html.fromHtml("<small>" + getString(R.string.cellPhone)));
                } else {
                    if (!TextUtils.isEmpty(cellPhoneEditText.getText().toString().trim())) {
                        cellPhoneEditText.setHint("");
                    }
                }
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a truly empty field is stopped here; text made only of spaces passes and is
                // sent as an empty string after trim.
                if (cellPhoneEditText.getText().toString().matches("")) {
                    Globals.singleDialogBox(PopupMessage.phoneNumberEmptyText, PopupMessage.phoneNumberEmptyConfirm, activityContext);
                    return;
                }
                forgetPassword(cellPhoneEditText.getText().toString().trim());

            }
        });

        // The resend button does not call sendSmsAgain; it repeats the reset request with the
        // current field text, and that reply then replaces the stored token.
        sendSmsAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetPassword(cellPhoneEditText.getText().toString().trim());
            }
        });
    }


    /**
     * Expects passwordResetToken to be set by an earlier reset reply; otherwise a null value is
     * put in the request parameters.
     */
    public void sendSmsAgain() {

        HashMap<String, String> params = new HashMap<>();
        params.put("token", passwordResetToken);

        RequestManager.getInstance().MakeRequest("user/re_send_sms", ReqType.POST, null, params, this, "GetSendSmsAgainCallback", null);
    }


}
