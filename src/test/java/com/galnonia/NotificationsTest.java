/*
 * Drives the app under Robolectric against one server that all the tests share, and checks the
 * notifications tab, incoming pushes, taps on posted notifications and post links. Each test seeds
 * users, posts, comments, ratings and follows on the server, stores a sign-in and launches an
 * activity. It then polls the UI or the server's state with AppDriver.waitFor. Pushes go through
 * push(), which delivers a GCM broadcast and runs the services it starts, as the platform would.
 * home() runs first to pause the resumed activities, so the app handles the push while in the
 * background. Every test uses its own usernames, which keeps its data apart on the shared server.
 */
package com.galnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.galnonia.isitok.Activities.ChartWalkActivity;
import com.galnonia.isitok.Activities.CommentActivity;
import com.galnonia.isitok.Activities.MainActivity;
import com.galnonia.isitok.Activities.OtherProfileActivity;
import com.galnonia.isitok.Activities.PostDetailActivity;
import com.galnonia.isitok.Fragments.LikeFragmentTab1;
import com.galnonia.isitok.Fragments.LikeFragmentTab2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Iterator;

import server.StandInServer;

/** Issue 10: the notifications tab, the app's pushes and opening a post link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationsTest {
    /**
     * Set once before any test and reused by all of them, so nothing here may depend on an empty
     * server.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = AppDriver.server();
    }

    @Test
    public void tabListsBothKindsPageByPage() {
        // signIn returns two values: index 1 serves as the user's id throughout, and index 0 is
        // what the page-two request must carry; storeSignIn takes both.
        String[] me = server.signIn("notif_tab");
        String other = server.createUser("notif_tab_b").id;
        String followed = server.createUser("notif_tab_c").id;
        String post = server.createPost(me[1], "my post");
        // Twenty comments plus the rating and the follow below make 22 notifications about other
        // users' actions, which is more than one page: the first load shows 20, and only a second
        // page reaches 22.
        for (int i = 0; i < 20; i++)
            server.comment(other, post, "comment " + i);
        server.rate(other, post, true);
        server.follow(other, me[1]);
        // The user's own follow is the single entry expected in the second list.
        server.follow(me[1], followed);
        AppDriver.storeSignIn(me[0], me[1]);
        MainActivity main = (MainActivity) AppDriver.launch(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.ntb)).getTabAt(3).select();
        assertTrue(AppDriver.waitFor(() -> count(LikeFragmentTab1.rv) >= 20 && count(LikeFragmentTab2.rv) == 1));
        // binding the last row asks for the next page, as scrolling to the end does
        LikeFragmentTab1.rv.scrollToPosition(19);
        assertTrue(AppDriver.waitFor(() -> count(LikeFragmentTab1.rv) == 22));
        // The server's request log confirms that the extra rows came from a page=2 list request
        // carrying me[0].
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /api/notifications/list?") && r.contains("page=2") && r.contains(me[0])));
        // The first list's badge shows the total after both pages: 20 + 2 = 22.
        assertEquals("22", ((TextView) main.findViewById(R.id.tab1badgetext)).getText().toString());
        // Lets the second list settle so its first child exists before it is read.
        AppDriver.idle();
        // "Sen": the user's own follow, naming the person followed and opening their profile
        View row = LikeFragmentTab2.rv.getChildAt(0);
        assertEquals("notif_tab_c", ((TextView) row.findViewById(R.id.username)).getText().toString());
        assertEquals(" started following you.", ((TextView) row.findViewById(R.id.notification_message)).getText().toString());
        row.findViewById(R.id.ratingProfile_pic).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OtherProfileActivity.class.getName(), opened.getComponent().getClassName());
        // The tap must open the followed user's profile, not the user's own, so the extra is
        // compared with followed.
        assertEquals(followed, opened.getStringExtra("user_id"));
    }

    @Test
    public void backgroundPushPostsNotificationAndBadgeForegroundSwapsTabIcon() throws Exception {
        String[] me = server.signIn("notif_push");
        String other = server.createUser("notif_push_b").id;
        AppDriver.storeSignIn(me[0], me[1]);
        MainActivity main = (MainActivity) AppDriver.launch(MainActivity.class);
        Application app = RuntimeEnvironment.getApplication();
        // Registers a receiver for the badge action, as a launcher with badge support would, so
        // that the app's badge broadcast has a receiver; badge() reads what was sent.
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.BadgeReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(launcher, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));

        // With MainActivity paused, the app is in the background, which is the case in which
        // pushes become system notifications.
        home();
        server.follow(other, me[1]);
        server.follow(server.createUser("notif_push_c").id, me[1]);
        // Holds the payloads the server produced for this user, one per follow above; index 0 is
        // asserted below to be notif_push_b's follow.
        JSONArray pushes = new JSONArray(server.pushesJson(me[1]));
        push(pushes.getJSONObject(0));
        // A payload with the Insider source and no notificationId is asserted below under id
        // 9873562, apart from notification 0.
        push(new JSONObject().put("source", "Insider").put("title", "sdk").put("message", "sdk says hi"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("notif_push_b started following you.", text(shadowOf(nm).getNotification(0)));
        assertEquals("sdk says hi", text(shadowOf(nm).getNotification(9873562)));
        // Two notifications are posted, yet the last badge count sent is 1.
        assertEquals(1, badge());

        // Resuming the activity brings the app back to the foreground for the next push.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        ImageView icon = ((TabLayout) main.findViewById(R.id.ntb)).getTabAt(3).getCustomView().findViewById(R.id.tab_icon);
        assertEquals(0xFF9E9E9E, iconColour(icon));
        push(pushes.getJSONObject(1));
        AppDriver.idle();
        // A push that arrives in the foreground changes the tab icon's sampled pixel from the
        // first colour to the second.
        assertEquals(0xFFFF9800, iconColour(icon));
        // The foreground push does not replace notification 0, which still shows the first
        // follower's text.
        assertEquals("notif_push_b started following you.", text(shadowOf(nm).getNotification(0)));
    }

    @Test
    public void commentNotificationOpensCommentScreenInReplyMode() {
        String[] me = server.signIn("notif_reply");
        String other = server.createUser("notif_reply_b").id;
        String post = server.createPost(me[1], "reply post");
        server.comment(other, post, "nice one");
        AppDriver.storeSignIn(me[0], me[1]);
        MainActivity main = (MainActivity) AppDriver.launch(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.ntb)).getTabAt(3).select();
        // The check waits for one laid-out child as well as one adapter item, so that
        // getChildAt(0) below is not null.
        assertTrue(AppDriver.waitFor(() -> count(LikeFragmentTab1.rv) == 1 && LikeFragmentTab1.rv.getChildCount() == 1));
        LikeFragmentTab1.rv.getChildAt(0).findViewById(R.id.notification_message).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CommentActivity comments = (CommentActivity) AppDriver.start(opened, CommentActivity.class);
        // The comment screen opens with the commenter's handle and a trailing space already typed,
        // which is how reply mode shows.
        assertEquals("@notif_reply_b ", ((EditText) comments.findViewById(R.id.commnetEditText)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void tappingEachPushOpensItsScreenAndMarksItRead() throws Exception {
        String[] me = server.signIn("notif_tap");
        String other = server.createUser("notif_tap_b").id;
        String post = server.createPost(me[1], "tapped post");
        // comment() returns the comment's id, which the pn_reply_info extra below needs.
        String comment = server.comment(other, post, "first");
        server.rate(other, post, true);
        server.follow(other, me[1]);
        server.comment(other, post, "second");
        server.follow(server.createUser("notif_tap_c").id, me[1]);
        // Five pushes, in the order their actions were made: first comment, rating, follow, second
        // comment, second follow.
        JSONArray pushes = new JSONArray(server.pushesJson(me[1]));
        // The last two payloads are given new types so the same loop also covers the chartWalk and
        // plain Notification kinds.
        pushes.getJSONObject(3).put("notificationType", "chartWalk");
        pushes.getJSONObject(4).put("notificationType", "Notification");
        Class<?>[] screens = {CommentActivity.class, PostDetailActivity.class, OtherProfileActivity.class, ChartWalkActivity.class, MainActivity.class};
        // Only the first three screens have an extra checked; the reply info joins the comment id
        // and the post id with a pipe, e.g. "c1|p1" for comment c1 on post p1.
        String[][] extras = {{"pn_reply_info", comment + "|" + post}, {"post_id", post}, {"user_id", other}};
        AppDriver.storeSignIn(me[0], me[1]);
        AppDriver.launch(MainActivity.class);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Activity screen = null;
        for (int i = 0; i < screens.length; i++) {
            // Each round pauses whatever screen the previous tap opened, so the next push is again
            // handled in the background.
            home();
            push(pushes.getJSONObject(i));
            // Every push here lands on notification id 0, so the latest one is read there; the
            // saved Intent of its content intent is what a tap would launch.
            Intent tapped = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
            screen = AppDriver.start(tapped, (Class<? extends Activity>) screens[i]);
            assertEquals(screens[i], screen.getClass());
            if (i < extras.length)
                assertEquals(extras[i][1], screen.getIntent().getStringExtra(extras[i][0]));
            String id = pushes.getJSONObject(i).getString("notificationId");
            // The read flag is polled because it is set through a server request after the screen
            // opens.
            assertTrue(AppDriver.waitFor(() -> isRead(me[1], id)));
        }
        // The last round's screen is MainActivity, reached from the "Notification" kind, and it
        // must come up with the notifications tab selected.
        assertTrue(((TabLayout) screen.findViewById(R.id.ntb)).getTabAt(3).getCustomView().isSelected());
    }

    @Test
    public void postLinkStartsTheAppOnThatPost() {
        String[] me = server.signIn("notif_link");
        String post = server.createPost(server.createUser("notif_link_b").id, "linked post");
        AppDriver.storeSignIn(me[0], me[1]);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-host.example/post/" + post));
        // resolveActivity finds the activity whose manifest filter accepts this link; setting its
        // component makes the start explicit, as the platform would after resolving.
        link.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.getComponentName());
        Activity screen = AppDriver.start(link, PostDetailActivity.class);
        // post_id must equal the link's last path segment.
        assertEquals(post, screen.getIntent().getStringExtra("post_id"));
    }

    /**
     * Returns false both for an unread notification and for an id the server does not list yet, so
     * waitFor keeps polling in either case.
     */
    private static boolean isRead(String userId, String notificationId) {
        try {
            JSONArray all = new JSONArray(server.notificationsJson(userId));
            for (int i = 0; i < all.length(); i++)
                if (all.getJSONObject(i).getString("id").equals(notificationId))
                    return all.getJSONObject(i).getBoolean("read");
            return false;
        } catch (org.json.JSONException e) {
            // Rethrown as an unchecked exception, so isRead declares no checked exception and can
            // sit inside waitFor conditions.
            throw new IllegalStateException(e);
        }
    }

    /** The user leaves the app: the host pauses the resumed activities. */
    private static void home() {
        // Each activity that the monitor reports as resumed is paused through the instrumentation,
        // so its onPause runs.
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED))
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
    }

    /** Hands GCM data to the app as the host does: the c2dm broadcast, then the services it starts. */
    @SuppressWarnings("unchecked")
    private static void push(JSONObject data) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Drains the services recorded before this push, so the loop after the broadcast handles
        // only the ones this push starts.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // getString turns each value into text, so numbers and booleans in the JSON arrive as
            // string extras.
            gcm.putExtra(key, data.getString(key));
        }
        app.sendBroadcast(gcm);
        // Idling runs the receivers; a service they start is recorded by Robolectric, not run.
        AppDriver.idle();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
            // Each recorded service is built from its component's class name, created and given
            // one start command with flags 0 and start id 1; the wait until it stops itself means
            // its work is done before push() returns.
            Service service = Robolectric.buildService(type, started).create().startCommand(0, 1).get();
            assertTrue(AppDriver.waitFor(() -> shadowOf(service).isStoppedBySelf()));
        }
    }

    /** The count last sent to the launcher. */
    private static int badge() {
        // Stays -1 if no badge broadcast was sent; each later match overwrites the count, so the
        // last one wins.
        int count = -1;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (i.getAction().equals("android.intent.action.BADGE_COUNT_UPDATE"))
                count = i.getIntExtra("badge_count", -1);
        return count;
    }

    private static String text(Notification n) {
        assertNotNull(n);
        // String.valueOf turns a missing text into "null", so the assertEquals fails with a
        // message instead of throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The colour of the tab icon as it shows when the tab is not selected. */
    private static int iconColour(ImageView icon) {
        // getCurrent returns the drawable for the view's present state; pixel (5, 5) samples
        // inside the icon bitmap.
        return ((BitmapDrawable) icon.getDrawable().getCurrent()).getBitmap().getPixel(5, 5);
    }

    private static int count(RecyclerView rv) {
        // Returns -1 while the list or its adapter is still null, so a condition such as == 1
        // stays false until the fragment is ready.
        return rv == null || rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    @Test
    public void senCommentRowsOpenNothingOnceTheListIsRebound() {
        String[] me = server.signIn("notif_sen");
        String other = server.createUser("notif_sen_b").id;
        // Eight of the user's own comments and fourteen of the user's own ratings make 22 own
        // actions: 20 on the first page and 2 more on the second.
        for (int i = 0; i < 8; i++)
            server.comment(me[1], server.createPost(other, "commented " + i), "mine " + i);
        for (int i = 0; i < 14; i++)
            server.rate(me[1], server.createPost(other, "rated " + i), true);
        AppDriver.storeSignIn(me[0], me[1]);
        MainActivity main = (MainActivity) AppDriver.launch(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.ntb)).getTabAt(3).select();
        assertTrue(AppDriver.waitFor(() -> count(LikeFragmentTab2.rv) == 20));
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        LikeFragmentTab2.rv.scrollToPosition(19);
        // the second page rebinds the rows shown, some of them in rows that showed a rating
        assertTrue(AppDriver.waitFor(() -> count(LikeFragmentTab2.rv) == 22));
        AppDriver.idle();
        Application app = RuntimeEnvironment.getApplication();
        // Drains the activity starts recorded so far, so the final assertNull sees only what the
        // clicks below start.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        int comments = 0;
        for (int i = 0; i < LikeFragmentTab2.rv.getChildCount(); i++) {
            TextView message = LikeFragmentTab2.rv.getChildAt(i).findViewById(R.id.notification_message);
            if (message.getText().toString().startsWith(" commented")) {
                message.performClick();
                comments++;
            }
        }
        // At least one comment row must have been clicked, or the null check proves nothing.
        assertTrue(comments > 0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pullToRefreshOfflineStops() {
        String[] me = server.signIn("notif_pull");
        server.follow(server.createUser("notif_pull_b").id, me[1]);
        AppDriver.storeSignIn(me[0], me[1]);
        MainActivity main = (MainActivity) AppDriver.launch(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.ntb)).getTabAt(3).select();
        assertTrue(AppDriver.waitFor(() -> count(LikeFragmentTab1.rv) == 1));
        SwipeRefreshLayout refresh = main.findViewById(R.id.notificationSwipeRefreshLayout);
        // The server stops answering here; up() in the finally block restores it even when an
        // assertion fails, because the other tests share it.
        server.down();
        try {
            // a finger pulls the list down from its top
            long t = SystemClock.uptimeMillis();
            // Down at y 10, moves every 20 px from 30 to 290 (310 exceeds the bound), then up at
            // 300: a drag long enough to start a refresh.
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
            for (int y = 30; y <= 300; y += 20)
                refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 320, MotionEvent.ACTION_UP, 100, 300, 0));
            // The spinner starts on release, before the request has failed.
            assertTrue(refresh.isRefreshing());
            // Robolectric runs no view animation; at the end of the spinner's the widget calls its listener
            ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(refresh, "mCircleView"), "onAnimationEnd");
            // With the server down, the refresh request fails, and the spinner must stop rather
            // than keep spinning.
            assertTrue(AppDriver.waitFor(() -> !refresh.isRefreshing()));
        } finally {
            server.up();
        }
    }

    @Test
    public void pushOfAnotherKindOrWithoutIdStillShowsANotification() throws Exception {
        String[] me = server.signIn("notif_kind");
        AppDriver.storeSignIn(me[0], me[1]);
        AppDriver.launch(MainActivity.class);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        home();
        // A push of an unhandled type that carries an id still shows a notification under id 0.
        push(new JSONObject().put("title", "isitok").put("message", "A story of yours is live.").put("notificationType", "Story").put("notificationId", "7"));
        assertEquals("A story of yours is live.", text(shadowOf(nm).getNotification(0)));
        // A chartWalk push without a notificationId is still shown, and its tap must open the
        // chart screen.
        push(new JSONObject().put("title", "isitok").put("message", "This week's chart is out.").put("notificationType", "chartWalk"));
        assertEquals("This week's chart is out.", text(shadowOf(nm).getNotification(0)));
        Intent tapped = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(ChartWalkActivity.class, AppDriver.start(tapped, ChartWalkActivity.class).getClass());
    }
}
