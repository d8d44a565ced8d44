/*
 * Shows a paged weekly ranking of users in a RecyclerView and loads more rows when the user
 * scrolls to the end. onCreate requests page 1 of the weekly list, and each reply reaches
 * GetWeeklyCallback or GetMonthlyCallback, which clear isLoading and hand the JSON to Parser.
 * Parser builds a ChartWalkMeta on the first reply of a type and appends to it on later replies,
 * storing next_page. The scroll listener reads that stored nextPage to request the following page,
 * and isLoading keeps a second request from starting while one is pending.
 */
package com.galnonia.isitok.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.galnonia.R;
import com.galnonia.isitok.Adapters.ChartWalkRecyclerAdapter;
import com.galnonia.isitok.Classes.ChartWalkMeta;
import com.galnonia.isitok.Classes.ChartWalkType;
import com.galnonia.isitok.Classes.ChartWalkUsersInfo;
import com.galnonia.isitok.Fragments.ReqType;
import com.galnonia.isitok.Helpers.BaseAppCombatActivity;
import com.galnonia.isitok.RequestManager;
import com.pelteno.insider.Insider;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChartWalkActivity extends BaseAppCombatActivity {
    private static final String tag = "ChartWalkActivity";

    private RecyclerView rv;
    private int page;


    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Public, so code outside this class can change it; the scroll listener reads it on every
     * scroll to decide which list's size and nextPage to use.
     */
    public ChartWalkType currentType = ChartWalkType.Weekly;

    /**
     * Each stays null until the first successful reply of its type; later pages are appended to
     * its users list and replace its nextPage.
     */
    private ChartWalkMeta weeklyMeta;
    private ChartWalkMeta monthlyMeta;
    /**
     * Created only by the first weekly reply; the monthly branch and the error path use it only
     * when it already exists.
     */
    private ChartWalkRecyclerAdapter theAdapter;

    /**
     * Set just before a page request and cleared as the first step of either callback, so
     * scrolling while a reply is pending sends no duplicate request.
     */
    private boolean isLoading = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_walk);

        rv = (RecyclerView) findViewById(R.id.chartWalkRecyclerView);
        ImageView backButton = (ImageView) findViewById(R.id.chart_back_Btn);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mLayoutManager = new LinearLayoutManager(this);
        rv.setLayoutManager(mLayoutManager);

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // User has scrolled to the bottom of the list if their bottom item is greater than the
                // number of items

                int lastCompletelyVisibleItemPosition =
                        ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();

                Log.i("Counts1", "Last completely visible item position = " + lastCompletelyVisibleItemPosition);

                // This is true only when the last fully visible position is the last row of the
                // current type's list, after the two header rows. For example, with 20 users,
                // position 21 sets it.
                boolean weHaveBottom = false;
                switch (currentType) {
                    case Weekly:
                        if (weeklyMeta != null && weeklyMeta.users != null) {
                            Log.i("Weekly Total count", "Total count " + weeklyMeta.users.size());
                            // An exact match: the flag is set only while that precise row is the
                            // last fully visible one, not for positions past it.
                            if ((lastCompletelyVisibleItemPosition == weeklyMeta.users.size() + 1)) {
                                weHaveBottom = true;

                            }

                        }
                        break;
                    case Monthly:

                        if (monthlyMeta != null && monthlyMeta.users != null) {
                            Log.i("Monthly Total count", "Total count " + monthlyMeta.users.size());

                            if ((lastCompletelyVisibleItemPosition == monthlyMeta.users.size() + 1)) {
                                weHaveBottom = true;

                            }

                        }
                        break;
                }
                if (weHaveBottom) {
                    if (isLoading) return;
                    switch (currentType) {
                        case Weekly:

                            if (weeklyMeta != null) {
                                // A null nextPage marks the last page, because Parser turns an
                                // empty next_page into null, so scrolling there requests nothing
                                // more.
                                if (weeklyMeta.nextPage != null) {
                                    // The page number is whatever follows the last "="; for
                                    // example "list?page=3" gives "3", and a value with no "=" is
                                    // sent whole.
                                    String[] pagesArray = weeklyMeta.nextPage.split("=");
                                    String page = pagesArray[pagesArray.length - 1];

                                    HashMap<String, String> params = new HashMap<>();

                                    params.put("page", page);

                                    isLoading = true;
                                    GetWeeklyList(params);

                                    Log.i("Weekly list", "Fetching Page number = " + page);
                                }
                            }
                            break;
                        case Monthly:

                            if (monthlyMeta != null) {
                                if (monthlyMeta.nextPage != null) {
                                    String[] pagesArray = monthlyMeta.nextPage.split("=");
                                    String page = pagesArray[pagesArray.length - 1];

                                    HashMap<String, String> params = new HashMap<>();

                                    params.put("page", page);

                                    isLoading = true;

                                    GetMonthlyList(params);

                                    Log.i("Monthly list", "Fetching Page number = " + page);
                                }
                            }
                            break;


                    }
                }

            }
        });

        // Only the weekly list is requested at start; the monthly requests in this class come from
        // the scroll listener.
        HashMap<String, String> params = new HashMap<>();
        params.put("page", "1");
        GetWeeklyList(params);

        Insider.Instance.tagEvent("Chartwalk_join");


    }

    public void startIntent(Intent intent) {
        startActivity(intent);
    }

    /**
     * Replaces the current adapter with a fresh one built on the chosen type's meta; if that meta
     * is still null, the new adapter receives null.
     */
    private void FillLists(ChartWalkType type) {
        switch (type) {

            case Weekly:
                rv.setAdapter(new ChartWalkRecyclerAdapter(weeklyMeta, this, this));
                break;
            case Monthly:
                rv.setAdapter(new ChartWalkRecyclerAdapter(monthlyMeta, this, this));
                break;
        }
    }


    public void GetWeeklyList(HashMap<String, String> params) {
        // The callback is named by a string, so renaming GetWeeklyCallback means changing this
        // string as well.
        RequestManager.getInstance().MakeRequest("competition/weekly-list", ReqType.GET, params, null, this, "GetWeeklyCallback", null);
    }

    public void GetWeeklyCallback(String response) {
        // Cleared before parsing, so even a "failed" or unparsable reply lets the next scroll to
        // the bottom retry.
        isLoading = false;
        Parser(response, ChartWalkType.Weekly);
    }

    public void GetMonthlyList(HashMap<String, String> params) {
        RequestManager.getInstance().MakeRequest("competition/monthly-list", ReqType.GET, params, null, this, "GetMonthlyCallback", null);
    }

    public void GetMonthlyCallback(String response) {
        isLoading = false;
        Parser(response, ChartWalkType.Monthly);
    }

    private void Parser(String response, ChartWalkType type) {
        Log.i("response string", response);
        // A "failed" reply returns before any parsing, leaving both lists and the adapter
        // unchanged.
        if (response.equals("failed")) {
            return;
        }
        try {
            ArrayList<ChartWalkUsersInfo> usersInfo = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(response);
            JSONObject jsonObjectResponse = jsonObject.getJSONObject("response"); // response
            JSONObject jsonObjectMeta = jsonObjectResponse.getJSONObject("meta"); // meta

            String prevPage = jsonObjectMeta.getString("prev_page");
            // Empty page links become null so that the scroll listener's null check treats them as
            // "no more pages".
            if(prevPage.equals("")){
                prevPage = null;
            }
            String nextPage = jsonObjectMeta.getString("next_page");
            if(nextPage.equals("")){
                nextPage = null;
            }
            JSONArray jsonArrayObjects = jsonObjectResponse.getJSONArray("objects");
            // Each object becomes one ChartWalkUsersInfo; a missing key throws and the whole page
            // falls to the catch below, with no partial rows added.
            for(int i=0;i< jsonArrayObjects.length();i++){
                JSONObject jsonObjectInfo = jsonArrayObjects.getJSONObject(i);
                ChartWalkUsersInfo user = new ChartWalkUsersInfo();

                user.userID=jsonObjectInfo.getString("user_id");
                user.userName=jsonObjectInfo.getString("username");
                user.userType=jsonObjectInfo.getString("tip");
                user.photoURL=jsonObjectInfo.getString("foto");
                user.score=jsonObjectInfo.getString("score");
                user.postID=jsonObjectInfo.getString("id");
                usersInfo.add(user);
            }

            switch (type){
                case Weekly:
                        // The first weekly reply creates the meta and the adapter; later replies
                        // add to the same list and only refresh the adapter.
                        if (weeklyMeta==null){
                            weeklyMeta = new ChartWalkMeta(nextPage,usersInfo,ChartWalkType.Weekly);
                            theAdapter = new ChartWalkRecyclerAdapter(weeklyMeta, this, this);

                            rv.setAdapter(theAdapter);

                        }else{
                            weeklyMeta.nextPage = nextPage;
                            weeklyMeta.users.addAll(usersInfo);

                            rv.getAdapter().notifyDataSetChanged();
                        }
                    break;
                case Monthly:
                    // The first monthly reply creates no adapter; it is handed to the weekly
                    // adapter through setMonthlyMeta, so if no weekly reply has arrived yet,
                    // monthlyMeta is stored but no adapter receives it.
                    if (monthlyMeta==null){

                        monthlyMeta = new ChartWalkMeta(nextPage,usersInfo,ChartWalkType.Monthly);
                        if(theAdapter!=null){
                            theAdapter.setMonthlyMeta(monthlyMeta);
                        }

                    }else{
                        monthlyMeta.nextPage = nextPage;
                        monthlyMeta.users.addAll(usersInfo);

                        rv.getAdapter().notifyDataSetChanged();
                    }
                    break;
            }


        } catch (Exception e) {
            Log.e(tag, "Json parsing error: " + e.getMessage());
            // Any exception in parsing, such as malformed JSON or a missing key, ends here;
            // emptyFeed is called only when the weekly adapter already exists.
            if (theAdapter != null) {
                theAdapter.emptyFeed(type);
            }
            return;
        }
    }
}
