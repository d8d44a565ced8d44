/*
 * Shows two tabs of notifications. Tab 0 is filled from notifications/list into
 * LikeFragmentTab1.rv, and tab 1 from notifications/me_list into LikeFragmentTab2.rv. Requests go
 * through RequestManager, which reports back to GetRateCallback or GetMeCallback by name. Parser
 * turns the JSON into NotificationClass items, stores the next-page URL and updates the tab's
 * unread badge. setNotificationData then creates or extends the list behind that tab's adapter. A
 * null list means the next batch starts a fresh adapter, so onCreateView and pull-to-refresh set
 * both lists to null before fetching. GetNextPage appends the following page for the tab currently
 * selected.
 */
package com.galnonia.isitok.Fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnonia.R;
import com.galnonia.isitok.Adapters.LikeFragmentTabViewAdapter;
import com.galnonia.isitok.Adapters.LikeRecyclerAdapter;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Classes.NotificationClass;
import com.galnonia.isitok.Classes.NotificationTabType;
import com.galnonia.isitok.Classes.UserClass;
import com.galnonia.isitok.Helpers.PushNotificationObserver;
import com.galnonia.isitok.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONObject;

public class LikeFragment extends Fragment {
    private final String TAG = "LikeFragment";

    /**
     * Backs tab 1's adapter. While it is null, the next parsed batch creates a new list and
     * adapter instead of appending.
     */
    private List<NotificationClass> meNotificationList;
    private String mePrevPageURL;
    /**
     * Holds meta.next_page from the latest me_list response. When it is null or empty, GetNextPage
     * does nothing for tab 1.
     */
    private String meNextPageURL;
    /**
     * Backs tab 0's adapter, under the same null-means-fresh rule as meNotificationList.
     */
    private List<NotificationClass> rateNotificationList;
    private String ratePrevPageURL;
    /**
     * Holds meta.next_page from the latest notifications/list response and drives paging for tab
     * 0.
     */
    private String rateNextPageURL;

    private ImageView tab1badge;
    private ImageView tab2badge;
    private TextView tab1badgetext;
    private TextView tab2badgetext;
    private SwipeRefreshLayout notificationSwipeRefreshLayout;

    /**
     * Holds 0 or 1 and is set by the tab listener. GetNextPage uses it to choose which list to
     * extend.
     */
    private int currentTab;
    public LikeFragment()
    {
        Log.i("LikeFragment","LikeFragment");
    }

    /**
     * For the first batch after a reset, the items are copied into a new list and bound to a new
     * adapter. Later batches are appended, followed by a full notifyDataSetChanged. An index other
     * than 0 or 1 is ignored, and any exception, for example when the tab's rv is still null, is
     * caught with no effect.
     */
    private void setNotificationData(int index,List<NotificationClass> list) {
        try {
            if (index == 0) {
                if (rateNotificationList == null) {
                    rateNotificationList = new ArrayList<>(list);
                    LikeFragmentTab1.rv.setAdapter(new LikeRecyclerAdapter(rateNotificationList, getContext(), this, NotificationTabType.OthersActions));
                } else {
                    rateNotificationList.addAll(list);
                    LikeFragmentTab1.rv.getAdapter().notifyDataSetChanged();
                }
            } else if (index == 1) {
                if (meNotificationList == null) {
                    meNotificationList = new ArrayList<>(list);
                    LikeFragmentTab2.rv.setAdapter(new LikeRecyclerAdapter(meNotificationList, getContext(), this, NotificationTabType.MyActions));
                } else {
                    meNotificationList.addAll(list);
                    LikeFragmentTab2.rv.getAdapter().notifyDataSetChanged();
                }
            }
        }
        catch (Exception ex)
        {

        }
    }

    //MARK: GetMe
    public void GetMe(HashMap<String, String> requestData) {
        // The callback is passed as the string "GetMeCallback", so renaming that method needs this
        // string changed too.
        RequestManager.getInstance().MakeRequest("notifications/me_list", ReqType.GET, requestData, null, this, "GetMeCallback", null);
    }

