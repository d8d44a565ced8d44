/*
 * Runs the entry screen before sign-in: one button opens LoginActivity, another opens SingUp for
 * email sign-up, and a visible button forwards its click to a Facebook LoginButton. When the
 * Facebook login succeeds, a Graph request fetches the user's name, email and id, and SingUp
 * starts pre-filled with them, the access token and a profile picture URL. onActivityResult passes
 * results to the CallbackManager, without which the login callback never runs.
 */
package com.galnonia.isitok.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.galnonia.R;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Helpers.BaseAppCombatActivity;

import java.net.URL;

import org.json.JSONObject;

public class MainLogin extends BaseAppCombatActivity {

    /**
     * Holds the most recently created instance, assigned at the end of onCreate.
     */
    public static Activity activity;

    private TextView alreadyHaveAccontTv;

    public static final String tag = "MainLogin";
    private Button loginBtn;
    private Button fbBtn;
    private Button singUpWithEmailBtn;
    private LoginButton singUpWithFacebookBtn;


    /**
     * Links the LoginButton's registered callback to the results handed over in onActivityResult.
     */
    private CallbackManager callbackManager;



    private void loadHome() {
        startActivity(new Intent(this, MainActivity.class));
    }

    private void singUp() {
        startActivity(new Intent(this, SingUp.class));
    }

    /**
     * Set on the visible button from the layout. It clicks the Facebook LoginButton so its login
     * flow runs.
     */
    public void fbLogin(View view) {
        if(view == fbBtn){
            singUpWithFacebookBtn.performClick();
        }
    }

    public void loginScreen() {
        startActivity(new Intent(this,LoginActivity.class));
    }

    /**
     * Starts SingUp with the Facebook data as extras. fbLogin is true so that screen can tell this
     * flow from email sign-up.
     */
    private void singUpFB(String namesurname,String email,String token,String photoURL)
    {
        Intent intent = new Intent(this,SingUp.class);
        intent.putExtra("nameSurname",namesurname);
        intent.putExtra("email",email);
        intent.putExtra("fbLogin",true);
        intent.putExtra("token",token);
        intent.putExtra("fotoURL",photoURL);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainlogin);

        fbBtn = findViewById(R.id.fb);

        callbackManager = CallbackManager.Factory.create();
        singUpWithFacebookBtn = (LoginButton) findViewById(R.id.singUpWithFacebookBtn);
        alreadyHaveAccontTv = (TextView)findViewById(R.id.alreadyhaveAccountTextView);
        singUpWithEmailBtn = (Button)findViewById(R.id.singUpWithEmailBtn);
        loginBtn  = (Button)findViewById(R.id.firstLoginBtn);


        loginBtn.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        loginScreen();
                    }
                }
        );

        singUpWithEmailBtn.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        singUp();
                    }
                }
        );

        // Permissions asked for at login. The email must be granted, because onCompleted fails
        // without it.
        singUpWithFacebookBtn.setReadPermissions("public_profile", "user_friends", "user_photos", "email", "user_birthday", "public_profile");
        singUpWithFacebookBtn.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {

                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            public void onCompleted(JSONObject object, GraphResponse response) {

                                Log.v("LoginActivity", response.toString());
                                try {

                                    // The profile picture URL is built from the Graph id. If "id",
                                    // "name" or "email" is missing, getString throws, the error is
                                    // logged and SingUp is not started.
                                    URL profilePicture = new URL("https://graph.facebook.com/" + object.getString("id") + "/picture?width=250&height=250");
                                    String namesurname = object.getString("name");
                                    String email = object.getString("email");
                                    singUpFB(namesurname,email,loginResult.getAccessToken().getToken(),profilePicture.toString());

                                } catch (Exception e) {

                                    Log.e(tag, e.getMessage());

                                }

                            }
                        });
                Bundle parameters = new Bundle();
                // Only these fields are asked for in the Graph request, and onCompleted reads id,
                // name and email from them.
                parameters.putString("fields", "id,name,email,gender,birthday");
                request.setParameters(parameters);
                request.executeAsync();

            }

            @Override
            public void onCancel() {
                Log.v("LoginActivity", "cancel");
            }

            @Override
            public void onError(FacebookException e) {
                // Only an error that has a cause gets logged. Cancel and error both leave the user
                // on this screen.
                if (e.getCause() != null) {
                    Log.v("LoginActivity", e.getCause().toString());
                }
            }
        });

        alreadyHaveAccontTv.setTypeface(Globals.getfont(getBaseContext(), Globals.fontType.reguler));
        singUpWithFacebookBtn.setTypeface(Globals.getfont(getBaseContext(), Globals.fontType.reguler));
        loginBtn.setTypeface(Globals.getfont(getBaseContext(), Globals.fontType.reguler));
        singUpWithEmailBtn.setTypeface(Globals.getfont(getBaseContext(), Globals.fontType.reguler));

        activity = this;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Hands the login result to the Facebook SDK, which then calls onSuccess, onCancel or
        // onError above.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        Log.i(tag ,"Login Statues");

    }

}
