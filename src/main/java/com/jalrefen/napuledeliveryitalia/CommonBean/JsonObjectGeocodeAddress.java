/*
 * Gson fills these fields from a reply's RESULT, Message, Data and System_Update keys, and the
 * type argument of the Retrofit call decides what Data becomes. In the shown caller, System_Update
 * is checked against the maintenance value first, then RESULT against "YES", and only then is Data
 * read.
 */
package com.jalrefen.napuledeliveryitalia.CommonBean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Envelope of getAddressFromLanLong: "Data" holds one address object parsed into T.
 */
public class JsonObjectGeocodeAddress<T> {

    @SerializedName("RESULT")
    @Expose
    private String rESULT;
    @SerializedName("Message")
    @Expose
    private String message;
    /**
     * Gson can fill a generic field because Retrofit hands it the full parameterized type from the
     * service method, for example GeocodeAddressModel in FragAddressMap.
     */
    @SerializedName("Data")
    @Expose
    public T Data;
    @SerializedName("System_Update")
    @Expose
    private String SystemUpdate;

    public String getRESULT() {
        return rESULT;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return Data;
    }

    public String getSystemUpdate() {
        return SystemUpdate;
    }
}
