/*
 * Shows a profile's posts as a grid of three-image rows, and asks for the next page when the extra
 * final row is bound. Either the OtherProfileActivity constructor or the ProfileFragment one is
 * used. Each builds a click listener that opens PostDetailActivity with the tapped image's tag as
 * "post_id". Callers append to the public posts list. Row i shows posts 3i to 3i+2 and hides any
 * slot past the end.
 */
package com.galnonia.isitok.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnonia.R;
import com.galnonia.isitok.Activities.OtherProfileActivity;
import com.galnonia.isitok.Activities.PostDetailActivity;
import com.galnonia.isitok.Classes.PostItem;
import com.galnonia.isitok.Fragments.ProfileFragment;

import java.util.ArrayList;

public class PostAdapter extends RecyclerView.Adapter<RowHolder> {
    /**
     * The caller fills this list; the adapter only reads its items and its size.
     */
    public ArrayList<PostItem> posts;
    Context context;
    /**
     * This is the last page number requested, starting at 1. It is increased before each getNext
     * call, so the first request asks for page 2.
     */
    int page;
    /**
     * posts.size() when the next page was last asked for: the extra row asks again only after the
     * list has grown, so an empty last page ends the paging.
     */
    int requestedSize;
    ProfileFragment profileFragment;
    OtherProfileActivity profileActivity;
    Activity activity;
    public static String tag = "PostAdapter";

    public PostAdapter(OtherProfileActivity act, Context context) {
        profileActivity = act;
        page = 1;
        posts = new ArrayList<>();
        this.context = context;
        // The tag read on click is the post id set on the image during bind.
        lis = new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(PostAdapter.this.context, PostDetailActivity.class);
                intent.putExtra("post_id", view.getTag().toString());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                profileActivity.startActivity(intent);
            }
        };
    }

    public PostAdapter(ProfileFragment frag,Context context,Activity activity) {
       // This constructor leaves profileActivity null, so the getNext call in onBindViewHolder
       // throws and falls through to the fragment.
       this.activity=activity;

        page=1;
        this.context = context;
        profileFragment = frag;
        posts = new ArrayList<>();
        lis = new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(PostAdapter.this.context, PostDetailActivity.class);
                intent.putExtra("post_id", view.getTag().toString());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PostAdapter.this.activity.startActivity(intent);
            }
        };
    }
    View.OnClickListener lis;

    @Override
    public RowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Log.i(tag,"create");
        View itemView = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.profile_post_row, viewGroup, false);

        return new RowHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RowHolder viewHolder, int i) {
        // Each row shows three posts, with a verified badge where applicable
        Log.i("adaptertest",i+"");
        // j is the index of the row's first post; for example, row 2 covers posts 6, 7 and 8.
        int j = i*3;
        Log.i("checkbot",(j+2)+"  "+(posts.size()-1));
        // Row size/3 is the extra last row counted by getItemCount. Binding it with a non-empty
        // list that grew since the last request requests the next page.
        if(i==posts.size()/3&&posts.size()!=0&&posts.size()>requestedSize){
            Log.i("bottom",i+"");
            // For example, with 9 posts getItemCount is 4 and row 3 is the extra row. Binding it
            // sets requestedSize to 9 and raises page from 1 to 2. It will not ask again until
            // more than 9 posts are held.
            requestedSize=posts.size();
            page++;
            // The activity path is tried first. If it throws, including when profileActivity is
            // null, the fragment is asked instead.
            try{
                profileActivity.getNext(page);
            }catch(Exception e){
                profileFragment.getNext(page);
            }

        }
        // Any failure while filling a slot, such as an index past the end of posts, goes to the
        // catch, which hides that image and its badge.
        try {
            PostItem pos = posts.get(j);

            pos.getImage(viewHolder.img1, context);//get the image

            viewHolder.img1.setTag(pos.id);
            viewHolder.img1.setOnClickListener(lis);
            viewHolder.img1.setVisibility(View.VISIBLE);

            //---------verified comment-----------

            if (pos.verified_user_comment != null) {
                // The badge shows only when verified_user_comment is exactly "1"; null or any
                // other value hides it.
                if (pos.verified_user_comment.equals("1")) {
                    viewHolder.badge1.setVisibility(View.VISIBLE);
                    viewHolder.badge1.setImageResource(R.drawable.verifiedicon);
                }
                else viewHolder.badge1.setVisibility(View.INVISIBLE);
            }
            else viewHolder.badge1.setVisibility(View.INVISIBLE);
        } catch (Exception e){
            // Only the first slot logs its failure; the other two slots hide quietly.
            Log.e(tag, e.getMessage());
            viewHolder.img1.setVisibility(View.INVISIBLE);
            viewHolder.badge1.setVisibility(View.INVISIBLE);
        }
        try{
            // The second slot follows the same rules as the first, using index j+1.
            PostItem pos = posts.get(j+1);

            pos.getImage(viewHolder.img2, context);
            viewHolder.img2.setTag(pos.id);
            viewHolder.img2.setOnClickListener(lis);
            viewHolder.img2.setVisibility(View.VISIBLE);

            //---------verified comment---------

            if (pos.verified_user_comment != null) {

                if (pos.verified_user_comment.equals("1")) {
                    viewHolder.badge2.setVisibility(View.VISIBLE);
                    viewHolder.badge2.setImageResource(R.drawable.verifiedicon);
                }
                else viewHolder.badge2.setVisibility(View.INVISIBLE);

            }
            else viewHolder.badge2.setVisibility(View.INVISIBLE);
        } catch (Exception e){
            viewHolder.img2.setVisibility(View.INVISIBLE);
            viewHolder.badge2.setVisibility(View.INVISIBLE);
        }
        try{
            // The third slot follows the same rules, using index j+2.
            PostItem pos = posts.get(j+2);

            pos.getImage(viewHolder.img3, context);
            viewHolder.img3.setTag(pos.id);
            viewHolder.img3.setOnClickListener(lis);
            viewHolder.img3.setVisibility(View.VISIBLE);

            //----------verified comment----------
            if (pos.verified_user_comment != null) {

                if (pos.verified_user_comment.equals("1")) {
                    viewHolder.badge3.setVisibility(View.VISIBLE);
                    viewHolder.badge3.setImageResource(R.drawable.verifiedicon);
                }
                else viewHolder.badge3.setVisibility(View.INVISIBLE);
            }
            else viewHolder.badge3.setVisibility(View.INVISIBLE);
        } catch (Exception e){
            viewHolder.img3.setVisibility(View.INVISIBLE);
            viewHolder.badge3.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // This is one row more than the number of full rows. For example, 7 posts give 3 rows, the
        // last showing one image. 9 posts give 4 rows, the last one empty, and that empty row is
        // what triggers paging.
        return posts.size()/3+1;
    }


}
