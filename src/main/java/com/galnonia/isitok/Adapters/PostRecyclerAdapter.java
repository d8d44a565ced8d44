/*
 * Shows feed items as square cells in a staggered grid, each a third of the screen width. A bind
 * uses the item's cached bitmap when there is one. Otherwise it shows the global placeholder,
 * stores the ImageView on the item, and asks the item to load its image. The last bound holder is
 * kept for profileImageCallback.
 */
package com.galnonia.isitok.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galnonia.R;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Classes.HomeFeedItem;

import java.util.List;

public class PostRecyclerAdapter extends RecyclerView.Adapter {
    private int cellSize;
    private List<HomeFeedItem> posts;
    private Context context;
    private PostGridViewHolder postHolder;
    private Boolean lockedAnimations;

    public PostRecyclerAdapter(List<HomeFeedItem> posts, Context context) {
        this.posts = posts;
        // This uses integer division; for example, 1080 px gives 360. It is read once at
        // construction, so a later change to ScreenWidth has no effect here.
        this.cellSize = Globals.ScreenWidth/3;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return this.posts.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        HomeFeedItem item = posts.get(position);

        PostGridViewHolder _holder = (PostGridViewHolder)holder;
        ViewGroup.LayoutParams params = _holder.postPic.getLayoutParams();
        // The ImageView is also resized to the cell on every bind, not only the cell root.
        params.height = cellSize;
        params.width = cellSize;

        if(item.postImage != null){
            _holder.postPic.setImageBitmap(item.postImage);
        } else {
            _holder.postPic.setImageBitmap(Globals.placeholder);
            // The view is stored on the item before getImage is called, so the item already holds
            // its target when loading starts.
            item.post_view = _holder.postPic;
            item.getImage(this.context);
        }

        // This is overwritten on every bind, so it points to whichever cell was bound last, not to
        // any particular item.
        this.postHolder = _holder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.post_grid_cell, parent, false);
        // The cast holds only when the RecyclerView uses a StaggeredGridLayoutManager, because the
        // inflater gets the params from that parent.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) v.getLayoutParams();
        layoutParams.height = this.cellSize;
        layoutParams.width = this.cellSize;

        // Not spanning the full width keeps each cell within a single column.
        layoutParams.setFullSpan(false);
        v.setLayoutParams(layoutParams);
        RecyclerView.ViewHolder viewHolder = new PostGridViewHolder(v);

        return viewHolder;
    }

    class PostGridViewHolder extends RecyclerView.ViewHolder{
        public View view_holder;
        public ImageView postPic;

        public PostGridViewHolder(View viewHolder){
            super(viewHolder);
            this.view_holder = viewHolder;
            postPic = (ImageView) this.view_holder.findViewById(R.id.postPicture);
        }
    }


    public void profileImageCallback(Bitmap bitmap) {
        // At least one bind must happen first, because postHolder is null until then. The bitmap
        // goes to the last bound cell.
        postHolder.postPic.setImageBitmap(bitmap);
    }

    public void setLockedAnimations(boolean v) {
        lockedAnimations = v;
    }
}
