/*
 * setUserId chooses an endpoint from the ProfileType and asks RequestManager to call
 * GetPostCallback by name with page 1. GetPostCallback parses response.objects into HomeFeedItems
 * and binds a new PostRecyclerAdapter to rv. onCreateView must have created rv before a response
 * arrives. The context saved by setUserId is the one the adapter gets.
 */
package com.galnonia.isitok.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnonia.R;
import com.galnonia.isitok.Adapters.PostRecyclerAdapter;
import com.galnonia.isitok.Classes.HomeFeedItem;
import com.galnonia.isitok.Classes.LocationClass;
import com.galnonia.isitok.Classes.ProfileType;
import com.galnonia.isitok.Classes.TagClass;
import com.galnonia.isitok.Classes.UserClass;
import com.galnonia.isitok.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a user's posts in a three-column grid. Data is fetched through setUserId and shown in this
 * fragment's rv.
 */
public class PostGridFragment extends Fragment {
    /**
     * Created fresh in each onCreateView, and GetPostCallback binds its adapter to it.
     */
    public RecyclerView rv;
    private String userId;
    private Context mContext;


    /**
     * Each response replaces the adapter with only the items it holds. A JSONException anywhere
     * drops the whole response and leaves the grid as it was.
     */
    public void GetPostCallback(String response) {

        try {
            ArrayList<HomeFeedItem> items = new ArrayList<>();
            JSONObject json = new JSONObject(response).getJSONObject("response");
            JSONArray arr = json.getJSONArray("objects");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);

                HomeFeedItem item = new HomeFeedItem();
                UserClass user = new UserClass();
                user.userID = obj.getString("user_id");
                user.userName = obj.getString("username");
                user.userType = obj.getString("user_type");
                // Placeholder size in photo URLs becomes 250x250, so ".../__W__x__H__/p.jpg" turns
                // into ".../250x250/p.jpg".
                user.photoURL = obj.getString("user_foto").replace("__W__x__H__","250x250");
                item.postID = obj.getString("id");
                item.postDescription = obj.getString("aciklama");
                item.postImageURL = obj.getString("foto").replace("__W__x__H__","250x250");
                item.postScore = obj.getString("score");
                item.postDate = obj.getString("kayit_tarihi");
                // lokasyon is either the string "false" or an array. Only its first element is
                // read, for id, lat, long and location_name.
                if (!obj.getString("lokasyon").equals("false")) {
                    item.location = new LocationClass(obj.getJSONArray("lokasyon").getJSONObject(0).getString("id"), Double.parseDouble(obj.getJSONArray("lokasyon").getJSONObject(0).getString("lat")), Double.parseDouble(obj.getJSONArray("lokasyon").getJSONObject(0).getString("long")), obj.getJSONArray("lokasyon").getJSONObject(0).getString("location_name"));
                }
                // etiket is either "false" or an array. An empty array leaves item.tags unset, and
                // otherwise each entry gives one TagClass in order.
                if (!obj.getString("etiket").equals("false")) {
                    JSONArray tagArr = obj.getJSONArray("etiket");
                    if (tagArr.length() > 0) {
                        TagClass[] tags = new TagClass[tagArr.length()];
                        for (int j = 0; j < tagArr.length(); j++) {
                            tags[j] = new TagClass(tagArr.getJSONObject(j).getString("id"),
                                    tagArr.getJSONObject(j).getString("tag_name"));
                        }
                        item.tags = tags;
                    }
                }
                item.postCommentCount = obj.getString("yorum_sayisi");
                // Like and dislike counts come from the integer fields like and unlike of the
                // opinion object.
                item.likeCount = obj.getJSONObject("opinion").getInt("like");
                item.dislikeCount = obj.getJSONObject("opinion").getInt("unlike");
                item.user = user;
                items.add(item);
            }
            rv.setAdapter(new PostRecyclerAdapter(items, mContext));


        } catch (JSONException ex) {


        }


    }

    @Override
    public View onCreateView
            (LayoutInflater inflater,
             @Nullable ViewGroup container,
             Bundle savedInstanceState)
    {
        inflater.inflate(R.layout.post_grid_layout, container, false);
        rv = new RecyclerView(getActivity());

        // A span count of 3 gives the three-column grid.
        rv.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        return rv;
    }

    /**
     * Only page 1 is requested. A profileType other than POST, VOTES or COLLECTION sends no
     * request, though userId and the context are still stored.
     */
    public void setUserId(String userId, Context context, ProfileType profileType) {
        this.userId = userId;
        this.mContext = context;
        Map<String, String> requestData = new HashMap<>();
        requestData.put("user_id", userId);
        requestData.put("page", "1");
        // All three endpoints report to GetPostCallback, so each response goes through the same
        // post-field parser.
        if(profileType == ProfileType.POST)
            RequestManager.getInstance().MakeRequest("user/post-list", ReqType.GET, requestData, null, this, "GetPostCallback", null);
        else if(profileType == ProfileType.VOTES)
            RequestManager.getInstance().MakeRequest("notifications/me_list", ReqType.GET, requestData, null, this, "GetPostCallback", null);
        else if(profileType == ProfileType.COLLECTION)
            RequestManager.getInstance().MakeRequest("user/post-bookmark-list", ReqType.GET, requestData, null, this, "GetPostCallback", null);
    }

}
