/*
 * Fills a RecyclerView from a mixed list of post items and introduction banner items, picking a
 * layout for each item type and binding each post's text, images, up to two comment previews,
 * permissions, bookmark state and countdown timer into its row. The owner passes in the list, and
 * the adapter changes that same list when rows are deleted, so both sides always see the same
 * contents. Binding the final row asks the HomeFragment for the next page. Clicks go through
 * shared listener fields, which read post and user IDs back from view tags set during binding. The
 * static makeTextViewResizable pair collapses or expands a TextView after layout by swapping in a
 * clickable suffix.
 */
package com.galnonia.isitok.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.galnonia.R;
import com.galnonia.isitok.Activities.CommentActivity;
import com.galnonia.isitok.Activities.MainActivity;
import com.galnonia.isitok.Activities.OtherProfileActivity;
import com.galnonia.isitok.Activities.PhotoViewerActivity;
import com.galnonia.isitok.Activities.PostUpdateActivity;
import com.galnonia.isitok.Activities.UrlViewer;
import com.galnonia.isitok.Classes.CommentUsersClass;
import com.galnonia.isitok.Classes.FeedOptionDialog;
import com.galnonia.isitok.Classes.FeedOwnOptionDialog;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Classes.HomeFeedItem;
import com.galnonia.isitok.Classes.IntroductionFeedItem;
import com.galnonia.isitok.Classes.PostEditModel;
import com.galnonia.isitok.Classes.SuperFeedItem;
import com.galnonia.isitok.Classes.UserListLevel;
import com.galnonia.isitok.Fragments.HomeFragment;
import com.galnonia.isitok.Fragments.ReqType;
import com.galnonia.isitok.Helpers.PostEditDirectionListener;
import com.galnonia.isitok.Helpers.ProfileFetchInfoObserver;
import com.galnonia.isitok.Helpers.UserTypeListContainer;
import com.galnonia.isitok.LikeViewController;
import com.galnonia.isitok.RequestManager;
import com.pelteno.insider.Insider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Implements PostEditDirectionListener so that FeedOwnOptionDialog, which receives this adapter as
 * its listener, can ask it to open the post editor through startPostEditIntentWithPost.
 */
public class HomeRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PostEditDirectionListener {
    private MainActivity activity;
    private Context context;
    /**
     * The caller's own list, used without a copy. Removals in delete change the caller's data too.
     */
    private List<SuperFeedItem> feed ;
    /**
     * Overwritten on every post bind, so it only holds the most recently bound post. The click
     * listeners read their IDs from view tags instead of from this field.
     */
    HomeFeedItem currentItem;
    /**
     * Inside the anonymous listeners, this refers to the listener, so this field is how they hand
     * the adapter to RequestManager and to the option dialogs.
     */
    private HomeRecyclerAdapter homeRecyclerAdapter = this;
    HomeFragment homeFragment;
    private Button subCommentButton;
    int lastPosition = -1;

    /**
     * The context is used for Glide loads, fonts and dialogs. The activity is used to launch every
     * screen through its startIntent.
     */
    public HomeRecyclerAdapter(List<SuperFeedItem> feed , Context context, HomeFragment homeFragment, MainActivity _activity) {
        this.activity = _activity;
        this.homeFragment = homeFragment;
        this.feed = feed;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // View type 0 inflates the post layout and 1 the introduction layout, and any other value
        // falls back to the post layout. Each branch also stores the inflater in a field, which
        // onBindViewHolder later reuses to inflate comment cells.
        switch (viewType){
            case 0:
                inflater = LayoutInflater.from(parent.getContext());
                View v = inflater.inflate(R.layout.feedview, parent, false);
                vh = new HomeViewHolder(v, context);
                break;
            case 1:
                inflater = LayoutInflater.from(parent.getContext());
                View sv = inflater.inflate(R.layout.introduction_view, parent, false);
                vh = new IntroductionViewHolder(sv, context);
                break;
            default:
                inflater = LayoutInflater.from(parent.getContext());
                View dv = inflater.inflate(R.layout.feedview, parent, false);
                vh = new HomeViewHolder(dv, context);
                break;

        }

        return vh;
    }

