// Stand-in helper (not part of Google Places): reads the small gazetteer gazetteer.txt (name TAB address TAB lat TAB lng)
// that the Places stand-in searches instead of Google's servers.
package com.google.android.libraries.places;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses gazetteer.txt once, then caches it; lines starting with # or with under four tab fields
 * are skipped, kept lines numbered from 1.
 */
public final class Gazetteer {

    private static List<Place> places;

    private Gazetteer() {
    }

    public static synchronized List<Place> load() throws Exception {
        if (places == null) {
            List<Place> list = new ArrayList<>();
            InputStream in = Gazetteer.class.getResourceAsStream("gazetteer.txt");
            if (in == null) throw new IllegalStateException("gazetteer.txt not on the class path");
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = r.readLine()) != null) {
                    String[] f = line.split("\t");
                    if (line.startsWith("#") || f.length < 4) continue;
                    list.add(new Place(String.valueOf(list.size() + 1), f[0], f[1],
                            new LatLng(Double.parseDouble(f[2]), Double.parseDouble(f[3]))));
                }
            }
            places = list;
        }
        return places;
    }
}
