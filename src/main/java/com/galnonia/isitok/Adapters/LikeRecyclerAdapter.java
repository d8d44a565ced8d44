/*
 * Binds notification rows for one of two tabs: MyActions shows the user the notification went to,
 * OthersActions the user who triggered it. Each row gets a name, a message, a relative date and a
 * profile picture, then a post thumbnail and tap handlers chosen by notification type. Three
 * listeners built once in the constructor read ids back from view tags to open a profile, a post
 * detail or the comment screen. Each bind must therefore set the tags a listener expects before
 * attaching it. Binding the last row asks LikeFragment for the next page.
 */
package com.galnonia.isitok.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.galnonia.R;
import com.galnonia.isitok.Activities.CommentActivity;
import com.galnonia.isitok.Activities.MainActivity;
import com.galnonia.isitok.Activities.OtherProfileActivity;
import com.galnonia.isitok.Activities.PostDetailActivity;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Classes.NotificationClass;
import com.galnonia.isitok.Classes.NotificationTabType;
import com.galnonia.isitok.Classes.NotificationType;
import com.galnonia.isitok.Fragments.LikeFragment;

import java.util.List;

public class LikeRecyclerAdapter extends RecyclerView.Adapter<LikeViewHolder> {
    View.OnClickListener memberClickListener ;
    View.OnClickListener postClickListener ;
    View.OnClickListener replyClickListener;
    LikeFragment likeFragment;
    private List <NotificationClass> feed ;
    private Context context ;
    private MainActivity activity ;
    private NotificationTabType tabType;