    /**
     * A non-empty userID removes every post by that user, and only when it is empty does postID
     * remove one post. If both are empty, nothing changes. Introduction items are never removed,
     * and both arguments must be non-null because equals is called on them.
     */
    public void delete(String userID, String postID)
    {
        if(!userID.equals("")) {
            // The bound is read again on each pass because removals shrink the list. Example: with
            // [A(u1), B(u1), C], A is removed at index 0, i drops to -1 and returns to 0, so B is
            // checked next.
            for (int i = 0; i < getItemCount(); i++) {
                if (feed.get(i) instanceof HomeFeedItem) {
                    HomeFeedItem item = (HomeFeedItem) feed.get(i);
                    if (item.user.userID.equals(userID)) {
                        feed.remove(i);
                        notifyItemRemoved(i);
                        // stay on the same index, the next item has shifted into it
                        i--;
                    }
                }
            }
        }
        else if(!postID.equals("")) {
            for (int i = 0; i < getItemCount(); i++) {
                if (feed.get(i) instanceof HomeFeedItem) {
                    HomeFeedItem item = (HomeFeedItem) feed.get(i);
                    if(item.postID.equals(postID)) {
                        feed.remove(i);
                        notifyItemRemoved(i);
                        // Stops at the first match, so if two posts share an ID only the earlier
                        // one is removed.
                        break;
                    }
                }
            }
        }
    }

