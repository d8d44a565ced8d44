/*
 * Shows a user's followers or followees from a FollowMeta passed in the Intent and loads further
 * pages while the user scrolls. The adapter is built on that same meta, and the scroll listener
 * reads theMeta.nextPage to request the next page, with theMeta.followType deciding the endpoint
 * and which callback name is passed. Each callback stores the new next_page in theMeta and appends
 * the parsed users through addNewItems. The nextPage field remembers the last link requested, so
 * the same page is not fetched twice while a reply is pending.
 */
package com.galnonia.isitok.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.galnonia.R;
import com.galnonia.isitok.Adapters.FollowPageAdapter;
import com.galnonia.isitok.Classes.FollowMeta;
import com.galnonia.isitok.Classes.UserClass;
import com.galnonia.isitok.Fragments.ReqType;
import com.galnonia.isitok.Helpers.BaseAppCombatActivity;
import com.galnonia.isitok.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowInfoActivity extends BaseAppCombatActivity {

    private ImageView backButton;
    private RecyclerView rv;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Shared with the adapter and updated by both callbacks; the scroll listener depends on its
     * nextPage and followType.
     */
    private FollowMeta theMeta;
    private FollowPageAdapter mAdapter;
    /**
     * Last next-page link for which a request was sent; comparing it with theMeta.nextPage blocks
     * repeat requests until a reply brings a new link.
     */
    private String nextPage;
    private String userId;
    private Activity activity;

    /**
     * Parses response.meta.next_page and response.objects; any exception is caught and dropped, so
     * a bad reply adds no rows.
     */
    public void getFollowersCallback(String response) {
        if (response.equals("failed")) {
            return;
        } else {
            try {
                JSONObject responseObj = new JSONObject(response);

                JSONObject responseObjects = responseObj.getJSONObject("response");
                JSONObject responseMeta = responseObjects.getJSONObject("meta");
                String totalRows = responseMeta.getString("total_rows");
                String nextPage = responseMeta.getString("next_page");
                // Stored before the objects are parsed, so the scroll listener can request the
                // following page once this reply's link differs from the last one requested.
                theMeta.nextPage = nextPage;
                JSONArray jsonResponseObjects = responseObjects.getJSONArray("objects");

                ArrayList<UserClass> users = new ArrayList<>();
                JSONObject userJSON;

                for (int j = 0; j < jsonResponseObjects.length(); j++) {

                    userJSON = jsonResponseObjects.getJSONObject(j);

                    UserClass uc = new UserClass();
                    uc.userID = userJSON.getString("id");
                    uc.userName = userJSON.getString("username");
                    uc.namesurname = userJSON.getString("ad_soyad");
                    uc.userType = userJSON.getString("tip");
                    uc.photoURL = userJSON.getString("foto");
                    // Only the exact string "1" counts as followed; any other value gives false.
                    uc.isFollowedByCurrentUser = userJSON.getString("following").equals("1");

                    users.add(uc);

                }

                mAdapter.addNewItems(users);

            } catch (Exception e) {
            }
        }
    }

    /**
     * Same parsing as getFollowersCallback, for replies to the followee-list request.
     */
    public void getFollowingsCallback(String response) {
        if (response.equals("failed")) {
            return;
        } else {
            try {
                JSONObject responseObj = new JSONObject(response);

                JSONObject responseObjects = responseObj.getJSONObject("response");
                JSONObject responseMeta = responseObjects.getJSONObject("meta");
                String totalRows = responseMeta.getString("total_rows");
                String nextPage = responseMeta.getString("next_page");
                theMeta.nextPage = nextPage;
                JSONArray jsonResponseObjects = responseObjects.getJSONArray("objects");

                ArrayList<UserClass> users = new ArrayList<>();
                JSONObject userJSON;

                for (int j = 0; j < jsonResponseObjects.length(); j++) {

                    userJSON = jsonResponseObjects.getJSONObject(j);

                    UserClass uc = new UserClass();
                    uc.userID = userJSON.getString("id");
                    uc.userName = userJSON.getString("username");
                    uc.namesurname = userJSON.getString("ad_soyad");
                    uc.userType = userJSON.getString("tip");
                    uc.photoURL = userJSON.getString("foto");
                    uc.isFollowedByCurrentUser = userJSON.getString("following").equals("1");

                    users.add(uc);
                }

                mAdapter.addNewItems(users);

            } catch (Exception e) {
            }
        }
    }


    public void startIntent(Intent intent) {
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_info);
        activity = this;
        // Both extras must be set by the caller: a null meta would fail in the scroll listener at
        // theMeta.nextPage, and userId is sent as the "id" parameter.
        theMeta = (FollowMeta) getIntent().getSerializableExtra("followMeta");
        userId = getIntent().getStringExtra("userId");
        backButton = (ImageView) findViewById(R.id.back_Btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        rv = (RecyclerView) findViewById(R.id.relatedUserRV);

        mLayoutManager = new LinearLayoutManager(this);
        rv.setLayoutManager(mLayoutManager);


        // The adapter gets this activity so that it can call back into it, such as startIntent.
        mAdapter = new FollowPageAdapter(theMeta, this, (FollowInfoActivity) activity);


        rv.setAdapter(mAdapter);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                LinearLayoutManager layoutManager = LinearLayoutManager.class.cast(recyclerView.getLayoutManager());
                int totalItemCount = layoutManager.getItemCount();
                int lastVisible = layoutManager.findLastVisibleItemPosition();

                // Triggers within five rows of the end; for example, with 20 items, a last visible
                // position of 15 gives 15 + 5 >= 20.
                boolean endHasBeenReached = lastVisible + 5 >= totalItemCount;
                if (totalItemCount > 0 && endHasBeenReached) {
                    //you have reached to the bottom of your recycler view
                    // The last page's next_page arrives empty (a JSON null becomes "").
                    if (!TextUtils.isEmpty(theMeta.nextPage) && (!theMeta.nextPage.equals(nextPage))) {
                        // Recorded before the request, so later scroll events with the same link
                        // send nothing more.
                        nextPage = theMeta.nextPage;
                        // The page number is the text after the last "="; for example
                        // "list?page=4" gives "4".
                        String[] pagesArray = theMeta.nextPage.split("=");
                        String page = pagesArray[pagesArray.length - 1];

                        HashMap<String, String> params = new HashMap<>();
                        params.put("id", userId);
                        params.put("page", page);
                        // The callback is passed by name, so renaming either callback method means
                        // changing the matching string here.
                        switch (theMeta.followType) {
                            case Follower:
                                RequestManager.getInstance().MakeRequest("follower/follower-list", ReqType.GET, params, null, FollowInfoActivity.this, "getFollowersCallback", null);
                                break;
                            case Following:
                                RequestManager.getInstance().MakeRequest("follower/followee-list", ReqType.GET, params, null, FollowInfoActivity.this, "getFollowingsCallback", null);
                                break;
                        }
                    }
                }

            }
        });
    }

}
