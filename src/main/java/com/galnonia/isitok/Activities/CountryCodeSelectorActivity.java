/*
 * Lists the phone codes held by the shared CountryPhoneCodeHelper instance and closes when one is
 * picked. The adapter receives this activity so that a tap can call setSelectedCountry, which
 * moves the helper's selection to the tapped entry, calls update() and finishes.
 */
package com.galnonia.isitok.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.galnonia.R;
import com.galnonia.isitok.Adapters.PhoneCodeAdapter;
import com.galnonia.isitok.Classes.PhoneCodeModel;
import com.galnonia.isitok.Helpers.CountryPhoneCodeHelper;

import java.util.ArrayList;

public class CountryCodeSelectorActivity extends AppCompatActivity {

    private RecyclerView phoneCodeRecyclerView;
    private ArrayList<PhoneCodeModel> phoneCodes;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_code_selector);

        backButton = (ImageView)findViewById(R.id.back_Btn);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // The adapter is given the helper's own list rather than a new one.
        this.phoneCodes = CountryPhoneCodeHelper.getInstance().phoneCodes;

        phoneCodeRecyclerView = (RecyclerView)findViewById(R.id.phoneCodeRecyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        phoneCodeRecyclerView.setLayoutManager(layoutManager);

        PhoneCodeAdapter phoneCodeAdapter = new PhoneCodeAdapter(this.phoneCodes,this,this);
        phoneCodeRecyclerView.setAdapter(phoneCodeAdapter);



    }


    public void setSelectedCountry(PhoneCodeModel selectedCountry){
        // The previous selection is cleared first, so the helper must already hold a non-null
        // selectedPhoneCode when this runs.
        CountryPhoneCodeHelper.getInstance().selectedPhoneCode.isSelected = false;
        CountryPhoneCodeHelper.getInstance().selectedPhoneCode = selectedCountry;
        CountryPhoneCodeHelper.getInstance().update();
        finish();
    }
}
