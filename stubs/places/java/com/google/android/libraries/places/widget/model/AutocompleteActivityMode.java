// Stand-in for Google Places' com.google.android.libraries.places.widget.model.AutocompleteActivityMode (not served
// by any registry): only the member the app calls.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    FULLSCREEN
}
