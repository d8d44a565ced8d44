/*
 * Robolectric tests drive the main screen against the shared server from AppDriver: the bottom
 * tabs, the two home feeds with paging and pull-to-refresh, rating with the seek bar, bookmarks, a
 * post's detail and photo, the options dialog on own and others' posts, the authorities list, and
 * what the UI does when the server is down. Each test signs in a newly named user, mostly through
 * start, so posts, follows and blocks from other tests do not change its results. row finds a
 * post's view by scrolling the feed, option opens a row's options dialog, and opened waits for a
 * started intent and builds that activity. Results are checked on screen and on the server through
 * state, userJson or the request log. Tests that take the server down bring it back in a finally
 * block.
 */
package com.galnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galnonia.isitok.Activities.AddActivity;
import com.galnonia.isitok.Activities.AuthorityActivity;
import com.galnonia.isitok.Activities.CommentActivity;
import com.galnonia.isitok.Activities.MainActivity;
import com.galnonia.isitok.Activities.PhotoViewerActivity;
import com.galnonia.isitok.Activities.PostDetailActivity;
import com.galnonia.isitok.Activities.PostUpdateActivity;
import com.galnonia.isitok.Activities.UrlViewer;
import com.galnonia.isitok.Classes.Hashtag;
import com.galnonia.isitok.Fragments.DiscoveryFragment;
import com.galnonia.isitok.Fragments.HomeFragment;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import server.StandInServer;

