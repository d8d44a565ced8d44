// Stand-in for Google Places' PlaceFilter (com.google.android.gms.location.places), which no
// registry serves: which places PlaceDetectionClient.getCurrentPlace may answer; this stand-in has
// no filters.
package com.google.android.gms.location.places;

public final class PlaceFilter {
}
