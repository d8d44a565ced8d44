/*
 * Lists tags as tappable chips for the post editor. Each tap flips the Tag's own isSelected flag,
 * recolours the chip and tells EditPostActivity to add or remove the tag. The selection lives on
 * the Tag objects rather than in the holders, so a recycled holder shows the right colour again
 * when setTag rebinds it.
 */
package com.galnonia.isitok.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnonia.R;
import com.galnonia.isitok.Activities.EditPostActivity;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Classes.Tag;

import java.util.ArrayList;

public class SubmitPostTagRecyclerAdapter extends RecyclerView.Adapter<SubmitPostTagRecyclerAdapter.ViewHolder> {
    private ArrayList<Tag> tags;
    private Context context;
    private EditPostActivity act;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View v;
        public TextView tagText;

        public Tag tag;
        public ViewHolder(View v) {
            super(v);
            this.v = v;
            tagText = (TextView) v.findViewById(R.id.post_tag_text);
        }

        /**
         * Uses one background colour for a selected chip and a grey one for an unselected chip.
         * Nothing here changes the Tag.
         */
        public void setSelected(Boolean isSelected){
            if(isSelected){
                v.setBackgroundColor(Color.parseColor("#fb007f"));
            }
            else {
                v.setBackgroundColor(Color.parseColor("#b3b3b3"));
            }
        }

        /**
         * Sets the holder's own Tag object, not View.setTag. It also syncs the text and background
         * with tag.isSelected, which is what restores state on recycled views.
         */
        public void setTag(Tag tag){
            this.tag = tag;
            tagText.setText(tag.tag_name);
            setSelected(tag.isSelected);
        }
    }

    public SubmitPostTagRecyclerAdapter(ArrayList<Tag> tags, Context cnt, EditPostActivity act) {
        this.tags = tags;
        this.context = cnt;
        this.act = act;
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    // Replace the contents of a view (invoked by the layout manager)
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final Tag tag = tags.get(position);
        holder.setTag(tag);

        holder.tagText.setTypeface(Globals.getfont(context, Globals.fontType.medium));

        // A new listener is attached on every bind and replaces the old one on the reused view, so
        // it always acts on the tag bound last.
        holder.v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The colour is computed from the negated flag just before the flip, so both lines
                // reflect the same new state. For example, false gives the selected colour, then
                // isSelected becomes true.
                holder.setSelected(!tag.isSelected);
                tag.isSelected = !tag.isSelected;
                // The activity is notified only after the flag flips, so addTag receives a tag
                // already marked selected and removeTag one already unmarked.
                if(tag.isSelected)
                {
                    act.addTag(tag);
                }
                else
                {
                    act.removeTag(tag);
                }
            }
        });
    }

    @Override
    public SubmitPostTagRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.post_tag_cell, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }
}
