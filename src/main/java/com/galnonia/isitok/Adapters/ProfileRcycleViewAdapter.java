/*
 * An adapter for post_trio rows held by PostItemHolder. getItemCount returns 0, so the
 * RecyclerView never asks it to create or bind a row, and the list it is given is kept but never
 * read.
 */
package com.galnonia.isitok.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnonia.R;
import com.galnonia.isitok.Classes.PostItem;

import java.util.ArrayList;

public class ProfileRcycleViewAdapter extends RecyclerView.Adapter<PostItemHolder> {
    ArrayList<PostItem>posts;
    public ProfileRcycleViewAdapter(ArrayList<PostItem> a,Context c){
        posts=a;

    }
    @Override
    public PostItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        Log.i("create","view");
        View itemView = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.post_trio, viewGroup, false);

        return new PostItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PostItemHolder viewHolder, int i) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }


}