    /**
     * A linear scan that returns the first post with a matching ID, skipping introduction items.
     * It returns null when nothing matches or when the list is null.
     */
    public HomeFeedItem getFeed(String _postID)
    {
        if(feed != null){
            for (int i = 0; i < feed.size(); i++) {
                if (feed.get(i) instanceof HomeFeedItem) {
                    HomeFeedItem item = (HomeFeedItem) feed.get(i);
                    if(item.postID.equals(_postID))
                    {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return feed.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a HomeFeedItem is reported as type 1, so it gets an
        // IntroductionViewHolder. These values must match the switch in onCreateViewHolder.
        if(feed.get(position) instanceof HomeFeedItem){
            return 0;
        }else{return 1;}
    }

    /**
     * Sets the flag on every post with this ID but does not notify the adapter. The bookmark
     * listener updates the visible icon and text itself.
     */
    public void changeCollectionState(String _postID, boolean _isBookMark){

        if(feed != null){
            for (int i = 0; i < feed.size(); i++) {
                if (feed.get(i) instanceof HomeFeedItem) {
                    HomeFeedItem item = (HomeFeedItem) feed.get(i);
                    if(item.postID.equals(_postID))
                    {
                        Log.i("Home Recycler Adapter", "changeCollectionState: " +_isBookMark);
                        item.bookMark = _isBookMark;
                    }
                }
            }
        }
    }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Drops the cached bitmap of the post ten rows back. The next block does the same for the
        // post ten rows ahead, so that only posts near the visible position keep their decoded
        // images. Example: binding row 25 clears rows 15 and 35.
        if(position > 10) {
            if (feed.get(position - 10) instanceof HomeFeedItem) {
                ((HomeFeedItem)feed.get(position - 10)).postImage = null;

            }
        }
        // The empty catch absorbs the IndexOutOfBoundsException near the end of the list and the
        // ClassCastException when that row is an introduction item.
        try {
            ((HomeFeedItem)feed.get(position + 10)).postImage = null;
        }catch (Exception e){

        }

        // Binding the last row is the trigger for loading the next page.
        if (position == feed.size() -1){
            homeFragment.getNext();
        }

        if(feed.get(position) instanceof  IntroductionFeedItem){
            final IntroductionFeedItem introductionFeedItem = (IntroductionFeedItem)feed.get(position);
            final IntroductionViewHolder introductionViewHolder = (IntroductionViewHolder) holder;
            ViewGroup.LayoutParams lp = introductionViewHolder.introductionImage.getLayoutParams();
            // The banner fills the screen width, and its height comes from the item's aspect
            // ratio. Example: width 1080 with ratio 2.0 gives a height of 540. Glide is told to
            // load at exactly that size.
            int imageWidth = Globals.ScreenWidth;
            int imageHeight = (int) (imageWidth /introductionFeedItem.aspectRatio);
            Log.i("Introduction item", "Introduction item width x height = " + imageWidth+"x"+imageHeight);
            lp.height = imageHeight;
            introductionViewHolder.introductionImage.setLayoutParams(lp);
            RequestOptions options = new RequestOptions();
            options.override(imageWidth,imageHeight);
            Glide.with(context)
                    .load(introductionFeedItem.imageUrl)
                    .apply(options)
                    .into(introductionViewHolder.introductionImage);

            introductionViewHolder.introductionImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String directionUrl = introductionFeedItem.directionUrl;
                    // A banner without a direction URL ignores taps.
                    if(directionUrl != null){
                        Intent it = new Intent(context, UrlViewer.class);
                        it.putExtra("URL" , directionUrl);
                        activity.startIntent(it);
                    }
                }
            });

        }

        if(feed.get(position) instanceof HomeFeedItem) {

        currentItem = (HomeFeedItem) feed.get(position);
        final HomeViewHolder h = (HomeViewHolder) holder;

            // The viewer's list level selects a permission table, and each table is looked up by
            // the post author's level to decide whether commenting and liking are allowed.
            UserListLevel userListLevel = UserTypeListContainer.getInstance().getUserTypeByLevel(Globals.selfUser.userListLevel);
            Boolean userCommentPermission = userListLevel.commentPermissions.get(currentItem.user.userListLevel);
            Boolean userLikePermission = userListLevel.opinionPermissions.get(currentItem.user.userListLevel);
            if(!userLikePermission){
                Log.i("Feed opinion permission"," NOT PERMITTED ");
                h.likeContainer.setVisibility(View.GONE);
            }else{
                Log.i("Feed opinion permission"," PERMITTED ");
                h.likeContainer.setVisibility(View.VISIBLE);
                LikeViewController lkv = new LikeViewController();
                // The like container is tagged with the post ID and handed, along with the current
                // like status and the item, to a new LikeViewController for each bind.
                h.view_holder.setTag(currentItem.postID);
                lkv.setItem(h.view_holder, currentItem.likeStatus , currentItem);
                lkv.postID = currentItem.postID;
            }

            if(!userCommentPermission){
                h.commentButton.setVisibility(View.GONE);
            }else{
                h.commentButton.setVisibility(View.VISIBLE);
            }
            // The see-all button appears only when there is more than one comment and commenting
            // is allowed. Its label is the post's comment count followed by a fixed suffix.
            // Otherwise its text is cleared so a recycled row does not show an old count.
            if(currentItem.comments.size() > 1 && userCommentPermission){
                h.goCommentButton.setVisibility(View.VISIBLE);
                String commString = currentItem.postCommentCount + "un tümünü gör";
                h.goCommentButton.setText(commString);
                h.goCommentButton.setOnClickListener(commentClickListener);
            }
            else{
                h.goCommentButton.setVisibility(View.GONE);
                h.goCommentButton.setText("");
            }
            // The post picture is square at screen width, and the expand icon is a square one
            // eleventh of that. Example: 1080 gives an icon side of 98 with integer division.
            ViewGroup.LayoutParams lp = h.contentPic.getLayoutParams();
            lp.height = Globals.ScreenWidth;
            lp.width = Globals.ScreenWidth;

            ViewGroup.LayoutParams lp2 = h.expandImage.getLayoutParams();
            lp2.height = Globals.ScreenWidth / 11;
            lp2.width = Globals.ScreenWidth / 11;


            // The shown vote total is likes plus dislikes. For example, 7 and 3 gives "10 Oy".
            int vote = currentItem.dislikeCount + currentItem.likeCount;
            h.vote.setText(vote + " Oy");

            h.contentPic.setLayoutParams(lp);
            h.name.setText(currentItem.user.userName);
            if(currentItem.postDescription != null) {
                h.description.setText(currentItem.postDescription);
            }
            else{
                h.description.setText("");
            }
            // Descriptions of 120 characters or more go through Globals.addReadMore, and shorter
            // ones through Globals.setTag. Both calls receive the activity, context and post ID.
            if(h.description.length() >= 120) {
                Globals.addReadMore(h.description.getText().toString(), h.description, activity, context, currentItem.postID);
            }
            else{
                Globals.setTag(h.description,activity,context,currentItem.postID);
            }

            h.date.setText( Globals.dateCalculate(currentItem.postDate));
            h.name.setTag(currentItem.user.userID);
            h.profilePic.setTag(currentItem.user.userID);
            h.addCollectionBtn.setTag(currentItem.postID);
            // Tag formats the listeners depend on: name and picture carry the user ID, the
            // bookmark button carries the post ID, and comment controls carry "postID|userID". The
            // option button carries the whole item and the same "postID|userID" string under
            // separate keys.
            h.commentButton.setTag(currentItem.postID + "|" + currentItem.user.userID);
            h.goCommentButton.setTag(currentItem.postID + "|" + currentItem.user.userID);
            h.name.setOnClickListener(profileClickListener);
            h.profilePic.setOnClickListener(profileClickListener);
            h.commentButton.setOnClickListener(commentClickListener);
            h.addCollectionBtn.setOnClickListener(bookmarkClickListener);
            // Removes the previous post's comment cells so that a recycled holder does not pile up
            // comment previews.
            h.commentHolder.removeAllViews();
            h.optionBtn.setOnClickListener(optionClickListener);
            h.optionBtn.setTag(R.id.FEED_OWN_SECOND,feed.get(position));
            h.optionBtn.setTag(R.id.FEED_OWN_FIRST, currentItem.postID + "|" + currentItem.user.userID);
            h.contentPic.setTag(currentItem.postID);
            h.name.setTypeface(Globals.getfont(context, Globals.fontType.medium));
            h.date.setTypeface(Globals.getfont(context, Globals.fontType.reguler));
            h.location.setTypeface(Globals.getfont(context, Globals.fontType.light));
            h.description.setTypeface(Globals.getfont(context, Globals.fontType.medium));
            h.bookMarkText.setTypeface(Globals.getfont(context, Globals.fontType.medium));
            h.commentText.setTypeface(Globals.getfont(context, Globals.fontType.medium));
            h.vote.setTypeface(Globals.getfont(context, Globals.fontType.medium));
            h.scoreTextView.setTypeface(Globals.getfont(context, Globals.fontType.medium));

            // Build.VERSION.SDK is a string, so it is parsed to an integer before comparing.
            // setStateListAnimator exists only from API 21, and passing null removes the button's
            // default pressed-state animation.
            if(Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP){
                h.goCommentButton.setStateListAnimator(null);
            }

            h.goCommentButton.setTypeface(Globals.getfont(context, Globals.fontType.medium));

            h.timerUserName.setTypeface(Globals.getfont(context, Globals.fontType.bold));
            h.descriptionForFastComment.setTypeface(Globals.getfont(context, Globals.fontType.semibold));
            h.timer.setTypeface(Globals.getfont(context, Globals.fontType.medium));
            // The author's type picks a badge: a star for boss or celebrity, the verified icon for
            // verified, and resource 0 clears it for anyone else. Globals.setUserTypeIcon then
            // runs on the same view with the same type, so its result is what remains.
            if (currentItem.user.userType.equals("boss") || currentItem.user.userType.equals("celebrity")){

                h.userTypeImage.setImageResource(R.drawable.starcelebrity);

            }else if (currentItem.user.userType.equals("verified")){

                h.userTypeImage.setImageResource(R.drawable.verifiedicon);

            }else{
                h.userTypeImage.setImageResource(0);

            }

            Globals.setUserTypeIcon(h.userTypeImage,currentItem.user.userType);
            // Gives the holder this adapter as its delegate and the post's large photo URL.
            h.setDelegate(this);
            h.setBigPhotoUrl(currentItem.bigPhotoURL);

            // The bookmark icon and text are set again on every bind from the item's flag, so
            // recycled rows reflect the current state.
            if(currentItem.bookMark){
                h.bookMarkIcon.setImageResource(R.drawable.flagselected);
                h.bookMarkText.setText(R.string.removeBookmark);
            }
            else{
                h.bookMarkIcon.setImageResource(R.drawable.flag_3x);
                h.bookMarkText.setText(R.string.addBookmark);
            }


            // Shows at most two comments, the first min(size, 2). Each cell is inflated without a
            // parent and takes its layout params when addView attaches it.
            for(int commSayisi = 0; commSayisi < Math.min(currentItem.comments.size(), 2); commSayisi++){

                final CommentUsersClass cU = currentItem.comments.get(commSayisi);
                LinearLayout ly = (LinearLayout) inflater.inflate(R.layout.commentcellhome, null);
                TextView t1 = ly.findViewById(R.id.commentUserNameTextView);
                t1.setText(cU.userName);

                TextView t2 = ly.findViewById(R.id.commetTextView);
                t1.setTypeface(Globals.getfont(context, Globals.fontType.bold));
                t2.setTypeface(Globals.getfont(context, Globals.fontType.medium));
                t2.setText(cU.comment);
                // Comment text uses the same "postID|userID" tag as the comment buttons, and it
                // opens the comment screen only when commenting is permitted.
                t2.setTag(currentItem.postID + "|" + currentItem.user.userID);

                if(userCommentPermission) {
                    t2.setOnClickListener(commentClickListener);
                }
                ImageView proPic = ly.findViewById(R.id.commentProfile_pic);
                proPic.setTag(cU.userID);
                t1.setTag(cU.userID);
                // The avatar view is kept on the comment object and used as the Glide target for
                // this cell.
                cU.profileImage = proPic;
                // Placeholder options merged with a disk cache strategy of RESOURCE, which caches
                // the decoded, transformed image rather than the raw download.
                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.placeholder);

                RequestOptions requestOptions = new RequestOptions();
                requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                options.apply(requestOptions);

                Glide.with(context)
                        .load(cU.userPhotoURL)
                        .apply(options)
                        .into(cU.profileImage);
                ViewGroup.LayoutParams imageViewLayoutParams = proPic.getLayoutParams();
                // Comment avatars are squares at 9 percent of screen width. For example, 1080
                // gives 97 pixels.
                imageViewLayoutParams.height = (int) (Globals.ScreenWidth * 0.09f);
                imageViewLayoutParams.width = imageViewLayoutParams.height;
                Globals.setUserTypeIcon((ImageView) ly.findViewById(R.id.userTypeIconimageView),cU.userType);
                Globals.setUserboarder((LinearLayout) ly.findViewById(R.id.CommentContainer),cU.userType);
                // The border only needs setting for verified or boss commenters, because each cell
                // is freshly inflated and starts with no background.
                if(cU.userType.equals("verified") || cU.userType.equals("boss")){
                    proPic.setBackgroundResource(R.drawable.tiny_border);
                }

                proPic.setOnClickListener(profileClickListener);
                t1.setOnClickListener(profileClickListener);
                h.commentHolder.addView(ly);

            }
            if(currentItem.location != null)
                h.location.setText(currentItem.location.name);
            else
                h.location.setText("");

            // A bitmap already cached on the item is shown directly. Otherwise the placeholder is
            // shown, the view is recorded on the item, and Glide loads the post image URL into it.
            if(currentItem.postImage != null){
                h.contentPic.setImageBitmap(currentItem.postImage);
            }
            else{
                h.contentPic.setImageBitmap(Globals.placeholder);
                currentItem.post_view = h.contentPic;

                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.placeholder);

                RequestOptions requestOptions = new RequestOptions();
                requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                options.apply(requestOptions);
                Glide.with(context)
                        .load(currentItem.postImageURL)
                        .apply(options)
                        .into(h.contentPic);

            }

