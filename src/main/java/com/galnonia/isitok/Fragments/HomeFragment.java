/*
 * Shows the home screen: a strip of authority profiles above one RecyclerView that switches
 * between feeds of team posts, the main dashboard and the latest posts, plus a popular list that
 * no tab index selects. Each tab runner either requests page one through RequestManager, passing
 * this fragment and a callback method name, or re-attaches the list it already cached. Every
 * callback hands the raw text to Parser, which builds HomeFeedItem objects, drops blocked authors
 * and deleted posts, appends to or rebuilds that feed's list and stores its next-page link. The
 * page field records the visible tab; it decides which list getNext extends and whether a freshly
 * built list gets an adapter. The Activity reference is only set in onAttach and is cast to
 * MainActivity by every runner and click handler, so nothing here may run before attachment.
 */
package com.galnonia.isitok.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.galnonia.R;
import com.galnonia.isitok.Activities.AuthorityActivity;
import com.galnonia.isitok.Activities.MainActivity;
import com.galnonia.isitok.Activities.OtherProfileActivity;
import com.galnonia.isitok.Adapters.HomeRecyclerAdapter;
import com.galnonia.isitok.Classes.AuthorityClass;
import com.galnonia.isitok.Classes.CommentUsersClass;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Classes.HomeFeedItem;
import com.galnonia.isitok.Classes.HomeTabController;
import com.galnonia.isitok.Classes.IntroductionContainer;
import com.galnonia.isitok.Classes.IntroductionFeedItem;
import com.galnonia.isitok.Classes.LocationClass;
import com.galnonia.isitok.Classes.SuperFeedItem;
import com.galnonia.isitok.Classes.TagClass;
import com.galnonia.isitok.Classes.UserClass;
import com.galnonia.isitok.Helpers.App;
import com.galnonia.isitok.Helpers.DeletedPostsCacheManager;
import com.galnonia.isitok.Helpers.HomeFetchAgainListener;
import com.galnonia.isitok.Helpers.HomeFetchAgainObserver;
import com.galnonia.isitok.Helpers.HomePressAgainClickListener;
import com.galnonia.isitok.Helpers.UserBlockManager;
import com.galnonia.isitok.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subscribed to HomeFetchAgainObserver from its constructor so refreshFeeds can be triggered from
 * elsewhere, and answers pressAgain by scrolling both scrolling views back to the top.
 */
public class HomeFragment extends Fragment implements HomeFetchAgainListener, HomePressAgainClickListener
{

    /**
     * Kept from onCreateView so the scroll listener can adjust the list height later without
     * looking the params up again.
     */
    ViewGroup.LayoutParams layoutParams;
    View rootView, tabView;
    /**
     * Authority list gathered across all its pages; null means a fresh load is due, which both
     * refresh paths force.
     */
    private List<AuthorityClass> authorities;
    private LayoutInflater inf;
    private RecyclerView rv;
    private NestedScrollView sv;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView.OnScrollListener onScrollListener;
    private UserClass user;
    /**
     * Links as Parser last read them for each feed; null means the server gave no further page, so
     * getNext sends no request. Only the next links of tabs 0 to 2 are read by getNext; the
     * previous links are stored but never requested.
     */
    private String nextPageURL,prevPageURL, lastPrevPageURL, lastNextPageURL, isItOkNextPageURL, isItOkPrevPageURL,
            popularPrevPageURL, popularNextPageURL;
    private TextView feedNotFoundTextView;
    private ProgressBar loadingBar;
    String[] numberLabels = new String[]{"1", "2","3","4","5","6","7"};
    /**
     * Cached pages per feed. null makes the matching runner request page one, a non-empty list
     * makes Parser append further pages to it, and an empty non-null list is shown as it is.
     */
    private List<SuperFeedItem> feedItems, popularItems, lastItems, isItOkTeamList;

