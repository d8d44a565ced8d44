// Stand-in for Google Places' PlaceLikelihood (com.google.android.gms.location.places), which no
// registry serves: one of the places where the device may be.
package com.google.android.gms.location.places;

public class PlaceLikelihood {

    private final Place place;

    PlaceLikelihood(Place place) {
        this.place = place;
    }

    public Place getPlace() {
        return place;
    }
}
