/*
 * Collects account details for a new user and posts them to the "user/register" endpoint, then
 * opens SmsConfirmationActivity with the token and id from the reply. onCreate wires the form, and
 * setText pre-fills name and e-mail from intent extras; those extras also decide whether the foto
 * and fb_token parameters are sent. The sign-up click checks the agreement box and non-empty
 * fields before calling registerRequest. That call shows a LoadingDialog, which
 * GetRegisterCallback dismisses when the reply arrives. The phone country prefix comes from the
 * CountryPhoneCodeHelper singleton, and update() refreshes the country button label from it.
 */
package com.galnonia.isitok.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnonia.ConfidentialityActivity;
import com.galnonia.R;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Classes.PhoneCodeModel;
import com.galnonia.isitok.Fragments.ReqType;
import com.galnonia.isitok.Helpers.BaseAppCombatActivity;
import com.galnonia.isitok.Helpers.CountryPhoneCodeHelper;
import com.galnonia.isitok.Helpers.CustomTypefaceSpan;
import com.galnonia.isitok.Helpers.LoadingDialog;
import com.galnonia.isitok.Helpers.PopupMessage;
import com.galnonia.isitok.RequestManager;
import com.pelteno.insider.Insider;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingUp extends BaseAppCombatActivity {
    public static final String tag = "SignUp";

    /**
     * Set from the "fbLogin" extra in setText; when true, registerRequest also sends fotoURL and
     * fbToken.
     */
    private boolean faceBookLogin = false;
    private String fbToken;
    private String fotoURL;

    private EditText nameEditText;
    private EditText nameSurnameEditText;
    private EditText cellPhoneEditText;
    private EditText emailEditText;
    private EditText passwordEditText;
    private CheckBox confidentialityBox;
    private TextView confidentialityTextView;
    private Button singUpBtn;
    private ImageView backBtn;
    /**
     * Created in registerRequest just before the request is sent and dismissed in
     * GetRegisterCallback, so it is only set once a request has gone out.
     */
    private LoadingDialog dialog;

    private Button countrySelectionButton;
    private PhoneCodeModel selectedPhoneCode;

    private View.OnFocusChangeListener focusChangeListener;

    Context context;

    private void loadConfidentiality() {
        Intent intent = new Intent(this, ConfidentialityActivity.class);
        startActivity(intent);
    }

    private void loadConfirmationActivity(String token, String id) {
        Intent intent = new Intent(this, SmsConfirmationActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    /**
     * Without a connection, only the connection-error dialog is shown and no request or loading
     * dialog is made.
     */
    private void registerRequest(String email, String nameSurname, String password, String cellPhone, String userName) {

        if (Globals.checkInternetConnection(this)) {
            dialog = new LoadingDialog(this);
            dialog.setText("Lütfen bekleyiniz...");
            dialog.show();

            HashMap<String, String> parameters = new HashMap<>();

            // Reads the helper's current selection rather than the selectedPhoneCode field
            // captured in onCreate, so a country chosen later in CountryCodeSelectorActivity is
            // used.
            PhoneCodeModel codeModel = CountryPhoneCodeHelper.getInstance().selectedPhoneCode;

            String phoneNumber = cellPhone;

            if (codeModel != null) {
                // Plain concatenation with no separator: country code 90 and input 5321234567 give
                // 905321234567. With no selection the number is sent exactly as typed.
                phoneNumber = codeModel.countryCode + cellPhone;
            }

            Log.i("Register request", "Cell phone = " + phoneNumber);

            parameters.put("email", email);
            parameters.put("parola", password);
            parameters.put("ad_soyad", nameSurname);
            parameters.put("telefon", phoneNumber);
            parameters.put("username", userName);

            // For a normal e-mail sign-up these two keys are left out of the request entirely, not
            // sent empty.
            if (faceBookLogin) {
                parameters.put("foto", fotoURL);
                parameters.put("fb_token", fbToken);
            }

            // The string "GetRegisterCallback" matches the name of the public callback method
            // below, so the two must be renamed together.
            RequestManager.getInstance().MakeRequest("user/register", ReqType.POST, null, parameters, this, "GetRegisterCallback", null);
        } else {
            Globals.getInternetConnectionErrorDialog(this).show();
        }
    }

    /**
     * A missing key, or no extras at all (the e-mail sign-up), only yields null.
     */
    private void setText() {
        nameSurnameEditText.setText(getIntent().getStringExtra("nameSurname"));
        emailEditText.setText(getIntent().getStringExtra("email"));
        // Defaults to false, so an intent without this extra is treated as an ordinary sign-up.
        faceBookLogin = getIntent().getBooleanExtra("fbLogin", false);
        // Here the "token" extra holds the token for the fbLogin case, not the session token later
        // passed to SmsConfirmationActivity.
        fbToken = getIntent().getStringExtra("token");
        fotoURL = getIntent().getStringExtra("fotoURL");
    }

    // region Callback
    public void GetRegisterCallback(String Response) {
        // Receives the raw reply text from RequestManager for the request made in registerRequest.
        Log.i("GetRegisterCallback: ", Response);
        dialog.dismiss();
        // Both stay empty if the reply lacks response.token or response.id; parse errors are only
        // logged, and the success check below decides the outcome.
        String token = "";
        String id = "";
        try {
            JSONObject result = new JSONObject(Response);
            result = result.getJSONObject("response");
            token = result.getString("token");
            id = result.getString("id");
        } catch (Exception e) {
            Log.e(tag, "GetProfileCallback Json Parse Error" + e.getMessage());
        }

        // On failure the reply is parsed again to find field errors. The keys are checked in the
        // fixed order username, ad_soyad, email, parola, telefon, and only the first key present
        // is shown.
        if (!Globals.responseSuccessSituation(Response)) {
            Log.i("Sign Up", "GetRegisterCallback: Response success false");
            // Records the account-creation event with status 0 for failure; the success branch
            // sends 1.
            Globals.sendEvent("Public", "Create Account", "Status", 0);
            Insider.Instance.tagEvent("Login");
            JSONObject jObj;
            try {
                // Only text that is not valid JSON at all reaches the generic error dialog and
                // returns here.
                jObj = new JSONObject(Response);
            } catch (Exception e) {
                Log.e(tag, e.getMessage());
                Globals.singleDialogBox("Bir hata oluştu!", "Tamam", this);
                return;
            }
            try {
                jObj = jObj.getJSONObject("response");
                String warnMessage = "";
                if (jObj.has("username")) {
                    JSONArray messages = jObj.getJSONArray("username");
                    warnMessage = "";
                    // The key's message strings are joined with no separator: ["a","b"] becomes
                    // "ab". If none of the five keys is present, no dialog appears.
                    for (int ii = 0; ii < messages.length(); ii++) {
                        warnMessage += messages.getString(ii);
                    }
                    Globals.singleDialogBox(warnMessage, "Tamam", this);
                } else if (jObj.has("ad_soyad")) {
                    JSONArray messages = jObj.getJSONArray("ad_soyad");
                    warnMessage = "";
                    for (int ii = 0; ii < messages.length(); ii++) {
                        warnMessage += messages.getString(ii);
                    }
                    Globals.singleDialogBox(warnMessage, "Tamam", this);
                } else if (jObj.has("email")) {
                    JSONArray messages = jObj.getJSONArray("email");
                    warnMessage = "";
                    for (int ii = 0; ii < messages.length(); ii++) {
                        warnMessage += messages.getString(ii);
                    }
                    Globals.singleDialogBox(warnMessage, "Tamam", this);
                } else if (jObj.has("parola")) {
                    JSONArray messages = jObj.getJSONArray("parola");
                    warnMessage = "";
                    for (int ii = 0; ii < messages.length(); ii++) {
                        warnMessage += messages.getString(ii);
                    }
                    Globals.singleDialogBox(warnMessage, "Tamam", this);
                } else if(jObj.has("telefon")){
                    JSONArray messages = jObj.getJSONArray("telefon");
                    warnMessage = "";
                    for (int ii = 0; ii < messages.length(); ii++) {
                        warnMessage += messages.getString(ii);
                    }
                    Globals.singleDialogBox(warnMessage, "Tamam", this);
                }
            } catch (Exception e) {
                try {
                    Log.e(tag, e.getMessage());
                } catch (Exception logException) {
                    Log.e(tag, logException.getMessage());
                    Globals.singleDialogBox("Bir hata oluştu!", "Tamam", this);
                    return;
                }
                try {
                    // Shows the "response" value itself, which covers a server message sent as a
                    // plain string instead of a field map.
                    Globals.singleDialogBox(jObj.getString("response"), "Tamam", this);
                } catch (Exception exception1) {
                    try {
                        Globals.singleDialogBox("Bir hata oluştu! Response String", "Tamam", this);
                    } catch (Exception exception) {
                        Log.e(tag, exception.getMessage());
                        Globals.singleDialogBox("Bir hata oluştu!", "Tamam", this);

                    }
                }
            }
        } else {
            Globals.sendEvent("Public", "Create Account", "Status", 1);
            // The token and id parsed at the top of this method are handed to the SMS step. They
            // are empty strings if parsing failed even though the success check passed.
            loadConfirmationActivity(token, id);
        }
    }
    // endregion Callback


    // region Life Circle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the anonymous click listeners below can pass the activity to
        // Globals.singleDialogBox.
        context = this;
        setContentView(R.layout.activity_singup);

        singUpBtn = (Button) findViewById(R.id.singUpBtn);
        nameEditText = (EditText) findViewById(R.id.userNameEditText);
        confidentialityTextView = (TextView) findViewById(R.id.confidentialityTextView);
        nameSurnameEditText = (EditText) findViewById(R.id.nameSurnameEditText);
        emailEditText = (EditText) findViewById(R.id.emailEditText);
        passwordEditText = (EditText) findViewById(R.id.passwordEditTextSingUp);
        cellPhoneEditText = (EditText) findViewById(R.id.cellPhoneEditTextSignUp);
        backBtn = (ImageView) findViewById(R.id.register_back_Btn);
        confidentialityBox = (CheckBox) findViewById(R.id.confidentialityCheckBox);

        Button countryBtn = (Button) findViewById(R.id.countryBtn);
        TextView headerTextView = (TextView) findViewById(R.id.headerTextV);

        countryBtn.setTypeface(Globals.getfont(getBaseContext(), Globals.fontType.semibold));
        headerTextView.setTypeface(Globals.getfont(getBaseContext(), Globals.fontType.semibold));
        nameEditText.setTypeface(Globals.getfont(getBaseContext(), Globals.fontType.semibold));
        nameSurnameEditText.setTypeface(Globals.getfont(getBaseContext(), Globals.fontType.semibold));
        emailEditText.setTypeface(Globals.getfont(getBaseContext(), Globals.fontType.semibold));
        passwordEditText.setTypeface(Globals.getfont(getBaseContext(), Globals.fontType.semibold));
        cellPhoneEditText.setTypeface(Globals.getfont(getBaseContext(), Globals.fontType.semibold));
        singUpBtn.setTypeface(Globals.getfont(getBaseContext(), Globals.fontType.semibold));

        TextView textView = (TextView) findViewById(R.id.header_text);
        textView.setTypeface(Globals.getfont(this, Globals.fontType.semibold));

        Typeface font = Typeface.createFromAsset(getAssets(), "font/montserratbold.otf");
        Typeface mContentFont = Typeface.createFromAsset(getAssets(), "font/montserratregular.otf");

        // The span offsets below are fixed character indexes into this exact sentence, so any
        // change to the wording means recounting them.
        SpannableStringBuilder SS = new SpannableStringBuilder("Kullanıcı Gizlilik ve Kişisel Verileri Koruma Sözleşmesini okudum, anlad\u0131m kabul ediyorum.");
        // Indexes 0 to 58 cover the agreement title, up to and including "Sözleşmesini", in the
        // bold face. Index 58 is the space that follows it.
        SS.setSpan(new CustomTypefaceSpan("", font), 0, 58, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Indexes 59 to 89 start at "okudum," and stop before the final period at index 89. That
        // period, like the space at 58, gets neither custom face.
        SS.setSpan(new CustomTypefaceSpan("", mContentFont), 59, 89, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        confidentialityTextView.setText(SS);


        countrySelectionButton = (Button) findViewById(R.id.countryBtn);
        // Only starts the selector. The chosen code is read back later through the helper and
        // update(), not through an activity result.
        countrySelectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SingUp.this, CountryCodeSelectorActivity.class);
                startActivity(intent);
            }
        });

        // The hints are wrapped in <small> so they render smaller than typed text. The focus
        // listener re-applies these same strings.
        nameEditText.setHint(Html.fromHtml("<small>" + getString(R.string.userName_hint) + "</small>"));
        nameSurnameEditText.setHint(Html.fromHtml("<small>" + getString(R.string.userNameSurname_hint) + "</small>"));
        emailEditText.setHint(Html.fromHtml("<small>" + getString(R.string.email_hint) + "</small>"));
        passwordEditText.setHint(Html.fromHtml("<small>" + getString(R.string.password_hint) + "</small>"));

        focusChangeListener = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus restores only that field's hint. The view id picks the field, and
                // an id not listed is ignored.
                if (hasFocus) {
                    switch (v.getId()) {
                        case R.id.userNameEditText:
                            nameEditText.setHint(Html.fromHtml("<small>" + getString(R.string.userName_hint) + "</small>"));
                            break;
                        case R.id.nameSurnameEditText:
                            nameSurnameEditText.setHint(Html.fromHtml("<small>" + getString(R.string.userNameSurname_hint) + "</small>"));
                            break;
                        case R.id.emailEditText:
                            emailEditText.setHint(Html.fromHtml("<small>" + getString(R.string.email_hint) + "</small>"));
                            break;
                        case R.id.passwordEditTextSingUp:
                            passwordEditText.setHint(Html.fromHtml("<small>" + getString(R.string.password_hint) + "</small>"));
                            break;
                    }
                } else {
                    // Losing focus does not look at which field lost it. It clears the hint of the
                    // first non-empty field in the order name, name-surname, email, password. For
                    // example, with only email filled, blurring the name field clears the email
                    // hint.
                    if (!TextUtils.isEmpty(nameEditText.getText().toString().trim())) {
                        nameEditText.setHint("");
                    } else if (!TextUtils.isEmpty(nameSurnameEditText.getText().toString().trim())) {
                        nameSurnameEditText.setHint("");
                    } else if (!TextUtils.isEmpty(emailEditText.getText().toString().trim())) {
                        emailEditText.setHint("");
                    } else if (!TextUtils.isEmpty(passwordEditText.getText().toString().trim())) {
                        passwordEditText.setHint("");
                    }
                }
            }
        };

        // The phone field is not given this listener, so its hint never changes.
        nameEditText.setOnFocusChangeListener(focusChangeListener);
        nameSurnameEditText.setOnFocusChangeListener(focusChangeListener);
        emailEditText.setOnFocusChangeListener(focusChangeListener);
        passwordEditText.setOnFocusChangeListener(focusChangeListener);


        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        singUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement box is checked first, so the missing-information message only
                // appears once it is ticked.
                if (confidentialityBox.isChecked()) {
                    // matches("") is true only for an exactly empty string. Text made only of
                    // spaces passes this check but is trimmed to empty before sending.
                    if (!nameEditText.getText().toString().matches("") && !nameSurnameEditText.getText().toString().matches("") &&
                            !emailEditText.getText().toString().matches("") && !passwordEditText.getText().toString().matches(""))
                    {
                        // The phone number is checked separately but gives the same
                        // missing-information dialog as the other fields.
                        if(!cellPhoneEditText.getText().toString().matches("")){
                            registerRequest(emailEditText.getText().toString().trim(), nameSurnameEditText.getText().toString().trim(), passwordEditText.getText().toString().trim(), cellPhoneEditText.getText().toString().trim(), nameEditText.getText().toString().trim());
                        }else {
                            Globals.singleDialogBox(PopupMessage.registerMissingInformationText, PopupMessage.registerMissingInformationConfirm, context);
                        }

                    } else {
                        Globals.singleDialogBox(PopupMessage.registerMissingInformationText, PopupMessage.registerMissingInformationConfirm, context);
                    }
                } else
                    Globals.singleDialogBox(PopupMessage.confidentialityAgreementText, PopupMessage.confidentialityAgreementConfirm, context);

            }
        });

        confidentialityTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadConfidentiality();

            }
        });

        // Runs after the views are found, since it writes into nameSurnameEditText and
        // emailEditText.
        setText();

        // The country list is built and sorted before the current selection is read. The activity
        // is then registered with the helper, whose selection update() later reads.
        CountryPhoneCodeHelper.getInstance().createCountryCodes();
        CountryPhoneCodeHelper.getInstance().sortCountries();
        selectedPhoneCode =  CountryPhoneCodeHelper.getInstance().selectedPhoneCode;
        CountryPhoneCodeHelper.getInstance().setObserverActivity(this);
    }
    // endregion Life Circle

    public void update(){
        PhoneCodeModel newSelectedCode = CountryPhoneCodeHelper.getInstance().selectedPhoneCode;
        if(newSelectedCode != null){
            countrySelectionButton.setText(newSelectedCode.countryName + " +" + newSelectedCode.countryCode);
        }
    }
}
