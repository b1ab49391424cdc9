// Stand-in for Google Places' com.google.android.libraries.places.api.model.PlaceLikelihood (not served by any
// registry): only the members the app calls.
package com.google.android.libraries.places.api.model;

public class PlaceLikelihood {

    private final Place place;

    private PlaceLikelihood(Place place) {
        this.place = place;
    }

    public static PlaceLikelihood newInstance(Place place) {
        return new PlaceLikelihood(place);
    }

    public Place getPlace() {
        return place;
    }
}
