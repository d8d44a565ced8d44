/*
 * Mutable holder for one geographic area: an identifier, a latitude and longitude, an integer
 * radius, and two int flags for entered and active. Each value is set separately through its
 * setter. toString renders all six fields.
 */
package com.pelteno.insider.models;

public class LocationModel {
    private String mIdentifier;
    private int mIsEntered;
    /**
     * An int, so a fractional radius cannot be stored here.
     */
    private int mRadius;
    private int mActive;
    private double mLatitude;
    private double mLongitude;

    public int getActive() {
        return mActive;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public int getRadius() {
        return mRadius;
    }

    /**
     * Returns the entered flag as an int rather than a boolean, so callers compare it against
     * whatever numeric values the setters were given.
     */
    public int isEntered() {
        return mIsEntered;
    }

    public void setActive(int mActive) {
        this.mActive = mActive;
    }

    public void setIdentifier(String mIdentifier) {
        this.mIdentifier = mIdentifier;
    }

    public void setIsEntered(int mIsEntered) {
        this.mIsEntered = mIsEntered;
    }

    public void setLatitude(double mLatitude) {
        this.mLatitude = mLatitude;
    }

    public void setLongitude(double mLongitude) {
        this.mLongitude = mLongitude;
    }

    public void setRadius(int mRadius) {
        this.mRadius = mRadius;
    }

    @Override
    public String toString() {
        return "LocationModel{" +
                "mIdentifier='" + mIdentifier + '\'' +
                ", mIsEntered=" + mIsEntered +
                ", mRadius=" + mRadius +
                ", mActive=" + mActive +
                ", mLatitude=" + mLatitude +
                ", mLongitude=" + mLongitude +
                '}';
    }
}
