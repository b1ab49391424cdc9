/*
 * Gson holder for one geocoded address, with its coordinates as strings.
 */
package com.jalrefen.napuledeliveryitalia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The address nearest to a point.
 */
public class GeocodeAddressModel {

    @SerializedName("address")
    @Expose
    private String address;
    /**
     * Coordinates are text and need Double.parseDouble before use. A missing key gives null.
     */
    @SerializedName("latitude")
    @Expose
    private String latitude;
    @SerializedName("longitude")
    @Expose
    private String longitude;

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
