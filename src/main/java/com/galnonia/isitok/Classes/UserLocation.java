package com.galnonia.isitok.Classes;

/**
 * A place the user can attach to a new post. isSelected marks the one chosen in the list.
 */
public class UserLocation {
    public double latitude;
    public double longitude;
    public String name;
    public boolean isSelected = false;

    public UserLocation(double latitude, double longitude, String name) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
    }
}
