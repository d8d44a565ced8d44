/*
 * Lists country dialing codes as rows of "name +code" with a checkbox, and reports a ticked row to
 * the country selector activity. Each bind passes the adapter into the ViewHolder. The
 * ViewHolder's checkbox listener calls setChecked, which marks the model selected and calls the
 * activity's setSelectedCountry. Unticking a box reports nothing, and nothing in this file sets
 * isSelected back to false on other models.
 */
package com.galnonia.isitok.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galnonia.R;
import com.galnonia.isitok.Activities.CountryCodeSelectorActivity;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Classes.PhoneCodeModel;

import java.util.ArrayList;

public class PhoneCodeAdapter extends RecyclerView.Adapter<PhoneCodeAdapter.ViewHolder> {
    private CountryCodeSelectorActivity act;
    private ArrayList<PhoneCodeModel> phoneCodes;
    private Context context;

    public PhoneCodeAdapter(ArrayList<PhoneCodeModel> phoneCodes, Context context, CountryCodeSelectorActivity act) {
        this.phoneCodes = phoneCodes;
        this.context = context;
        this.act = act;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return (phoneCodes != null ? phoneCodes.size() : 0);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setPhoneCode(phoneCodes.get(position), this);
        holder.phoneCodeText.setTypeface(Globals.getfont(context, Globals.fontType.semibold));
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.country_code_cell, parent, false);

        ViewHolder viewHolder = new ViewHolder(v);

        return viewHolder;
    }

    /**
     * This is called only from a checkbox listener when the box turns on. The isSelected flag it
     * sets is what later binds read, so scrolling away and back shows that row still ticked.
     */
    public void setChecked(PhoneCodeModel pc){
        Log.i("Phone Code Adapter", "Phone Code Model selected " + pc.countryName + " +" + pc.countryCode);
        pc.isSelected = true;
        act.setSelectedCountry(pc);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View v;
        public TextView phoneCodeText;
        private PhoneCodeModel phoneCodeModel;
        /**
         * Each bind overwrites this field and phoneCodeModel. The listener reads them when the box
         * is clicked, so it acts on whichever model was bound last.
         */
        private PhoneCodeAdapter theAdapter;

        public CheckBox isSelectedCheckBox;

        public ViewHolder(View v) {
            super(v);
            this.v = v;

            phoneCodeText = (TextView)v.findViewById(R.id.phoneCode);
            isSelectedCheckBox = (CheckBox)v.findViewById(R.id.isSelectedCheck);
        }

        public void setPhoneCode(PhoneCodeModel phoneCodeModel, PhoneCodeAdapter adapter){
            theAdapter = adapter;
            this.phoneCodeModel = phoneCodeModel;
            phoneCodeText.setText(phoneCodeModel.countryName + " +" + phoneCodeModel.countryCode);

            // Both branches clear the listener before setChecked. Otherwise, restoring a recycled
            // row's state would fire the previous listener and report a country the user did not
            // pick.
            if(this.phoneCodeModel.isSelected){
                isSelectedCheckBox.setOnCheckedChangeListener(null);
                isSelectedCheckBox.setChecked(true);
            } else {
                isSelectedCheckBox.setOnCheckedChangeListener(null);
                isSelectedCheckBox.setChecked(false);
            }

            isSelectedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only a change to checked is reported; clearing the box does nothing.
                    if (isChecked) theAdapter.setChecked(phoneCodeModel);
                }
            });
        }
    }
}
