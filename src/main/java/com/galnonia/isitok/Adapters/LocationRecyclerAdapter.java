/*
 * Lists location choices for EditPostActivity below a fixed first row that opens the place picker.
 * Row 0 is that search row and row n shows locations[n - 1], which is why getItemCount adds one.
 * Tapping a location moves the isSelected flag to it and reports it to the activity. It then
 * rebinds every row so each ViewHolder repaints its background from the flag.
 */
package com.galnonia.isitok.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnonia.R;
import com.galnonia.isitok.Activities.EditPostActivity;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Classes.UserLocation;

import java.util.ArrayList;

public class LocationRecyclerAdapter extends RecyclerView.Adapter<LocationRecyclerAdapter.ViewHolder> {

    private ArrayList<UserLocation> locations;
    private Context context;
    private EditPostActivity editPostActivity;
    /**
     * The location last chosen through this adapter; its flag is cleared when another one is
     * chosen.
     */
    private UserLocation selectedLocation;

    public LocationRecyclerAdapter(ArrayList<UserLocation> locations, Context context, EditPostActivity editPostActivity) {
        this.locations = locations;
        this.context = context;
        this.editPostActivity = editPostActivity;
    }

    @Override
    public int getItemCount() {
        return locations.size() + 1;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        if (position == 0){
            holder.locationText.setText("Konum Ara");
            holder.setSelected(false);
            holder.locationText.setTypeface(Globals.getfont(context, Globals.fontType.medium));
            holder.v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Flashes the selected colour for 300 ms as tap feedback; the Handler uses the
                    // main looper because click callbacks run there. The picker opens at once, not
                    // after the delay.
                    holder.setSelected(true);

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.setSelected(false);
                        }
                    }, 300);
                    editPostActivity.openPlacePicker();

                }
            });
        } else {
            // Offset by one because row 0 is the search row, so position 1 binds locations[0].
            final UserLocation location = locations.get(position - 1);
            holder.setLocation(location);
            holder.locationText.setTypeface(Globals.getfont(context, Globals.fontType.medium));

            holder.v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedLocation != null) {
                        selectedLocation.isSelected = false;
                    }

                    location.isSelected = true;
                    selectedLocation = location;
                    editPostActivity.setLocation(selectedLocation);
                    // A full refresh is used because the previously selected row may be anywhere
                    // in the list; rebinding repaints it from its cleared flag.
                    LocationRecyclerAdapter.this.notifyDataSetChanged();
                }
            });

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.post_tag_cell, viewGroup, false);

        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View v;

        public TextView locationText;
        public UserLocation location;

        public ViewHolder(View v) {
            super(v);
            this.v = v;
            locationText = v.findViewById(R.id.post_tag_text);
        }

        public void setLocation(UserLocation location) {
            this.location = location;
            locationText.setText(this.location.name);
            setSelected(this.location.isSelected);
        }

        /**
         * Only the background colour shows the state: one colour when selected, grey otherwise. A
         * null Boolean would throw when unboxed.
         */
        public void setSelected(Boolean selected) {
            if (selected) {
                v.setBackgroundColor(Color.parseColor("#fb007f"));
            } else {
                v.setBackgroundColor(Color.parseColor("#b3b3b3"));
            }
        }
    }
}
