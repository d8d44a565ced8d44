/*
 * Lists the users in a FollowMeta with a follow or unfollow button on each row, and opens a user's
 * profile when the photo, name or type icon is tapped. The adapter registers itself with the
 * shared FollowUnfollowObserver on creation. Its update callback redraws every row, so a follow
 * state change reported through the observer re-runs binding and flips the button. addNewItems
 * appends a page of users to the same list and redraws.
 */
package com.galnonia.isitok.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galnonia.R;
import com.galnonia.isitok.Activities.FollowInfoActivity;
import com.galnonia.isitok.Activities.OtherProfileActivity;
import com.galnonia.isitok.Classes.FollowMeta;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Classes.UserClass;
import com.galnonia.isitok.Helpers.FollowUnfollowListener;
import com.galnonia.isitok.Helpers.FollowUnfollowObserver;

import java.util.ArrayList;

public class FollowPageAdapter extends RecyclerView.Adapter<FollowPageAdapter.ViewHolder>
implements FollowUnfollowListener{

    private FollowMeta theMeta;

    private Context mContext;

    private FollowInfoActivity activity;

    private View.OnClickListener followClickListener, unfollowClickListener, profileClickListener;

    public FollowPageAdapter(FollowMeta theMeta, Context mContext, FollowInfoActivity act) {
        this.theMeta = theMeta;
        this.mContext = mContext;
        this.activity = act;


        //This lines will enable the adapter for updating when a change made for follow/unfollow states
        FollowUnfollowObserver observer = FollowUnfollowObserver.getInstance();
        observer.addListener(this);
    }

    /**
     * New users go to the end of theMeta.users, the same list that getItemCount and
     * onBindViewHolder read, and then every row is rebound.
     */
    public void addNewItems(ArrayList<UserClass> newItems){
        theMeta.users.addAll(newItems);
        update();
    }


    @Override
    public int getItemCount() {
        // A null FollowMeta counts as an empty list.
        if(theMeta != null){
            return theMeta.users.size();
        }
        else return 0;
    }

    /**
     * Setting the views of the follow cell with the User (UserClass)
     * And also I set the tags of the views to navigate to the correct profile page of user
     * The button sends a follow request if the user is not followed by the current user,
     * otherwise an unfollow request
     *
     * @param holder
     * @param index
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int index) {
        final UserClass user = theMeta.users.get(index);
        holder.setUser(user, mContext);


        // The listeners are rebuilt on every bind and stored in shared fields. Each follow and
        // unfollow listener captures its own row's user, so the button keeps acting on the user it
        // was bound with.
        followClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user.followRequest();
            }
        };

        unfollowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user.unfollowRequest();
            }
        };

        profileClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Launching the next Other User Profile Activity with the other user's id
                Intent i = new Intent(activity, OtherProfileActivity.class);
                i.putExtra("user_id", v.getTag().toString());
                activity.startIntent(i);
            }
        };

        // The button's listener is fixed at bind time from isFollowedByCurrentUser; if that flag
        // later changes, only a rebind, such as through update, swaps the listener and the
        // button's look.
        if(user.isFollowedByCurrentUser) holder.theButton.setOnClickListener(unfollowClickListener);
        else holder.theButton.setOnClickListener(followClickListener);

        // All three views carry the user ID as their tag because profileClickListener reads the ID
        // from whichever view was tapped.
        holder.userImage.setTag(user.userID);
        holder.userImage.setOnClickListener(profileClickListener);

        holder.userNameTV.setTag(user.userID);
        holder.userNameTV.setOnClickListener(profileClickListener);

        holder.userTypeIcon.setTag(user.userID);
        holder.userTypeIcon.setOnClickListener(profileClickListener);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_profile, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void update() {
        this.notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View v;
        private ImageView userImage;
        private TextView userNameTV;
        public Button theButton;
        public ImageView userTypeIcon;

        public ViewHolder(View v) {
            super(v);
            this.v = v;
            userImage = v.findViewById(R.id.userImage);
            userNameTV = v.findViewById(R.id.followUserName);
            theButton = v.findViewById(R.id.followCellButton);
            userTypeIcon = v.findViewById(R.id.userTypeimageView);
        }


        public void setUser(UserClass user, Context mContext) {

            RequestOptions options = new RequestOptions();

            // Photos are requested square at one seventh of screen width. On a 1080 px screen that
            // is 154, so "__W__x__H__" in the URL becomes "154x154" and Glide loads at 154 x 154.
            int reSizeValue = Globals.ScreenWidth / 7;
            options.override(reSizeValue,reSizeValue);

            //safety check if the photourl is exist or not
            if(user.photoURL != null){
                String reSize = reSizeValue + "x" + reSizeValue;
                String newUrl = user.photoURL.replace("__W__x__H__",reSize);
                Log.i("Follow Page Adapter","setUser: New Url = " + newUrl);
                // An IllegalArgumentException from Glide is caught so the rest of the row still
                // binds, leaving the image view as it was.
                try {
                    Glide.with(mContext).load(newUrl)
                            .apply(options)
                            .into(userImage);
                }catch (IllegalArgumentException e){
                    // Failed image loads are ignored
                }
            }
            if(user.userName != null) {
                userNameTV.setText(user.userName);
                userNameTV.setTypeface(Globals.getfont(mContext, Globals.fontType.medium));
            }
            theButton.setTypeface(Globals.getfont(mContext, Globals.fontType.medium));


            //Set user type icon
            Globals.setUserTypeIcon(userTypeIcon,user.userType);

            // The button's image, text and size follow the follow state. A followed user gets a
            // box 28% of screen width with a height of 0.28 of that, so 1080 px gives 302 x 84.
            // Otherwise it is 22% and 0.37, giving 237 x 87.
            int resID = user.isFollowedByCurrentUser?R.drawable.takibibrakbtn:R.drawable.takipetbtn;
            String buttonText = user.isFollowedByCurrentUser?"Takibi bırak":"Takip Et";

            ViewGroup.LayoutParams parm = theButton.getLayoutParams();

            int width = user.isFollowedByCurrentUser ? (int)(Globals.ScreenWidth*0.28) :  (int)(Globals.ScreenWidth*0.22);
            int height = user.isFollowedByCurrentUser ? (int) (width*0.28f) : (int) (width*0.37f);
            parm.width = width;
            parm.height = height;

            theButton.setLayoutParams(parm);
            theButton.setBackgroundResource(resID);
            theButton.setText(buttonText);
        }
    }

}
