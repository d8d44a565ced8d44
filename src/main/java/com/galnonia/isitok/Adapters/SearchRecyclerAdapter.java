/*
 * Shows search results as square cells in a staggered grid, and opens PostDetailActivity when a
 * cell is tapped. Each bind shows the cached bitmap, or the placeholder while the item loads its
 * image into the stored view. It then tags the image with the item's postID and attaches the
 * shared click listener, which reads that tag as "post_id". The last bound holder is kept for
 * profileImageCallback.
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
import com.galnonia.isitok.Activities.PostDetailActivity;
import com.galnonia.isitok.Activities.SearchActivity;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Classes.HomeFeedItem;

import java.util.List;

public class SearchRecyclerAdapter extends RecyclerView.Adapter {
    private int cellSize;
    private List<HomeFeedItem> posts;
    private Context context;
    private SearchActivity activity;
    private SearchGridViewHolder postHolder;
    private Boolean lockedAnimations;
    View.OnClickListener clickListener;

    public SearchRecyclerAdapter(List<HomeFeedItem> posts, Context context, SearchActivity act) {
        this.posts = posts;
        // This uses integer division; for example, 1080 px gives 360 px cells. It is read once at
        // construction.
        this.cellSize = Globals.ScreenWidth/3;
        this.context = context;
        this.activity = act;
        // One listener serves every cell and tells them apart only by each view's tag.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is started directly from the SearchActivity.
                Intent i = new Intent(activity, PostDetailActivity.class);
                i.putExtra("post_id", view.getTag().toString());
                activity.startActivity(i);
            }
        };
    }

    @Override
    public int getItemCount() {
        return this.posts.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        HomeFeedItem item = posts.get(position);

        SearchGridViewHolder _holder = (SearchGridViewHolder)holder;
        ViewGroup.LayoutParams params = _holder.postPic.getLayoutParams();
        params.height = cellSize;
        params.width = cellSize;

        if(item.postImage != null){
            _holder.postPic.setImageBitmap(item.postImage);
        } else {
            _holder.postPic.setImageBitmap(Globals.placeholder);
            item.post_view = _holder.postPic;
            // The view is stored on the item before getImage is called, so the item holds its
            // target when loading starts.
            item.getImage(this.context);
        }

        // The tag is reset on every bind, so a recycled cell opens the post it shows now, not the
        // one it showed before.
        _holder.postPic.setTag(posts.get(position).postID);
        _holder.postPic.setOnClickListener(clickListener);
        // This is overwritten on every bind, so it points to the cell bound last.
        this.postHolder = _holder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.post_grid_cell, parent, false);
        // The cast holds only when the RecyclerView's layout manager is a
        // StaggeredGridLayoutManager; setFullSpan(false) then keeps each cell within one column.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) v.getLayoutParams();
        layoutParams.height = this.cellSize;
        layoutParams.width = this.cellSize;

        layoutParams.setFullSpan(false);
        v.setLayoutParams(layoutParams);
        RecyclerView.ViewHolder viewHolder = new SearchGridViewHolder(v);

        return viewHolder;
    }

    class SearchGridViewHolder extends RecyclerView.ViewHolder{
        public View view_holder;
        public ImageView postPic;

        public SearchGridViewHolder(View viewHolder){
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
