/*
 * Shows a list of tags as colored cells on the main screen; tapping a cell opens TagActivity for
 * that tag through MainActivity. Each bind hands the Tag to its holder, which writes the tag name
 * into the cell's text. That text is what the click handler later reads to build the request.
 */
package com.galnonia.isitok.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnonia.R;
import com.galnonia.TagActivity;
import com.galnonia.isitok.Activities.MainActivity;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Classes.Tag;

import java.util.ArrayList;

public class DiscoveryTagRecyclerAdapter extends RecyclerView.Adapter<DiscoveryTagRecyclerAdapter.ViewHolder> {

    private Context context;
    private MainActivity act;
    private ArrayList<Tag> tags;

    public DiscoveryTagRecyclerAdapter(ArrayList<Tag> tags, Context cntx, MainActivity act) {
        this.tags = tags;
        context = cntx;
        this.act = act;
    }


    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int index) {
        //Set the view of tag item cell
        holder.setTag(tags.get(index));

        //set font
        holder.tagText.setTypeface(Globals.getfont(context,Globals.fontType.medium));

        // Every cell gets the same fixed color, applied again on each bind.
        holder.v.setBackgroundColor(Color.parseColor("#fb007f"));

        holder.v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The name is read from the displayed text at tap time and every "#" is removed,
                // so "#summer" is sent as "summer" under the "hash_tag" extra.
                String tag_name = holder.tagText.getText().toString().replace("#","");
                Intent i = new Intent(act, TagActivity.class);
                i.putExtra("hash_tag", tag_name);
                act.startIntent(i);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_tag_cell, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    /**
     * Keeps the bound Tag alongside its text view; setTag must run on bind before the click
     * listener can read a current name from the text.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View v;
        public TextView tagText;
        public Tag tag;

        public ViewHolder(View v) {
            super(v);
            this.v = v;
            tagText = (TextView)v.findViewById(R.id.post_tag_text);
        }


        public void setTag(Tag tag) {
            this.tag = tag;
            this.tagText.setText(tag.tag_name);
        }


    }

}
