/*
 * Final step of password recovery: the user enters a verification code and a new password twice.
 * onCreate reads "token" and "cellPhone" from the intent extras. The send-code button calls
 * forgetPassword, and GetPasswordResetCallback stores the token from that reply in place of the
 * intent's token. The verify button checks that each field is non-empty and calls changePassword
 * with the current token. GetChangePasswordCallback records an event with status 1 or 0; on
 * success it restarts at MainLogin, and otherwise it shows the reply in a dialog.
 */
package com.galnonia.isitok.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galnonia.R;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Fragments.ReqType;
import com.galnonia.isitok.Helpers.BaseAppCombatActivity;
import com.galnonia.isitok.Helpers.PopupMessage;
import com.galnonia.isitok.RequestManager;

import java.util.HashMap;

import org.json.JSONObject;

public class ResetPasswordActivity extends BaseAppCombatActivity{
    /**
     * Set to this in onCreate so listeners and callbacks can build dialogs.
     */
    Context context;

    public static final String tag = "ResetPasswordActivity";
    private Button sendVerificationCodeBtn;
    private Button verificationBtn;
    private EditText verificationCodeEditText;
    private EditText newPassword;
    private EditText newPasswordRepeat;
    View.OnFocusChangeListener focusChangeListener;
    /**
     * Starts with the value from the intent and is overwritten by each password_reset reply that
     * parses.
     */
    protected String token ;
    protected String cellPhone ;
    /**
     * This screen does not compare the two passwords; both are sent and the reply decides the
     * outcome.
     */
    private void changePassword(String verifyCode,String newPass,String newPassRepeat){
        Log.i(tag, "changePassword");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("verify_code", verifyCode);
        params.put("password", newPass);
        // "new_password" carries the repeated entry, not the first one.
        params.put("new_password", newPassRepeat);
        RequestManager.getInstance().MakeRequest("user/password_reset_change", ReqType.POST, null, params,this,"GetChangePasswordCallback",null);
    }
    private void forgetPassword(String cellPhone){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", cellPhone);
        RequestManager.getInstance().MakeRequest("user/password_reset", ReqType.POST, null, params,this,"GetPasswordResetCallback",null);
    }
    private void loadMainLoginActivity(){
        Intent intent = new Intent(this,MainLogin.class);
        // CLEAR_TASK together with NEW_TASK empties the task's back stack, so Back on the login
        // screen does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }
    public void GetChangePasswordCallback(String result){
        Log.i(tag,result);
        if(Globals.responseSuccessSituation(result)){
            Globals.sendEvent("public","Password Recovery","Status",1);
            loadMainLoginActivity();
        }else{
            Globals.sendEvent("public","Password Recovery","Status",0);
            // On failure the whole reply string is the dialog message.
            Globals.singleDialogBox(result,"Tamam",context);
        }

    }
    /**
     * Does not check for success first: if the reply lacks "response" or "token", the exception is
     * logged and the previous token is kept.
     */
    public void GetPasswordResetCallback(String result){
        Log.i(tag,"GetPasswordResetCallback");
        try {
            JSONObject jsonObject = new JSONObject(result);
            jsonObject=jsonObject.getJSONObject("response");
            token = jsonObject.getString("token");
        } catch (Exception e) {
            Log.e(tag,"GetProfileCallback Json Parse Error"+ e.getMessage());
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        // getExtras() must be non-null; both extras are read only once, here.
        token=getIntent().getExtras().getString("token");
        cellPhone=getIntent().getExtras().getString("cellPhone");
        setContentView(R.layout.activity_reset_password);
        sendVerificationCodeBtn = (Button)findViewById(R.id.sendVerificationCodeBtn);
        verificationBtn =(Button)findViewById(R.id.verificationBtn);
        verificationCodeEditText = (EditText)findViewById(R.id.smsEditText);
        newPassword = (EditText)findViewById(R.id.newPasswordeditText);
        newPasswordRepeat =(EditText)findViewById(R.id.newPasswordRepeatEditText);
        //decorate------------------------------------------------------------------------------------------------------
        verificationCodeEditText.setTypeface(Globals.getfont(getBaseContext(), Globals.fontType.semibold));
        newPasswordRepeat.setTypeface(Globals.getfont(getBaseContext(), Globals.fontType.semibold));
        newPassword.setTypeface(Globals.getfont(getBaseContext(), Globals.fontType.semibold));
        // Wrapping a hint in <small> renders it in a smaller size.
        verificationCodeEditText.setHint(Html.fromHtml("<small>"+getString(R.string.verificationCode)+"</small>"));
        newPassword.setHint(Html.fromHtml("<small>"+getString(R.string.newPassword)+"</small>"));
        newPasswordRepeat.setHint(Html.fromHtml("<small>"+getString(R.string.newPasswordRepeat)+"</small>"));

        focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // On focus, the focused field's hint is restored.
                if (b) { //with focus
                    switch (view.getId()) {
                        case R.id.smsEditText: verificationCodeEditText.setHint(Html.fromHtml("<small>"+getString(R.string.verificationCode)+"</small>"));
                            break;
                        case R.id.newPasswordeditText:newPassword.setHint(Html.fromHtml("<small>"+getString(R.string.newPassword)+"</small>"));
                            break;
                        case R.id.newPasswordRepeatEditText: newPasswordRepeat.setHint(Html.fromHtml("<small>"+getString(R.string.newPasswordRepeat)+"</small>"));
                            break;
                    }
                } else {//on blur
                    // On blur, only the first field in this order whose trimmed text is non-empty
                    // has its hint cleared, whichever field lost focus. For example, with both a
                    // code and a password typed, only the code field's hint is cleared.
                    if(!TextUtils.isEmpty(verificationCodeEditText.getText().toString().trim())){
                        verificationCodeEditText.setHint("");
                    }else if(!TextUtils.isEmpty(newPassword.getText().toString().trim())){
                        newPassword.setHint("");
                    }else if(!TextUtils.isEmpty(newPasswordRepeat.getText().toString().trim())){
                        newPasswordRepeat.setHint("");
                    }
                }
            }
        };
        verificationCodeEditText.setOnFocusChangeListener(focusChangeListener);
        newPassword.setOnFocusChangeListener(focusChangeListener);
        newPasswordRepeat.setOnFocusChangeListener(focusChangeListener);

        verificationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // matches("") is true only for empty text. For example, "  " passes this check and
                // is sent as "" after the trim below.
                if(verificationCodeEditText.getText().toString().matches(""))
                    Globals.singleDialogBox(PopupMessage.confirmCodeEmptyText,PopupMessage.confirmCodeEmptyConfirm,context);
                else if(newPassword.getText().toString().matches(""))
                    Globals.singleDialogBox(PopupMessage.newPasswordEmptyText,PopupMessage.newPasswordEmptyConfirm,context);
                else if(newPasswordRepeat.getText().toString().matches(""))
                    Globals.singleDialogBox(PopupMessage.passwordConfirmEmptyText,PopupMessage.passwordConfirmEmptyConfirm,context);
                else
                    changePassword(verificationCodeEditText.getText().toString().trim(),newPassword.getText().toString().trim(),newPasswordRepeat.getText().toString().trim());

            }
        });
        sendVerificationCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the phone number from the intent; the new token arrives in
                // GetPasswordResetCallback.
                forgetPassword(cellPhone);
            }
        });



    }
}
