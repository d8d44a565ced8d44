/*
 * Drives the SDK's notifications, push token and geofence handling inside the running app, against
 * the StandInServer. A push is a c2dm broadcast carrying its data as string extras. The services
 * the app then asks for are built and run one at a time until each stops itself, and notifications
 * are read back through the NotificationManager shadow. Session and geofence payloads are picked
 * out of the server's recorded lists by SdkSessionTest.next, given the list as it was before the
 * step. The nested shadow classes, registered on the class, decode GIFs with javax.imageio, answer
 * the shadowed play-services classes from Robolectric's LocationManager and name every location as
 * Berlin.
 */
package com.pelteno.insider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnonia.AppDriver;
import com.galnonia.isitok.Activities.MainLogin;
import com.galnonia.isitok.Classes.GcmBroadcastReceiver;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.location.LocationRequest;
import com.pelteno.insider.location.LocationDatabaseHelper;
import com.pelteno.insider.services.GifPlayService;
import com.pelteno.insider.services.InsiderPollService;
import com.pelteno.insider.services.InsiderRegistrationService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.Lock;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

import server.StandInServer;

/** The SDK's pushes, push token and geofences in the running app, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = {SdkPushTest.GifMovie.class, SdkPushTest.PlayServicesClient.class, SdkPushTest.FusedLocation.class, SdkPushTest.PlaceNames.class})
public class SdkPushTest {
    // Set once before the tests from AppDriver and shared by them.
    private static StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    // Read through its shadow, which keeps the posted notifications.
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @BeforeClass
    public static void startServer() {
        server = AppDriver.server();
    }

    /** Runs the services the app has asked the host to start, as the host would; returns their classes. */
    @SuppressWarnings("unchecked")
    private List<Class<?>> runStartedServices() throws Exception {
        List<Class<?>> ran = new ArrayList<>();
        // Drains the intents passed to startService in the order they were sent. Each one is
        // built, created and given one start command (flags 0, start id 1), then waited on until
        // it calls stopSelf, so its work is over before the next runs.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent() == null) {
                continue; // Google Play services' own (advertising id): not on this device
            }
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
            Service service = Robolectric.buildService(type, started).create().startCommand(0, 1).get();
            assertTrue(AppDriver.waitFor(() -> shadowOf(service).isStoppedBySelf()));
            ran.add(type);
        }
        return ran;
    }

    /** A GCM message for this app, handed over as the host does (the c2dm broadcast); returns the services it started. */
    private List<Class<?>> push(JSONObject data) throws Exception {
        // Services left over from the launch run first, so the returned list holds only the ones
        // this push started.
        runStartedServices();
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            gcm.putExtra(key, data.getString(key));
        }
        app.sendBroadcast(gcm);
        AppDriver.idle();
        return runStartedServices();
    }

    private Notification shown() {
        // Exactly one notification must be posted; a leftover or a second notification fails here.
        assertEquals(1, shadowOf(notifications).size());
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    @Test
    public void sdkPushShowsTitleTextAndPictureAndItsTapLandsInTheAppWithItsData() throws Exception {
        AppDriver.launch(MainLogin.class);
        push(new JSONObject().put("source", "Insider").put("title", "Big news").put("message", "Look at this")
                .put("image_url", server.fileUrl("push.png")).put("camp_id", "42").put("notification_type", "Profile"));
        Notification n = shown();
        assertEquals("Big news", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Look at this", n.extras.getString(Notification.EXTRA_TEXT));
        // The big-picture bitmap in the extras is expected to be 400 px wide.
        assertEquals(400, ((Bitmap) n.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());

        n.contentIntent.send();
        // The tap opens InsiderActivity. Starting that intent through AppDriver.start must log the
        // notification_type under the Splash Activity PN tag.
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(InsiderActivity.class.getName(), tapped.getComponent().getClassName());
        AppDriver.start(tapped, MainLogin.class);
        assertEquals("onCreate: Profile", ShadowLog.getLogsForTag("Splash Activity PN").get(0).msg);
        List<String> before = server.sdkSessionStops();
        SdkSessionTest.background();
        // The campaign id then reaches the next session payload as push_log.camp_id.
        assertEquals("42", SdkSessionTest.next(before, server::sdkSessionStops).getJSONObject("push_log").getString("camp_id"));
    }

    @Test
    public void aPushOfAnotherSourceIsHandedOnToTheAppsListener() throws Exception {
        AppDriver.launch(MainLogin.class);
        // With no source key, the push is not the SDK's: the last service run is the app's
        // GcmBroadcastReceiver, and its notification shows the message.
        List<Class<?>> ran = push(new JSONObject().put("title", "isitok").put("message", "Someone rated your photo"));
        assertEquals(GcmBroadcastReceiver.class, ran.get(ran.size() - 1));
        assertEquals("Someone rated your photo", shown().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void thePushTokenIsStoredAndSentInTheSessionPayload() throws Exception {
        AppDriver.launch(MainLogin.class);
        // Launching must ask for InsiderRegistrationService among the started services.
        assertTrue(runStartedServices().contains(InsiderRegistrationService.class));
        // The default of an empty string means a missing token fails the 32-character check rather
        // than throwing.
        String token = app.getSharedPreferences("deviceToken", Context.MODE_PRIVATE).getString("device_token", "");
        assertEquals(32, token.length());
        List<String> before = server.sdkSessionStops();
        SdkSessionTest.background();
        // The same token is sent as the device_token attribute of the next session payload.
        assertEquals(token, SdkSessionTest.next(before, server::sdkSessionStops).getJSONObject("attributes").getString("device_token"));
    }

    @Test
    public void aGifPushShowsItsFirstFramePlayRunsTheFramesAndDismissingDeletesItsFile() throws Exception {
        AppDriver.launch(MainLogin.class);
        push(new JSONObject().put("source", "Insider").put("title", "Animated").put("message", "Tap play")
                .put("image_url", server.fileUrl("push.gif")));
        // The GIF is saved as the only file in the private insider_direct directory, byte for byte
        // as served.
        File[] kept = app.getDir("insider_direct", Context.MODE_PRIVATE).listFiles();
        assertEquals(1, kept.length);
        assertArrayEquals(server.file("push.gif"), Files.readAllBytes(kept[0].toPath()));
        // RemoteViews.apply inflates the expanded layout so its views can be read; the first frame
        // shown must be 64 px wide.
        View expanded = shown().bigContentView.apply(app, null);
        assertEquals("Animated", ((TextView) expanded.findViewById(R.id.notTitleTv)).getText().toString());
        Bitmap first = picture(expanded);
        assertEquals(64, first.getWidth());

        expanded.findViewById(R.id.playGifBt).performClick();
        AppDriver.idle();
        // Play asks for exactly one service, GifPlayService, which here runs until it stops
        // itself.
        assertEquals(Arrays.asList(GifPlayService.class), runStartedServices());
        // after its loops the service leaves a still of the last frame drawn, with Play shown again
        View still = shown().bigContentView.apply(app, null);
        assertEquals(View.VISIBLE, still.findViewById(R.id.playGifBt).getVisibility());
        assertFalse(first.sameAs(picture(still)));

        // Sending the delete intent, as a dismissal does, must remove the saved GIF.
        shown().deleteIntent.send();
        assertTrue(AppDriver.waitFor(() -> !kept[0].exists()));
    }

    @Test
    public void anInteractivePushBuildsItsViewAndItsClickIsLogged() throws Exception {
        AppDriver.launch(MainLogin.class);
        JSONObject item = new JSONObject().put("image_url", server.fileUrl("push.png")).put("notification_type", "Profile");
        // An interactive push of type 2 with one item. details.discovery, 17, comes back as
        // interactive_id, and the item's position, 0, comes back as item_index.
        String interactive = new JSONObject().put("type", 2).put("details", new JSONObject().put("discovery", "17"))
                .put("items", new JSONArray().put(item)).toString();
        push(new JSONObject().put("source", "Insider").put("title", "Discover").put("message", "Have a look")
                .put("camp_id", "7").put("insider_int_push", interactive));
        // The item's image is kept under the name 0_7 until the click is handled.
        File kept = new File(app.getDir("insider_direct", Context.MODE_PRIVATE), "0_7");
        assertTrue(kept.exists());
        View view = shown().bigContentView.apply(app, null);
        assertEquals(400, picture(view).getWidth());
        // For a still image the Play button is hidden.
        assertEquals(View.GONE, view.findViewById(R.id.playGifBt).getVisibility());

        // Clicking the image starts an activity; once it is handled, the kept file must go and an
        // interactive log must reach the payload.
        view.findViewById(R.id.gifIv).performClick();
        AppDriver.start(shadowOf(app).getNextStartedActivity(), MainLogin.class);
        assertTrue(AppDriver.waitFor(() -> !kept.exists()));
        List<String> before = server.sdkSessionStops();
        SdkSessionTest.background();
        JSONObject log = SdkSessionTest.next(before, server::sdkSessionStops).getJSONObject("interactive_log");
        assertEquals(0, log.getInt("item_index"));
        assertEquals(17, log.getInt("interactive_id"));
    }

    @Test
    public void withLocationOnEnteringAndLeavingAGeofenceAreReportedOnceEach() throws Exception {
        // The fence id differs from those of earlier runs, which may still be on the server.
        String fence = "sdk-fence-" + System.nanoTime();
        // The fence centre is at latitude 52.52, and 0.001 degree of latitude is about 111 m. So
        // the fixes below at 52.5201 and 52.5202 lie about 11 and 22 m north, while 52.53 and
        // 52.531 lie about 1.1 km north. That gives two fixes inside the fence then two outside,
        // which should be reported as one enter and one exit.
        server.addGeofence(fence, 52.52, 13.405, 200);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The starting fix at 52.53 is outside the fence, and the fine-location grant lets the app
        // read it.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(52.53, 13.405));
        List<String> asked = server.sdkGeofenceRequests();
        AppDriver.launch(MainLogin.class);
        // The SDK's geofence request carries that last-known latitude as the string 52.53.
        assertEquals("52.53", SdkSessionTest.next(asked, server::sdkGeofenceRequests).getJSONObject("user_location").getString("latitude"));
        // Waits until the fence appears in the SDK's location database.
        assertTrue(AppDriver.waitFor(() -> new LocationDatabaseHelper(app).checkLocation(fence)));
        Intent poll;
        // Skips started services until the poll service is found. If it was never asked for, poll
        // becomes null and the loop throws.
        do {
            poll = shadowOf(app).getNextStartedService();
        } while (!new ComponentName(app, InsiderPollService.class).equals(poll.getComponent()));
        // Unlike the services run by runStartedServices, this one is not waited on to stop.
        Robolectric.buildService(InsiderPollService.class, poll).create().startCommand(0, 1);
        AppDriver.idle();
        List<String> notices = server.sdkGeofenceNotices();
        for (double latitude : new double[]{52.5201, 52.5202, 52.53, 52.531}) {
            // Each fix goes through the LocationManager shadow to the listeners
            // FusedLocation.requestLocationUpdates registered.
            shadowOf(lm).simulateLocation(at(latitude, 13.405));
            AppDriver.idle();
        }
        assertTrue(AppDriver.waitFor(() -> server.sdkGeofenceNotices().size() >= notices.size() + 2));
        // One more idle after the two notices arrive lets any extra notice be recorded, so the
        // exact list below also rules out repeats.
        AppDriver.idle();
        List<String> reported = new ArrayList<>();
        // Only notices added after the snapshot are read.
        for (String notice : server.sdkGeofenceNotices().subList(notices.size(), server.sdkGeofenceNotices().size())) {
            JSONObject n = new JSONObject(notice);
            reported.add(n.getString("identifier") + " " + n.getString("status"));
        }
        assertEquals(Arrays.asList(fence + " enter", fence + " exit"), reported);
    }

    private static Location at(double latitude, double longitude) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        // Each fix is stamped with the current wall-clock time.
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private static Bitmap picture(View expanded) {
        // The image must be a BitmapDrawable, or the cast fails.
        return ((BitmapDrawable) ((ImageView) expanded.findViewById(R.id.gifIv)).getDrawable()).getBitmap();
    }

    /**
     * Robolectric has no GIF decoder behind android.graphics.Movie (decodeStream gives null): this
     * test's stand-in for it decodes the GIF's frames with the JDK (javax.imageio) and draws the
     * frame shown at the time set, as the platform does.
     */
    @Implements(Movie.class)
    public static class GifMovie {
        /**
         * Decoded frames in stream order; ends holds, for each frame, the time in ms at which it
         * stops showing.
         */
        private final List<BufferedImage> frames = new ArrayList<>();
        private final List<Integer> ends = new ArrayList<>();
        /**
         * Playback position in ms, set by setTime and read by draw.
         */
        private int time;

        @Implementation
        protected static Movie decodeStream(InputStream is) throws IOException {
            ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
            reader.setInput(ImageIO.createImageInputStream(is));
            // A Movie built through its long constructor, so that Shadow.extract returns this
            // class's instance for it.
            Movie movie = ReflectionHelpers.callConstructor(Movie.class, ReflectionHelpers.ClassParameter.from(long.class, 1L));
            GifMovie gif = Shadow.extract(movie);
            for (int i = 0; i < reader.getNumImages(true); i++) {
                IIOMetadataNode control = (IIOMetadataNode) ((IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0"))
                        .getElementsByTagName("GraphicControlExtension").item(0);
                gif.frames.add(reader.read(i));
                // The GIF delayTime is in hundredths of a second, so it is multiplied by 10 and
                // added to the previous end: delays 5, 5 and 10 give ends 50, 100 and 200.
                gif.ends.add((i == 0 ? 0 : gif.ends.get(i - 1)) + 10 * Integer.parseInt(control.getAttribute("delayTime")));
            }
            return movie;
        }

        @Implementation
        protected int width() {
            return frames.get(0).getWidth();
        }

        @Implementation
        protected int height() {
            return frames.get(0).getHeight();
        }

        @Implementation
        protected int duration() {
            // The last frame's end, 200 in the example above.
            return ends.get(ends.size() - 1);
        }

        @Implementation
        protected boolean setTime(int relativeMilliseconds) {
            time = relativeMilliseconds;
            // Every position is accepted.
            return true;
        }

        @Implementation
        protected void draw(Canvas canvas, float x, float y) {
            int i = 0;
            // Steps to the first frame whose end is past time, stopping at the last frame. With
            // ends 50, 100 and 200, time 120 draws frame 2, time 0 draws frame 0, and time 250
            // draws the last frame.
            while (i < frames.size() - 1 && time >= ends.get(i)) {
                i++;
            }
            BufferedImage frame = frames.get(i);
            // getRGB returns packed ARGB ints row by row, which is the layout createBitmap takes;
            // the bitmap is drawn at x, y without a paint.
            int[] argb = frame.getRGB(0, 0, frame.getWidth(), frame.getHeight(), null, 0, frame.getWidth());
            canvas.drawBitmap(Bitmap.createBitmap(argb, frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888), x, y, null);
        }
    }

    /**
     * Google Play services (the app the play-services library binds to) is not on this device, nor
     * is a geocoding service: this test's stand-ins for them answer the library's GoogleApiClient
     * (it connects at once) and FusedLocationApi from Robolectric's LocationManager (each fix the
     * test makes is handed on), and name the place at a location.
     */
    @Implements(className = "com.google.android.gms.common.api.internal.zzav", isInAndroidSdk = false)
    public static class PlayServicesClient {
        /**
         * The callbacks list handed to the shadowed class's constructor, kept for connect.
         */
        private List<GoogleApiClient.ConnectionCallbacks> callbacks;

        @Implementation
        @SuppressWarnings("unchecked")
        protected void __constructor__(Context context, Lock lock, Looper looper, ClientSettings settings, GoogleApiAvailability availability,
                Api.AbstractClientBuilder<?, ?> signIn, Map<?, ?> apis, List<?> callbacks, List<?> failed, Map<?, ?> clients,
                int autoManageId, int mode, ArrayList<?> autoManaged, boolean b) {
            // Every other constructor argument is ignored.
            this.callbacks = (List<GoogleApiClient.ConnectionCallbacks>) callbacks;
        }

        @Implementation
        protected void connect() {
            for (GoogleApiClient.ConnectionCallbacks callback : callbacks) {
                // Each callback's onConnected is posted to the main looper rather than called
                // here, so it runs when the looper next idles.
                new Handler(Looper.getMainLooper()).post(() -> callback.onConnected(null));
            }
        }

        @Implementation
        protected void disconnect() {
        }
    }

    @Implements(className = "com.google.android.gms.internal.location.zzq", isInAndroidSdk = false)
    public static class FusedLocation {
        private static LocationManager host() {
            return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        }

        @Implementation
        protected Location getLastLocation(GoogleApiClient client) {
            // The last known GPS location, which the test sets through the LocationManager shadow.
            return host().getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        @Implementation
        protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, com.google.android.gms.location.LocationListener listener) {
            // Asks for updates with no minimum time or distance, so each simulated fix reaches the
            // listener on the main looper. The method reference adapts that listener to the
            // platform's, and no PendingResult is returned.
            host().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener::onLocationChanged, Looper.getMainLooper());
            return null;
        }
    }

    @Implements(Geocoder.class)
    public static class PlaceNames {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Always a single Berlin, Germany address, whatever the coordinates or maxResults.
            Address address = new Address(Locale.GERMANY);
            address.setAdminArea("Berlin");
            address.setCountryName("Germany");
            return Collections.singletonList(address);
        }
    }
}
