package com.galnonia.isitok.Classes;

/**
 * The location of a post as the server sends it: id, coordinates and the place name.
 */
public class LocationClass {
    public String id;
    public double latitude;
    public double longitude;
    public String name;

    public LocationClass(String id, double latitude, double longitude, String name) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
    }
}
