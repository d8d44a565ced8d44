/*
 * Robolectric tests drive the app's discovery features against one in-process server obtained from
 * AppDriver: the discovery tab's authority strip, its best-of-week and best-of-month cards and
 * trending tags, a tag's post grid, the weekly and monthly chart with its paging, search, and
 * hashtag links in a post's description. A one-time class setup seeds a top post with five likes,
 * eleven more #dtgold posts and an extra authority, and keeps their ids in static fields for the
 * assertions. Each test signs in its own viewer through signIn or discovery. After each tap that
 * starts a screen, next checks the started intent and creates that activity so the test can go on
 * driving it.
 */
package com.galnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galnonia.isitok.Activities.ChartWalkActivity;
import com.galnonia.isitok.Activities.MainActivity;
import com.galnonia.isitok.Activities.OtherProfileActivity;
import com.galnonia.isitok.Activities.PostDetailActivity;
import com.galnonia.isitok.Activities.SearchActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.StandInServer;

/** The discovery tab, the weekly and monthly lists, tags and search, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
    private static StandInServer server;
    /**
     * User id and post id of the top-rated entry; week, month, chart and search assertions all
     * expect these ids.
     */
    private static String star, starPost;
    /**
     * Ids of all twelve #dtgold posts; grid tests compare an adapter's count with its size and
     * check that an opened post id is one of them.
     */
    private static final Set<String> goldPosts = new HashSet<>();

    /** A competition post rated best of all (5 likes), eleven more entries, all tagged #dtgold; an authority. */
    @BeforeClass
    public static void startServer() {
        // Seeding is skipped when star is already set, so the twelve entries and five likes are
        // created at most once while these static fields live; the grid and chart counts of 12
        // depend on that.
        server = AppDriver.server();
        if (star != null)
            return;
        // createUser returns a record whose id is the new user's id.
        star = server.createUser("dt_star").id;
        // Passes true as the fourth argument, like all eleven posts below; the location post in
        // HomeFeedTest passes false there.
        starPost = server.createPost(star, "Golden hour #dtgold", null, true, null);
        // Five distinct fans each rate once with true, so the chart test later expects "5" points
        // on this post's row.
        for (int i = 0; i < 5; i++)
            server.rate(server.createUser("dt_fan" + i).id, starPost, true);
        // A second author holds the other eleven entries, so dt_star keeps the top place on both
        // the week and the month cards.
        String runner = server.createUser("dt_runner").id;
        goldPosts.add(starPost);
        for (int i = 0; i < 11; i++)
            goldPosts.add(server.createPost(runner, "Lap " + i + " #dtgold", null, true, null));
        // The last argument "boss" is what lets this user appear in the authority strip, where the
        // first test expects dt_boss.
        server.createUser("dt_boss", "dt_boss@example.com", "secret123", "Dt Boss", "905559990001", "boss");
    }

    @Test
    public void discoveryShowsAuthoritiesBestOfWeekAndMonthAndTrendingTags() {
        MainActivity main = discovery("dt_viewer1");
        // The first authority gets its own header, and the strip check below expects that name to
        // be missing from the strip, so it is not shown twice.
        assertEquals("editor", text(main, R.id.otoritefirsttextView));
        ViewGroup strip = main.findViewById(R.id.otoriteLinerLayout);
        List<String> others = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++)
            others.add(((TextView) strip.getChildAt(i).findViewById(R.id.text)).getText().toString());
        assertTrue(others.contains("ayse") && others.contains("dt_boss") && !others.contains("editor"));
        assertEquals("dt_star", text(main, R.id.weekUserNameTextView));
        assertEquals("dt_star", text(main, R.id.monthtextView));
        // The week card's image is tagged with the post id; aHashtagInADescriptionOpensItsGrid
        // relies on this image opening starPost.
        assertEquals(starPost, main.findViewById(R.id.weekImageView).getTag());
        // cells reads only attached children, so #dtgold has to be among the tag rows currently
        // laid out.
        assertTrue(cells(main.findViewById(R.id.tag_recyclerView)).contains("#dtgold"));
    }

    @Test
    public void aTagOpensItsPostGrid() {
        MainActivity main = discovery("dt_viewer2");
        RecyclerView tags = main.findViewById(R.id.tag_recyclerView);
        // Child order matches cells' order because cells walks the children by index, so the index
        // found there picks the child to tap.
        tags.getChildAt(cells(tags).indexOf("#dtgold")).performClick();
        Activity grid = next(main, TagActivity.class);
        assertEquals("#dtgold", text(grid, R.id.hastag_header_Text));
        RecyclerView rv = grid.findViewById(R.id.rvTagImage);
        // All twelve #dtgold posts have to be in the grid before its first cell is tapped.
        assertTrue(AppDriver.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == goldPosts.size()));
        // Whatever post sorts first, its id has to be one of the seeded #dtgold ids.
        rv.getChildAt(0).findViewById(R.id.postPicture).performClick();
        Intent detail = shadowOf(grid).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(goldPosts.contains(detail.getStringExtra("post_id")));
    }

    @Test
    public void competitionListsWeeklyAndMonthlyPageByPageAndOpensPostOrProfile() {
        MainActivity main = discovery("dt_viewer3");
        main.findViewById(R.id.imageView6).performClick();
        Activity chart = next(main, ChartWalkActivity.class);
        RecyclerView rv = chart.findViewById(R.id.chartWalkRecyclerView);
        // 12 rows are two header rows plus a first page of ten users.
        assertTrue(AppDriver.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 12));
        // Position 2 is the first user row after the two headers.
        View first = rv.getLayoutManager().findViewByPosition(2);
        assertEquals("dt_star", text(first, R.id.username));
        assertEquals("5", text(first, R.id.point));
        // at the end of page 1 (two header rows and ten users) page 2 comes
        rv.scrollBy(0, 100000);
        assertTrue(AppDriver.waitFor(() -> rv.getAdapter().getItemCount() > 12));
        // Row count of the weekly list with both pages loaded; the month check and the rank check
        // below compare against it.
        int weekly = rv.getAdapter().getItemCount();
        // Back to the top before switching tabs, so the other list starts from its first page.
        rv.scrollBy(0, -100000);
        AppDriver.idle();
        ((ViewGroup) chart.findViewById(R.id.tab_view)).getChildAt(1).performClick();
        // The monthly tab reloads from its first page, again 2 headers plus 10 users.
        assertTrue(AppDriver.waitFor(() -> rv.getAdapter().getItemCount() == 12));
        rv.scrollBy(0, 100000);
        // the month also holds an older entry (the seed's Galata post)
        assertTrue(AppDriver.waitFor(() -> rv.getAdapter().getItemCount() > weekly));
        rv.scrollBy(0, -100000);
        AppDriver.idle();
        ((ViewGroup) chart.findViewById(R.id.tab_view)).getChildAt(0).performClick();
        // Tab 0 is the weekly list again.
        AppDriver.idle();
        rv.scrollBy(0, 100000);
        AppDriver.idle();
        // The last row, at position weekly - 1, shows rank weekly - 2, so a row's rank is its
        // position minus one: for example with 14 rows the last one at position 13 reads 12, and
        // the first user at position 2 reads 1. The row also has to exist, so the weekly list
        // comes back with both pages.
        assertEquals(String.valueOf(weekly - 2), text(rv.getLayoutManager().findViewByPosition(weekly - 1), R.id.coefficientText));
        rv.scrollBy(0, -100000);
        AppDriver.idle();
        first = rv.getLayoutManager().findViewByPosition(2);
        // On a chart row the image opens the post and the username opens the author's profile.
        first.findViewById(R.id.userImage).performClick();
        Intent post = shadowOf(chart).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(starPost, post.getStringExtra("post_id"));
        first.findViewById(R.id.username).performClick();
        Intent profile = shadowOf(chart).getNextStartedActivity();
        assertEquals(OtherProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(star, profile.getStringExtra("user_id"));
    }

    @Test
    public void searchShowsExploreGridAndRecommendedUsersAndFindsAUserByName() {
        MainActivity main = signIn("dt_viewer4");
        main.findViewById(R.id.searchBtn).performClick();
        Activity search = next(main, SearchActivity.class);
        RecyclerView grid = search.findViewById(R.id.rvSearchImage);
        assertTrue(AppDriver.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0));
        // The explore grid's first cell is expected to be starPost, tagged with its id.
        assertEquals(starPost, grid.getChildAt(0).findViewById(R.id.postPicture).getTag());
        EditText field = search.findViewById(R.id.searchEditText);
        long now = SystemClock.uptimeMillis();
        // A touch-down on the field, not a text change, is what shows the panel of recommended
        // users.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        RecyclerView users = search.findViewById(R.id.rvSearchUsers);
        assertEquals(View.VISIBLE, search.findViewById(R.id.searchConstraintLayout).getVisibility());
        assertTrue(AppDriver.waitFor(() -> users.getAdapter() != null && users.getAdapter().getItemCount() > 0));
        // Searches by display name, written with a capital letter the username lacks, and expects
        // exactly one match.
        field.setText("Dt_star Tester");
        assertTrue(AppDriver.waitFor(() -> users.getAdapter().getItemCount() == 1));
        assertEquals(View.GONE, search.findViewById(R.id.textViewRecommented).getVisibility());
        View found = users.getChildAt(0);
        // AppDriver.tree dumps the row's views as text; the username appears there in quotes.
        assertTrue(AppDriver.tree(found).contains("\"dt_star\""));
        found.findViewById(R.id.searchProfile_pic).performClick();
        assertEquals(star, shadowOf(search).getNextStartedActivity().getStringExtra("user_id"));
        // one character deleted: what is left is searched again
        RecyclerView.Adapter<?> shown = users.getAdapter();
        // "Dt_star Tester" minus its last character still matches the same single user.
        field.getText().delete(field.length() - 1, field.length());
        assertEquals(View.GONE, search.findViewById(R.id.textViewRecommented).getVisibility());
        assertTrue(AppDriver.waitFor(() -> users.getAdapter() != shown));
        assertEquals(1, users.getAdapter().getItemCount());
        // an emptied field shows the recommended users again
        field.setText("");
        // An emptied field brings back the recommended list, which holds more than one user.
        assertTrue(AppDriver.waitFor(() -> users.getAdapter().getItemCount() > 1));
        assertEquals(View.VISIBLE, search.findViewById(R.id.textViewRecommented).getVisibility());
    }

    @Test
    public void aHashtagInADescriptionOpensItsGrid() {
        MainActivity main = discovery("dt_viewer5");
        // The week card opens starPost, whose description holds the tag.
        main.findViewById(R.id.weekImageView).performClick();
        Activity post = next(main, PostDetailActivity.class);
        assertTrue(AppDriver.waitFor(() -> post.findViewById(R.id.description_text) != null && text(post, R.id.description_text).length() > 0));
        TextView description = post.findViewById(R.id.description_text);
        assertEquals("Golden hour #dtgold", description.getText().toString());
        Spanned text = (Spanned) description.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly one clickable span, the #dtgold tag, in "Golden hour #dtgold".
        assertEquals(1, spans.length);
        // Calls the span's onClick with the TextView, the same handler a tap on the link reaches.
        spans[0].onClick(description);
        Activity grid = next(post, TagActivity.class);
        assertEquals("#dtgold", text(grid, R.id.hastag_header_Text));
        RecyclerView rv = grid.findViewById(R.id.rvTagImage);
        assertTrue(AppDriver.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == goldPosts.size()));
    }

    // region helpers

    private static MainActivity signIn(String username) {
        // The second element is the user id; the first appears in that user's requests, as the
        // authority count in the last test shows.
        String[] signIn = server.signIn(username);
        // Stored before launch so MainActivity starts already signed in.
        AppDriver.storeSignIn(signIn[0], signIn[1]);
        Activity main = AppDriver.launch(MainActivity.class);
        assertTrue(main instanceof MainActivity);
        return (MainActivity) main;
    }

    /** Signs in and taps the discovery tab; returns once its lists have arrived. */
    private static MainActivity discovery(String username) {
        // Waiting for the home screen's authority strip first means the tab switch below happens
        // after the home screen's own loading.
        MainActivity main = signIn(username);
        // as a user would, once the home screen has drawn its authorities
        assertTrue(AppDriver.waitFor(() -> ((ViewGroup) main.findViewById(R.id.otorite_container)).getChildCount() > 0));
        // Tab 1 of ntb is discovery; the click goes to the custom view's parent, the tab itself.
        TabLayout tabs = main.findViewById(R.id.ntb);
        ((View) tabs.getTabAt(1).getCustomView().getParent()).performClick();
        // All four parts load separately, so the wait holds until tags, strip, week name and month
        // name are all present.
        boolean arrived = AppDriver.waitFor(() -> main.findViewById(R.id.tag_recyclerView) != null
                && cells(main.findViewById(R.id.tag_recyclerView)).size() > 0
                && ((ViewGroup) main.findViewById(R.id.otoriteLinerLayout)).getChildCount() > 0
                && text(main, R.id.weekUserNameTextView).length() > 0 && text(main, R.id.monthtextView).length() > 0);
        // The failure message reports each part's state, using -1 for a view that is not there, so
        // a timeout shows which part never arrived.
        assertTrue("tags " + (main.findViewById(R.id.tag_recyclerView) != null ? cells(main.findViewById(R.id.tag_recyclerView)).size() : -1)
                + " authorities " + (main.findViewById(R.id.otoriteLinerLayout) != null ? ((ViewGroup) main.findViewById(R.id.otoriteLinerLayout)).getChildCount() : -1)
                + " week '" + text(main, R.id.weekUserNameTextView) + "' month '" + text(main, R.id.monthtextView) + "'", arrived);
        return main;
    }

    /** Follows the activity that from started. */
    private static Activity next(Activity from, Class<? extends Activity> type) {
        // Idling first lets pending main-looper work run, so a start caused by the last tap is
        // already recorded.
        AppDriver.idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A start made from the application context is recorded on the application, not on the
        // activity, hence the fallback.
        if (intent == null)
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // AppDriver.start creates the activity from the checked intent.
        return AppDriver.start(intent, type);
    }

    /**
     * Throws ClassCastException when the view is not a TextView and NullPointerException when the
     * id is missing.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Only attached children are read, so tags scrolled off screen are left out.
     */
    private static List<String> cells(RecyclerView tags) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tags.getChildCount(); i++)
            names.add(text(tags.getChildAt(i), R.id.post_tag_text));
        return names;
    }

    // endregion

    @Test
    public void discoveryWithEveryAuthorityBlockedOpensAgain() {
        String[] signIn = server.signIn("dt_viewer6");
        // Blocking all seven authorities leaves this viewer's authority list empty.
        for (String name : new String[] {"editor", "ayse", "kerem", "zeynep", "selin", "baris", "dt_boss"})
            server.block(signIn[1], server.userIdOf(name));
        AppDriver.storeSignIn(signIn[0], signIn[1]);
        // discovery() is not used because its wait for a non-empty strip would never succeed here.
        MainActivity main = (MainActivity) AppDriver.launch(MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.ntb);
        ((View) tabs.getTabAt(1).getCustomView().getParent()).performClick();
        // the home screen's and the discovery tab's requests for the (empty) authority list
        assertTrue(AppDriver.waitFor(() -> server.requests().stream()
                .filter(r -> r.startsWith("GET /api/user/authorities_list") && r.contains(signIn[0])).count() == 2
                && text(main, R.id.weekUserNameTextView).length() > 0));
        // Several idle rounds let any late callbacks for the empty lists run before the tab
        // switches.
        for (int i = 0; i < 5; i++)
            AppDriver.idle();
        // back on the home tab and on discovery again, its view is made anew from the kept lists
        ((View) tabs.getTabAt(0).getCustomView().getParent()).performClick();
        // Leaving and re-entering the tab rebuilds the discovery view from lists already held.
        AppDriver.idle();
        ((View) tabs.getTabAt(1).getCustomView().getParent()).performClick();
        AppDriver.idle();
        // The week card is filled again from the kept lists.
        assertEquals("dt_star", text(main, R.id.weekUserNameTextView));
        // The rebuilt strip has no children, and rebuilding with an empty list goes through.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.otoriteLinerLayout)).getChildCount());
    }
}
