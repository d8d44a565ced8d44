/*
 * Shows another user's profile: it looks the user up by numeric id or username, then fills the
 * header, the follow button, the follower and following counts, and several post lists. The flow
 * starts in onCreate. It calls loadUserInfo, and the user/info reply reaches getUserCallback,
 * which stores the server id in userId and runs setupViews. setupViews fires one request per list.
 * Each reply callback appends items to its own PostAdapter. The RecyclerView is re-pointed at an
 * adapter only when currentPage says that list is on screen. The fields currentPage,
 * currentAdapter, showCommented, showPosts, showBossComments and isBossProfile together decide
 * which adapter the tab handlers show.
 */
package com.galnonia.isitok.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galnonia.R;
import com.galnonia.isitok.Adapters.PostAdapter;
import com.galnonia.isitok.Classes.FollowMeta;
import com.galnonia.isitok.Classes.FollowType;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Classes.PostItem;
import com.galnonia.isitok.Classes.UserClass;
import com.galnonia.isitok.Fragments.ReqType;
import com.galnonia.isitok.Helpers.BaseActivity;
import com.galnonia.isitok.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OtherProfileActivity extends BaseActivity {

    private static String tag = "OtherProfileActivity";

    ArrayList<PostItem> postItems;
    /**
     * Each load method except loadFollowings replaces this with a fresh UserClass, so callbacks
     * write into whichever object was assigned last.
     */
    UserClass userInfo;
    /**
     * Starts as the user_id extra, which may be an id or a username, and is overwritten with the
     * server's id in getUserCallback before any other request is built from it.
     */
    String userId;
    private String nextPage;
    /**
     * Compared by the list callbacks to decide whether to re-attach their adapter, and by getNext
     * to pick which loader to call.
     */
    Page currentPage;
    Button followButton;
    ImageView bossPageImage;
    TextView followingCountView, followerCountView, followerDescriptionView, followingDescriptionView;
    /**
     * Both stay null until the matching follow-list callback succeeds; the click listeners pass
     * whatever value they hold at click time.
     */
    FollowMeta followersMeta, followingsMeta;
    int selectedTextColor = Color.BLACK;
    /**
     * Colour for the tab label that is not selected; selectedTextColor marks the active one.
     */
    int unselectedTextColor = 0xffB3B3B3;
    PostAdapter postsAdapter;
    PostAdapter commentedAdapter;
    PostAdapter collectionsAdapter;
    /**
     * The adapter of the list now on screen; selectPostsTab reads its size to decide on the empty
     * message.
     */
    PostAdapter currentAdapter;
    PostAdapter bossCommentedAdapter;
    PostAdapter combinedAdapter;

    /**
     * Picks between the posts list and the commented list on the normal posts tab; flipped by
     * toggleCommented.
     */
    boolean showCommented;
    /**
     * True when the user type from user/info is anything other than "user"; this switches on the
     * boss tabs and routes selectPostsTab through refreshAdapter.
     */
    boolean isBossProfile;
    /**
     * showPosts and showBossComments are set as an opposite pair by showPostsTab and
     * showBossCommentedTab and read by refreshAdapter.
     */
    boolean showPosts;
    boolean showBossComments;


    LinearLayout buttonHolder;
    private ImageView backBtn;
    RecyclerView recyclerView;
    LinearLayout bossTabs;
    NestedScrollView mainScroll;
    Context context;
    /**
     * Each listener sends its request, restyles the button, and then installs the other listener,
     * so one button alternates between follow and unfollow.
     */
    View.OnClickListener followClickListener, unfollowClickListener;
    private TextView emptyTextV;

    /**
     * Invoked with the reply of follower/follow; the local follow record in Globals.selfUser is
     * updated only when the reply counts as a success.
     */
    public void GetFollowCallback(String responseString) {
        if (Globals.responseSuccessSituation(responseString)) {
            // Integer.parseInt throws NumberFormatException if userId is not a plain integer.
            Globals.sendEvent("Profile", "Follow", "MemberId", Integer.parseInt(userId));


            Globals.selfUser.addFollowing(userId);

        }
    }

    /**
     * Invoked with the reply of follower/unfollow; on success it removes userId from the follow
     * set of Globals.selfUser.
     */
    public void GetUnFollowCallback(String responseString) {
        if (Globals.responseSuccessSituation(responseString)) {
            Globals.selfUser.discardFollowing(userId);

        }
    }

    /**
     * Binds the views and starts every list request, so it must run after userId holds the server
     * id. Each adapter is created only when null, so calling this a second time keeps the lists
     * that are already loaded.
     */
    void setupViews() {

        // The application context is used for fonts, adapters, Glide and the website intent; the
        // activity itself is passed where an Activity is needed.
        context = this.getApplicationContext();

        mainScroll = (NestedScrollView) this.findViewById(R.id.main_scroll);

        backBtn = (ImageView) findViewById(R.id.back_Btn);
        bossPageImage = (ImageView) findViewById(R.id.otherProfileUserTypeImage);
        emptyTextV = (TextView) findViewById(R.id.otherProfileEmptyTextView);
        emptyTextV.setTypeface(Globals.getfont(context, Globals.fontType.medium));
        ((TextView)findViewById(R.id.webSiteTextView)).setTypeface(Globals.getfont(context, Globals.fontType.medium));
        // Five adapters are kept for the whole activity life; tab switches only swap which one the
        // RecyclerView uses, so nothing is refetched.
        if (postsAdapter == null) {
            postsAdapter = new PostAdapter(OtherProfileActivity.this, context);
        }
        if (commentedAdapter == null) {
            commentedAdapter = new PostAdapter(OtherProfileActivity.this, context);
        }
        if (collectionsAdapter == null) {
            collectionsAdapter = new PostAdapter(OtherProfileActivity.this, context);
        }
        if (bossCommentedAdapter == null) {
            bossCommentedAdapter = new PostAdapter(OtherProfileActivity.this, context);
        }
        if (combinedAdapter == null) {
            combinedAdapter = new PostAdapter(OtherProfileActivity.this, context);
        }

        // These two buttons belong to the boss tab row and change showPosts and showBossComments
        // through refreshAdapter.
        OtherProfileActivity.this.findViewById(R.id.commentedBTN).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBossCommentedTab();
            }
        });
        OtherProfileActivity.this.findViewById(R.id.post_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPostsTab();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.bottom_scrll);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context));

        final View.OnClickListener postClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPostsTab();
            }
        };

        findViewById(R.id.posts_btn).setOnClickListener(postClickListener);

        findViewById(R.id.collections_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCollectionsTab();
            }
        });

        // The commented switch does not change the tab; it flips showCommented and re-runs
        // selectPostsTab.
        findViewById(R.id.commented_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCommented();

            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        followButton = (Button) findViewById(R.id.followButton);

        followButton.setTypeface(Globals.getfont(context, Globals.fontType.reguler));

        // Sizes come from the screen width. With Globals.ScreenWidth 1080, the width is (int)367.2
        // = 367 and the height is (int)(367 * 0.28) = 102.
        followClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button changes right away, without waiting for the reply; only
                // GetFollowCallback, on success, records the follow in Globals.selfUser.
                followUnFollowUser(true);
                ViewGroup.LayoutParams lay = followButton.getLayoutParams();
                lay.width = (int) (Globals.ScreenWidth * 0.34);
                lay.height = (int) (lay.width * 0.28);
                followButton.setLayoutParams(lay);
                followButton.setBackgroundResource(R.drawable.takibibrakbtn);
                followButton.setText("Takibi bırak");
                followButton.setOnClickListener(unfollowClickListener);


            }
        };

        // The follow style uses a different ratio. With a screen width of 1080, the width is
        // (int)291.6 = 291 and the height is (int)(291 * 0.35) = 101.
        unfollowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followUnFollowUser(false);
                ViewGroup.LayoutParams lay = followButton.getLayoutParams();
                lay.width = (int) (Globals.ScreenWidth * 0.27);
                lay.height = (int) (lay.width * 0.35);
                followButton.setLayoutParams(lay);
                followButton.setBackgroundResource(R.drawable.takipetbtn);
                followButton.setText("Takip Et");
                followButton.setOnClickListener(followClickListener);
            }
        };

        buttonHolder = (LinearLayout) findViewById(R.id.button_holder);
        bossTabs = (LinearLayout) findViewById(R.id.boss_tabs);
        followingCountView = (TextView) this.findViewById(R.id.following_count);
        followingCountView.setTypeface(Globals.getfont(this, Globals.fontType.bold));

        followingDescriptionView = (TextView) this.findViewById(R.id.following_description);
        followingDescriptionView.setTypeface(Globals.getfont(this, Globals.fontType.reguler));

        // Opens FollowInfoActivity with the followings meta and the user id; the count text and
        // its label share this listener.
        final View.OnClickListener followingsClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OtherProfileActivity.this, FollowInfoActivity.class);
                intent.putExtra("followMeta", followingsMeta);
                intent.putExtra("userId", userId);
                OtherProfileActivity.this.startActivity(intent);
            }
        };
        followingDescriptionView.setOnClickListener(followingsClickListener);
        followingCountView.setOnClickListener(followingsClickListener);

        // Same as the followings listener but passes followersMeta, which is null until
        // getFollowersCallback has succeeded.
        final View.OnClickListener followersClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OtherProfileActivity.this, FollowInfoActivity.class);
                intent.putExtra("followMeta", followersMeta);
                intent.putExtra("userId", userId);
                OtherProfileActivity.this.startActivity(intent);
            }
        };
        followerCountView = (TextView) this.findViewById(R.id.follower_count);
        followerCountView.setTypeface(Globals.getfont(this, Globals.fontType.bold));
        followerDescriptionView = (TextView) this.findViewById(R.id.follower_description);
        followerDescriptionView.setTypeface(Globals.getfont(this, Globals.fontType.reguler));
        followerCountView.setOnClickListener(followersClickListener);
        followerDescriptionView.setOnClickListener(followersClickListener);

        TextView usernameText = (TextView) findViewById(R.id.usernameForHeader);
        usernameText.setTypeface(Globals.getfont(this, Globals.fontType.semibold));

        Log.i(tag, userId);
        postItems = new ArrayList();
        // Runs before any list has loaded, so the empty message normally shows at first. When
        // called from getUserCallback, isBossProfile has not been set yet, so refreshAdapter is
        // skipped here.
        selectPostsTab();

        // All six requests start together with page 1. Each load except loadFollowings assigns a
        // new userInfo, so after this block userInfo is the object made in loadFollowers.
        loadPosts(1);
        loadCollections(1);
        loadCommented(1);
        loadBossCommented(1);
        loadFollowers();
        loadFollowings();

        // This finds the same view as backBtn and replaces its listener; both versions end in
        // onBackPressed.
        this.findViewById(R.id.back_Btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OtherProfileActivity.this.onBackPressed();
            }
        });


        // forward list scrolling to the outer scroll view
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each vertical step of the list, dy in pixels, is applied to the outer
                // NestedScrollView. For example, dy = 40 scrolls the page down 40 pixels.
                mainScroll.scrollBy(0, dy);
                Log.i("scroll", dx + "  " + dy);
            }
        });
        // With nested scrolling off, the RecyclerView no longer passes its scroll to the parent on
        // its own; the listener above moves the outer view instead.
        recyclerView.setNestedScrollingEnabled(false);

        ((TextView) findViewById(R.id.name)).setTypeface(Globals.getfont(this, Globals.fontType.bold));
        ((TextView) findViewById(R.id.description_text)).setTypeface(Globals.getfont(this, Globals.fontType.medium));
        ((TextView) findViewById(R.id.post_text)).setTypeface(Globals.getfont(this, Globals.fontType.reguler));
        ((TextView) findViewById(R.id.collections_text)).setTypeface(Globals.getfont(this, Globals.fontType.reguler));
    }

    /**
     * Requests one page of the user's own posts; the page number is sent as a string, so page 2
     * becomes "2". The reply goes to getPostsCallback.
     */
    void loadPosts(int page) {

        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("page", page + "");
        RequestManager.getInstance().MakeRequest("user/post-list", ReqType.GET, map, null, this, "getPostsCallback", null);
        // Replaces userInfo as a side effect; see the note in setupViews about which object
        // survives.
        userInfo = new UserClass();
    }

    /**
     * Boss tab for posts the user has commented on; it sets the flags and lets refreshAdapter pick
     * the adapter and check marks.
     */
    void showBossCommentedTab() {
        showPosts = false;
        showBossComments = true;
        refreshAdapter();
    }

    /**
     * Requests one page of the user's bookmarked posts; the reply goes to getCollectionsCallback.
     */
    void loadCollections(int page) {


        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("page", page + "");
        RequestManager.getInstance().MakeRequest("user/post-bookmark-list", ReqType.GET, map, null, this, "getCollectionsCallback", null);

        userInfo = new UserClass();
    }

    public void back() {
        this.onBackPressed();
    }

    /**
     * Boss tab for the user's posts; it is the opposite flag pair to showBossCommentedTab.
     */
    void showPostsTab() {
        showPosts = true;
        showBossComments = false;
        refreshAdapter();
    }

    /**
     * Uses the same endpoint and listing_type as loadBossCommented. Only the callback differs, and
     * the two callbacks read different JSON arrays from the reply.
     */
    void loadCommented(int page) {

        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("page", page + "");
        map.put("listing_type", "verified_user_comment");
        RequestManager.getInstance().MakeRequest("user/post-list", ReqType.GET, map, null, this, "getCommentedCallback", null);
        userInfo = new UserClass();
    }

    /**
     * Chooses the adapter from showPosts and showBossComments and sets the check marks to match.
     * The empty message is hidden first and shown again only if the chosen list has no items.
     */
    void refreshAdapter() {
        // Hidden first so that a message from a previous tab does not remain over a list that has
        // items.
        emptyTextV.setVisibility(View.INVISIBLE);
        if (showPosts && showBossComments) {
            currentAdapter = combinedAdapter;
            ((ImageView) this.findViewById(R.id.check2)).setImageResource(R.drawable.checked);
            ((ImageView) this.findViewById(R.id.check3)).setImageResource(R.drawable.checked);
            recyclerView.setAdapter(combinedAdapter);
            if (combinedAdapter.posts.size() == 0) {
                emptyTextV.setVisibility(View.VISIBLE);
                emptyTextV.setText("Henüz paylaşım yapılmamış!");
            }
        } else {
            if (showPosts) {
                currentAdapter = postsAdapter;
                ((ImageView) this.findViewById(R.id.check2)).setImageResource(R.drawable.checked);
                ((ImageView) this.findViewById(R.id.check3)).setImageResource(R.drawable.unchecked);
                recyclerView.setAdapter(postsAdapter);
                if (postsAdapter.posts.size() == 0) {
                    emptyTextV.setVisibility(View.VISIBLE);
                    emptyTextV.setText("Henüz paylaşım yapılmamış!");
                }
            }
            if (showBossComments) {
                currentAdapter = bossCommentedAdapter;
                ((ImageView) this.findViewById(R.id.check2)).setImageResource(R.drawable.unchecked);
                ((ImageView) this.findViewById(R.id.check3)).setImageResource(R.drawable.checked);
                recyclerView.setAdapter(bossCommentedAdapter);
                // A null adapter, a null list and an empty list all show the empty message.
                if (bossCommentedAdapter == null) {
                    emptyTextV.setVisibility(View.VISIBLE);
                    emptyTextV.setText("Henüz paylaşım yapılmamış!");
                } else if (bossCommentedAdapter.posts == null) {
                    emptyTextV.setVisibility(View.VISIBLE);
                    emptyTextV.setText("Henüz paylaşım yapılmamış!");

                } else {
                    if (bossCommentedAdapter.posts.size() == 0) {
                        emptyTextV.setVisibility(View.VISIBLE);
                        emptyTextV.setText("Henüz paylaşım yapılmamış!");
                    }

                }
            }
        }
    }

    /**
     * Reply goes to getBossCommentedCallback, which reads the verifyObjects array instead of
     * objects.
     */
    void loadBossCommented(int page) {

        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("page", page + "");
        map.put("listing_type", "verified_user_comment");
        RequestManager.getInstance().MakeRequest("user/post-list", ReqType.GET, map, null, this, "getBossCommentedCallback", null);
        userInfo = new UserClass();
    }

    /**
     * Shows the posts tab and, based on showCommented, either the plain posts list with check1 off
     * or the commented list with check1 on. On a boss profile the final adapter is chosen by
     * refreshAdapter instead.
     */
    void selectPostsTab() {
        // Sends an analytics event each time the tab is selected, including the automatic call
        // from setupViews.
        Globals.sendEvent("Profile", "Shared Posts", "MemberId", Integer.parseInt(userId));

        buttonHolder.setVisibility(View.VISIBLE);
        emptyTextV.setVisibility(View.INVISIBLE);
        ((TextView) this.findViewById(R.id.post_text)).setTextColor(selectedTextColor);
        ((TextView) this.findViewById(R.id.collections_text)).setTextColor(unselectedTextColor);
        // The filter row is shown again here because selectCollectionsTab hides it.
        this.findViewById(R.id.buttonsHolder).setVisibility(View.VISIBLE);
        if (!showCommented) {
            currentPage = Page.post;
            currentAdapter = postsAdapter;
            recyclerView.setAdapter(postsAdapter);
            ((ImageView) this.findViewById(R.id.check1)).setImageResource(R.drawable.unchecked);
        } else {
            // currentPage becomes commented, so getCommentedCallback re-attaches this adapter when
            // more items arrive.
            currentPage = Page.commented;
            currentAdapter = commentedAdapter;
            recyclerView.setAdapter(currentAdapter);
            ((ImageView) this.findViewById(R.id.check1)).setImageResource(R.drawable.checked);
        }
        this.findViewById(R.id.line1).setVisibility(View.VISIBLE);
        this.findViewById(R.id.line2).setVisibility(View.INVISIBLE);


        // Checks whichever adapter was chosen just above. For example, with showCommented true and
        // no commented posts yet, the message appears.
        if (currentAdapter.posts.size() == 0) {
            emptyTextV.setVisibility(View.VISIBLE);
            emptyTextV.setText("Henüz paylaşım yapılmamış !");
        }

        // On a boss profile this replaces the adapter chosen above with the posts or
        // boss-commented adapter, and currentAdapter is overwritten to match. currentPage keeps
        // the value set above.
        if (isBossProfile) {
            refreshAdapter();
        }
    }

    /**
     * Shows the saved-posts list, hides both filter rows, and swaps the label colours and
     * underline from the posts tab.
     */
    void selectCollectionsTab() {
        Globals.sendEvent("Profile", "Collection", "MemberId", Integer.parseInt(userId));

        emptyTextV.setVisibility(View.INVISIBLE);

        buttonHolder.setVisibility(View.GONE);
        this.findViewById(R.id.buttonsHolder).setVisibility(View.GONE);

        // Setting currentPage here lets getCollectionsCallback re-attach the list when its reply
        // arrives after this tab was chosen.
        currentPage = Page.collection;
        currentAdapter = collectionsAdapter;

        recyclerView.setAdapter(currentAdapter);
        if (collectionsAdapter.posts.size() == 0) {
            emptyTextV.setVisibility((View.VISIBLE));
            emptyTextV.setText("Kaydedilmiş bir paylaşım yok!");
        }
        ((TextView) OtherProfileActivity.this.findViewById(R.id.post_text)).setTextColor(unselectedTextColor);
        ((TextView) OtherProfileActivity.this.findViewById(R.id.collections_text)).setTextColor(selectedTextColor);
        OtherProfileActivity.this.findViewById(R.id.line1).setVisibility(View.INVISIBLE);
        OtherProfileActivity.this.findViewById(R.id.line2).setVisibility(View.VISIBLE);
    }


    /**
     * Builds the follower and followee pair from Globals.selfUser.userID and userId. The pair goes
     * in the fourth MakeRequest argument, where the GET loaders pass null and use the third.
     */
    public void followUnFollowUser(boolean isFollow) {

        Map<String, String> variables = new HashMap<>();
        variables.put("takip_eden", Globals.selfUser.userID);
        variables.put("takip_edilen", userId);

        if (isFollow) {
            RequestManager.getInstance().MakeRequest("follower/follow", ReqType.POST, null, variables, this, "GetFollowCallback", null);
        } else {
            RequestManager.getInstance().MakeRequest("follower/unfollow", ReqType.POST, null, variables, this, "GetUnFollowCallback", null);
        }
    }

    /**
     * A second tap restores the previous list, since the flag is only flipped and the tab rebuilt.
     */
    void toggleCommented() {
        showCommented = !showCommented;
        selectPostsTab();
    }


    /**
     * Unlike the other list callbacks, this one tests only for the literal reply "failed" rather
     * than Globals.responseSuccessSituation. Any JSON error is logged and leaves the items already
     * added in place.
     */
    public void getBossCommentedCallback(String responseString) {
        Log.i("boss collections", responseString);
        if (!responseString.equals("failed")) {
            try {
                // Recreates the adapter if it is null, so the posts list below always has a
                // target.
                if (bossCommentedAdapter == null) {
                    bossCommentedAdapter = new PostAdapter(OtherProfileActivity.this,context);
                }
                JSONObject rootJson = new JSONObject(responseString);
                JSONObject respJson = rootJson.getJSONObject("response");

                JSONArray postsArray = respJson.getJSONArray("verifyObjects");

                for (int i = 0; i < postsArray.length(); i++) {
                    JSONObject postJson = postsArray.getJSONObject(i);
                    PostItem post = new PostItem();
                    post.id = postJson.getString("id");
                    // The size token in the photo URL is filled with 250x250. For example,
                    // ".../__W__x__H__/a.jpg" becomes ".../250x250/a.jpg".
                    post.url = postJson.getString("foto").replace("__W__x__H__", "250x250");
                    Log.i("url", post.url);
                    bossCommentedAdapter.posts.add(post);
                    Log.i("naber", "naber");
                }
                // Items are appended with no notify call; the setAdapter inside refreshAdapter
                // makes the list redraw them. It runs only while the boss tabs are on screen.
                if (isBossProfile && currentPage == Page.post)
                    refreshAdapter();
            } catch (Exception e) {
                Log.i(tag, e.toString() + "getting post error");
            }
        }
    }

    /**
     * Appends one page of saved posts to collectionsAdapter. When the collections tab is not
     * showing, the new items appear the next time selectCollectionsTab attaches the adapter.
     */
    public void getCollectionsCallback(String responseString) {
        Log.i("collections", responseString);
        if (Globals.responseSuccessSituation(responseString)) {
            try {
                JSONObject rootJson = new JSONObject(responseString);
                JSONObject respJson = rootJson.getJSONObject("response");

                JSONArray postsArray = respJson.getJSONArray("objects");

                for (int i = 0; i < postsArray.length(); i++) {
                    JSONObject postJson = postsArray.getJSONObject(i);
                    PostItem post = new PostItem();
                    post.id = postJson.getString("id");
                    post.url = postJson.getString("foto").replace("__W__x__H__", "250x250");
                    // For saved posts, verify is filled from verified_user_comment. The posts and
                    // commented callbacks fill it from user_type instead.
                    post.verify = postJson.getString("verified_user_comment");
                    Log.i("url", post.url);
                    collectionsAdapter.posts.add(post);

                }

                // Calling setAdapter again is what makes the list show the appended items, since
                // no notify method is called.
                if (this.currentPage == Page.collection) {
                    recyclerView.setAdapter(currentAdapter);
                }
            } catch (Exception e) {
                Log.i(tag, e.toString() + "getting post error");
            }
        }
    }

    /**
     * Appends to commentedAdapter and re-attaches it only while currentPage is commented.
     */
    public void getCommentedCallback(String responseString) {
        Log.i("collections", responseString);
        if (Globals.responseSuccessSituation(responseString)) {
            try {
                JSONObject rootJson = new JSONObject(responseString);
                JSONObject respJson = rootJson.getJSONObject("response");

                JSONArray postsArray = respJson.getJSONArray("objects");

                for (int i = 0; i < postsArray.length(); i++) {
                    JSONObject postJson = postsArray.getJSONObject(i);
                    PostItem post = new PostItem();
                    post.id = postJson.getString("id");
                    post.url = postJson.getString("foto").replace("__W__x__H__", "250x250");
                    post.verify = postJson.getString("user_type");
                    Log.i("url", post.url);
                    commentedAdapter.posts.add(post);

                }

                if (this.currentPage == Page.commented) {
                    recyclerView.setAdapter(currentAdapter);
                }
            } catch (Exception e) {
                Log.i(tag, e.toString() + "getting post error");
            }
        }
    }

    // callback for followers list
    public void getFollowersCallback(String responseString) {
        Log.i("followers", responseString);
        // Reads meta.total_rows as the follower count and meta.next_page for paging. It also
        // builds one UserClass per entry in objects. Any JSON error is swallowed, which leaves
        // followersMeta and the count unchanged.
        if (!responseString.equals("failed")) {
            try {
                JSONObject rootJson = new JSONObject(responseString);
                JSONObject respJson = rootJson.getJSONObject("response");
                String totalRows = respJson.getJSONObject("meta").getString("total_rows");
                String nextPage = respJson.getJSONObject("meta").getString("next_page");
                // Written onto the current userInfo object, which later requests may replace.
                userInfo.followerCount = totalRows;

                JSONArray userArray = respJson.getJSONArray("objects");
                ArrayList<UserClass> users = new ArrayList<>();

                for (int i = 0; i < userArray.length(); i++) {
                    JSONObject userJson = userArray.getJSONObject(i);
                    UserClass user = new UserClass();
                    user.userID = userJson.getString("id");
                    user.userName = userJson.getString("username");
                    user.namesurname = userJson.getString("ad_soyad");
                    user.userType = userJson.getString("tip");
                    user.photoURL = userJson.getString("foto");
                    // Only the exact string "1" counts as followed by the current user; any other
                    // value means not followed.
                    user.isFollowedByCurrentUser = userJson.getString("following").equals("1");
                    users.add(user);
                }
                // The meta holds the total, the next page and this first page of users, and
                // FollowInfoActivity receives it on a tap.
                followersMeta = new FollowMeta(totalRows, nextPage, users, FollowType.Follower);
                // A fresh lookup of the same view that the field followerCountView holds.
                TextView followerCountView = (TextView) findViewById(R.id.follower_count);
                followerCountView.setText(userInfo.followerCount);
            } catch (Exception e) {
            }
        }
    }

    // callback for followings list
    public void getFollowingsCallback(String responseString) {
        // Mirrors getFollowersCallback for followees. Its total_rows overwrites the count that
        // getUserCallback derived from the following array, and the write that runs last is the
        // one on screen.
        if (!responseString.equals("failed")) {
            try {
                JSONObject rootJson = new JSONObject(responseString);
                JSONObject respJson = rootJson.getJSONObject("response");
                String totalRows = respJson.getJSONObject("meta").getString("total_rows");
                String nextPage = respJson.getJSONObject("meta").getString("next_page");
                userInfo.followingCount = totalRows;

                JSONArray userArray = respJson.getJSONArray("objects");
                ArrayList<UserClass> users = new ArrayList<>();

                for (int i = 0; i < userArray.length(); i++) {
                    JSONObject userJson = userArray.getJSONObject(i);
                    UserClass user = new UserClass();

                    user.userID = userJson.getString("id");
                    user.userName = userJson.getString("username");
                    user.namesurname = userJson.getString("ad_soyad");
                    user.userType = userJson.getString("tip");
                    user.photoURL = userJson.getString("foto");
                    user.isFollowedByCurrentUser = userJson.getString("following").equals("1");
                    users.add(user);
                }
                // Tagged FollowType.Following so the shared FollowInfoActivity can tell which list
                // it was given.
                followingsMeta = new FollowMeta(totalRows, nextPage, users, FollowType.Following);
                TextView followingCountView = (TextView) findViewById(R.id.following_count);
                followingCountView.setText(userInfo.followingCount);
            } catch (Exception e) {
            }
        }
    }


    /**
     * Loads a further page for the list now on screen. Only the post, collection and commented
     * pages have a loader here; for any other currentPage nothing is requested.
     */
    public void getNext(int page) {
        if (this.currentPage == Page.post) {
            loadPosts(page);
        }
        if (this.currentPage == Page.collection) {
            loadCollections(page);
        }
        if (this.currentPage == Page.commented) {
            loadCommented(page);
        }
    }


    /**
     * Appends one page of the user's posts to postsAdapter and updates the empty message. On a
     * failed reply it shows the message without touching the list.
     */
    public void getPostsCallback(String responseString) {
        Log.i("postscallback", responseString);
        if (Globals.responseSuccessSituation(responseString)) {
            try {

                Log.i(tag, "getPostsCallback: " + responseString);
                JSONObject rootJson = new JSONObject(responseString);
                JSONObject respJson = rootJson.getJSONObject("response");

                // The value is discarded, but a missing meta or total_rows throws, which sends
                // control to the catch block before any post is added.
                respJson.getJSONObject("meta").getString("total_rows");

                JSONArray postsArray = respJson.getJSONArray("objects");

                for (int i = 0; i < postsArray.length(); i++) {
                    JSONObject postJson = postsArray.getJSONObject(i);

                    PostItem post = new PostItem();
                    post.id = postJson.getString("id");
                    post.url = postJson.getString("foto").replace("__W__x__H__", "250x250");
                    post.verify = postJson.getString("user_type");
                    // Posts carry both user_type, stored as verify, and verified_user_comment; the
                    // other callbacks store only one of them.
                    post.verified_user_comment= postJson.getString("verified_user_comment");
                    Log.i("url", post.url);
                    postsAdapter.posts.add(post);
                }
                // Decided by the whole list. An empty list shows the message; a non-empty one
                // blanks the text but leaves the view visible.
                if (postsAdapter.posts.size() == 0) {
                    setEmptyText("Henüz paylaşım yapılmamış!");
                } else {
                    setEmptyText("");
                }

                // Re-attaching is what redraws the appended items; on another tab they stay in
                // postsAdapter until that tab attaches it.
                if (this.currentPage == Page.post) {
                    recyclerView.setAdapter(currentAdapter);

                }
            } catch (Exception e) {
                // The error path checks currentAdapter rather than postsAdapter, so the message
                // follows whichever list is on screen.
                if (currentAdapter.posts.size() == 0) {
                    setEmptyText("Henüz paylaşım yapılmamış!");
                } else {
                    setEmptyText("");

                }
                Log.i(tag, e.toString() + "getting post error");
            }
        } else {
            Log.i(tag, "getPostsCallback: " + responseString);
            // Any reply that Globals.responseSuccessSituation rejects shows the empty message,
            // whichever tab is active.
            setEmptyText("Henüz paylaşım yapılmamış!");
        }
    }

    /**
     * Drives the rest of the screen. It takes the server id, runs setupViews, fills the header and
     * follow button, and finally shows either the boss tabs or the commented switch.
     */
    public void getUserCallback(String responseString) {
        Log.i("userinfo", responseString);
        if (Globals.responseSuccessSituation(responseString)) {
            try {
                JSONObject rootJson = new JSONObject(responseString);
                JSONObject respJson = rootJson.getJSONObject("response");

                // The server id replaces what was passed in, so a username given in onCreate
                // becomes the id before any list request is built.
                userId = respJson.getString("id");
                setupViews();

                // These fields land on the userInfo created by loadFollowers inside setupViews, so
                // they must be written after setupViews has run.
                userInfo.namesurname = respJson.getString("ad_soyad");
                userInfo.userName = respJson.getString("username");
                userInfo.about = respJson.getString("hakkinda");
                userInfo.photoURL = respJson.getString("foto").replace("__W__x__H__", "250x250");
                userInfo.userType = respJson.getString("tip");
                userInfo.webSiteURL = respJson.getString("web_url");
                // getBoolean throws if isBlock is missing, which skips the rest of the header
                // setup through the catch.
                userInfo.isBlocked =respJson.getBoolean("isBlock");
                if(userInfo.isBlocked){
                    new AlertDialog.Builder(this)
                            .setTitle("Bilgi")
                            .setMessage("Bu kullanıcıyı engellediniz!")
                            .setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    OtherProfileActivity.this.onBackPressed();
                                }
                            })
                            .setCancelable(false)
                            .create().show();
                    // Returning here leaves the method, so the tab visibility code after the catch
                    // does not run for a blocked user.
                    return;
                }
                // Only the exact type "user" is a normal profile; every other type value is
                // treated as a boss profile.
                if (userInfo.userType.equals("user")) {
                    isBossProfile = false;
                } else {
                    isBossProfile = true;
                }
                JSONArray users = respJson.getJSONArray("following");
                // A first count from the length of the following array; the count from
                // getFollowingsCallback may replace it.
                userInfo.followingCount = users.length() + "";


                TextView nameText = (TextView) this.findViewById(R.id.name);
                nameText.setText(userInfo.namesurname);

                TextView descriptionText = (TextView) this.findViewById(R.id.description_text);
                descriptionText.setText(userInfo.about);

                TextView followingCountText = (TextView) this.findViewById(R.id.following_count);
                followingCountText.setText(userInfo.followingCount);

                TextView usernameText = (TextView) findViewById(R.id.usernameForHeader);
                usernameText.setText(userInfo.userName);

                TextView webSiteUrlText= (TextView) findViewById(R.id.webSiteTextView);
                webSiteUrlText.setText(userInfo.webSiteURL);
                // The click reads the URL text back from the view rather than from userInfo, so
                // whatever the view shows is what gets opened.
                webSiteUrlText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, UrlViewer.class);
                        intent.putExtra("URL", ((TextView)findViewById(R.id.webSiteTextView)).getText());
                        OtherProfileActivity.this.startActivity(intent);
                    }
                });

                // Needs followButton and both click listeners, which setupViews created above.
                setFollowBtn();

                Globals.setUserTypeIcon(bossPageImage,userInfo.userType);


                ImageView profileImage = (ImageView) findViewById(R.id.profile_pic);
                RequestOptions requestOptions=new RequestOptions();
                requestOptions.placeholder(R.drawable.placeholder);
                requestOptions.error(R.drawable.placeholder);
                // The placeholder image is shown while the photo loads and also if loading fails.
                Glide.with(context).load(userInfo.photoURL).apply(requestOptions).into(profileImage);

            } catch (Exception e) {
                // Any missing field stops the header setup at that point; isBossProfile keeps its
                // earlier value for the tab choice below.
                Log.i(tag, e.toString());
            }
            // Boss profiles get the posts and boss-commented tab row and lose the commented
            // switch; normal profiles get the reverse.
            bossTabs = (LinearLayout) this.findViewById(R.id.boss_tabs);
            if (isBossProfile) {
                bossTabs.setVisibility(View.VISIBLE);
                ((RelativeLayout) this.findViewById(R.id.commented_button)).setVisibility(View.GONE);
            } else {
                bossTabs.setVisibility(View.GONE);
                ((RelativeLayout) this.findViewById(R.id.commented_button)).setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * The first request of the screen. Its callback, getUserCallback, starts all the others.
     */
    void loadUserInfo() {
        HashMap<String, String> map = new HashMap<String, String>();
        // For example, "42" is sent as id and "alice" as username.
        if (isNum(userId)) {
            map.put("id", userId);
        } else {
            map.put("username", userId);
        }
        Log.i("userid", userId);
        RequestManager.getInstance().MakeRequest("user/info", ReqType.GET, map, null, this, "getUserCallback", null);
        userInfo = new UserClass();
    }

    /**
     * Fetches page 1 of the follower list; getFollowersCallback builds followersMeta from it.
     */
    void loadFollowers() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", userId);
        map.put("page", "1");

        RequestManager.getInstance().MakeRequest("follower/follower-list", ReqType.GET, map, null, this, "getFollowersCallback", null);
        userInfo = new UserClass();
    }

    /**
     * Unlike the other loaders, this one does not replace userInfo.
     */
    void loadFollowings() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", userId);
        map.put("page", "1");

        RequestManager.getInstance().MakeRequest("follower/followee-list", ReqType.GET, map, null, this, "getFollowingsCallback", null);
    }

    /**
     * Any string that Double.parseDouble accepts counts as numeric, so "12", "1.5", "1e3" and
     * "NaN" all return true. Parsing a null string throws NullPointerException, which this method
     * does not catch.
     */
    public static boolean isNum(String str) {
        boolean result = true;
        try {
            Double.parseDouble(str);
        } catch (NumberFormatException e) {
            result = false;
        }
        return result;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The flags are set before anything else runs, so the first tab selection shows the plain
        // posts list and the posts boss tab.
        showCommented = false;
        showPosts = true;
        showBossComments = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.others_profile);
        // getExtras returns null when the intent has no extras, and the next line would then
        // throw; the user_id extra is required.
        Bundle extras = getIntent().getExtras();
        userId = extras.getString("user_id");
        loadUserInfo();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Always leaves the view visible, so passing "" shows an empty visible label rather than
     * hiding it.
     */
    public void setEmptyText(String text) {
        emptyTextV.setText(text);
        emptyTextV.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the button from Globals.checkIsFollow(userId) and installs the listener for the
     * opposite action. Its sizes match those the click listeners use.
     */
    public void setFollowBtn() {
        if (Globals.checkIsFollow(userId)) {
            followButton.setBackgroundResource(R.drawable.takibibrakbtn);
            followButton.setText("Takibi bırak");
            ViewGroup.LayoutParams lay = followButton.getLayoutParams();
            lay.width = (int) (Globals.ScreenWidth * 0.34);
            lay.height = (int) (lay.width * 0.28);
            followButton.setLayoutParams(lay);
            // Stores the profile id on the button as its view tag.
            followButton.setTag(userId);
            followButton.setOnClickListener(unfollowClickListener);
        } else {

            followButton.setBackgroundResource(R.drawable.takipetbtn);
            followButton.setText("Takip Et");
            ViewGroup.LayoutParams lay = followButton.getLayoutParams();
            lay.width = (int) (Globals.ScreenWidth * 0.27);
            lay.height = (int) (lay.width * 0.35);
            followButton.setLayoutParams(lay);
            followButton.setTag(userId);
            followButton.setOnClickListener(followClickListener);
        }
        // The button is made visible only here, after user info has loaded.
        followButton.setVisibility(View.VISIBLE);
    }
}
