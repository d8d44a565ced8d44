/*
 * Shows one post in full, loading its detail from the server by the id passed in the launching
 * intent. onCreate inflates the post view into the screen and wires the click handlers, then
 * loadPostDetail issues the request. Its callback, getPostsCallback, fills a HomeFeedItem and
 * renders everything: image, author, score, votes, bookmark state, countdown, and up to two
 * regular and two approved comments. Later callbacks update the shared views in place, such as
 * image downloads, bookmark toggles, comment blocking, post deletion and description edits. Most
 * handlers read the feedItem and the view tags that getPostsCallback sets, so they only act fully
 * once the detail has arrived.
 */
package com.galnonia.isitok.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galnonia.R;
import com.galnonia.isitok.Classes.CommentUsersClass;
import com.galnonia.isitok.Classes.FeedOptionDialog;
import com.galnonia.isitok.Classes.FeedOwnOptionDialog;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Classes.HomeFeedItem;
import com.galnonia.isitok.Classes.PostEditModel;
import com.galnonia.isitok.Classes.UserListLevel;
import com.galnonia.isitok.Fragments.ReqType;
import com.galnonia.isitok.Helpers.BaseActivity;
import com.galnonia.isitok.Helpers.MyPostUpdateListener;
import com.galnonia.isitok.Helpers.MyPostUpdateObserver;
import com.galnonia.isitok.Helpers.PostEditDirectionListener;
import com.galnonia.isitok.Helpers.ProfileFetchInfoObserver;
import com.galnonia.isitok.Helpers.UserTypeListContainer;
import com.galnonia.isitok.LikeViewController;
import com.galnonia.isitok.RequestManager;
import com.pelteno.insider.Insider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostDetailActivity extends BaseActivity implements MyPostUpdateListener, PostEditDirectionListener {


    /**
     * Log tag used by the activity's own log lines; some methods log under other literal tags.
     */
    private static String tag = "PostDetailActivity";

    /**
     * Countdown shown while the post's timer runs; null until setTimer starts one, which is why
     * cancelTimer checks for null.
     */
    private CountDownTimer cdTimer;
    /**
     * Last option dialog opened by optionClickListener, kept so startPostEditIntentWithPost can
     * dismiss it.
     */
    Dialog optionDialog;

    TextView timerText;
    Activity activity;
    Context context;

    ImageView userTypeIcon;
    LinearLayout bottomContainer;
    LinearLayout postContainer;
    LinearLayout topContainer;
    LayoutInflater inflater;
    /**
     * Model of the displayed post; replaced by an empty item in loadPostDetail and filled by
     * getPostsCallback, and read by the image callbacks and the edit flow.
     */
    HomeFeedItem feedItem;

    boolean initialized = false;
    View feedView;

    /**
     * Built in onCreate and reused for every clickable that opens comments, a profile or the
     * option menu; each reads its target from the clicked view's tag.
     */
    View.OnClickListener commentClickListener, profileClickListener, optionClickListener;

    /**
     * Local bookmark state, seeded from the server's me_bookmark field and flipped immediately on
     * each bookmark click without waiting for the reply.
     */
    boolean isBookmarked;
    int backgroundColor = Color.WHITE;
    String postId, userId;
    LinearLayout commentLayout;

    ImageView backButton;
    ImageButton optionButton;
    Button goCommentButton;

    /**
     * Regular and approved comments parsed from the detail response; only the first two of each
     * are drawn, but comments' full size decides whether the see-all button shows.
     */
    ArrayList<CommentUsersClass> comments;
    ArrayList<CommentUsersClass> approvedComments;
    int counter = 0;

    /**
     * Binds the like/dislike controls to the feed view once the detail and the viewer's own
     * opinion are known.
     */
    LikeViewController likeViewController;
    HomeFeedItem.LikeStatus likeStatus;
    /**
     * Countdown container, hidden by setTimer when the finish time has already passed.
     */
    RelativeLayout timerLayout;

    /**
     * Reply handler for both bookmark add and remove; the UI has already been switched by the
     * click handler, so it only logs and asks the profile observer to fetch again.
     */
    public void BookmarkCallback(String response) {

        Log.i(tag, "BookmarkCallback: " + response);

        ProfileFetchInfoObserver.getInstance().invokeFetching();
    }

    /**
     * Requests the post with its id sent as the "id" header and names getPostsCallback as the
     * method to receive the reply.
     */
    void loadPostDetail() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("id", postId);
        RequestManager.getInstance().MakeRequest("post/detail", ReqType.GET, headers, null, this, "getPostsCallback", null);
        // The fresh item is what getPostsCallback fills, so any earlier post data is dropped on
        // each load.
        feedItem = new HomeFeedItem();
    }

    /**
     * Records a click event keyed by the numeric post id, then opens the given user's profile; a
     * non-numeric postId makes parseInt throw before the profile opens.
     */
    void openProfile(String userID) {
        Globals.sendEvent("Post", "Member / Click", "PostId", Integer.parseInt(postId));
        Intent profile = new Intent(PostDetailActivity.this, OtherProfileActivity.class);
        profile.putExtra("user_id", userID);
        startActivity(profile);
    }

    /**
     * Called when comments on this post get blocked; hides both the see-all button and the comment
     * entry button.
     */
    @Override
    public void blockCommentSuccess() {
        Log.i(tag, "blockCommentSuccess: Block comment success");

        goCommentButton.setVisibility(View.GONE);
        commentLayout.setVisibility(View.GONE);
    }

    /**
     * Safe to call before any timer exists; stops the countdown so onTick no longer writes to
     * timerText.
     */
    public void cancelTimer() {
        if (cdTimer != null)
            cdTimer.cancel();
    }

    /**
     * Receives the downloaded post image and shows it in the view stored on feedItem by
     * getContentImage.
     */
    public void contentDownloadCallback(Bitmap bmp) {

        feedItem.postImage = bmp;
        feedItem.post_view.setImageBitmap(feedItem.postImage);
    }


    /**
     * Sizes the content view to a square of screen width, shows a placeholder, and requests
     * postImageURL with contentDownloadCallback as the receiver.
     */
    public void getContentImage(Context context, ImageView content) {

        feedItem.post_view = content;
        ViewGroup.LayoutParams postImageParams = feedItem.post_view.getLayoutParams();
        // Square at screen width, matching the size written into the image URL in
        // getPostsCallback.
        postImageParams.width = Globals.ScreenWidth;
        postImageParams.height = Globals.ScreenWidth;

        feedItem.post_view.setImageResource(R.drawable.placeholder);
        RequestManager.getInstance().MakeRequest(feedItem.postImageURL, ReqType.IMAGE, null, null, context, "contentDownloadCallback", this);
    }

    /**
     * Parses the detail reply and builds the whole screen. Any missing key or wrong type throws
     * into the final catch, which only logs, so whatever was rendered before the failure stays and
     * the rest is skipped.
     */
    public void getPostsCallback(String response) {


        Log.i(tag, response);
        // A reply equal to "failed" leaves the screen as inflated, with no data and no tags on the
        // option button.
        if (!response.equals("failed")) {

            try {

                JSONObject json = new JSONObject(response);

                // The post is the first element of the "response" array; an empty array throws and
                // nothing is rendered.
                json = (JSONObject) json.getJSONArray("response").get(0);

                feedItem.postID = json.getString("id");
                feedItem.user.namesurname = json.getString("username");
                feedItem.user.userID = json.getString("user_id");
                userId = feedItem.user.userID;
                feedItem.postDescription = json.getString("aciklama");
                feedItem.postDate = json.getString("kayit_tarihi");
                feedItem.user.userType = json.getString("user_type");
                feedItem.user.userName = json.getString("username");
                feedItem.user.userListLevel = json.getString("user_list_level");
                feedItem.postScore = json.getString("score");

                // block_user_notification counts as closed when it is an object, otherwise it is
                // read as a boolean; when the key is absent the item's default stays.
                if (json.has("block_user_notification")) {
                    if (json.get("block_user_notification") instanceof JSONObject) {
                        feedItem.isNotificationClose = true;
                    } else {
                        feedItem.isNotificationClose = json.getBoolean("block_user_notification") ? true : false;
                    }
                }

                // Fills the size placeholder with the screen width twice, so a 1080-pixel screen
                // requests a "1080x1080" image.
                feedItem.postImageURL = json.getString("foto").replace("__W__x__H__", Globals.ScreenWidth + "x" + Globals.ScreenWidth);

                feedItem.user.photoURL = json.getString("user_foto").replace("__W__x__H__", "250x250");
                feedItem.likeCount = json.getJSONObject("opinion").getInt("like");
                feedItem.dislikeCount = json.getJSONObject("opinion").getInt("unlike");
                feedItem.postCommentCount = json.getString("yorum_sayisi");
                feedItem.bigPhotoURL = json.getString("bigphoto");
                feedItem.finishTime = json.getString("post_timer_finish");
                // Comments count as closed only when comment_status is exactly "1"; the field is
                // optional.
                if (json.has("comment_status")) {
                    feedItem.isCommentClose = json.getString("comment_status").equals("1");
                }

                try {

                    // me_opinion type "1" means liked and any other type disliked; if the object
                    // is missing or has no type, the exception path sets NONE.
                    JSONObject meopinion = json.getJSONObject("me_opinion");
                    String me = meopinion.getString("type");
                    if (me.equals("1")) {
                        likeStatus = HomeFeedItem.LikeStatus.LIKED;

                        Log.i("Opinion", "Opininon = Liked");
                    } else {
                        likeStatus = HomeFeedItem.LikeStatus.DISLIKED;

                        Log.i("Opinion", "Opinion = Disliked ");
                    }

                } catch (Exception ex) {
                    likeStatus = HomeFeedItem.LikeStatus.NONE;
                }

                isBookmarked = json.has("me_bookmark");
                // Bookmarked only when me_bookmark is present and is an object; getJSONObject
                // throws for a missing key or another type, which yields false.
                try {

                    json.getJSONObject("me_bookmark");
                    isBookmarked = true;

                } catch (Exception ex) {
                    isBookmarked = false;
                }

                if (isBookmarked) {
                    ((ImageView) findViewById(R.id.addCollectionImageView)).setImageResource(R.drawable.flagselected);
                    ((TextView) findViewById(R.id.addCollectionTextView)).setText(R.string.removeBookmark);
                } else {
                    ((ImageView) findViewById(R.id.addCollectionImageView)).setImageResource(R.drawable.flag_3x);
                    ((TextView) findViewById(R.id.addCollectionTextView)).setText(R.string.addBookmark);
                }


                ((TextView) findViewById(R.id.commentTextView)).setTypeface(Globals.getfont(context, Globals.fontType.medium));
                ((TextView) findViewById(R.id.addCollectionTextView)).setTypeface(Globals.getfont(context, Globals.fontType.medium));
                ((TextView) feedView.findViewById(R.id.nametextView)).setTypeface(Globals.getfont(context, Globals.fontType.medium));
                ((TextView) feedView.findViewById(R.id.date_text)).setTypeface(Globals.getfont(context, Globals.fontType.medium));
                ((TextView) feedView.findViewById(R.id.description_text)).setTypeface(Globals.getfont(context, Globals.fontType.medium));
                ((TextView) feedView.findViewById(R.id.date_text)).setText(Globals.dateCalculate(feedItem.postDate));
                ((ImageView) findViewById(R.id.commentImageView)).setImageResource(R.drawable.comment_bg);
                ((TextView) findViewById(R.id.postDetail_Header_Text)).setTypeface(Globals.getfont(context, Globals.fontType.medium));

                // The post id on the view's tag identifies it to code that reads the feed view,
                // such as the like controller.
                feedView.setTag(feedItem.postID);


                // Runs after the opinion is parsed so the like controls start in the viewer's
                // actual state.
                likeViewController.setItem(feedView, likeStatus, feedItem);

                ((TextView) feedView.findViewById(R.id.nametextView)).setText(feedItem.user.namesurname);
                TextView description = ((TextView) feedView.findViewById(R.id.description_text));
                description.setText(feedItem.postDescription);


                // Descriptions of 120 characters or more get the read-more treatment. Shorter ones
                // only get tag handling.
                if (description.length() >= 120) {
                    Globals.addReadMore(description.getText().toString(), description, activity, context, postId);
                } else {
                    Globals.setTag(description, activity, context, postId);
                }

                ((TextView) feedView.findViewById(R.id.point)).setText(feedItem.postScore);
                ((TextView) feedView.findViewById(R.id.point)).setTypeface(Globals.getfont(context, Globals.fontType.medium));

                ImageView profilePostImage = ((ImageView) feedView.findViewById(R.id.profile_pic));
                // Starts the async author-photo download; profileDownloadCallback later fills the
                // same view through feedItem.profile_view.
                getProfileImage(context, profilePostImage);
                final ImageView contentImage = ((ImageView) feedView.findViewById(R.id.content_image));

                RelativeLayout timerCounterLayout = ((RelativeLayout) feedView.findViewById(R.id.timerCounterLayout));
                timerLayout = timerCounterLayout;
                TextView userNameTextView = ((TextView) feedView.findViewById(R.id.username));
                userNameTextView.setTypeface(Globals.getfont(context, Globals.fontType.bold));
                ((TextView) feedView.findViewById(R.id.descriptionForFastComment)).setTypeface(Globals.getfont(context, Globals.fontType.semibold));
                TextView timerTextView = ((TextView) feedView.findViewById(R.id.timer));
                timerTextView.setTypeface(Globals.getfont(context, Globals.fontType.medium));
                // onTick writes into this view, so it must be assigned before setTimer starts the
                // countdown.
                timerText = timerTextView;

                // The countdown shows only when the viewer follows the author or is the author,
                // and only when a finish time was sent; every other case hides it and stops any
                // timer.
                if (Globals.selfUser.following.contains(feedItem.user.userID) || feedItem.user.userID.equals(Globals.selfUser.userID)) {
                    if (feedItem.finishTime == null || feedItem.finishTime.isEmpty()) {
                        timerCounterLayout.setVisibility(View.GONE);
                        cancelTimer();
                    } else {
                        timerCounterLayout.setVisibility(View.VISIBLE);
                        userNameTextView.setText(feedItem.user.userName);
                        setTimer(feedItem.finishTime);
                    }
                } else {
                    timerCounterLayout.setVisibility(View.GONE);
                    cancelTimer();
                }

                // Shows the shared placeholder until feedItem.getImage delivers the picture into
                // post_view.
                contentImage.setImageBitmap(Globals.placeholder);

                feedItem.post_view = contentImage;
                feedItem.getImage(this);

                final ProgressBar postDetailProgressBar = ((ProgressBar) feedView.findViewById(R.id.progress_bar));
                // Tapping the image loads the large version and opens the photo viewer; the
                // progress bar is shown for the load and hidden on both success and failure.
                contentImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        postDetailProgressBar.setVisibility(View.VISIBLE);
                        // submit() loads without a target view, so the drawable reaches the app
                        // only through onResourceReady.
                        Glide.with(activity).load(feedItem.bigPhotoURL).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                postDetailProgressBar.setVisibility(View.GONE);

                                // Returning false lets the failure go on to Glide's normal
                                // handling.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                Log.d("onResourceReady", "Başlatıldı");
                                postDetailProgressBar.setVisibility(View.GONE);

                                ((PostDetailActivity) activity).startIntent(resource);

                                // Returning false leaves the resource to Glide's normal handling
                                // after the viewer has been started.
                                return false;
                            }
                        }).submit();


                    }
                });

                Button commentButton = ((Button) feedView.findViewById(R.id.goCommentBtn));
                // Comment buttons send their tag as the "post_id|user_id" extra, so the tag must
                // hold both ids split by "|"; this button's tag is set further down.
                commentButton.setOnClickListener(commentClickListener);

                ((TextView) findViewById(R.id.vote_count)).setText(feedItem.likeCount + feedItem.dislikeCount + " Oy");
                ((TextView) findViewById(R.id.vote_count)).setTypeface(Globals.getfont(context, Globals.fontType.medium));

                // Prints likeCount plus dislikeCount, added as numbers before joining the text, so
                // 3 likes and 2 dislikes show "5 Oy".
                Globals.setUserTypeIcon(userTypeIcon, feedItem.user.userType);

                // The profile listener opens the user id found on the tag, so the id is stored on
                // each view before the listener is attached.
                findViewById(R.id.profile_pic).setTag(feedItem.user.userID);
                findViewById(R.id.profile_pic).setOnClickListener(profileClickListener);

                findViewById(R.id.nametextView).setTag(feedItem.user.userID);
                findViewById(R.id.nametextView).setOnClickListener(profileClickListener);


                // optionClickListener splits this tag on "|" into post id and author id and takes
                // the item from the second tag; until these are set, its clicks do nothing.
                optionButton.setTag(R.id.FEED_OWN_FIRST, postId + "|" + feedItem.user.userID);
                optionButton.setTag(R.id.FEED_OWN_SECOND, feedItem);

                ImageView expandImage = (ImageView) findViewById(R.id.expandImage);

                ViewGroup.LayoutParams expandImageParams = expandImage.getLayoutParams();
                // Integer division of the screen width, so a 1080-pixel screen gives a 98-pixel
                // square.
                expandImageParams.height = Globals.ScreenWidth / 11;
                expandImageParams.width = Globals.ScreenWidth / 11;

                // Regular comments are optional; without "yorumlar" the list stays empty, no
                // see-all button shows and no comment cells are drawn.
                if (json.has("yorumlar")) {

                    JSONArray cmtarray = json.getJSONArray("yorumlar");

                    for (int a = 0; a < cmtarray.length(); a++) {
                        JSONObject userFound = (JSONObject) cmtarray.get(a);

                        CommentUsersClass comment_user = new CommentUsersClass();
                        comment_user.userID = userFound.getString("id");
                        comment_user.userName = userFound.getString("username");
                        comment_user.userPhotoURL = userFound.getString("foto").replace("__W__x__H__", "250x250");
                        comment_user.comment = userFound.getString("yorum");
                        comment_user.state = userFound.getString("durum");
                        comment_user.commentDate = userFound.getString("eklenme_tarihi");
                        comment_user.userType = userFound.getString("user_type");

                        comments.add(comment_user);
                    }
                }

                // Permissions are looked up by the author's list level in the maps of the viewer's
                // own level.
                UserListLevel selfUserListLevel = UserTypeListContainer.getInstance().getUserTypeByLevel(Globals.selfUser.userListLevel);
                Boolean isCommentPermitted = selfUserListLevel.commentPermissions.get(feedItem.user.userListLevel);
                Boolean isOpinionPermitted = selfUserListLevel.opinionPermissions.get(feedItem.user.userListLevel);

                RelativeLayout likeLayout = (RelativeLayout) feedView.findViewById(R.id.likeLayout);


                // If the author's level is missing from either map, get returns null and unboxing
                // it here throws; the outer catch then logs it and no comments are rendered.
                if (!isOpinionPermitted){
                    Log.i("Feed opinion permission"," NOT PERMITTED ");
                    likeLayout.setVisibility(View.GONE);
                }else{
                    Log.i("Feed opinion permission"," PERMITTED ");
                    likeLayout.setVisibility(View.VISIBLE);
                }

                if (!isCommentPermitted) {
                    commentLayout.setVisibility(View.GONE);
                } else {
                    commentLayout.setVisibility(View.VISIBLE);
                }

                // See-all shows only with more than one regular comment and comment permission;
                // with 0 or 1 comments all of them are already visible below.
                if (comments.size() > 1 && isCommentPermitted) {
                    Button gocomment = ((Button) feedView.findViewById(R.id.goCommentBtn));
                    // Prefixes the server's comment count string to the label text.
                    gocomment.setText(feedItem.postCommentCount + "un tümünü gör");
                    gocomment.setTag(postId + "|" + userId);
                    gocomment.setVisibility(View.VISIBLE);
                } else
                    ((Button) feedView.findViewById(R.id.goCommentBtn)).setVisibility(View.GONE);

                // At most the first two regular comments are drawn, into the bottom container; 5
                // comments draw cells 0 and 1.
                for (int j = 0; j < Math.min(comments.size(), 2); j++) {

                    CommentUsersClass user = comments.get(j);

                    // Inflated without a parent and attached later by addView, so the cell takes
                    // its layout params from the container.
                    LinearLayout cell = (LinearLayout) inflater.inflate(R.layout.commentcellhome, null);

                    TextView txt = ((TextView) cell.findViewById(R.id.commentUserNameTextView));
                    txt.setText(user.userName);

                    TextView commenttxt = ((TextView) cell.findViewById(R.id.commetTextView));
                    commenttxt.setText(user.comment);
                    // Tapping the comment text opens the full comment list of this post, which is
                    // why the cell carries the post and author ids, not the commenter's; without
                    // permission the text is not clickable.
                    commenttxt.setTag(postId + "|" + userId);
                    if (isCommentPermitted)
                        commenttxt.setOnClickListener(commentClickListener);

                    txt.setTypeface(Globals.getfont(context, Globals.fontType.bold));
                    commenttxt.setTypeface(Globals.getfont(context, Globals.fontType.medium));

                    ImageView commentProfileImage = (ImageView) cell.findViewById(R.id.commentProfile_pic);
                    commentProfileImage.setTag(user.userID);
                    txt.setTag(user.userID);
                    user.profileImage = commentProfileImage;
                    user.getImage(context);



                    ViewGroup.LayoutParams profileImageParams = commentProfileImage.getLayoutParams();
                    // Commenter avatars are 7% of screen width, truncated, so a 1080-pixel screen
                    // gives 75 pixels square.
                    profileImageParams.height = (int) (Globals.ScreenWidth * .07f);
                    profileImageParams.width = profileImageParams.height;

                    ImageView userTypeIconimageView = (ImageView) cell.findViewById(R.id.userTypeIconimageView);

                    Globals.setUserTypeIcon(userTypeIconimageView, user.userType);

                    LinearLayout commentLayout = (LinearLayout) cell.findViewById(R.id.CommentContainer);

                    Globals.setUserboarder(commentLayout, user.userType);

                    // Verified and boss commenters both get the same thin border around their
                    // avatar; other types keep the default background.
                    if (user.userType.equals("verified")) {
                        commentProfileImage.setBackgroundResource(R.drawable.tiny_border);
                    } else if (user.userType.equals("boss")) {
                        commentProfileImage.setBackgroundResource(R.drawable.tiny_border);
                    }

                    commentProfileImage.setOnClickListener(profileClickListener);
                    txt.setOnClickListener(profileClickListener);

                    // Regular comments go below the post, approved comments into the top
                    // container.
                    bottomContainer.addView(cell);

                }


                // Approved comments are parsed and drawn the same way as regular ones, but the
                // first two go into the top container and they never affect the see-all button.
                if (json.has("onayli_yorumlar")) {
                    JSONArray cmtarray = json.getJSONArray("onayli_yorumlar");

                    for (int a = 0; a < cmtarray.length(); a++) {
                        JSONObject userFound = (JSONObject) cmtarray.get(a);

                        CommentUsersClass comment_user = new CommentUsersClass();
                        comment_user.userID = userFound.getString("id");
                        comment_user.userName = userFound.getString("username");
                        comment_user.userPhotoURL = userFound.getString("foto").replace("__W__x__H__", "250x250");
                        comment_user.comment = userFound.getString("yorum");
                        comment_user.state = userFound.getString("durum");
                        comment_user.commentDate = userFound.getString("eklenme_tarihi");
                        comment_user.userType = userFound.getString("user_type");

                        approvedComments.add(comment_user);
                    }

                    for (int j = 0; j < Math.min(approvedComments.size(), 2); j++) {

                        CommentUsersClass user = approvedComments.get(j);

                        LinearLayout cell = (LinearLayout) inflater.inflate(R.layout.commentcellhome, null);

                        TextView txt = ((TextView) cell.findViewById(R.id.commentUserNameTextView));
                        txt.setText(user.userName);

                        TextView commenttxt = ((TextView) cell.findViewById(R.id.commetTextView));
                        commenttxt.setText(user.comment);
                        commenttxt.setTag(postId + "|" + userId);
                        if (isCommentPermitted)
                            commenttxt.setOnClickListener(commentClickListener);

                        txt.setTypeface(Globals.getfont(context, Globals.fontType.bold));
                        commenttxt.setTypeface(Globals.getfont(context, Globals.fontType.medium));

                        ImageView commentProfileImage = (ImageView) cell.findViewById(R.id.commentProfile_pic);
                        commentProfileImage.setTag(user.userID);
                        txt.setTag(user.userID);
                        user.profileImage = commentProfileImage;
                        user.getImage(context);


                        ViewGroup.LayoutParams profileImageParams = commentProfileImage.getLayoutParams();
                        profileImageParams.height = (int) (Globals.ScreenWidth * .07f);
                        profileImageParams.width = profileImageParams.height;

                        ImageView userTypeIconimageView = (ImageView) cell.findViewById(R.id.userTypeIconimageView);

                        Globals.setUserTypeIcon(userTypeIconimageView, user.userType);


                        LinearLayout commentLayout = (LinearLayout) cell.findViewById(R.id.CommentContainer);

                        Globals.setUserboarder(commentLayout, user.userType);

                        if (user.userType.equals("verified")) {
                            commentProfileImage.setBackgroundResource(R.drawable.tiny_border);
                        } else if (user.userType.equals("boss")) {
                            commentProfileImage.setBackgroundResource(R.drawable.tiny_border);
                        }

                        commentProfileImage.setOnClickListener(profileClickListener);
                        txt.setOnClickListener(profileClickListener);

                        topContainer.addView(cell);

                    }
                }
            } catch (Exception ex) {

                // Logs and drops any parse or view error, leaving the screen partly rendered.
                Log.i("error ", ex.toString());

            }


        }
    }

    /**
     * Same flow as getContentImage for the author's avatar: the view is stored on feedItem, shows
     * the default avatar, and profileDownloadCallback replaces it when the image arrives.
     */
    public void getProfileImage(Context context, ImageView profile) {


        feedItem.profile_view = profile;

        ViewGroup.LayoutParams profileParams = feedItem.profile_view.getLayoutParams();
        profileParams.width = profileParams.width;
        // Makes the avatar square by copying the layout width into the height.
        profileParams.height = profileParams.width;

        feedItem.profile_view.setImageResource(R.drawable.avataricon_3x);
        RequestManager.getInstance().MakeRequest(feedItem.user.photoURL, ReqType.IMAGE, null, null, context, "profileDownloadCallback", this);

    }

    /**
     * Order matters here: the comment listener and lists exist before any view uses them, and the
     * layout is set before its views are looked up. The like controller is created before
     * loadPostDetail, whose callback uses it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Kept so anonymous listeners and the Glide callback can start activities and pass this
        // activity as the context.
        activity = this;

        // Opens the comment screen with the clicked view's "post_id|user_id" tag as the extra; a
        // view without a tag would make toString throw.
        commentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Insider.Instance.tagEvent("Comment");
                Intent commentpage = new Intent(activity, CommentActivity.class);
                commentpage.putExtra("post_id|user_id", v.getTag().toString());
                activity.startActivity(commentpage);
            }
        };

        // Fresh lists each time the activity is created, so comments are never drawn twice from an
        // earlier load.
        comments = new ArrayList<>();
        approvedComments = new ArrayList<>();
        counter = 0;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.post_detail);

        // The launching intent must carry a "post_id" extra; it is also parsed as an integer for
        // the analytics events.
        postId = getIntent().getExtras().getString("post_id");
        Log.i("postid", postId);

        context = getBaseContext();
        inflater = getLayoutInflater();

        // The post layout is inflated separately, its containers looked up inside it, and it is
        // then added to post_container on the screen.
        feedView = inflater.inflate(R.layout.feedview, null);

        userTypeIcon = (ImageView) feedView.findViewById(R.id.feeduserTypeImageView);

        bottomContainer = (LinearLayout) feedView.findViewById(R.id.bottom_container);
        topContainer = (LinearLayout) feedView.findViewById(R.id.top_container);
        postContainer = (LinearLayout) findViewById(R.id.post_container);
        postContainer.addView(feedView);

        // Opens the profile whose user id is on the clicked view's tag; the empty string prefix
        // turns a null tag into "null" instead of throwing.
        profileClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openProfile("" + v.getTag());
            }
        };


        backButton = (ImageView) findViewById(R.id.back_Btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // This button starts hidden or shown according to getPostsCallback and block/unblock
        // events; its tag is set only when it is made visible.
        goCommentButton = (Button) feedView.findViewById(R.id.goCommentBtn);
        goCommentButton.setBackgroundColor(backgroundColor);
        goCommentButton.setOnClickListener(commentClickListener);
        goCommentButton.setTypeface(Globals.getfont(context, Globals.fontType.medium));
        optionButton = (ImageButton) feedView.findViewById(R.id.option_button);


        // setStateListAnimator exists from API 21, so the elevation animation is removed only on
        // those versions.
        if (Integer.valueOf(android.os.Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
            goCommentButton.setStateListAnimator(null);
        }

        // The comment entry button builds its extra from the fields, so it relies on feedItem's
        // author id filled by getPostsCallback.
        commentLayout = (LinearLayout) findViewById(R.id.commentBtn);
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent commentPage = new Intent(activity, CommentActivity.class);
                commentPage.putExtra("post_id|user_id", postId + "|" + feedItem.user.userID);
                activity.startActivity(commentPage);
            }
        });

        // Toggles the bookmark: the request goes out and the icon, text and flag switch at once;
        // BookmarkCallback does not revert them if the request fails.
        findViewById(R.id.addCollectionBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Map<String, String> postBody = new HashMap<String, String>();
                postBody.put("post_id", postId);


                // Looked up inside the clicked button, so these views must be its children.
                ImageView addCollectionImageView = (ImageView) v.findViewById(R.id.addCollectionImageView);
                TextView addCollectionTextView = (TextView) v.findViewById(R.id.addCollectionTextView);

                // Removing when already bookmarked, adding otherwise; only adding records a save
                // event.
                if (isBookmarked) {

                    RequestManager.getInstance().MakeRequest("user/post-bookmark-remove", ReqType.POST, null, postBody, PostDetailActivity.this, "BookmarkCallback", null);
                    addCollectionImageView.setImageResource(R.drawable.flag_3x);
                    addCollectionTextView.setText(R.string.addBookmark);
                    isBookmarked = false;

                } else {

                    RequestManager.getInstance().MakeRequest("user/post-bookmark-add", ReqType.POST, null, postBody, PostDetailActivity.this, "BookmarkCallback", null);
                    Globals.sendEvent("Post", "Save", "PostId", Integer.parseInt(postId));
                    addCollectionImageView.setImageResource(R.drawable.flagselected);
                    addCollectionTextView.setText(R.string.removeBookmark);
                    isBookmarked = true;

                }

            }
        });

        // Opens the option menu for the post named in the button's tags, choosing the own-post
        // dialog when the author is the viewer and the general dialog otherwise.
        optionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tag is set only after a successful detail load, so earlier clicks are
                // ignored.
                if (v.getTag(R.id.FEED_OWN_FIRST) == null)
                    return;


                StringTokenizer sk;
                // The tag holds "postId|authorId"; two tokens are read, so a tag without "|" would
                // throw on the second nextToken.
                sk = new StringTokenizer(v.getTag(R.id.FEED_OWN_FIRST).toString(), "|");

                String postid = sk.nextToken();
                String userid = sk.nextToken();

                HomeFeedItem curitem = (HomeFeedItem) v.getTag(R.id.FEED_OWN_SECOND);

                if (!userid.equals(Globals.selfUser.userID)) { // post of another user

                    FeedOptionDialog dialog = new FeedOptionDialog(PostDetailActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.postID = postid;
                    dialog.userID = userid;
                    dialog.item = curitem;
                    dialog.comefromFeedDetail = true;
                    dialog.show();
                    optionDialog = dialog;

                } else {  // own post

                    // Own-post dialog gets this activity both as the edit-direction listener and
                    // as the post-update listener, which lead to startPostEditIntentWithPost and
                    // the delete/block callbacks.
                    FeedOwnOptionDialog myDialog = new FeedOwnOptionDialog(PostDetailActivity.this);
                    myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    myDialog.item = curitem;
                    Log.i("The item",curitem.postID + curitem.bigPhotoURL);
                    myDialog.postID = postid;
                    myDialog.userID = userid;
                    myDialog.listener = PostDetailActivity.this;
                    myDialog.myPostUpdateListener = PostDetailActivity.this;
                    myDialog.show();
                    optionDialog = myDialog;
                }
            }
        };

        optionButton.setOnClickListener(optionClickListener);

        likeViewController = new LikeViewController();
        // Starts the async load; all data-dependent views are filled later by getPostsCallback.
        loadPostDetail();

        // Post view event keyed by the numeric post id.
        Globals.sendEvent("Post", "View", "PostId", Integer.parseInt(postId));
    }

    /**
     * Stops the countdown so it does not keep ticking into views of a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        cancelTimer();
        super.onDestroy();
    }

    /**
     * Shows a non-cancelable notice that the post is gone; its only button leaves the screen
     * through onBackPressed.
     */
    @Override
    public void postDeletedUpdate() {
        Log.i(tag, "onResume: isDeleted True");
        AlertDialog.Builder builder1 = new AlertDialog.Builder(PostDetailActivity.this);
        builder1.setMessage("Bu post silinmiş durumda").setCancelable(false)
                .setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.i("dialogBox", "dialogOK");
                        onBackPressed();
                    }
                });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Receives the author photo and shows it in the view stored by getProfileImage.
     */
    public void profileDownloadCallback(Bitmap bmp) {

        feedItem.user.photo = bmp;
        feedItem.profile_view.setImageBitmap(feedItem.user.photo);
    }

    /**
     * Starts a countdown to the post's finish time, or hides the countdown when that time has
     * passed.
     */
    public void setTimer(String finishTime) {
        // Expects "year-month-day hour:minute:second" with single separators; any other shape
        // throws an index or number error to the caller.
        String[] finishDate = finishTime.split(" ");

        Calendar finish = Calendar.getInstance();
        String[] date = finishDate[0].split("-");
        finish.set(Calendar.YEAR, Integer.parseInt(date[0]));
        // Calendar months start at 0, so a month of 1 becomes 0.
        finish.set(Calendar.MONTH, Integer.parseInt(date[1]) - 1);
        finish.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date[2]));
        String[] time = finishDate[1].split(":");
        finish.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        finish.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        finish.set(Calendar.SECOND, Integer.parseInt(time[2]));
        // "Etc/GMT-3" is UTC+3, since the sign in Etc zone names is inverted.
        finish.setTimeZone(TimeZone.getTimeZone("Etc/GMT-3"));


        Calendar c = Calendar.getInstance();
        finish.getTime();
        c.getTime();


        // Milliseconds left until the finish; zero or negative means the timer has already ended.
        long countDuration = finish.getTimeInMillis() - c.getTimeInMillis();

        if (countDuration > 0) {
            cdTimer = new CountDownTimer(countDuration , 1000) {

                public void onFinish() {
                    cdTimer.cancel();
                }

                public void onTick(long millisUntilFinished) {
                    // Shows whole minutes and the remaining seconds with no hour part, so
                    // 3,725,000 ms shows "62:05".
                    String text = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                    timerText.setText(text);
                }
            }.start();
        } else {
            // A finish time already reached hides the countdown and starts no timer.
            timerLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Hands the large image to the photo viewer through Globals.previewImage, not the intent. A
     * drawable that is not a BitmapDrawable fails the cast and is only logged, so the viewer does
     * not open.
     */
    public void startIntent(Drawable zoom_drawable) {

        Log.d("startIntent", " Intent başlatıldı");
        try {
            Intent zoom_image = new Intent(context, PhotoViewerActivity.class);
            Globals.previewImage = ((BitmapDrawable) zoom_drawable).getBitmap();
            startActivity(zoom_image);
        } catch (Exception e) {
            Log.e("HATA HATA HATA", "startIntent: " + e.getMessage());
        }
    }

    /**
     * Closes the open option dialog, registers this activity for post updates, and opens the
     * editor with the post's photo URL, id, description and image URL.
     */
    @Override
    public void startPostEditIntentWithPost( HomeFeedItem item) {
        this.optionDialog.dismiss();
        PostEditModel postEditModel = new PostEditModel(item.user.photoURL ,item.postID , item.postDescription ,item.postImageURL);
        // Registration is what lets updateThePost receive the edited description after the editor
        // saves.
        MyPostUpdateObserver.getInstance().addListener(this);
        Intent postEditIntent = new Intent(PostDetailActivity.this , PostUpdateActivity.class);
        postEditIntent.putExtra("post" , postEditModel);
        startActivity(postEditIntent);
    }

    /**
     * Reopens commenting; see-all returns only with more than one comment, the same count rule
     * getPostsCallback uses.
     */
    @Override
    public void unblockCommentSuccess() {

        Log.i(tag, "blockCommentSuccess: Unblock comment success");

        commentLayout.setVisibility(View.VISIBLE);

        if (comments.size() > 1)
            goCommentButton.setVisibility(View.VISIBLE);

    }

    /**
     * Applies an edited description to the model and the text view.
     */
    @Override
    public void updateThePost(String postId , String Description) {
        Log.i(tag, "updateThePost: postId = " + postId + " newDescription = " + Description);
        feedItem.postDescription = Description;
        TextView tv = (TextView) feedView.findViewById(R.id.description_text);
        // Sets plain text only; the read-more or tag handling applied in getPostsCallback is not
        // run again here.
        tv.setText(Description);
    }
}
