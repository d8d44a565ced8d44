/*
 * Tests the app's launch path with Robolectric against a StandInServer shared by every test in the
 * class. Each test signs a user in on the server, stores that sign-in through AppDriver, then
 * launches the app. The tests check which screen the launch ends on: MainLogin when there is no
 * sign-in or no network, and MainActivity otherwise. From MainActivity they check the user data it
 * loads, tab navigation and back, and the settings screen's delete-account dialog.
 */
package com.galnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;

import com.galnonia.isitok.Activities.MainActivity;
import com.galnonia.isitok.Activities.MainLogin;
import com.galnonia.isitok.Activities.SettingActivity;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Fragments.HomeFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StandInServer;

/** The launch through splashActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        // The server is started once for the whole class, so each test below signs in under its
        // own user name.
        server = AppDriver.server();
    }

    @Test
    public void withoutSignInReachesMainLogin() {
        Activity screen = AppDriver.launch(MainLogin.class);
        assertTrue(screen instanceof MainLogin);
    }

    @Test
    public void offlineReachesMainLoginEvenWithStoredSignIn() {
        // The second element of the returned pair is the user id, as the MainActivity test shows;
        // both elements go to storeSignIn.
        String[] signIn = server.signIn("offline_user");
        AppDriver.storeSignIn(signIn[0], signIn[1]);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes ConnectivityManager report no connection, so the launch must
        // fall back to MainLogin despite the stored sign-in.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity screen = AppDriver.launch(MainLogin.class);
        assertTrue(screen instanceof MainLogin);
    }

    @Test
    public void storedSignInLoadsUserInfoAndReachesMainActivity() {
        String[] signIn = server.signIn("stored_user");
        AppDriver.storeSignIn(signIn[0], signIn[1]);
        Activity screen = AppDriver.launch(MainActivity.class);
        assertTrue(screen instanceof MainActivity);
        // The loaded user must be the one the server signed in, matched by id and by name.
        assertEquals(signIn[1], Globals.selfUser.userID);
        assertEquals("stored_user", Globals.selfUser.userName);
    }

    @Test
    public void backAfterTheAddTabReturnsToAFragmentTab() {
        String[] signIn = server.signIn("tabs_user");
        AppDriver.storeSignIn(signIn[0], signIn[1]);
        MainActivity main = (MainActivity) AppDriver.launch(MainActivity.class);
        // A TabLayout's first child is its strip of tab views, so the strip's child indexes are
        // tab positions; index 2 is the add tab and index 1 the next tab visited.
        ViewGroup tabs = (ViewGroup) ((TabLayout) main.findViewById(R.id.ntb)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        tabs.getChildAt(1).performClick();
        // After leaving the add tab for tab 1, back must leave a HomeFragment in the fram
        // container.
        main.onBackPressed();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fram) instanceof HomeFragment);
    }

    @Test
    public void startTakesTheServersDeleteAccountText() {
        String[] signIn = server.signIn("popup_user");
        AppDriver.storeSignIn(signIn[0], signIn[1]);
        MainActivity main = (MainActivity) AppDriver.launch(MainActivity.class);
        main.findViewById(R.id.settingBtn).performClick();
        // The settings button only fires an intent; AppDriver.start is handed that intent to open
        // SettingActivity.
        Activity settings = AppDriver.start(shadowOf(main).getNextStartedActivity(), SettingActivity.class);
        settings.findViewById(R.id.deleteAccountBtn).performClick();
        assertEquals("Do you want to delete your account? Your posts, comments and followers will be gone.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
