/*
 * Hosts the app's main screen: a bottom tab strip whose positions 0 to 4 map to root fragments
 * kept by a FragNavController, with position 2 opening AddActivity instead of showing a fragment.
 * onCreate fills shared state in Globals, requests the user's profile (GetLoginCallback copies the
 * reply into Globals.selfUser), builds the navigator and tabs, then opens any notification waiting
 * in NotificationController. Tab selections are pushed onto a FragmentHistory, and onBackPressed
 * pops it. As a PushNotificationListener, the activity swaps the icon of tab 3 through updateTab
 * and clearTab. onTabTransaction shows the search or settings button for the tab that is showing.
 */
package com.galnonia.isitok.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnonia.R;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Classes.PrefsManager;
import com.galnonia.isitok.Fragments.AddFragment;
import com.galnonia.isitok.Fragments.BaseFragment;
import com.galnonia.isitok.Fragments.DiscoveryFragment;
import com.galnonia.isitok.Fragments.HomeFragment;
import com.galnonia.isitok.Fragments.LikeFragment;
import com.galnonia.isitok.Fragments.ProfileFragment;
import com.galnonia.isitok.Fragments.ReqType;
import com.galnonia.isitok.Helpers.BaseAppCombatActivity;
import com.galnonia.isitok.Helpers.FragNavController;
import com.galnonia.isitok.Helpers.FragmentHistory;
import com.galnonia.isitok.Helpers.HomePressAgainClickObserver;
import com.galnonia.isitok.Helpers.MyUtils;
import com.galnonia.isitok.Helpers.NotificationController;
import com.galnonia.isitok.Helpers.NotificationDirector;
import com.galnonia.isitok.Helpers.ProfileInfoChangeObserver;
import com.galnonia.isitok.Helpers.ProfilePictureChangeObserver;
import com.galnonia.isitok.Helpers.PushNotificationListener;
import com.galnonia.isitok.Helpers.PushNotificationObserver;
import com.galnonia.isitok.Helpers.UserBlockManager;
import com.galnonia.isitok.RequestManager;
import com.pelteno.insider.Insider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseAppCombatActivity implements BaseFragment.FragmentNavigation, FragNavController.RootFragmentListener, FragNavController.TransactionListener, PushNotificationListener {

    /**
     * Bottom tab strip. Each tab has a custom view from getTabView, and its selected state picks
     * which icon that view shows.
     */
    TabLayout tabLayout;
    public static boolean isActive = false;
    /**
     * Last fragment tab chosen, never 2. It stays -1 until the first selection, and
     * updateTabSelection(-1) deselects every tab because no index matches.
     */
    private int lastSelectedItemId = -1;
    /**
     * Loaded from R.array.tab_name. Its length sets both how many tabs initTab adds and how many
     * root fragments the navigator asks for, so it must not exceed the five indices
     * getRootFragment handles.
     */
    private String[] TABS; // one entry per tab

    private TextView mTextMessage;
    /**
     * Keeps one fragment stack per tab. switchTab, pushFragment, popFragment and clearStack all go
     * through it.
     */
    private FragNavController mNavController;
    /**
     * Order of the tabs the user selected, used by onBackPressed to walk back across tabs after a
     * tab's own stack is at its root.
     */
    private FragmentHistory fragmentHistory;
    //All Fragment
    private HomeFragment homeFragment1;
    private DiscoveryFragment discoveryFragment2;
    /**
     * Holds this activity for the anonymous listener and runnables. It is assigned in onCreate
     * before initTab adds tabs.
     */
    private Activity act;
    private ImageButton settingBtn;
    private ImageButton searchBtn;
    private ImageView logoImage;
    private TextView usernameText;
    /**
     * Icon per tab index. Entry 3 is rewritten by updateTab and clearTab, and later calls to
     * getTabView read the new value.
     */
    private int[] mTabIconsNormal = {
            R.drawable.home_tab,
            R.drawable.discovery,
            R.drawable.photo_tab,
            R.drawable.notification_tab,
            R.drawable.profile_tab,
    };
    /**
     * Icon per tab index when its view is selected. Index 2 uses the same drawable in both arrays,
     * so the add tab never changes look.
     */
    private int[] mTabIconsSelected = {
            R.drawable.home_selected,
            R.drawable.discovery_selected,
            R.drawable.photo_tab,
            R.drawable.notification_tab_selected,
            R.drawable.profile_tab_selected,
    };

    private boolean isSaved = false;

    /**
     * Stores the token on Globals.selfUser first, then asks for user/info with the id as a query
     * parameter. Without a connection, only an error dialog is shown.
     */
    private void GetProfileData(String token, String userID) {

        Globals.selfUser.token = token;

        if(Globals.checkInternetConnection(this))
        {
            Map<String,String> params = new HashMap<String, String>();
            params.put("id",userID);
            // The reply handler is named by the string "GetLoginCallback", so renaming that method
            // also means changing this string.
            RequestManager.getInstance().MakeRequest("user/info", ReqType.GET, params, null, this, "GetLoginCallback",null);
        }
        else
        {
            Globals.getInternetConnectionErrorDialog(this);
        }
    }

    /**
     * Opens the notification that NotificationController holds as waiting, if any, and marks it
     * read on the server.
     */
    private void checkNotificationDL(){
        NotificationDirector notificationDirector = NotificationController.getInstance().getWaitingNotification();
        // The waiting notification is cleared right after it is taken, so a later call does not
        // open it again.
        NotificationController.getInstance().clearWaitingNotification();
        if (notificationDirector != null) {
            // Handle a notification that is waiting to be opened.
            Intent intent = notificationDirector.createIntentWithParameters(this);
            int notifId = notificationDirector.getNotificationId();
            Map<String, String> params = new HashMap<>();
            params.put("id", String.valueOf(notifId));
            // The id goes in the body parameters of a POST. The reply only reaches
            // notificationReadCallback, which logs it.
            RequestManager.getInstance().MakeRequest("notifications/read", ReqType.POST, null, params, this, "notificationReadCallback", this);
            // With no target intent, the notifications tab (index 3) is selected and shown
            // instead.
            if (intent == null){
                updateTabSelection(3);
                switchTab(3);
            }else{

                startIntent(intent);
            }

        }
    }

    public void notificationReadCallback(String result){
        Log.i("Notification", "notificationReadCallback: " + result);
    }
    /**
     * Inflates one tab view and gives its icon a selector built from the normal and selected
     * drawables at the same index, so calling setSelected on the view switches the icon.
     */
    private View getTabView(int position) {
        View v = LayoutInflater.from(this).inflate(R.layout.tab_item_bottom, null);
        ImageView img = v.findViewById(R.id.tab_icon);
        img.setImageDrawable(MyUtils.setDrawableSelector(this, mTabIconsNormal[position], mTabIconsSelected[position]));
        return v;
    }

    /**
     * Adds one tab per TABS entry and puts a custom view on each. It does nothing if the tab strip
     * has not been found yet.
     */
    private void initTab() {
        if (tabLayout != null) {
            for (int i = 0; i < TABS.length; i++) {
                tabLayout.addTab(tabLayout.newTab());
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null)
                    tab.setCustomView(getTabView(i));
            }
        }
    }

    /**
     * Removes each ViewGroup child from a bottom-navigation item and moves the item's top padding
     * down by half the removed child's height. The item is left as is if the id is missing or is
     * not a menu item view.
     */
    private void removeTextLabel(@NonNull BottomNavigationView view, @IdRes int id) {
        View targetView = view.findViewById(id);
        int height = 0;
        if (targetView != null && targetView instanceof MenuView.ItemView) {
            ViewGroup v = (ViewGroup) targetView;
            for (int i = 0; i < v.getChildCount(); ++i) {
                View child = v.getChildAt(i);
                if (child instanceof ViewGroup) {
                    height = child.getHeight();
                    v.removeViewAt(i);
                }
            }
            // The new top padding is the average of the removed child's height and the old top
            // padding. With height 20 and top 8, it becomes (20 + 8) / 2 = 14.
            v.setPadding(targetView.getPaddingLeft(), (height + v.getPaddingTop()) / 2, targetView.getPaddingRight(), targetView.getPaddingBottom());
        }
    }

    /**
     * Pops inside the current tab first. Only at a tab's root does back move across tabs, and only
     * with an empty history does the activity close.
     */
    @Override
    public void onBackPressed() {
        if (!mNavController.isRootFragment())
            mNavController.popFragment();
        else {
            if (fragmentHistory.isEmpty()) {
                super.onBackPressed();
            } else {
                // With more than one entry, popPrevious gives the tab to return to, and both the
                // shown fragment and the highlighted tab move there.
                if (fragmentHistory.getStackSize() > 1) {

                    int position = fragmentHistory.popPrevious();

                    switchTab(position);

                    updateTabSelection(position);

                } else {

                    // With a single entry, back goes to the home tab and the history is emptied,
                    // so the next back at the root closes the activity.
                    switchTab(0);

                    updateTabSelection(0);

                    fragmentHistory.emptyStack();
                }
            }
        }
    }

    /**
     * Only shows the fragment. The tab highlight is changed separately by updateTabSelection.
     */
    private void switchTab(int position) {
        mNavController.switchTab(position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Shared bitmaps and screen size are kept in Globals for other screens to read.
        Globals.placeholder = BitmapFactory.decodeResource(getResources(),R.drawable.placeholder);
        Globals.avatarImg = BitmapFactory.decodeResource(getResources(),R.drawable.avataricon_3x);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        Globals.ScreenHeight = displaymetrics.heightPixels;
        Globals.ScreenWidth = displaymetrics.widthPixels;

        // The profile request needs only the stored token and id, so it starts before the layout
        // is set. Its reply arrives later through GetLoginCallback.
        GetProfileData(PrefsManager.getToken(), PrefsManager.getUserID());

        setContentView(R.layout.activity_main);
        // onTabTransaction changes the visibility of settingBtn and searchBtn, so they are looked
        // up before the navigator is built and used.
        settingBtn = (ImageButton) findViewById(R.id.settingBtn);
        searchBtn = (ImageButton)findViewById(R.id.searchBtn);
        logoImage = (ImageView)findViewById(R.id.imageView7);
        usernameText = (TextView)findViewById(R.id.username);
        usernameText.setTypeface(Globals.getfont(this, Globals.fontType.bold));
        TABS = getResources().getStringArray(R.array.tab_name);

        fragmentHistory = new FragmentHistory();
        // Given savedInstanceState so the navigator can restore the stacks saved in
        // onSaveInstanceState.
        mNavController = FragNavController.newBuilder(savedInstanceState, getSupportFragmentManager(), R.id.fram)
                .transactionListener(this)
                .rootFragmentListener(this, TABS.length)
                .build();

        tabLayout = (TabLayout)findViewById(R.id.ntb);



        // Shows the home fragment before any tab exists, which is why initTab comes later.
        switchTab(0); // first fragment show when apear main activity

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {


                // The add tab starts AddActivity instead of switching fragments.
                if (tab.getPosition() == 2) {
                    Intent addActivity = new Intent(act, AddActivity.class);
                    startActivity(addActivity);
                    // The highlight goes back to the last fragment tab, and tab 2 stays out of
                    // the history, so back never shows its fragment.
                    updateTabSelection(lastSelectedItemId);

                } else {

                    // Only fragment tabs are recorded in the history and lastSelectedItemId, so
                    // back never returns to tab 2.
                    fragmentHistory.push(tab.getPosition());
                    switchTab(tab.getPosition());
                    lastSelectedItemId = tab.getPosition();
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

                // Reselecting home notifies the HomeFragment registered in getRootFragment, and
                // then resets its stack like any other tab.
                if (tab.getPosition() == 0)
                    HomePressAgainClickObserver.getInstance().invokePressAgain();

                if (tab.getPosition() != 2) {
                    // Clears the current tab's stack back to its root fragment before showing it
                    // again.
                    mNavController.clearStack();
                    switchTab(tab.getPosition());
                } else {
                    Intent addActivity = new Intent(act, AddActivity.class);
                    startActivity(addActivity);
                    updateTabSelection(lastSelectedItemId);
                }
            }
        });


        setTitle("Fragment Home");

        // Set before initTab so that any selection event fired while tabs are added finds act
        // already assigned.
        act = this;

        initTab();

        // After this, push events reach updateTab and clearTab, which read the tab views made just
        // above.
        PushNotificationObserver.getInstance().addListener(this);



        // Runs last because it may call updateTabSelection(3), which needs the tab views to exist.
        checkNotificationDL();

    }



    @Override
    protected void onPause() {
        super.onPause();
        // MyUtils.isForegrounded is shared state telling other code whether this screen is in
        // front.
        MyUtils.isForegrounded = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set forground state of the app
        MyUtils.isForegrounded = true;
    }


    /**
     * Saves the navigator's stacks into the same bundle that onCreate passes back to
     * FragNavController.newBuilder.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //add fragment navigator state to bundle
        if (mNavController != null)
            mNavController.onSaveInstanceState(outState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

    }

    public void startIntent(Intent intent) {
        startActivity(intent);
    }

    public void searchBtn(View view) {

        startActivity(new Intent(this, SearchActivity.class));

    }


    public void settingBtn(View view) {
        startActivity(new Intent(this,SettingActivity.class));
    }

    /**
     * Called by the navigator for each tab index to build its root fragment. Home and profile are
     * also registered with the observers that feed them events.
     */
    @Override
    public Fragment getRootFragment(int index) {
        switch (index) {
            case 0:
                HomeFragment homeFragment = new HomeFragment();
                HomePressAgainClickObserver.getInstance().addListener(homeFragment);
                return homeFragment;
            case 1:
                DiscoveryFragment discoveryFragment = new DiscoveryFragment();
                discoveryFragment.setActivity(this);
                return discoveryFragment;
            case 2:
                return new AddFragment();
            case 3:
                return new LikeFragment();
            case 4:
                ProfileFragment profileFragment = new ProfileFragment();
                ProfilePictureChangeObserver.getInstance().addListener(profileFragment);
                ProfileInfoChangeObserver.getInstance().addListener(profileFragment);
                return profileFragment;
        }
        // Any index outside 0 to 4 ends here.
        throw new IllegalStateException("Need to send an index that we know");
    }

    @Override
    public void onFragmentTransaction(Fragment fragment, FragNavController.TransactionType transactionType) {

    }

    /**
     * Hides both header buttons, then shows the one that belongs to the new tab: search on home,
     * settings on profile. It also sends a view event for tabs 0, 1 and 3.
     */
    @Override
    public void onTabTransaction(Fragment fragment, int index) {
        settingBtn.setVisibility(View.INVISIBLE);
        searchBtn.setVisibility(View.INVISIBLE);
        switch (index) {
            case 0:
                searchBtn.setVisibility(View.VISIBLE);
                Globals.sendEventTab("Main","View");
                break;
            case 1:
                Globals.sendEventTab("Blog","View");
                break;
            case 3:
                Globals.sendEventTab("Activity","View");
                break;
            case 4:
                settingBtn.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void pushFragment(Fragment fragment) {
        if (mNavController != null)
            mNavController.pushFragment(fragment);
    }

    /**
     * Marks only the custom view at the given index as selected and clears the rest. Index 2 is
     * ignored so the add tab is never highlighted.
     */
    private void updateTabSelection(int currentTabPosition) {

        if (currentTabPosition != 2)
            for (int i = 0; i < TABS.length; i++) {

                TabLayout.Tab currentTab = tabLayout.getTabAt(i);

                if (currentTabPosition != i)
                    currentTab.getCustomView().setSelected(false);
                else
                    currentTab.getCustomView().setSelected(true);
            }
    }

    public void tabClicked(){
        Log.i("testPart", "asdasd");

    }
    /**
     * Fills Globals.selfUser from the "response" object of the user/info reply. Missing keys keep
     * their old values. opinions is always reset to an empty map, bookmarkPosts and following are
     * replaced. An error inside one list is ignored and the next list still loads.
     * Any other exception is logged, and fields set up to that point stay set.
     */
    public void GetLoginCallback(String result)
    {
        try {
            // If the reply has no "response" object, this throws at once and nothing on selfUser
            // changes.
            JSONObject json = new JSONObject(result);
            JSONObject jsonObj = json.getJSONObject("response");
            if(jsonObj.has("id"))
            {
                Globals.selfUser.userID = jsonObj.getString("id");
            }
            if(jsonObj.has("username"))
            {
                Globals.selfUser.userName = jsonObj.getString("username");
            }
            if(jsonObj.has("email"))
            {
                Globals.selfUser.email = jsonObj.getString("email");
            }
            if(jsonObj.has("ad_soyad"))
            {
                Globals.selfUser.namesurname = jsonObj.getString("ad_soyad");
            }
            if(jsonObj.has("dogum_tarihi"))
            {
                Globals.selfUser.birthday = jsonObj.getString("dogum_tarihi");
            }
            if(jsonObj.has("cinsiyet"))
            {
                Globals.selfUser.gender = jsonObj.getString("cinsiyet");
            }
            if(jsonObj.has("hakkinda"))
            {
                Globals.selfUser.about = jsonObj.getString("hakkinda");
            }
            if(jsonObj.has("aktif"))
            {
                Globals.selfUser.active = jsonObj.getString("aktif");
            }
            if(jsonObj.has("ulke"))
            {
                Globals.selfUser.country = jsonObj.getString("ulke");
            }
            if(jsonObj.has("sehir"))
            {
                Globals.selfUser.city = jsonObj.getString("sehir");
            }
            if(jsonObj.has("ilce"))
            {
                Globals.selfUser.town = jsonObj.getString("ilce");
            }
            if(jsonObj.has("adres"))
            {
                Globals.selfUser.address = jsonObj.getString("adres");
            }
            if(jsonObj.has("foto"))
            {
                Globals.selfUser.photoURL = jsonObj.getString("foto");
            }
            if(jsonObj.has("header_foto"))
            {
                Globals.selfUser.headerPhoto = jsonObj.getString("header_foto");
            }
            if(jsonObj.has("fb_id"))
            {
                Globals.selfUser.facebookID = jsonObj.getString("fb_id");
            }
            if(jsonObj.has("tip"))
            {
                Globals.selfUser.userType = jsonObj.getString("tip");
            }
            if(jsonObj.has("sms_code"))
            {
                Globals.selfUser.smsCode = jsonObj.getString("sms_code");
            }
            if(jsonObj.has("sms_verify"))
            {
                Globals.selfUser.smsVerified = jsonObj.getString("sms_verify");
            }
            if(jsonObj.has("son_giris_tarihi"))
            {
                Globals.selfUser.lastOnlineDate = jsonObj.getString("son_giris_tarihi");
            }
            if(jsonObj.has("token"))
            {
                Globals.selfUser.token = jsonObj.getString("token");
            }
            if(jsonObj.has("point"))
            {
                // The point arrives as a string. A value that is not a number throws here, so
                // every field after it is skipped.
                Globals.selfUser.point = Double.parseDouble(jsonObj.getString("point"));
            }
            if(jsonObj.has("kayit_tarihi"))
            {
                Globals.selfUser.registerDate = jsonObj.getString("kayit_tarihi");
            }
            // opinions is reset on every reply, even when the reply has no opinion data.
            Globals.selfUser.opinions = new HashMap<>();

            if (jsonObj.has("phone")){
                Globals.selfUser.phone = jsonObj.getString("phone");
            }

            if (jsonObj.has("web_url")){
                Globals.selfUser.webSiteURL = jsonObj.getString("web_url");
            }

            if (jsonObj.has("user_list_level"))
                Globals.selfUser.userListLevel = jsonObj.getString("user_list_level");

            HashMap<String, Object> userAttributes = new HashMap<>();
            userAttributes.put("userId", Globals.selfUser.userID);

            // Every word but the last is joined with no space into the first name. For "Ada Mae
            // Lee", First_name is "AdaMae" and Last_name is "Lee". A single word is sent as
            // First_name only, and a null name throws here.
            String[] nameSurnameArray = Globals.selfUser.namesurname.split(" ");
            if (nameSurnameArray.length > 1){
                String firstname = "";
                for (int i = 0; i < nameSurnameArray.length - 1; i++){
                    firstname += nameSurnameArray[i];
                }
                String lastname = nameSurnameArray[nameSurnameArray.length - 1];
                userAttributes.put("First_name", firstname);
                userAttributes.put("Last_name", lastname);

            }else {
                userAttributes.put("First_name", Globals.selfUser.namesurname);
            }

            userAttributes.put("Email", Globals.selfUser.email);

            // Sends the id, name parts and email to Insider as user attributes.
            Insider.Instance.setUserAttributes(userAttributes);

            if (jsonObj.has("bookmarkPosts")){

                try {
                    JSONArray jArr = jsonObj.getJSONArray("bookmarkPosts");
                    // A new array is sized first. If one entry fails, the entries before it stay
                    // set and the rest are left null.
                    Globals.selfUser.bookmarkPosts = new String[jArr.length()];
                    for (int i = 0; i < jArr.length(); i++) {
                        Globals.selfUser.bookmarkPosts[i] = jArr.getString(i);
                    }
                }
                catch (JSONException e) {
                }

            }

            if (jsonObj.has("following")){

                try {
                    JSONArray jArr = jsonObj.getJSONArray("following");
                    // following is cleared only once the array has been read, so a reply without a
                    // valid list keeps the old contents.
                    Globals.selfUser.following.clear();
                    for (int i = 0; i < jArr.length(); i++) {
                        Globals.selfUser.following.add(jArr.getString(i));
                    }
                }
                catch (JSONException e) {
                }

            }

            if (jsonObj.has("blockedUsers")){

                try {
                    JSONArray jArr = jsonObj.getJSONArray("blockedUsers");
                    // Blocked ids are added to UserBlockManager. The list is not cleared here
                    // first.
                    for (int i = 0; i < jArr.length(); i++) {
                        UserBlockManager.getInstance().addBlockedUser(jArr.getString(i));
                    }
                }
                catch (JSONException e) {
                }

            }
        }
        catch (Exception e)
        {
            Log.e("Hata","GetProfileCallback Json Parse Error" + e.getMessage());
        }
    }

    @Override
    public void updateTab() {
        Log.i("Main Activity", "updateTab: ");
        // Posts the icon change to the UI thread, because views must be changed there. It also
        // rewrites entry 3 so the tab keeps this icon.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTabIconsNormal[3] = R.drawable.notif_icon;

                ImageView img = (ImageView)tabLayout.getTabAt(3).getCustomView().findViewById(R.id.tab_icon);
                img.setImageDrawable(MyUtils.setDrawableSelector(act, mTabIconsNormal[3], mTabIconsSelected[3]));
            }
        });


    }

    @Override
    public void clearTab() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Puts back the plain notification icon for tab 3, on the UI thread, in the same
                // way as updateTab.
                mTabIconsNormal[3] = R.drawable.notification_tab;

                ImageView img = (ImageView)tabLayout.getTabAt(3).getCustomView().findViewById(R.id.tab_icon);
                img.setImageDrawable(MyUtils.setDrawableSelector(act, mTabIconsNormal[3], mTabIconsSelected[3]));
            }
        });

    }
}
