/*
 * Shows user search results in a list, one row per SearchClass item, each with two text fields and
 * a profile picture. A single click listener opens OtherProfileActivity with the user ID held in
 * the tapped view's tag, so each bind must set the tag before a click can work. Pictures come from
 * the item's cached bitmap when it has one. Otherwise the row shows the shared avatar placeholder
 * and hands its ImageView to the item before calling getImage.
 */
package com.galnonia.isitok.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnonia.R;
import com.galnonia.isitok.Activities.OtherProfileActivity;
import com.galnonia.isitok.Activities.SearchActivity;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Classes.SearchClass;

import java.util.List;

public class SearchUsersRecyclerAdapter extends RecyclerView.Adapter<SearchViewHolder>  {
    private List<SearchClass> feed;
    private Context context;
    private SearchActivity activity;

    /**
     * Created once in the constructor and shared by every row, so all rows rely on the tag set
     * during binding to tell them apart.
     */
    View.OnClickListener clickListener;

    public SearchUsersRecyclerAdapter(List<SearchClass> FeedList, Context cnt, SearchActivity act){
        this.feed=FeedList;
        this.context=cnt;
        this.activity = act;

        this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(activity, OtherProfileActivity.class);
                // The tag is set from userID in onBindViewHolder. A view bound without a tag would
                // make toString throw here.
                intent.putExtra("user_id",v.getTag().toString());
                activity.startActivity(intent);
            }
        };
    }

    @Override
    public int getItemCount() {
        return feed.size();
    }

    @Override
    public void onBindViewHolder(SearchViewHolder postViewHolder, int i) {
        SearchClass ci = feed.get(i);
        postViewHolder.nameSurname.setText(ci.userName);
        postViewHolder.userName.setText(ci.userNameSurname);

        postViewHolder.userName.setTypeface(Globals.getfont(context, Globals.fontType.medium));
        postViewHolder.nameSurname.setTypeface(Globals.getfont(context, Globals.fontType.reguler));

        // A non-null bitmap means the picture was loaded before, so no new request is made for
        // this item.
        if(ci.profilePhoto != null)
        {
            postViewHolder.post_Pic.setImageBitmap(ci.profilePhoto);
        }
        else
        {
            postViewHolder.post_Pic.setImageBitmap(Globals.avatarImg);
            // Storing the ImageView on the item before getImage gives later code a view to draw
            // into. On a recycled holder, that view may belong to a row now showing a different
            // item.
            ci.profileImage = postViewHolder.post_Pic;
            feed.get(i).getImage(context);
        }

        postViewHolder.post_Pic.setTag(feed.get(i).userID);
        postViewHolder.post_Pic.setOnClickListener(clickListener);

        postViewHolder.userName.setTag(feed.get(i).userID);
        postViewHolder.userName.setOnClickListener(clickListener);

    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.searchusercell, viewGroup, false);

        // Left padding is ten percent of screen width. Multiplying before dividing keeps integer
        // precision, for example 1080 * 10 / 100 = 108 pixels.
        itemView.setPadding(Globals.ScreenWidth * 10/100, 0,0, 0);
        return new SearchViewHolder(itemView);
    }

}