    public void GetMeCallback(String response) {
        Parser(response, meNotificationList, mePrevPageURL, meNextPageURL, tab2badgetext, 1);
    }

    //Next page
    public void GetNextPage()
    {
        // Only the tab in view is paged. Its stored next-page URL is parsed into request
        // parameters and sent back through the same request method, so the result is appended to
        // the existing list.
        if(this.currentTab == 0)
        {
            if(rateNextPageURL != null && !rateNextPageURL.equals(""))
            {
                Log.i(TAG,"GetNextPage: "+Globals.ParseNextURLData(rateNextPageURL).toString());
                GetRate(Globals.ParseNextURLData(rateNextPageURL));
            }
        }
        else if(this.currentTab == 1)
        {
            if(meNextPageURL != null && !meNextPageURL.equals(""))
            {
                Log.i(TAG,"GetNextPage: "+Globals.ParseNextURLData(meNextPageURL).toString());
                GetMe(Globals.ParseNextURLData(meNextPageURL));
            }
        }
    }

    //MARK: GetRate
    public void GetRate(HashMap<String, String> requestData) {
        RequestManager.getInstance().MakeRequest("notifications/list", ReqType.GET, requestData, null, this, "GetRateCallback", null);
    }

    /**
     * Before parsing, the launcher badge is set to 0 and the push observer's tab state is cleared.
     * This happens for every rate response, including "failed" ones.
     */
    public void GetRateCallback(String response) {
        ShortcutBadger.applyCount(getContext(), 0);
        PushNotificationObserver.getInstance().clearNotificationTab();
        Parser(response, rateNotificationList, ratePrevPageURL, rateNextPageURL, tab1badgetext, 0);
    }

