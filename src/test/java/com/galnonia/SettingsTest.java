/*
 * Drives the signed-in app's settings screen end to end under Robolectric against a shared
 * StandInServer, and checks both what the screens show and what the server keeps. Each test makes
 * its own uniquely named account with user, stores its sign-in and launches MainActivity through
 * signedIn, then reaches SettingActivity through open. open clicks a view and starts the activity
 * whose intent the click recorded. Dialog messages are read with dialogText and accepted with
 * confirmDialog, and AppDriver.waitFor polls until asynchronous server calls have landed. The
 * server and the users counter are static, so all tests in the class share them.
 */
package com.galnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import com.galnonia.isitok.Activities.LoginActivity;
import com.galnonia.isitok.Activities.MainActivity;
import com.galnonia.isitok.Activities.MainLogin;
import com.galnonia.isitok.Activities.NotificationSettingsActivity;
import com.galnonia.isitok.Activities.SettingActivity;
import com.galnonia.isitok.Classes.PrefsManager;
import com.galnonia.isitok.Helpers.UserBlockManager;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import server.State;
import server.StandInServer;

/** Settings, opened from the profile tab's settings button, from the app's start signed in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * One server for the whole class, set in startServer before any test runs; accounts made by
     * earlier tests stay on it, which is why user gives each name a counter suffix.
     */
    private static StandInServer server;
    /**
     * Suffix appended to every created username; it only grows, so names never repeat within a
     * run, and a test can read it right after calling user to know the suffix just used.
     */
    private static int users;

    @BeforeClass
    public static void startServer() {
        server = AppDriver.server();
    }

    /**
     * Pre-increment makes the first suffix 1, so repeated calls give st_editor1, then st_editor2,
     * and so on. The password checks below rely on accounts made here having the password
     * secret123.
     */
    private static State.Account user(String name) {
        return server.createUser(name + (++users));
    }

    /** Starts the app signed in as the user, shows the profile tab; returns MainActivity. */
    private static MainActivity signedIn(State.Account user) {
        // The first element of signIn's result is stored as the token together with the user id,
        // so MainActivity starts signed in instead of ending on MainLogin as it does in the
        // sign-out test.
        AppDriver.storeSignIn(server.signIn(user.username)[0], user.id);
        MainActivity main = (MainActivity) AppDriver.launch(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.ntb)).getTabAt(4).select();
        // Lets the main looper run the work queued by the tab switch before the caller looks for
        // the settings button.
        AppDriver.idle();
        return main;
    }

    /** Clicks the view and follows the activity the click starts until one of the given class shows. */
    private static <T extends Activity> T open(Activity from, int viewId, Class<T> type) {
        from.findViewById(viewId).performClick();
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand back the intent it found.
        Intent[] next = new Intent[1];
        // Each read of a started intent removes it from the record, so the intent is kept here
        // from the successful poll rather than asked for again.
        assertTrue(AppDriver.waitFor(() -> (next[0] = started(from)) != null));
        // type.cast throws ClassCastException if the started activity is of another class, so a
        // wrong navigation fails at this point.
        return type.cast(AppDriver.start(next[0], type));
    }

    private static Intent started(Activity from) {
        // Looks at the activity's own record first and then at the application's, since a start
        // can be recorded on either depending on which context the app used.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static SettingActivity settings(MainActivity main) {
        return open(main, R.id.settingBtn, SettingActivity.class);
    }

    private static void type(Activity screen, int viewId, String text) {
        ((TextView) screen.findViewById(viewId)).setText(text);
    }

    private static String text(Activity screen, int viewId) {
        return ((TextView) screen.findViewById(viewId)).getText().toString();
    }

    private static String dialogText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog exists or the latest one has been dismissed, so waitFor
        // loops keep polling until a new message is actually on screen.
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }

    private static void confirmDialog() {
        // Presses the latest dialog's positive button, then idles so whatever the button
        // triggered, such as a server call or the next screen, is queued or done before the test
        // goes on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    private static List<String> blockedRows(Activity screen) {
        ViewGroup rows = screen.findViewById(R.id.blockUserLinerLayout);
        List<String> names = new ArrayList<>();
        // Collects the names in display order, so the result can be compared directly with the
        // order in which the accounts were blocked.
        for (int i = 0; i < rows.getChildCount(); i++)
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.blockuserNameTextView)).getText().toString());
        return names;
    }

    @Test
    public void editNameAboutAndWebAddressShowsThemOnTheProfile() throws Exception {
        State.Account user = user("st_editor");
        MainActivity main = signedIn(user);
        SettingActivity settings = settings(main);
        settings.findViewById(R.id.profileEditBtn).performClick();
        // The editor is prefilled from the profile; the expected name is the username with its
        // first letter upper-cased, so st_editor3 shows as St_editor3.
        assertEquals("St_editor" + users, text(settings, R.id.nameEditText));
        type(settings, R.id.nameEditText, "Ada Mary");
        type(settings, R.id.surnameEditText, "Lovelace");
        type(settings, R.id.infoEditText, "Counting engines");
        type(settings, R.id.webSiteEditText, "ada.example.org");
        settings.findViewById(R.id.saveBtn).performClick();
        // The save goes to the server asynchronously, so the test waits for the success dialog;
        // the settings layout must still be visible afterward, meaning saving keeps the user on
        // the settings screen.
        assertTrue(AppDriver.waitFor(() -> "User update işleminiz başarılı".equals(dialogText())));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settinglayout).getVisibility());

        JSONObject kept = new JSONObject(server.userJson(user.id));
        assertEquals("Ada Mary Lovelace", kept.getString("ad_soyad"));
        assertEquals("Counting engines", kept.getString("hakkinda"));
        assertEquals("https://ada.example.org", kept.getString("web_url"));
        // The profile tab of the MainActivity underneath shows the saved values without being
        // reopened.
        assertEquals("Ada Mary Lovelace", text(main, R.id.name));
        assertEquals("Counting engines", text(main, R.id.description_text));
        assertEquals("https://ada.example.org", text(main, R.id.webSiteTextView));
    }

    @Test
    public void changePasswordAndSignInWithTheNewOne() {
        State.Account user = user("st_password");
        SettingActivity settings = settings(signedIn(user));
        settings.findViewById(R.id.passwordEditBtn).performClick();
        // Saving with every password field empty is refused on the device with the retype message,
        // readable at once without waiting.
        settings.findViewById(R.id.saveBtn).performClick();
        assertEquals("Please enter your new password again.", dialogText());
        // The dialog's base context must be the settings activity itself, so the dialog is
        // attached to that screen.
        assertSame(settings, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());

        type(settings, R.id.currentPasswordEditText, "not-my-password");
        type(settings, R.id.passwordEditText1, "newSecret456");
        type(settings, R.id.passwordEditText2, "newSecret456");
        settings.findViewById(R.id.saveBtn).performClick();
        // Matching new passwords with a wrong current password get the wrong-password message, and
        // the server still holds secret123.
        assertTrue(AppDriver.waitFor(() -> "Your current password is wrong.".equals(dialogText())));
        assertTrue(server.checkPassword(user.id, "secret123"));

        // Only the current password is retyped; both new-password fields keep newSecret456 from
        // the attempt before.
        type(settings, R.id.currentPasswordEditText, "secret123");
        settings.findViewById(R.id.saveBtn).performClick();
        assertTrue(AppDriver.waitFor(() -> "User update işleminiz başarılı".equals(dialogText())));
        assertTrue(server.checkPassword(user.id, "newSecret456"));

        // Signing out and signing in again through MainLogin and LoginActivity with the new
        // password shows that the change took effect; the stored user id confirms the sign-in.
        MainLogin start = open(settings, R.id.exitBtn, MainLogin.class);
        LoginActivity login = open(start, R.id.firstLoginBtn, LoginActivity.class);
        type(login, R.id.emailEditText, user.email);
        type(login, R.id.passwordEditText, "newSecret456");
        open(login, R.id.sign_in_button, MainActivity.class);
        assertEquals(user.id, PrefsManager.getUserID());
    }

    @Test
    public void listBlockedUsersPageByPageAndUnblockOne() {
        State.Account user = user("st_blocker");
        List<String> blocked = new ArrayList<>();
        // 22 accounts are blocked in this order; the wait below ends only once all 22 rows are
        // listed, whatever number of requests the app needs to fetch them.
        for (int i = 0; i < 22; i++) {
            State.Account other = user("st_blocked");
            server.block(user.id, other.id);
            blocked.add(other.username);
        }
        SettingActivity settings = settings(signedIn(user));
        settings.findViewById(R.id.blockUserBtn).performClick();
        assertTrue(AppDriver.waitFor(() -> blockedRows(settings).size() == 22));
        assertEquals(blocked, blockedRows(settings));

        ViewGroup rows = settings.findViewById(R.id.blockUserLinerLayout);
        // The first row view is kept so that the wait after reopening can tell the rows were
        // rebuilt: it ends only when a different view object sits at index 0.
        View firstRow = rows.getChildAt(0);
        settings.findViewById(R.id.back_Btn).performClick();
        settings.findViewById(R.id.blockUserBtn).performClick();
        assertTrue(AppDriver.waitFor(() -> rows.getChildAt(0) != firstRow));
        // After reopening, the list must again equal all 22 names in order, so reopening added no
        // duplicates.
        assertEquals(blocked, blockedRows(settings));

        // remove(1) takes the second username out of the expected list and returns it, so after
        // the unblock the list should be the remaining 21 in the same order.
        String unblocked = server.userIdOf(blocked.remove(1));
        // The UserBlockManager singleton holds the blocked ids on the device; this id must be
        // there before the unblock so that its removal below shows.
        assertTrue(UserBlockManager.getInstance().contains(unblocked));
        rows.getChildAt(1).findViewById(R.id.unBlockBtn).performClick();
        assertTrue(AppDriver.waitFor(() -> blockedRows(settings).size() == 21));
        assertEquals(blocked, blockedRows(settings));
        // The blocker's JSON on the server must no longer contain the unblocked id as a quoted
        // string anywhere.
        assertFalse(server.userJson(user.id).contains("\"" + unblocked + "\""));
        // the home feed no longer hides the unblocked user's posts
        assertFalse(UserBlockManager.getInstance().contains(unblocked));
    }

    @Test
    public void readTheFaq() throws Exception {
        SettingActivity settings = settings(signedIn(user("st_reader")));
        settings.findViewById(R.id.questionBtn).performClick();
        // The FAQ opens inside the settings screen rather than a new activity, in a WebView
        // loading sss.html from the server's base URL.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.questionReletiveLayout).getVisibility());
        String url = shadowOf((WebView) settings.findViewById(R.id.questionWebView)).getLastLoadedUrl();
        assertEquals(server.url() + "/sss.html", url);
        // The page is then fetched directly from that URL to check that the server serves the
        // expected content.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Frequently asked questions"));
        }
    }

    @Test
    public void turnANotificationSettingOffAndFindItOffOnTheNextOpen() {
        State.Account user = user("st_quiet");
        SettingActivity settings = settings(signedIn(user));
        RecyclerView rows = open(settings, R.id.notificationBtn, NotificationSettingsActivity.class).findViewById(R.id.notification_settings_rv);
        // The list has four rows; row 1 is the opinion setting, labelled Ratings of my posts as
        // checked below, and it starts switched on.
        assertTrue(AppDriver.waitFor(() -> rows.getChildCount() == 4));
        Switch opinion = rows.getChildAt(1).findViewById(R.id.notification_value_switch);
        assertTrue(opinion.isChecked());
        opinion.performClick();
        // One click must set opinion to 0 on the server while comment stays 1, so only the clicked
        // setting is sent.
        assertTrue(AppDriver.waitFor(() -> server.notificationSetting(user.id, "opinion") == 0));
        assertEquals(1, server.notificationSetting(user.id, "comment"));

        // Opening the screen again from the same settings activity builds a new list from the
        // server's values, so row 1 now reads off while row 0 still reads on.
        RecyclerView again = open(settings, R.id.notificationBtn, NotificationSettingsActivity.class).findViewById(R.id.notification_settings_rv);
        assertTrue(AppDriver.waitFor(() -> again.getChildCount() == 4));
        assertEquals("Ratings of my posts", ((TextView) again.getChildAt(1).findViewById(R.id.notification_text)).getText().toString());
        assertFalse(((Switch) again.getChildAt(1).findViewById(R.id.notification_value_switch)).isChecked());
        assertTrue(((Switch) again.getChildAt(0).findViewById(R.id.notification_value_switch)).isChecked());
    }

    @Test
    public void signOutReturnsToMainLoginAndTheNextStartIsNotSignedIn() {
        SettingActivity settings = settings(signedIn(user("st_leaver")));
        open(settings, R.id.exitBtn, MainLogin.class);
        // Sign-out empties both stored values, and a later launch of MainActivity then ends on
        // MainLogin.
        assertEquals("", PrefsManager.getToken());
        assertEquals("", PrefsManager.getUserID());
        assertTrue(AppDriver.launch(MainActivity.class) instanceof MainLogin);
    }

    @Test
    public void deleteTheAccountAfterConfirming() {
        State.Account user = user("st_gone");
        SettingActivity settings = settings(signedIn(user));
        settings.findViewById(R.id.deleteAccountBtn).performClick();
        // The first dialog asks for confirmation; pressing its positive button deletes the account
        // on the server and shows the goodbye message.
        confirmDialog();
        assertTrue(AppDriver.waitFor(() -> "Your account has been deleted. We are sorry to see you go.".equals(dialogText())));
        assertFalse(server.userExists(user.id));
        confirmDialog();
        // Confirming the goodbye message leads to MainLogin with the token cleared; the start is
        // found with started because it follows a dialog click rather than a view click.
        MainLogin start = (MainLogin) AppDriver.start(started(settings), MainLogin.class);
        assertEquals("", PrefsManager.getToken());

        LoginActivity login = open(start, R.id.firstLoginBtn, LoginActivity.class);
        type(login, R.id.emailEditText, user.email);
        type(login, R.id.passwordEditText, "secret123");
        login.findViewById(R.id.sign_in_button).performClick();
        // The deleted account's e-mail and old password are rejected at sign-in with the same
        // message as a wrong password.
        assertTrue(AppDriver.waitFor(() -> "The e-mail address or the password is wrong.".equals(dialogText())));
    }

    @Test
    public void saveANewPhoneWithoutAWebAddressAndRefuseAMistypedNewPassword() throws Exception {
        State.Account user = user("st_phone");
        SettingActivity settings = settings(signedIn(user));
        settings.findViewById(R.id.profileEditBtn).performClick();
        type(settings, R.id.cellphoneEditText, "905559876543");
        type(settings, R.id.infoEditText, "New number");
        type(settings, R.id.webSiteEditText, "");
        settings.findViewById(R.id.saveBtn).performClick();
        assertTrue(AppDriver.waitFor(() -> "User update işleminiz başarılı".equals(dialogText())));
        confirmDialog();
        JSONObject kept = new JSONObject(server.userJson(user.id));
        assertEquals("905559876543", kept.getString("phone"));
        assertEquals("", kept.getString("web_url"));

        settings.findViewById(R.id.passwordEditBtn).performClick();
        type(settings, R.id.currentPasswordEditText, "secret123");
        type(settings, R.id.passwordEditText1, "newSecret456");
        type(settings, R.id.passwordEditText2, "newSecret465");
        settings.findViewById(R.id.saveBtn).performClick();
        // Mismatched new passwords, newSecret456 against newSecret465, are refused on the device:
        // the message is there without waiting, and after idling the server still holds secret123.
        assertEquals("Please enter your new password again.", dialogText());
        AppDriver.idle();
        assertTrue(server.checkPassword(user.id, "secret123"));

        confirmDialog();
        // Only the retype field is corrected; the current password and the first new-password
        // field keep their text.
        type(settings, R.id.passwordEditText2, "newSecret456");
        settings.findViewById(R.id.saveBtn).performClick();
        assertTrue(AppDriver.waitFor(() -> "User update işleminiz başarılı".equals(dialogText())));
        assertTrue(server.checkPassword(user.id, "newSecret456"));
        // the password change keeps the phone saved before it
        assertEquals("905559876543", new JSONObject(server.userJson(user.id)).getString("phone"));
    }
}
