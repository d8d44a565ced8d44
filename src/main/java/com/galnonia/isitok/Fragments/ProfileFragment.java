/*
 * Shows a user's profile: the header details, the follower and following counts, and switchable
 * lists of posts, bookmarked posts and commented posts, all loaded from the server through
 * RequestManager. onCreateView registers for refetch notices and asks for the user info.
 * setupViews then wires the views, builds one PostAdapter per list and requests page 1 of each
 * list plus the two follow lists. Each response arrives in a public callback method named in the
 * request; it parses the JSON, appends to the matching adapter or fills header views, and rebinds
 * the recycler only when that list's page is on screen. currentPage, currentAdapter and the tab
 * flags decide which list is visible; showPosts, showCollections, toggleCommented and updateTabs
 * change them. Tapping the profile picture opens a dialog, and its gallery or camera choice passes
 * through runtime permission checks on the way to ProfilePictureCropActivity.
 */
package com.galnonia.isitok.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galnonia.R;
import com.galnonia.isitok.Activities.FollowInfoActivity;
import com.galnonia.isitok.Activities.MainActivity;
import com.galnonia.isitok.Activities.ProfilePictureCropActivity;
import com.galnonia.isitok.Activities.UrlViewer;
import com.galnonia.isitok.Adapters.PostAdapter;
import com.galnonia.isitok.Classes.FollowMeta;
import com.galnonia.isitok.Classes.FollowType;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Classes.PostItem;
import com.galnonia.isitok.Classes.ProfilePicDialog;
import com.galnonia.isitok.Classes.UserClass;
import com.galnonia.isitok.Helpers.CameraUtils;
import com.galnonia.isitok.Helpers.PictureSelectionListener;
import com.galnonia.isitok.Helpers.ProfileFetchInfoListener;
import com.galnonia.isitok.Helpers.ProfileFetchInfoObserver;
import com.galnonia.isitok.Helpers.ProfileInfoChangeListener;
import com.galnonia.isitok.Helpers.ProfilePictureChangeListener;
import com.galnonia.isitok.RequestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements four listener interfaces so the picture dialog, the refetch observer and profile
 * edits can call back into the fragment. The host activity must be a MainActivity, because
 * setupViews casts it to one when building the adapters.
 */
