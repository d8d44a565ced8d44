/*
 * Drives the signed-out app under Robolectric from MainLogin through e-mail sign-in, registration
 * with country code choice and SMS confirmation, code resending, password reset by SMS, and
 * Facebook sign-in and sign-up. It checks the screens, the stored sign-in and the server's
 * records. Navigation goes through open, which clicks a view, waits for the intent the application
 * recorded and has AppDriver start the expected class. freshProcess clears the signed-in user and
 * the Facebook session before each test and swaps the Facebook SDK executor for one that only
 * collects tasks in graph, so Graph API calls never run. graphAnswers completes one held request
 * by its fields, and restoreFacebookExecutor puts the executor back afterward.
 */
package com.galnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.galnonia.isitok.Activities.CountryCodeSelectorActivity;
import com.galnonia.isitok.Activities.ForgetPasswordActivity;
import com.galnonia.isitok.Activities.LoginActivity;
import com.galnonia.isitok.Activities.MainActivity;
import com.galnonia.isitok.Activities.MainLogin;
import com.galnonia.isitok.Activities.ResetPasswordActivity;
import com.galnonia.isitok.Activities.SingUp;
import com.galnonia.isitok.Activities.SmsConfirmationActivity;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Classes.PhoneCodeModel;
import com.galnonia.isitok.Classes.PrefsManager;
import com.galnonia.isitok.Classes.UserClass;
import com.galnonia.isitok.Helpers.CountryPhoneCodeHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import server.StandInServer;
import server.State;

