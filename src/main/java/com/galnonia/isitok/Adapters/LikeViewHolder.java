/*
 * Caches the views of one notification row so LikeRecyclerAdapter can bind them without repeated
 * lookups.
 */
package com.galnonia.isitok.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnonia.R;

class LikeViewHolder extends RecyclerView.ViewHolder {
    public View view_holder;
    public ImageView profilePic;
    public TextView name;
    public TextView date;
    public TextView notificationMessage ;
    public TextView notificationDate;
    public ImageView notificationPic;
    public ImageView userStatusImage;
    public LikeViewHolder(View v) {
        super(v);
        view_holder = v;
        profilePic = v.findViewById(R.id.ratingProfile_pic);
        name = v.findViewById(R.id.username);
        date = v.findViewById(R.id.notification_date);
        notificationMessage = v.findViewById(R.id.notification_message);
        // Looks up the same notification_date view as date, so both fields point at one TextView.
        notificationDate = v.findViewById(R.id.notification_date);
        notificationPic = v.findViewById(R.id.notification_post);
        userStatusImage = v.findViewById(R.id.userStatusImage);
    }
}
