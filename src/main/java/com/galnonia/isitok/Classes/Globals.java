/*
 * Holds app-wide static helpers and shared state: dialogs, a connectivity check, analytics events,
 * relative-time labels, escape decoding, unit and string conversions, sharing, fonts and user-type
 * badges. Post and comment text flows through getSpans, which finds '#' or '@' match ranges, then
 * setSpanComment or setSpanUname, which attach Hashtag click spans to a SpannableString.
 * addReadMore and addReadLess replace each other on the same TextView when their suffix link is
 * tapped. setmessage reads a settings JSON response into PopupMessage texts, UserTypeListContainer
 * levels and IntroductionContainer, then sets RequestManager.BASE_URL. Every field is public and
 * static, so callers must assign state such as mTracker before the helpers that read it run.
 */
package com.galnonia.isitok.Classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galnonia.R;
import com.galnonia.isitok.Helpers.PopupMessage;
import com.galnonia.isitok.Helpers.UserTypeListContainer;
import com.galnonia.isitok.RequestManager;
import com.pelteno.insider.Insider;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the class acts as a namespace and a store shared across the whole
 * process.
 */
public class Globals {

    /**
     * Not assigned in this class, so it stays null until some caller sets it.
     */
    public static SharedPreferences preferences;
    /**
     * Created when the class loads, so checkIsFollow can read selfUser.following without a null
     * check on selfUser itself.
     */
    public static UserClass selfUser = new UserClass();
    public static File postImageFile;

    /**
     * Shared bitmap slots; assigning one replaces the reference every other reader sees.
     */
    public static Bitmap avatarImg, postImage, postImageFromCamera,placeholder;
    public static Bitmap previewImage;
    public static  List<AuthorityClass> otoriteler ;

    /**
     * sendEvent, sendEventSearch and sendEventTab all dereference this, so it must be assigned
     * before the first event is sent or they throw NullPointerException.
     */
    public static Tracker mTracker;

    /**
     * A character's index in this string is its hex value, which decodeUTF8 relies on: 'A' sits at
     * index 10.
     */
    public static final String HEX_DIGITS = "0123456789ABCDEF";

