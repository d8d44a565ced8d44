package com.galnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.galnonia.isitok.Activities.MainActivity;
import com.galnonia.isitok.Activities.MainLogin;
import com.galnonia.isitok.Classes.Globals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** The launch through splashActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = AppDriver.server();
    }

    @Test
    public void withoutSignInReachesMainLogin() {
        Activity screen = AppDriver.launch(MainLogin.class);
        assertTrue(screen instanceof MainLogin);
    }

    @Test
    public void offlineReachesMainLoginEvenWithStoredSignIn() {
        String[] signIn = server.signIn("offline_user");
        AppDriver.storeSignIn(signIn[0], signIn[1]);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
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
        assertEquals(signIn[1], Globals.selfUser.userID);
        assertEquals("stored_user", Globals.selfUser.userName);
    }
}
