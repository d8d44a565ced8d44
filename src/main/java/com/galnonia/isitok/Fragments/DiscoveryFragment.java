/*
 * Builds the discovery screen: a five-column grid of trending tags, a featured authority with a
 * follow/unfollow button, a row of further authorities, and the top weekly and monthly entries.
 * For each section, onCreateView either sends a GET through RequestManager or redraws from a list
 * kept in a field by an earlier response. Those fields outlive the view, so a recreated view
 * reuses them while this fragment instance lives. Each request names a public callback here that
 * parses the JSON, stores the list and calls the matching fill method. Profile, post and chart
 * clicks start activities through the Activity given to setActivity, which is cast to
 * MainActivity.
 */
package com.galnonia.isitok.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.galnonia.R;
import com.galnonia.isitok.Activities.ChartWalkActivity;
import com.galnonia.isitok.Activities.MainActivity;
import com.galnonia.isitok.Activities.OtherProfileActivity;
import com.galnonia.isitok.Activities.PostDetailActivity;
import com.galnonia.isitok.Adapters.DiscoveryTagRecyclerAdapter;
import com.galnonia.isitok.Classes.AuthorityClass;
import com.galnonia.isitok.Classes.BestUserMonthClass;
import com.galnonia.isitok.Classes.BestUserWeekClass;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Classes.Tag;
import com.galnonia.isitok.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryFragment extends Fragment{
    /**
     * Log tag used by the callbacks below.
     */
    private static final String tag = "DiscoveryFragment";
    private Button followButton;
    private Context context= null;
    private ImageView weekUserImage;
    private ImageView  monthUserImage;
    private TextView weekUserName = null;
    private TextView monthUserName = null;
    private TextView bestWeekTextView;
    private TextView bestMonthTextView;
    private TextView populerTextView;
    private TextView trendTagTextView;
    private ImageView discoveryImageView;
    /**
     * Taken from getActivity() in onCreateView and cast to MainActivity for the tag grid adapter.
     * Click handlers use the separate activity field instead.
     */
    private Activity hostActivity;
    View rootView;
    /**
     * Kept from onCreateView so fillOtoritesData can inflate one cell per authority later, when a
     * callback arrives.
     */
    private LayoutInflater inf;
    private LinearLayout otoriteContainer = null;
    private RecyclerView tagRecyclerView;
    /**
     * Starts empty and is only appended to by GetTagsCallback. onCreateView treats a non-empty
     * list as already loaded and requests nothing.
     */
    ArrayList<Tag> tags = new ArrayList<Tag>();
    /**
     * Null until the first authorities page is parsed. Index 0 is the featured authority shown
     * with the follow button; the rest fill the horizontal row.
     */
    private List<AuthorityClass> authorities;
    /**
     * Set only through setActivity. Every click handler casts it to MainActivity to start the next
     * screen, so it must be set before the user can tap anything.
     */
    private Activity activity;

    public DiscoveryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.out.print("Discovery Screen Active");

        this.context = this.getContext();
        inf = inflater;
        hostActivity = this.getActivity();

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        this.rootView = inflater.inflate(R.layout.discoveryview, container, false);

        tagRecyclerView = (RecyclerView) rootView.findViewById(R.id.tag_recyclerView);
        // Five tag cells per row.
        GridLayoutManager manager = new GridLayoutManager(context, 5);
        tagRecyclerView.setLayoutManager(manager);
        this.weekUserName = (TextView) rootView.findViewById(R.id.weekUserNameTextView);
        this.monthUserName = (TextView) rootView.findViewById(R.id.monthtextView);
        this.weekUserImage = (ImageView) rootView.findViewById(R.id.weekImageView);
        this.monthUserImage = (ImageView) rootView.findViewById(R.id.monthImageView);
        this.bestWeekTextView = (TextView) rootView.findViewById(R.id.bestWeekTextView);
        this.bestMonthTextView = (TextView) rootView.findViewById(R.id.bestMonthTextView);
        this.populerTextView = (TextView) rootView.findViewById(R.id.populerTextView);
        this.trendTagTextView = (TextView) rootView.findViewById(R.id.trendTagTextView);
        this.weekUserName.setTypeface(Globals.getfont(context, Globals.fontType.medium));
        this.monthUserName.setTypeface(Globals.getfont(context, Globals.fontType.medium));
        this.populerTextView.setTypeface(Globals.getfont(context, Globals.fontType.medium));
        this.bestWeekTextView.setTypeface(Globals.getfont(context, Globals.fontType.medium));
        this.bestMonthTextView.setTypeface(Globals.getfont(context, Globals.fontType.medium));
        this.trendTagTextView.setTypeface(Globals.getfont(context, Globals.fontType.medium));

        this.followButton = (Button) rootView.findViewById(R.id.followButton);
        this.followButton.setTypeface(Globals.getfont(context, Globals.fontType.medium));
        this.discoveryImageView = (ImageView)rootView.findViewById(R.id.imageView6);
        this.discoveryImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the activity field from setActivity, not hostActivity.
                Intent activityIntent = new Intent(activity, ChartWalkActivity.class);
                ((MainActivity) activity).startIntent(activityIntent);
            }
        });
        this.followButton.getLayoutParams();

        // A null list means no authorities response has been stored yet, so a request goes out.
        // Otherwise the stored list is drawn again into the new views.
        if(this.authorities == null)
            GetAuthorities(null);
        else
            fillOtoritesData();

        // Same pattern as the authorities: fetch once, then redraw from the stored list when the
        // view is recreated.
        if(this.bestWeekUsers == null)
            getBestWeekUsers();
        else
            fillWeekUserData(this.bestWeekUsers);

        if(this.bestMonthUsers == null)
            getBestMonthUsers();
        else
            fillMonthUserData(this.bestMonthUsers);

        // The follow and unfollow handlers swap themselves on followButton after each tap, so the
        // button alternates between the two states. The view's tag holds the id of the user to
        // follow.
        followClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follow
                String id = v.getTag().toString();
                followUnFollowUser(id, true);
                ViewGroup.LayoutParams lp = followButton.getLayoutParams();
                // Worked example with ScreenWidth 1080: the width is 270 and the height is
                // (int)(270 × 0.28) = 75.
                lp.width = (Globals.ScreenWidth/4);
                lp.height = (int) ((Globals.ScreenWidth/4)*0.28);
                followButton.setLayoutParams(lp);
                followButton.setBackgroundResource(R.drawable.takibibrakbtn);
                followButton.setText("Takibi bırak");
                followButton.setOnClickListener(unfollowClickListener);
            }
        };
        unfollowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unfollow
                String id = v.getTag().toString();
                followUnFollowUser(id, false);
                ViewGroup.LayoutParams lp = followButton.getLayoutParams();
                // The unfollow state is narrower but about as tall: with ScreenWidth 1080 the
                // width is 216 and the height is (int)(216 × 0.35) = 75.
                lp.width = (Globals.ScreenWidth/5);
                lp.height = (int) ((Globals.ScreenWidth/5)*0.35);
                followButton.setLayoutParams(lp);
                followButton.setBackgroundResource(R.drawable.takipetbtn);
                followButton.setText("Takip Et");
                followButton.setOnClickListener(followClickListener);
            }
        };
        this.otherProfileOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Integer.parseInt requires the tag to be a numeric id; any other tag throws
                // NumberFormatException before the profile screen opens.
                Globals.sendEvent("BLog", "Trend Highlight Click", "MemberId", Integer.parseInt(view.getTag().toString()));
                Intent otherProfileIntent = new Intent(activity, OtherProfileActivity.class);
                // The id is passed as a String extra under "user_id".
                otherProfileIntent.putExtra("user_id", view.getTag().toString());
                ((MainActivity)activity).startIntent(otherProfileIntent);
            }
        };
        this.postOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent activityIntent = new Intent(activity, PostDetailActivity.class);
                activityIntent.putExtra("post_id", view.getTag().toString());
                ((MainActivity)activity).startIntent(activityIntent);
            }
        };

        // An empty tag list triggers a request. Otherwise the adapter is rebuilt over the tags
        // already loaded.
        if (tags.size() == 0) {
            getTags();
        }
        else {
            tagRecyclerView.setAdapter(new DiscoveryTagRecyclerAdapter(tags, context, (MainActivity) hostActivity));
        }
        return rootView;
    }

    View.OnClickListener followClickListener;
    View.OnClickListener unfollowClickListener;
    View.OnClickListener otherProfileOnClickListener;
    View.OnClickListener postOnClickListener;
    /**
     * Filled by GetBestMonthUsersCallback. Only element 0 is ever displayed.
     */
    ArrayList<BestUserMonthClass> bestMonthUsers;
    /**
     * Filled by GetBestWeekUsersCallback. Only element 0 is ever displayed.
     */
    ArrayList<BestUserWeekClass> bestWeekUsers;

    private void fillOtoritesData() {
        // Doldurma işlemleri
        LinearLayout otoriteLinerLayout = (LinearLayout) this.rootView.findViewById(R.id.otoriteLinerLayout);
        // Clearing first prevents a redraw from adding a second copy of every cell.
        otoriteLinerLayout.removeAllViews();
        // Index 0 is the featured authority, drawn separately below, so the list cells start at
        // index 1. An empty list leaves the section empty.
        if (this.authorities.isEmpty())
            return;
        // Each cell gets the authority's name, photo and type icon. Both the image and the name
        // carry the user id as tag, so tapping either opens that profile.
        for (int i = 1; i < this.authorities.size(); i++){
            View cell = this.inf.inflate(R.layout.discoveryusercell, null);
            ImageView cellImage = (ImageView) cell.findViewById(R.id.image);
            TextView cellText = (TextView) cell.findViewById(R.id.text);
            cellText.setText(this.authorities.get(i).username);
            cellText.setTypeface(Globals.getfont(context, Globals.fontType.medium));
            Glide.with(this.context)
                    .load(this.authorities.get(i).photoURL)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .into(cellImage);
            // The loop starts at 1, so this test always passes and the border is hidden on every
            // list cell.
            if (i != 0)
                cell.findViewById(R.id.border).setVisibility(View.INVISIBLE);

            ImageView cellTipImageView = (ImageView) cell.findViewById(R.id.usertipImage);
            Globals.setUserTypeIcon(cellTipImageView, this.authorities.get(i).tip);
            // Prefixing "" turns the id into a String tag, the form otherProfileOnClickListener
            // reads with toString().
            cellImage.setTag("" + this.authorities.get(i).id);
            cellImage.setOnClickListener(this.otherProfileOnClickListener);
            cellText.setTag("" + this.authorities.get(i).id);
            cellText.setOnClickListener(this.otherProfileOnClickListener);
            otoriteLinerLayout.addView(cell);
        }

        // The featured authority, element 0, is drawn here separately from the row above.
        ImageView firstUserImage = (ImageView)this.rootView.findViewById(R.id.otoritefirstimageView);
        ImageView typeImageView = (ImageView)this.rootView.findViewById(R.id.otoritefirstUsertypeImageView);
        Glide.with(this.context)
                .load(this.authorities.get(0).photoURL)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .into(firstUserImage);
        // Needs authorities to be non-empty, since it reads element 0.
        setFollowBtn();
        Globals.setUserTypeIcon(typeImageView, this.authorities.get(0).tip);
        TextView firstUserName = (TextView) this.rootView.findViewById(R.id.otoritefirsttextView);
        firstUserName.setTypeface(Globals.getfont(this.context, Globals.fontType.reguler));
        firstUserName.setText(this.authorities.get(0).username);

        if(firstUserName != null){
            firstUserName.setTag(this.authorities.get(0).id);
            firstUserName.setOnClickListener(this.otherProfileOnClickListener);
        }
        if(firstUserImage != null){
            firstUserImage.setTag(this.authorities.get(0).id);
            firstUserImage.setOnClickListener(this.otherProfileOnClickListener);
        }
        if(typeImageView != null){
            typeImageView.setTag(this.authorities.get(0).id);
            typeImageView.setOnClickListener(this.otherProfileOnClickListener);
        }
    }

    /**
     * Shows only the first weekly entry. The catch swallows any failure, such as an empty list
     * where get(0) throws IndexOutOfBoundsException, and leaves the section as it was.
     */
    private void fillWeekUserData(ArrayList<BestUserWeekClass> bestWeekUsers){
        try {
            this.weekUserName.setText(bestWeekUsers.get(0).userName);
            // Stores the image view on the entry object so it refers to the view this entry was
            // drawn into.
            bestWeekUsers.get(0).profileImage = weekUserImage;
            Glide.with(this.context)
                    .load(bestWeekUsers.get(0).userPhotoURL)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .into(this.weekUserImage);
            ImageView userTypeImageView = (ImageView) this.rootView.findViewById(R.id.weekuserTypeimageView);
            Globals.setUserTypeIcon(userTypeImageView, bestWeekUsers.get(0).type);

            if (weekUserImage != null) {
                // The photo and the type icon open the post, using the post id as tag. The name
                // opens the user's profile, using the user id.
                weekUserImage.setTag(bestWeekUsers.get(0).postID);
                weekUserImage.setOnClickListener(postOnClickListener);
            }
            if (weekUserName != null) {
                weekUserName.setTag("" + bestWeekUsers.get(0).userID);
                weekUserName.setOnClickListener(otherProfileOnClickListener);
            }
            if(userTypeImageView != null){
                userTypeImageView.setTag(""+bestWeekUsers.get(0).postID);
                userTypeImageView.setOnClickListener(this.postOnClickListener);
            }
        } catch (Exception e) {

        }
    }

    private void fillMonthUserData(ArrayList<BestUserMonthClass> bestMonthUsers){
        // An empty list leaves the monthly section untouched instead of throwing on get(0).
        if(bestMonthUsers.size() > 0) {
            this.monthUserName.setText(bestMonthUsers.get(0).userName);
            bestMonthUsers.get(0).profileImage = this.monthUserImage;
            Glide.with(this.context)
                    .load(bestMonthUsers.get(0).userPhotoURL)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .into(this.monthUserImage);
            ImageView userTypeImageView = (ImageView) this.rootView.findViewById(R.id.monthuserTypeimageView);
            Globals.setUserTypeIcon(userTypeImageView, bestMonthUsers.get(0).type);

            if (monthUserImage != null) {
                // Tag wiring matches the weekly section: the photo and icon open the post, and the
                // name opens the profile.
                monthUserImage.setTag(""+bestMonthUsers.get(0).postID);
                monthUserImage.setOnClickListener(this.postOnClickListener);
            }
            if (monthUserName!= null) {
                monthUserName.setTag("" + bestMonthUsers.get(0).userID);
                monthUserName.setOnClickListener(otherProfileOnClickListener);
            }
            if(userTypeImageView != null){
                userTypeImageView.setTag(""+bestMonthUsers.get(0).postID);
                userTypeImageView.setOnClickListener(this.postOnClickListener);
            }
        }
    }

    private void setFollowBtn(){
        // Globals.checkIsFollow decides the button's starting state for element 0. The button then
        // shows the unfollow look and handler, or the follow ones, matching the click handlers in
        // onCreateView.
        if(Globals.checkIsFollow(this.authorities.get(0).id)){
            ViewGroup.LayoutParams lp = this.followButton.getLayoutParams();
            lp.width = (Globals.ScreenWidth/4);
            lp.height = (int) ((Globals.ScreenWidth/4)*0.28);
            this.followButton.setBackgroundResource(R.drawable.takibibrakbtn);
            this.followButton.setText("Takibi bırak");
            // The tag carries the authority id that the click handlers read back and send to
            // followUnFollowUser.
            this.followButton.setTag(this.authorities.get(0).id);
            this.followButton.setOnClickListener(unfollowClickListener);
        }
        else{
            ViewGroup.LayoutParams lp = this.followButton.getLayoutParams();
            lp.width = (Globals.ScreenWidth/5);
            lp.height = (int) ((Globals.ScreenWidth/5)*0.35);
            this.followButton.setBackgroundResource(R.drawable.takipetbtn);
            this.followButton.setText("Takip Et");
            this.followButton.setTag(this.authorities.get(0).id);
            this.followButton.setOnClickListener(this.followClickListener);
        }
        // Made visible only here, once authorities data exists to back it.
        this.followButton.setVisibility(View.VISIBLE);
    }


    // WEB SERVİS İŞLEMLERİ
    public void getBestWeekUsers() {
        // Api request
        Map<String, String> urlParam = new HashMap<>();
        urlParam.put("page", "1");
        // The string argument names the public method on this fragment that receives the response,
        // so it must match GetBestWeekUsersCallback exactly. Only page 1 is requested.
        RequestManager.getInstance().MakeRequest("competition/weekly-list", ReqType.GET, urlParam, null, this, "GetBestWeekUsersCallback", null);
    }
    public void GetBestWeekUsersCallback(String response) {
        JSONObject jObject = null;
        try {
            // The list is created before parsing. After a JSON error it stays non-null, empty or
            // partial, and onCreateView will then redraw from it instead of asking again.
            this.bestWeekUsers = new ArrayList<BestUserWeekClass>();
            jObject = new JSONObject(response);
            JSONObject responseJO = jObject.getJSONObject("response");
            JSONArray arr = responseJO.getJSONArray("objects");
            for (int i=0; i < arr.length(); i++) {
                JSONObject jo_inside = arr.getJSONObject(i);
                BestUserWeekClass temp = new BestUserWeekClass();
                temp.userName = jo_inside.getString("username");
                temp.userID = jo_inside.getString("user_id");
                temp.type = jo_inside.getString("tip");
                temp.postID = jo_inside.getString("id");
                // The photo URL holds a size placeholder that is filled with a fixed 250x250.
                temp.userPhotoURL = jo_inside.getString("foto").replace("__W__x__H__", "250x250");
                this.bestWeekUsers.add(temp);
            }
            // Called only when every object parsed, because any JSONException skips straight past
            // it.
            fillWeekUserData(this.bestWeekUsers);
        }
        catch (JSONException e) {}
        Log.i(tag, response);
    }

    public void getBestMonthUsers() {
        // Api request
        Map<String, String> urlParam = new HashMap<>();
        urlParam.put("page", "1");
        // Same flow as the weekly request, but on the monthly endpoint and with
        // GetBestMonthUsersCallback receiving the response.
        RequestManager.getInstance().MakeRequest("competition/monthly-list", ReqType.GET, urlParam, null, this, "GetBestMonthUsersCallback", null);
    }
    public void GetBestMonthUsersCallback(String response) {
        JSONObject jObject = null;
        try {
            // As in the weekly callback, a parse error still leaves a non-null list that later
            // views reuse.
            this.bestMonthUsers = new ArrayList<BestUserMonthClass>();
            jObject = new JSONObject(response);
            JSONObject responseJO = jObject.getJSONObject("response");
            JSONArray arr = responseJO.getJSONArray("objects");
            for (int i=0; i < arr.length(); i++) {
                JSONObject jo_inside = arr.getJSONObject(i);
                BestUserMonthClass temp = new BestUserMonthClass();
                temp.userName = jo_inside.getString("username");
                temp.userID = jo_inside.getString("user_id");
                temp.type = jo_inside.getString("tip");
                temp.postID = jo_inside.getString("id");
                temp.userPhotoURL = jo_inside.getString("foto").replace("__W__x__H__", "250x250");
                this.bestMonthUsers.add(temp);
            }
            fillMonthUserData(this.bestMonthUsers);
        }
        catch (JSONException e) {}
        Log.i(tag, response);
    }

    private void getTags(){
        // No query parameters are sent. GetTagsCallback receives the response.
        RequestManager.getInstance().MakeRequest("post/tag_list", ReqType.GET, null, null, this, "GetTagsCallback", null);
    }

    public void GetTagsCallback(String response){
        Log.i(tag, response);
        try{
            JSONObject jObject = new JSONObject(response);
            // Here "response" is read directly as an array of tag objects, each with "tag_name"
            // and "id".
            JSONArray array = jObject.getJSONArray("response");
            for(int i = 0 ; i < array.length() ; i++){
                String tag_name = ((JSONObject)array.get(i)).getString("tag_name");
                String tag_id = ((JSONObject)array.get(i)).getString("id");

                Tag tag = new Tag(tag_name, tag_id);
                // Appends to the existing list. tags is only requested when it is empty, so a
                // single load fills it.
                tags.add(tag);
            }
            // The adapter is attached only after the whole array parsed. A JSONException leaves
            // the grid without a new adapter.
            tagRecyclerView.setAdapter(new DiscoveryTagRecyclerAdapter(tags, this.context, (MainActivity) hostActivity));
        }
        catch (JSONException e){
            Log.i("test_x1x1", String.valueOf(e));
        }
    }

    /**
     * customParams is null for the first page. For later pages it holds the query values taken
     * from the previous response's next_page URL.
     */
    public void GetAuthorities(HashMap<String, String> customParams) {
        // Api request
        RequestManager.getInstance().MakeRequest("user/authorities_list", ReqType.GET, customParams, null, this, "GetAuthoritiesCallback", null);
    }
    public void GetAuthoritiesCallback(String response) {
        JSONObject jObject;
        // A literal "failed" response is ignored silently. The stored list is left as it was, and
        // nothing is drawn.
        boolean failed = response.equals("failed");
        try{
            if (!failed){
                jObject = new JSONObject(response);
                JSONObject responseJO = jObject.getJSONObject("response");

                //GET META DATA FOR PAGETION
                JSONObject metaJO = responseJO.getJSONObject("meta");
                // An empty next_page string marks the last page and is turned into null to stop
                // the paging.
                String nextPageURL = metaJO.getString("next_page");
                if (nextPageURL.equals(""))
                    nextPageURL = null;

                JSONArray arr = responseJO.getJSONArray("objects");
                List<AuthorityClass> temp = new ArrayList<AuthorityClass>();
                for (int i=0; i < arr.length(); i++)
                {
                    JSONObject jo_inside = arr.getJSONObject(i);
                    AuthorityClass authority = new AuthorityClass(jo_inside.getString("id"),
                            jo_inside.getString("tip"),
                            jo_inside.getString("username"),
                            jo_inside.getString("ad_soyad"),
                            jo_inside.getString("foto").replace("__W__x__H__", (Globals.ScreenWidth/5)+"x"+(Globals.ScreenWidth/5)));
                    temp.add(authority);
                }



                // Pages accumulate. The first page creates the list, and each later page is
                // appended to it.
                if (this.authorities == null) {
                    this.authorities = new ArrayList<AuthorityClass>(temp);
                }
                else {
                    this.authorities.addAll(temp);
                }

                // Fetches pages one after another through this same callback. The views are filled
                // once, after the last page, so a failure on any page means nothing is drawn.
                if (nextPageURL != null) {
                    GetAuthorities(Globals.ParseNextURLData(nextPageURL));
                }
                else {
                    fillOtoritesData();
                }
            }
        } catch (Exception e) {
            // Parsing errors, including missing keys or a response that is not JSON, are only
            // logged.
            Log.e(tag, "Json parsing error: " + e.getMessage());
        }
    }

    public void followUnFollowUser(String userID, boolean follow){
        Map<String, String> params = new HashMap<>();
        // Sends the signed-in user as follower and the tapped id as the followed user, in the POST
        // body rather than the URL.
        params.put("takip_eden", Globals.selfUser.userID);
        params.put("takip_edilen", userID);

        if(follow){
            // GetFollowCallback and GetUnfollowCallback are named as the response handlers, so
            // those method names must not change.
            RequestManager.getInstance().MakeRequest("follower/follow", ReqType.POST, null, params, this, "GetFollowCallback", null);
        }
        else{
            RequestManager.getInstance().MakeRequest("follower/unfollow", ReqType.POST, null, params, this, "GetUnfollowCallback", null);
        }
    }
    public void GetFollowCallback(String response) {
        Log.i("Follow User Response", response);
        // Only a response Globals judges successful updates the local following list and sends the
        // analytics event.
        if(Globals.responseSuccessSituation(response)){
            Globals.sendEvent("Profile", "Follow", "MemberId", Integer.parseInt(this.authorities.get(0).id));
            // Records authorities.get(0).id rather than the tapped id. The follow button only ever
            // carries the featured authority's id, so the two are the same.
            Globals.selfUser.following.add(this.authorities.get(0).id);
        }
    }

    public void GetUnfollowCallback(String response) {
        Log.i("Unfollow User Response", response);
        // Removes the id whatever the response says, so the local list can disagree with the
        // server if the unfollow failed.
        Globals.selfUser.following.remove(this.authorities.get(0).id);
    }

    /**
     * Must be called with a MainActivity before the user taps anything, because every click
     * handler casts this field.
     */
    public void setActivity(Activity activity){
        this.activity = activity;
    }

}
