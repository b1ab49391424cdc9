// Stand-in for Google Places' com.google.android.libraries.places.api.net.PlacesClient (not served by any
// registry): only the members the app calls.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;

public interface PlacesClient {

    Task<FindCurrentPlaceResponse> findCurrentPlace(FindCurrentPlaceRequest request);
}
