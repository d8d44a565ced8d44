/*
 * Robolectric tests that drive the app through AppDriver and check what the SDK sends to the
 * server: session starts and stops, error logs, payloads queued while the server is down, deep
 * links read by the splash screen, and analytics hits. Most tests snapshot one of the server's
 * lists before acting and then wait for the first entry after that snapshot, so entries left by
 * earlier tests do not matter. background() ends the session by pausing and stopping the screens,
 * and the stop payloads and error logs are checked after it.
 */
package com.pelteno.insider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.galnonia.AppDriver;
import com.galnonia.R;
import com.galnonia.isitok.Activities.MainActivity;
import com.galnonia.isitok.Activities.MainLogin;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

import server.StandInServer;

/** The SDK's sessions against the stand-in of its server, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SdkSessionTest {
    /**
     * Shared by every test in the class and set once before any of them runs, so the lists it
     * keeps grow across tests.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = AppDriver.server();
    }

    /** The user leaves the app: the host pauses and stops every screen (finished ones are gone). */
    static void background() {
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        ActivityLifecycleMonitor monitor = ActivityLifecycleMonitorRegistry.getInstance();
        for (Activity a : monitor.getActivitiesInStage(Stage.RESUMED)) {
            host.callActivityOnPause(a);
        }
        // The monitor is read again here, so screens the first loop just paused are stopped too,
        // along with any that were already paused.
        for (Activity a : monitor.getActivitiesInStage(Stage.PAUSED)) {
            host.callActivityOnStop(a);
        }
        // Called after both loops, so work the pauses and stops posted has its chance to run
        // before the caller reads the server.
        AppDriver.idle();
    }

    /** The next entry the stand-in keeps after those given. */
    static JSONObject next(List<String> before, Supplier<List<String>> list) throws Exception {
        // Waits until the list is longer than the snapshot and fails the test if it never gets
        // there; with 3 entries before, the entry returned is the one at index 3.
        assertTrue(AppDriver.waitFor(() -> list.get().size() > before.size()));
        return new JSONObject(list.get().get(before.size()));
    }

    @Test
    public void sessionStartsWithTheFirstScreenFirstRunOnlyOnce() throws Exception {
        List<String> before = server.sdkSessionStarts();
        AppDriver.launch(MainLogin.class);
        JSONObject first = next(before, server::sdkSessionStarts);
        assertTrue(first.getBoolean("first_run"));
        assertEquals("isitok", first.getString("partner_name"));
        background();
        before = server.sdkSessionStarts();
        AppDriver.launch(MainLogin.class);
        // The second launch starts a new session whose payload has no first_run key at all, rather
        // than first_run set to false.
        assertFalse(next(before, server::sdkSessionStarts).has("first_run"));
    }

    @Test
    public void ratingAndSignInAttributesArriveInThePayloadWhenTheAppGoesToTheBackground() throws Exception {
        // The nanoTime suffix, cut to five digits, keeps names short and makes clashes with users
        // from other runs unlikely.
        String author = server.createUser("sdk_author" + System.nanoTime() % 100000).id;
        String post = server.createPost(author, "rate me");
        String[] me = server.signIn("sdk_rater" + System.nanoTime() % 100000);
        // Following the author lets the author's post show in the rater's feed.
        server.follow(me[1], author);
        AppDriver.storeSignIn(me[0], me[1]);
        MainActivity main = (MainActivity) AppDriver.launch(MainActivity.class);
        RecyclerView feed = main.findViewById(R.id.intergalactic_RV);
        // The list is a screen height less 300 px tall: its second row shows once scrolled to.
        assertTrue(AppDriver.waitFor(() -> {
            // The scroll is retried inside waitFor until the row tagged with the post is laid out.
            feed.scrollToPosition(1);
            return feed.findViewWithTag(post) != null;
        }));
        ((SeekBar) feed.findViewWithTag(post).findViewById(R.id.like_seek)).setProgress(95);
        List<String> before = server.sdkSessionStops();
        background();
        JSONObject payload = next(before, server::sdkSessionStops);
        assertEquals(1, payload.getJSONObject("events").getInt("Rank"));
        JSONObject attributes = payload.getJSONObject("attributes");
        assertEquals(me[1], attributes.getString("userId"));
        assertEquals(new JSONObject(server.userJson(me[1])).getString("email"), attributes.getString("Email"));
    }

    @Test
    public void anExceptionGivenToPutErrorLogArrivesInTheErrorLog() throws Exception {
        AppDriver.launch(MainLogin.class);
        Insider.Instance.putErrorLog(new IllegalStateException("broken on purpose " + System.nanoTime()));
        // The snapshot is taken after putErrorLog, so the expected log is the one sent when the
        // app goes to the background.
        List<String> before = server.sdkErrorLogs();
        background();
        JSONObject log = next(before, server::sdkErrorLogs);
        assertTrue(log.getString("error").contains("IllegalStateException: broken on purpose"));
        assertEquals("isitok", log.getString("app_name"));
    }

    @Test
    public void withTheServerDownThePayloadIsQueuedAndReplayedAtTheNextStart() throws Exception {
        AppDriver.launch(MainLogin.class);
        Insider.Instance.tagEvent("Offline_" + System.nanoTime());
        SharedPreferences queue = RuntimeEnvironment.getApplication().getSharedPreferences("session_queue", Context.MODE_PRIVATE);
        List<String> before = server.sdkSessionStops();
        // The server is brought back up in finally, so a failed wait does not leave it down for
        // later tests.
        server.down();
        try {
            background();
            // While the server is down, the stop payload must stay as exactly one entry in the
            // session_queue preferences.
            assertTrue(AppDriver.waitFor(() -> queue.getAll().size() == 1));
        } finally {
            server.up();
        }
        // Nothing reached the server while it was down.
        assertEquals(before, server.sdkSessionStops());
        AppDriver.launch(MainLogin.class);
        JSONObject replayed = next(before, server::sdkSessionStops);
        assertTrue(replayed.has("timestamp"));
        assertTrue(replayed.getJSONObject("events").toString().contains("Offline_"));
        assertTrue(queue.getAll().isEmpty());
    }

    @Test
    public void aDeepLinkKeptByTheSdkIsReadOnceBySplash() {
        Intent tapped = new Intent(RuntimeEnvironment.getApplication(), InsiderActivity.class).putExtra("notification_type", "Profile");
        // The tapped notification goes to InsiderActivity with a Profile type; across this start
        // and the next launch, splash must log "onCreate: Profile" exactly once.
        AppDriver.start(tapped, MainLogin.class);
        AppDriver.launch(MainLogin.class);
        int read = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Splash Activity PN")) {
            read += item.msg.equals("onCreate: Profile") ? 1 : 0;
        }
        assertEquals(1, read);
    }

    @Test
    public void aSessionOfMoreThanAnHourReportsAllOfIt() throws Exception {
        AppDriver.launch(MainLogin.class);
        // Advances the main looper's clock by 61 minutes, so the reported duration must be at
        // least 3660 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        List<String> before = server.sdkSessionStops();
        background();
        assertTrue(next(before, server::sdkSessionStops).getJSONObject("session").getLong("session_duration") >= 61 * 60);
    }

    @Test
    public void anEventNamedWithTheQueueDelimiterLeavesTheOtherQueuedEventsToBeSent() {
        AppDriver.launch(MainLogin.class);
        Insider.Instance.tagEvent("Opened_menu");
        // This name contains ":::"; the test only checks that Opened_menu, queued before it, still
        // reaches the server.
        Insider.Instance.tagEvent("Menu:::Settings");
        // the tenth event queued sends the queue
        for (int i = 1; i <= 9; i++) {
            Insider.Instance.tagEvent("Closed_menu_" + i);
        }
        assertTrue(AppDriver.waitFor(() -> server.sdkAnalyticsHits().stream().anyMatch(hit -> hit.contains("Opened_menu"))));
    }
}
