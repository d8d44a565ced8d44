/*
 * Exercises the SDK's in-app messages and view experiments inside the running app. Each test
 * stores a campaign on the StandInServer and drives the app to the event or push that should
 * trigger it. It then checks the views added to the window and the session payload sent when the
 * app goes to the background. content, button and addInapp build the campaign JSON from text
 * templates, so their pieces must nest into valid JSON. The server comes from AppDriver once per
 * class and its campaigns are cleared after every test, while in-app ids keep rising across tests.
 */
package com.pelteno.insider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galnonia.AppDriver;
import com.galnonia.isitok.Activities.MainActivity;
import com.galnonia.isitok.Activities.SettingActivity;
import com.galnonia.isitok.Activities.splashActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import server.StandInServer;

/** The SDK's in-apps and experiments in the running app, served by the stand-in's campaign store. */
@RunWith(RobolectricTestRunner.class)
public class InappExperimentTest {
    private static StandInServer server;
    /**
     * Shared by all tests in the class and only ever incremented, so each in-app added in a run
     * gets an id not used earlier in that run.
     */
    private static int ids = 500;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        server = AppDriver.server();
    }

    @After
    public void clearCampaigns() {
        // Runs after every test so campaigns a test added are not left in the store for the next
        // one.
        server.clearCampaigns();
    }

    /** The content of a middle pop-up (layout style 0) with a header, a body and the given keys. */
    private static String content(String more) {
        // The single %s is spliced in after bodyWeight, inside the same object. So more must be
        // one or more JSON members with no leading comma; the text block's trailing newline is
        // whitespace to JSON.
        return """
                {"layoutStyle": 0, "type": 1, "backgroundColor": "#FFFFFF", "overlayColor": "#000000",
                 "closeSize": 6, "closeColor": "#555555", "closeStyle": "fa-times-circle",
                 "headerText": "Do you like it?", "headerColor": "#212121", "headerSize": 6, "headerWeight": 1,
                 "bodyText": "Tell us what you think", "bodyColor": "#424242", "bodySize": 4, "bodyWeight": 0, %s}
                """.formatted(more);
    }

    /** Adds an in-app of that content to the stand-in's store; returns its id (its variant is id + 1000). */
    private static int addInapp(String trigger, String content) {
        int id = ++ids;
        // The content goes in unquoted as the value of content, so it must be a complete JSON
        // object. With ids starting at 500, the first call stores inapp_id 501 and variant_id
        // 1501.
        server.addInapp("""
                {"trigger": "%s", "show_type": "once", "priority": 1, "inapp_id": %d, "variant_id": %d, "content": %s}
                """.formatted(trigger, id, id + 1000, content));
        return id;
    }

    private static String button(int position, String text, String more) {
        // more follows textColor's value directly, so callers pass either an empty string or one
        // starting with a comma, as the Sure button below does. The result has no trailing
        // newline, so it can sit inside a JSON array.
        return """
                {"buttonPosition": %d, "borderRadius": 2, "textSize": 4, "backgroundColor": "#00796B",
                 "buttonText": "%s", "textColor": "#FFFFFF"%s}""".formatted(position, text, more);
    }

    /** Signed in as a new user; returns the screen reached. */
    private static MainActivity signedIn() {
        // The nanoTime remainder adds a suffix of up to six digits, so calls usually get different
        // names. The two strings signIn returns are stored as the app's sign-in before the main
        // screen is launched.
        String[] me = server.signIn("ia_user" + System.nanoTime() % 1000000);
        AppDriver.storeSignIn(me[0], me[1]);
        return (MainActivity) AppDriver.launch(MainActivity.class);
    }

    /** Signed in, rates a post of the feed (event "Rank"); returns the screen. */
    private static MainActivity rateAPost() {
        String author = server.createUser("ia_author" + System.nanoTime() % 1000000).id;
        String post = server.createPost(author, "rate me");
        String[] me = server.signIn("ia_rater" + System.nanoTime() % 1000000);
        // The rater follows the author before the app starts, so the post is expected in the
        // rater's feed.
        server.follow(me[1], author);
        AppDriver.storeSignIn(me[0], me[1]);
        MainActivity main = (MainActivity) AppDriver.launch(MainActivity.class);
        RecyclerView feed = main.findViewById(com.galnonia.R.id.intergalactic_RV);
        // the post follows the introduction card
        assertTrue(AppDriver.waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 1));
        // Scrolling is retried inside the wait because a RecyclerView only creates rows near its
        // visible range. The post's row is found by its tag, which is the post id.
        assertTrue(AppDriver.waitFor(() -> {
            feed.scrollToPosition(1);
            return feed.findViewWithTag(post) != null;
        }));
        // No in-app layout may be on screen before the rating, so the one awaited later comes from
        // the rating.
        assertTrue(gone(main));
        ((SeekBar) feed.findViewWithTag(post).findViewById(com.galnonia.R.id.like_seek)).setProgress(95);
        return main;
    }

    /** The in-app shown on the screen, once it is visible. */
    private static View inapp(Activity screen) {
        View decor = screen.getWindow().getDecorView();
        // isShown also needs the view attached and every ancestor visible, so a layout that was
        // added but is still hidden keeps the wait going.
        assertTrue(AppDriver.waitFor(() -> decor.findViewById(R.id.insiderLayout) != null && decor.findViewById(R.id.insiderLayout).isShown()));
        return decor.findViewById(R.id.insiderLayout);
    }

    private static boolean gone(Activity screen) {
        // Only absence from the window counts as gone; a hidden layout that is still attached does
        // not.
        return screen.getWindow().getDecorView().findViewById(R.id.insiderLayout) == null;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The button with this text under the view. */
    private static Button find(View view, String text) {
        // Depth-first with the parent before its children, so the first match in child order wins.
        // Leaves skip the loop through its condition, and null means no button in the subtree
        // carries the text.
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button b = find(((ViewGroup) view).getChildAt(i), text);
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    /** Time passes on the screen (its delayed work runs). */
    private static void pause(long ms) {
        // Advances the main looper's clock by ms and runs the tasks that fall due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The user leaves the app; returns the session payload sent. */
    private static JSONObject nextPayload() throws Exception {
        // The stop list is read before backgrounding and passed along with a supplier of the live
        // list, so SdkSessionTest.next can pick out the payload this stop sends.
        List<String> before = server.sdkSessionStops();
        SdkSessionTest.background();
        return SdkSessionTest.next(before, server::sdkSessionStops);
    }

    @Test
    public void anInappTriggeredByRatingShowsAndItsButtonClosesItTagsAndLogs() throws Exception {
        // Triggered by Rank, with buttonLayout 2 and two buttons at positions 3 and 4. Only Sure
        // carries an event and an attribute, and the payload checks below look for both.
        int id = addInapp("Rank", content("""
                "buttonLayout": 2, "buttons": [%s, %s]""".formatted(button(3, "Later", ""),
                button(4, "Sure", ", \"buttonEvent\": \"Inapp_sure\", \"buttonAttribute\": {\"likes_rating\": true}"))));
        MainActivity main = rateAPost();
        View inapp = inapp(main);
        assertEquals("Do you like it?", text(inapp, R.id.headerTv));
        assertEquals("Tell us what you think", text(inapp, R.id.bodyTv));
        assertNotNull(find(inapp, "Later"));

        find(inapp, "Sure").performClick();
        // One simulated second lets the delayed close run before gone is checked.
        pause(1000);
        assertTrue(gone(main));
        JSONObject payload = nextPayload();
        // The payload must show the button's event counted once and its attribute set. It must
        // also hold a log for this in-app and its variant (id + 1000), with one impression and
        // dismiss_type 4.
        assertEquals(1, payload.getJSONObject("events").getInt("Inapp_sure"));
        assertTrue(payload.getJSONObject("attributes").getBoolean("likes_rating"));
        JSONObject log = payload.getJSONArray("inapp_logs").getJSONObject(0);
        assertEquals(id, log.getInt("inapp_id"));
        assertEquals(id + 1000, log.getInt("variant_id"));
        assertEquals(1, log.getInt("impression_count"));
        assertEquals(4, log.getInt("dismiss_type"));
    }

    @Test
    public void aLeadInappRefusesAnInvalidEmailAndRecordsAValidOne() throws Exception {
        // A lead in-app (inappType 2) whose input uses validationType 1 and is stored under
        // newsletter_email; its only button has action 6.
        int id = addInapp("Rank", content("""
                "inappType": 2, "lead": {"hintText": "Your e-mail", "inputError": "Please enter a valid e-mail",
                  "leadAttributeKey": "newsletter_email", "validationType": 1},
                "buttonLayout": 0, "buttons": [%s]""".formatted(button(1, "Subscribe", ", \"action\": 6"))));
        MainActivity main = rateAPost();
        View inapp = inapp(main);
        EditText input = inapp.findViewById(R.id.insider_lead_content);
        assertEquals("Your e-mail", input.getHint().toString());
        // An input with no @ is refused: the inputError text is shown as a toast and the in-app
        // stays on screen.
        input.setText("ada.example.com");
        find(inapp, "Subscribe").performClick();
        pause(1000);
        assertEquals("Please enter a valid e-mail", ShadowToast.getTextOfLatestToast());
        assertTrue(inapp.isShown());

        input.setText("ada@example.com");
        find(inapp, "Subscribe").performClick();
        pause(1000);
        assertTrue(gone(main));
        JSONObject payload = nextPayload();
        // The accepted address appears both as the attribute named by leadAttributeKey and in the
        // first lead log, tied to this in-app's id.
        assertEquals("ada@example.com", payload.getJSONObject("attributes").getString("newsletter_email"));
        JSONObject lead = payload.getJSONArray("lead_logs").getJSONObject(0);
        assertEquals(id, lead.getInt("inapp_id"));
        assertEquals("ada@example.com", lead.getString("input"));
        // the lead is sent once, not again with the sessions after
        AppDriver.launch(MainActivity.class);
        assertFalse(nextPayload().has("lead_logs"));
    }

    @Test
    public void aLinkActionOpensItsPageInInsiderInappActivity() {
        // The link is a URL under the server's base address.
        String page = server.url() + "/privacy-policies.htm";
        addInapp("Rank", content("""
                "buttonLayout": 0, "buttons": [%s]""".formatted(button(1, "Read more", ", \"action\": 10, \"actionHelper\": \"" + page + "\""))));
        MainActivity main = rateAPost();
        find(inapp(main), "Read more").performClick();
        // Robolectric records the intent the activity asked to start instead of launching it, and
        // AppDriver.start then builds the activity from that intent.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(InsiderInappActivity.class.getName(), opened.getComponent().getClassName());
        Activity web = AppDriver.start(opened, InsiderInappActivity.class);
        // The WebView is expected as the first child of the content frame; its shadow records the
        // last URL it was asked to load.
        assertEquals(page, shadowOf((WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void aTestInappSentByPushShowsOnTheScreenItsNotificationOpens() throws Exception {
        signedIn();
        SdkSessionTest.background();
        // the host now counts the app's process as in the background
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        // The process list holds only this package and pid, so a lookup of the app's own process
        // finds the cached importance.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        // The whole in-app content goes as one string under inapp_test, because push copies each
        // value as a string extra.
        push(new JSONObject().put("source", "Insider").put("title", "Preview").put("message", "Your in-app").put("inapp_test",
                content("\"buttonLayout\": 0, \"buttons\": [" + button(1, "Close", "") + "]")));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // Sending the content intent acts as a tap on the notification. The next activity the app
        // asks for is then started with splashActivity, and the in-app must appear on it.
        shown.contentIntent.send();
        Activity next = AppDriver.start(shadowOf(app).getNextStartedActivity(), splashActivity.class);
        View inapp = inapp(next);
        assertEquals("Do you like it?", text(inapp, R.id.headerTv));
        assertNotNull(find(inapp, "Close"));
    }

    @Test
    public void anExperimentChangesAButtonOnItsScreenAndItsClicksReachThePayload() throws Exception {
        int button = com.galnonia.R.id.profileEditBtn;
        // The experiment addresses the button by its resource id under the screen name
        // SettingActivity. It gives the button new text and colours and sets track, since the
        // click count is checked later.
        server.addExperiment(new JSONObject().put("experiment_id", 77).put("variant_id", 7).put("active", true).put("app_version", "1.0")
                .put("objects", new JSONObject().put("SettingActivity", new JSONArray().put(new JSONObject().put("viewId", button)
                        .put("viewType", "Button").put("text", "Edit me").put("textColor", "#D32F2F").put("backgroundColor", "#FFF59D").put("track", true)))).toString());
        MainActivity main = signedIn();
        main.findViewById(com.galnonia.R.id.settingBtn).performClick();
        SettingActivity settings = (SettingActivity) AppDriver.start(shadowOf(main).getNextStartedActivity(), SettingActivity.class);
        Button edit = settings.findViewById(button);
        // The text change is waited for rather than read at once. The background is then read as a
        // ColorDrawable, so any other background type fails the cast.
        assertTrue(AppDriver.waitFor(() -> edit.getText().toString().equals("Edit me")));
        assertEquals(Color.parseColor("#D32F2F"), edit.getCurrentTextColor());
        assertEquals(Color.parseColor("#FFF59D"), ((ColorDrawable) edit.getBackground()).getColor());

        // A down/up pair sent through the decor view, unlike performClick, passes through every
        // parent's touch dispatch on the way to the button.
        tap(settings, edit);
        pause(100);
        // The button's own handler still runs, so the save button becomes visible.
        assertEquals(View.VISIBLE, settings.findViewById(com.galnonia.R.id.saveBtn).getVisibility());
        JSONArray logs = nextPayload().getJSONArray("experiment_log");
        // The last experiment log is taken. Its first click entry must name this button, count one
        // click and carry the screen name.
        JSONObject log = logs.getJSONObject(logs.length() - 1);
        assertEquals(77, log.getInt("experiment_id"));
        assertEquals(7, log.getInt("variant_id"));
        JSONObject clicks = log.getJSONArray("clicks").getJSONObject(0);
        assertEquals(button, clicks.getInt("view_id"));
        assertEquals(1, clicks.getInt("click_count"));
        assertEquals("SettingActivity", clicks.getString("controller_name"));
    }

    /** A finger's tap on the screen where the view shows. */
    private static void tap(Activity screen, View view) {
        int[] at = new int[2];
        // getLocationInWindow gives the view's top-left in window coordinates, which is what the
        // decor view's events use. The tap goes to the centre: a 100x40 view at (20, 300) is
        // tapped at (70, 320).
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View decor = screen.getWindow().getDecorView();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP keeps the same downTime and is stamped 80 ms later, well under the platform's
        // long-press timeout.
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A GCM message handed over as the host does; runs the services it starts. */
    @SuppressWarnings("unchecked")
    private void push(JSONObject data) throws Exception {
        // The GCM receive action, with each data key turned into a string extra of the same name.
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (java.util.Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            gcm.putExtra(key, data.getString(key));
        }
        app.sendBroadcast(gcm);
        AppDriver.idle();
        // Each service the broadcast asked for is built, created and given one start command. The
        // loop waits until that service stops itself before taking the next, and intents without a
        // component are skipped.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent() != null) {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
                Service service = Robolectric.buildService(type, started).create().startCommand(0, 1).get();
                assertTrue(AppDriver.waitFor(() -> shadowOf(service).isStoppedBySelf()));
            }
        }
    }

    @Test
    public void aTopBannerShowsItsButtonAndTheButtonClosesIt() {
        addInapp("Rank", content("""
                "buttonLayout": 0, "buttons": [%s]""".formatted(button(1, "Got it", ""))).replace("\"type\": 1", "\"type\": 0"));
        MainActivity main = rateAPost();
        Button gotIt = find(inapp(main), "Got it");
        // The button must both exist and be shown.
        assertTrue(gotIt != null && gotIt.isShown());
        gotIt.performClick();
        pause(1000);
        assertTrue(gone(main));
    }
}
