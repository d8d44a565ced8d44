/*
 * Exercises the profile screens end to end under Robolectric on the shared server: the user's own
 * profile tab with its grid and counts, follower and following lists with paging, following and
 * blocking from another user's profile, and setting the profile picture from the gallery or the
 * camera through the crop screen. Helpers create users with distinct phone numbers, sign in and
 * launch MainActivity, pick up whichever activity was started last and start it through AppDriver,
 * and read grids and lists from the views on screen. Most checks poll with AppDriver.waitFor
 * because posts, user info and counts arrive in separate server answers. Server state is read
 * directly through userJson and notificationsJson.
 */
package com.galnonia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galnonia.isitok.Activities.FollowInfoActivity;
import com.galnonia.isitok.Activities.MainActivity;
import com.galnonia.isitok.Activities.OtherProfileActivity;
import com.galnonia.isitok.Activities.ProfilePictureCropActivity;
import com.galnonia.isitok.Classes.Globals;
import com.obnelor.nocropper.CropState;
import com.obnelor.nocropper.CropperView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

/** Own and other profiles, follows and the profile picture, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private static StandInServer server;
    /**
     * A counter kept across all tests, so every user created here gets a different phone number.
     */
    private static int phone;

    @BeforeClass
    public static void startServer() {
        server = AppDriver.server();
    }

    private static String user(String username, String tip) {
        // ++phone runs before formatting: the first call gives "90557000001" and the second gives
        // "90557000002".
        return server.createUser(username, username + "@example.com", "secret123", username + " Name", "90557" + String.format("%06d", ++phone), tip).id;
    }

    private static MainActivity signedIn(String username) {
        String[] signIn = server.signIn(username);
        AppDriver.storeSignIn(signIn[0], signIn[1]);
        return (MainActivity) AppDriver.launch(MainActivity.class);
    }

    private static View profileTab(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.ntb)).getTabAt(4).select();
        AppDriver.idle();
        return main.findViewById(R.id.profileSwipeRefresh);
    }

    /** The activity the given one started last, started and followed. */
    private static Activity next(Activity from, Class<? extends Activity> until) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Falls back to the application's record when the activity has recorded no start.
        if (intent == null)
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return AppDriver.start(intent, until);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The post ids a profile's grid shows (the tags of its visible pictures), in order. */
    private static List<String> grid(View root) {
        RecyclerView rv = root.findViewById(R.id.bottom_scrll);
        List<String> ids = new ArrayList<>();
        // Each row holds three picture slots, and only visible slots with a tag count, so a row
        // showing two posts adds two ids and skips its hidden third slot.
        for (int i = 0; i < rv.getChildCount(); i++)
            for (int id : new int[]{R.id.img1, R.id.img2, R.id.img3}) {
                View img = rv.getChildAt(i).findViewById(id);
                if (img.getVisibility() == View.VISIBLE && img.getTag() != null)
                    ids.add(img.getTag().toString());
            }
        return ids;
    }

    private static List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            names.add(text(rv.getChildAt(i), R.id.followUserName));
        return names;
    }

    /** The home feed's row of a post by this user, or null. */
    private static View feedRow(MainActivity main, String userId) {
        RecyclerView feed = main.findViewById(R.id.intergalactic_RV);
        // The list is a screen height less 300 px tall: its second row shows once scrolled to.
        if (feed != null)
            feed.scrollToPosition(1);
        // Rows are matched by the tag on the name view, which must equal the poster's user id.
        for (int i = 0; feed != null && i < feed.getChildCount(); i++) {
            View name = feed.getChildAt(i).findViewById(R.id.nametextView);
            if (name != null && userId.equals(name.getTag()))
                return feed.getChildAt(i);
        }
        return null;
    }

    /** Opens the user's profile from the name on their post in the home feed; its view. */
    private static View openFromFeed(MainActivity main, String userId) {
        assertTrue(AppDriver.waitFor(() -> feedRow(main, userId) != null));
        feedRow(main, userId).findViewById(R.id.nametextView).performClick();
        // The new profile activity's decor view serves as the root for lookups.
        View profile = next(main, OtherProfileActivity.class).getWindow().getDecorView();
        // Waiting for the follow button to show keeps tests from reading its label before the
        // screen is filled in.
        assertTrue(AppDriver.waitFor(() -> profile.findViewById(R.id.followButton).getVisibility() == View.VISIBLE));
        return profile;
    }

    private static boolean follows(String userId, String otherId) {
        try {
            // The quotes around the id keep it from matching as part of a longer id.
            return new JSONObject(server.userJson(userId)).getJSONArray("following").toString().contains("\"" + otherId + "\"");
        } catch (Exception e) {
            // Rethrown as an unchecked exception, so follows can sit inside waitFor conditions.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void profileTabShowsInfoPostsCommentedAndBookmarks() {
        String me = user("pt_owner", "user"), boss = user("pt_boss", "verified"), other = user("pt_other", "user");
        // plain is created before commented, and the grid below lists commented first.
        String plain = server.createPost(me, "plain"), commented = server.createPost(me, "commented");
        server.comment(boss, commented, "Looks fine");
        String saved = server.createPost(other, "saved");
        server.bookmark(me, saved);
        server.follow(me, other);
        // boss following the owner and the owner following other make both counts 1.
        server.follow(boss, me);

        View profile = profileTab(signedIn("pt_owner"));
        // the posts, the user's info and the counts come in separate answers
        assertTrue(AppDriver.waitFor(() -> grid(profile).size() == 2 && "pt_owner Name".equals(text(profile, R.id.name))
                && "1".equals(text(profile, R.id.follower_count)) && "1".equals(text(profile, R.id.following_count))));
        assertEquals(List.of(commented, plain), grid(profile));
        // With posts present, the empty notice stays blank.
        assertTrue(text(profile, R.id.profileEmptyTextView).isEmpty());

        profile.findViewById(R.id.commented_button).performClick();
        // Under the commented button only commented remains and plain drops out.
        assertTrue(AppDriver.waitFor(() -> grid(profile).equals(List.of(commented))));

        profile.findViewById(R.id.collections_btn).performClick();
        // The bookmarked post is the only one under collections, even though another user owns it.
        assertTrue(AppDriver.waitFor(() -> grid(profile).equals(List.of(saved))));
    }

    @Test
    public void followerAndFollowingCountsOpenTheirLists() {
        String me = user("pt_counted", "user"), followee = user("pt_followee", "user");
        server.follow(me, followee);
        for (int i = 0; i < 22; i++)
            server.follow(user("pt_fan" + i, "user"), me);
        // fan3 is followed back, so the following count is 2: followee and fan3, listed below in
        // follow order.
        server.follow(me, server.userIdOf("pt_fan3"));

        MainActivity main = signedIn("pt_counted");
        View profile = profileTab(main);
        // the two counts come in separate answers
        assertTrue(AppDriver.waitFor(() -> text(profile, R.id.follower_count).equals("22")
                && text(profile, R.id.following_count).equals("2")));

        profile.findViewById(R.id.following_count).performClick();
        RecyclerView following = next(main, FollowInfoActivity.class).findViewById(R.id.relatedUserRV);
        assertTrue(AppDriver.waitFor(() -> names(following).equals(List.of("pt_followee", "pt_fan3"))));
        // This is the label that the other-profile test shows for a user who is followed; an
        // unfollow turns it into "Takip Et".
        assertEquals("Takibi bırak", text(following.getChildAt(0), R.id.followCellButton));

        profile.findViewById(R.id.follower_count).performClick();
        RecyclerView followers = next(main, FollowInfoActivity.class).findViewById(R.id.relatedUserRV);
        // Of the 22 followers, the first page holds 20, and scrolling to the last row loads the
        // other 2.
        assertTrue(AppDriver.waitFor(() -> followers.getAdapter().getItemCount() == 20));
        followers.scrollToPosition(19);
        assertTrue(AppDriver.waitFor(() -> followers.getAdapter().getItemCount() == 22));
        // The first follower row carries the label for a user who is not followed.
        assertEquals("Takip Et", text(followers.getChildAt(0), R.id.followCellButton));
    }

    @Test
    public void profilePictureFromTheGalleryThroughTheCropScreen() throws Exception {
        String me = user("pt_picture", "user");
        String before = new JSONObject(server.userJson(me)).getString("foto");
        MainActivity main = signedIn("pt_picture");
        View profile = profileTab(main);
        // Granted before the tap, because the next lines expect the picker intent on the first
        // tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        profile.findViewById(R.id.profile_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pictureSourceGalleryBtn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The content resolver serves the server's image bytes for the picked uri, which is what
        // the app reads from the result.
        shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(server.file("infobox.png")));
        // Delivers the pick result as the picker would, with the chosen uri as the data.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        Activity crop = next(main, ProfilePictureCropActivity.class);
        CropperView cropper = crop.findViewById(R.id.cropper_view);
        // Crop is tapped only after the cropper reports a successful crop of the loaded image.
        assertTrue(AppDriver.waitFor(() -> cropper.getCroppedBitmap().getState() == CropState.SUCCESS));
        crop.findViewById(R.id.crop_button).performClick();
        assertTrue(AppDriver.waitFor(crop::isFinishing));

        String after = new JSONObject(server.userJson(me)).getString("foto");
        assertNotEquals(before, after);
        // The app writes the cropped image under its files directory with this name, and those
        // bytes must equal the file the server stored.
        byte[] uploaded = Files.readAllBytes(new File(crop.getFilesDir(), "post_image.jpg.jpg").toPath());
        // The stored file's name is the photo value after its last slash: a value ending in
        // "/abc.jpg" gives "abc.jpg".
        assertArrayEquals(uploaded, server.file(after.substring(after.lastIndexOf('/') + 1)));
    }

    @Test
    public void otherProfileFromTheFeedFollowUnfollowAndBlock() {
        String me = user("pt_fan", "user"), star = user("pt_star", "user");
        server.createPost(star, "star post");
        server.follow(me, star);
        MainActivity main = signedIn("pt_fan");

        View profile = openFromFeed(main, star);
        assertEquals("pt_star", text(profile, R.id.usernameForHeader));
        assertTrue(AppDriver.waitFor(() -> text(profile, R.id.follower_count).equals("1")));
        assertEquals("Takibi bırak", text(profile, R.id.followButton));
        // The label flips on the tap itself, before the server answers.
        profile.findViewById(R.id.followButton).performClick();
        assertEquals("Takip Et", text(profile, R.id.followButton));
        // the app keeps its own following list once the server has answered
        assertTrue(AppDriver.waitFor(() -> !follows(me, star) && !Globals.selfUser.following.contains(star)));
        profile.findViewById(R.id.back_Btn).performClick();

        View again = openFromFeed(main, star);
        // The reopened profile loads the count again and shows 0 after the unfollow.
        assertTrue(AppDriver.waitFor(() -> text(again, R.id.follower_count).equals("0")));
        assertEquals("Takip Et", text(again, R.id.followButton));
        again.findViewById(R.id.followButton).performClick();
        assertEquals("Takibi bırak", text(again, R.id.followButton));
        assertTrue(AppDriver.waitFor(() -> follows(me, star) && Globals.selfUser.following.contains(star)));
        // Following again must leave star a notification from the user.
        assertTrue(AppDriver.waitFor(() -> server.notificationsJson(star).contains("\"from\":\"" + me + "\"")));
        again.findViewById(R.id.back_Btn).performClick();

        View third = openFromFeed(main, star);
        assertTrue(AppDriver.waitFor(() -> text(third, R.id.follower_count).equals("1")));
        assertEquals("Takibi bırak", text(third, R.id.followButton));
        third.findViewById(R.id.back_Btn).performClick();

        // The post's options dialog on the feed offers blocking.
        feedRow(main, star).findViewById(R.id.option_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.blockUserButton).performClick();
        assertTrue(AppDriver.waitFor(() -> feedRow(main, star) == null));
        // Besides the feed row disappearing, the server must list star as the only blocked user.
        assertTrue(server.userJson(me).contains("\"blockedUsers\":[\"" + star + "\"]"));
    }

    @Test
    public void blockedUsersProfileShowsItsNotice() {
        String me = user("pt_blocker", "user"), troll = user("pt_troll", "user");
        server.follow(troll, me);
        // Blocking leaves the follow in place, so the follower count is still 1.
        server.block(me, troll);
        MainActivity main = signedIn("pt_blocker");
        View profile = profileTab(main);
        assertTrue(AppDriver.waitFor(() -> text(profile, R.id.follower_count).equals("1")));

        profile.findViewById(R.id.follower_count).performClick();
        RecyclerView followers = next(main, FollowInfoActivity.class).findViewById(R.id.relatedUserRV);
        assertTrue(AppDriver.waitFor(() -> names(followers).equals(List.of("pt_troll"))));
        followers.getChildAt(0).findViewById(R.id.followUserName).performClick();
        // The profile start is recorded on the list screen, which is reached through the
        // RecyclerView's context.
        Activity other = next((Activity) followers.getContext(), OtherProfileActivity.class);

        // Opening a blocked user's profile shows an alert, which the test polls for.
        assertTrue(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bu kullanıcıyı engellediniz!", shadowOf(notice).getMessage().toString());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the notice closes the profile.
        assertTrue(AppDriver.waitFor(other::isFinishing));
    }

    @Test
    public void cameraPhotoReachesTheCropScreen() throws Exception {
        user("pt_camera", "user");
        MainActivity main = signedIn("pt_camera");
        View profile = profileTab(main);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        profile.findViewById(R.id.profile_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pictureSourceCameraBtn).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(main).getNextStartedActivityForResult();
        // The capture intent names the uri the photo must be written to.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the image into the app's external Pictures directory under that uri's last path
        // segment, as a camera app would.
        Files.write(new File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()).toPath(), server.file("infobox.png"));
        // The data is null because a capture that uses EXTRA_OUTPUT returns its photo through the
        // file, not through the intent.
        shadowOf(main).receiveResult(shot.intent, Activity.RESULT_OK, null);

        CropperView cropper = next(main, ProfilePictureCropActivity.class).findViewById(R.id.cropper_view);
        assertTrue(AppDriver.waitFor(() -> cropper.getCroppedBitmap().getState() == CropState.SUCCESS));
        // crop tapped while a finger still holds the picture: nothing to send, the screen stays usable
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, so the finger is still on the picture when crop is tapped.
        cropper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        cropper.getRootView().findViewById(R.id.crop_button).performClick();
        // The picture-source dialog opened earlier ensures getLatestDialog is not null; whichever
        // dialog is latest must not be showing after the tap.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bossProfileHidesTheEmptyNoticeBackOnItsPostsTab() {
        String me = user("pt_visitor", "user"), boss = user("pt_critic", "verified");
        String post = server.createPost(boss, "critic post");
        server.follow(me, boss);
        MainActivity main = signedIn("pt_visitor");

        View profile = openFromFeed(main, boss);
        // Holds the other profile's empty notice, checked after each tab switch.
        View empty = profile.findViewById(R.id.otherProfileEmptyTextView);
        assertTrue(AppDriver.waitFor(() -> grid(profile).equals(List.of(post))));
        // the boss has commented on nobody's post
        profile.findViewById(R.id.commentedBTN).performClick();
        assertTrue(AppDriver.waitFor(() -> grid(profile).isEmpty()));
        // An empty grid under the commented button must show the notice.
        assertEquals(View.VISIBLE, empty.getVisibility());

        profile.findViewById(R.id.post_button).performClick();
        assertTrue(AppDriver.waitFor(() -> grid(profile).equals(List.of(post))));
        // the answer for an empty second page may come late and blank the notice rather than hide it
        assertTrue(empty.getVisibility() != View.VISIBLE || ((TextView) empty).getText().length() == 0);
    }
}
