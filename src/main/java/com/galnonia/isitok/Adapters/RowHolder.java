/*
 * Holds one three-post row of profile_post_row for PostAdapter: three images, each with its own
 * badge, found by id. The constructor sizes each image to a third of the screen width so three fit
 * across.
 */
package com.galnonia.isitok.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galnonia.R;
import com.galnonia.isitok.Classes.Globals;

class RowHolder extends RecyclerView.ViewHolder {
    public ImageView img1;
    public ImageView img2;
    public ImageView img3;
    public ImageView badge1;
    public ImageView badge2;
    public ImageView badge3;

    public View view_holder;

    public RowHolder(View itemView) {
        super(itemView);
        // The cast requires the row's root to be a ViewGroup, although it is stored as a plain
        // View.
        view_holder = (ViewGroup)itemView;

        img1=(ImageView)view_holder.findViewById(R.id.img1);
        img2=(ImageView)view_holder.findViewById(R.id.img2);
        img3=(ImageView)view_holder.findViewById(R.id.img3);
        badge1 = (ImageView)view_holder.findViewById(R.id.badge1);
        badge2 = (ImageView)view_holder.findViewById(R.id.badge2);
        badge3 = (ImageView)view_holder.findViewById(R.id.badge3);
        ViewGroup.LayoutParams params = img1.getLayoutParams();
        // The width is computed in floating point and then truncated. For example, 1080 gives 360,
        // and 1000 gives 333, so the three images cover 999 px. The badges are not resized.
        params.height=(int)(Globals.ScreenWidth*(1f/3f));
        params.width=(int)(Globals.ScreenWidth*(1f/3f));
        ViewGroup.LayoutParams params2 = img2.getLayoutParams();
        params2.height=(int)(Globals.ScreenWidth*(1f/3f));
        params2.width=(int)(Globals.ScreenWidth*(1f/3f));
        ViewGroup.LayoutParams params3 = img3.getLayoutParams();
        params3.height=(int)(Globals.ScreenWidth*(1f/3f));
        params3.width=(int)(Globals.ScreenWidth*(1f/3f));
    }
}
