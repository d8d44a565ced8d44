/*
 * Models a user profile with its follow lists and a profile photo loaded into a bound view. It
 * also sends follow and unfollow requests for the current user. Those requests carry both user
 * IDs, and their callbacks set isFollowedByCurrentUser only on a success response, then notify
 * FollowUnfollowObserver either way.
 */
package com.galnonia.isitok.Classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galnonia.R;
import com.galnonia.isitok.Fragments.ReqType;
import com.galnonia.isitok.Helpers.FollowUnfollowObserver;
import com.galnonia.isitok.RequestManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserClass implements Serializable {
    public UserClass()
    {

    }
    public String userID;
    public String email;
    public String namesurname;
    public Bitmap photo;

    /**
     * Only following starts as a mutable list; follower, bookmarkPosts and opinions stay null
     * until assigned.
     */
    public List<String> following = new ArrayList<>();
    public String[] follower;
    public String[] bookmarkPosts;

    public String token;
    public String userName;
    public String about;
    public String active;
    public String birthday;
    public String photoURL;
    public String lastOnlineDate;
    public ImageView imgView;
    public String userType;
    public String country;
    public String city;
    public String gender;
    public String userListLevel;
    public String score;
    public String followingCount;
    public String followerCount;
    public String smsVerified;
    public String smsCode;
    public String registerDate;
    public String phone;
    public String address;
    public String headerPhoto;
    public String facebookID;
    public String webSiteURL;
    public String town;
    public double point;
    public Boolean isFollowedByCurrentUser = false;
    public Boolean isBlocked = false;

    public Map<String, String> opinions;

    public void addFollowing(String id){
        following.add(id);
    }

    public void discardFollowing(String uid){
        // uid must be present, since indexOf gives -1 otherwise and remove(-1) throws
        // IndexOutOfBoundsException. Only the first match is removed, so a duplicated ID remains
        // once.
        int index = following.indexOf(uid);
        following.remove(index);
    }

    public void getImage(Context context){
        // imgView must be bound before this call, and the placeholder shows until the download
        // finishes.
        imgView.setImageResource(R.drawable.placeholder);
        ViewGroup.LayoutParams params = imgView.getLayoutParams();
        params.height = imgView.getHeight();
        // Both sides take the view's height to keep it square. Before layout, getHeight returns 0.
        params.width = imgView.getHeight();
        RequestManager.getInstance().MakeRequest(photoURL, ReqType.IMAGE, null, null, context, "postDownloadCallback", this);
    }

    public void postDownloadCallback(Bitmap b){
        photo = b;
        imgView.setImageBitmap(b);
        ViewGroup.LayoutParams params = imgView.getLayoutParams();
        params.height = imgView.getHeight();
        params.width = imgView.getHeight();
        // Reapplies the square size using the height measured now, and commits it with
        // setLayoutParams.
        imgView.setLayoutParams(params);
    }

    public void followRequest(){
        Map<String, String>params = new HashMap<>();
        // Globals.selfUser must be set. The request pairs the current user's ID with this user's
        // ID.
        params.put("takip_eden", Globals.selfUser.userID);
        params.put("takip_edilen", userID);

        RequestManager.getInstance().MakeRequest("follower/follow", ReqType.POST, null, params, this, "GetFollowCallback", null);
    }

    public void unfollowRequest(){
        Map<String, String>params = new HashMap<>();
        params.put("takip_eden", Globals.selfUser.userID);
        params.put("takip_edilen", userID);

        RequestManager.getInstance().MakeRequest("follower/unfollow", ReqType.POST, null, params, this, "GetUnfollowCallback", null);
    }

    public void GetFollowCallback(String data){
        // status stays false when the body is not JSON or lacks a boolean success, so a failed
        // call leaves the flag unchanged.
        boolean status = false;
        try {
            JSONObject jsonObject = new JSONObject(data);
            status = jsonObject.getBoolean("success");
        } catch (Exception e) {
        }

        if(status){
            isFollowedByCurrentUser = true;
        }

        // Observers are told after every response, whether it succeeded or not.
        FollowUnfollowObserver.getInstance().updateFollowUnfollow();
    }

    /**
     * Mirrors GetFollowCallback, clearing the flag only on success.
     */
    public void GetUnfollowCallback(String data){
        boolean status = false;
        try {
            JSONObject jsonObject = new JSONObject(data);
            status = jsonObject.getBoolean("success");
        } catch (Exception e) {
        }

        if(status){
            isFollowedByCurrentUser = false;
        }

        FollowUnfollowObserver.getInstance().updateFollowUnfollow();
    }

    /**
     * Servisten "null" metni olarak gelen alanları boş string yapar.
     */
    public void nullCheck(){
        // Every listed field must be non-null, or equals throws NullPointerException. The
        // comparison is exact, so "NULL" or " null" are kept, and unlisted fields such as userName
        // are left as they are.
        if(userID.equals("null"))
            userID = "";
        if(email.equals("null"))
            email = "";
        if(namesurname.equals("null"))
            namesurname = "";
        if(birthday.equals("null"))
            birthday = "";
        if(gender.equals("null"))
            gender = "";
        if(about.equals("null"))
            about = "";
        if(active.equals("null"))
            active = "";
        if(country.equals("null"))
            country = "";
        if(city.equals("null"))
            city = "";
        if(town.equals("null"))
            town = "";
        if(address.equals("null"))
            address = "";
        if(photoURL.equals("null"))
            photoURL = "";
        if(headerPhoto.equals("null"))
            headerPhoto = "";
        if(facebookID.equals("null"))
            facebookID = "";
        if(lastOnlineDate.equals("null"))
            lastOnlineDate = "";
        if(smsCode.equals("null"))
            smsCode = "";
        if(smsVerified.equals("null"))
            smsVerified = "";
        if(webSiteURL.equals("null"))
            webSiteURL = "";
    }
}