public class ProfileFragment extends Fragment
        implements PictureSelectionListener, ProfileFetchInfoListener, ProfileInfoChangeListener,
        ProfilePictureChangeListener {

    /**
     * True when getUserCallback reads a user type of "boss" or "verified". It then shows the boss
     * tab row instead of the commented button, and it makes showPosts and getBossCommentedCallback
     * redraw the tabs. It stays false until that response is parsed.
     */
    boolean isBossUser;
    LinearLayout bossTabs;

    /**
     * Toggled by the commented button; showPosts reads it to choose the commented list over the
     * plain post list and to set the check1 mark.
     */
    boolean commentedTabSelected;

    /**
     * Built in setupViews; updateTabs binds it when both tab flags are true.
     */
    PostAdapter postsAndCommentsAdapter;
    /**
     * Holds the posts from the verifyObjects array of the boss-commented request and is bound when
     * only the comments tab is selected.
     */
    PostAdapter bossCommentedAdapter;
    /**
     * Tab flags for the boss tab row; updateTabs maps them to an adapter and to the check2 and
     * check3 marks.
     */
    boolean commentsTabSelected;
    boolean postsTabSelected;

    /**
     * Both select methods set the flags and redraw at once, so the recycler switches lists on the
     * tap itself.
     */
    void selectPostsTab() {
        postsTabSelected = true;
        commentsTabSelected = false;
        updateTabs();
    }

    void selectCommentsTab() {
        postsTabSelected = false;
        commentsTabSelected = true;
        updateTabs();
    }

    /**
     * Picks the bound adapter from the tab flags. Posts alone gives postAdapter with check2
     * ticked, comments alone gives bossCommentedAdapter with check3 ticked, and both give
     * postsAndCommentsAdapter. It also resets the post_text label, and because setupViews calls it
     * last, it decides which list is bound after every setup.
     */
    void updateTabs() {

        ((TextView) rootView.findViewById(R.id.post_text)).setText("Payla\u015f\u0131mlar ve Yorumlar");

        // The adapter is picked from the two tab flags. If the comments tab is chosen before the
        // boss list arrives, the recycler shows the empty bossCommentedAdapter until
        // getBossCommentedCallback calls updateTabs again.
        if (postsTabSelected && commentsTabSelected) {
            currentAdapter = postsAndCommentsAdapter;
            ImageView img2 = rootView.findViewById(R.id.check2);
            img2.setImageResource(R.drawable.checked);
            ImageView img3 = rootView.findViewById(R.id.check3);
            img3.setImageResource(R.drawable.checked);

            postsRecycler.setAdapter(postsAndCommentsAdapter);
        } else {
            if (postsTabSelected) {
                currentAdapter = postAdapter;

                ImageView img2 = rootView.findViewById(R.id.check2);
                img2.setImageResource(R.drawable.checked);

                ImageView img3 = rootView.findViewById(R.id.check3);
                img3.setImageResource(R.drawable.unchecked);

                postsRecycler.setAdapter(postAdapter);
            }

            if (commentsTabSelected) {
                currentAdapter = bossCommentedAdapter;

                ImageView img2 = rootView.findViewById(R.id.check2);
                img2.setImageResource(R.drawable.unchecked);

                ImageView img3 = rootView.findViewById(R.id.check3);
                img3.setImageResource(R.drawable.checked);
                postsRecycler.setAdapter(bossCommentedAdapter);

            }
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    private final String TAG = "ProfileFragment";
    String userId;
    TextView commentShareTextView;
    /**
     * Request codes for runtime permission prompts; onRequestPermissionsResult switches on them to
     * resume the gallery or camera launch that the prompt interrupted.
     */
    public static final int MY_PERMISSIONS_REQUEST_GALLERY = 100;
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 101;
    View rootView;
    /**
     * Picture source dialog, created in onCreateView with this fragment as its listener; the
     * gallery and camera handlers dismiss it before doing anything else.
     */
    ProfilePicDialog profilePicDialog;
    /**
     * The profile being shown. fetchUserInfo, fetchFollowers and every post-list fetcher replace
     * it with a fresh UserClass, so a callback writes into whichever instance is current when its
     * response arrives.
     */
    UserClass user;
    RecyclerView postsRecycler;
    /**
     * Which list the recycler is meant to show. The list callbacks compare it with their own page
     * before rebinding, and getNext uses it to choose what to page.
     */
    Page_profile currentPage;
    PostAdapter postAdapter;
    PostAdapter collectionAdapter;
    PostAdapter commentedAdapter;
    /**
     * Adapter last chosen by showPosts, showCollections or updateTabs; the posts, collections and
     * commented callbacks rebind it after appending.
     */
    PostAdapter currentAdapter;
    ArrayList<PostItem> posts;
    NestedScrollView mainScroll;
    TextView emptyTextView;

    /**
     * Page 1 of the follower and following lists with their totals; the count views pass them to
     * FollowInfoActivity. Each stays null until its callback succeeds, so a tap before that sends
     * a null extra.
     */
    FollowMeta followerMeta;
    FollowMeta followingMeta;

    public void ProfileFragment(Context c){
        Context context = this.context;
    }

    TextView followerCountView;
    TextView followerDescriptionView;
    TextView followingCountView;
    TextView followingDescriptionView;
    // tab buttons
    LinearLayout buttonHolder;
    /**
     * Set from getContext() in setupViews and used for the adapters, fonts and Glide loads.
     */
    Context context;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Stored by onAttach; used to start the crop screen after a camera capture and cast to
     * MainActivity for the adapters.
     */
    private Activity activity;
    /**
     * Activity result codes. The permission codes 100 and 101 come back through
     * onRequestPermissionsResult instead, so these two only route capture and pick results.
     */
    public static final int CAMERA_REQUEST_CODE = 90;
    /**
     * File Uri created in cameraRequest before the camera starts. It is kept in a field because
     * the capture result is handled in a later callback that has no other way to find the file.
     */
    Uri cameraImageUri;

    public static final int GALLERY_REQUEST_CODE = 91;

    /**
     * Label colours for the Posts and Collections headings; the unselected one is an opaque grey
     * written in ARGB form.
     */
    int selectedColor = Color.BLACK;
    int unselectedColor = 0xffb3b3b3;

    /**
     * Resets the tab state to the posts tab with the commented filter off, then builds the view.
     * userId comes from Globals.selfUser, so the fragment shows the signed-in user. fetchUserInfo
     * is issued before setupViews, and its callback later decides whether the boss tabs appear.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        commentedTabSelected = false;

        postsTabSelected = true;
        commentsTabSelected = false;

        super.onCreate(savedInstanceState);

        rootView = inflater.inflate(R.layout.profileview, container, false);

        // The dialog is created once per view; tapping the picture only shows it.
        profilePicDialog = new ProfilePicDialog(getActivity());
        profilePicDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        profilePicDialog.setListener(this);

        ImageView profilePictureView = rootView.findViewById(R.id.profile_pic);
        profilePictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profilePicDialog.show();
            }
        });

        //Getting user id
        userId = Globals.selfUser.userID; // default fetch self info

        // Registers with the observer so that refetch notices reach invokeFetch, which rebuilds
        // every list.
        ProfileFetchInfoObserver.getInstance().addListener(this);

        fetchUserInfo();
        setupViews();
        return rootView;
    }

    /**
     * Dismisses {@code profilePicDialog}, checks permissions and calls gallery app.
     */
    @Override
    public void galleryRequest() {
        Log.d(TAG, "galleryRequest: Gallery Request");
        profilePicDialog.dismiss();
        // When the read permission is already held, the picker opens at once. Otherwise the
        // rationale dialog comes first when Android asks for one. Either way, request code 100
        // makes onRequestPermissionsResult reopen the picker once the permission is granted.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(galleryIntent, GALLERY_REQUEST_CODE);
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                new AlertDialog.Builder(getContext())
                        .setTitle("\u0130zin")
                        .setMessage("Galeri foto\u011fraflar\u0131n\u0131za eri\u015febilmemiz i\u00e7in izniniz gerekmektedir.")
                        .setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_GALLERY);
                            }
                        }).create().show();
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_GALLERY);
            }
        }
    }

    /**
     * Dismisses {@code profilePicDialog}, checks permissions and open camera app.
     */
    @Override
    public void cameraRequest() {
        Log.d(TAG, "cameraRequest: Camera Request");
        profilePicDialog.dismiss();
        // Same three-way permission flow as galleryRequest, using request code 101.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // A fresh output file Uri is made for each capture and kept in cameraImageUri. Its
            // path is then wrapped by FileProvider with the authority package name plus
            // ".provider", which must match the provider the app declares. The write grant lets
            // the camera app store the photo into that content Uri.
            cameraImageUri = CameraUtils.getOutputMediaFileUri(getContext());
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", new File(cameraImageUri.getPath())));
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                new AlertDialog.Builder(getContext())
                        .setTitle("\u0130zin")
                        .setMessage("Kameraya ula\u015fabilmeniz i\u00e7in izniniz gerekmektedir.")
                        .setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
                            }
                        }).create().show();
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each case repeats the launch code of the matching request method; a denial starts
        // nothing.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_GALLERY: {
                // An empty result array, which Android returns when the prompt is interrupted,
                // skips the launch. The permission is also checked again before the picker starts.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(galleryIntent, GALLERY_REQUEST_CODE);
                    }
                }
            }
            break;
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraImageUri = CameraUtils.getOutputMediaFileUri(getContext());
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", new File(cameraImageUri.getPath())));
                        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
                    }
                }
            }
            break;
        }
    }

    /**
     * Called when user selects a photo either from camera or gallery.
     *
     * @param requestCode either camera request or gallery request
     * @param resultCode  id {@code Activity.RESULT_OK}, camera or gallery app successfully returns.
     * @param data        contains selected image {@code Uri}.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK continues, so a cancelled picker or camera leaves the picture unchanged.
        // Both paths pass the image Uri to ProfilePictureCropActivity under the "imageUri" key
        // with a plain start, so this fragment gets no result back from the crop screen.
        switch (requestCode) {
            case GALLERY_REQUEST_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns the chosen image as the data Uri of the result Intent.
                    Uri imageUri = data.getData();
                    Intent startCropping = new Intent(getContext(), ProfilePictureCropActivity.class);
                    startCropping.putExtra("imageUri", imageUri);
                    startActivity(startCropping);
                }
            }
            break;
            case CAMERA_REQUEST_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    // The camera app wrote the photo to the file given as EXTRA_OUTPUT.
                    Uri imageUri = cameraImageUri;
                    Intent startCropping = new Intent(getContext(), ProfilePictureCropActivity.class);
                    startCropping.putExtra("imageUri", imageUri);
                    activity.startActivity(startCropping);
                }
            }
            break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Asks for the profile header of userId. The string argument names the public callback
     * getUserCallback, so renaming either one breaks the link. This request and the follow fetches
     * send the key "id", while the post fetches send "user_id".
     */
    void fetchUserInfo()
    {
        HashMap<String,String> params=new HashMap<>();
        params.put("id", userId);
        if(userId != null){
            Log.i("userid", userId);
        }
        RequestManager.getInstance().MakeRequest("user/info", ReqType.GET, params, null,this, "getUserCallback", null);
        user=new UserClass();
    }

    /**
     * Requests page 1 only; the follow screen receives that page together with the next_page value
     * from the response.
     */
    void fetchFollowers()
    {
        HashMap<String,String> params=new HashMap<>();
        params.put("id", userId);
        params.put("page", "1");
        RequestManager.getInstance().MakeRequest("follower/follower-list", ReqType.GET, params, null,this, "getFollowersCallback", null);
        user=new UserClass();
    }

    void fetchFollowings()
    {
        HashMap<String,String> params=new HashMap<>();
        params.put("id", userId);
        params.put("page", "1");
        RequestManager.getInstance().MakeRequest("follower/followee-list", ReqType.GET, params, null,this, "getFollowingsCallback", null);
    }

    /**
     * Sends the page as a decimal string. Page 1 comes from setupViews and later pages from
     * getNext, and getPostsCallback appends each page to postAdapter.
     */
    void fetchPosts(int page)
    {
        HashMap<String,String> params=new HashMap<>();
        params.put("user_id", userId);
        params.put("page", ""+page);
        RequestManager.getInstance().MakeRequest("user/post-list", ReqType.GET, params, null,this, "getPostsCallback", null);
        user=new UserClass();
    }

    /**
     * Bookmarked posts for the collections page; getCollectionsCallback appends them to
     * collectionAdapter.
     */
    void fetchCollections(int page)
    {
        HashMap<String,String> params=new HashMap<>();
        params.put("user_id", userId);
        params.put("page", ""+page);
        RequestManager.getInstance().MakeRequest("user/post-bookmark-list", ReqType.GET, params, null,this, "getCollectionsCallback", null);
        user=new UserClass();
    }

    void fetchCommented(int page)
    {
        HashMap<String,String> params=new HashMap<>();
        params.put("user_id", userId);
        params.put("page", ""+page);
        // fetchBossCommented sends the same parameters; only the callback that handles the
        // response differs.
        params.put("listing_type", "verified_user_comment");
        RequestManager.getInstance().MakeRequest("user/post-list", ReqType.GET, params, null,this, "getCommentedCallback", null);
        user = new UserClass();
    }

    /**
     * Requested from setupViews only while bossCommentedAdapter is empty; getNext never pages this
     * list.
     */
    void fetchBossCommented(int page)
    {
        HashMap<String,String> params=new HashMap<>();
        params.put("user_id", userId);
        params.put("page", ""+page);
        params.put("listing_type", "verified_user_comment");
        RequestManager.getInstance().MakeRequest("user/post-list", ReqType.GET, params, null,this, "getBossCommentedCallback", null);
        user = new UserClass();
    }

    /**
     * Treats only the literal "failed" as an error, whereas the other list callbacks use
     * Globals.responseSuccessSituation. Any JSON error ends the loop silently and keeps the items
     * that were added before it.
     */
    public void getBossCommentedCallback(String s)
    {
        Log.i("boss collections", s);
        if(!s.equals("failed"))
        {
            try
            {
                if (bossCommentedAdapter == null) {
                    // setupViews builds it before the request; further pages are appended to the
                    // same list.
                    bossCommentedAdapter=new PostAdapter(ProfileFragment.this, context,getActivity());
                }
                JSONObject main=new JSONObject(s);
                JSONArray posts=main.getJSONObject("response").getJSONArray("verifyObjects");

                for(int i=0;i<posts.length();i++)
                {
                    JSONObject item=posts.getJSONObject(i);
                    PostItem m=new PostItem();
                    m.id=item.getString("id");
                    // The __W__x__H__ token in the photo URL becomes a fixed size, so
                    // "a/__W__x__H__/b.jpg" becomes "a/250x250/b.jpg".
                    m.url=item.getString("foto").replace("__W__x__H__","250x250");
                    Log.i("url",m.url);
                    bossCommentedAdapter.posts.add(m);
                    Log.i("naber", "naber");

                }

                // Redraws the tabs only for a boss user on the post page, where the boss tab row
                // is visible; in any other case the new items appear the next time updateTabs
                // runs.
                if(isBossUser && currentPage == Page_profile.post)
                    updateTabs();
            }
            catch (Exception e)
            {
                // do nothing
            }
        }
    }

    /**
     * Appends bookmarked posts to collectionAdapter, copying verified_user_comment into verify. On
     * a failed response the empty message is shown only while the collections page is open, so a
     * failure that arrives after the user has left does not overwrite the posts page.
     */
    public void getCollectionsCallback(String s) {
        Log.i("collections",s);
        if(Globals.responseSuccessSituation(s)) {
            try
            {
                JSONObject main=new JSONObject(s);
                JSONArray posts=main.getJSONObject("response").getJSONArray("objects");

                for(int i=0;i<posts.length();i++)
                {
                    JSONObject item=posts.getJSONObject(i);
                    PostItem m=new PostItem();
                    m.id=item.getString("id");
                    m.url=item.getString("foto").replace("__W__x__H__","250x250");
                    m.verify=item.getString("verified_user_comment");
                    Log.i("url",m.url);
                    collectionAdapter.posts.add(m);
                }

                // Setting the adapter again makes the recycler rebind to the appended items.
                // currentAdapter is collectionAdapter whenever currentPage is collection, because
                // showCollections sets both.
                if(currentPage == Page_profile.collection) {
                    postsRecycler.setAdapter(currentAdapter);
                }


            }
            catch (Exception e)
            {
                // do nothing
            }
        }
        else
        {
            if(showingCollections)
                setEmptyText("Hen\u00fcz kaydettiginiz bir payla\u015f\u0131m yok!");
        }
    }

    /**
     * Same parsing as the collections callback, except that verify comes from user_type and the
     * items go to commentedAdapter. A failure sets the empty message whatever page is showing.
     */
    public void getCommentedCallback(String s) {
        Log.i("collections",s);
        if(Globals.responseSuccessSituation(s)) {
            try
            {
                JSONObject main=new JSONObject(s);
                JSONArray posts=main.getJSONObject("response").getJSONArray("objects");

                for(int i=0;i<posts.length();i++)
                {
                    JSONObject item=posts.getJSONObject(i);
                    PostItem m=new PostItem();
                    m.id=item.getString("id");
                    m.url=item.getString("foto").replace("__W__x__H__","250x250");
                    m.verify=item.getString("user_type");
                    Log.i("url",m.url);
                    commentedAdapter.posts.add(m);
                }
                if(currentPage == Page_profile.commented) {
                    postsRecycler.setAdapter(currentAdapter);
                }

            }
            catch (Exception e)
            {
                // do nothing
            }
        }
        else
            setEmptyText("Hen\u00fcz payla\u015f\u0131m yap\u0131lmam\u0131\u015f!");
    }

    /**
     * Parses page 1 of the follower list. total_rows becomes the displayed count, and it is packed
     * into followerMeta together with next_page and the parsed users. The following flag is true
     * only for the exact string "1".
     */
    public void getFollowersCallback(String s)
    {
        Log.i("followers",s);
        if(!s.equals("failed"))
        {
            try
            {
                JSONObject callback=new JSONObject(s);
                JSONObject main=callback.getJSONObject("response");
                // Any missing meta or user field throws and is swallowed, leaving both the count
                // view and followerMeta unchanged.
                String totalRows = main.getJSONObject("meta").getString("total_rows");
                String nextPage = main.getJSONObject("meta").getString("next_page");
                user.followerCount=totalRows;
                JSONArray users=main.getJSONArray("objects");
                ArrayList<UserClass> metaUsers = new ArrayList<>();

                for(int i=0;i<users.length();i++) {
                    JSONObject item = users.getJSONObject(i);
                    UserClass uc = new UserClass();
                    uc.userID = item.getString("id");
                    uc.userName = item.getString("username");
                    uc.namesurname = item.getString("ad_soyad");
                    uc.userType = item.getString("tip");
                    uc.photoURL = item.getString("foto");
                    uc.isFollowedByCurrentUser = item.getString("following").equals("1");

                    metaUsers.add(uc);
                }
                // FollowType.Follower tells the follow screen which of the two lists it received.
                followerMeta = new FollowMeta(totalRows, nextPage, metaUsers, FollowType.Follower);

                TextView textView = rootView.findViewById(R.id.follower_count);
                // total_rows is shown exactly as sent, without being parsed to a number.
                textView.setText(user.followerCount);
            }
            catch (Exception e)
            {
                // do nothing
            }
        }
    }

    /**
     * Mirror of getFollowersCallback for the following list, filling followingMeta and the
     * following_count view.
     */
    public void getFollowingsCallback(String s)
    {
        if(!s.equals("failed"))
        {
            try
            {
                JSONObject callback=new JSONObject(s);
                JSONObject main=callback.getJSONObject("response");
                String totalRows = main.getJSONObject("meta").getString("total_rows");
                String nextPage = main.getJSONObject("meta").getString("next_page");
                user.followingCount=totalRows;
                JSONArray users=main.getJSONArray("objects");
                ArrayList<UserClass> metaUsers = new ArrayList<>();

                for(int i=0;i<users.length();i++) {
                    JSONObject item = users.getJSONObject(i);
                    UserClass uc = new UserClass();
                    uc.userID = item.getString("id");
                    uc.userName = item.getString("username");
                    uc.namesurname = item.getString("ad_soyad");
                    uc.userType = item.getString("tip");
                    uc.photoURL = item.getString("foto");
                    uc.isFollowedByCurrentUser = item.getString("following").equals("1");

                    metaUsers.add(uc);
                }
                followingMeta = new FollowMeta(totalRows, nextPage, metaUsers, FollowType.Following);

                // getUserCallback also writes following_count, from the length of its following
                // array, so whichever of the two responses arrives last decides the number shown.
                TextView textView = rootView.findViewById(R.id.following_count);
                textView.setText(user.followingCount);
            }
            catch (Exception e)
            {
                // do nothing
            }
        }
    }
    /**
     * Fills the header from the user info response and sets isBossUser. Only the literal "failed"
     * counts as an error.
     */
    public void getUserCallback(String s)
    {
        Log.i("userinfo",s);
        if(!s.equals("failed"))
        {
            try
            {
                JSONObject callback=new JSONObject(s);
                JSONObject main=callback.getJSONObject("response");
                user.namesurname=main.getString("ad_soyad");
                user.userName=main.getString("username");
                user.about=main.getString("hakkinda");
                user.photoURL=main.getString("foto").replace("__W__x__H__","250x250");
                user.userType=main.getString("tip");
                user.webSiteURL=main.getString("web_url");

                // Either type enables the boss tabs, and any other value disables them. A missing
                // tip field throws before this line, so isBossUser then keeps its previous value.
                isBossUser = user.userType.equals("boss") || user.userType.equals("verified");
                JSONArray following=main.getJSONArray("following");
                user.followingCount=""+following.length();
                // org.json's getString turns a JSON null into the text "null", so that text is
                // blanked instead of being shown as the description.
                if(user.about.equals("null"))
                    user.about="";

                TextView textView = rootView.findViewById(R.id.name);
                textView.setText(user.namesurname);

                textView=rootView.findViewById(R.id.description_text);
                textView.setText(user.about);

                textView=rootView.findViewById(R.id.following_count);
                textView.setText(user.followingCount);

                textView = rootView.findViewById(R.id.webSiteTextView);
                textView.setText(user.webSiteURL);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent urlActivity = new Intent(getContext(), UrlViewer.class);
                        // v is the website TextView itself, so findViewById on it returns the same
                        // view, and its current text becomes the URL extra.
                        urlActivity.putExtra("URL",((TextView)v.findViewById(R.id.webSiteTextView)).getText());
                        startActivity(urlActivity);
                    }
                });

                ImageView userTypeImage = rootView.findViewById(R.id.userTypeImage);

                ImageView imageView = rootView.findViewById(R.id.profile_pic);
                // The picture is sized to 24 percent of the screen width: for example, 1080 px
                // gives 259.2, which is truncated to a 259 px square, and Glide is told to load at
                // that size.
                int size = (int) ((float) Globals.ScreenWidth * 0.24f);
                imageView.getLayoutParams().height = size;
                imageView.getLayoutParams().width = size;

                RequestOptions requestOptions = new RequestOptions();
                requestOptions.override(size, size);
                requestOptions.placeholder(R.drawable.placeholder);
                requestOptions.error(R.drawable.placeholder);
                if(user.photoURL != null) {
                    String photoURLZoomedIn = user.photoURL.replace("__W__x__H__", size + "x" + size);
                    Glide.with(context).load(photoURLZoomedIn).apply(requestOptions).into(imageView);
                }

                Globals.setUserTypeIcon(userTypeImage, user.userType);

                user.getImage(getContext());

            }
            catch (Exception e)
            {
                // Parse errors are only logged; the header keeps whatever fields were set before
                // the failure.
                Log.i("ProfileFragment",e.toString());
            }


            // Runs outside the try, so the tab row is still set after a parse error, using the
            // last isBossUser value. Boss users get the boss tab row and lose the commented
            // button; other users get the reverse.
            bossTabs = rootView.findViewById(R.id.boss_tabs);
            if(isBossUser) {
                bossTabs.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.commented_button).setVisibility(View.GONE);
            }
            else {
                bossTabs.setVisibility(View.GONE);
                rootView.findViewById(R.id.commented_button).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Appends a page of posts to postAdapter and rebinds the recycler if the post page is showing.
     * It then updates the empty message and stops the refresh spinner.
     */
    public void getPostsCallback(String s)
    {
        Log.i("postscallback", s);
        if(Globals.responseSuccessSituation(s))
        {
            try
            {
                JSONObject main=new JSONObject(s);
                JSONArray posts=main.getJSONObject("response").getJSONArray("objects");

                for(int i=0;i<posts.length();i++)
                {
                    JSONObject item=posts.getJSONObject(i);
                    PostItem m=new PostItem();
                    m.id=item.getString("id");
                    m.url=item.getString("foto").replace("__W__x__H__","250x250");
                    m.verify=item.getString("user_type");
                    m.verified_user_comment=item.getString("verified_user_comment");
                    Log.i("url", m.url);
                    postAdapter.posts.add(m);
                }

                if(currentPage == Page_profile.post) {
                    postsRecycler.setAdapter(currentAdapter);
                }

                // The check counts all the pages loaded so far, so once earlier posts exist, a
                // later empty page does not bring the message back.
                if(postAdapter.posts.size() == 0)
                    setEmptyText("Hen\u00fcz payla\u015f\u0131m yap\u0131lmam\u0131\u015f!");
                else
                    setEmptyText("");

                // Only the success path of this callback stops the spinner directly; the other
                // paths stop it through setEmptyText.
                swipeRefresh.setRefreshing(false);

            }
            catch (Exception e)
            {
                // On a parse error the message depends on the list currently bound rather than on
                // postAdapter.
                if(currentAdapter.posts.size() == 0)
                    setEmptyText("Hen\u00fcz payla\u015f\u0131m yap\u0131lmam\u0131\u015f!");
                else
                    setEmptyText("");
                Log.i(TAG, e.toString() + "getting post error");
            }
        }
        else
            setEmptyText("Hen\u00fcz payla\u015f\u0131m yap\u0131lmam\u0131\u015f!");
    }

    /**
     * Always makes the label visible and stops the refresh spinner, so every failure path that
     * calls it also ends pull-to-refresh. An empty string leaves the label visible but blank.
     */
    public void setEmptyText(String text)
    {
        emptyTextView.setText(text);
        emptyTextView.setVisibility(View.VISIBLE);
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Loads the next page of whichever list is current. For example, on the collection page
     * getNext(2) sends page "2", and getCollectionsCallback appends the result. Any other page
     * value loads nothing here.
     */
    public void getNext(int next)
    {
        if(currentPage == Page_profile.post)
        {
            fetchPosts(next);
        }

        if(currentPage == Page_profile.collection)
        {
            fetchCollections(next);
        }

        if(currentPage == Page_profile.commented)
        {
            fetchCommented(next);
        }
    }

    /**
     * Wires the views and state; it runs on creation and again after every refresh. Adapters are
     * created only when their field is null. After a refresh, which nulls them all, every list
     * therefore starts empty and is fetched again from page 1, while adapters that already hold
     * items are rebound instead of refetched.
     */
    void setupViews()
    {
        context=getContext();

        mainScroll = rootView.findViewById(R.id.main_scroll);

        emptyTextView = rootView.findViewById(R.id.profileEmptyTextView);
        emptyTextView.setTypeface(Globals.getfont(context, Globals.fontType.medium));
        commentShareTextView = rootView.findViewById(R.id.commentShareTextV);
        commentShareTextView.setTypeface(Globals.getfont(context, Globals.fontType.semibold));
        ((TextView)rootView.findViewById(R.id.text_posts)).setTypeface(Globals.getfont(context, Globals.fontType.semibold));
        ((TextView)rootView.findViewById(R.id.text_comments)).setTypeface(Globals.getfont(context, Globals.fontType.semibold));

        ((TextView)rootView.findViewById(R.id.webSiteTextView)).setTypeface(Globals.getfont(context, Globals.fontType.medium));

        if(postAdapter==null) {
            // The cast requires the host to be a MainActivity; any other host throws
            // ClassCastException here.
            postAdapter = new PostAdapter(ProfileFragment.this, context, (MainActivity) activity);
        }

        if(commentedAdapter==null) {
            commentedAdapter = new PostAdapter(ProfileFragment.this, context, (MainActivity) activity);
        }

        if(collectionAdapter==null) {
            collectionAdapter = new PostAdapter(ProfileFragment.this, context, (MainActivity) activity);
        }

        if(bossCommentedAdapter == null)
        {
            bossCommentedAdapter = new PostAdapter(ProfileFragment.this, context, (MainActivity)activity);
        }

        if(postsAndCommentsAdapter == null)
        {
            postsAndCommentsAdapter = new PostAdapter(ProfileFragment.this, context, (MainActivity)activity);
        }

        rootView.findViewById(R.id.commentedBTN).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCommentsTab();
            }
        });

        rootView.findViewById(R.id.post_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPostsTab();
            }
        });

        postsRecycler = rootView.findViewById(R.id.bottom_scrll);
        LinearLayoutManager llm=new LinearLayoutManager(context);
        postsRecycler.setLayoutManager(llm);

        rootView.findViewById(R.id.posts_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPosts();
            }
        });

        rootView.findViewById(R.id.collections_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCollections();
            }
        });

        rootView.findViewById(R.id.commented_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCommented();
            }
        });
        buttonHolder=rootView.findViewById(R.id.button_holder);
        bossTabs = rootView.findViewById(R.id.boss_tabs);

        followingCountView = rootView.findViewById(R.id.following_count);
        followingCountView.setTypeface(Globals.getfont(getContext(), Globals.fontType.bold));
        followingDescriptionView = rootView.findViewById(R.id.following_description);
        followingDescriptionView.setTypeface(Globals.getfont(getContext(), Globals.fontType.reguler));

        // Both the count and its label open the follow screen with the stored meta and the user
        // id.
        View.OnClickListener onFollowingClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent followingActivitiyIntent = new Intent(getContext(), FollowInfoActivity.class);
                    followingActivitiyIntent.putExtra("followMeta", followingMeta);
                    followingActivitiyIntent.putExtra("userId", userId);
                startActivity(followingActivitiyIntent);
            }
        };
        followingCountView.setOnClickListener(onFollowingClick);
        followingDescriptionView.setOnClickListener(onFollowingClick);

        View.OnClickListener onFollowerClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent followingActivitiyIntent = new Intent(getContext(), FollowInfoActivity.class);
                followingActivitiyIntent.putExtra("followMeta", followerMeta);
                followingActivitiyIntent.putExtra("userId", userId);
                startActivity(followingActivitiyIntent);
            }
        };

        swipeRefresh = rootView.findViewById(R.id.profileSwipeRefresh);
        // Clearing every adapter makes setupViews build fresh, empty adapters, so their size
        // checks come out zero and page 1 of each list is fetched again.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentAdapter=null;
                postAdapter=null;
                commentedAdapter=null;
                collectionAdapter=null;
                bossCommentedAdapter=null;
                postsAndCommentsAdapter=null;
                setupViews();
            }
        });

        followerCountView = rootView.findViewById(R.id.follower_count);
        followerCountView.setTypeface(Globals.getfont(getContext(), Globals.fontType.bold));
        followerDescriptionView = rootView.findViewById(R.id.follower_description);
        followerDescriptionView.setTypeface(Globals.getfont(getContext(), Globals.fontType.reguler));

        followerCountView.setOnClickListener(onFollowerClick);
        followerDescriptionView.setOnClickListener(onFollowerClick);

        posts=new ArrayList<>();
        // showPosts runs before the size checks so that currentPage and currentAdapter are set
        // when the checks decide whether to rebind. It parses userId as an int for the analytics
        // event, so userId must be a numeric string.
        showPosts();
        // Each list is fetched from page 1 only when its adapter is empty; otherwise it is rebound
        // if its page is the one showing.
        if(postAdapter.posts.size()==0)
            fetchPosts(1);
        else
        {
            if(currentPage == Page_profile.post) {
                postsRecycler.setAdapter(postAdapter);
            }
        }

        if(collectionAdapter.posts.size()==0)
            fetchCollections(1);
        else
        {
            if(currentPage == Page_profile.collection) {
                postsRecycler.setAdapter(collectionAdapter);
            }
        }

        if(commentedAdapter.posts.size()==0)
            fetchCommented(1);
        else
        {
            if(currentPage == Page_profile.commented)
                postsRecycler.setAdapter(commentedAdapter);
        }

        // A non-empty boss list redraws the tabs at once; an empty one waits for
        // getBossCommentedCallback to do it.
        if(bossCommentedAdapter.posts.size() == 0)
        {
            fetchBossCommented(1);
        }
        else
        {
            updateTabs();
        }

        // The follow lists are fetched on every run, whatever was loaded before.
        fetchFollowers();
        fetchFollowings();

        // Vertical scroll of the inner list is passed on to the outer NestedScrollView, so the
        // header and the list move together. setupViews runs again on every refresh, so the
        // listener of the last run is dropped first.
        postsRecycler.clearOnScrollListeners();
        postsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

               mainScroll.scrollBy(0,dy);
               Log.i("scroll", ""+dx+"  "+dy);
            }
        });


        // Called last, so the tab flags decide the bound adapter and override the choice that
        // showPosts made above.
        updateTabs();
        //below font

        ((TextView)rootView.findViewById(R.id.name)).setTypeface(Globals.getfont(getContext(), Globals.fontType.semibold));
        ((TextView)rootView.findViewById(R.id.description_text)).setTypeface(Globals.getfont(getContext(), Globals.fontType.medium));
        ((TextView)rootView.findViewById(R.id.post_text)).setTypeface(Globals.getfont(getContext(), Globals.fontType.reguler));
        ((TextView)rootView.findViewById(R.id.collections_text)).setTypeface(Globals.getfont(getContext(), Globals.fontType.reguler));

    }

    boolean showingCollections = false;
    /**
     * Opens the posts page: it records an analytics event, shows the tab buttons, hides the empty
     * message and colours the headings. commentedTabSelected chooses the commented list with
     * check1 ticked, or the plain post list with check1 cleared. For a boss user, updateTabs then
     * replaces that choice with the boss tab selection.
     */
    void showPosts() {
        Globals.sendEvent("Profile", "Shared Posts", "MemberId", Integer.parseInt(userId));
        showingCollections = false;
        buttonHolder.setVisibility(View.VISIBLE);
        emptyTextView.setVisibility(View.INVISIBLE);
        ((TextView) rootView.findViewById(R.id.post_text)).setTextColor(selectedColor);
        ((TextView) rootView.findViewById(R.id.collections_text)).setTextColor(unselectedColor);
        rootView.findViewById(R.id.buttonsHolder).setVisibility(View.VISIBLE);
        if(!commentedTabSelected) {
            currentPage = Page_profile.post;
            currentAdapter = postAdapter;
            postsRecycler.setAdapter(postAdapter);
            ImageView img = rootView.findViewById(R.id.check1);
            img.setImageResource(R.drawable.unchecked);
        }
        else
        {
            currentPage = Page_profile.commented;
            currentAdapter = commentedAdapter;
            postsRecycler.setAdapter(currentAdapter);
            ImageView img2 = rootView.findViewById(R.id.check1);
            img2.setImageResource(R.drawable.checked);
        }

        rootView.findViewById(R.id.line1).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.line2).setVisibility(View.INVISIBLE);

        if(isBossUser) {
            updateTabs();
        }
    }

    /**
     * Switches to the bookmarked list and hides both button rows, which only the posts page uses;
     * the empty message stays hidden until a collections callback sets it.
     */
    void showCollections()
    {
        Globals.sendEvent("Profile", "Collection", "MemberId", Integer.parseInt(userId));
        showingCollections = true;
        emptyTextView.setVisibility(View.INVISIBLE);
        buttonHolder.setVisibility(View.GONE);
        rootView.findViewById(R.id.buttonsHolder).setVisibility(View.GONE);
        currentPage = Page_profile.collection;
        currentAdapter = collectionAdapter;
        postsRecycler.setAdapter(collectionAdapter);
        ((TextView) rootView.findViewById(R.id.post_text)).setTextColor(unselectedColor);
        ((TextView) rootView.findViewById(R.id.collections_text)).setTextColor(selectedColor);
        rootView.findViewById(R.id.line1).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.line2).setVisibility(View.VISIBLE);
    }

    /**
     * Flips the commented filter and redraws the posts page. Starting from false, one tap binds
     * commentedAdapter and ticks check1, and the next tap returns to postAdapter.
     */
    void toggleCommented()
    {
        commentedTabSelected = !commentedTabSelected;

        showPosts();
    }

    @Override
    public void profileInfoChange(String nameSurname, String userName, String about, String webSite) {
        TextView textView = rootView.findViewById(R.id.name);
        textView.setText(nameSurname);

        textView=rootView.findViewById(R.id.description_text);
        textView.setText(about);

        textView=rootView.findViewById(R.id.webSiteTextView);
        textView.setText(webSite);

    }

    @Override
    public void profilePictureChange(Bitmap bitmap) {
        ImageView imageView = rootView.findViewById(R.id.profile_pic);

        int size = (int) ((float) Globals.ScreenWidth * 0.24f);
        imageView.getLayoutParams().height = size;
        imageView.getLayoutParams().width = size;

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.override(size, size);
        requestOptions.placeholder(R.drawable.placeholder);
        requestOptions.error(R.drawable.placeholder);

        Glide.with(context).load(bitmap).apply(requestOptions).into(imageView);
    }

    @Override
    public void invokeFetch() {
        currentAdapter=null;
        postAdapter=null;
        commentedAdapter=null;
        collectionAdapter=null;
        bossCommentedAdapter=null;
        postsAndCommentsAdapter=null;
        setupViews();
    }
}
