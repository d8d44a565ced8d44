/*
 * Works as a clickable span that opens either a tag page or a user profile for the text it covers,
 * and draws that text in a fixed blue.
 */
package com.galnonia.isitok.Classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.galnonia.TagActivity;
import com.galnonia.isitok.Activities.OtherProfileActivity;
import com.pelteno.insider.Insider;

import java.util.HashMap;

public class Hashtag extends ClickableSpan {
    Context context; TextPaint textPaint;  Activity activity;Boolean openProfile= false;
    String postId;
    public Hashtag(Context context, Activity activity,boolean openProfile,String postId ) {
        this.context = context; this.activity = activity;this.openProfile = openProfile;this.postId = postId;

    }

    @Override
    public void onClick(View widget) {
        // The clicked text is the span's own range minus its first character: a span over
        // "#sunset" yields "sunset", and one over "@42" yields "42".
        Spanned s = (Spanned) ((TextView) widget).getText();
        int start = s.getSpanStart(this);
        int end = s.getSpanEnd(this);
        String myString = s.subSequence(start + 1, end).toString();

        if(!openProfile) {
            // Only the tag path parses postId, which must then be a decimal string; the profile
            // path never reads it.
            Globals.sendEvent("Post","Hashtag Click","PostId",Integer.parseInt(this.postId));
            Intent intent = new Intent(activity, TagActivity.class);
            intent.putExtra("hash_tag", myString);

            HashMap<String, Object> params = new HashMap<>();
            params.put("Hashtag_name", myString);
            Insider.Instance.setUserAttributes(params);
            // FLAG_ACTIVITY_NEW_TASK lets context start the activity even when context is not an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else{
            Intent intent = new Intent(activity, OtherProfileActivity.class);
            intent.putExtra("user_id", myString);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);}
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        textPaint = ds;
        ds.setColor(ds.linkColor);
        // setARGB runs after setColor(linkColor) and overrides it, so the span is drawn as RGB
        // 30,144,255 at full opacity.
        ds.setARGB(255,30,144,255);
    }
}
