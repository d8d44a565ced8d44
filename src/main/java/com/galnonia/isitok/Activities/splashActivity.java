/*
 * Startup screen that sets up crash reporting and the analytics tracker, then picks the next
 * screen. When the device is online and a stored token and user ID both exist, it requests the
 * user's profile; otherwise it opens MainLogin. GetLoginCallback fills the shared Globals.selfUser
 * from the response. On success it queues any deep-link or notification target in
 * NotificationController and opens MainActivity; on failure it opens MainLogin. Requests name
 * their callback methods as strings, so messageCallback and GetLoginCallback must keep names
 * matching those strings.
 */
package com.galnonia.isitok.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.login.LoginManager;
import com.galnonia.R;
import com.galnonia.isitok.Classes.AppStatus;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Classes.PrefsManager;
import com.galnonia.isitok.Classes.UserClass;
import com.galnonia.isitok.Fragments.ReqType;
import com.galnonia.isitok.Helpers.App;
import com.galnonia.isitok.Helpers.BaseAppCombatActivity;
import com.galnonia.isitok.Helpers.NotificationController;
import com.galnonia.isitok.Helpers.NotificationDirectionFactory;
import com.galnonia.isitok.Helpers.NotificationDirector;
import com.galnonia.isitok.Helpers.UserBlockManager;
import com.galnonia.isitok.RequestManager;
import com.pelteno.insider.Insider;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class splashActivity extends BaseAppCombatActivity {
    public static final String TAG = "SplashActivity";

    /**
     * Points at Globals.selfUser once GetLoginCallback runs, so every field written through it
     * changes the app-wide user object.
     */
    private UserClass user;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Fabric.with(this, new Crashlytics());
        // Stores the application's default tracker globally so other screens can read it without
        // reaching the App instance.
        Globals.mTracker = ((App) getApplication()).getDefaultTracker();

        //region Insider
        Object oPNType = Insider.Instance.getDeepLinkData("notification_type");
        // The notification type from deep-link data is only logged here; routing uses the intent
        // in handleIntent and checkNotificationsDL instead.
        if (oPNType != null && oPNType.toString().length() > 0) {
            Log.i("Splash Activity PN", "onCreate: " + oPNType.toString());
        }
        //endregion Insider

        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            setMsj();
            // Assigned before the token and user ID are read two lines below.
            PrefsManager.context = getApplicationContext();
            RequestManager.BASE_URL = App.server("https://www.app.example/api/");
            // Both values must be non-empty to attempt the profile request; a stored token with an
            // empty user ID still goes to login.
            if (!PrefsManager.getToken().equals("") && !PrefsManager.getUserID().equals("")) {
                    getProfileData(PrefsManager.getToken(), PrefsManager.getUserID());
            } else {
                loadMainLogin();
            }
        } else {
            // Offline start never tries stored credentials and always lands on the login screen.
            loadMainLogin();
        }
    }

    /**
     * Fetches settings.json with GET; the response string goes to messageCallback.
     */
    public void setMsj() {
        RequestManager.getInstance().MakeRequest("settings.json", ReqType.GET, null, null, this, "messageCallback", null);
    }

    /**
     * Keeps the raw response text as-is in Globals; no parsing happens here.
     */
    public void messageCallback(String result) {
        Globals.setmessage(result);

    }

    /**
     * Takes a serializable NotificationDirector from the launching intent's
     * "notification_director" extra and hands it to NotificationController. It runs after
     * handleIntent, so when both are present this director is set after the deep-link one.
     */
    private void checkNotificationsDL() {

        NotificationDirector theDirector = (NotificationDirector) getIntent().getSerializableExtra("notification_director");

        if (theDirector != null)
            NotificationController.getInstance().setWaitingNotification(theDirector);

        Log.i(TAG, "checkNotificationsDL theDirector: " + theDirector);
    }


    /**
     * Puts the token on the shared user before the request is made, and sends the user ID as the
     * "id" query parameter to user/info.
     */
    private void getProfileData(String token, String _userID) {
        Log.i("SplashActivity", _userID);
        Globals.selfUser.token = token;
        Map<String, String> _params = new HashMap<>();
        _params.put("id", _userID);
        RequestManager.getInstance().MakeRequest("user/info", ReqType.GET, _params, null, this, "GetLoginCallback", null);
    }

    private void loadMainLogin() {

        // The one-second delay keeps the splash visible; CLEAR_TASK together with NEW_TASK removes
        // the splash from the back stack.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getBaseContext(), MainLogin.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }, 1000);
    }

    /**
     * Same delayed, task-clearing start as loadMainLogin, but targets MainActivity.
     */
    private void loadHome() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getBaseContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }, 1000);
    }

    /**
     * Copies each field from the "response" object only when its key is present, so a missing key
     * keeps whatever value the shared user already had. Any JSON failure stops the remaining
     * parsing but does not stop navigation, which is decided afterwards from the raw result.
     */
    public void GetLoginCallback(String result) {
        Log.i("SplashActivity", result);
        user = Globals.selfUser;
        try {
            JSONObject jObject = new JSONObject(result);
            jObject = jObject.getJSONObject("response");

            if (jObject.has("id"))
                user.userID = jObject.getString("id");
            if (jObject.has("username"))
                user.userName = jObject.getString("username");
            if (jObject.has("email"))
                user.email = jObject.getString("email");
            if (jObject.has("ad_soyad"))
                user.namesurname = jObject.getString("ad_soyad");
            if (jObject.has("dogum_tarihi"))
                user.birthday = jObject.getString("dogum_tarihi");
            if (jObject.has("cinsiyet"))
                user.gender = jObject.getString("cinsiyet");
            if (jObject.has("hakkinda"))
                user.about = jObject.getString("hakkinda");
            if (jObject.has("aktif"))
                user.active = jObject.getString("aktif");
            if (jObject.has("ulke"))
                user.country = jObject.getString("ulke");
            if (jObject.has("sehir"))
                user.city = jObject.getString("sehir");
            if (jObject.has("ilce"))
                user.town = jObject.getString("ilce");
            if (jObject.has("adres"))
                user.address = jObject.getString("adres");
            if (jObject.has("foto"))
                user.photoURL = jObject.getString("foto");
            if (jObject.has("header_foto"))
                user.headerPhoto = jObject.getString("header_foto");
            if (jObject.has("fb_id"))
                user.facebookID = jObject.getString("fb_id");
            if (jObject.has("tip"))
                user.userType = jObject.getString("tip");
            if (jObject.has("sms_code"))
                user.smsCode = jObject.getString("sms_code");
            if (jObject.has("sms_verify"))
                user.smsVerified = jObject.getString("sms_verify");
            if (jObject.has("son_giris_tarihi"))
                user.lastOnlineDate = jObject.getString("son_giris_tarihi");
            if (jObject.has("token"))
                user.token = jObject.getString("token");
            // The point arrives as a string and is parsed to a double; a non-numeric value throws
            // and skips every later field.
            if (jObject.has("point"))
                user.point = Double.parseDouble(jObject.getString("point"));
            if (jObject.has("user_list_level"))
                user.userListLevel = jObject.getString("user_list_level");
            if (jObject.has("kayit_tarihi"))
                user.registerDate = jObject.getString("kayit_tarihi");

            // Opinions are reset to an empty map on each profile load.
            user.opinions = new HashMap<>();

            if (jObject.has("phone"))
                user.phone = jObject.getString("phone");

            if (jObject.has("web_url"))
                user.webSiteURL = jObject.getString("web_url");


            /*Insider User Attrs*/
            HashMap<String, Object> userDetails = new HashMap<>();
            userDetails.put("userId", user.userID);
            // Splits on single spaces and glues every part but the last without a separator. For
            // example, "Ali Veli Can" gives First_name "AliVeli" and Last_name "Can", while a
            // one-word name sets only First_name.
            String[] parts = user.namesurname.split(" ");
            if (parts.length > 1) {
                String namePart = "";
                for (int i = 0; i < parts.length - 1; i++) {
                    namePart += parts[i];
                }
                String lastName = parts[parts.length - 1];

                userDetails.put("First_name", namePart);
                userDetails.put("Last_name", lastName);
            } else {
                userDetails.put("First_name", user.namesurname);
            }

            userDetails.put("Email", user.email);
            // Sends the assembled id, name and email attributes to the Insider SDK.
            Insider.Instance.setUserAttributes(userDetails);
            /*End Insider User Attrs*/


            if (jObject.has("bookmarkPosts")) {
                // Each list has its own try, so a malformed array loses only that list and parsing
                // of the others continues.
                try {
                    JSONArray bookmarkPosts = jObject.getJSONArray("bookmarkPosts");
                    // The bookmark array is replaced with a new one sized to the JSON array.
                    user.bookmarkPosts = new String[bookmarkPosts.length()];
                    for (int i = 0; i < bookmarkPosts.length(); i++) {
                        user.bookmarkPosts[i] = bookmarkPosts.getString(i);
                    }
                } catch (Exception ignored) {
                }
            }

            if (jObject.has("following")) {
                try {
                    JSONArray followings = jObject.getJSONArray("following");
                    for (int i = 0; i < followings.length(); i++) {
                        // Followed IDs are appended to the existing list rather than replacing it.
                        user.following.add(followings.getString(i));
                    }
                } catch (Exception ignored) {
                }
            }

            if (jObject.has("blockedUsers")) {
                try {
                    JSONArray blockedUsers = jObject.getJSONArray("blockedUsers");
                    for (int i = 0; i < blockedUsers.length(); i++) {
                        // Blocked user IDs are registered with UserBlockManager instead of being
                        // stored on the user object.
                        UserBlockManager.getInstance().addBlockedUser(blockedUsers.getString(i));
                    }
                } catch (Exception ignored) {
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "GetProfileCallback Json Parse Error" + e.getMessage());
        }


        // Success is judged on the raw response string, independently of whether the field parsing
        // above finished.
        if (Globals.responseSuccessSituation(result)) {

            //region Deeplink

            handleIntent();

            //endregion

            checkNotificationsDL();

            loadHome();
        } else {
            Log.i("SplashActivity", "Login Failed");
            loadMainLogin();
            // Besides returning to login, it also ends the Facebook login session.
            LoginManager.getInstance().logOut();
        }

    }

    /**
     * For an ACTION_VIEW intent carrying a URI, the last path segment is taken as a post ID. For
     * example, a path ending in /post/123 yields "123", which is wrapped in a "Post" director and
     * queued for the home screen. Other intents queue nothing.
     */
    private void handleIntent() {
        Intent appLinkIntent = getIntent();
        String appLinkAction = appLinkIntent.getAction();
        Uri appLinkData = appLinkIntent.getData();

        NotificationDirectionFactory factory = new NotificationDirectionFactory();
        Log.i(TAG, "handleIntent: handleIntent before if");
        if (Intent.ACTION_VIEW.equals(appLinkAction) && appLinkData != null) {

            String postId = appLinkData.getLastPathSegment();
            HashMap<String, Object> pars = new HashMap<>();
            pars.put("postId", postId);

            Log.i(TAG, "handleIntent: PostId -> " + postId);

            NotificationDirector postDirector = factory.getNotificationDirection("Post", pars);
            NotificationController.getInstance().setWaitingNotification(postDirector);

        }
    }
}
