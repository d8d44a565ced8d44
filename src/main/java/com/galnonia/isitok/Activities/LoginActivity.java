/*
 * Runs the sign-in screen, where an email/password form and a Facebook login button each send a
 * POST through RequestManager. Each request names GetLoginCallback as the method that handles the
 * reply. GetLoginCallback copies the reply's "response" object into the shared Globals.selfUser
 * and pushes name and email to Insider. On success it stores the token and user ID and opens
 * MainActivity; otherwise it shows the server's message and, when smsVerified is "0", opens
 * SmsConfirmationActivity. isNormalLogin is set by whichever request was sent last and picks the
 * analytics event the callback reports.
 */
package com.galnonia.isitok.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.galnonia.R;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Classes.PrefsManager;
import com.galnonia.isitok.Classes.UserClass;
import com.galnonia.isitok.Fragments.ReqType;
import com.galnonia.isitok.Helpers.BaseAppCombatActivity;
import com.galnonia.isitok.Helpers.PopupMessage;
import com.galnonia.isitok.RequestManager;
import com.pelteno.insider.Insider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends BaseAppCombatActivity {
    public static final String tag = "LoginActivity";
    protected EditText emailField;
    protected EditText passwordField;
    private Button singInBtn;
    private Button singUpBtn;
    private TextView info;
    private TextView orTv;
    private TextView forgetPasswordBtn;
    private TextView noAccontTv;
    private ImageView backBtn;
    private Activity mainLogin;
    /**
     * Created in onCreate and shared by the LoginButton callback registration and
     * onActivityResult, which feeds it the result of the Facebook login screen.
     */
    private CallbackManager callbackManager;
    private UserClass user;
    private Button fb;
    private LoginButton singInWithFBBtn;
    /**
     * True after an email login request and false after a Facebook one; GetLoginCallback reads it
     * to choose the event name, and only failed email logins send a failure event.
     */
    private Boolean isNormalLogin=false;

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // Without this forwarding, the Facebook login result never reaches the FacebookCallback
        // registered in onCreate.
        callbackManager.onActivityResult(requestCode, responseCode, data);
        Log.i(tag,"Login Statues");


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before setContentView because the inflated layout holds a
        // Facebook LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_login);

        fb = (Button) findViewById(R.id.fbBtn);
        callbackManager = CallbackManager.Factory.create();
        singInWithFBBtn = (LoginButton) findViewById(com.galnonia.R.id.fb_sign_in_button);
        forgetPasswordBtn = (TextView) findViewById(R.id.forgetPasswordBtn);
        emailField = (EditText) findViewById(R.id.emailEditText);
        passwordField = (EditText) findViewById(R.id.passwordEditText);
        singInBtn = (Button) findViewById(R.id.sign_in_button);
        backBtn = (ImageView) findViewById(R.id.login_back_Btn);
        singUpBtn = (Button) findViewById(R.id.singUpBtn);
        noAccontTv = (TextView) findViewById(R.id.noAccontTxtView);
        orTv=(TextView)findViewById(R.id.orTxtView);
        orTv.setTypeface(Globals.getfont(getBaseContext(), Globals.fontType.reguler));
        emailField.setTypeface(Globals.getfont(getBaseContext(), Globals.fontType.reguler));
        passwordField.setTypeface(Globals.getfont(getBaseContext(), Globals.fontType.reguler));
        forgetPasswordBtn.setTypeface(Globals.getfont(getBaseContext(), Globals.fontType.medium));
        singUpBtn.setTypeface(Globals.getfont(getBaseContext(), Globals.fontType.bold));
        noAccontTv.setTypeface(Globals.getfont(getBaseContext(), Globals.fontType.reguler));

        // Wrapping the hint in small tags renders the placeholder smaller than the text the user
        // types.
        emailField.setHint(Html.fromHtml("<small>"+ getString(R.string.prompt_email)+"</small>"));
        passwordField.setHint(Html.fromHtml("<small>"+ getString(R.string.password_hint)+"</small>"));

        singInBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // validate shows its own dialog on failure, so nothing is sent and nothing more is
                // shown here.
                if (validate()) {
                    login(emailField.getText().toString(), passwordField.getText().toString());
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               onBackPressed();
            }
        });

        singUpBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                singUp();
            }
        });

        forgetPasswordBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                forgetPassword();
            }
        });

        TextView loginHeaderTextView = (TextView) findViewById(R.id.header_text);
        loginHeaderTextView.setTypeface(Globals.getfont(this, Globals.fontType.semibold));

        // These are the permissions the LoginButton asks Facebook for when the user logs in.
        singInWithFBBtn.setReadPermissions(Arrays.asList("public_profile", "email", "user_birthday", "user_friends"));

        // Callback registration
        singInWithFBBtn.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.i(tag,"SuccessLoginn......");




                // getData is the completion callback of this Graph "me" request and receives the
                // profile JSON.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject jsonObject,
                            GraphResponse response) {

                        getData(jsonObject);
                    }
                });
                // The access token string and Facebook user ID go to the backend, whose reply is
                // handled by GetLoginCallback.
                fblogin(loginResult.getAccessToken().getToken(),loginResult.getAccessToken().getUserId());




            }
            @Override
            public void onCancel() {
                // A cancelled login is only logged, so no analytics event is sent, unlike onError
                // below.
                Log.i(tag,"Cancel......");

            }
            @Override
            public void onError(FacebookException exception) {
                Log.i(tag,"ERRORLogin......");
                Globals.sendEvent("public", "Login-Facebook", "Status", 0);
            }
        });
    }

    /**
     * The keys are read in order id, email, name, and the first missing key throws, leaving later
     * values null. For example, with no "email" key, id is set while email and name stay null in
     * the log line.
     */
    private void getData(JSONObject object) {
        URL profile_pic = null;
        String id = null;
        String email = null;
        String name = null;
        try {
            profile_pic = new URL("https://graps.facebook.com/" + object.getString("id") + "/picture?width=250&height=250");
            id = object.getString("id");
            email = object.getString("email");
            name = object.getString("name");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        Log.i("getInformation..",id + " *** " + name + " *** " + email);
    }

    private void fblogin(String token,String id) {


        // Posts fb_token and fb_id to "user/fb_login". isNormalLogin is cleared before sending so
        // the callback reports the Facebook event. With no connection, an error dialog is shown
        // and no request is made.
        Map<String, String> dataSet = new HashMap<String, String>();
        dataSet.put("fb_token", token);
        dataSet.put("fb_id", id);
        isNormalLogin = false;

        if (Globals.checkInternetConnection(this))
            RequestManager.getInstance().MakeRequest("user/fb_login", ReqType.POST,null, dataSet, this, "GetLoginCallback",  null);
        else Globals.getInternetConnectionErrorDialog(this).show();

    }


    /**
     * Public with a View parameter so it can act as a click handler. A press on the fb button is
     * forwarded to the LoginButton, whose registered callback then runs.
     */
    public void onfbLogin(View view){
        if(view==fb){
            singInWithFBBtn.performClick();
        }

    }



    private void forgetPassword(){
            startActivity(new Intent(this, ForgetPasswordActivity.class));
    }

    private void singUp() {
        // Start the SingUp screen.
        startActivity(new Intent(this, SingUp.class));
    }

    private void login(String emailText, String passwordText) {


        // The password is sent under the "parola" key, and isNormalLogin is set so the callback
        // reports a plain "Login" event.
        Map<String, String> dataSet = new HashMap<String, String>();
        dataSet.put("email", emailText);
        dataSet.put("parola", passwordText);

        // Only the email is logged; the password never is.
        Log.i(tag, "login: email = " + emailText);
        isNormalLogin=true;
        if(Globals.checkInternetConnection(this))
            RequestManager.getInstance().MakeRequest("user/login", ReqType.POST, null, dataSet, this, "GetLoginCallback", null);
        else Globals.getInternetConnectionErrorDialog(this).show();
    }

    /**
     * RequestManager receives this method's name as the string "GetLoginCallback", so a rename
     * must be matched in both MakeRequest calls.
     */
    public void GetLoginCallback(String jsonStr) {
        // The response carries the session token, so its body is not logged
        Log.i("GetLoginCallbackJson: ", "response received");
        // user aliases Globals.selfUser, so values written here are what setToken and verifySms
        // later read.
        user = Globals.selfUser;

        try {
            JSONObject json = new JSONObject(jsonStr);
            json = json.getJSONObject("response");
            // Each field is copied only when its key is present. Absent keys keep whatever
            // selfUser held from an earlier reply.
            if (json.has("id"))
                user.userID = json.getString("id");
            if (json.has("username"))
                user.userName = json.getString("username");
            if (json.has("email"))
                user.email = json.getString("email");
            if (json.has("ad_soyad"))
                user.namesurname = json.getString("ad_soyad");
            if (json.has("dogum_tarihi"))
                user.birthday = json.getString("dogum_tarihi");
            if (json.has("cinsiyet"))
                user.gender = json.getString("cinsiyet");
            if (json.has("hakkinda"))
                user.about = json.getString("hakkinda");
            if (json.has("aktif"))
                user.active = json.getString("aktif");
            if (json.has("ulke"))
                user.country = json.getString("ulke");
            if (json.has("sehir"))
                user.city = json.getString("sehir");
            if (json.has("ilce"))
                user.town = json.getString("ilce");
            if (json.has("adres"))
                user.address = json.getString("adres");
            if (json.has("foto"))
                user.photoURL = json.getString("foto");
            if (json.has("header_foto"))
                user.headerPhoto = json.getString("header_foto");
            if (json.has("fb_id"))
                user.facebookID = json.getString("fb_id");
            if (json.has("tip"))
                user.userType = json.getString("tip");
            if (json.has("sms_code"))
                user.smsCode = json.getString("sms_code");
            if (json.has("sms_verify"))
                user.smsVerified = json.getString("sms_verify");
            if (json.has("son_giris_tarihi"))
                user.lastOnlineDate = json.getString("son_giris_tarihi");
            if (json.has("token"))
                user.token = json.getString("token");
            if (json.has("point"))
                user.point = Double.parseDouble(json.getString("point"));
            if (json.has("kayit_tarihi"))
                user.registerDate = json.getString("kayit_tarihi");
            // opinions is reset to an empty map on every login reply.
            user.opinions = new HashMap<>();
            if (json.has("phone"))
                user.phone = json.getString("phone");
            if (json.has("bookmarkPosts")) {
                try {
                    JSONArray jArr = json.getJSONArray("bookmarkPosts");
                    // The array is sized to the reply. Because the inner catch swallows errors, an
                    // element that fails to read leaves itself and later slots null.
                    user.bookmarkPosts = new String[jArr.length()];

                    for (int i = 0; i < jArr.length(); i++) {
                        user.bookmarkPosts[i] = jArr.getString(i);

                    }
                } catch (JSONException e) {

                }
            }

            if(json.has("following")){
                try {
                    JSONArray jArr = json.getJSONArray("following");


                    for (int i = 0; i < jArr.length(); i++) {
                        // Entries are appended rather than replacing the list, so ids from an
                        // earlier login stay in following.
                        user.following.add(jArr.getString(i));

                    }
                } catch (JSONException e) {

                }
            }

            //Insider profile update
            Log.i("Login","GetLoginCallback: Before HashMap");
            Map<String, Object> userAttributes = new HashMap<String, Object>();
            userAttributes.put("userId", user.userID);
            // The full name is split on single spaces: the last word becomes Last_name and the
            // rest are rejoined as First_name. For example, "Ana Maria Pop" gives First_name "Ana
            // Maria" and Last_name "Pop", and a one-word name sets only First_name.
            String names[]=user.namesurname.split(" ");
            if(names.length>1){
                String first_name="";
                for(int i=0;i<names.length-1;i++)
                    first_name+=(i>0 ? " " : "")+names[i];
                String last_name=names[names.length-1];

                userAttributes.put("First_name",first_name);
                userAttributes.put("Last_name",last_name);
            }else
                userAttributes.put("First_name", user.namesurname);





            userAttributes.put("Email", user.email);
            Insider.Instance.setUserAttributes(userAttributes);
        } catch (Exception e) {
            // Any parse error is only logged, and control still reaches the success check below.
            Log.e("LoginActivity", "GetProfileCallback Json Parse Error" + e.getMessage());
        }

        // Success is judged from the raw reply by Globals.responseSuccessSituation, separately
        // from the parsing above.
        if (Globals.responseSuccessSituation(jsonStr)) {
            //Successful login event
            if(isNormalLogin)
                Globals.sendEvent("public", "Login","Status",1);
            else
                Globals.sendEvent("public", "Login-Facebook","Status",1);


            // Clears the stored password once login succeeds.
            PrefsManager.setPass("");
            // Disables sign-in against repeated taps; onLoginSuccess re-enables it before closing.
            singInBtn.setEnabled(false);
            // The token and user ID are saved before MainActivity opens, so the next screen can
            // read them from PrefsManager.
            setToken();  // Set Token and UserID
            onLoginSuccess();
        } else {



            //Failed login event
            if(isNormalLogin)
                Globals.sendEvent("public", "Login","Status",0);

            try {
                // The reply is parsed again to show the server's "message". A reply that is not
                // JSON is shown raw in a dialog instead.
                JSONObject json = new JSONObject(jsonStr);
                JSONObject mainJson = json.getJSONObject("response");
                if (mainJson.has("message")) {
                    String error = mainJson.getString("message");
                    Globals.popUpDialogBox(error, "Tamam",this);
                }
            } catch (JSONException jse) {
                Globals.singleDialogBox(jsonStr, "Tamam",this);
            }
            // For The Sms Verification
            if ((Globals.selfUser.smsVerified!=null) && (Globals.selfUser.smsVerified.equals("0"))) {
                // Because fields are only overwritten when present, smsVerified may come from an
                // earlier reply. When it is "0", the token is saved and the SMS screen opens, and
                // the sign-in button is not re-enabled here.
                setToken();
                verifySms();
            } else {
                onLoginFailed();
            }
        }
    }

    private void setToken() {
        // Persists the token and user ID from Globals.selfUser, which GetLoginCallback fills
        // before this is called.
        PrefsManager.setToken(Globals.selfUser.token);
        Log.i("settoken", "token saved");
        PrefsManager.setUserID(Globals.selfUser.userID);
    }

    private void verifySms() {
        Intent smsIntent = new Intent(LoginActivity.this, SmsConfirmationActivity.class);
        // SmsConfirmationActivity receives the token and user ID under the "token" and "id"
        // extras.
        smsIntent.putExtra("token",Globals.selfUser.token);
        smsIntent.putExtra("id", Globals.selfUser.userID);

        LoginActivity.this.startActivity(smsIntent);

    }

    private void onLoginSuccess() {
        singInBtn.setEnabled(true);
        finish();
        // Closes both this screen and the screen held in MainLogin.activity, which must be set, so
        // back from MainActivity does not return to either login screen.
        MainLogin.activity.finish();
        Intent myi = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(myi);
    }

    private void onLoginFailed() {
        singInBtn.setEnabled(true);
    }

    private boolean validate() {
        // Only emptiness is checked, not email format. With both fields empty, the first branch
        // shows the dialog and sets valid to false, so the second branch skips its dialog and only
        // one is shown.
        boolean valid = true;
        String msg = "";
        String emailText = emailField.getText().toString();
        String passwordText = passwordField.getText().toString();

        if (emailText.isEmpty()) {
           msg=PopupMessage.loginMissingInformationText;
            String answer=PopupMessage.loginMissingInformationConfirm;
           Globals.singleDialogBox(msg,answer, this);

            valid = false;
        } else {
            emailField.setError(null);
        }

        if (passwordText.isEmpty()) {
            // Show the dialog only once when both fields are empty
            if(valid) {
                msg = PopupMessage.loginMissingInformationText;
                String answer = PopupMessage.loginMissingInformationConfirm;
                Globals.singleDialogBox(msg, answer, this);

            }
            valid = false;
        }

        return valid;
    }


}
