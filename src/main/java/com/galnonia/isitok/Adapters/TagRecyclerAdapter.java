/*
 * Shows hashtag posts as a grid of square thumbnails, each one third of the screen width. Tapping
 * a thumbnail opens PostDetailActivity with the post ID that binding stored in the image's tag. A
 * thumbnail uses the cached Photo when present. Otherwise it shows the shared placeholder and
 * gives its ImageView to the HashTagClass item before calling getImage. The adapter also remembers
 * the most recently bound holder, and profileImageCallback draws into that holder.
 */
package com.galnonia.isitok.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galnonia.R;
import com.galnonia.TagActivity;
import com.galnonia.isitok.Activities.PostDetailActivity;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Classes.HashTagClass;

import java.util.List;

public class TagRecyclerAdapter extends RecyclerView.Adapter {
    private List<HashTagClass> posts;
    private Context context;
    private TagActivity activity;

    /**
     * Holds the last holder passed through onBindViewHolder and stays null until the first bind.
     * profileImageCallback dereferences it, so that method needs at least one bind first.
     */
    private TagGridViewHolder postHolder;

    View.OnClickListener clickListener;

    private Boolean lockedAnimations;

    private int cellSize;

    public TagRecyclerAdapter(List<HashTagClass> FeedList, Context cnt, TagActivity act){
        this.posts=FeedList;
        // Integer division gives the square cell edge, for example 1080 / 3 = 360, or 1081 / 3 =
        // 360 as well.
        this.cellSize = Globals.ScreenWidth/3;
        this.context=cnt;
        this.activity = act;

        this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(activity, PostDetailActivity.class);
                intent.putExtra("post_id",v.getTag().toString());
                activity.startActivity(intent);
            }
        };
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * An inner, non-static class that holds the single picture view of a grid cell.
     */
    class TagGridViewHolder extends RecyclerView.ViewHolder{

        public ImageView postPic;
        public View view_holder;

        public TagGridViewHolder(View v){
            super(v);
            view_holder = v;

            postPic = (ImageView) v.findViewById(R.id.postPicture);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        final HashTagClass ci = posts.get(i);

        // This cast holds only because onCreateViewHolder always creates TagGridViewHolder
        // instances.
        final TagGridViewHolder postViewHolder = (TagGridViewHolder) viewHolder;

        // Changes the existing layout params object in place, giving the picture the same square
        // size as the cell.
        ViewGroup.LayoutParams lp = postViewHolder.postPic.getLayoutParams();
        lp.height = cellSize;
        lp.width = cellSize;

        if(ci.Photo != null)
        {
            postViewHolder.postPic.setImageBitmap(ci.Photo);
        }
        else
        {
            postViewHolder.postPic.setImageBitmap(Globals.placeholder);
            // Stores the view before the download request so that whatever getImage loads has a
            // view to reach.
            ci.HashtagImage = postViewHolder.postPic;
            ci.getImage(context);
        }

        postViewHolder.postPic.setTag(posts.get(i).postID);
        postViewHolder.postPic.setOnClickListener(clickListener);
        // Each bind overwrites this, so it ends up pointing at whichever row bound last, not at a
        // particular post.
        postHolder=postViewHolder;
    }

    public void setLockedAnimations(boolean enable){
        this.lockedAnimations = enable;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.post_grid_cell, viewGroup, false);

        // The cast requires the RecyclerView to use a StaggeredGridLayoutManager. Inflating
        // against the parent is what provides these params.
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
        lp.height = cellSize;
        lp.width = cellSize;
        // The item keeps a single-column span instead of stretching across the grid.
        lp.setFullSpan(false);
        itemView.setLayoutParams(lp);

        return new TagGridViewHolder(itemView);
    }

    /**
     * Draws the bitmap into the most recently bound holder, regardless of which post the image
     * belongs to.
     */
    public void profileImageCallback(Bitmap image)
    {

        postHolder.postPic.setImageBitmap(image);
    }


}
