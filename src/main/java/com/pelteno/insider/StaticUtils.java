/*
 * Static helpers for an Android SDK. They look up app resources by name, load images from files
 * and URLs with power-of-two downsampling, and keep files keyed by integer ids in the private
 * "insider_direct" directory. They also turn collections, arrays and maps into org.json values
 * through a recursive wrap, and send HTTP requests, keeping unsent session data in
 * SharedPreferences. Most methods catch exceptions, log them through Insider.Instance.putErrorLog
 * and return a default such as 0, null, "" or false. Shared state is a Typeface cache and a cached
 * R class name. startRequest queues a session payload through addToQueue when the network fails,
 * and popQueue later replays the queue through startRequest with isSession false, so a failed
 * replay is not queued again.
 */
package com.pelteno.insider;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.pelteno.insider.inapps.ViewHelper;
import com.pelteno.insider.receivers.DeleteGifReceiver;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaticUtils {

    /**
     * Typefaces keyed by asset path. Access goes through the synchronized block in getAsset, and
     * the shown code only adds entries, so each font is created at most once per process after a
     * successful load.
     */
    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();
    /**
     * Empty until isClassAvailable finds a class named prefix + "R"; once set, isClassAvailable
     * returns it without searching again.
     */
    public static String packageNamefoundWithR = "";

    /**
     * The check is made for the current process id and uid. res starts at -1, so an exception from
     * checkPermission yields false rather than granted.
     */
    static boolean hasFineLocationPermission(Context context) {
        int res = -1;
        try {
            res = context.checkPermission(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    android.os.Process.myPid(), android.os.Process.myUid());
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    static boolean isNonEmptyString(String str) {
        return (str != null && str.length() > 0);
    }

    /**
     * Stamps the payload with the current Unix time in seconds, which mutates the caller's object,
     * then stores its text under a key built from the current entry count. With 2 entries queued,
     * the new key is "sessionQueueSize_2". A null context stores nothing. The method is
     * synchronized so two concurrent callers in this class do not read the same count.
     */
    private static synchronized void addToQueue(JSONObject data, Context context) {
        if (context != null) {
            try {
                data.put("timestamp", System.currentTimeMillis() / 1000);
                SharedPreferences sharedPreferences = context.getSharedPreferences("session_queue", Context.MODE_PRIVATE);
                Map<String, ?> allEntries = sharedPreferences.getAll();
                int queueSize = allEntries.keySet().size();
                sharedPreferences.edit().putString("sessionQueueSize_" + queueSize, data.toString()).apply();
            } catch (Exception e) {
                Insider.Instance.putErrorLog(e);
            }
        }
    }

    /*
     * Array converter to JSONArray
	 */
    @SuppressWarnings("unchecked")
    public static JSONArray arrayToJson(Object array) throws JSONException {
        JSONArray result = new JSONArray();
        try {
            // Array.getLength and Array.get work on primitive arrays as well as object arrays, so
            // int[] elements arrive boxed. If any element fails, the exception ends the loop and
            // the elements added so far are returned.
            int length = Array.getLength(array);
            for (int i = 0; i < length; i++) {
                result.put(wrap(Array.get(array, i)));
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return result;
    }

    /**
     * Expects options already filled by a bounds-only decode. Example: a 4000x3000 image with a
     * 500x500 request gives halves of 2000x1500. At 1 both exceed 500, so it becomes 2; at 2
     * (1000, 750) it becomes 4; at 4, 500 is not above 500, so the result is 4 and the decode is
     * 1000x750. An image already within the request keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        try {
            // Raw height and width of image
            final int height = options.outHeight;
            final int width = options.outWidth;

            if (height > reqHeight || width > reqWidth) {

                final int halfHeight = height / 2;
                final int halfWidth = width / 2;

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while ((halfHeight / inSampleSize) > reqHeight
                        && (halfWidth / inSampleSize) > reqWidth) {
                    inSampleSize *= 2;
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return inSampleSize;
    }

    /**
     * result is never set to false, so an exception while checking also reports the services as
     * available.
     */
    public static boolean checkPlayServices(Context context) {
        boolean result = true;
        try {
            int checkGooglePlayServices =
                    GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            if (checkGooglePlayServices != ConnectionResult.SUCCESS) {
                return false;
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return result;
    }

    /**
     * Scans the system notification sounds. The title is lowercased but fileName is compared as
     * given, so only a lowercase fileName can match. Returns null when nothing matches.
     */
    public static Uri checkSound(Context context, String fileName) {
        Uri result = null;
        try {
            final RingtoneManager ringtoneManager = new RingtoneManager(context);
            ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
            Cursor cursor = ringtoneManager.getCursor();
            // The last matching ringtone wins
            while (cursor.moveToNext()) {
                String ringtoneID = cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
                String ringtoneUri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX);
                // The Uri is the row's base content Uri with the row id appended as a path
                // segment.
                if (cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX).toLowerCase().equals(fileName)) {
                    result = Uri.parse(ringtoneUri + "/" + ringtoneID);
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return result;
    }

    /**
     * Accepts null and swallows every failure, including Errors, because callers use it after a
     * stream is already consumed.
     */
    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Throwable t) {
            // do nothing
        }
    }

    /**
     * A null collection gives an empty array. Each element goes through wrap, so nested
     * collections and maps become nested JSON.
     */
    public static JSONArray collectionToJson(Collection collection) {
        JSONArray result = new JSONArray();
        if (collection != null) {
            try {
                for (Object o : collection) {
                    result.put(wrap(o));
                }
            } catch (Exception e) {
                Insider.Instance.putErrorLog(e);
            }
        }
        return result;
    }

    /**
     * path is a file-system path passed to BitmapFactory.decodeFile. A null path returns null
     * without logging. The first decode only fills outWidth/outHeight, and calculateInSampleSize
     * turns those into the sampling step for the second, real decode.
     */
    public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
        Bitmap result = null;
        if (path != null) {
            try {
                // First decode with inJustDecodeBounds=true to check dimensions
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                // Calculate inSampleSize
                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
                // Decode bitmap with inSampleSize set
                options.inJustDecodeBounds = false;
                result = BitmapFactory.decodeFile(path, options);
            } catch (Exception e) {
                Insider.Instance.putErrorLog(e);
            }
        }
        return result;
    }

    public static Bitmap decodeSampledBitmapFromUrl(String url, int reqWidth, int reqHeight) {
        Bitmap result = null;
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The bounds pass consumes the stream, so the URL is fetched twice: once for
            // dimensions and once for the pixels.
            InputStream stream = getStreamFromURL(url);
            BitmapFactory.decodeStream(stream, null, options);
            closeSilently(stream);
            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            stream = getStreamFromURL(url);
            result = BitmapFactory.decodeStream(stream, null, options);
            closeSilently(stream);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return result;
    }

    /**
     * Deletes every file in "insider_direct" whose name contains "_" followed by the id. The test
     * is a substring match, so id 1 also matches a name containing "_12".
     */
    public static void deleteExperimentFiles(Context context, int id) {
        try {
            File directory = context.getDir("insider_direct", Context.MODE_PRIVATE);
            if (directory != null && directory.exists()) {
                for (String f : directory.list()) {
                    //Check if name contains experiment id
                    if (f != null && f.contains("_" + id)) {
                        File toDelete = new File(directory.toString() + "/" + f);
                        toDelete.delete();
                    }
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Removes the file named by the decimal id, the same path returnLocalPath builds for
     * saveBitmap and getInputStreamFromFile. A missing file is ignored.
     */
    public static void deleteGifBitmap(Context context, int fileName) {
        try {
            ContextWrapper contextWrapper = new ContextWrapper(context);
            File directory = contextWrapper.getDir("insider_direct", Context.MODE_PRIVATE);
            if (directory != null) {
                File file = new File(directory, "" + fileName);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * The cast truncates toward zero: 10.5 dp at density 1.5 is 15.75, which becomes 15 px.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Compare-and-set loop: returns the counter's current value and advances it, retrying if
     * another thread changed it in between. A counter at 0x00FFFFFF returns that value and resets
     * to 1.
     */
    private static int generateId(AtomicInteger nextGeneratedId) {
        int result = 0;
        try {
            while (true) {
                result = nextGeneratedId.get();
                // Keep IDs within 0x00FFFFFF.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                if (nextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
            result = 0;
        }
        return result;
    }

    /**
     * Settings can return null for ANDROID_ID; that case and any exception both yield "".
     */
    public static String getAndroidId(Context context) {
        String result = "";
        try {
            result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (result != null) {
                return result;
            }
            result = "";
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return result;
    }

    //Get application version in application manifest
    public static String getAppVersion(Context context) {
        String result = "1.0";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            result = pInfo.versionName;
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return result;
    }

    /**
     * Loads a font from assets on first use and serves it from cache afterwards. A failed load is
     * not cached, so the next call retries; the failing call returns null.
     */
    public static Typeface getAsset(Context c, String fontPath) {
        synchronized (cache) {
            if (!cache.containsKey(fontPath)) {
                try {
                    Typeface t = Typeface.createFromAsset(c.getAssets(), fontPath);
                    cache.put(fontPath, t);
                } catch (Exception e) {
                    Insider.Instance.putErrorLog(e);
                    return null;
                }
            }
            return cache.get(fontPath);
        }
    }

    /**
     * Opens the file stored under the integer id and decodes it as an animated Movie. It then
     * draws the movie once onto an ARGB_8888 bitmap of the movie's width and height, producing a
     * still image. Fails to null when the file cannot be opened or decoded.
     */
    public static Bitmap getBitmapFromStream(Context context, int fileName) {
        Bitmap result = null;
        try {
            InputStream is = getInputStreamFromFile(context, fileName);
            Movie gif = Movie.decodeStream(is);
            result = Bitmap.createBitmap(gif.width(), gif.height(), Bitmap.Config.ARGB_8888);
            Canvas gifCanvas = new Canvas(result);
            gif.draw(gifCanvas, 0f, 0f);
            closeSilently(is);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return result;
    }

    //Get bitmap image from image url
    public static Bitmap getBitmapFromURL(String urlAdress) {
        try {
            URL url = new URL(urlAdress);
            HttpURLConnection connection;
            if (urlAdress.startsWith("https")) {
                connection = (HttpsURLConnection) url.openConnection();
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }
            connection.setDoInput(true);
            connection.connect();
            InputStream stream = connection.getInputStream();
            Bitmap result = BitmapFactory.decodeStream(stream);
            closeSilently(stream);
            connection.disconnect();
            return result;
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return null;
    }

    //Get value of a boolean resource by name
    public static Boolean getBooleanById(Context context, String idstr) {
        boolean result = false;
        try {
            Resources res = context.getResources();
            int id = res.getIdentifier(idstr, "bool", context.getPackageName());
            if (id != 0) {
                result = res.getBoolean(id);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return result;
    }

    //Get field id of the color whose name is stored in a string resource
    public static int getColorById(Context context, String idstr) {
        int result = 0;
        try {
            Resources res = context.getResources();
            if (getStringById(context, idstr) != null) {
                result = res.getIdentifier(getStringById(context, idstr),
                        "color", context.getPackageName());
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return result;
    }

    /**
     * From API 23, Context.getColor resolves the color against the context's theme; older levels
     * use the Resources method.
     */
    public static int getColorWrapper(Context context, int resId) {
        int result = 0;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                result = context.getColor(resId);
            } else {
                result = context.getResources().getColor(resId);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return result;
    }

    //Get device model
    public static String getDevice() {
        String result = "";
        try {
            result = Build.MODEL;
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return result;
    }

    /**
     * No zero-id check here. An unknown name gives id 0, getDimension throws, and the catch
     * returns 0. The value is in pixels, scaled from the resource's unit.
     */
    public static float getDimensionByName(Context context, String idstr) {
        float result = 0;
        try {
            Resources res = context.getResources();
            int id = res.getIdentifier(idstr, "dimen", context.getPackageName());
            result = res.getDimension(id);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return result;
    }

    /**
     * Same indirection as getColorById: the string resource idstr names the image. The app's
     * drawables are searched first, then its mipmaps; 0 means neither has it.
     */
    public static int getDrawableById(Context context, String idstr) {
        int result = 0;
        try {
            Resources res = context.getResources();
            if (getStringById(context, idstr) != null) {
                result = res.getIdentifier(getStringById(context, idstr), "drawable", context.getPackageName());
                if (result == 0) {
                    result = res.getIdentifier(getStringById(context, idstr), "mipmap", context.getPackageName());
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return result;
    }

    /**
     * Here idstr is the drawable name itself. The fallback is the platform's own "android"
     * drawables, and mipmaps are not searched.
     */
    public static int getDrawableById(String idstr, Activity activity) {
        int result = 0;
        try {
            Resources res = activity.getResources();
            if (idstr != null) {
                result = res.getIdentifier(idstr, "drawable", activity.getPackageName());
                if (result == 0) {
                    result = res.getIdentifier(idstr, "drawable", "android");
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return result;
    }

    /**
     * Like the first getDrawableById, but idStr is the resource name directly rather than a string
     * resource holding it.
     */
    public static int getDrawableByString(Context context, String idStr) {
        int result = 0;
        try {
            Resources res = context.getResources();
            result = res.getIdentifier(idStr, "drawable", context.getPackageName());
            if (result == 0) {
                result = res.getIdentifier(idStr, "mipmap", context.getPackageName());
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return result;
    }

    /**
     * Builds a reverse map from a drawable's ConstantState to its resource id, so a drawable
     * already on screen can be traced to the id it came from. The generated R class is read by
     * reflection, and each int field of its nested drawable class is loaded as a drawable. For a
     * StateListDrawable every state's drawable is mapped to the parent id. When two ids share a
     * ConstantState, the later one overwrites the earlier.
     */
    public static Map<Drawable.ConstantState, Integer> getDrawablesList(Activity act) {
        Map<Drawable.ConstantState, Integer> result = new HashMap<Drawable.ConstantState, Integer>();
        try {

            String packageName = act.getPackageName();
            // Only the app's own package.R is read, so drawables declared only under another R
            // class are not found.
            List<Class<?>> allClasses = new ArrayList<Class<?>>(Arrays.asList(Class.forName(packageName + ".R").getClasses()));

            // Both methods are looked up by reflection. If either lookup fails, the outer catch
            // returns an empty map.
            Method mStateListDrawableGetStateDrawableIndex = StateListDrawable.class.getMethod("getStateDrawable", int.class);
            Method mStateListDrawableGetStateCount = StateListDrawable.class.getMethod("getStateCount");
            for (Class<?> cls : allClasses) {
                if (cls != null && cls.getName().contains("drawable")) {
                    for (Field f : cls.getDeclaredFields()) {
                        try {
                            // The fields are static, so a null receiver reads them. A field that
                            // fails to read or load is logged and skipped without stopping the
                            // scan.
                            int drawableResId = f.getInt(null);

                            Drawable d = ContextCompat.getDrawable(act, drawableResId);
                            if (d != null) {
                                if (d instanceof StateListDrawable) {
                                    int stateCount = (int) mStateListDrawableGetStateCount.invoke(d);
                                    for (int j = 0; j < stateCount; j++) {
                                        Drawable stateDr = (Drawable) mStateListDrawableGetStateDrawableIndex.invoke(d, j);
                                        Drawable.ConstantState constantState = stateDr.getConstantState();
                                        result.put(constantState, drawableResId);
                                    }
                                } else {
                                    result.put(d.getConstantState(), drawableResId);
                                }
                            }
                        } catch (Exception ex) {
                            Insider.Instance.putErrorLog(ex);
                        }
                    }
                }
            }
        } catch (Exception ex2) {
            Insider.Instance.putErrorLog(ex2);
        }

        return result;
    }

    /**
     * Builds a broadcast that carries the stored file id as "notification_id". Only the
     * "delete_seperate_gif_broadcast" action is pointed explicitly at DeleteGifReceiver; other
     * actions stay implicit. The request code is the current time truncated to int, so successive
     * calls usually create separate PendingIntents instead of updating one through
     * FLAG_UPDATE_CURRENT.
     */
    public static PendingIntent getGifDeletePendingIntent(Context context, String action, int fileName) {
        PendingIntent result = null;
        try {
            Intent intent = new Intent(action);
            if (action.equals("delete_seperate_gif_broadcast")) {
                intent.setClass(context, DeleteGifReceiver.class);
            }
            intent.putExtra("notification_id", fileName);
            result = PendingIntent.getBroadcast(context,
                    (int) System.currentTimeMillis(),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return result;
    }

    /**
     * Returns the view id resource for the name in the app package, or 0 when absent.
     */
    public static int getIdByName(Context context, String idstr) {
        int result = 0;
        try {
            result = context.getResources().getIdentifier(idstr, "id", context.getPackageName());
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return result;
    }

    /**
     * The caller owns and must close the returned stream. A missing file is only printed, not sent
     * to putErrorLog, and null is returned.
     */
    public static InputStream getInputStreamFromFile(Context context, int fileName) {
        InputStream is = null;
        try {
            File fileToSaveBitmap = returnLocalPath(context, fileName);
            is = new FileInputStream(fileToSaveBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is;
    }

    /**
     * A missing integer resource gives 0, which callers cannot tell apart from a stored 0.
     */
    public static int getIntegerById(Context context, String idstr) {
        int result = 0;
        try {
            Resources res = context.getResources();
            int id = res.getIdentifier(idstr, "integer", context.getPackageName());
            if (id != 0) {
                result = res.getInteger(id);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return result;
    }

    //Get field id of a layout resource by name
    public static int getLayoutById(Context context, String idstr) {
        int result = 0;
        try {
            result = context.getResources().getIdentifier(idstr, "layout", context.getPackageName());
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return result;
    }

    /**
     * Breadth-first walk from view that collects views which are not ViewGroups. Each leaf without
     * an id gets one from a counter that restarts at 1 on every call. Example: a root holding a
     * TextView and a FrameLayout with an ImageView, neither leaf with an id, gives TextView id 1
     * and ImageView id 2, in that order. A root that is itself a leaf is returned alone.
     */
    public static ArrayList<View> getLeafViews(View view) {
        ArrayList<View> result = new ArrayList<View>();
        try {
            final AtomicInteger nextGeneratedId = new AtomicInteger(1);
            List<View> pendingViews = new ArrayList<View>();
            pendingViews.add(view);
            while (!pendingViews.isEmpty()) {
                // Taking from the front makes the list a FIFO queue, which gives the breadth-first
                // order of the result.
                View iteratedView = pendingViews.remove(0);
                if (!(iteratedView instanceof ViewGroup)) {
                    if (iteratedView.getId() == View.NO_ID) {
                        iteratedView.setId(generateId(nextGeneratedId));
                    }
                    result.add(iteratedView);
                } else {
                    ViewGroup iteratedGroup = (ViewGroup) iteratedView;
                    String viewName = iteratedGroup.getClass().getSimpleName();
                    // List, grid, recycler and expandable list groups are matched by simple class
                    // name and are neither descended nor added, so adapter-built item views are
                    // left out. A subclass with a different simple name is descended like any
                    // other group.
                    if (viewName == null) {

                    } else if (viewName.equals("ListView")) {

                    } else if (viewName.equals("GridView")) {

                    } else if (viewName.equals("RecyclerView")) {

                    } else if (viewName.equals("ExpandableListView")) {

                    } else {
                        for (int i = 0; i < iteratedGroup.getChildCount(); i++) {
                            pendingViews.add(iteratedGroup.getChildAt(i));
                        }
                    }
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return result;
    }

    /**
     * Measures the gap between the view's bottom and the bottom of the visible window frame. A gap
     * over 180 dp, as converted by ViewHelper.dpToPx, is taken to be something other than the bar,
     * for example an open keyboard, and the platform dimension is used instead.
     */
    public static int getNavigationBarHeight(View navBarLayout) {
        int result = 0;
        try {
            Rect r = new Rect();
            navBarLayout.getWindowVisibleDisplayFrame(r);
            result = navBarLayout.getBottom() - r.bottom;
            Context context = navBarLayout.getContext();
            if (result > ViewHelper.dpToPx(context, 180)) {
                result = getNvHeightFromResources(context);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return result;
    }

    /**
     * Returns 0 when the device reports a permanent menu key or the platform has no
     * "navigation_bar_height" dimen. Otherwise it returns that dimen in whole pixels. The menu-key
     * query is only made above API 14.
     */
    private static int getNvHeightFromResources(Context mContext) {
        boolean hasMenuKey = false;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            hasMenuKey = ViewConfiguration.get(mContext).hasPermanentMenuKey();
        }
        int id = mContext.getResources().getIdentifier(
                "navigation_bar_height", "dimen", "android");
        int result = 0;
        if (id > 0 && !hasMenuKey) {
            result = mContext.getResources().getDimensionPixelSize(id);
        }
        return result;
    }

    /**
     * Returns the user-visible Android release string.
     */
    public static String getOSVersion() {
        String result = "";
        try {
            result = Build.VERSION.RELEASE;
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return result;
    }

    /**
     * Reports whether a raw resource with that name exists in the app package. result starts true,
     * so an exception also reports it as present.
     */
    public static boolean getRawById(Context context, String idstr) {
        boolean result = true;
        try {
            if (context.getResources().getIdentifier(idstr, "raw", context.getPackageName()) == 0) {
                result = false;
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return result;
    }

    //Get session duration in seconds by in timestamp
    public static int getSessionDuration(long startSession, long endSession) {
        int hours = 0;
        int mins = 0;
        int secs = 0;
        long differenceMillis = endSession - startSession;
        try {
            hours = (int) (differenceMillis / (1000 * 60 * 60));
            mins = (int) (differenceMillis - (hours * 1000 * 60 * 60)) / (1000 * 60);
            secs = (int) (differenceMillis - (hours * 1000 * 60 * 60) - (mins * 1000 * 60)) / (1000);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return ((hours * 60 * 60) + (mins * 60) + secs);
    }

    /**
     * rawIds are string resource names: [0] a base URL, [1] a path appended to the base, [2] a
     * complete fallback URL. Config.customEndpoint, when set, replaces the base. The fallback is
     * used only when the base is empty or missing, so callers pass three names.
     */
    public static String getSessionUrl(Context context, String... rawIds) {
        String result = "";
        try {
            if (TextUtils.isEmpty(Config.customEndpoint)) {
                result = getStringById(context, rawIds[0]);
            } else {
                result = Config.customEndpoint;
            }
            // An empty or missing base means no path is appended; the full fallback URL is used
            // instead.
            if (!TextUtils.isEmpty(result)) {
                result += getStringById(context, rawIds[1]);
            } else {
                result = getStringById(context, rawIds[2]);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return result;
    }

    /**
     * The visible frame's top minus the view's top. For a view at the top of a window drawn under
     * the status bar, this is the bar's height.
     */
    public static int getStatusBarHeight(View statusBarLayout) {
        int result = 0;
        try {
            Rect r = new Rect();
            statusBarLayout.getWindowVisibleDisplayFrame(r);
            result = (r.top - statusBarLayout.getTop());
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return result;
    }

    /**
     * Opens a GET-style input connection and returns its body stream; the caller reads and closes
     * it. The connection itself is not disconnected here. Returns null when the URL is malformed
     * or the connection fails.
     */
    public static InputStream getStreamFromURL(String urlAdress) {
        try {
            URL url = new URL(urlAdress);
            HttpURLConnection connection;
            if (urlAdress.startsWith("https")) {
                connection = (HttpsURLConnection) url.openConnection();
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }
            connection.setDoInput(true);
            connection.connect();
            return connection.getInputStream();
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return null;
    }

    //Get value of a string resource by name
    public static String getStringById(Context context, String idstr) {
        String result = null;
        try {
            Resources res = context.getResources();
            int id = res.getIdentifier(idstr, "string", context.getPackageName());
            if (id != 0) {
                result = res.getString(id);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return result;
    }

    /**
     * True only when a running process whose name equals the package name has foreground
     * importance. A null process list gives false, and processes with a suffixed name such as
     * ":service" never match.
     */
    public static boolean isAppOnForeground(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return false;
    }

    /*
     * Finds the first package prefix that contains an R class and caches it.
     * */
    public static String isClassAvailable(Activity act) {
        try {
            if (TextUtils.isEmpty(packageNamefoundWithR)) {
                String activityPackage = act.getClass().getPackage().getName();
                String activityPackageName = act.getPackageName();
                Set<String> packages = new HashSet<String>();
                packages.add(activityPackageName);

                if (!activityPackage.contains(activityPackageName))
                    packages.add(activityPackage);

                for (String pkg : packages) {
                    String packagePrefix = "";
                    String[] pkgParts = pkg.split("\\.");
                    for (String s : pkgParts) {
                        packagePrefix += s + ".";
                        try {
                            Class.forName(packagePrefix + "R");
                            packageNamefoundWithR = packagePrefix + "R";
                            return packageNamefoundWithR;
                        } catch (ClassNotFoundException e) {

                        }

                    }

                }

            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return packageNamefoundWithR;
    }

    public static boolean isEmail(String email) {
        //set the email pattern string
        Pattern p = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
        //match the given string with the pattern
        Matcher m = p.matcher(email);
        //check whether match is found
        return m.find();
    }

    /**
     * Returns true on the first call only. That same call writes the flag as false, so every later
     * call returns false, and a second caller in the same first run already sees false. If reading
     * the preferences fails, false is returned and nothing is written.
     */
    public static boolean isFirstRun(Context context) {
        boolean result = true;
        SharedPreferences sharedPreferences;
        try {
            sharedPreferences = context.getSharedPreferences("com.pelteno.firstrun", Context.MODE_PRIVATE);
            boolean firstRun = sharedPreferences.getBoolean("firstrun", true);
            if (!firstRun) {//if not running first time
                result = false;
                return result;
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
            return false;
        }
        try {
            sharedPreferences.edit().putBoolean("firstrun", false).apply();
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return result;
    }

    /**
     * Accepts 6 to 14 characters, each a digit or '+', with '+' allowed anywhere. "+905551234567"
     * (13 characters) matches; "555-1234" fails on the dash.
     */
    public static boolean isPhone(String input) {//values for min and max length contains + (plus) char for international phone numbers
        //set the phone number pattern string
        Pattern p = Pattern.compile("^([0-9]|[+]){6,14}$", Pattern.CASE_INSENSITIVE);
        //match the given string with the pattern
        Matcher m = p.matcher(input);

        //check whether match is found
        return m.find();
    }

    /**
     * Decodes the file at full resolution with no sampling; a null path returns null.
     */
    private static Bitmap loadImage(String imgPath) {
        Bitmap b = null;
        try {
            if (imgPath != null) {
                File f = new File(imgPath);
                FileInputStream fs = new FileInputStream(f);
                b = BitmapFactory.decodeStream(fs);
                fs.close();
            }
        } catch (Exception ex) {
            Insider.Instance.putErrorLog(ex);
        }
        return b;
    }

    /**
     * Uses the sampled two-pass decode only when both dimensions are positive; a zero or negative
     * size loads the image at full size.
     */
    public static Bitmap loadImageFromStorage(String imgPath, int width, int height) {
        Bitmap b = null;
        if (width > 0 && height > 0) {
            b = StaticUtils.decodeSampledBitmapFromResource(imgPath, width, height);
        } else {
            b = StaticUtils.loadImage(imgPath);
        }
        return b;
    }

    /**
     * Same choice as loadImageFromStorage, but over the network. The sampled path downloads the
     * image twice.
     */
    public static Bitmap loadImageFromUrl(String imgPath, int width, int height) {
        Bitmap b = null;
        if (width > 0 && height > 0) {
            b = StaticUtils.decodeSampledBitmapFromUrl(imgPath, width, height);
        } else {
            b = StaticUtils.getBitmapFromURL(imgPath);
        }
        return b;
    }

    /**
     * Keys are cast to String. A non-String key throws, and the catch returns only the entries
     * added before it. A null map gives an empty object.
     */
    public static JSONObject mapToJson(Map<?, ?> map) {
        JSONObject result = new JSONObject();
        try {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                result.put((String) entry.getKey(), wrap(entry.getValue()));
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return result;
    }

    /**
     * Shallow copy of every top-level source key into the destination, overwriting equal keys.
     * Nested objects are placed as they are, not merged key by key.
     */
    public static void mergeJson(JSONObject destinationJson, JSONObject sourceJson) {
        try {
            Iterator<?> keys = sourceJson.keys();
            while (keys.hasNext()) {
                String key = keys.next().toString();
                destinationJson.put(key, sourceJson.get(key));
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * The int holder truncates before returning: 40 px at scaledDensity 3 is 13.33, returned as
     * 13.0.
     */
    public static float pixelsToSp(Context context, float px) {
        int sp = 0;
        try {
            float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
            sp = (int) (px / scaledDensity);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return sp;
    }

    /**
     * Resends every queued session payload to the session-stop URL built by getSessionUrl. Entries
     * are sent in the iteration order of the getAll map, which need not be queue order. Each key
     * is removed before sending, and the send uses isSession false, so a payload whose replay
     * fails is dropped instead of queued again.
     */
    public static void popQueue(Context context) {
        try {
            String urlSessionMain = getSessionUrl(context, "insider_custom_endpoint", "insider_session_custom_stop", "insider_session_stop");
            SharedPreferences sharedPreferences = context.getSharedPreferences("session_queue", Context.MODE_PRIVATE);
            Map<String, ?> allEntries = sharedPreferences.getAll();

            if (allEntries.keySet().size() > 0) {
                for (String key : allEntries.keySet()) {
                    // Iterating over the map returned by getAll lets keys be removed from the
                    // preferences during the loop. A stored value that is not valid JSON throws
                    // and ends the loop, leaving later entries queued.
                    JSONObject data = new JSONObject(sharedPreferences.getString(key, ""));
                    sharedPreferences.edit().remove(key).apply();
                    startRequest(urlSessionMain, data, context, false);
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Collapses each run of whitespace into one underscore, then lowercases: "Add  To Cart"
     * becomes "add_to_cart". A null name is logged and gives "".
     */
    public static String replaceEventName(String eventName) {
        String result = "";
        try {
            result = eventName.replaceAll("\\s+", "_").toLowerCase();
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return result;
    }

    //Returns the local file for the given id
    private static File returnLocalPath(Context context, int id) {
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("insider_direct", Context.MODE_PRIVATE);
        return new File(directory, "" + id);
    }

    /**
     * Copies the stream's raw bytes, without decoding, into the file for the id, replacing any
     * earlier content, 1 KB per read. Both streams are closed in finally, including the caller's
     * input. Failures are printed only and not reported through putErrorLog.
     */
    public static void saveBitmap(Context context, InputStream in, int fileName) {
        FileOutputStream out = null;
        try {
            File fileToSaveBitmap = returnLocalPath(context, fileName);
            out = new FileOutputStream(fileToSaveBitmap);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception exToCloseStreams) {
                    exToCloseStreams.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception exToCloseStreams) {
                    exToCloseStreams.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the bitmap as PNG into "insider_direct" and returns its absolute path. If a file with
     * that name already exists, the path is returned without writing, so the stored image is kept.
     * A null bitmap, or a failure while writing or closing, returns "".
     */
    public static String saveToInternalStorage(Bitmap bitmapImage, Context context, String imageName) {
        String result = "";
        try {
            ContextWrapper cw = new ContextWrapper(context);
            if (cw == null || bitmapImage == null) {
                return result;
            }
            // Creates a file to our 'insider_direct' directory
            File directory = cw.getDir("insider_direct", Context.MODE_PRIVATE);
            if (directory == null) {
                return result;
            }
            // The path is built before writing so that the early return for an existing file can
            // still hand it back.
            result = directory.getAbsolutePath() + "/" + imageName;
            File file = new File(directory, imageName);
            if (file == null) {
                return result;
            }
            // Check if file exists
            if (file.exists()) {
                return result;
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // Use the compress method on the BitMap object to write image to the OutputStream
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (Exception e) {
                result = "";
                Insider.Instance.putErrorLog(e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        result = "";
                        Insider.Instance.putErrorLog(e);
                    }
                }
            }
        } catch (Exception ex) {
            result = "";
            Insider.Instance.putErrorLog(ex);
        }
        return result;
    }

    /**
     * Below API 11 the older text ClipboardManager stores the text directly. Newer levels wrap it
     * in a plain-text ClipData with an empty label.
     */
    @SuppressWarnings("deprecation")
    public static void setClipboard(Context context, String text) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", text);
                clipboard.setPrimaryClip(clip);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * The payload always has "udid" and "partner_name"; "first_run" is added only when true, never
     * as false.
     */
    public static JSONObject setPayloadForGetInApp(Context context, boolean firstRun) {
        //Prepare payload
        JSONObject payloadObject = new JSONObject();
        try {
            payloadObject.put("udid", getAndroidId(context));
            if (firstRun) {
                payloadObject.put("first_run", true);
            }
            payloadObject.put("partner_name", Config.partnerName);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return payloadObject;
    }

    /**
     * Passes the experiment setting under the caller's key and the one-by-one flag as
     * "keepActivity" to the in-app activity.
     */
    public static void startInappActivity(Activity activity,
                                          String experimentSettingsKey, String experimentSettingsVal, boolean oneByOneInApp) {
        try {
            Intent intent = new Intent(activity, InsiderInappActivity.class);
            intent.putExtra(experimentSettingsKey, experimentSettingsVal);
            intent.putExtra("keepActivity", oneByOneInApp);
            activity.startActivity(intent);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Sends data to url and returns the response body, or "" for a non-200 status or any failure.
     * Network-level failures (unknown host, timeout, refused connection, TLS handshake) queue the
     * payload through addToQueue only when isSession is true. Every other exception is logged and
     * the payload is discarded.
     */
    public static String startRequest(String url, JSONObject data, Context context, boolean isSession) {
        HttpURLConnection conn;
        String result = "";
        try {
            // With a custom endpoint set, the text of the "insider_custom_endpoint" string
            // resource inside url is replaced by that endpoint, so stored URLs built from the
            // resource are redirected.
            if (!TextUtils.isEmpty(Config.customEndpoint)) url = url.replace(getStringById(context, "insider_custom_endpoint"), Config.customEndpoint);
            URL adress = new URL(url);
            if (url.startsWith("https")) {
                conn = (HttpsURLConnection) adress.openConnection();
            } else {
                conn = (HttpURLConnection) adress.openConnection();
            }

            int timeoutValue = 10000;
            String method = "POST";
            // URL substrings pick the timeouts and method. Most calls are POST with 10 s.
            // "social/view" keeps POST but waits only 500 ms. "predictive" uses GET with 2 s and
            // sends no body.
            if (url.contains("social/view")) {
                timeoutValue = 500;
            } else if (url.contains("predictive")) {
                timeoutValue = 2000;
                method = "GET";
            }
            conn.setReadTimeout(timeoutValue);
            conn.setConnectTimeout(timeoutValue);
            //Set Request Type
            conn.setRequestMethod(method);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // Only non-GET requests write the JSON body as UTF-8. The Content-Type header is set
            // for GET too.
            if (!method.equals("GET")) {
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(data.toString());
                writer.flush();
                writer.close();
                os.close();
            }

            // Only HTTP 200 is read. The lines are joined without separators, so multi-line bodies
            // lose their line breaks.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                result = response.toString();
            } else {
                result = "";
            }
            conn.disconnect();
        } catch (UnknownHostException | SocketTimeoutException | ConnectException e) {
            if (isSession) {
                addToQueue(data, context);
            }
        } catch (SSLHandshakeException sslException) {
            if (isSession) {
                addToQueue(data, context);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return result;
    }

    /**
     * Parses json into an object. Input that is null or not valid JSON is replaced by an object
     * with empty "inapps", "experiments" and "apps" arrays and false "analytics_status" and
     * "sdk_disabled", so callers get those keys instead of null.
     */
    public static JSONObject validateJson(String json) {
        JSONObject result = null;
        try {
            result = new JSONObject(json);
        } catch (Exception e) {
            try {
                result = new JSONObject("{\"inapps\":[],\"experiments\":[],\"analytics_status\":false,\"sdk_disabled\":false,\"apps\":[]}"); //Ensure empty return
            } catch (Exception ex) {
                // NOP should not get here
            }
        }
        return result;
    }

    /**
     * Converts one value for JSON, recursing through collectionToJson, arrayToJson and mapToJson
     * for nested data. JSON values, boxed primitives, Character and String pass through unchanged.
     * Other types from java.* packages, such as a java.util.Date, become their toString text. Any
     * other object, or one whose class has no package, becomes null.
     */
    private static Object wrap(Object o) {
        Object result = null;
        try {
            if (o == null) {
                return null;
            }
            if (o instanceof JSONArray || o instanceof JSONObject) {
                return o;
            }
            // Collections are tested before arrays and maps; Map does not implement Collection, so
            // the order only matters for classes that are both.
            if (o instanceof Collection) {
                return collectionToJson((Collection) o);
            } else if (o.getClass().isArray()) {
                return arrayToJson(o);
            }
            if (o instanceof Map) {
                return mapToJson((Map) o);
            }
            if (o instanceof Boolean ||
                    o instanceof Byte ||
                    o instanceof Character ||
                    o instanceof Double ||
                    o instanceof Float ||
                    o instanceof Integer ||
                    o instanceof Long ||
                    o instanceof Short ||
                    o instanceof String) {
                return o;
            }
            if (o.getClass().getPackage().getName().startsWith("java.")) {
                return o.toString();
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return result;
    }
}