/** Sign-in, registration with SMS confirmation and password reset, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Shared by every test; accounts stay on it between tests, so the names carry the users
     * counter to stay unique.
     */
    private static StandInServer server;
    private static int users;

    @BeforeClass
    public static void startServer() {
        server = AppDriver.server();
    }

    /**
     * Tasks the Facebook SDK hands to its executor during a test; they are never run, only
     * searched by graphAnswers. JUnit makes a new instance for each test, so each test starts with
     * an empty list.
     */
    private final List<Runnable> graph = new ArrayList<>();
    private Executor facebookExecutor;

    /**
     * Each test is a fresh start of the app on a device without a Facebook session: its process
     * holds no signed-in user yet. Facebook's own requests (Graph API) are held, not sent.
     */
    @Before
    public void freshProcess() {
        // A new empty UserClass, so checks on Globals.selfUser cannot pass on a user left by an
        // earlier test.
        Globals.selfUser = new UserClass();
        LoginManager.getInstance().logOut();
        // The executor in use is kept so that the @After method can restore it; graph::add then
        // queues every task instead of running it.
        facebookExecutor = FacebookSdk.getExecutor();
        FacebookSdk.setExecutor(graph::add);
    }

    @After
    public void restoreFacebookExecutor() {
        FacebookSdk.setExecutor(facebookExecutor);
    }

    @Test
    public void registerWithEmailConfirmSmsAndBeSignedIn() {
        MainLogin main = (MainLogin) AppDriver.launch(MainLogin.class);
        // Opening sign-up and leaving it with its back button first checks that the screen can be
        // entered again from the same MainLogin.
        open(main, R.id.singUpWithEmailBtn, SingUp.class).findViewById(R.id.register_back_Btn).performClick();
        SingUp signUp = open(main, R.id.singUpWithEmailBtn, SingUp.class);
        // Each pick returns to the same SingUp and must replace the country button's text whatever
        // was chosen before, including a four-digit code such as +1684.
        for (String row : new String[]{"ET +251", "GY +592", "TJ +992", "LI +423", "AS +1684"}) {
            pick(open(signUp, R.id.countryBtn, CountryCodeSelectorActivity.class), row);
            assertEquals(row, text(signUp, R.id.countryBtn));
        }
        CountryCodeSelectorActivity selector = open(signUp, R.id.countryBtn, CountryCodeSelectorActivity.class);
        pick(selector, "DE +49");
        // After a pick the selector must be finishing, so it is not left on the back stack.
        assertTrue(selector.isFinishing());
        assertEquals("DE +49", text(signUp, R.id.countryBtn));
        // The privacy text opens an activity, of any class, whose WebView loads the server's
        // privacy page.
        WebView privacy = open(signUp, R.id.confidentialityTextView, Activity.class).findViewById(R.id.webView);
        assertEquals(server.url() + "/privacy-policies.htm", shadowOf(privacy).getLastLoadedUrl());

        // The phone field takes the number without a country code; the server keeps it prefixed
        // with the chosen code, 49 for DE, as checked below.
        String username = "newcomer" + (++users), number = unusedNumber();
        type(signUp, R.id.userNameEditText, username);
        type(signUp, R.id.nameSurnameEditText, "Ada Newcomer");
        type(signUp, R.id.emailEditText, username + "@example.com");
        type(signUp, R.id.passwordEditTextSingUp, "secret123");
        type(signUp, R.id.cellPhoneEditTextSignUp, number);
        ((CheckBox) signUp.findViewById(R.id.confidentialityCheckBox)).setChecked(true);
        SmsConfirmationActivity sms = open(signUp, R.id.singUpBtn, SmsConfirmationActivity.class);
        String id = server.userIdOf(username);
        // Registration creates the account with sms_verify 0 and moves on to SMS confirmation
        // before MainActivity.
        assertTrue(server.userJson(id).contains("\"sms_verify\":\"0\""));

        // The code the server sent to 49 followed by the number is read from its SMS log and typed
        // in.
        type(sms, R.id.verificationCodeEditText, server.lastSmsCode("49" + number));
        open(sms, R.id.confirmCodeBtn, MainActivity.class);
        // The token handed to the SMS screen in its intent is the one stored once the code is
        // confirmed.
        assertEquals(sms.getIntent().getStringExtra("token"), PrefsManager.getToken());
        assertEquals(id, PrefsManager.getUserID());
        assertTrue(server.userJson(id).contains("\"sms_verify\":\"1\""));
        assertTrue(server.userJson(id).contains("\"phone\":\"49" + number + "\""));
        // selfUser is filled in asynchronously after MainActivity starts, hence the wait.
        assertTrue(AppDriver.waitFor(() -> username.equals(Globals.selfUser.userName)));
    }

    @Test
    public void resendSmsCode() {
        // The last argument false gives an account whose sign-in ends at SMS confirmation, as the
        // next line checks; the phone carries the country code 90.
        State.Account user = server.createUser("late" + (++users), "late" + users + "@example.com", "secret123", "Late Confirmer", "90" + unusedNumber(), "user", false);
        SmsConfirmationActivity sms = signIn(user.email, "secret123", SmsConfirmationActivity.class);
        String first = server.lastSmsCode(user.phone);
        int sent = server.smsLog().size();
        sms.findViewById(R.id.sendSmsAgainBtn).performClick();
        assertTrue(AppDriver.waitFor(() -> "We have sent a new confirmation code to your phone.".equals(dialogText())));
        // Resending must add exactly one message to the server's SMS log.
        assertEquals(sent + 1, server.smsLog().size());
        String second = server.lastSmsCode(user.phone);

        // If the resent code equals the first, 000000 is typed instead; otherwise the first code
        // is typed, which the resend must have made invalid.
        type(sms, R.id.verificationCodeEditText, first.equals(second) ? "000000" : first);
        sms.findViewById(R.id.confirmCodeBtn).performClick();
        assertTrue(AppDriver.waitFor(() -> "The confirmation code is wrong.".equals(dialogText())));
        type(sms, R.id.verificationCodeEditText, second);
        open(sms, R.id.confirmCodeBtn, MainActivity.class);
        assertTrue(server.userJson(user.id).contains("\"sms_verify\":\"1\""));
    }

    @Test
    public void signInWithEmailAndPassword() {
        State.Account user = server.createUser("member" + (++users));
        MainLogin main = (MainLogin) AppDriver.launch(MainLogin.class);
        LoginActivity login = open(main, R.id.firstLoginBtn, LoginActivity.class);
        type(login, R.id.emailEditText, user.email);
        login.findViewById(R.id.sign_in_button).performClick();
        // With only the e-mail typed, the app refuses on the device, so the message is read
        // without waiting.
        assertEquals("Please enter your e-mail address and your password.", dialogText());

        type(login, R.id.passwordEditText, "wrong-password");
        login.findViewById(R.id.sign_in_button).performClick();
        assertTrue(AppDriver.waitFor(() -> "The e-mail address or the password is wrong.".equals(dialogText())));
        // A failed sign-in stores no token.
        assertEquals("", PrefsManager.getToken());

        type(login, R.id.passwordEditText, "secret123");
        open(login, R.id.sign_in_button, MainActivity.class);
        // Both earlier screens finish on success, so going back does not return to them.
        assertTrue(main.isFinishing() && login.isFinishing());
        assertEquals(user.id, PrefsManager.getUserID());
        assertEquals(user.username, Globals.selfUser.userName);
        // The password itself must not be stored as any value in the default shared preferences.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(login).getAll().containsValue("secret123"));
    }

    @Test
    public void unconfirmedUserIsSentToSmsConfirmation() {
        State.Account user = server.createUser("pending" + (++users), "pending" + users + "@example.com", "secret123", "Pending User", "90" + unusedNumber(), "user", false);
        SmsConfirmationActivity sms = signIn(user.email, "secret123", SmsConfirmationActivity.class);
        assertEquals("Your phone number is not confirmed yet. Enter the code we sent to your phone.", dialogText());
        // The SMS screen receives the user id and the token, and the token is already stored even
        // though the phone is unconfirmed.
        assertEquals(user.id, sms.getIntent().getStringExtra("id"));
        assertEquals(PrefsManager.getToken(), sms.getIntent().getStringExtra("token"));
        // The server sent a six-character code to the account's phone.
        assertEquals(6, server.lastSmsCode(user.phone).length());
    }

    @Test
    public void resetForgottenPasswordAndSignInWithTheNewOne() {
        State.Account user = server.createUser("forgetful" + (++users));
        MainLogin main = (MainLogin) AppDriver.launch(MainLogin.class);
        LoginActivity login = open(main, R.id.firstLoginBtn, LoginActivity.class);
        ForgetPasswordActivity forget = open(login, R.id.forgetPasswordBtn, ForgetPasswordActivity.class);
        type(forget, R.id.forgetPass_cellPhoneEditText, user.phone);
        // The phone number makes the server send a code by SMS; the code plus the new password
        // typed twice on the reset screen lead back to MainLogin.
        ResetPasswordActivity reset = open(forget, R.id.forgetPasswordSendBtn, ResetPasswordActivity.class);
        type(reset, R.id.smsEditText, server.lastSmsCode(user.phone));
        type(reset, R.id.newPasswordeditText, "newSecret456");
        type(reset, R.id.newPasswordRepeatEditText, "newSecret456");
        main = open(reset, R.id.verificationBtn, MainLogin.class);
        assertTrue(server.checkPassword(user.id, "newSecret456"));

        login = open(main, R.id.firstLoginBtn, LoginActivity.class);
        type(login, R.id.emailEditText, user.email);
        type(login, R.id.passwordEditText, "newSecret456");
        open(login, R.id.sign_in_button, MainActivity.class);
        assertEquals(user.id, PrefsManager.getUserID());
    }

    @Test
    public void nextStartWithStoredSignInSkipsMainLogin() {
        State.Account user = server.createUser("returning" + (++users));
        // After one full sign-in, launching MainActivity again stays on it and loads selfUser with
        // the same id from the stored sign-in.
        signIn(user.email, "secret123", MainActivity.class);
        Activity screen = AppDriver.launch(MainActivity.class);
        assertTrue(screen instanceof MainActivity);
        assertEquals(user.id, Globals.selfUser.userID);
    }

    @Test
    public void facebookSignUpFromMainLoginIsPrefilledFromFacebook() throws Exception {
        MainLogin main = (MainLogin) AppDriver.launch(MainLogin.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.fb).getVisibility());
        // Clicking the Facebook button starts Facebook's login screen for a result, which
        // facebookSignsIn answers.
        main.findViewById(R.id.fb).performClick();
        String fbId = "7700" + (++users);
        facebookSignsIn(main, fbId);
        JSONObject me = new JSONObject().put("id", fbId).put("name", "Fay Book").put("email", "fay" + users + "@example.com");
        // After the sign-in result, the app asks the Graph API for these fields; the answer, for a
        // Facebook id no account is linked to, starts SingUp prefilled with the name and e-mail.
        graphAnswers(graph, "id,name,email,gender,birthday", me);
        SingUp signUp = (SingUp) AppDriver.start(nextStarted(), SingUp.class);
        assertEquals("Fay Book", text(signUp, R.id.nameSurnameEditText));
        assertEquals(me.getString("email"), text(signUp, R.id.emailEditText));

        type(signUp, R.id.userNameEditText, "fay" + users);
        type(signUp, R.id.passwordEditTextSingUp, "secret123");
        type(signUp, R.id.cellPhoneEditTextSignUp, unusedNumber());
        ((CheckBox) signUp.findViewById(R.id.confidentialityCheckBox)).setChecked(true);
        open(signUp, R.id.singUpBtn, SmsConfirmationActivity.class);
        // The account created from this sign-up keeps the Facebook id in fb_id.
        assertTrue(server.userJson(server.userIdOf("fay" + users)).contains("\"fb_id\":\"" + fbId + "\""));
    }

    @Test
    public void facebookSignInFromLoginActivity() throws Exception {
        State.Account user = server.createUser("fbmember" + (++users));
        // The account is linked to Facebook id 8800 plus the counter, so the returned Facebook
        // sign-in matches it and MainActivity opens without any Graph answer.
        server.linkFacebook(user.id, "8800" + users);
        MainLogin main = (MainLogin) AppDriver.launch(MainLogin.class);
        LoginActivity login = open(main, R.id.firstLoginBtn, LoginActivity.class);
        login.findViewById(R.id.fbBtn).performClick();
        facebookSignsIn(login, "8800" + users);
        AppDriver.start(nextStarted(), MainActivity.class);
        assertEquals(user.id, PrefsManager.getUserID());
        assertEquals(user.username, Globals.selfUser.userName);
    }

    // region helpers

    /** From the app's start: MainLogin, its login screen, the e-mail and password, sign in. */
    private static <T extends Activity> T signIn(String email, String password, Class<T> until) {
        MainLogin main = (MainLogin) AppDriver.launch(MainLogin.class);
        LoginActivity login = open(main, R.id.firstLoginBtn, LoginActivity.class);
        type(login, R.id.emailEditText, email);
        type(login, R.id.passwordEditText, password);
        return open(login, R.id.sign_in_button, until);
    }

    /** Facebook's login screen (started for a result) hands back the sign-in of the Facebook user fbId. */
    private static void facebookSignsIn(Activity screen, String fbId) throws Exception {
        Intent facebook = nextStarted();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        // Reads the login request Facebook's screen was started with; the result built below must
        // refer to this same request.
        Object request = facebook.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("fbtoken" + fbId, FacebookSdk.getApplicationId(), fbId, Arrays.asList("public_profile", "email"),
                null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // createTokenResult is not public, so it is reached by reflection to build a
        // LoginClient.Result that carries the made-up token for fbId.
        Method result = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        result.setAccessible(true);
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, request, token));
        // Hands the result back to the screen as RESULT_OK under the extra key Facebook's login
        // code reads; idle then lets the app's callback run.
        shadowOf(screen).receiveResult(facebook, Activity.RESULT_OK, data);
        AppDriver.idle();
    }

    /** Facebook's Graph API (not reachable here) answers the held request that asks for these fields. */
    private static void graphAnswers(List<Runnable> held, String fields, JSONObject answer) throws Exception {
        // The non-public getRequests method and GraphResponse constructor are opened by
        // reflection, so a response can be built without any connection.
        Method requests = GraphRequestAsyncTask.class.getDeclaredMethod("getRequests");
        requests.setAccessible(true);
        Constructor<GraphResponse> response = GraphResponse.class.getDeclaredConstructor(GraphRequest.class, HttpURLConnection.class, String.class, JSONObject.class);
        response.setAccessible(true);
        for (Runnable task : held) {
            // A held task keeps its work in fields; any field holding a GraphRequestAsyncTask
            // yields the batch of requests it would have sent.
            for (Field f : task.getClass().getDeclaredFields()) {
                f.setAccessible(true);
                if (f.get(task) instanceof GraphRequestAsyncTask) {
                    for (GraphRequest request : (GraphRequestBatch) requests.invoke(f.get(task))) {
                        // Only the first request whose fields parameter equals the given string
                        // exactly is completed, with the JSON passed both as raw text and parsed;
                        // the others stay unsent.
                        if (fields.equals(request.getParameters().getString("fields"))) {
                            request.getCallback().onCompleted(response.newInstance(request, null, answer.toString(), answer));
                            return;
                        }
                    }
                }
            }
        }
        // Fails the test when the app never asked for these fields.
        throw new AssertionError("No Graph request for " + fields);
    }

    private static Intent nextStarted() {
        Intent[] next = new Intent[1];
        // Only the application's record of started activities is read; each successful read
        // removes the intent it returns.
        assertTrue(AppDriver.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        return next[0];
    }

    /** Clicks the view and follows the activity the app starts, until one of the given class shows. */
    private static <T extends Activity> T open(Activity from, int viewId, Class<T> type) {
        from.findViewById(viewId).performClick();
        return type.cast(AppDriver.start(nextStarted(), type));
    }

    /** Scrolls the country list to the row with this text and ticks it. */
    private static void pick(CountryCodeSelectorActivity selector, String row) {
        RecyclerView list = selector.findViewById(R.id.phoneCodeRecyclerView);
        List<String> rows = new ArrayList<>();
        for (PhoneCodeModel code : CountryPhoneCodeHelper.getInstance().phoneCodes) {
            // The expected labels are built the same way the list shows them: name, a space, a
            // plus and the code.
            rows.add(code.countryName + " +" + code.countryCode);
        }
        int i = rows.indexOf(row);
        assertTrue(row + " listed", i >= 0);
        // The row must occur exactly once, so its index is unambiguous.
        assertEquals("listed once", i, rows.lastIndexOf(row));
        // RecyclerView keeps views only near what is on screen, so the list is scrolled to the
        // index and idled first; otherwise findViewHolderForAdapterPosition could return null.
        list.scrollToPosition(i);
        AppDriver.idle();
        View cell = list.findViewHolderForAdapterPosition(i).itemView;
        // The cell's text is compared with the row before its tick box is clicked.
        assertEquals(row, text(cell, R.id.phoneCode));
        cell.findViewById(R.id.isSelectedCheck).performClick();
    }

    private static void type(Activity screen, int viewId, String text) {
        ((TextView) screen.findViewById(viewId)).setText(text);
    }

    private static String text(Activity screen, int viewId) {
        // Looks up through the window's decor view, so the same text helper also serves a list
        // cell in pick.
        return text(screen.getWindow().getDecorView(), viewId);
    }

    private static String text(View root, int viewId) {
        return ((TextView) root.findViewById(viewId)).getText().toString();
    }

    private static String dialogText() {
        // Returns the latest dialog's message whether or not it is still showing, and null only
        // when no dialog has been created yet.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** A mobile number (without country code) no user of the stand-in has. */
    private static String unusedNumber() {
        // 55 followed by the clock in nanoseconds modulo 100000000, zero-padded to eight digits; a
        // clock ending in 00012345 gives 5500012345.
        return String.format("55%08d", System.nanoTime() % 100000000L);
    }

    // endregion
}
