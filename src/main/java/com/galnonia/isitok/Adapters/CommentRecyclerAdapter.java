/*
 * Binds a list of comment entries into rows for the comment screen and sends taps back to the
 * owning CommentActivity, which opens profiles, starts replies, shows enlarged images and loads
 * more comments. The three shared click listeners are built once in the constructor. Each one
 * reads what it needs from the tapped view's tag, so onBindViewHolder must set those tags on every
 * row. Binding the last row asks the activity for more comments, and each item-count query also
 * tells the activity whether to show its empty-list text.
 */
package com.galnonia.isitok.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.galnonia.R;
import com.galnonia.isitok.Activities.CommentActivity;
import com.galnonia.isitok.Activities.OtherProfileActivity;
import com.galnonia.isitok.Classes.CommentUsersClass;
import com.galnonia.isitok.Classes.Globals;

import java.util.List;

public class CommentRecyclerAdapter extends RecyclerView.Adapter<CommentViewHolder> {

    private Context context;

    //Entries
    public List<CommentUsersClass> feed = null;
    /**
     * Receives every navigation and reply action; the listeners below call it rather than starting
     * activities themselves.
     */
    private CommentActivity activity;

    //Layout
    LayoutInflater layoutInflater = null;

    View.OnClickListener profileClickListener;
    View.OnClickListener replyClickListener;
    View.OnClickListener imageClickListener;

