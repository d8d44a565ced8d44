/*
 * Pairs a country name with its phone code and a selection flag.
 */
package com.galnonia.isitok.Classes;

public class PhoneCodeModel {
    public int index;
    public String countryName;
    public String countryCode;
    public Boolean isSelected = false;

    public PhoneCodeModel(String name, String code){
        this.countryName = name;
        this.countryCode =code;
        // Only the exact name "TR" starts selected, and a null name throws here.
        if(countryName.equals("TR"))
            isSelected = true;
    }
}