    /**
     * Builds and immediately shows a two-button dialog, so the context must be able to host a
     * window, as an Activity can. The OK runnable is called directly. The cancel runnable runs
     * inside a try, so any exception it throws, including a NullPointerException when it is null,
     * is printed instead of leaving the click handler.
     */
    public static void dialogBox(String question, String okButton, String cancelButton, Context context,final Runnable dialogOK, final Runnable dialogCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(question);
        builder.setPositiveButton(okButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogOK.run();
            }
        });
        builder.setNegativeButton(cancelButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialogCancel.run();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shows a dialog with one button that only writes a log line. setCancelable(false) stops the
     * back key and outside taps from closing it, so the button, which dismisses as standard
     * AlertDialog buttons do, is the only way out.
     */
    public static void popUpDialogBox(String question, String okButton,Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(question)
                        .setCancelable(false)
                        .setPositiveButton(okButton, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Log.i("dialogBox", "dialogOK");
                            }
                        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Returns the builder rather than a shown dialog, so the caller must call create() and show().
     * The message and button label are fixed here and do not come from PopupMessage.
     */
    public static AlertDialog.Builder getInternetConnectionErrorDialog(Context context)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setMessage("Bağlantı bulunamadı! Lütfen bağlantınızı kontrol ediniz.");

        alertDialogBuilder
                .setPositiveButton("Tamam", new DialogInterface.OnClickListener() {

                    // The handler is empty, but passing a listener is still what adds the positive
                    // button, and tapping it dismisses the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        return alertDialogBuilder;
    }

    /**
     * Accepts either plain text or a raw server response. If question parses as a JSON object with
     * a "response" string, that string is shown instead; any failure is swallowed and leaves
     * question as it was. Example: {"response":"Done"} shows Done, while "Done" is shown as is.
     */
    public static void singleDialogBox(String question, String okButton, Context context) {
        try {
            JSONObject jsonObject = new JSONObject(question);
            question = jsonObject.getString("response");
        }catch (Exception ex){

        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(question)
                .setCancelable(false)
                .setPositiveButton(okButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.i("dialogBox", "dialogOK");
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Tries Wi-Fi, then mobile, then the active network, and returns true as soon as one reports
     * connected. It returns false only when all three are null or not connected. Reading network
     * state needs the ACCESS_NETWORK_STATE permission.
     */
    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Sends an analytics event with a numeric value; shareTextUrl uses it with the post id as that
     * value.
     */
    public static void sendEvent(String category, String action, String label, int value){
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }

    /**
     * Same as sendEvent, but without a value.
     */
    public static void sendEventSearch(String category, String action, String label){
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    /**
     * Sends an event carrying only a category and an action.
     */
    public static void sendEventTab(String category, String action){
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());
    }

    public static String decodeUTF8String(String unicode) {
        StringBuilder ret = new StringBuilder();
        char[] characters = unicode.toCharArray();
        for (int i = 0; i < characters.length; i++) {
            if (characters[i] != '\\' || !(i < characters.length - 5) || characters[i + 1] != 'u') {
                ret.append(characters[i]);
            } else {
                // The five post-increments plus the final read take characters i through i + 5 and
                // leave i on the last hex digit. The loop's own i++ then steps past the whole
                // six-character sequence.
                ret.append(decodeUTF8("" + characters[i++] + characters[i++] + characters[i++] + characters[i++] + characters[i++] + characters[i]));
            }
        }

        return ret.toString();
    }

    /**
     * True when the current user's following collection contains uid. It depends on
     * selfUser.following being filled in with ids in the same form as the argument.
     */
    public static boolean checkIsFollow(String uid){
        boolean isFollowing = selfUser.following.contains(uid);
        return isFollowing;
    }

    /**
     * Shows the whole text followed by a gray " daha az..." link. Tapping the link calls
     * addReadMore, so the two methods swap the same TextView back and forth. Only '#' ranges get
     * click spans here; '@' ranges stay plain.
     */
    public static void addReadLess(final String data, final TextView tvReadMoreCustomTextView, final Activity activity, final Context context, final String postId) {

        // The appended suffix is 11 characters with its leading space. The span set below covers
        // the last 10, so the link runs from its first letter to the end and the space stays
        // plain.
        final SpannableString finalSpn1 = new SpannableString(data + " daha az...");

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                addReadMore(data, tvReadMoreCustomTextView, activity, context, postId);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Drops the underline and paints the link text gray on every API level.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ds.setColor(Color.GRAY);
                }else{
                    ds.setColor(Color.GRAY);
                }
            }
        };

        // Ranges are found in data, and finalSpn1 begins with data unchanged, so each index points
        // at the same characters in the spannable.
        ArrayList<int[]> hashspans = getSpans(data,'#');
        setSpanComment(finalSpn1,hashspans,activity,context,postId);
        finalSpn1.setSpan(clickableSpan, finalSpn1.length() - 10, finalSpn1.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvReadMoreCustomTextView.setText(finalSpn1);
        // Without LinkMovementMethod, taps never reach the ClickableSpans, so neither the suffix
        // nor the hashtags would respond.
        tvReadMoreCustomTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Text under 120 characters leaves the TextView untouched, so whatever the caller set stays.
     * Longer text is cut and followed by a gray " devamı..." link that switches to addReadLess.
     * Both '#' and '@' ranges in the visible part become clickable.
     */
    public static void addReadMore(final String data, final TextView tvReadMoreCustomTextView, final Activity activity, final Context context, final String postId) {

        if (data.length() < 120) {
        } else {
            // Splitting on runs of non-letters leaves only letter runs. Spaces, digits and
            // punctuation all count as separators.
            String[] dataString = data.split("\\P{L}+");
            int maxCount = dataString.length - 1;

            int charLength = 0;

            // Adds up letter-run lengths until the total passes 120, and that total becomes the
            // cut index into data. Separators are not counted, so charLength never exceeds
            // data.length() and the substring stays in range. Example: five-letter words joined by
            // single spaces pass 120 after 25 words (125 letters), so data.substring(0, 125) shows
            // 21 whole words. If the letters never pass 120, the cut equals the total letter
            // count.
            for (int i = 0; i <= maxCount; i ++) {

                charLength = charLength + dataString[i].length();

                if (charLength > 120) {
                    break;
                }
            }
            // " devamı..." is exactly 10 characters, so the link span at length - 10 covers the
            // whole suffix, leading space included.
            final SpannableString finalSpn1 = new SpannableString(data.substring(0, charLength) + " devamı...");

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    addReadLess(data, tvReadMoreCustomTextView, activity, context, postId);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ds.setColor(Color.GRAY);
                    }else{
                        ds.setColor(Color.GRAY);
                    }

                }
            };

            // Ranges are found in the cut text, so a tag that crosses the cut only matches its
            // visible part.
            ArrayList<int[]> hashspans = getSpans(data.substring(0, charLength),'#');
            ArrayList<int[]> atspans = getSpans(data.substring(0, charLength),'@');
            setSpanComment(finalSpn1,hashspans,activity,context,postId);
            setSpanUname(finalSpn1, atspans,activity,context,postId);

            finalSpn1.setSpan(clickableSpan, finalSpn1.length() - 10, finalSpn1.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            tvReadMoreCustomTextView.setText(finalSpn1);
            tvReadMoreCustomTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    /**
     * Reads the TextView's current text, so the plain text must already be set. It then replaces
     * that text with a copy carrying '#' and '@' click spans and turns on link handling so taps
     * reach them.
     */
    public static void setTag(TextView commentText,Activity activity,Context context,String postId){
        String comment = commentText.getText().toString();

        ArrayList<int[]> spansHash = getSpans(comment,'#');
        ArrayList<int[]> spansUname= getSpans(comment,'@');
        SpannableString ss2=  new SpannableString(comment);

        setSpanComment(ss2,spansHash,activity,context,postId);
        setSpanUname(ss2,spansUname,activity,context,postId);

        commentText.setMovementMethod(LinkMovementMethod.getInstance());
        commentText.setText(ss2);
    }

    /**
     * Same as setTag, but only '@' mentions become clickable.
     */
    public static void setMention(TextView commentText,Activity activity,Context context,String postId){
        String comment = commentText.getText().toString();

        ArrayList<int[]> spansUname = getSpans(comment,'@');
        SpannableString ss2=  new SpannableString(comment);

        setSpanUname(ss2,spansUname,activity,context,postId);

        commentText.setMovementMethod(LinkMovementMethod.getInstance());
        commentText.setText(ss2);
    }

    /**
     * Returns one {start, end} pair per regex match, with start inclusive and end exclusive.
     * Example: "hi #tag" with '#' gives [3, 7]. Without the UNICODE_CHARACTER_CLASS flag, Java's
     * \w matches only ASCII letters, digits and underscore, so "#kaş" matches just "#ka" and a
     * lone "#" gives no range.
     */
    private static ArrayList<int[]> getSpans(String body,char prefix) {
        ArrayList<int[]> spans = new ArrayList<>();

        // Adding a char to a String gives a pattern such as "#\\w+". Neither '#' nor '@' has a
        // special meaning in a regex, so no quoting is needed.
        Pattern pattern = Pattern.compile(prefix+"\\w+");
        Matcher matcher = pattern.matcher(body);

        // Check all occurrences
        while (matcher.find()) {
            int[] currentSpan = new int[2];
            currentSpan[0] = matcher.start();
            currentSpan[1] = matcher.end();
            spans.add(currentSpan);
        }
        return spans;
    }

    /**
     * Attaches a new Hashtag, created with false, over each range, with span flags 0. If setSpan
     * throws, for example for a range beyond the text's end, the error is logged and the remaining
     * ranges are still processed.
     */
    private static void setSpanComment(SpannableString ss, ArrayList<int[]> spans, Activity activity, Context context, String postId) {

        for(int i = 0; i < spans.size(); i++) {
            int[] span = spans.get(i);
            int spanStart = span[0];
            int spanEnd = span[1];

            try {
                ss.setSpan(new Hashtag(context, activity,false,postId), spanStart, spanEnd, 0);
            }catch(Exception e){
                Log.e("asdasd",e.getMessage().toString());
            }
        }
    }

    /**
     * Same loop as setSpanComment, but each Hashtag is created with true. Callers use it for '@'
     * ranges.
     */
    public static void setSpanUname(SpannableString ss, ArrayList<int[]> spans, Activity activity, Context context, String postId) {

        for(int i = 0; i < spans.size(); i++) {
            int[] span = spans.get(i);
            int spanStart = span[0];
            int spanEnd = span[1];

            try {
                ss.setSpan(new Hashtag(context, activity,true,postId), spanStart, spanEnd, 0);
            }catch(Exception e){
                Log.e("asdasd",e.getMessage().toString());
            }
        }
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a label naming only the largest non-zero unit
     * of elapsed time, followed by " önce".
     */
    public static String dateCalculate(String date){

        int seconds   = 0;
        int minutes   = 0;
        int hours     = 0;
        int days      = 0;

        try {
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The pattern carries no zone, so the text is read in the device's default time zone.
            Date date2 = sdf.parse(date);
            Date date1 = new Date();
            // Positive when the timestamp is in the past and negative when it is ahead of the
            // device clock.
            Long dateResult = date1.getTime() - date2.getTime();
            days = (int) TimeUnit.MILLISECONDS.toDays(dateResult);
            // days is the whole-day count; each following line keeps only the remainder below the
            // next larger unit: hours within the day, minutes within the hour, seconds within the
            // minute.
            hours = (int) (TimeUnit.MILLISECONDS.toHours(dateResult) - TimeUnit.DAYS.toHours(days));
            minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(dateResult) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(dateResult)));
            seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(dateResult) - TimeUnit.MILLISECONDS.toMinutes(dateResult) * 60);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The largest non-zero unit wins. Example: 90,061,000 ms gives days 1, hours 1, minutes 1
        // and seconds 1, so the result is "1 gün önce".
        if(days!=0){
            date =  Integer.toString(days)+" gün önce";
        }
        else if(hours!=0){
            date =  Integer.toString(hours)+" saat önce";
        }
        else if(minutes!=0){
            date =  Integer.toString(minutes)+" dakika önce";
        }
        else if(seconds!=0){
            // A timestamp less than a minute ahead of the device clock gives zero minutes and
            // negative seconds. Example: -30,000 ms leaves seconds at -30, and the label shows 1
            // second instead.
            if(seconds<0){
                date="1 saniye önce";
            }
            else{
                date =  Integer.toString(seconds)+" saniye önce";
            }

        }else{
            // All four counts are zero when the difference is under one second or when parsing
            // failed.
            date= "Gönderiliyor";
        }

        return date;
    }

    /**
     * Same calculation and unit choice as dateCalculate, but the labels have no " önce" suffix.
     */
    public static String dateCalculateForComment(String date){

        int seconds   = 0;
        int minutes   = 0;
        int hours     = 0;
        int days      = 0;

        try {
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date2 = sdf.parse(date);
            Date date1 = new Date();
            Long dateResult = date1.getTime() - date2.getTime();
            days = (int) TimeUnit.MILLISECONDS.toDays(dateResult);
            hours = (int) (TimeUnit.MILLISECONDS.toHours(dateResult) - TimeUnit.DAYS.toHours(days));
            minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(dateResult) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(dateResult)));
            seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(dateResult) - TimeUnit.MILLISECONDS.toMinutes(dateResult) * 60);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(days!=0){
            date =  Integer.toString(days)+" gün";
        }
        else if(hours!=0){
            date =  Integer.toString(hours)+" saat";
        }
        else if(minutes!=0){
            date =  Integer.toString(minutes)+" dakika";
        }
        else if(seconds!=0){
            if(seconds<0){
                date="1 saniye";
            }
            else{
                date =  Integer.toString(seconds)+" saniye";
            }

        }else{
            date= "Gönderiliyor";
        }

        return date;
    }

    public static char decodeUTF8(String unicode) {

        if (unicode == null) {
            throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
        }
        if (!unicode.startsWith("\\u") || unicode.length() > 6) {
            throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
        }

        char result = 0;

        char[] chars = unicode.substring(2).toCharArray();
        for (char c : chars) {
            result *= 16;
            result += HEX_DIGITS.indexOf(Character.toUpperCase(c));
        }
        return result;
    }

    /**
     * Scales by density over the 160 dpi baseline. Example: 10 dp on a 480 dpi screen gives 10 * 3
     * = 30 px.
     */
    public static float convertDpToPixels(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Removes every double quote and square bracket. Example: ["a","b"] becomes a,b.
     */
    public static String cleanString(String strToClean){
        String cleanedString = strToClean.replace("\"","");
        cleanedString = cleanedString.replace("[","");
        cleanedString = cleanedString.replace("]","");
        return cleanedString;
    }


    /**
     * Reads the settings response in a fixed order. "sss", "permissions" and
     * "language"."WarningPopup" are required, and a missing one throws to the outer catch, which
     * skips everything after it. The other sections are optional.
     */
    public static void setmessage(String response){
        final String TAG = "settings_";
        Log.i(TAG, response);
        try {
            JSONObject jsonObj = new JSONObject(response);

            // This is read first, so a response without "sss" also leaves permissions, infobox and
            // every popup text unloaded.
            JSONObject sss = jsonObj.getJSONObject("sss");
            PopupMessage.setSssUrl(sss.getString("url"));

            JSONObject permissions = jsonObj.getJSONObject("permissions");
            // Each permission is parsed on its own, so one bad entry is skipped without stopping
            // the rest. Each entry becomes a UserListLevel keyed by its name and is added to the
            // shared container.
            Iterator keys = permissions.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                try {
                    JSONObject permission = permissions.getJSONObject(key);
                    UserListLevel object = new UserListLevel(permission, key);
                    UserTypeListContainer.getInstance().addUserListLevel(object);
                } catch (JSONException e) {
                    // Something went wrong!
                }
            }

            // Optional section. When present, it replaces the introduction held by
            // IntroductionContainer.
            if(jsonObj.has("infobox")){
                JSONObject infobox = jsonObj.getJSONObject("infobox");
                IntroductionFeedItem introductionFeedItem = new IntroductionFeedItem(infobox);
                IntroductionContainer.getInstance().setIntroduction(introductionFeedItem);
                Log.i("Introduction Feed Item", "The object = " + introductionFeedItem.imageUrl);
            }

            // Each popup below is updated only when its object exists and holds every field its
            // setter takes. Otherwise the values already in PopupMessage stay as they were.
            JSONObject popUpMessage = jsonObj.getJSONObject("language").getJSONObject("WarningPopup");
            if (popUpMessage.has("noConnection")) {
                JSONObject noConnection = popUpMessage.getJSONObject("noConnection");
                if (noConnection.has("text") && noConnection.has("confirm")) {
                    PopupMessage.setNoConnection(noConnection.getString("text"), noConnection.getString("confirm"));
                }
            }
            // The key is spelled with a dotted capital 'İ', so it only matches a response that
            // uses that exact character.
            if (popUpMessage.has("loginMissingİnformation")) {
                JSONObject loginMissingİnformation = popUpMessage.getJSONObject("loginMissingİnformation");
                if (loginMissingİnformation.has("text") && loginMissingİnformation.has("confirm")) {
                    PopupMessage.setLoginMissingİnformation(loginMissingİnformation.getString("text"), loginMissingİnformation.getString("confirm"));
                }
            }
            if (popUpMessage.has("registerMissingİnformation")) {
                JSONObject registerMissingİnformation = popUpMessage.getJSONObject("registerMissingİnformation");
                if (registerMissingİnformation.has("text") && registerMissingİnformation.has("confirm")) {
                    PopupMessage.setRegisterMissingİnformation(registerMissingİnformation.getString("text"), registerMissingİnformation.getString("confirm"));
                }
            }
            if (popUpMessage.has("phoneNumberNumeric")) {
                JSONObject phoneNumberNumeric = popUpMessage.getJSONObject("phoneNumberNumeric");
                if (phoneNumberNumeric.has("text") && phoneNumberNumeric.has("confirm")) {
                    PopupMessage.setPhoneNumberNumeric(phoneNumberNumeric.getString("text"), phoneNumberNumeric.getString("confirm"));
                }
            }

            if (popUpMessage.has("confidentialityAgreement")) {
                JSONObject confidentialityAgreement = popUpMessage.getJSONObject("confidentialityAgreement");
                if (confidentialityAgreement.has("text") && confidentialityAgreement.has("confirm")) {
                    PopupMessage.setConfidentialityAgreement(confidentialityAgreement.getString("text"), confidentialityAgreement.getString("confirm"));
                }
            }
            if (popUpMessage.has("sendSmsActivationCodeAgain")) {
                JSONObject sendSmsActivationCodeAgain = popUpMessage.getJSONObject("sendSmsActivationCodeAgain");
                if (sendSmsActivationCodeAgain.has("text") && sendSmsActivationCodeAgain.has("confirm")) {
                    PopupMessage.setSendSmsActivationCodeAgain(sendSmsActivationCodeAgain.getString("text"), sendSmsActivationCodeAgain.getString("confirm"));
                }
            }
            // Popups with three fields also need "cancel" before anything is stored.
            if (popUpMessage.has("doComplain")) {
                JSONObject doComplain = popUpMessage.getJSONObject("doComplain");
                if (doComplain.has("text") && doComplain.has("confirm") && doComplain.has("cancel")) {
                    PopupMessage.setDoComplain(doComplain.getString("text"), doComplain.getString("confirm"), doComplain.getString("cancel"));
                }
            }
            if (popUpMessage.has("deleteShare")) {
                JSONObject deleteShare = popUpMessage.getJSONObject("deleteShare");
                if (deleteShare.has("text") && deleteShare.has("confirm") && deleteShare.has("cancel")) {
                    PopupMessage.setDeleteShare(deleteShare.getString("text"), deleteShare.getString("confirm"), deleteShare.getString("cancel"));
                }
            }
            if (popUpMessage.has("deleteAccount")) {
                JSONObject deleteAccount = popUpMessage.getJSONObject("deleteAccount");
                if (deleteAccount.has("text") && deleteAccount.has("confirm") && deleteAccount.has("cancel")) {
                    PopupMessage.setdeleteAccount(deleteAccount.getString("text"), deleteAccount.getString("confirm"), deleteAccount.getString("cancel"));
                }
            }
            if (popUpMessage.has("photoUpload")) {
                JSONObject photoUpload = popUpMessage.getJSONObject("photoUpload");
                if (photoUpload.has("text") && photoUpload.has("confirm")) {
                    PopupMessage.setPhotoUpload(photoUpload.getString("text"), photoUpload.getString("confirm"));
                }
            }
            if (popUpMessage.has("galleryPermission")) {
                JSONObject galleryPermission = popUpMessage.getJSONObject("galleryPermission");
                if (galleryPermission.has("text") && galleryPermission.has("confirm") && galleryPermission.has("cancel")) {
                    PopupMessage.setGalleryPermission(galleryPermission.getString("text"), galleryPermission.getString("confirm"), galleryPermission.getString("cancel"));
                }
            }
            if (popUpMessage.has("cameraConnectionProblem")) {
                JSONObject cameraConnectionProblem = popUpMessage.getJSONObject("cameraConnectionProblem");
                if (cameraConnectionProblem.has("text") && cameraConnectionProblem.has("confirm")) {
                    PopupMessage.setCameraConnectionProblem(cameraConnectionProblem.getString("text"), cameraConnectionProblem.getString("confirm"));
                }
            }
            // Only a "text" field is needed here.
            if (popUpMessage.has("feedLoading")) {
                JSONObject feedLoading = popUpMessage.getJSONObject("feedLoading");
                if (feedLoading.has("text")) {
                    PopupMessage.setFeedLoading(feedLoading.getString("text"));
                }
            }
            if (popUpMessage.has("logoutConfirm")) {
                JSONObject logoutConfirm = popUpMessage.getJSONObject("logoutConfirm");
                if (logoutConfirm.has("text") && logoutConfirm.has("confirm") && logoutConfirm.has("cancel")) {
                    PopupMessage.setLogoutConfirm(logoutConfirm.getString("text"), logoutConfirm.getString("confirm"), logoutConfirm.getString("cancel"));
                }
            }
            if (popUpMessage.has("phoneNumberEmpty")) {
                JSONObject phoneNumberEmpty = popUpMessage.getJSONObject("phoneNumberEmpty");
                if (phoneNumberEmpty.has("text") && phoneNumberEmpty.has("confirm")) {
                    PopupMessage.setPhoneNumberEmpty(phoneNumberEmpty.getString("text"), phoneNumberEmpty.getString("confirm"));
                }
            }
            if (popUpMessage.has("confirmCodeEmpty")) {
                JSONObject confirmCodeEmpty = popUpMessage.getJSONObject("confirmCodeEmpty");
                if (confirmCodeEmpty.has("text") && confirmCodeEmpty.has("confirm")) {
                    PopupMessage.setConfirmCodeEmpty(confirmCodeEmpty.getString("text"), confirmCodeEmpty.getString("confirm"));
                }
            }
            if (popUpMessage.has("newPasswordEmpty")) {
                JSONObject newPasswordEmpty = popUpMessage.getJSONObject("newPasswordEmpty");
                if (newPasswordEmpty.has("text") && newPasswordEmpty.has("confirm")) {
                    PopupMessage.setNewPasswordEmpty(newPasswordEmpty.getString("text"), newPasswordEmpty.getString("confirm"));
                }
            }
            if (popUpMessage.has("passwordConfirmEmpty")) {
                JSONObject passwordConfirmEmpty = popUpMessage.getJSONObject("passwordConfirmEmpty");
                if (passwordConfirmEmpty.has("text") && passwordConfirmEmpty.has("confirm")) {
                    PopupMessage.setPasswordConfirmEmpty(passwordConfirmEmpty.getString("text"), passwordConfirmEmpty.getString("confirm"));
                }
            }

            // This entry uses "title" and the capitalised keys "Description" and "Confirm" instead
            // of the text/confirm names above.
            if (popUpMessage.has("chartWalk")) {
                JSONObject chartWalk = popUpMessage.getJSONObject("chartWalk");
                if (chartWalk.has("title") && chartWalk.has("Description") && chartWalk.has("Confirm")) {
                    PopupMessage.setChartWalk(chartWalk.getString("title"), chartWalk.getString("Description"), chartWalk.getString("Confirm"));
                }
            }

            // The friendComment entry is stored through setFastComment.
            if (popUpMessage.has("friendComment")) {
                JSONObject friendComment = popUpMessage.getJSONObject("friendComment");
                if (friendComment.has("title") && friendComment.has("Description") && friendComment.has("Confirm")) {
                    PopupMessage.setFastComment(friendComment.getString("title"), friendComment.getString("Description"), friendComment.getString("Confirm"));
                }
            }

        } catch (Exception e) {
            // Any JSON error from a required key ends up here, so the entries after it stay
            // unprocessed.
            Log.e("", "GetProfileCallback Json Parse Error" + e.getMessage());
        }

        // Runs after the try, so BASE_URL is reassigned on every call whether or not parsing
        // succeeded.
        RequestManager.BASE_URL = com.galnonia.isitok.Helpers.App.server("https://www.app-host.example/api/");

    }

    /**
     * Order: analytics event, share intent, then the "Share" tag through Insider.Instance. postid
     * must be a decimal integer because it is parsed for the event value; otherwise
     * NumberFormatException is thrown before any sharing happens.
     */
    public static void shareTextUrl(String  postid, Context context) {
        sendEvent("Post", "Share", "postId", Integer.parseInt(postid));
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, com.galnonia.isitok.Helpers.App.server("https://www.app-host.example/post/") + postid);

        share.setType("text/plain");
        // The intent is started without a chooser, so the system decides how to pick the receiving
        // app.
        context.startActivity(share);
        Insider.Instance.tagEvent("Share");
    }

    /**
     * Turns the query part of a URL into a key-to-value map and drops the "token" key. A null url
     * returns null. The url must contain '?', and each pair needs '=' followed by a value. Values
     * are not URL-decoded, and a repeated key keeps its last value. Example:
     * "list?page=2&token=x&size=10" gives {page=2, size=10}.
     */
    public static HashMap<String, String> ParseNextURLData(String url){
        HashMap<String, String> map = null;
        if (url != null) {
            String[] splitURL = url.split("\\?");
            String[] createdData = splitURL[1].split("&");
            map = new HashMap<String, String>();
            for (String data : createdData) {
                String[] splittedData = data.split("=");
                if (!splittedData[0].equals("token")){
                    map.put(splittedData[0], splittedData[1]);
                }
            }
        }
        return map;
    }

    /**
     * Each constant maps to one asset file in getfont.
     */
    public enum fontType {
        bold, reguler, medium, light,semibold,lightitalic;
    }

    /**
     * Loads a new Typeface from the application's assets on every call; nothing is cached.
     * createFromAsset throws a RuntimeException if the asset is missing.
     */
    public static Typeface getfont(Context context, fontType type) {
        Typeface mFont = null;
        switch (type) {
            case bold:
                mFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "font/montserratbold.otf");
                break;
            case reguler:
                mFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "font/montserratregular.otf");
                break;
            case medium:
                mFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "font/montserratmedium.otf");
                break;
            case light:
                mFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "font/montserratlight.otf");
                break;
            case semibold:
                mFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "font/montserratsemibold.otf");
                break;
            case lightitalic:
                mFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "font/Montserrat-LightItalic.otf");
                break;
        }
        return mFont;
    }


    /**
     * Not assigned in this class, so both stay 0 until a caller sets them.
     */
    public static int ScreenWidth;
    public static int ScreenHeight;

    /**
     * Returns the "success" field of a JSON response and false on anything else: invalid JSON, or
     * a missing or non-boolean field. org.json's getBoolean also accepts the strings "true" and
     * "false" in any case.
     */
    public static boolean responseSuccessSituation(String data){
        boolean is_success = false;
        try{
            is_success = new JSONObject(data).getBoolean("success");
        }
        catch (Exception e){
        }
        return is_success;
    }

    /**
     * A null or unrecognised type leaves the current image unchanged. "celebrity" and "boss" share
     * the same drawable.
     */
    public static void setUserTypeIcon(ImageView imageView, String type){
        if(type!=null) {
            switch (type) {
                case "verified":
                    imageView.setImageResource(R.drawable.verifiedicon);
                    break;
                case "celebrity":
                    imageView.setImageResource(R.drawable.starcelebrity);
                    break;
                case "boss":
                    imageView.setImageResource(R.drawable.starcelebrity);
                    break;
            }
        }
    }

    /**
     * setBackground exists from API 16, hence the annotation. A null or empty type leaves the
     * background unchanged, and each of the three known types gets the same border. The drawable
     * is loaded through PrefsManager.context, not the layout's own context, so that context must
     * be available when this runs.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static void setUserboarder(LinearLayout linearLayout, String type){
        if(TextUtils.isEmpty(type)){

        }else {
            switch (type) {
                case "verified":
                    linearLayout.setBackground(ContextCompat.getDrawable(PrefsManager.context,R.drawable.bossborder));
                    break;
                case "celebrity":
                    linearLayout.setBackground(ContextCompat.getDrawable(PrefsManager.context,R.drawable.bossborder));
                    break;
                case "boss":
                    linearLayout.setBackground(ContextCompat.getDrawable(PrefsManager.context,R.drawable.bossborder));
                    break;
            }
        }
    }
}
