package com.galnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnonia.isitok.Activities.CommentActivity;
import com.galnonia.isitok.Activities.MainActivity;
import com.galnonia.isitok.Activities.PostDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

import server.StandInServer;

/** Comments (issue 6): read and page, write (with a picture from the gallery or the camera), reply, delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentsTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = AppDriver.server();
    }

    /** Signs in, starts the app, opens the post's detail and taps its comment button. */
    private static CommentActivity openComments(String[] me, String post) throws Exception {
        AppDriver.storeSignIn(me[0], me[1]);
        AppDriver.launch(MainActivity.class);
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class).putExtra("post_id", post);
        Activity screen = AppDriver.start(detail, PostDetailActivity.class);
        assertTrue(AppDriver.waitFor(() -> ((TextView) screen.findViewById(R.id.vote_count)).getText().length() > 0));
        screen.findViewById(R.id.commentBtn).performClick();
        CommentActivity comments = (CommentActivity) AppDriver.start(shadowOf(screen).getNextStartedActivity(), CommentActivity.class);
        assertTrue(AppDriver.waitFor(() -> list(comments).getAdapter() != null || comments.findViewById(R.id.commentEmptytextView).getVisibility() == View.VISIBLE));
        return comments;
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.commentRV);
    }

    /** The row showing this text, or null. */
    private static View row(Activity a, String text) {
        RecyclerView rv = list(a);
        for (int i = 0; i < rv.getChildCount(); i++)
            if (((TextView) rv.getChildAt(i).findViewById(R.id.commetTextView)).getText().toString().equals(text))
                return rv.getChildAt(i);
        return null;
    }

    private static String date(View row) {
        return ((TextView) row.findViewById(R.id.commentDataTextView)).getText().toString();
    }

    private static void write(Activity a, String text) {
        ((EditText) a.findViewById(R.id.commnetEditText)).append(text);
        a.findViewById(R.id.sendCommentBtn).performClick();
    }

    /** Waits until the row with this text is there and no longer sending. */
    private static View sent(Activity a, String text) {
        assertTrue(AppDriver.waitFor(() -> row(a, text) != null && !date(row(a, text)).equals("Gönderiliyor...")));
        return row(a, text);
    }

    private static JSONObject stored(String post, String text) throws Exception {
        JSONArray all = new JSONArray(server.commentsJson(post));
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString("yorum").equals(text))
                return all.getJSONObject(i);
        return null;
    }

    private static void writePicture(OutputStream out, int width, int height) throws Exception {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Sends the comment and checks the picture reached the stand-in and came back into the row. */
    private static void sendWithPicture(CommentActivity a, String post, String text, int width, int height) throws Exception {
        ImageView preview = a.findViewById(R.id.commentImageExtra);
        assertTrue(AppDriver.waitFor(() -> preview.getDrawable() != null));
        assertEquals(View.VISIBLE, a.findViewById(R.id.extraImageRelativeLayout).getVisibility());
        write(a, text);
        ImageView image = sent(a, text).findViewById(R.id.commentImageView);
        String url = stored(post, text).getString("yorum_resim");
        byte[] bytes = server.file(url.substring(url.lastIndexOf('/') + 1));
        Bitmap served = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(width, served.getWidth());
        assertEquals(height, served.getHeight());
        assertTrue(AppDriver.waitFor(() -> image.getDrawable() != null));
    }

    /** A left swipe over the row, as a finger would make it. */
    private static void swipeLeft(RecyclerView rv, View row) {
        float y = row.getTop() + row.getHeight() / 2f, from = rv.getWidth() * 0.9f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 8; i++)
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, from - i * rv.getWidth() * 0.1f, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 180, MotionEvent.ACTION_UP, from - rv.getWidth() * 0.8f, y, 0));
        for (int i = 0; i < 10; i++)
            AppDriver.idle();
    }

    @Test
    public void openAPostsCommentsAndPageThroughThem() throws Exception {
        String[] me = server.signIn("cm_pager");
        String owner = server.createUser("cm_pager_owner").id;
        String post = server.createPost(owner, "many comments");
        String first = server.comment(owner, post, "comment 1");
        for (int i = 2; i <= 21; i++)
            server.comment(owner, post, "comment " + i);
        server.comment(me[1], post, "a reply to 1", first);

        CommentActivity a = openComments(me, post);
        RecyclerView rv = list(a);
        assertNotNull(row(a, "comment 1"));
        assertEquals(list(a).getChildAt(1), row(a, "a reply to 1"));
        assertTrue(row(a, "a reply to 1").getPaddingLeft() > 0);
        int[] told = new int[1];
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                told[0] += count;
            }
        });
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        assertTrue(AppDriver.waitFor(() -> told[0] == 1));
        rv.scrollBy(0, rv.getHeight());
        assertTrue(AppDriver.waitFor(() -> row(a, "comment 21") != null));
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /api/comment/list?id=" + post + "&page=2&")));
    }

    @Test
    public void writeAComment() throws Exception {
        String[] me = server.signIn("cm_writer");
        String owner = server.createUser("cm_writer_owner").id;
        String post = server.createPost(owner, "say something");

        CommentActivity a = openComments(me, post);
        assertEquals(View.VISIBLE, a.findViewById(R.id.commentEmptytextView).getVisibility());
        write(a, "nice picture");
        sent(a, "nice picture");
        assertEquals(View.GONE, a.findViewById(R.id.commentEmptytextView).getVisibility());
        assertEquals("", ((EditText) a.findViewById(R.id.commnetEditText)).getText().toString());
        assertEquals(me[1], stored(post, "nice picture").getString("id"));
        assertEquals("1", new JSONObject(server.postJson(post, null)).getString("yorum_sayisi"));
        assertTrue(server.notificationsJson(owner).contains("nice picture"));
    }

    @Test
    public void writeACommentWithAPictureFromTheGallery() throws Exception {
        String[] me = server.signIn("cm_gallery");
        String post = server.createPost(server.createUser("cm_gallery_owner").id, "show me yours");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        writePicture(new FileOutputStream(picked), 64, 48);

        CommentActivity a = openComments(me, post);
        a.findViewById(R.id.commentCameraBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pictureSourceGalleryBtn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        sendWithPicture(a, post, "from my gallery", 64, 48);
    }

    @Test
    public void writeACommentWithAPictureFromTheCamera() throws Exception {
        String[] me = server.signIn("cm_camera");
        String post = server.createPost(server.createUser("cm_camera_owner").id, "take one");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        CommentActivity a = openComments(me, post);
        a.findViewById(R.id.commentCameraBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pictureSourceCameraBtn).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera writes the file behind the FileProvider uri (xml/file_paths: "camera" = external Pictures).
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("camera", output.getPathSegments().get(0));
        File shot = new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        writePicture(new FileOutputStream(shot), 48, 64);
        shadowOf(a).receiveResult(capture.intent, Activity.RESULT_OK, null);
        sendWithPicture(a, post, "just taken", 48, 64);
    }

    @Test
    public void replyToAComment() throws Exception {
        String[] me = server.signIn("cm_replier");
        String owner = server.createUser("cm_replier_owner").id;
        String post = server.createPost(owner, "ask me");
        String question = server.comment(owner, post, "any questions?");
        server.comment(owner, post, "later one");

        CommentActivity a = openComments(me, post);
        row(a, "any questions?").findViewById(R.id.replyButton).performClick();
        assertEquals("@cm_replier_owner ", ((EditText) a.findViewById(R.id.commnetEditText)).getText().toString());
        write(a, "yes, one");
        View reply = sent(a, "@cm_replier_owner yes, one");
        assertEquals(list(a).getChildAt(1), reply);
        assertTrue(reply.getPaddingLeft() > 0);
        assertEquals(question, stored(post, "@cm_replier_owner yes, one").getString("ust_id"));
    }

    @Test
    public void swipeOnesOwnCommentAwayToDeleteIt() throws Exception {
        String[] me = server.signIn("cm_deleter");
        String owner = server.createUser("cm_deleter_owner").id;
        String post = server.createPost(owner, "regrets");
        String mine = server.comment(me[1], post, "oops");
        server.comment(owner, post, "what oops?", mine);
        server.comment(owner, post, "not yours");

        CommentActivity a = openComments(me, post);
        RecyclerView rv = list(a);
        swipeLeft(rv, row(a, "not yours"));
        assertNotNull(row(a, "not yours"));
        swipeLeft(rv, row(a, "oops"));
        assertTrue(AppDriver.waitFor(() -> row(a, "oops") == null));
        assertEquals(null, row(a, "what oops?"));
        assertNotNull(row(a, "not yours"));
        assertTrue(AppDriver.waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("GET /api/comment/delete/" + mine + "?"))));
        assertEquals(null, stored(post, "oops"));
        assertEquals(null, stored(post, "what oops?"));
        assertNotNull(stored(post, "not yours"));
    }

    /** A sent reply takes its placeholder's parent, so deleting it later leaves the rows below the parent alone. */
    @Test
    public void aSentReplyDeletedBySwipeLeavesTheNextCommentAlone() throws Exception {
        String[] me = server.signIn("cm_unreplier");
        String post = server.createPost(server.createUser("cm_unreplier_owner").id, "thread");
        server.comment(me[1], post, "mine");
        server.comment(me[1], post, "also mine");

        CommentActivity a = openComments(me, post);
        RecyclerView rv = list(a);
        row(a, "mine").findViewById(R.id.replyButton).performClick();
        write(a, "and a reply");
        swipeLeft(rv, sent(a, "@cm_unreplier and a reply"));
        swipeLeft(rv, row(a, "mine"));
        assertTrue(AppDriver.waitFor(() -> row(a, "mine") == null));
        assertNotNull(row(a, "also mine"));
    }

    @Test
    public void aPostWithClosedCommentsRefusesNewOnes() throws Exception {
        String[] me = server.signIn("cm_closed");
        String owner = server.createUser("cm_closed_owner").id;
        String post = server.createPost(owner, "no comments please");
        server.comment(owner, post, "closing now");
        server.setCommentsOpen(post, false);

        CommentActivity a = openComments(me, post);
        write(a, "let me in");
        assertTrue(AppDriver.waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("POST /api/comment/create"))));
        for (int i = 0; i < 10; i++)
            AppDriver.idle();
        // GetSendCommentCallback: a refusal leaves the placeholder as it is.
        assertEquals("Gönderiliyor...", date(row(a, "let me in")));
        assertEquals(null, stored(post, "let me in"));
        assertEquals("1", new JSONObject(server.postJson(post, null)).getString("yorum_sayisi"));
    }

    /** A reply sent while the one before is still on its way goes below its own comment. */
    @Test
    public void replyToTwoCommentsOneRightAfterTheOther() throws Exception {
        String[] me = server.signIn("cm_twice");
        String owner = server.createUser("cm_twice_owner").id;
        String post = server.createPost(owner, "two questions");
        server.comment(owner, post, "first question");
        String second = server.comment(owner, post, "second question");

        CommentActivity a = openComments(me, post);
        View secondRow = row(a, "second question");
        row(a, "first question").findViewById(R.id.replyButton).performClick();
        write(a, "one");
        secondRow.findViewById(R.id.replyButton).performClick();
        write(a, "two");
        View one = sent(a, "@cm_twice_owner one");
        assertEquals(list(a).getChildAt(1), one);
        list(a).scrollToPosition(3);
        View two = sent(a, "@cm_twice_owner two");
        assertEquals(list(a).indexOfChild(row(a, "second question")) + 1, list(a).indexOfChild(two));
        assertEquals(second, stored(post, "@cm_twice_owner two").getString("ust_id"));
    }

    /** A reply hidden from others is left out, and deleting its comment by swipe takes no other row along. */
    @Test
    public void aHiddenReplyLeavesTheNextCommentAloneWhenItsCommentIsDeleted() throws Exception {
        String[] me = server.signIn("cm_hider");
        String owner = server.createUser("cm_hider_owner").id;
        String post = server.createPost(owner, "moderated");
        String mine = server.comment(me[1], post, "mine");
        server.hideComment(server.comment(owner, post, "hidden answer", mine));
        server.comment(owner, post, "next one");

        CommentActivity a = openComments(me, post);
        assertEquals(null, row(a, "hidden answer"));
        swipeLeft(list(a), row(a, "mine"));
        assertTrue(AppDriver.waitFor(() -> row(a, "mine") == null));
        assertNotNull(row(a, "next one"));
    }

    /** Pulled down, the list shows no stale rows until its first page is back; a swipe meanwhile does nothing. */
    @Test
    public void pullTheCommentsDownToRefreshThenSwipe() throws Exception {
        String[] me = server.signIn("cm_refresher");
        String post = server.createPost(server.createUser("cm_refresher_owner").id, "again");
        String mine = server.comment(me[1], post, "mine");

        CommentActivity a = openComments(me, post);
        RecyclerView rv = list(a);
        View before = row(a, "mine");
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(a.findViewById(R.id.commentSwiper))).onRefresh();
        swipeLeft(rv, before);
        assertTrue(AppDriver.waitFor(() -> row(a, "mine") != null));
        swipeLeft(rv, row(a, "mine"));
        assertTrue(AppDriver.waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("GET /api/comment/delete/" + mine + "?"))));
    }

    /** The camera's photo is read even when Android made the screen anew meanwhile; a comment sent before it shows goes without it. */
    @Test
    public void aPhotoFromTheCameraAfterTheScreenWasMadeAnew() throws Exception {
        String[] me = server.signIn("cm_anew");
        String post = server.createPost(server.createUser("cm_anew_owner").id, "one more");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        ActivityController<CommentActivity> screen = Robolectric.buildActivity(CommentActivity.class, openComments(me, post).getIntent()).setup();
        screen.get().findViewById(R.id.commentCameraBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pictureSourceCameraBtn).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(screen.get()).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new FileOutputStream(new File(screen.get().getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment())), 48, 64);
        screen.recreate();
        CommentActivity a = screen.get();
        shadowOf(a).receiveResult(capture.intent, Activity.RESULT_OK, null);
        write(a, "too soon");
        sent(a, "too soon");
        assertEquals("", stored(post, "too soon").getString("yorum_resim"));
        sendWithPicture(a, post, "now with it", 48, 64);
    }

    /** Opened to answer a comment, a reply sent before the comments arrive still answers that comment. */
    @Test
    public void aReplySentBeforeTheCommentsArrive() throws Exception {
        String[] me = server.signIn("cm_quick");
        String owner = server.createUser("cm_quick_owner").id;
        String post = server.createPost(me[1], "quick");
        String question = server.comment(owner, post, "quick question");
        AppDriver.storeSignIn(me[0], me[1]);
        AppDriver.launch(MainActivity.class);

        Intent answer = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("reply_info", question + "|cm_quick_owner|" + post);
        // unreachable for a moment, so no page can have arrived; the requests are tried again
        server.down();
        try {
            write((CommentActivity) AppDriver.start(answer, CommentActivity.class), "quick answer");
        } finally {
            server.up();
        }
        assertTrue(AppDriver.waitFor(() -> server.commentsJson(post).contains("quick answer")));
        assertEquals(question, stored(post, "@cm_quick_owner quick answer").getString("ust_id"));
    }
}