    /**
     * Any response ends a pull-to-refresh. A literal "failed" response changes nothing else.
     */
    public void Parser(String response, List<NotificationClass> sourceList, String sourcePrevPageURL, String sourceNextPageURL, TextView badgeText, int tabType) {
        // Ends the refresh spinner first so that it stops on failure and on parse errors as well.
        notificationSwipeRefreshLayout.setRefreshing(false);
        //If it is an error response from server, return
        boolean failed = response.equals("failed");
        if (failed) {
            return;
        } else {
            try {

                List<NotificationClass> parsedArray = new ArrayList<>();

                // Expects {"response": {"meta": {"next_page", optional "total_unread"}, "objects":
                // array or the string "false"}}. Any missing required key throws and is only
                // logged.
                JSONObject mainJsonObject = new JSONObject(response).getJSONObject("response");
                JSONObject jsMeta = mainJsonObject.getJSONObject("meta");
                // The next-page URL is stored before the items are parsed, so it is updated even
                // if a later item fails.
                String nextPage = jsMeta.getString("next_page");
                if (tabType == 0) {
                    rateNextPageURL = nextPage;
                } else if (tabType == 1) {
                    meNextPageURL = nextPage;
                    Log.i(TAG,"Parser: "+meNextPageURL);
                }

                // When objects is "false", nothing is appended. After a reset the list then stays
                // null and the old adapter remains bound.
                if (!mainJsonObject.getString("objects").equals("false")) {

                    JSONArray mainJsonArray = mainJsonObject.getJSONArray("objects");
                    for (int i = 0; i < mainJsonArray.length(); i++) {
                        JSONObject subJsonObject = mainJsonArray.getJSONObject(i);
                        NotificationClass notificationClass = new NotificationClass();

                        UserClass toUser = new UserClass();
                        toUser.userID = subJsonObject.getString("toUserId");
                        toUser.userName = subJsonObject.getString("toUsername");
                        toUser.userType = subJsonObject.getString("toUserType");
                        // The size placeholder in photo URLs is replaced, so
                        // ".../__W__x__H__/a.jpg" becomes ".../250x250/a.jpg".
                        toUser.photoURL = subJsonObject.getString("toUserPhoto").replace("__W__x__H__", "250x250");
                        notificationClass.toUser = toUser;

                        UserClass fromUser = new UserClass();
                        fromUser.userID = subJsonObject.getString("fromUserId");
                        fromUser.userName = subJsonObject.getString("fromUsername");
                        fromUser.photoURL = subJsonObject.getString("fromUserPhoto").replace("__W__x__H__", "250x250");
                        fromUser.userType = subJsonObject.getString("fromUserType");
                        notificationClass.fromUser = fromUser;

                        notificationClass.postID = subJsonObject.getString("post_id");
                        notificationClass.notificationID = subJsonObject.getString("id");
                        // Only post_photo and comment_id are optional. One item missing any other
                        // key throws, and the whole page is dropped because parsedArray is never
                        // delivered.
                        if (subJsonObject.has("post_photo"))
                            notificationClass.postPhotoURL = subJsonObject.getString("post_photo").replace("__W__x__H__", "250x250");
                        notificationClass.type = subJsonObject.getString("type");
                        notificationClass.message = subJsonObject.getString("message");
                        notificationClass.date = subJsonObject.getString("created_at");
                        if(subJsonObject.has("comment_id"))
                        {
                            notificationClass.commentId = subJsonObject.getString("comment_id");
                        }


                        parsedArray.add(notificationClass);
                        {   int total_unread = 0;
                            if(jsMeta.has("total_unread")) {
                                total_unread = jsMeta.getInt("total_unread");
                            }
                            Log.i(TAG, "Total unread set again");

                            badgeText.setText(total_unread + "");
                        }
                    }

                    this.setNotificationData(tabType,parsedArray);
                }

            } catch (Exception ex) {
                Log.e(TAG, "Json parsing error: " + ex.getMessage());
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.likeview, container, false);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
        tab1badge = (ImageView)view.findViewById(R.id.tab1badge);
        tab2badge = (ImageView)view.findViewById(R.id.tab2badge);
        tab1badgetext = (TextView) view.findViewById(R.id.tab1badgetext);
        tab2badgetext = (TextView) view.findViewById(R.id.tab2badgetext);

        if(viewPager.getAdapter() == null) {
            // Uses the child fragment manager so that the two tab fragments are nested inside this
            // fragment.
            viewPager.setAdapter(new LikeFragmentTabViewAdapter(this.getChildFragmentManager(), getContext()));
            // Tab 2's badge starts disabled to match currentTab being 0.
            tab2badge.setImageResource(R.drawable.elipsedisabled);
        }

        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
               // Selecting a tab makes its badge icon active, disables the other tab's icon and
               // records which tab is current for paging.
               if(tab.getPosition() == 0) {
                   Globals.sendEventTab("Activity","From You");
               currentTab = 0;
               tab1badge.setImageResource(R.drawable.ellipse508);
               tab2badge.setImageResource(R.drawable.elipsedisabled);
          } else {
               Globals.sendEventTab("Activity","To You");
               currentTab = 1;
               tab2badge.setImageResource(R.drawable.ellipse508);
              tab1badge.setImageResource(R.drawable.elipsedisabled);
          }
        }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The pager opens on the first tab, so paging starts with tab 0.
        currentTab = 0;
        notificationSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.notificationSwipeRefreshLayout);

        notificationSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting both lists to null makes the refreshed results replace each adapter
                // instead of being appended to it.
                meNotificationList = null;
                rateNotificationList = null;
                GetMe(null);
                GetRate(null);
            }
        });

        // Each new view starts from empty lists, so the first results create fresh adapters for
        // both tabs.
        meNotificationList = null;
        this.GetMe(null);

        rateNotificationList = null;
        this.GetRate(null);

        return view;
    }

}
