/*
 * Wraps a row view without looking up any children; ProfileRcycleViewAdapter creates it for its
 * post_trio rows.
 */
package com.galnonia.isitok.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class PostItemHolder extends RecyclerView.ViewHolder {

    public View holder;

    public PostItemHolder(View v) {
        super(v);
        holder = v;
    }
}
