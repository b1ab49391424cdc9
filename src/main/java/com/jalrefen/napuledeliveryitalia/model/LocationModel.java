/*
 * Gson holder for a location: a place text plus two coordinate strings.
 */
package com.jalrefen.napuledeliveryitalia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The delivery location last used.
 */
public class LocationModel {

    @SerializedName("location")
    @Expose
    private String location;
    /**
     * The JSON keys are spelt latitute and longitute. The SerializedName values must keep that
     * exact spelling to match the server.
     */
    @SerializedName("latitute")
    @Expose
    private String latitute;
    @SerializedName("longitute")
    @Expose
    private String longitute;

    public String getLocation() {
        return location;
    }

    public String getLatitute() {
        return latitute;
    }

    public String getLongitute() {
        return longitute;
    }
}
