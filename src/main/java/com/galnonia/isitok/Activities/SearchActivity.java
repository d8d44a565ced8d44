/*
 * Runs a search screen with two panels that swap visibility: an image grid loaded once from
 * post/search-list, and a search panel listing users. Touching the text field shows the search
 * panel and requests recommended users. Typing sends the field's text to user/search, and both
 * kinds of user request are answered into GetSearchCallback, which rebuilds the users list. The
 * back button returns from the search panel to the grid, or leaves the screen when the grid is
 * already showing. The visibility of searchConstraintLayout is the shared state that decides
 * whether a text change starts a search at all.
 */
package com.galnonia.isitok.Activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galnonia.R;
import com.galnonia.isitok.Adapters.SearchRecyclerAdapter;
import com.galnonia.isitok.Adapters.SearchUsersRecyclerAdapter;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Classes.HomeFeedItem;
import com.galnonia.isitok.Classes.LocationClass;
import com.galnonia.isitok.Classes.SearchClass;
import com.galnonia.isitok.Classes.TagClass;
import com.galnonia.isitok.Classes.UserClass;
import com.galnonia.isitok.Fragments.ReqType;
import com.galnonia.isitok.Helpers.BaseAppCombatActivity;
import com.galnonia.isitok.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseAppCombatActivity {
    private ImageButton backBtn;
    private ConstraintLayout imageConstraintLayout;
    private ConstraintLayout searchConstraintLayout;
    private EditText searchEditText;
    private static final String tag = "SearchActivity";
    /**
     * Holds this activity so the adapters built in the callbacks can be handed it cast to
     * SearchActivity.
     */
    private Activity activity;
    private RecyclerView rvImage;
    private RecyclerView rvUsers;
    /**
     * Shown only while recommended users fill the list: getSuggestedUsers makes it visible and
     * searchByletter removes it with GONE.
     */
    TextView recommendedLabel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        this.backBtn=findViewById(R.id.backBtnSearch);
        this.imageConstraintLayout=findViewById(R.id.imageConstraintLayout);
        this.searchConstraintLayout=findViewById(R.id.searchConstraintLayout);
        this.searchEditText=findViewById(R.id.searchEditText);
        recommendedLabel = findViewById(R.id.textViewRecommented);
        recommendedLabel.setTypeface(Globals.getfont(this,Globals.fontType.semibold));
        searchEditText.setTypeface(Globals.getfont(this,Globals.fontType.lightitalic));
        activity = this;
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s,int start,int count,int after){}
            @Override
            public void onTextChanged(CharSequence s,int start,int before, int count) {
                // Text set while the search panel is hidden (the placeholder put back by backBtn)
                // searches nothing.
                if (searchConstraintLayout.getVisibility() != View.VISIBLE)
                    return;
                // Any text left in the field is searched; an emptied field shows recommended users.
                if (s.length()>0){
                    searchByletter();
                }
                else{
                    getSuggestedUsers();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This runs for every touch event (down, move, up), not only for a tap. Clearing
                // the text while the search panel shows also requests suggestions.
                searchEditText.getText().clear();
                onSearchClick();
                return false;
            }
        });
        // The string argument is the name of the public method GetImageCallback below, so the two
        // must stay identical if either is renamed.
        RequestManager.getInstance().MakeRequest("post/search-list", ReqType.GET, null, null, this, "GetImageCallback", null);
        rvUsers = findViewById(R.id.rvSearchUsers);
        rvImage = findViewById(R.id.rvSearchImage);
        // Uses both rvUsers and rvImage, so it has to stay after the two findViewById calls above.
        setUpRecyclerView();
    }
    public void backBtn(View view){
        // The search panel's visibility picks the action: close the search and return to the grid,
        // or leave the screen.
        if (searchConstraintLayout.getVisibility() == View.VISIBLE){
            imageConstraintLayout.setVisibility(View.VISIBLE);
            searchConstraintLayout.setVisibility(View.INVISIBLE);
            // Turning focusability off drops the field's focus, and turning it back on lets the
            // next touch focus it again; removing either pair changes that.
            searchEditText.setFocusableInTouchMode(false);
            searchEditText.setFocusable(false);
            searchEditText.setFocusableInTouchMode(true);
            searchEditText.setFocusable(true);
            // The panel is already hidden at this point, so the watcher ignores this placeholder
            // text; setting the text before hiding the panel would send the placeholder to
            // user/search.
            searchEditText.setText(R.string.search);
            // Closes the soft keyboard that the field opened, using the field's window token.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
        else{
            onBackPressed();
        }
    }
    /**
     * Recommended users are answered into GetSearchCallback, so they fill the same rvUsers list as
     * typed searches and replace whatever it showed.
     */
    public  void getSuggestedUsers(){
        recommendedLabel.setVisibility(View.VISIBLE);
        RequestManager.getInstance().MakeRequest("user/recommended", ReqType.GET, null, null, this, "GetSearchCallback", null);

    }
    /**
     * Requests suggestions first and then swaps the panels; the touch listener calls this after
     * clearing the field, so the request starts from an empty query.
     */
    public void onSearchClick(){
        getSuggestedUsers();
        imageConstraintLayout.setVisibility(View.INVISIBLE);
        searchConstraintLayout.setVisibility(View.VISIBLE);
    }
    /**
     * Sends the whole current text, not only the newest letter, with searchType fixed to all;
     * typing "ab" sends "a" and then "ab" as two separate requests.
     */
    public void searchByletter() {
        Globals.sendEventSearch("Main","Search","Searched");
        recommendedLabel.setVisibility(View.GONE);
        String searchTerm = searchEditText.getText().toString();
        Map<String,  String> newRequestParam = new HashMap<String, String>();
        newRequestParam.put("searchTerm", searchTerm);
        newRequestParam.put("searchType", "all");
        RequestManager.getInstance().MakeRequest("user/search", ReqType.GET, newRequestParam, null, this, "GetSearchCallback", null);
    }
    /**
     * Expects a body shaped as response.objects, an array whose items each carry id, username,
     * ad_soyad and foto; every call builds a new adapter that replaces the list.
     */
    public void GetSearchCallback(String response) {
        Log.i(tag, response);
        // A parse failure empties the users list, so no earlier results stay shown for this query.
        try {
            ArrayList<SearchClass> srArr = new ArrayList<>();
            JSONObject serverResp = new JSONObject(response);
            JSONArray resultArr = serverResp.getJSONObject("response").getJSONArray("objects");
            for (int i = 0; i < resultArr.length(); i++) {
                JSONObject result = resultArr.getJSONObject(i);
                SearchClass sr = new SearchClass();
                sr.userID = result.getString("id");
                sr.userName = result.getString("username");
                sr.userNameSurname = result.getString("ad_soyad");
                // The size placeholder in the photo URL is filled with a fixed size, so
                // ".../__W__x__H__/p.jpg" becomes ".../250x250/p.jpg".
                sr.profilePhotoURL = result.getString("foto").replace("__W__x__H__", "250x250");
                srArr.add(sr);
            }
            Log.i("test__",response);
            SearchUsersRecyclerAdapter adapter = new SearchUsersRecyclerAdapter(srArr, getBaseContext(), (SearchActivity) activity);
            rvUsers.setAdapter(adapter);
        } catch (JSONException e) {
            rvUsers.setAdapter(new SearchUsersRecyclerAdapter(new ArrayList<SearchClass>(), getBaseContext(), (SearchActivity) activity));
        }
    }
    /**
     * Parses the same shape as GetSearchCallback, but a JSONException sets no adapter, so the list
     * shown before stays as it was.
     */
    public void getSuggestedCallback(String response) {
        Log.i(tag, response);
        try {
            ArrayList<SearchClass> srArr = new ArrayList<>();
            JSONObject serverResp = new JSONObject(response);
            JSONArray resultArr = serverResp.getJSONObject("response").getJSONArray("objects");
            for (int i = 0; i < resultArr.length(); i++) {
                JSONObject result = resultArr.getJSONObject(i);
                SearchClass sr = new SearchClass();
                sr.userID = result.getString("id");
                sr.userName = result.getString("username");
                sr.userNameSurname = result.getString("ad_soyad");
                sr.profilePhotoURL = result.getString("foto").replace("__W__x__H__", "250x250");
                srArr.add(sr);
            }
            Log.i("test__",response);
            SearchUsersRecyclerAdapter adapter = new SearchUsersRecyclerAdapter(srArr, getBaseContext(), (SearchActivity) activity);
            rvUsers.setAdapter(adapter);
        } catch (JSONException e) {
        }
    }
    public void setUpRecyclerView(){
        // Lays the image grid out in three vertical columns whose items may differ in height; the
        // users list is a single vertical column.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        rvImage.setLayoutManager(layoutManager);
        LinearLayoutManager layoutManagerUser = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvUsers.setLayoutManager(layoutManagerUser);
    }
    /**
     * Builds one HomeFeedItem per object in response.objects, with a nested UserClass for the
     * poster, and puts them in the three-column grid.
     */
    public void GetImageCallback(String response) {
        Log.i("test_1_",response);
        try {
            ArrayList<HomeFeedItem> ResultArray = new ArrayList<HomeFeedItem>();
            JSONObject ServerResponse = new JSONObject(response);
            JSONArray ResultsArray = ServerResponse.getJSONObject("response").getJSONArray("objects");
            for (int i = 0; i < ResultsArray.length(); i++) {
                JSONObject ResultObject = ResultsArray.getJSONObject(i);
                HomeFeedItem HomeFeedItemClass = new HomeFeedItem();
                UserClass UserClass = new UserClass();
                UserClass.userID = ResultObject.getString("user_id");
                UserClass.userName = ResultObject.getString("username");
                UserClass.userType = ResultObject.getString("user_type");
                // Both the poster's photo and the post image get their size placeholder filled
                // with 250x250.
                UserClass.photoURL = ResultObject.getString("user_foto").replace("__W__x__H__", "250x250");
                HomeFeedItemClass.postID = ResultObject.getString("id");
                HomeFeedItemClass.postDescription = ResultObject.getString("aciklama");
                HomeFeedItemClass.postImageURL = ResultObject.getString("foto").replace("__W__x__H__", "250x250");
                HomeFeedItemClass.postScore = ResultObject.getString("score");
                HomeFeedItemClass.postDate = ResultObject.getString("kayit_tarihi");
                // The server sends either the string "false" or an array here; getString on an
                // array returns its JSON text, which never equals "false", so this test tells the
                // two apart.
                if (!ResultObject.getString("lokasyon").equals("false")){
                    // Only the first location in the array is used; lat and long arrive as strings
                    // and are parsed to doubles.
                    HomeFeedItemClass.location = new LocationClass(ResultObject.getJSONArray("lokasyon").getJSONObject(0).getString("id"),Double.parseDouble(ResultObject.getJSONArray("lokasyon").getJSONObject(0).getString("lat")),Double.parseDouble(ResultObject.getJSONArray("lokasyon").getJSONObject(0).getString("long")),ResultObject.getJSONArray("lokasyon").getJSONObject(0).getString("location_name"));
                }
                // Follows the same "false"-or-array rule as lokasyon.
                if (!ResultObject.getString("etiket").equals("false")){
                    JSONArray tagArr = ResultObject.getJSONArray("etiket");
                    TagClass tags[] = new TagClass[tagArr.length()];
                    // An empty array leaves tags unassigned rather than setting a zero-length
                    // array.
                    if (tagArr.length() > 0) {
                        for (int j = 0; j < tagArr.length(); j++) {
                            tags[j] = new TagClass(tagArr.getJSONObject(j).getString("id"), tagArr.getJSONObject(j).getString("tag_name"));
                        }
                        HomeFeedItemClass.tags = tags;
                    }
                }
                HomeFeedItemClass.postCommentCount = ResultObject.getString("yorum_sayisi");
                // Like and dislike counts are read as ints from the nested opinion object, whose
                // dislike key is unlike.
                HomeFeedItemClass.likeCount = ResultObject.getJSONObject("opinion").getInt("like");
                HomeFeedItemClass.dislikeCount = ResultObject.getJSONObject("opinion").getInt("unlike");
                HomeFeedItemClass.user = UserClass;
                ResultArray.add(HomeFeedItemClass);
            }
            // The adapter is set only after every item has parsed, so one malformed item means no
            // grid is shown from this response.
            SearchRecyclerAdapter adapter = new SearchRecyclerAdapter(ResultArray, getBaseContext(), (SearchActivity) activity);
            rvImage.setAdapter(adapter);
        } catch (JSONException e) {
            // A parse failure is only logged; the grid keeps whatever adapter it had, which on
            // first load is none.
            Log.i(tag,String.valueOf(e));
        }
    }
}