    /**
     * Opens the profile whose user id sits in the clicked view's tag; the tag must be set because
     * toString is called on it.
     */
    View.OnClickListener profileClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent i = new Intent(activity, OtherProfileActivity.class);
            i.putExtra("user_id", v.getTag().toString());
            ((MainActivity) activity).startIntent(i);
        }
    };

    /**
     * Index of the visible tab: 0 team posts, 1 main feed, 2 latest posts. Each runner sets it as
     * its last step, and Parser checks it before attaching a rebuilt list, so a page for a tab the
     * user has left is cached but not shown.
     */
    private int page  = 0;
    /**
     * One runner per tab, indexed like page; they are handed to HomeTabController and refreshFeeds
     * also runs one directly.
     */
    Runnable[] pageRunners = new Runnable[3];
    private static final String tag = "HomeFragment";
    /**
     * getActivity() gives null while the fragment is being constructed, so this stays null until
     * onAttach stores the host.
     */
    private Activity activity = getActivity();

    /**
     * Builds the three tab runners and subscribes this instance to refetch events. Every runner
     * first sets an empty adapter so the previous tab's rows disappear at once, then either
     * fetches page one with the loading bar shown or re-attaches its cached list.
     */
    public HomeFragment()
    {
        // Default Constructor
        pageRunners[0] = new Runnable()
        {
            @Override
            public void run()
            {
                // A null list means nothing was loaded yet or a refresh cleared it; only then is a
                // request sent.
                if(isItOkTeamList == null)
                {
                    rv.setAdapter(new HomeRecyclerAdapter(new ArrayList<SuperFeedItem>(), activity, HomeFragment.this, ((MainActivity) activity)));

                    // Null params ask for the first page; getNext passes the parsed next-link
                    // params instead.
                    HomeFragment.this.GetTeamOkFeed(null);
                    showLoadingBar();
                }
                else
                {
                    HomeFragment.this.rv.setAdapter(new HomeRecyclerAdapter(new ArrayList<SuperFeedItem>(), activity, HomeFragment.this, ((MainActivity) activity)));

                    FillLists("isitokteam");
                }
                Log.i(tag, "is it ok feed");

                page = 0;
            }
        };

        pageRunners[1] = new Runnable()
        {
            @Override
            public void run() {
                if (feedItems == null) {
                    rv.setAdapter(new HomeRecyclerAdapter(new ArrayList<SuperFeedItem>(), activity, HomeFragment.this, ((MainActivity) activity)));

                    HomeFragment.this.GetHomeFeed(null);
                    showLoadingBar();
                } else
                {
                    HomeFragment.this.rv.setAdapter(new HomeRecyclerAdapter(new ArrayList<SuperFeedItem>(), activity, HomeFragment.this, ((MainActivity) activity)));

                    FillLists("feed");
                }

                Log.i(tag, "home feed");

                // Only this runner reports a tab event; the other two just log.
                Globals.sendEventTab("Main", "TabDefault");

                page = 1;
            }
        };

        pageRunners[2] = new Runnable()
        {
            @Override
            public void run() {
                if(lastItems == null)
                {
                    rv.setAdapter(new HomeRecyclerAdapter(new ArrayList<SuperFeedItem>(), activity, HomeFragment.this, ((MainActivity) activity)));

                    HomeFragment.this.GetLastFeed(null); showLoadingBar();
                }
                else
                {
                    HomeFragment.this.rv.setAdapter(new HomeRecyclerAdapter(new ArrayList<SuperFeedItem>(), activity, HomeFragment.this, ((MainActivity) activity)));

                    FillLists("last");
                }

                Log.i(tag, "last feed");

                page = 2;
            }
        };

        // Registration happens before any view exists, so refreshFeeds can only work once
        // onCreateView has set rv and the loading views.
        HomeFetchAgainObserver.getInstance().addListener(this);
    }

    /**
     * Re-attaches an already-loaded feed chosen by key; an unknown key or a null list leaves the
     * current adapter in place.
     */
    private void FillLists(String item)
    {
        switch (item)
        {
            case "feed":
                if(feedItems != null)
                    rv.setAdapter(new HomeRecyclerAdapter(feedItems, getContext(), HomeFragment.this, ((MainActivity)activity)));
                    break;
            case "isitokteam":
                if(isItOkTeamList != null)
                    rv.setAdapter(new HomeRecyclerAdapter(isItOkTeamList, getContext(), HomeFragment.this, ((MainActivity)activity)));
                    break;
            case "last":
                if(lastItems != null)
                    rv.setAdapter(new HomeRecyclerAdapter(lastItems, getContext(), HomeFragment.this, ((MainActivity)activity)));
                    break;
            case "popular":
                if(popularItems != null)
                    rv.setAdapter(new HomeRecyclerAdapter(popularItems, getContext(), HomeFragment.this, ((MainActivity)activity)));
                    break;
        }

    }

    /**
     * Turns one page response into feed items and merges them into the list named by type: feed,
     * popular, last or isitokteam. The literal response "failed" only hides the loading bar. The
     * prevPage and nextPage arguments are replaced by the links read from the meta object before
     * anything reads them, and a blank link is stored as null so getNext stops there.
     */
    private void Parser(String response, String type, String prevPage, String nextPage)
    {
        Log.i("response string", response);

        if(!response.equals("failed"))
        {
            try
            {
                ArrayList<SuperFeedItem> list = new ArrayList<SuperFeedItem>();
                // Any missing required key or wrong type aborts the whole page. The catch below
                // leaves lists and the loading bar as they were.
                JSONObject responseObj = new JSONObject(response).getJSONObject("response");

                //Get the URL for the next page (Pagination)
                prevPage = responseObj.getJSONObject("meta").getString("prev_page");
                nextPage = responseObj.getJSONObject("meta").getString("next_page");
                if(prevPage.equals("")) prevPage = null;
                if(nextPage.equals("")) nextPage = null;

                //JSON parsing
                JSONArray jArray = responseObj.getJSONArray("objects");

                // One HomeFeedItem per object, in the server's order.
                for (int i = 0; i < jArray.length(); i++)
                {
                    JSONObject jObject = jArray.getJSONObject(i); //Current item
                    HomeFeedItem item = new HomeFeedItem();
                    UserClass user = new UserClass();

                    //Get and set user data
                    user.userID = jObject.getString("user_id");
                    user.userName = jObject.getString("username");
                    user.userType = jObject.getString("user_type");
                    // Avatar URLs carry a size placeholder that is replaced by a fixed 250x250
                    // request.
                    user.photoURL = jObject.getString("user_foto").replace("__W__x__H__","250x250");
                    user.userListLevel = jObject.getString("user_list_level");

                    //Get and set post data
                    item.postID = jObject.getString("id");
                    item.postDescription = jObject.getString("aciklama");
                    // Post images ask for a square of the screen width instead, so a width of 1080
                    // turns the placeholder into 1080x1080.
                    item.postImageURL = jObject.getString("foto").replace("__W__x__H__", Globals.ScreenWidth + "x" + Globals.ScreenWidth);
                    item.bigPhotoURL = jObject.getString("bigphoto");
                    item.postScore = jObject.getString("score");
                    item.postDate = jObject.getString("kayit_tarihi");
                    item.finishTime = jObject.getString("post_timer_finish");
                    Log.i("Finish Time: " ,item.finishTime);

                    // A comment_status of "1" marks comments closed and any other value opens
                    // them; a missing key leaves HomeFeedItem's default.
                    if (jObject.has("comment_status")) {
                        if (jObject.getString("comment_status").equals("1")) {
                            item.isCommentClose = true;
                        } else {
                            item.isCommentClose = false;
                        }
                    }

                    // The value can be an object or a boolean; an object counts as notifications
                    // closed, and a value getBoolean cannot read throws and drops the whole page.
                    if(jObject.has("block_user_notification"))
                    {
                        if(jObject.get("block_user_notification") instanceof JSONObject)
                        {
                            item.isNotificationClose = true;
                        }
                        else {
                            item.isNotificationClose = jObject.getBoolean("block_user_notification");
                        }
                    }

                    // lokasyon is the string false when a post has no place; otherwise it is an
                    // array and only its first entry becomes the location, with lat and long
                    // parsed from strings. An empty array or an unparsable coordinate throws and
                    // drops the page.
                    if (!jObject.getString("lokasyon").equals("false"))
                    {
                        JSONArray array = jObject.getJSONArray("lokasyon");
                        JSONObject tempObj = array.getJSONObject(0);
                        String locationID = tempObj.getString("id"),
                                locationLatitude = tempObj.getString("lat"),
                                locationLongitude = tempObj.getString("long"),
                                locationCityName = tempObj.getString("location_name");

                        LocationClass loc = new LocationClass(locationID,
                                Double.parseDouble(locationLatitude), Double.parseDouble(locationLongitude),
                                locationCityName);
                        item.location = loc;
                    }

                    // Any me_bookmark value other than the string false counts as bookmarked.
                    if (!jObject.getString("me_bookmark").equals("false"))
                    {
                        item.bookMark = true;
                    }
                    else
                    {
                        item.bookMark = false;
                    }

                    // etiket is false or an array of id and tag_name pairs; an empty array leaves
                    // item.tags as HomeFeedItem sets it.
                    if (!jObject.getString("etiket").equals("false"))
                    {
                        JSONArray tempArray = jObject.getJSONArray("etiket");
                        if(tempArray.length() > 0)
                        {
                            TagClass[] tags = new TagClass[tempArray.length()];
                            for(int k=0; k<tempArray.length(); k++)
                                tags[k] = new TagClass(tempArray.getJSONObject(k).getString("id"),
                                        tempArray.getJSONObject(k).getString("tag_name"));
                            item.tags = tags;
                        }
                    }

                    // like and unlike must be readable as ints by getInt, or the whole page is
                    // dropped.
                    item.postCommentCount = jObject.getString("yorum_sayisi");
                    item.likeCount = jObject.getJSONObject("opinion").getInt("like");
                    item.dislikeCount = jObject.getJSONObject("opinion").getInt("unlike");

                    item.user = user;

                    // Comments get their own try: a missing yorumlar array or a bad entry is only
                    // logged, the post is still kept, and comments read before the failure stay
                    // attached.
                    try
                    {
                        //Load Comment Users from JSON
                        JSONArray comments = jObject.getJSONArray("yorumlar");
                        for (int j = 0; j < comments.length(); j++) {
                            JSONObject comment = (JSONObject)comments.get(j);


                            CommentUsersClass cUser = new CommentUsersClass();
                            cUser.userID = comment.getString("id");
                            cUser.userName = comment.getString("username");
                            cUser.userPhotoURL = comment.getString("foto").replace("__W__x__H__", "250x250");
                            cUser.comment = comment.getString("yorum");
                            cUser.state = comment.getString("durum");
                            cUser.commentDate = comment.getString("eklenme_tarihi");
                            cUser.userType = comment.getString("user_type");

                            item.comments.add(cUser);
                        }
                    }
                    catch (Exception e)
                    {
                        Log.i("exoexo", e.toString());
                    }

                    // A me_opinion type of "0" marks a dislike and any other type a like; when the
                    // object or its type is missing, the status falls back to NONE.
                    try
                    {
                        JSONObject o = jObject.getJSONObject("me_opinion");

                        String opinionType = o.getString("type");

                        if(opinionType.equals("0"))
                        {
                            item.likeStatus = HomeFeedItem.LikeStatus.DISLIKED;
                        }
                        else {
                            item.likeStatus = HomeFeedItem.LikeStatus.LIKED;
                        }

                    }
                    catch (Exception ex)
                    {
                        try
                        {
                            item.likeStatus = HomeFeedItem.LikeStatus.NONE;
                        }
                        catch (Exception ext)
                        {
                        }
                    }

                    try
                    {
                        jObject.getJSONArray("yorumlar");
                    }
                    catch (Exception ex)
                    {

                    }

                    list.add(item);
                }

                // Blocked authors and deleted posts are removed before the page touches any stored
                // list, so a first page whose posts are all filtered out counts as empty below.
                filterTheList(list);

                // The four branches differ only in which link fields and list they write and in
                // whether a rebuilt list is attached.
                if(type.equals("feed"))
                {
                    nextPageURL = nextPage;
                    prevPageURL= prevPage;

                    // A list that already has items takes the next page appended in place and the
                    // current adapter is notified. A null or empty list is rebuilt from this page
                    // and gets a new adapter while its tab is the one shown; a page that arrives
                    // after the user switched tabs is kept for when this tab is opened again.
                    if(feedItems != null && feedItems.size() > 0)
                    {
                        hideEmptyFeed(); hideLoadingBar();

                        feedItems.addAll(list);
                        // notifyDataSetChanged makes whatever adapter rv holds redraw in full;
                        // when this tab is on screen that adapter wraps feedItems, so the appended
                        // rows appear.
                        rv.getAdapter().notifyDataSetChanged();
                    } else
                    {
                        // The empty check runs before the introduction item is prepended. A page
                        // with no posts still shows the empty-feed text even when an introduction
                        // card is inserted at position 0.
                        if(list.size() == 0) setEmptyFeed();
                        else hideEmptyFeed();
                        hideLoadingBar();

                        // The introduction card comes from a shared container and goes to position
                        // 0 of every freshly built list, so a feed's first row is not always a
                        // post.
                        IntroductionFeedItem itemx = IntroductionContainer.getInstance().getIntroduction();

                        if(itemx != null)
                        {
                            Log.i("Introduction item", "Introduction " + itemx.imageUrl);
                            list.add(0, itemx);
                        }
                        else
                        {
                            Log.i("Introduction item", "Introduction item null");
                        }

                        // The copy becomes the tab's list, so later pages are appended to it
                        // rather than to the local list.
                        feedItems = new ArrayList<SuperFeedItem>(list);
                        // Attached only if the main feed tab is still the one shown.
                        if(page == 1)
                            rv.setAdapter(new HomeRecyclerAdapter(feedItems, getContext(), HomeFragment.this, ((MainActivity)activity)));
                    }
                }
                else if(type.equals("popular"))
                {
                    popularNextPageURL = nextPage;
                    popularPrevPageURL = prevPage;

                    // Same merge as the main feed, except that a rebuilt popular list is attached
                    // with no page check.
                    if(popularItems != null && popularItems.size() > 0)
                    {
                        hideEmptyFeed(); hideLoadingBar();

                        popularItems.addAll(list);
                        rv.getAdapter().notifyDataSetChanged();
                    } else
                    {
                        if(list.size() == 0) setEmptyFeed();
                        else hideEmptyFeed();
                        hideLoadingBar();

                        IntroductionFeedItem itemx = IntroductionContainer.getInstance().getIntroduction();
                        if(itemx != null)
                        {
                            Log.i("Introduction item", "Introduction " + itemx.imageUrl);
                            list.add(0, itemx);
                        }
                        else
                        {
                            Log.i("Introduction item", "Introduction item null");
                        }

                        popularItems = new ArrayList<SuperFeedItem>(list);
                        rv.setAdapter(new HomeRecyclerAdapter(popularItems, getContext(), HomeFragment.this, ((MainActivity)activity)));
                    }
                }
                else if(type.equals("last"))
                {
                    lastNextPageURL = nextPage;
                    lastPrevPageURL = prevPage;

                    if(lastItems != null  && lastItems.size() > 0)
                    {
                        hideEmptyFeed(); hideLoadingBar();

                        lastItems.addAll(list);
                        rv.getAdapter().notifyDataSetChanged();
                    }
                    else
                    {
                        if(list.size() == 0) setEmptyFeed();
                        else hideEmptyFeed();
                        hideLoadingBar();

                        IntroductionFeedItem itemx = IntroductionContainer.getInstance().getIntroduction();

                        if(itemx != null)
                        {
                            Log.i("Introduction item", "Introduction " + itemx.imageUrl);
                            list.add(0, itemx);
                        }
                        else
                        {
                            Log.i("Introduction item", "Introduction item null");
                        }

                        lastItems = new ArrayList<SuperFeedItem>(list);
                        if(page == 2)
                            rv.setAdapter(new HomeRecyclerAdapter(lastItems, getContext(), HomeFragment.this, ((MainActivity)activity)));
                    }
                }
                else if (type.equals("isitokteam"))
                {
                    // Team links land in the isItOk fields, which getNext reads for tab 0.
                    isItOkNextPageURL = nextPage;
                    isItOkPrevPageURL = prevPage;

                    if(isItOkTeamList != null  && isItOkTeamList.size() > 0)
                    {
                        hideEmptyFeed(); hideLoadingBar();

                        isItOkTeamList.addAll(list);
                        rv.getAdapter().notifyDataSetChanged();
                    }
                    else
                    {
                        if(list.size() == 0) setEmptyFeed();
                        else hideEmptyFeed();
                        hideLoadingBar();

                        IntroductionFeedItem itemx = IntroductionContainer.getInstance().getIntroduction();

                        if(itemx != null)
                        {
                            Log.i("Introduction item", "Introduction " + itemx.imageUrl);
                            list.add(0, itemx);
                        }
                        else
                        {
                            Log.i("Introduction item", "Introduction item null");
                        }

                        isItOkTeamList = new ArrayList<SuperFeedItem>(list);
                        if(page == 0)
                            rv.setAdapter(new HomeRecyclerAdapter(isItOkTeamList, getContext(), HomeFragment.this, ((MainActivity)activity)));
                    }
                }
            }
            catch (Exception e)
            {
                Log.e(tag, "Json parsing error: " + e.getMessage());
            }
        }
        else
        {
            // A failed request hides the loading bar but leaves the empty-feed text, lists and
            // links untouched.
            hideLoadingBar();
        }
        // Any answer, whether a page, an unreadable one or "failed", ends a pull-to-refresh.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Collects matches first and removes them after the loop, so the index walk never skips an
     * item the way removing inside it would. Only HomeFeedItem entries are checked; other
     * SuperFeedItem kinds pass through.
     */
    private void filterTheList(ArrayList<SuperFeedItem> postList)
    {
        ArrayList<SuperFeedItem> itemsToDelete = new ArrayList<>();

        for(int i=0;i<postList.size();i++)
        {
            SuperFeedItem currentItem = postList.get(i);

            if(currentItem instanceof HomeFeedItem)
            {
                HomeFeedItem item = (HomeFeedItem)currentItem;

                //check if the current item is in user blocklist or was deleted
                if(UserBlockManager.getInstance().contains(item.user.userID) ||
                DeletedPostsCacheManager.getInstance().contains(item.postID))
                    itemsToDelete.add(item);
            }
        }

        postList.removeAll(itemsToDelete);
    }

    /**
     * These four helpers only toggle visibility and need onCreateView to have found both views
     * first.
     */
    private void hideEmptyFeed()
    {
        feedNotFoundTextView.setVisibility(View.GONE);
    }

    private void hideLoadingBar()
    {
        loadingBar.setVisibility(View.GONE);
    }

    private void setEmptyFeed()
    {
        feedNotFoundTextView.setVisibility(View.VISIBLE);
    }

    private void showLoadingBar()
    {
        loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Requests one page of the authority list. RequestManager is given this fragment and the
     * callback's name as a string, so that name must stay in step with the method below.
     */
    public void GetAuthorities(HashMap<String, String> params)
    {
        RequestManager rm = RequestManager.getInstance();
        rm.MakeRequest("user/authorities_list", ReqType.GET, params, null, this, "GetAuthoritiesCallback", null);
    }

    /**
     * Gathers the full authority list by chaining requests: each page is appended, and a non-null
     * next link at once requests the following page until the server sends none. A response that
     * Globals.responseSuccessSituation rejects ends the chain with nothing logged.
     */
    public void GetAuthoritiesCallback(String response)
    {
        Log.i("Authority callback","GetAuthoritiesCallback: "+response);
        boolean responseSuccLevel = Globals.responseSuccessSituation(response);
        List<AuthorityClass> list;
        try
        {
            if(responseSuccLevel)
            {
                JSONObject json = new JSONObject(response);
                JSONObject responseObj = json.getJSONObject("response");

                //Get the URL for the next page
                String next = responseObj.getJSONObject("meta").getString("next_page");
                if(next.equals("")) next = null;

                //Json parsing
                JSONArray jArray = responseObj.getJSONArray("objects");
                list = new ArrayList<AuthorityClass>();
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    AuthorityClass otorite = new AuthorityClass(jObject.getString("id"), jObject.getString("tip"), jObject.getString("username"), jObject.getString("ad_soyad"), jObject.getString("foto").replace("__W__x__H__","250x250"));
                    list.add(otorite);
                }
                // Only the first page after a reset creates the list and may draw the strip.
                if(authorities==null)
                {
                    authorities=new ArrayList<AuthorityClass>(list);
                    // The authority strip is drawn when the first page is the only one or its next
                    // link is this exact second-page URL. Later pages are only appended to the list
                    // and never redraw the strip here, so a different next link leaves the strip
                    // undrawn.
                    if(next == null || next.equals(App.server("https://feedapp.example/api/user/authorities_list?page=2")))
                        fillauthoritiesData();
                }
                else
                {
                    authorities.addAll(list);
                }
                // Globals.ParseNextURLData turns the link into request params, as getNext does for
                // the feeds.
                if(next != null) GetAuthorities(Globals.ParseNextURLData(next));
            }
        }
        catch (Exception e) {
            Log.e(tag, "Json parsing error: " + e.toString());
        }
    }

    /**
     * Publishes the list to Globals.otoriteler and redraws the strip from scratch, clearing the
     * container first so a second call does not duplicate rows. Needs rootView and inf, so it can
     * only run after onCreateView.
     */
    private void fillauthoritiesData()
    {
        Globals.otoriteler = authorities;

        LinearLayout otorite_container = (LinearLayout) rootView.findViewById(R.id.otorite_container);
        otorite_container.removeAllViews();

        for(int i =0; i<authorities.size();i++)
        {
            View row = inf.inflate(R.layout.otorite, null);
            ImageView ivImage = (ImageView) row.findViewById(R.id.image);
            TextView text =  (TextView) row.findViewById(R.id.text);
            text.setText(authorities.get(i).namesurname);
            ((TextView) row.findViewById(R.id.text)).setTypeface(Globals.getfont(getContext(), Globals.fontType.medium));
            ImageView usertipImage = (ImageView) row.findViewById(R.id.usertipImage);
            Globals.setUserTypeIcon(usertipImage,authorities.get(i).tip);

            // The disk cache keeps the decoded, transformed image rather than the downloaded
            // source.
            Glide.with(this)
                    .load(authorities.get(i).photoURL)
                    .apply(new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .into(ivImage);

            // Only the first row keeps its border; later rows hide it but still keep its space, as
            // INVISIBLE does not collapse a view.
            if(i!=0)
            {
                View border = row.findViewById(R.id.border);
                border.setVisibility(View.INVISIBLE);
            }
            // The id is stored as the image tag so the listener knows whose profile to open;
            // appending an empty string makes it a String whatever type id has.
            ivImage.setTag(authorities.get(i).id+"");
            ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is parsed as an int for the analytics event, so a non-numeric id
                    // throws here before the profile opens.
                    Globals.sendEvent("Main", "Highlight Click", "MemberId", Integer.parseInt(view.getTag().toString()));
                    Intent i = new Intent(activity, OtherProfileActivity.class);
                    i.putExtra("user_id", view.getTag().toString());
                    ((MainActivity) activity).startIntent(i);
                }
            });

            otorite_container.addView(row);
            // Sizes are set after addView, which gives the row default layout params; a row is 20%
            // of the screen width wide and 22% tall, so a 1080-wide screen gives 216 by 237 pixels
            // after the int cast.
            ViewGroup.LayoutParams par = row.getLayoutParams();
            par.width =(int)(Globals.ScreenWidth *0.20f);
            par.height = (int)(Globals.ScreenWidth *0.22f);
        }

        NestedScrollView sv = (NestedScrollView) rootView.findViewById(R.id.scroll);
        // Scrolls the outer view up by up to 1000 pixels, which NestedScrollView clamps at the
        // top.
        sv.scrollBy(0,-1000);
    }

    /**
     * RequestManager calls these with the raw response; each routes it to Parser under its feed
     * key, and since Parser overwrites the link arguments, only the key matters.
     */
    public void GetHomeFeedCallback(String response)
    {
        Parser(response, "feed", prevPageURL, nextPageURL);
    }

    public void GetIsItOkFeedsCallback(String response)
    {
        Parser(response, "isitokteam", lastPrevPageURL, lastNextPageURL);
    }

    public void GetPopularFeedCallback(String response)
    {
        Parser(response, "popular", popularPrevPageURL, popularNextPageURL);
    }

    public void GetLastFeedCallback(String response)
    {
        Parser(response, "last", lastPrevPageURL, lastNextPageURL);
    }

    /**
     * The four fetch methods differ only in endpoint and callback name; null params fetch the
     * first page.
     */
    public void GetHomeFeed(HashMap<String, String> params)
    {
        RequestManager rm = RequestManager.getInstance();
        rm.MakeRequest("post/dashboard", ReqType.GET, params, null, this, "GetHomeFeedCallback", null);
    }

    public void GetTeamOkFeed(HashMap<String, String> params)
    {
        RequestManager rm = RequestManager.getInstance();
        rm.MakeRequest("post/teamok_list", ReqType.GET, params, null, this, "GetIsItOkFeedsCallback", null);
    }

    public void GetPopularFeed(HashMap<String, String> params)
    {
        RequestManager rm = RequestManager.getInstance();
        rm.MakeRequest("post/popular_list", ReqType.GET, params, null, this, "GetPopularFeedCallback", null);
    }

    public void GetLastFeed(HashMap<String, String> params)
    {
        RequestManager rm = RequestManager.getInstance();
        rm.MakeRequest("post/list", ReqType.GET, params, null, this, "GetLastFeedCallback", null);
    }

    /**
     * Brings the list back to its first row and the outer scroll view to its top, which also shows
     * the authority strip again.
     */
    @Override
    public void pressAgain()
    {
        //Scroll to top
        ((LinearLayoutManager) rv.getLayoutManager()).scrollToPositionWithOffset(0, 0);
        sv.scrollTo(0,0);
    }

    /**
     * Clears the main and team lists and the authorities, then reruns the current tab's runner: on
     * tab 0 or 1 page one is fetched again, while on tab 2 the kept latest list is only re-shown.
     * Next links are not cleared, and authorities reload from their first page.
     */
    @Override
    public void refreshFeeds()
    {
        feedItems = null; isItOkTeamList = null; authorities = null;
        pageRunners[page].run();
        GetAuthorities(null);
    }

    /**
     * Stores the host here because the field initializer ran before the fragment had one.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Finds the empty text and loading bar before any runner can use them, and sets the list's
     * layout manager before controller.click(page). On a recreated view the cached authorities are
     * redrawn without a request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        inf = inflater;
        rootView = inflater.inflate(R.layout.homeview, container, false);


        feedNotFoundTextView = (TextView) rootView.findViewById(R.id.feedNotFoundText);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.loading_bar);
        loadingBar.animate();

        TextView otoritelerText = (TextView) rootView.findViewById(R.id.teamOkTextView);
        otoritelerText.setTypeface(Globals.getfont(getContext(), Globals.fontType.bold));

        TextView highlights=(TextView)  rootView.findViewById(R.id.more);


        // findViewById on the view itself returns that same view, since it carries R.id.more; a
        // tap opens AuthorityActivity.
        highlights.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Intent i = new Intent(activity, AuthorityActivity.class);
                ((MainActivity) activity).startIntent(i);
            }
        });

        highlights.setTypeface(Globals.getfont(getContext(), Globals.fontType.medium));

        TextView feed = (TextView)  rootView.findViewById(R.id.feedTextView);
        feed.setTypeface(Globals.getfont(getContext(), Globals.fontType.medium));

        TextView teamTV = (TextView) rootView.findViewById(R.id.teamOkTV);
        teamTV.setTypeface(Globals.getfont(getContext(), Globals.fontType.medium));

        //Set views
        rv = (RecyclerView) rootView.findViewById(R.id.intergalactic_RV);
        sv = (NestedScrollView) rootView.findViewById(R.id.scroll);

        tabView = rootView.findViewById(R.id.tab_view);

        // Declared final so the refresh listener can reuse it to show the current tab again.
        final HomeTabController controller = new HomeTabController((LinearLayout) tabView, pageRunners);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        // A pull refresh clears all four cached lists, unlike refreshFeeds, plus the main and team
        // next links, so the current tab requests page one again.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                //Handle refresh here
                feedItems = null;
                popularItems = null;
                lastItems = null;
                isItOkTeamList = null;

                nextPageURL = null;
                isItOkNextPageURL = null;

                authorities=null;
                controller.click(page);

                GetAuthorities(null);
            }
        });

        //We need to know the exact height of the current RecyclerView
        layoutParams = rv.getLayoutParams();
        // tabView has not been measured inside onCreateView, so its height reads 0 here and the
        // list starts at the screen height minus 300 pixels, 1620 on a 1920-high screen.
        layoutParams.height = Globals.ScreenHeight - tabView.getHeight() - 300;
        rv.setLayoutParams(layoutParams);

        //Handle the scrolling effect
        onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are passed to the outer view, by the same amount, so the
                // authority strip moves away as the list scrolls down; upward scrolls stay inside
                // the list.
                super.onScrolled(recyclerView, dx, dy);

                //Scroll the ScrollView
                if (dy > 0)
                    sv.scrollBy(0, dy);

                //Set the correct RV height
                int newHeight = rootView.getHeight() - tabView.getHeight();
                // The target height is the root height minus the tab bar, read on every scroll
                // event once both views have been laid out.
                if (layoutParams.height != newHeight)
                    layoutParams.height = rootView.getHeight() - tabView.getHeight();
            }
        };
        rv.addOnScrollListener(onScrollListener);

        //Finish the rendering
        rv.setLayoutManager(new LinearLayoutManager(getContext()));

        // authorities outlive the view, so a recreated view redraws them without a request.
        if(authorities==null)
            GetAuthorities(null);
        else
            fillauthoritiesData();

        // page starts at 0, so the first creation passes the team tab index to the controller;
        // later creations pass the tab last shown.
        controller.click(page);

        return rootView;
    }

    /**
     * Each resume scrolls the outer view down by up to 1000 pixels; onCreateView has always run by
     * then, so rootView is set.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        NestedScrollView sv = (NestedScrollView) rootView.findViewById(R.id.scroll);
        sv.scrollBy(0,1000);
    }

    /**
     * Loads the next page of the visible tab if its last page gave a link, and Parser appends it
     * to that tab's list. No page value selects the popular feed, so getNext never extends it.
     */
    public void getNext()
    {
        if(page == 0 && isItOkNextPageURL != null) GetTeamOkFeed(Globals.ParseNextURLData(isItOkNextPageURL));
        if(page == 1 && nextPageURL != null) GetHomeFeed(Globals.ParseNextURLData(nextPageURL));
        if(page == 2 && lastNextPageURL != null) GetLastFeed(Globals.ParseNextURLData(lastNextPageURL));
    }
}