/** Issue 5: the main tabs, the home feeds, rating, bookmarks, a post's detail and its options. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {
    /**
     * Filled once per class; every test shares it.
     */
    private static StandInServer server;
    /**
     * User id of the current test's user; state reads posts as this user sees them.
     */
    private String me;
    /**
     * The activity start launched; most helpers read views from it.
     */
    private MainActivity main;

    @BeforeClass
    public static void startServer() {
        server = AppDriver.server();
    }

    private static String fresh(String name) {
        // Appends the low six digits of nanoTime, for example "me" + 123456, so names from
        // different tests are very unlikely to clash; uniqueness is not guaranteed.
        return name + System.nanoTime() % 1000000;
    }

    /** Signs in a fresh user who follows the given users, and starts the app. */
    private void start(String... follows) {
        // signIn[1] is the user id and signIn[0] the other sign-in value AppDriver stores.
        String[] signIn = server.signIn(fresh("me"));
        me = signIn[1];
        for (String id : follows) {
            // Follows are made before launch so the first team feed request already includes these
            // users.
            server.follow(me, id);
        }
        AppDriver.storeSignIn(signIn[0], me);
        main = (MainActivity) AppDriver.launch(MainActivity.class);
    }

    private RecyclerView feed() {
        RecyclerView rv = main.findViewById(R.id.intergalactic_RV);
        // More than one item, because item 0 is the introduction card and at least one post has to
        // follow it.
        assertTrue(AppDriver.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 1));
        return rv;
    }

    /** The home screen's second feed tab ("Akış": everybody's posts). */
    private RecyclerView allPosts() {
        ((View) main.findViewById(R.id.feedTextView).getParent()).performClick();
        // Same RecyclerView id, so the returned view is the one now showing everybody's posts.
        return feed();
    }

    /** Scrolls the feed to the post's row and returns it, or null when the post is not listed. */
    private static View row(RecyclerView rv, String postId) {
        // The item count is read on every pass, so rows added by a page loaded while scrolling are
        // also checked.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Scrolling each position into view and idling binds its holder; an unbound position
            // has no holder and is skipped.
            rv.scrollToPosition(i);
            AppDriver.idle();
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            // Rows are tagged with their post id; the first matching row wins.
            if (h != null && postId.equals(h.itemView.getTag())) {
                return h.itemView;
            }
        }
        return null;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private View tab(int i) {
        // The first child of the TabLayout is its tab strip, and child i of the strip is the i-th
        // tab's view.
        TabLayout tabs = main.findViewById(R.id.ntb);
        return ((ViewGroup) tabs.getChildAt(0)).getChildAt(i);
    }

    private Fragment shown() {
        // R.id.fram holds the fragment of the selected tab.
        return main.getSupportFragmentManager().findFragmentById(R.id.fram);
    }

    /** What the pull-down gesture ends in: the layout's refresh listener. */
    private void pullToRefresh() throws Exception {
        // Reads SwipeRefreshLayout's private listener field by reflection; getDeclaredField throws
        // NoSuchFieldException if the library names it differently.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swiperefresh))).onRefresh();
    }

    /** Opens the row's options dialog and taps one of its buttons. */
    private static Dialog option(View row, int button) {
        row.findViewById(R.id.option_button).performClick();
        AppDriver.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A button of 0 means only open the dialog and hand it back untapped.
        if (button != 0) {
            dialog.findViewById(button).performClick();
            AppDriver.idle();
        }
        return dialog;
    }

    /** A field of the post as the stand-in shows it to the user ("" when the post is gone). */
    private String state(String postId, String key) {
        try {
            // postJson returns null for a missing post, which state turns into ""; a missing key
            // makes JSONObject throw, which surfaces as an AssertionError.
            String json = server.postJson(postId, me);
            return json == null ? "" : new JSONObject(json).get(key).toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Intent next(Activity from) {
        // Looks on the application before the activity, the reverse of DiscoveryTest's next; each
        // call consumes the intent it returns.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i != null ? i : shadowOf(from).getNextStartedActivity();
    }

    /** Waits for the activity `from` starts, checks its class and creates it. */
    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        // A one-slot array lets the lambda store the intent it found.
        Intent[] i = new Intent[1];
        assertTrue(AppDriver.waitFor(() -> (i[0] = next(from)) != null));
        assertEquals(type.getName(), i[0].getComponent().getClassName());
        // setup runs the activity through create, start and resume.
        return Robolectric.buildActivity(type, i[0]).setup().get();
    }

    @Test
    public void tabsSwitchEachKeepingItsStackAndAddOpensAddActivity() {
        start();
        Fragment home = shown();
        assertTrue(home instanceof HomeFragment);
        tab(1).performClick();
        Fragment discovery = shown();
        assertTrue(discovery instanceof DiscoveryFragment);
        tab(0).performClick();
        // assertSame: switching back returns the same fragment instance, not a new one.
        assertSame(home, shown());
        tab(1).performClick();
        assertSame(discovery, shown());
        // Tab 4 is the profile, the fragment the add tab has to leave in place.
        tab(3).performClick();
        tab(4).performClick();
        Fragment profile = shown();
        // Consumes any intent already started, so opened below sees only the one from the add tab.
        next(main);
        // the add tab opens AddActivity; the fragment and the highlight stay
        tab(2).performClick();
        opened(main, AddActivity.class);
        assertSame(profile, shown());
        TabLayout tabs = main.findViewById(R.id.ntb);
        // The highlight stays on tab 4 after the add tab was tapped.
        assertTrue(tabs.getTabAt(4).getCustomView().isSelected());
        assertFalse(tabs.getTabAt(2).getCustomView().isSelected());
    }

    @Test
    public void homeFeedsListPostsPageByPageAndRefresh() throws Exception {
        // Only friend is followed, so stranger's posts belong only to everybody's feed.
        String friend = server.createUser(fresh("friend")).id, stranger = server.createUser(fresh("stranger")).id;
        // Created first, so among friend's twelve posts it comes last, on page 2 of a ten-per-page
        // feed.
        String oldest = server.createPost(friend, "the oldest of twelve");
        for (int i = 0; i < 11; i++) {
            server.createPost(friend, "post " + i);
        }
        String strangers = server.createPost(stranger, "not followed");
        start(friend);
        // the team feed: posts of those followed, ten a page (after the introduction card)
        RecyclerView rv = feed();
        // One introduction card plus a first page of ten posts.
        assertEquals(1 + 10, rv.getAdapter().getItemCount());
        // Scrolling to position 10, the last loaded row, asks for the next page: 1 + 12 rows.
        rv.scrollToPosition(10);
        assertTrue(AppDriver.waitFor(() -> rv.getAdapter().getItemCount() == 1 + 12));
        assertNotNull(row(rv, oldest));
        assertEquals(null, row(rv, strangers));
        // the other feed: everybody's
        assertNotNull(row(allPosts(), strangers));
        // pulled down, it loads again from the first page
        String latest = server.createPost(stranger, "just now");
        pullToRefresh();
        assertTrue(AppDriver.waitFor(() -> rv.getAdapter().getItemCount() > 1 && row(rv, latest) != null));
    }

    @Test
    public void ratingAPostCountsAndStaysAfterAReload() throws Exception {
        String author = server.createUser(fresh("rated")).id;
        String postId = server.createPost(author, "rate me");
        // The author's own vote with false gives the starting "1 Oy" and, after the like below,
        // unlike 1.
        server.rate(author, postId, false);
        start();
        RecyclerView rv = allPosts();
        View row = row(rv, postId);
        assertEquals("1 Oy", text(row, R.id.vote_count));
        // swiped to the right end: "it is OK"
        ((SeekBar) row.findViewById(R.id.like_seek)).setProgress(95);
        assertEquals("2 Oy", text(row, R.id.vote_count));
        // The server's totals after both votes.
        assertTrue(AppDriver.waitFor(() -> state(postId, "opinion").equals("{\"like\":1,\"unlike\":1}")));
        // The viewer's own vote is recorded as type "1".
        assertEquals("{\"type\":\"1\"}", state(postId, "me_opinion"));
        // After a reload the row is bound from server data: a voted post shows like_back and hides
        // the seek bar.
        pullToRefresh();
        // feed() waits until the reloaded list has rows again.
        feed();
        View again = row(rv, postId);
        assertEquals("2 Oy", text(again, R.id.vote_count));
        assertEquals(View.VISIBLE, again.findViewById(R.id.like_back).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.like_seek).getVisibility());
    }

    @Test
    public void bookmarkAndUnbookmark() {
        String postId = server.createPost(server.createUser(fresh("saved")).id, "keep me");
        start();
        View row = row(allPosts(), postId);
        // The label flips at once, before the server has confirmed.
        row.findViewById(R.id.addCollectionBtn).performClick();
        assertEquals(main.getString(R.string.removeBookmark), text(row, R.id.addCollectionTextView));
        // The server's bookmark list holds exactly this post.
        assertTrue(AppDriver.waitFor(() -> server.userJson(me).contains("\"bookmarkPosts\":[\"" + postId + "\"]")));
        row.findViewById(R.id.addCollectionBtn).performClick();
        assertEquals(main.getString(R.string.addBookmark), text(row, R.id.addCollectionTextView));
        // Tapping again empties the list.
        assertTrue(AppDriver.waitFor(() -> server.userJson(me).contains("\"bookmarkPosts\":[]")));
    }

    @Test
    public void postDetailAndItsPhotoFullSize() {
        start();
        // 110 characters: under the read-more length, so its tag and mention are linked in place
        String words = "my detailed post #sunset with @ada ";
        String postId = server.createPost(me, words + "x".repeat(110 - words.length()));
        // from the own profile's grid
        tab(4).performClick();
        View[] cell = new View[1];
        // tagged searches the whole window for a shown view tagged with the post id.
        assertTrue(AppDriver.waitFor(() -> (cell[0] = tagged(main.getWindow().getDecorView(), postId)) != null));
        cell[0].performClick();
        PostDetailActivity detail = opened(main, PostDetailActivity.class);
        TextView description = detail.findViewById(R.id.description_text);
        assertTrue(AppDriver.waitFor(() -> description.getText().toString().startsWith(words)));
        // Both the #sunset tag and the @ada mention are Hashtag spans, two in all.
        assertEquals(2, ((Spanned) description.getText()).getSpans(0, 110, Hashtag.class).length);
        detail.findViewById(R.id.content_image).performClick();
        PhotoViewerActivity viewer = opened(detail, PhotoViewerActivity.class);
        assertNotNull(viewer.findViewById(R.id.photo_view));
    }

    @Test
    public void ownPostDetailWithClosedCommentsOffersReopening() {
        start();
        String postId = server.createPost(me, "closed for now");
        // Comments are closed on the server before the detail opens, so its options have to offer
        // reopening.
        server.setCommentsOpen(postId, false);
        Intent open = new Intent(main, PostDetailActivity.class).putExtra("post_id", postId);
        View options = AppDriver.start(open, PostDetailActivity.class).findViewById(R.id.option_button);
        // The test waits for the FEED_OWN_FIRST tag on the options button before tapping it.
        assertTrue(AppDriver.waitFor(() -> options.getTag(R.id.FEED_OWN_FIRST) != null));
        options.performClick();
        AppDriver.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With comments closed, the button carries the reopening label.
        assertEquals("Yoruma Aç", text(dialog, R.id.closeForCommentBtn));
        dialog.findViewById(R.id.closeForCommentBtn).performClick();
        // comment_status "1" means open and "0" closed, as the edit test's toggles also show.
        assertTrue(AppDriver.waitFor(() -> state(postId, "comment_status").equals("1")));
    }

    /**
     * Depth-first; isShown leaves out views that are hidden or inside hidden parents.
     */
    private static View tagged(View v, String tag) {
        if (tag.equals(v.getTag()) && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = tagged(((ViewGroup) v).getChildAt(i), tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    @Config(qualifiers = "w320dp-h1600dp") // every row bound at once, the older post's last
    public void anothersPostReportShareMuteAndBlock() {
        String author = server.createUser(fresh("other")).id, neighbour = server.createUser(fresh("neighbour")).id;
        // Created before postId, so it sits below it in the feed.
        String older = server.createPost(neighbour, "an older post");
        String postId = server.createPost(author, "someone else's");
        start(author, neighbour);
        RecyclerView rv = feed();
        // Reporting shows up on the server as a POST to /api/post/report.
        option(row(rv, postId), R.id.reportUserBtn);
        assertTrue(AppDriver.waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("POST /api/post/report"))));
        // the link is the post's page on the server
        option(row(rv, postId), R.id.shareBtn);
        // The share button starts an ACTION_SEND intent.
        Intent share = next(main);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the server's base URL plus /post/ and the post id.
        assertEquals(server.url() + "/post/" + postId, share.getStringExtra(Intent.EXTRA_TEXT));
        // The dialog just used shows "Bildirim Alma", the label a fresh dialog for the unmuted
        // older post shows below.
        assertEquals("Bildirim Alma", text(option(row(rv, postId), R.id.closeNotificationBtn), R.id.closeNotificationBtn));
        assertTrue(AppDriver.waitFor(() -> state(postId, "block_user_notification").equals("true")));
        // each row's options act on that row's post
        Dialog dialog = option(row(rv, postId), 0);
        // A fresh dialog for the muted post shows the other label.
        assertEquals("Bildirim Al", text(dialog, R.id.closeNotificationBtn));
        dialog.dismiss();
        dialog = option(row(rv, older), 0);
        // The older post, never muted, keeps its own label, so each dialog reads its row's post.
        assertEquals("Bildirim Alma", text(dialog, R.id.closeNotificationBtn));
        dialog.dismiss();
        // blocked: the author's posts leave the feed
        option(row(rv, postId), R.id.blockUserButton);
        // Blocking removes the author's post from the list; the neighbour's post stays.
        assertTrue(AppDriver.waitFor(() -> row(rv, postId) == null));
        assertNotNull(row(rv, older));
        // The server's blocked list holds exactly the author.
        assertTrue(server.userJson(me).contains("\"blockedUsers\":[\"" + author + "\"]"));
    }

    @Test
    public void ownPostEditCloseAndReopenCommentsDelete() {
        start();
        String postId = server.createPost(me, "first words");
        RecyclerView rv = allPosts();
        // The edit button opens PostUpdateActivity with the current description filled in.
        option(row(rv, postId), R.id.editButton);
        PostUpdateActivity edit = opened(main, PostUpdateActivity.class);
        EditText description = edit.findViewById(R.id.description_edit);
        assertEquals("first words", description.getText().toString());
        description.setText("better words");
        edit.findViewById(R.id.edit_button).performClick();
        // aciklama is the key under which the server's JSON holds the description.
        assertTrue(AppDriver.waitFor(() -> state(postId, "aciklama").equals("better words")));
        // The edit screen finishes only after the save succeeds; compare the failing edit below.
        assertTrue(AppDriver.waitFor(edit::isFinishing));
        // The same button closes comments, and tapped again reopens them.
        option(row(rv, postId), R.id.closeForCommentBtn);
        assertTrue(AppDriver.waitFor(() -> state(postId, "comment_status").equals("0")));
        option(row(rv, postId), R.id.closeForCommentBtn);
        assertTrue(AppDriver.waitFor(() -> state(postId, "comment_status").equals("1")));
        option(row(rv, postId), R.id.deleteBtn);
        // A deleted post has no JSON, so state returns "" for its id.
        assertTrue(AppDriver.waitFor(() -> state(postId, "id").isEmpty()));
        assertTrue(AppDriver.waitFor(() -> row(rv, postId) == null));
    }

    @Test
    public void authoritiesListAndInAppWebLink() {
        start();
        // the strip on the home screen, then the whole list
        ViewGroup strip = main.findViewById(R.id.otorite_container);
        // The strip is filled asynchronously; the test waits for it before opening the full list.
        assertTrue(AppDriver.waitFor(() -> strip.getChildCount() > 0));
        main.findViewById(R.id.more).performClick();
        AuthorityActivity list = opened(main, AuthorityActivity.class);
        // A text dump of the list's views, also used as the failure message.
        String shown = AppDriver.tree(list.getWindow().getDecorView());
        // Expects the display name of one of the seeded authorities in the list.
        assertTrue(shown, shown.contains("Deniz Editor"));
        // the feed's introduction card opens its page in the app
        assertTrue(AppDriver.waitFor(() -> main.findViewById(R.id.introduction_image) != null));
        main.findViewById(R.id.introduction_image).performClick();
        // loadURL is the address UrlViewer was asked to load: the server's about.html.
        assertEquals(server.url() + "/about.html", opened(main, UrlViewer.class).loadURL);
    }

    @Test
    public void postDetailsSeeAllOpensThePostsComments() {
        String author = server.createUser(fresh("talked")).id;
        String postId = server.createPost(author, "talk to me");
        // With two comments on the post, the see-all button becomes visible.
        server.comment(author, postId, "one");
        server.comment(author, postId, "two");
        start();
        Intent open = new Intent(main, PostDetailActivity.class).putExtra("post_id", postId);
        PostDetailActivity detail = (PostDetailActivity) AppDriver.start(open, PostDetailActivity.class);
        View seeAll = detail.findViewById(R.id.goCommentBtn);
        assertTrue(AppDriver.waitFor(() -> seeAll.getVisibility() == View.VISIBLE));
        seeAll.performClick();
        // The extra "post_id|user_id" holds the post id and the author's id joined by "|".
        assertEquals(postId + "|" + author, opened(detail, CommentActivity.class).getIntent().getStringExtra("post_id|user_id"));
    }

    @Test
    public void anEditThatFailsLetsTheUserTryAgain() {
        start();
        String postId = server.createPost(me, "first try");
        option(row(allPosts(), postId), R.id.editButton);
        PostUpdateActivity edit = opened(main, PostUpdateActivity.class);
        ((EditText) edit.findViewById(R.id.description_edit)).setText("second try");
        // Taken down after the edit screen opened, so only the save request fails.
        server.down();
        try {
            edit.findViewById(R.id.edit_button).performClick();
            // The loading dialog opened by the tap closes once the request has failed.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(AppDriver.waitFor(() -> !loading.isShowing()));
        } finally {
            // Restored even when an assertion fails, so later tests get a running server.
            server.up();
        }
        // After a failure the edit screen stays open for another try.
        assertFalse(edit.isFinishing());
        edit.findViewById(R.id.edit_button).performClick();
        assertTrue(AppDriver.waitFor(() -> state(postId, "aciklama").equals("second try")));
        assertTrue(AppDriver.waitFor(edit::isFinishing));
    }

    @Test
    public void anEmptyFeedStopsTheLoadingBarAndAuthoritiesOnOnePageAreDrawn() {
        // with one of the six authorities blocked the list fits on one page
        String[] signIn = server.signIn(fresh("me"));
        me = signIn[1];
        // Blocking happens before launch, so the first authority request already omits this user
        // and five authorities remain.
        server.block(me, server.userIdOf("baris"));
        AppDriver.storeSignIn(signIn[0], me);
        main = (MainActivity) AppDriver.launch(MainActivity.class);
        // the team feed of a user who follows nobody
        View empty = main.findViewById(R.id.feedNotFoundText);
        // This user follows nobody, so the team feed is empty and shows its message.
        assertTrue(AppDriver.waitFor(() -> empty.getVisibility() == View.VISIBLE));
        // The loading bar is gone even though no rows arrived.
        assertEquals(View.GONE, main.findViewById(R.id.loading_bar).getVisibility());
        ViewGroup strip = main.findViewById(R.id.otorite_container);
        // Exactly the five unblocked authorities are drawn.
        assertTrue(AppDriver.waitFor(() -> strip.getChildCount() == 5));
    }

    @Test
    public void aRefreshThatFailsStopsItsSpinner() throws Exception {
        start();
        allPosts();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swiperefresh);
        server.down();
        try {
            // the pull-down gesture shows the spinner, then calls the listener
            swipe.setRefreshing(true);
            pullToRefresh();
            // The failed refresh has to turn the spinner off.
            assertTrue(AppDriver.waitFor(() -> !swipe.isRefreshing()));
        } finally {
            server.up();
        }
    }

    @Test
    public void theOtherTabsFirstPageArrivingLateStaysOffTheShownTab() {
        String friend = server.createUser(fresh("friend")).id;
        String followed = server.createPost(friend, "in the team feed");
        String strangers = server.createPost(server.createUser(fresh("stranger")).id, "in the other feed only");
        start(friend);
        RecyclerView rv = feed();
        // the other tab asks for its first page; the user is back on the team tab before it comes
        long asked = server.requests().stream().filter(r -> r.startsWith("GET /api/post/dashboard")).count();
        ((View) main.findViewById(R.id.feedTextView).getParent()).performClick();
        ((View) main.findViewById(R.id.teamOkTV).getParent()).performClick();
        // Waits until everybody's-feed page has actually been requested, after the user is already
        // back on the team tab.
        assertTrue(AppDriver.waitFor(() -> server.requests().stream().filter(r -> r.startsWith("GET /api/post/dashboard")).count() > asked));
        // Ten idle rounds let the late response be handled before the rows are checked.
        for (int i = 0; i < 10; i++) {
            AppDriver.idle();
        }
        assertNotNull(row(rv, followed));
        // The late page did not replace the team feed on screen.
        assertEquals(null, row(rv, strangers));
    }

    @Test
    public void aRecycledRowShowsNoLocationOfAnEarlierPost() {
        String friend = server.createUser(fresh("traveller")).id;
        // Six posts without a location, then one with a location created last, so it comes first
        // in the feed.
        String[] plain = new String[6];
        for (int i = 0; i < plain.length; i++) {
            plain[i] = server.createPost(friend, "at home " + i);
        }
        // The third argument is the location text.
        String placed = server.createPost(friend, "at the tower", "Galata Tower", false, null);
        start(friend);
        RecyclerView rv = feed();
        assertEquals("Galata Tower", text(row(rv, placed), R.id.location_text));
        // Rows reused from the located post have to show an empty location.
        for (String postId : plain) {
            assertEquals("", text(row(rv, postId), R.id.location_text));
        }
    }
}