    public LikeRecyclerAdapter(List<NotificationClass> feed, Context c , LikeFragment mainActivity, NotificationTabType tabType) {
        likeFragment = mainActivity;
        this.feed = feed;
        context = c ;
        this.tabType = tabType;
        memberClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag holds the user id as text. It is parsed to int for the analytics event
                // and passed unchanged as the user_id extra, so a non-numeric id throws here.
                Globals.sendEvent("Activity", "Member Click", "MemberId", Integer.parseInt(view.getTag().toString()));
                Intent intent = new Intent(context,OtherProfileActivity.class);
                intent.putExtra("user_id",view.getTag().toString());
                context.startActivity(intent);
            }
        };

        postClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Globals.sendEvent("Activity", "Post Click", "PostId", Integer.parseInt(view.getTag().toString()));
                Intent intent = new Intent(context,PostDetailActivity.class);
                view.getTag().toString();
                intent.putExtra("post_id",view.getTag().toString());
                context.startActivity(intent);
            }
        };
        replyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,CommentActivity.class);
                // Packs comment id, user name and post id into one pipe-separated string such as
                // "12|name|34"; a missing keyed tag makes toString throw.
                intent.putExtra("reply_info",  view.getTag(R.id.COMMENT_REPLY_ID).toString()+"|"+
                                                    view.getTag(R.id.COMMENT_REPLY_USERNAME).toString() +"|"+
                                                    view.getTag(R.id.COMMENT_REPLY_POST_ID).toString());
                context.startActivity(intent);
            }
        };
    }

    @Override
    public int getItemCount() {
        return feed.size();
    }

    @Override
    public void onBindViewHolder(LikeViewHolder holder, int position) {

        // Runs each time the last row is bound, including rebinds after scrolling back, so
        // GetNextPage can be called more than once for the same end of list.
        if (position == feed.size() - 1){
            likeFragment.GetNextPage();
        }

        NotificationClass notification = feed.get(position);

        holder.name.setTypeface(Globals.getfont(context,Globals.fontType.semibold));

        // Drops the first space-separated word and rejoins the rest, each with a leading space: "x
        // liked your post" becomes " liked your post". A one-word or empty message yields empty
        // text.
        String[] parts = notification.message.split(" ");
        String realId="";
        for (int i=1;i<parts.length;i++){
           realId += " "+parts[i];
        }
        holder.notificationMessage.setText(realId);
        holder.notificationMessage.setTypeface(Globals.getfont(context,Globals.fontType.medium));
        holder.date.setText(Globals.dateCalculate(notification.date));
        holder.date.setTypeface(Globals.getfont(context,Globals.fontType.medium));

        switch (tabType) {
            case MyActions:
                // MyActions rows show the recipient (toUser), whose photo is always loaded through
                // Glide over a placeholder.
                setUIForUserType(notification.toUser.userType,holder);
                holder.name.setText(notification.toUser.userName);
                holder.profilePic.setTag(notification.toUser.userID);
                holder.profilePic.setOnClickListener(memberClickListener);
                holder.name.setTag(notification.toUser.userID);
                holder.name.setOnClickListener(memberClickListener);

                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.placeholder);
                // DiskCacheStrategy.RESOURCE caches the decoded, transformed image on disk rather
                // than the source data.
                options.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE));
                Glide.with(context)
                        .load(notification.toUser.photoURL)
                        .apply(options)
                        .into(holder.profilePic);
                break;

            case OthersActions:
                // OthersActions rows show the sender (fromUser) and reuse a bitmap already stored
                // on the notification when there is one.
                setUIForUserType(notification.fromUser.userType,holder);
                holder.name.setText(notification.fromUser.userName);
                holder.profilePic.setTag(notification.fromUser.userID);
                holder.profilePic.setOnClickListener(memberClickListener);
                holder.name.setTag(notification.fromUser.userID);
                holder.name.setOnClickListener(memberClickListener);
                //Profile Image
                if (notification.profilePhoto != null){
                    // Clearing first cancels any Glide load still pending on this recycled
                    // ImageView; without it, that load would overwrite the stored bitmap when it
                    // finished.
                    Glide.with(context).clear(holder.profilePic);
                    holder.profilePic.setImageBitmap(notification.profilePhoto);
                }
                else {
                    holder.profilePic.setImageBitmap(Globals.placeholder);
                    // Records on the notification which ImageView is currently showing its profile
                    // photo.
                    notification.profileImage = holder.profilePic;

                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions.placeholder(R.drawable.placeholder);
                    requestOptions.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE));

                   Glide.with(context)
                            .load(notification.fromUser.photoURL)
                            .apply(requestOptions)
                            .into(holder.profilePic);

                }
                break;
        }

        //Notification Image
        NotificationType notificationType = notification.getNotificationType();
        // A recycled row keeps the tap listeners of the notification it showed before, so they are
        // dropped here; the cases below that open something set their own.
        holder.notificationPic.setOnClickListener(null);
        holder.notificationMessage.setOnClickListener(null);

        switch (notificationType){
            case FollowNotification:
                // Follow notifications get no thumbnail: the image view is collapsed to 0 by 0
                // instead of loading a post photo.
                ViewGroup.LayoutParams layoutParams = holder.notificationPic.getLayoutParams();
                layoutParams.height = 0;
                layoutParams.width = 0;
                holder.notificationPic.setLayoutParams(layoutParams);
                break;

            case CommentNotification:
                ViewGroup.LayoutParams layoutParams2 = holder.notificationPic.getLayoutParams();
                // The thumbnail side is an eighth of the screen width, e.g. 1080 / 8 = 135 px, and
                // override below decodes the photo at that size.
                layoutParams2.height = Globals.ScreenWidth/8;
                layoutParams2.width = Globals.ScreenWidth/8;
                holder.notificationPic.setLayoutParams(layoutParams2);

                RequestOptions options2 = new RequestOptions();
                options2.override(Globals.ScreenWidth/8,Globals.ScreenWidth/8);
                options2.placeholder(R.drawable.placeholder);
                Glide.with(context)
                        .load(notification.postPhotoURL)
                        .apply(options2)
                        .into(holder.notificationPic);

                // Reply taps are offered only outside the MyActions tab. The three keyed tags feed
                // replyClickListener, with fromUser's name as the user name in the reply info.
                if (tabType != NotificationTabType.MyActions) {
                    holder.notificationPic.setTag(R.id.COMMENT_REPLY_ID, notification.commentId);
                    holder.notificationPic.setTag(R.id.COMMENT_REPLY_USERNAME, notification.fromUser.userName);
                    holder.notificationPic.setTag(R.id.COMMENT_REPLY_POST_ID, notification.postID);
                    holder.notificationPic.setOnClickListener(replyClickListener);

                    holder.notificationMessage.setTag(R.id.COMMENT_REPLY_ID, notification.commentId);
                    holder.notificationMessage.setTag(R.id.COMMENT_REPLY_USERNAME, notification.fromUser.userName);
                    holder.notificationMessage.setTag(R.id.COMMENT_REPLY_POST_ID, notification.postID);
                    holder.notificationMessage.setOnClickListener(replyClickListener);
                }

                break;

            case OthersNotification:
                ViewGroup.LayoutParams layoutParams3 = holder.notificationPic.getLayoutParams();
                layoutParams3.height = Globals.ScreenWidth/8;
                layoutParams3.width = Globals.ScreenWidth/8;
                holder.notificationPic.setLayoutParams(layoutParams3);

                RequestOptions options3 = new RequestOptions();
                options3.override(Globals.ScreenWidth/8,Globals.ScreenWidth/8);
                options3.placeholder(R.drawable.placeholder);
                Glide.with(context)
                        .load(notification.postPhotoURL)
                        .apply(options3)
                        .into(holder.notificationPic);

                // Uses the plain tag for the post id, which postClickListener reads; keyed reply
                // tags left from an earlier bind are not read on this path.
                holder.notificationPic.setTag(notification.postID);
                holder.notificationMessage.setTag(notification.postID);
                holder.notificationPic.setOnClickListener(postClickListener);
                holder.notificationMessage.setOnClickListener(postClickListener);
                break;
        }
    }

    @Override
    public LikeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed so
        // ratingcell's layout params are resolved against it.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.ratingcell, viewGroup, false);

        return new LikeViewHolder(v);
    }

    /**
     * Shows a badge sized ScreenWidth/25 for "celebrity" or "verified", e.g. 1080 / 25 = 43 px
     * after integer division; any other value collapses and hides it. A null userType throws
     * NullPointerException from the string switch.
     */
    public void setUIForUserType(String userType,LikeViewHolder holder){
        switch (userType){
            case "celebrity":
                ViewGroup.LayoutParams layoutParams = holder.userStatusImage.getLayoutParams();
                layoutParams.width = Globals.ScreenWidth/25;
                layoutParams.height = Globals.ScreenWidth/25;
                holder.userStatusImage.setLayoutParams(layoutParams);
                holder.userStatusImage.setImageResource(R.drawable.starcelebrity);
                holder.userStatusImage.setVisibility(View.VISIBLE);
                break;

            case "verified":
                ViewGroup.LayoutParams layoutParamsForVerified = holder.userStatusImage.getLayoutParams();
                layoutParamsForVerified.width = Globals.ScreenWidth/25;
                layoutParamsForVerified.height = Globals.ScreenWidth/25;
                holder.userStatusImage.setLayoutParams(layoutParamsForVerified);
                holder.userStatusImage.setImageResource(R.drawable.verifiedicon);
                holder.userStatusImage.setVisibility(View.VISIBLE);
                break;

            default:
                ViewGroup.LayoutParams layoutParamsDefault = holder.userStatusImage.getLayoutParams();
                layoutParamsDefault.width = 0;
                layoutParamsDefault.height = 0;
                holder.userStatusImage.setLayoutParams(layoutParamsDefault);
                holder.userStatusImage.setImageResource(R.drawable.starcelebrity);
                holder.userStatusImage.setVisibility(View.GONE);
                break;
        }

    }
}
