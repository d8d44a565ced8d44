/*
 * Lets the user pick one of five durations on a number picker and echoes the choice in minutes in
 * a text view. A separate handler opens or closes an expandable section.
 */
package com.galnonia.isitok.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.galnonia.R;
import com.galnonia.isitok.Helpers.BaseActivity;

public class ShareActivity extends BaseActivity {

    ExpandableRelativeLayout expandableLayout;

    private NumberPicker numberPicker;
    private TextView selectedTime;
    /**
     * The two arrays run in parallel: picker value i shows timeLabels[i] and maps to
     * timeMinutes[i], so they must keep the same length and order.
     */
    final String[] timeLabels ={"5 Dakika","15 Dakika","20 Dakika","30 Dakika","40 Dakika"};
    final Integer[] timeMinutes ={5,15,20,30,40};

    /**
     * Looks up the expandable section on each call and flips it between open and closed.
     */
    public void expandableButton1(View view) {
        expandableLayout = (ExpandableRelativeLayout) findViewById(R.id.expandableLayout1);
        expandableLayout.toggle();
    }

    @Override
    protected void onCreate(Bundle savedInstaceState) {
        super.onCreate(savedInstaceState);
        setContentView(R.layout.shareview);

        numberPicker =(NumberPicker) findViewById(R.id.numberPicker1);
        selectedTime =(TextView) findViewById(R.id.selectedTimetextView);

        numberPicker.setMinValue(0);
        // Picker values are indexes from 0 to 4 into the arrays; the third entry is value 2, shown
        // as "20 Dakika".
        numberPicker.setMaxValue(timeLabels.length - 1);
        numberPicker.setDisplayedValues(timeLabels);
        numberPicker.setWrapSelectorWheel(true);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                // i1 is the new value, and the text is rebuilt from timeMinutes. The text stays
                // unset until the picker first changes.
                selectedTime.setText(timeMinutes[i1]+" Dakika");
            }
        });

    }


}
