/*
 * Holds the introduction image of one row, looked up once from the inflated item view so binding
 * code can set it without repeated findViewById calls.
 */
package com.galnonia.isitok.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.galnonia.R;

class IntroductionViewHolder extends RecyclerView.ViewHolder {
    public View view_holder;
    public ImageView introductionImage;
    private Context mContext;
    private View.OnClickListener imageClickListener;

    public IntroductionViewHolder(View v, Context context) {
        super(v);
        mContext = context ;
        view_holder = v;
        introductionImage = v.findViewById(R.id.introduction_image);
    }
}