    public CommentRecyclerAdapter(List<CommentUsersClass> myDataset, Context cntx, CommentActivity act) {
        feed = myDataset;
        context = cntx;
        activity = act;

        // Reads the user ID from the tapped view's tag, which onBindViewHolder sets to the row's
        // userID on both the name and the photo.
        profileClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, OtherProfileActivity.class);
                i.putExtra("user_id", v.getTag().toString());
                activity.startIntent(i);
            }
        };

        // Passes the reply button's tag string to the activity as it is, without splitting it.
        replyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("REPLY", "Reply");
                activity.setReply(v.getTag().toString());
            }
        };

        // The drawable is stored under R.id.COMMENT_IMAGE only once Glide finishes loading the
        // comment image, so a tap before the load completes finds no drawable stored by this
        // adapter.
        imageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable tag = (Drawable) v.getTag(R.id.COMMENT_IMAGE);
                activity.startIntent(tag);
            }
        };

        Log.i("test__",String.valueOf(feed.size()));
    }

    @Override
    public int getItemCount() {

        // RecyclerView calls this whenever it needs the count, so the activity's empty-state text
        // is refreshed as a side effect each time; an empty feed turns it on.
        boolean isEmpty = feed.size() == 0;


        activity.setEmptyTextView(isEmpty);

        return feed.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only reused for the same position and
        // onCreateViewHolder runs once per distinct position.
        return position;
    }

    /**
     * Opens the profile for the given user ID, the same way profileClickListener does but without
     * needing a tagged view.
     */
    public void mantionOnClick(String userID){
        Intent i = new Intent(activity, OtherProfileActivity.class);
        i.putExtra("user_id", userID);
        activity.startIntent(i);
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(final CommentViewHolder holder, int position) {

        // Reaching the last row triggers the next load; with 20 entries, binding position 19 calls
        // getComment.
        if(position == feed.size()-1){
            activity.getComment();//update comments
        }

        CommentUsersClass theEntry = feed.get(position);

        //Is it a reply ? Any difference between a message and reply is that it has a padding
        if (feed.get(position).isReplies) {
            // Replies are indented by 30% of screen width, for example 324 px on a 1080 px screen;
            // other rows are set back to zero so the padding always matches the current entry.
            int leftPadding = Globals.ScreenWidth * 30 / 100;
            holder.itemView.setPadding(leftPadding, 0, 0, 0);
        } else {
            holder.itemView.setPadding(0, 0, 0, 0);
        }

        holder.commentText.setText(theEntry.comment);

        //When submitting it I set the views with some good feelings for the users
        if(theEntry.isSubmitting) {

            // Pending entries show a fixed status label instead of a computed date, and their
            // image comes from imageToSubmit rather than a URL.
            holder.commentDate.setText("Gönderiliyor...");
            if(theEntry.imageToSubmit != null) {

                ViewGroup.LayoutParams params = holder.commentImage.getLayoutParams();

                // The image box is 60% of screen width at a 16:9 ratio: 1080 px gives 648 x 364,
                // with 364.5 truncated by the int cast.
                double widthDouble = Globals.ScreenWidth * 0.6;
                int widthInt = (int) widthDouble;
                int heightInt = (int) (widthDouble * 9 / 16);

                params.width = widthInt;
                params.height = heightInt;

                holder.commentImage.setLayoutParams(params);

                RequestOptions options = new RequestOptions();
                // override makes Glide decode the image at exactly the box size rather than the
                // source size.
                options.override(widthInt, heightInt);

                Glide.with(context).load(theEntry.imageToSubmit).apply(options).into(holder.commentImage);
            }
        }
        else{

            holder.commentDate.setText(Globals.dateCalculateForComment(theEntry.commentDate));

            // Only entries with a non-empty URL get an image, a sized box and the image click
            // listener.
            if(theEntry.commentImageURL != null && !theEntry.commentImageURL.isEmpty()) {

                ViewGroup.LayoutParams params = holder.commentImage.getLayoutParams();

                double widthDouble = Globals.ScreenWidth * 0.6;
                int widthInt = (int) widthDouble;
                int heightInt = (int) (widthDouble * 9 / 16);

                params.width = widthInt;
                params.height = heightInt;

                holder.commentImage.setLayoutParams(params);

                RequestOptions options = new RequestOptions();
                options.override(widthInt, heightInt);

                Glide.with(context)
                        .load(theEntry.commentImageURL)
                        .apply(options)
                        .listener(new RequestListener<Drawable>() {
                            // Returning false in both callbacks lets Glide still place the result
                            // or error into the view itself.
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Keeps the loaded drawable on the view so imageClickListener can
                                // hand it to the activity.
                                holder.commentImage.setTag(R.id.COMMENT_IMAGE, resource);
                                return false;
                            }
                        })
                        .into(holder.commentImage);

                holder.commentImage.setOnClickListener(imageClickListener);
            }
        }



            holder.commentUserName.setText(theEntry.userName);
            holder.commentUserName.setTypeface(Globals.getfont(context, Globals.fontType.bold));
            holder.commentText.setTypeface(Globals.getfont(context, Globals.fontType.medium));
            holder.commentDate.setTypeface(Globals.getfont(context, Globals.fontType.medium));

            //Set the urls different color and on click listener
            Globals.setMention(holder.commentText, activity, context, theEntry.postID);

            // A photo already downloaded is reused. Otherwise the placeholder shows, and the view
            // is assigned to the entry as profileImage before getImage is called.
            if (theEntry.profilePhoto != null) {
                //The user image already downloaded
                holder.commentUserImage.setImageBitmap(theEntry.profilePhoto);
            } else {
                //Set the place holder and request for downloading the user image
                holder.commentUserImage.setImageBitmap(Globals.placeholder);
                theEntry.profileImage = holder.commentUserImage;
                theEntry.getImage(context);
            }

            holder.commentUserName.setOnClickListener(profileClickListener);
            holder.commentUserName.setTag(theEntry.userID);
            holder.commentUserImage.setOnClickListener(profileClickListener);
            holder.commentUserImage.setTag(theEntry.userID);

            // Packs the comment ID and author name with a "|" separator, for example "42|name",
            // for replyClickListener.
            holder.replyBtn.setTag(theEntry.commentID + "|" + theEntry.userName);
            holder.replyBtn.setOnClickListener(replyClickListener);
            holder.replyBtn.setTypeface(Globals.getfont(context, Globals.fontType.medium));


            //Set user type icon and border of the cell
        Globals.setUserTypeIcon(holder.userTypeIconimageView,theEntry.userType); //Set user type icon
        Globals.setUserboarder(holder.userCommentContainer, theEntry.userType); //Set user type boarder

    }



    // Create new views (invoked by the layout manager)
    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int index) {

        layoutInflater = LayoutInflater.from(parent.getContext());

        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is still passed so the cell's layout params resolve against it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.commentcell, parent, false);
        CommentViewHolder vh = new CommentViewHolder(v);
        return vh;
    }
}
