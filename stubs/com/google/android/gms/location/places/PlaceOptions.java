// Stand-in for Google Places' PlaceOptions (com.google.android.gms.location.places), which no
// registry serves: options for Places' clients; this stand-in has none.
package com.google.android.gms.location.places;

public final class PlaceOptions {
}
