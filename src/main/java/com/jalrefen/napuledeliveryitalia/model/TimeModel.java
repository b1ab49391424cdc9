/*
 * Holds one time slot read from JSON as two Strings, a booking time and a delivery time; nothing
 * here parses or compares them.
 */
package com.jalrefen.napuledeliveryitalia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A time slot of a bookable date.
 */
public class TimeModel {

    @SerializedName("book_time")
    @Expose
    private String bookTime;
    @SerializedName("delivery_time")
    @Expose
    private String deliveryTime;

    public String getBookTime() {
        return bookTime;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }
}
