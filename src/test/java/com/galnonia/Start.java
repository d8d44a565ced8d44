/*
 * Runs either as a plain program or as a JUnit test. main hands the class to JUnitCore, and the
 * class setup gets the server from AppDriver before the test runs. The single test picks its first
 * screen from a system property, lets the app settle, then prints the view tree and saves a
 * drawing of the window.
 */
package com.galnonia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galnonia.isitok.Activities.MainActivity;
import com.galnonia.isitok.Activities.MainLogin;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.StandInServer;

/**
 * The start (README): runs the stand-in server and the app under Robolectric from splashActivity,
 * prints the screen reached and writes its screenshot to target/screen.png.
 * -Dstart.user=NAME starts with a stored sign-in of a user the stand-in makes under that name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        // JUnitCore runs the Robolectric test in this JVM. Each failure's trace is printed, and
        // the exit status is 0 only when every test passed.
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    @Test
    public void start() throws Exception {
        StandInServer server = AppDriver.server();
        // An empty value, the default, means no stored sign-in, so the app starts on the login
        // screen. Any other name is signed in on the server, and the two strings it returns are
        // stored before MainActivity is launched.
        String user = System.getProperty("start.user", "");
        if (!user.isEmpty()) {
            String[] signIn = server.signIn(user);
            AppDriver.storeSignIn(signIn[0], signIn[1]);
        }
        Activity activity = AppDriver.launch(user.isEmpty() ? MainLogin.class : MainActivity.class);
        for (int i = 0; i < 20; i++) {
            AppDriver.idle();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        System.out.print(AppDriver.tree(root));
        // createBitmap rejects a width or height of 0, so a window that was never laid out still
        // gives a 1x1 image rather than an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
