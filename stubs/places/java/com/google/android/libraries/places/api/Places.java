// Stand-in for Google Places' com.google.android.libraries.places.api.Places (not served by any registry):
// only the members the app calls; the client answers from the local gazetteer.
package com.google.android.libraries.places.api;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.Gazetteer;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.PlaceLikelihood;
import com.google.android.libraries.places.api.net.FindCurrentPlaceRequest;
import com.google.android.libraries.places.api.net.FindCurrentPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Places {

    private static boolean initialized;

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Unlike the Places SDK, this client works even if initialize was never called (the SDK throws
     * IllegalStateException then), and findCurrentPlace ignores the request, returning every
     * gazetteer entry, nearest first when an enabled provider has a last known location, and in
     * file order otherwise, including when location permission is missing.
     */
    public static PlacesClient createClient(Context context) {
        final Context appContext = context.getApplicationContext();
        return new PlacesClient() {
            @Override
            public Task<FindCurrentPlaceResponse> findCurrentPlace(FindCurrentPlaceRequest request) {
                try {
                    final Location here = lastKnownLocation(appContext);
                    List<Place> places = new ArrayList<>(Gazetteer.load());
                    if (here != null) {
                        Collections.sort(places, new Comparator<Place>() {
                            @Override
                            public int compare(Place a, Place b) {
                                return Float.compare(distance(here, a), distance(here, b));
                            }
                        });
                    }
                    List<PlaceLikelihood> likelihoods = new ArrayList<>();
                    for (Place place : places) {
                        likelihoods.add(PlaceLikelihood.newInstance(place));
                    }
                    return Tasks.forResult(FindCurrentPlaceResponse.newInstance(likelihoods));
                } catch (Exception e) {
                    return Tasks.forException(e);
                }
            }
        };
    }

    private static Location lastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) return location;
            }
        } catch (SecurityException ignored) {
        }
        return null;
    }

    private static float distance(Location here, Place place) {
        float[] result = new float[1];
        Location.distanceBetween(here.getLatitude(), here.getLongitude(),
                place.getLatLng().latitude, place.getLatLng().longitude, result);
        return result[0];
    }
}
