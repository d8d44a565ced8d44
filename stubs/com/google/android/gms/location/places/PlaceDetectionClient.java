// Stand-in for Google Places' PlaceDetectionClient (com.google.android.gms.location.places), which
// no registry serves. The device's place is the last location LocationManager knows (GPS, else
// network); the places near it come from the app's server (see Places.fetch).
package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class PlaceDetectionClient {

    private final Context context;

    PlaceDetectionClient(Context context) {
        this.context = context;
    }

    /**
     * Needs the location permission. The task fails when no location is known yet or the server
     * can't be read; its listeners run on the main thread.
     */
    public Task<PlaceLikelihoodBufferResponse> getCurrentPlace(PlaceFilter filter) {
        final TaskCompletionSource<PlaceLikelihoodBufferResponse> source = new TaskCompletionSource<>();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location == null) {
            source.setException(new IllegalStateException("No location known yet"));
            return source.getTask();
        }
        final String path = "nearby?lat=" + location.getLatitude() + "&lng=" + location.getLongitude();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(new PlaceLikelihoodBufferResponse(Places.fetch(path)));
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        }).start();
        return source.getTask();
    }
}