            // The same pattern applies to the author photo, except that the item is given the view
            // and asked to fetch the image itself through getProfileImage.
            if(currentItem.user.photo != null) {
                h.profilePic.setImageBitmap(currentItem.user.photo);

            }
            else {
                h.profilePic.setImageBitmap(Globals.placeholder);
                currentItem.profile_view = h.profilePic;
                currentItem.getProfileImage(context);

            }

            // A null score shows as empty text, so a recycled row never keeps another post's
            // score.
            if(currentItem.postScore!= null){
                h.scoreTextView.setText(currentItem.postScore);
            } else{
                h.scoreTextView.setText("");
            }
            /**
             Time label
             */
            if(Globals.selfUser.following.contains(currentItem.user.userID) || currentItem.user.userID.equals(Globals.selfUser.userID)){
                // The countdown appears only for posts by users the viewer follows or by the
                // viewer, and only when a finish time is present. Every other path cancels the
                // holder's timer so that a recycled row stops counting for its previous post.
                if (currentItem.finishTime != null && !currentItem.finishTime.isEmpty()) {
                    h.timerCounterLayout.setVisibility(View.VISIBLE);
                    h.timerUserName.setText(currentItem.user.userName);
                    h.setTimer(currentItem.finishTime);

                } else {
                    //gizle
                    h.timerCounterLayout.setVisibility(View.GONE);
                    h.cancelTimer();
                }

            }else{
                // Posts by users the viewer does not follow hide the countdown and cancel any
                // timer left from an earlier bind.
                h.timerCounterLayout.setVisibility(View.GONE);
                //eğer zamanlayıcı çalışıyorsa kapat
                h.cancelTimer();

            }

        }
        }


    /**
     * Its name must match the "BookmarkCallback" string passed to RequestManager. It logs the
     * response and asks ProfileFetchInfoObserver to refresh profile data.
     */
    public void BookmarkCallback(String jsonString){
        Log.i("Home Recycler Adapter", "BookmarkCallback: " + jsonString);
        ProfileFetchInfoObserver.getInstance().invokeFetching();
    }

    /**
     * Set in onCreateViewHolder and read in onBindViewHolder to inflate comment cells.
     */
    private LayoutInflater inflater;
    private String[] dataSource;

    /**
     * Passes the row's "postID|userID" tag under the key "post_id|user_id" and records a Comment
     * event with Insider before opening the comment screen.
     */
    View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent it = new Intent(activity, CommentActivity.class);
            it.putExtra("post_id|user_id", v.getTag().toString());
            Insider.Instance.tagEvent("Comment");
            activity.startIntent(it);
        }
    };
    /**
     * The tag holds the user ID. Integer.parseInt expects it to be numeric, and a non-numeric tag
     * throws before the profile screen opens.
     */
    View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent it = new Intent(activity, OtherProfileActivity.class);
            it.putExtra("user_id", v.getTag().toString());
            Globals.sendEvent("Post", "Member Click", "MemberId",Integer.parseInt(v.getTag().toString()));
            activity.startIntent(it);
        }
    };

    /**
     * Toggles based on the item's current flag. It sends the remove or add request, then updates
     * the icon, text and item state right away without waiting for the server reply. The image and
     * text are looked up inside the clicked button's own view tree.
     */
    View.OnClickListener bookmarkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, String> params = new HashMap<>();
            final String postID = v.getTag().toString();
            params.put("post_id", v.getTag().toString());
            final HomeFeedItem homeFeedItem = getFeed(postID);

            final ImageView addCollectionImg = v.findViewById(R.id.addCollectionImageView);
            final TextView addCollectionTv = v.findViewById(R.id.addCollectionTextView);

            if (homeFeedItem.bookMark){
                RequestManager.getInstance().MakeRequest("user/post-bookmark-remove",
                ReqType.POST,
                null, params, homeRecyclerAdapter, "BookmarkCallback",null);
                addCollectionImg.setImageResource(R.drawable.flag_3x);
                addCollectionTv.setText(R.string.addBookmark);
                // Updates every list entry with this post ID. The next line sets the flag on the
                // entry that getFeed returned.
                changeCollectionState(postID, false);
                homeFeedItem.bookMark = false;
            }
            else{
                RequestManager.getInstance().MakeRequest("user/post-bookmark-add",
                        ReqType.POST,
                        null, params, homeRecyclerAdapter, "BookmarkCallback",null);
                addCollectionImg.setImageResource(R.drawable.flagselected);
                // The Save analytics event is sent only when adding a bookmark, with the post ID
                // parsed as an integer.
                Globals.sendEvent("Post", "Save", "PostId",Integer.parseInt(v.getTag().toString()));
                addCollectionTv.setText(R.string.removeBookmark);
                changeCollectionState(postID, true);
                homeFeedItem.bookMark = true;
            }

        }
    };

    /**
     * Splits the "postID|userID" tag at the bar. Posts by other users open FeedOptionDialog. The
     * viewer's own posts open FeedOwnOptionDialog, which also gets this adapter as its edit
     * listener. Both dialogs receive the item from the second tag key.
     */
    View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String s = v.getTag(R.id.FEED_OWN_FIRST).toString();
            StringTokenizer tk = new StringTokenizer(s, "|");
            String _postID = tk.nextToken();

            String _userID = tk.nextToken();
            if(!_userID.equals(Globals.selfUser.userID)) {
                FeedOptionDialog dialog = new FeedOptionDialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.postID = _postID;
                dialog.userID = _userID;
                dialog.item = (HomeFeedItem) v.getTag(R.id.FEED_OWN_SECOND);
                dialog.comefromFeedDetail = false;
                dialog.homeRecyclerAdapter = homeRecyclerAdapter;

                dialog.show();
            } else{
                HomeFeedItem item = (HomeFeedItem) v.getTag(R.id.FEED_OWN_SECOND);
                FeedOwnOptionDialog dialog = new FeedOwnOptionDialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.item = item;
                dialog.postID = _postID;
                dialog.userID = _userID;
                dialog.homeRecyclerAdapter = homeRecyclerAdapter;
                dialog.listener = homeRecyclerAdapter;
                dialog.show();

            }
        }
    };

    /**
     * Keeps the full text in the view's tag the first time, so later toggles can restore it. Line
     * ends are only known after layout, so the work runs in a one-time global layout listener that
     * removes itself on first call.
     */
    public static void makeTextViewResizable(final TextView tv, final int maxLine,
                                             final String expandText, final boolean viewMore) {

        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                ViewTreeObserver obs = tv.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);
                int lineEndIndex;
                String text;

                // Zero keeps only the first line, and a positive maxLine keeps that many lines
                // when the text is long enough. In both cases the kept text is shortened to make
                // room for the suffix. Example: a line end of 40 and "View More" (9 characters)
                // keep the first 32 characters, followed by " View More". Otherwise the whole text
                // gets the suffix.
                if (maxLine == 0) {

                    lineEndIndex = tv.getLayout().getLineEnd(0);
                    text = tv.getText().subSequence(0,
                            lineEndIndex - expandText.length() + 1)
                            + " " + expandText;

                } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {

                    lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    text = tv.getText().subSequence(0,
                            lineEndIndex - expandText.length() + 1)
                            + " " + expandText;
                } else {
                    lineEndIndex = tv.getLayout().getLineEnd(
                            tv.getLayout().getLineCount() - 1);
                    text = tv.getText().subSequence(0, lineEndIndex) + " "
                            + expandText;
                }

                // Sets the plain text first. A LinkMovementMethod lets the ClickableSpan receive
                // taps, and the text is then passed through Html.fromHtml before the clickable
                // suffix is attached.
                tv.setText(text);
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                tv.setText(
                        addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, lineEndIndex, expandText,
                                viewMore), TextView.BufferType.SPANNABLE);
            }
        });

    }

    /**
     * Finds the first occurrence of the suffix text and makes it clickable. If the text does not
     * contain it, the builder is returned without spans.
     */
    private static SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv,
                                                                            final int maxLine, String spanableText, final boolean viewMore) {
        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        if (str.contains(spanableText)) {


            ssb.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {

                    // On a tap, the full text is restored from the tag and the resize runs again
                    // in the opposite direction. Expanding uses -1 with "View Less". Collapsing
                    // uses three lines with "View More".
                    tv.setLayoutParams(tv.getLayoutParams());
                    tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                    tv.invalidate();
                    if (viewMore) {
                        makeTextViewResizable(tv, -1, "View Less", false);
                    } else {
                        makeTextViewResizable(tv, 3, "View More", true);
                    }

                }
            }, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), 0);

        }
        return ssb;

    }
    /**
     * The bitmap goes through Globals.previewImage rather than the intent. If the drawable is not
     * a BitmapDrawable, the cast fails, and the error is logged without opening the viewer.
     */
    public void startIntent(final Drawable img){

        Log.d("startIntent"," Intent başlatıldı");
        try {
            Intent it = new Intent(context, PhotoViewerActivity.class);
            Globals.previewImage = ((BitmapDrawable) img).getBitmap();
            activity.startIntent(it);
        } catch (Exception e) {
            Log.e("HATA", "startIntent: "+e.getMessage() );

        }

    }

    /**
     * Builds an edit model from the author photo URL, post ID, description and image URL. It is
     * passed as the "post" extra, which this putExtra overload accepts only because PostEditModel
     * is Parcelable or Serializable.
     */
    @Override
    public void startPostEditIntentWithPost(HomeFeedItem postItem) {
        PostEditModel post = new PostEditModel(postItem.user.photoURL,
                postItem.postID, postItem.postDescription, postItem.postImageURL);

        Intent it = new Intent(activity, PostUpdateActivity.class);
        it.putExtra("post", post);
        activity.startIntent(it);
    }
}
