/*
 * Shows notification settings as a list of rows, each with a label and an on/off switch, and
 * passes each toggle back to the owning activity. onCreateViewHolder inflates a cell, and the
 * ViewHolder finds its text and switch. onBindViewHolder fills the row from the setting at that
 * position, applies the medium font, and attaches a listener. That listener calls the activity's
 * setValue with the setting's key and "1" or "0". The row count is the size of the list the caller
 * passed in.
 */
package com.galnonia.isitok.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.galnonia.R;
import com.galnonia.isitok.Activities.NotificationSettingsActivity;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Classes.NotificationSettings;

import java.util.ArrayList;

public class NotificationSettingsAdapter extends RecyclerView.Adapter<NotificationSettingsAdapter.ViewHolder> {
    /**
     * The caller's list is kept by reference, so changes to it appear only after the adapter is
     * notified.
     */
    private ArrayList<NotificationSettings> notificationSettings;
    private NotificationSettingsActivity activity;
    private Context context;

    public NotificationSettingsAdapter(ArrayList<NotificationSettings> notificationSettings, Context context, NotificationSettingsActivity activity){

        this.notificationSettings = notificationSettings;
        this.context = context;
        this.activity = activity;
    }

    /**
     * This runs on every bind, so a recycled row always ends up with the medium face.
     */
    private void setTypefaces(NotificationSettingsAdapter.ViewHolder holder){
        holder.text.setTypeface(Globals.getfont(context, Globals.fontType.medium));
    }

    @Override
    public int getItemCount() {
        return notificationSettings.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final NotificationSettings notification = notificationSettings.get(position);

        // The previous bind's listener is dropped first, so setting a recycled row's switch never
        // writes to an older setting's key.
        holder.valueSwitch.setOnCheckedChangeListener(null);
        holder.setNotification(notification);
        setTypefaces(holder);

        holder.valueSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The setting is sent as text: "1" when the switch is on and "0" when it is off.
                String value = holder.valueSwitch.isChecked() ? "1" : "0";

                activity.setValue(notification.key, value);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_settings_cell, parent, false);

        ViewHolder viewHolder = new ViewHolder(v);

        return viewHolder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View v;
        public TextView text;
        public Switch valueSwitch;

        public ViewHolder(View v) {
            super(v);
            this.v = v;

            text = (TextView) v.findViewById(R.id.notification_text);
            valueSwitch = (Switch) v.findViewById(R.id.notification_value_switch);
        }

        public void setNotification(NotificationSettings notification) {
            text.setText(notification.text);
            // The bind clears the listener before this call, so showing the stored state here
            // never triggers setValue.
            valueSwitch.setChecked(notification.isActive());
        }
    }
}
