// Stand-in for Google Places' Places (com.google.android.gms.location.places), which no registry
// serves. Its places come from the app's server: GET <server>/api/places/nearby?lat=&lng= and
// <server>/api/places/search?query=, answering {"places":[{"id","name","lat","lng","address"}]}.
package com.google.android.gms.location.places;

import android.content.Context;

import com.galnonia.isitok.Helpers.App;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Places {

    public static PlaceDetectionClient getPlaceDetectionClient(Context context, PlaceOptions options) {
        return new PlaceDetectionClient(context);
    }

    /**
     * Reads the places the server answers for the given path under api/places/ (e.g.
     * "search?query=park"). Blocks: call it off the main thread. The stand-in's search screen
     * (places.ui) uses it too.
     */
    public static List<Place> fetch(String path) throws IOException, JSONException {
        URL url = new URL(App.server("https://www.app-host.example") + "/api/places/" + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("places: HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            JSONArray array = new JSONObject(body.toString("UTF-8")).getJSONArray("places");
            List<Place> places = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject place = array.getJSONObject(i);
                places.add(new Place(place.getString("name"),
                        new LatLng(place.getDouble("lat"), place.getDouble("lng"))));
            }
            return places;
        } finally {
            connection.disconnect();
        }
    }
}
