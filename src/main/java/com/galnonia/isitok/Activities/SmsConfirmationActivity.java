/*
 * Handles the SMS verification step after sign-up. The token and id arrive as intent extras from
 * SingUp. confirmCode and sendCodeAgain first copy them onto Globals.selfUser and then call
 * RequestManager, naming GetSmsVerifyCallback or GetCodeResetCallback to receive the reply. A
 * successful verification saves the token and user id through PrefsManager and replaces the whole
 * task with MainActivity. Failures show the raw reply text in a dialog.
 */
package com.galnonia.isitok.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnonia.R;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Classes.PrefsManager;
import com.galnonia.isitok.Fragments.ReqType;
import com.galnonia.isitok.Helpers.BaseAppCombatActivity;
import com.galnonia.isitok.Helpers.PopupMessage;
import com.galnonia.isitok.RequestManager;

import java.util.HashMap;
import java.util.Map;

public class SmsConfirmationActivity extends BaseAppCombatActivity {

    public static final String tag = "SmsConfirmationActivity";

    private String token;
    private String id;

    private Button confirmCodeBtn;
    private TextView headerText;
    private ImageView backImage;
    private EditText sendVerificationEditText;
    private Button sendSmsAgain;
    private TextView textView19;

    private void confirmCode(String code) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("sms_code", code);
        Log.i("test", "Verifying sms code");
        // Both values are put on Globals.selfUser before the request. setToken later saves these
        // same fields, so they must be set even though only sms_code is in the parameters.
        Globals.selfUser.token = token;
        Globals.selfUser.userID = id;
        RequestManager.getInstance().MakeRequest("user/sms_verify", ReqType.POST, null, parameters, this, "GetSmsVerifyCallback", null);
    }

    private void loadMainActivity() {
        Intent newActivity = new Intent(getApplicationContext(), MainActivity.class);
        // Together with NEW_TASK this clears the existing task, so back from MainActivity does not
        // return to this screen or to sign-up.
        newActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        newActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(newActivity);
    }

    private void sendCodeAgain() {
        // Only the token is copied here; the resend request carries no parameters of its own.
        Globals.selfUser.token = token;
        RequestManager.getInstance().MakeRequest("user/re_send_sms", ReqType.GET, null, null, this, "GetCodeResetCallback", null);
    }

    private void setToken() {
        // Saves whatever confirmCode last placed on Globals.selfUser, which is why it runs only
        // after a successful verify.
        PrefsManager.setToken(Globals.selfUser.token);
        Log.i("settoken", "Token saved");
        PrefsManager.setUserID(Globals.selfUser.userID);
    }

    private void verifyFail(String message) {
        Log.i(tag, "Verify Fail");
        Globals.singleDialogBox(message, "Tamam", this);
    }

 // region Callbacks
    public void GetCodeResetCallback(String Response) {
        Log.i("GetCodeResetCallback:", Response);

        // On failure the whole raw reply string is the dialog text, not a message pulled out of
        // it.
        if (Globals.responseSuccessSituation(Response))
            Globals.singleDialogBox(PopupMessage.sendSmsActivationCodeAgainText, PopupMessage.sendSmsActivationCodeAgainConfirm,this);
        else
            Globals.singleDialogBox(Response, "Tamam", this);
    }

    public void GetSmsVerifyCallback(String Response) {
        Log.i(tag, Response);

        if (Globals.responseSuccessSituation(Response)) {
            // Saving comes before navigation, so the token is stored by the time MainActivity
            // starts.
            setToken();
            loadMainActivity();
        } else
            verifyFail(Response);
    }
// endregion Callbacks
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_confirmation);

        // Reads the keys that SingUp.loadConfirmationActivity puts on the intent.
        token = getIntent().getExtras().getString("token");
        id = getIntent().getExtras().getString("id");
        confirmCodeBtn = (Button) findViewById(R.id.confirmCodeBtn);
        confirmCodeBtn.setTypeface(Globals.getfont(this, Globals.fontType.semibold));
        sendSmsAgain = (Button) findViewById(R.id.sendSmsAgainBtn);
        sendSmsAgain.setTypeface(Globals.getfont(this, Globals.fontType.semibold));
        textView19 = (TextView) findViewById(R.id.textView19);
        textView19.setTypeface(Globals.getfont(this, Globals.fontType.semibold));
        sendVerificationEditText = (EditText) findViewById(R.id.verificationCodeEditText);
        backImage = (ImageView) findViewById(R.id.verification_back_Btn);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        headerText = (TextView) findViewById(R.id.header_Text);
        headerText.setTypeface(Globals.getfont(this, Globals.fontType.semibold));

        String text = sendVerificationEditText.getText().toString();
        text = PhoneNumberUtils.formatNumber(text);

        sendVerificationEditText.setHint(R.string.verificationCode);

        sendVerificationEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus restores the hint; losing focus clears it only when the field
                // holds non-blank text.
                if (hasFocus) {
                    sendVerificationEditText.setHint(R.string.verificationCode);
                } else {
                    if (!TextUtils.isEmpty(sendVerificationEditText.getText().toString().trim())) {
                        sendVerificationEditText.setHint("");
                    }
                }
            }
        });
        sendVerificationEditText.setTypeface(Globals.getfont(this, Globals.fontType.semibold));

        confirmCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the trimmed text as typed. An empty field still issues the verify request,
                // and the server reply decides the outcome.
                confirmCode(sendVerificationEditText.getText().toString().trim());
            }
        });

        sendSmsAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCodeAgain();
            }
        });
    }
}
