/*
 * Drives the add tab with Robolectric and native graphics, so JPEGs written into MediaStore decode
 * to real pixels. Each test signs in a fresh user through openAdd. openAdd launches MainActivity
 * and taps the add tab. Then next() follows each started intent by building the target activity,
 * carrying the flow from AddActivity into EditPostActivity and back to MainActivity. Photos and
 * the device location are put in place before openAdd, so they are there when the add screen loads
 * them. The results are then checked on the editor's views and on the post that the static
 * StandInServer kept.
 */
package com.galnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.galnonia.isitok.Activities.AddActivity;
import com.galnonia.isitok.Activities.EditPostActivity;
import com.galnonia.isitok.Activities.MainActivity;
import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;
import com.obnelor.nocropper.CropperView;

import org.json.JSONObject;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;

import server.StandInServer;

/** The add tab: a photo from the gallery or the camera, cropped, described, tagged, placed, published. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewPostTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = AppDriver.server();
    }

    @Test
    public void galleryPhotoIsCroppedAndDescribed() throws Exception {
        // Two photos, blue at index 0 and red at index 1; picking index 1 and expecting red shows
        // that the preselected first photo was replaced.
        galleryPhotos(Color.BLUE, Color.RED);
        AddActivity add = openAdd("np_gallery");
        EditPostActivity edit = cropFromGallery(add, 1, Color.RED);

        // The square crop of the 400x300 photo is what the editor shows.
        Bitmap preview = ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.image)).getDrawable()).getBitmap();
        assertEquals(300, preview.getWidth());
        assertEquals(300, preview.getHeight());
        // near() allows for JPEG error, so a pure red centre pixel is not required.
        assertTrue(near(preview.getPixel(150, 150), Color.RED));
        ((EditText) edit.findViewById(R.id.description_edit)).setText("Red wall #np_red");
        // Tag chips appear asynchronously after the hashtag is typed, so the test waits for at
        // least one instead of checking at once.
        assertTrue(AppDriver.waitFor(() -> ((RecyclerView) edit.findViewById(R.id.tag_recycler)).getChildCount() > 0));
    }

    @Test
    public void cameraPhotoGoesOnToDescribe() throws Exception {
        AddActivity add = openAdd("np_camera");
        add.findViewById(R.id.takePictureBtn).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(add).getNextStartedActivityForResult();
        // The take-picture button must ask for a capture through ACTION_IMAGE_CAPTURE.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The host's camera app writes its shot where EXTRA_OUTPUT points, then answers RESULT_OK.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(add.getContentResolver().openOutputStream(output), 640, 480, Color.GREEN);
        // The result carries null data, so the app has to read the photo from the EXTRA_OUTPUT uri
        // it chose itself.
        shadowOf(add).receiveResult(capture.intent, Activity.RESULT_OK, null);
        EditPostActivity edit = next(add);

        Bitmap preview = ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.image)).getDrawable()).getBitmap();
        // The 640x480 shot reaches the editor at full size, unlike the square crop of the gallery
        // path.
        assertEquals(640, preview.getWidth());
        assertEquals(480, preview.getHeight());
    }

    @Test
    public void publishWithTagsPlaceTimerAndCompetition() throws Exception {
        galleryPhotos(Color.YELLOW);
        // The device is near Galata Tower.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.0257);
        here.setLongitude(28.9740);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The last known location is set before the add screen opens, so the place list can be
        // ordered by distance from it.
        AddActivity add = openAdd("np_publisher");
        EditPostActivity edit = cropFromGallery(add, 0, Color.YELLOW);
        RecyclerView places = edit.findViewById(R.id.location_recycler);
        // More than one child is needed because child 0 is the search entry and the nearby places
        // follow it.
        assertTrue(AppDriver.waitFor(() -> places.getChildCount() > 1));
        // Nearest first after the search entry; the user searches for another place instead.
        assertEquals(places.getChildAt(1), chip(places, "Galata Tower"));
        // Back from another app, the places are loaded anew, not added again.
        RecyclerView.Adapter<?> first = places.getAdapter();
        int shown = first.getItemCount();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(edit);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(edit);
        // A new adapter object shows a reload took place; an unchanged item count then shows the
        // reload did not duplicate the places.
        assertTrue(AppDriver.waitFor(() -> places.getAdapter() != first));
        assertEquals(shown, places.getAdapter().getItemCount());
        chip(places, "Konum Ara").performClick();
        ShadowActivity.IntentForResult search = shadowOf(edit).getNextStartedActivityForResult();
        // Robolectric does not run the started picker, so it is built from the editor's own intent
        // and filled in by hand.
        Activity picker = Robolectric.buildActivity(PlaceAutocompleteActivity.class, search.intent).setup().get();
        // The picker's form is read by position: the query field is child 0 and the result list is
        // child 1.
        ViewGroup form = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        EditText query = (EditText) form.getChildAt(0);
        query.setText("maiden");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = (ListView) form.getChildAt(1);
        assertTrue(AppDriver.waitFor(() -> found.getChildCount() > 0));
        found.performItemClick(found.getChildAt(0), 0, found.getItemIdAtPosition(0));
        // The picker's result code and intent are handed back to the editor as its activity
        // result, as a finished picker would return them.
        shadowOf(edit).receiveResult(search.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Maiden's Tower", ((TextView) edit.findViewById(R.id.location_container_text)).getText().toString());

        ((EditText) edit.findViewById(R.id.description_edit)).setText("Morning at the tower #np_tower");
        // Tapping a suggested tag adds it to the description; the expected text below shows it
        // appended with a trailing space: "Morning at the tower #np_tower #istanbul ".
        chip(edit.findViewById(R.id.tag_recycler), "#istanbul").performClick();
        // The chart switch is what makes the post enter the competition, which the
        // join_competition value of "1" checks below.
        edit.findViewById(R.id.chartSwitch).performClick();
        View fastComment = edit.findViewById(R.id.fastCommentSwitch), expanding = edit.findViewById(R.id.expanding_layout);
        // The fast-comment switch animates expanding_layout to a full height of 300. The sequence
        // tests reversal mid-animation both ways: on then off while opening, which must close to
        // 0, and off then on while closing, which must reopen to 300.
        fastComment.performClick();
        assertTrue(AppDriver.waitFor(() -> expanding.getHeight() > 0));
        fastComment.performClick(); // off again while it opens: it closes
        assertTrue(AppDriver.waitFor(() -> expanding.getHeight() == 0));
        fastComment.performClick();
        assertTrue(AppDriver.waitFor(() -> expanding.getHeight() == 300)); // opened
        fastComment.performClick();
        assertTrue(AppDriver.waitFor(() -> expanding.getHeight() < 300));
        fastComment.performClick(); // on again while it closes: it opens
        assertTrue(AppDriver.waitFor(() -> expanding.getHeight() == 300));
        TextView timer = edit.findViewById(R.id.time_picker_text);
        // The drag stops as soon as the timer text changes, so the wheel moves one step and shows
        // "10".
        dragWheelOneStep(edit.findViewById(R.id.time_picker), timer);
        assertEquals("10", timer.getText().toString());
        edit.findViewById(R.id.post_btn).performClick();
        MainActivity main = next(edit);

        // The stand-in keeps the photo, the description with both tags, the place, the timer and the entry.
        JSONObject post = new JSONObject(server.postJson(server.postIdsOf(server.userIdOf("np_publisher")).get(0), null));
        assertEquals("Morning at the tower #np_tower #istanbul ", post.getString("aciklama"));
        // The typed tag comes first in the etiket array, ahead of the chosen #istanbul.
        assertEquals("#np_tower", post.getJSONArray("etiket").getJSONObject(0).getString("tag_name"));
        assertEquals("Maiden's Tower", post.getJSONArray("lokasyon").getJSONObject(0).getString("location_name"));
        assertEquals("1", post.getString("join_competition"));
        // A timer was set, so the finish time must not be empty.
        assertTrue(post.getString("post_timer_finish").length() > 0);
        // It shows in the home feed with its place under the name; its tag is in discovery's grid.
        RecyclerView feed = main.findViewById(R.id.intergalactic_RV);
        // The feed must hold two items, and the new post is the one at position 1.
        assertTrue(AppDriver.waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 2));
        feed.scrollToPosition(1);
        // Scrolling only takes effect after the main looper runs, so the view holder is bound
        // before it is read.
        AppDriver.idle();
        View row = feed.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Maiden's Tower", ((TextView) row.findViewById(R.id.location_text)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.description_text)).getText().toString().contains("#np_tower"));
        ((ViewGroup) ((TabLayout) main.findViewById(R.id.ntb)).getChildAt(0)).getChildAt(1).performClick();
        assertTrue(AppDriver.waitFor(() -> AppDriver.tree(main.getWindow().getDecorView()).contains("\"#np_tower\"")));
    }

    @Test
    public void publishingOfflineShowsTheWarning() throws Exception {
        galleryPhotos(Color.CYAN);
        AddActivity add = openAdd("np_offline");
        EditPostActivity edit = cropFromGallery(add, 0, Color.CYAN);
        ((EditText) edit.findViewById(R.id.description_edit)).setText("Not sent");
        ConnectivityManager cm = (ConnectivityManager) edit.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // The network is switched off on the device and the server is also taken down, so no
        // request can succeed either way.
        server.down();
        try {
            edit.findViewById(R.id.post_btn).performClick();
            assertTrue(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        } finally {
            // The server is shared by the whole class, so it is brought back up even when the wait
            // fails; otherwise later tests would run against a down server.
            server.up();
        }
        assertEquals("Bağlantı bulunamadı! Lütfen bağlantınızı kontrol ediniz.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The failed publish must leave the user with no stored post.
        assertTrue(server.postIdsOf(server.userIdOf("np_offline")).isEmpty());
    }

    // region helpers

    /** Signs the user in (made fresh), starts the app and opens the add tab (on its camera page). */
    private static AddActivity openAdd(String username) {
        String[] me = server.signIn(username);
        AppDriver.storeSignIn(me[0], me[1]);
        // Granting storage, camera and fine location up front keeps runtime permission requests
        // from halting the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        Activity main = AppDriver.launch(MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.ntb);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        // The tab click starts AddActivity through an intent, which next() follows and builds.
        return next(main);
    }

    /**
     * On the gallery page: the first photo starts selected; picks photo [index], waits until the
     * cropper frames it (Glide loads it) and goes on with the send button to the editor.
     */
    private static EditPostActivity cropFromGallery(AddActivity add, int index, int colour) {
        ((ViewGroup) ((TabLayout) add.findViewById(R.id.addTabs)).getChildAt(0)).getChildAt(1).performClick();
        RecyclerView strip = add.findViewById(R.id.rView);
        // The photo strip fills asynchronously, so the test waits until the child at index exists.
        assertTrue(AppDriver.waitFor(() -> strip.getChildCount() > index));
        assertEquals(View.VISIBLE, strip.getChildAt(0).findViewById(R.id.selectedIndicator).getVisibility());
        strip.getChildAt(index).findViewById(R.id.galleryIView).performClick();
        CropperView cropper = add.findViewById(R.id.cropper_view);
        // Glide loads the photo asynchronously, so the test polls until the cropper's centre pixel
        // has the expected colour. That also rules out a frame still showing the preselected
        // photo.
        assertTrue(AppDriver.waitFor(() -> {
            Bitmap framed = cropper.getCroppedBitmap().getBitmap();
            return framed != null && near(framed.getPixel(framed.getWidth() / 2, framed.getHeight() / 2), colour);
        }));
        add.findViewById(R.id.send_button).performClick();
        return next(add);
    }

    /** Drags the timer wheel up, as a finger does, until it moves on to the next time. */
    private static void dragWheelOneStep(NumberPicker wheel, TextView shown) {
        CharSequence before = shown.getText();
        long t = SystemClock.uptimeMillis();
        // The drag starts at the wheel's centre; for a wheel 300 px high that is y = 150, so at
        // most 75 moves of 2 px reach the top.
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Stopping at y = 0 ends the loop even when the value never changes, and the caller's
        // assertion then fails.
        while (shown.getText().equals(before) && y > 0) {
            y -= 2;
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The release comes 1000 ms after the last move, so it should carry little speed and the
        // wheel settles on the next value instead of flinging past it.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The tag or place chip showing the text. */
    private static View chip(RecyclerView chips, String text) {
        // Only the children laid out at the moment are searched, so a chip scrolled out of view is
        // not found and the AssertionError is thrown.
        for (int i = 0; i < chips.getChildCount(); i++)
            if (((TextView) chips.getChildAt(i).findViewById(R.id.post_tag_text)).getText().toString().equals(text))
                return chips.getChildAt(i);
        throw new AssertionError("No chip " + text);
    }

    /** The same colour within JPEG's error. */
    private static boolean near(int pixel, int colour) {
        // Each channel must differ by less than 40; for example 250,3,5 counts as red 255,0,0.
        return Math.abs(Color.red(pixel) - Color.red(colour)) < 40 && Math.abs(Color.green(pixel) - Color.green(colour)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 40;
    }

    /** Photos of the given colours saved in the device's gallery (MediaStore), as a camera app saves them. */
    private static void galleryPhotos(int... colours) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (int i = 0; i < colours.length; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, "photo" + i + ".jpg");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            // Each insert gets a new MediaStore row (photo0.jpg, photo1.jpg, …) in call order, so
            // colours[i] becomes gallery photo i.
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            writeJpeg(resolver.openOutputStream(uri), 400, 300, colours[i]);
        }
    }

    private static void writeJpeg(OutputStream out, int width, int height, int colour) throws Exception {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        // The stream is closed here whatever happens, so the file is complete before the app reads
        // it; callers pass an open stream and do not close it themselves.
        try (OutputStream o = out) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, o);
        }
    }

    /** Follows the activity the given one starts (20 s at most) and returns it. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from) {
        // Polls for up to 60000 ms, letting the main looper run between checks.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            AppDriver.idle();
            // An intent started from the activity is looked for first, then one started through
            // the application context.
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next == null)
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents without a component, such as the camera capture, are taken from the queue
            // and skipped, and polling goes on.
            if (next != null && next.getComponent() != null) {
                try {
                    // The target class is loaded by name and brought through create, start and
                    // resume with the started intent.
                    return (T) Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new AssertionError("No activity started from " + from);
    }

    // endregion
}
