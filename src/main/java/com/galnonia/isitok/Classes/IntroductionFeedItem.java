/*
 * Fills an introduction item's fields from a JSON object, and only when that object has an active
 * key.
 */
package com.galnonia.isitok.Classes;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroductionFeedItem extends SuperFeedItem{
    public float aspectRatio;
    public int width, height;
    public String directionUrl;
    public String imageUrl;
    public Boolean active;

    public IntroductionFeedItem(JSONObject object){
        try {
            if(object.has("active")){
                // Only the integer 1 counts as active. A missing later key aborts parsing and
                // leaves the fields after it at their defaults.
                active = (object.getInt("active") == 1);
                imageUrl = object.getString("image");
                directionUrl = object.getString("url");
                width = object.getInt("width");
                height = object.getInt("height");
                // Float division, so 1080 by 540 gives 2.0; a height of 0 yields infinity or NaN,
                // not an exception.
                aspectRatio = (float)width/(float)height;
            }

        } catch (JSONException e) {
        }
    }
}
