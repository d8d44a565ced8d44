/*
 * Adapter for a ranking list whose first two rows are fixed: a header image, then a tab row with a
 * weekly and a monthly tab. Every later row is one user from the currently shown ChartWalkMeta.
 * Binding the tab row wires its tabs to menuClicked, which swaps currentMeta between the weekly
 * and monthly data. The first Monthly click asks the activity to fetch that data, and the activity
 * later delivers it through setMonthlyMeta. emptyFeed clears the list when the selected type has
 * no data. User rows open a post or a profile through the activity, using IDs stored as view tags.
 */
package com.galnonia.isitok.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galnonia.R;
import com.galnonia.isitok.Activities.ChartWalkActivity;
import com.galnonia.isitok.Activities.OtherProfileActivity;
import com.galnonia.isitok.Activities.PostDetailActivity;
import com.galnonia.isitok.Classes.ChartWalkMeta;
import com.galnonia.isitok.Classes.ChartWalkTabController;
import com.galnonia.isitok.Classes.ChartWalkType;
import com.galnonia.isitok.Classes.ChartWalkUsersInfo;
import com.galnonia.isitok.Classes.Globals;

import java.util.HashMap;

public class ChartWalkRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context mContext;
    private ChartWalkActivity activity;
    /**
     * Null until the first tab click; emptyFeed and setMonthlyMeta compare against it to decide
     * whether to refresh the screen.
     */
    private ChartWalkType currentType;
    private ChartWalkMeta weeklyMeta;
    private ChartWalkMeta monthlyMeta;
    /**
     * Source of the user rows; when null, only the two fixed rows are shown.
     */
    private ChartWalkMeta currentMeta;
    /**
     * Index matches tab position: 0 selects Weekly, 1 selects Monthly.
     */
    Runnable tabClickActions[];
    private View.OnClickListener profileClickListener;
    private View.OnClickListener postClickListener;
    /**
     * Limits the automatic click(0) to the first bind of the tab row.
     */
    private boolean initialLoad = false;

    public ChartWalkRecyclerAdapter(ChartWalkMeta _weeklyMeta, Context _context, ChartWalkActivity _activity) {
        super();
        this.weeklyMeta = _weeklyMeta;
        this.mContext = _context;
        this.activity = _activity;
        this.currentMeta = this.weeklyMeta;
    }

    /**
     * Row types are by position: 0 is the header, 1 is the tabs and anything from 2 onwards is a
     * user row.
     */
    @Override
    public int getItemViewType(int position) {
        int cellType = 0;
        switch (position) {
            case 0:
                cellType = 0;
                break;
            case 1:
                cellType = 1;
                break;
            default:
                cellType = 2;
                break;
        }
        return cellType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        switch (viewType) {
            case 0:
                View imageView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.chartwalk_top_image, parent, false);
                vh = new ChartWalkTopHeaderViewHolder(imageView);
                break;
            case 1:
                View tabView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.chart_walk_tabs_part, parent, false);
                vh = new ChartWalkTabViewHolder(tabView, this);
                break;

            default:
                View userView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.chartwalk_user_cell, parent, false);
                vh = new ChartWalkUserViewHolder(userView);
                break;
        }

        return vh;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {

            case 0:
                break;
            case 1:

                // The actions and the controller are rebuilt on every bind of the tab row.
                tabClickActions = new Runnable[2];
                tabClickActions[0] = new Runnable() {
                    @Override
                    public void run() {
                        menuClicked(ChartWalkType.Weekly);
                    }
                };
                tabClickActions[1] = new Runnable() {
                    @Override
                    public void run() {
                        menuClicked(ChartWalkType.Monthly);
                    }
                };
                ChartWalkTabController controller = new ChartWalkTabController(((LinearLayout) ((ChartWalkTabViewHolder) holder).tabView ),tabClickActions );
                // Later rebinds, such as when the tab row scrolls back into view, don't click
                // again, so the selected tab isn't reset to Weekly.
                if (!initialLoad) {
                    controller.click(0);
                    initialLoad = true;
                }
                break;
            default:
                ChartWalkUserViewHolder user = (ChartWalkUserViewHolder) holder;
                // User rows start at position 2, so for example position 5 reads users index 3.
                ChartWalkUsersInfo member = currentMeta.users.get(position - 2);

                // Hidden first so every bind starts from the same state; setUser then sets the
                // icon's final visibility.
                user.userTypeIcon.setVisibility(View.GONE);
                user.setUser(member, mContext, position);
                user.coefficientTV.setTypeface(Globals.getfont(mContext, Globals.fontType.medium));
                user.userNameTV.setTypeface(Globals.getfont(mContext, Globals.fontType.reguler));
                user.pointTV.setTypeface(Globals.getfont(mContext, Globals.fontType.medium));


                // Both listeners read the ID from the clicked view's tag, so the same listener
                // body serves any row; they are recreated on every bind.
                profileClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, OtherProfileActivity.class);
                        intent.putExtra("user_id", view.getTag().toString());
                        activity.startIntent(intent);
                    }
                };

                postClickListener= new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, PostDetailActivity.class);
                        intent.putExtra("post_id", view.getTag().toString());
                        activity.startIntent(intent);
                    }
                };

                //region usersAction
                user.userImage.setTag(member.postID);
                user.userImage.setOnClickListener(postClickListener);


                user.userNameTV.setTag(member.userID);
                user.userNameTV.setOnClickListener(profileClickListener);


                break;
        }

    }

    @Override
    public int getItemCount() {
        // Two fixed rows plus one per user; for example, 10 users give 12 rows.
        return currentMeta == null ? 2 : 2 + currentMeta.users.size();


    }

    /**
     * Clears the screen only when the given type has no loaded data and is also the selected type.
     * A missing Monthly result while Weekly is showing leaves the list untouched.
     */
    public void emptyFeed(ChartWalkType type) {
        switch (type) {
            case Weekly:
                if (weeklyMeta == null) {
                    /*
                    Eğer Ekrandaki Fragment da yeterli içerik yoksa ve yüklediğimiz içerik de yoksa listeyi boşaltıyoruz.
                    Bu şekilde altta tekrar veri var uyarısı çıkansa çıkmayacak.
                    */
                    if (currentType == type) {
                        currentMeta = null;
                        notifyDataSetChanged(); // Clear Screen
                    }
                }
                break;
            case Monthly:
                if (monthlyMeta == null) {
                    if (currentType == type) {
                        currentMeta = null;
                        notifyDataSetChanged(); // Clear Screen
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Always stores the data, but refreshes the list only if Monthly is still selected. A response
     * that arrives after switching back to Weekly is kept for later without replacing the shown
     * list.
     */
    public void setMonthlyMeta(ChartWalkMeta _monthlyMeta) {
        this.monthlyMeta = _monthlyMeta;
        if (currentType == ChartWalkType.Monthly) {
            currentMeta = monthlyMeta;
            notifyDataSetChanged();
        }
    }

    public void menuClicked(ChartWalkType type) {
        switch (type) {
            case Weekly:
                Log.i("CWRecyclerAdapter", "Weekly ChartWalk clicked");
                currentType = ChartWalkType.Weekly;
                activity.currentType = ChartWalkType.Weekly;
                // The automatic first click comes while the tab row binds, when the list already
                // shows weeklyMeta; only a switch back from Monthly refreshes the list.
                if (currentMeta != weeklyMeta) {
                    currentMeta = weeklyMeta;
                    notifyDataSetChanged();
                }
                break;
            case Monthly:
                Log.i("CWRecyclerAdapter", "Monthly ChartWalk clicked ");
                currentType = ChartWalkType.Monthly;
                activity.currentType = ChartWalkType.Monthly;
                // With no monthly data yet, it requests page 1 from the activity, and the list
                // keeps its current rows until setMonthlyMeta delivers the result.
                if (monthlyMeta == null) {
                    Log.i("CWRecyclerAdapter", "Page " + "3" + " fetching ");
                    HashMap<String, String> params = new HashMap<>();
                    params.put("page", "" + 1);
                    activity.GetMonthlyList(params);
                } else {
                    Log.i("CWRecyclerAdapter", " Meta already fetched");

                    currentMeta = monthlyMeta;
                    notifyDataSetChanged();
                }
                break;
        }
    }

    public static class ChartWalkTopHeaderViewHolder extends RecyclerView.ViewHolder {

        public View rootView;

        public ChartWalkTopHeaderViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;

        }
    }

    public static class ChartWalkTabViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        View tabView;

        /**
         * Keeps the tab_view child, which onBindViewHolder casts to LinearLayout for the tab
         * controller.
         */
        public ChartWalkTabViewHolder(View itemView, ChartWalkRecyclerAdapter adapter) {
            super(itemView);

            rootView = itemView;
            tabView = itemView.findViewById(R.id.tab_view);


        }
    }


    public static class ChartWalkUserViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        private ImageView userImage;
        private TextView userNameTV, pointTV, coefficientTV;
        public ImageView userTypeIcon;
        public ImageView coefficient;

      public ChartWalkUserViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            userImage = (ImageView) itemView.findViewById(R.id.userImage);
            userNameTV = (TextView) itemView.findViewById(R.id.username);
            userTypeIcon = (ImageView) itemView.findViewById(R.id.userTypeimageView);
            pointTV = (TextView) itemView.findViewById(R.id.point);
            coefficientTV = (TextView)itemView.findViewById(R.id.coefficientText);
            coefficient = (ImageView) itemView.findViewById(R.id.coefficient);
        }


        /**
         * Sizes the image to a tenth of the screen width on both sides and puts that size into the
         * photo URL. For example, a width of 1080 gives 108, so "__W__x__H__" becomes "108x108".
         */
        public void setUser(ChartWalkUsersInfo _user, Context context, int position) {

            // user: image userName Point

            RequestOptions options = new RequestOptions();
            int cWidth = Globals.ScreenWidth / 10;
            options.override(cWidth, cWidth);
            options.placeholder(R.drawable.placeholder);
            ViewGroup.LayoutParams params = userImage.getLayoutParams();

            params.width = cWidth;
            params.height = cWidth;
            userImage.setLayoutParams(params);

            if (_user.photoURL != null) {
                String widthheightString = cWidth + "x" + cWidth;

                String combinedImageURL = _user.photoURL.replace("__W__x__H__", widthheightString);

                // An IllegalArgumentException from Glide is ignored, leaving the image unloaded
                // for that bind.
                try {
                    Glide
                            .with(context)
                            .load(combinedImageURL)
                            .apply(options)
                            .into(userImage);

                } catch (IllegalArgumentException e) {
                }
            }
            else {
                // No photo: the load a recycled row made for its earlier user is cleared.
                Glide.with(context).clear(userImage);
            }
            if (_user.userName != null)
                userNameTV.setText(_user.userName);
            if (_user.score != null) {
                pointTV.setText(_user.score);
            }

            // The rank shown is position minus 1, so the first user row at position 2 shows 1.
            coefficientTV.setText(String.valueOf(position-1));




           // Only rank 1 gets first_coefficient; ranks 2 and above get second_coefficent.
           if (position-1>1) {

               coefficient.setImageResource(R.drawable.second_coefficent);
           }
           else
           {
               coefficient.setImageResource(R.drawable.first_coefficient);
           }





            // Type "user" hides the icon but keeps its space; any other type shows it, with the
            // image chosen by Globals.setUserTypeIcon.
            if (_user.userType.equals("user"))
                userTypeIcon.setVisibility(View.INVISIBLE);
            else {
                userTypeIcon.setVisibility(View.VISIBLE);
                Globals.setUserTypeIcon(userTypeIcon, _user.userType);

            }

        }
    }

}
