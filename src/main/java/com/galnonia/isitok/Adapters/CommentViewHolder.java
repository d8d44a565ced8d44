/*
 * Holds the views of one comment cell, looked up once by ID when the row is inflated, so
 * CommentRecyclerAdapter can set them directly on each bind without searching the view tree again.
 */
package com.galnonia.isitok.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnonia.R;

class CommentViewHolder extends RecyclerView.ViewHolder {
    public ImageView commentUserImage;
    public TextView commentUserName;
    public TextView commentText;
    public TextView commentDate;
    public ImageView commentImage;
    public TextView replyBtn;
    public LinearLayout replyHolder;

    public View view_holder;
    public ImageView userTypeIconimageView;
    public LinearLayout userCommentContainer;

    /**
     * Every ID must exist in the commentcell layout that CommentRecyclerAdapter inflates, or the
     * matching field stays null. The public fields are then read and written by the adapter during
     * binding.
     */
    public CommentViewHolder(View itemView) {


        super(itemView);

        view_holder = itemView;

        replyHolder = itemView.findViewById(R.id.bottom_container);

        userTypeIconimageView = itemView.findViewById(R.id.userTypeIconimageView);
        userCommentContainer = itemView.findViewById(R.id.userCommentContainer);
        commentUserImage = itemView.findViewById(R.id.commentProfile_pic);
        commentText = itemView.findViewById(R.id.commetTextView);
        commentDate = itemView.findViewById(R.id.commentDataTextView);
        commentUserName = itemView.findViewById(R.id.commentUserNameTextView);
        replyBtn = itemView.findViewById(R.id.replyButton);
        commentImage = itemView.findViewById(R.id.commentImageView);
    }
}
