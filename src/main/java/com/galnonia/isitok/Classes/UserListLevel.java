/*
 * Builds a level's comment and opinion permission maps from a JSON object, marking each key true
 * only when its string value is "1".
 */
package com.galnonia.isitok.Classes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserListLevel {

    public String level;
    public Map<String, Boolean> commentPermissions = new HashMap<>();
    public Map<String, Boolean> opinionPermissions = new HashMap<>();

    public UserListLevel(){
    }

    public UserListLevel(JSONObject object, String level){

        this.level = level;

        // The two sections are parsed separately, so a missing comment object leaves
        // commentPermissions empty while opinions still load.
        try {
            JSONObject comment = object.getJSONObject("comment");
            Iterator<String> keys = comment.keys();

            while(keys.hasNext()) {
                String key = keys.next();
                // A key whose value can't be read is skipped, and the other keys still load.
                try{
                    String code = comment.getString(key);
                    // For {"add":"1","edit":"0"}, add maps to true and edit to false; "true" or
                    // "01" would also give false.
                    Boolean value = code.equals("1");
                    commentPermissions.put(key, value);
                }
                catch (JSONException e){
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject opinion = object.getJSONObject("opinion");
            Iterator<String> keys = opinion.keys();

            while(keys.hasNext()) {
                String key = keys.next();

                try{
                    String code = opinion.getString(key);
                    Boolean value = code.equals("1");
                    opinionPermissions.put(key, value);
                }
                catch (JSONException e){}
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
