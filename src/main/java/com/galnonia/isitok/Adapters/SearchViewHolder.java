/*
 * Holds the views of one search result cell, looked up by ID once when the holder is created so
 * that binding can reuse them.
 */
package com.galnonia.isitok.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnonia.R;

class SearchViewHolder extends RecyclerView.ViewHolder{

    public ImageView post_Pic;
    public TextView nameSurname;
    public TextView userName;
    public LinearLayout searchUserCellcontainer;
    public View view_holder;

    public SearchViewHolder(View v){
        super(v);
        view_holder = v;

        searchUserCellcontainer = (LinearLayout) v.findViewById(R.id.searchUserCellcontainer);
        post_Pic = (ImageView) v.findViewById(R.id.searchProfile_pic);
        nameSurname = (TextView)v.findViewById(R.id.searchNameSurnameTextView);
        // The userName field takes searchNameTextView and nameSurname takes
        // searchNameSurnameTextView. The adapter fills them by these field names.
        userName = (TextView)v.findViewById(R.id.searchNameTextView);
    }
}
