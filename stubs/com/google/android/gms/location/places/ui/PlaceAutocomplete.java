// Stand-in for Google Places' PlaceAutocomplete (com.google.android.gms.location.places.ui), which
// no registry serves. Its IntentBuilder opens the stand-in's search screen,
// PlaceAutocompleteActivity (declared in the app's manifest), which searches the app's server (see
// Places.fetch) and hands back the place the user picks.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlaceAutocomplete {

    public static final int MODE_FULLSCREEN = 1;

    /** The result code of the search screen when the places could not be read. */
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    static final String EXTRA_NAME = "place_name";
    static final String EXTRA_LAT = "place_lat";
    static final String EXTRA_LNG = "place_lng";
    static final String EXTRA_STATUS = "status_message";

    public static Place getPlace(Context context, Intent intent) {
        return new Place(intent.getStringExtra(EXTRA_NAME),
                new LatLng(intent.getDoubleExtra(EXTRA_LAT, 0), intent.getDoubleExtra(EXTRA_LNG, 0)));
    }

    public static Status getStatus(Context context, Intent intent) {
        return new Status(CommonStatusCodes.ERROR, intent.getStringExtra(EXTRA_STATUS));
    }

    public static class IntentBuilder {

        /** The stand-in's search screen always fills the screen, whatever the mode. */
        public IntentBuilder(int mode) {
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(activity, PlaceAutocompleteActivity.class);
        }
    }
}
