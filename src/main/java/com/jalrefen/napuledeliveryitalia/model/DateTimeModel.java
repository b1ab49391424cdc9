/*
 * Gson holder for one date. It holds the date text, a list of TimeModel slots, and morning and
 * evening opening and closing hours, all as strings from the server.
 */
package com.jalrefen.napuledeliveryitalia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A bookable date with its time slots and the store's opening hours that day.
 */
public class DateTimeModel {

    @SerializedName("date")
    @Expose
    private String date;
    /**
     * Gson leaves this null, not empty, when the key is missing, so check before iterating.
     */
    @SerializedName("time_list")
    @Expose
    private ArrayList<TimeModel> timeList;
    /**
     * Hours stay in the server's text form. Convert them to a time type before comparing them or
     * doing arithmetic on them.
     */
    @SerializedName("morning_opening_hour")
    @Expose
    private String morningOpeningHour;
    @SerializedName("morning_closing_hour")
    @Expose
    private String morningClosingHour;
    @SerializedName("evening_opening_hour")
    @Expose
    private String eveningOpeningHour;
    @SerializedName("evening_closing_hour")
    @Expose
    private String eveningClosingHour;
    /**
     * These flags arrive as strings rather than booleans, so compare their text. A missing key
     * leaves them null, and a direct equals call on them would then throw.
     */
    @SerializedName("can_delivery_in_morning")
    @Expose
    private String canDeliveryInMorning;
    @SerializedName("can_delivery_in_evening")
    @Expose
    private String canDeliveryInEvening;

    public String getDate() {
        return date;
    }

    public ArrayList<TimeModel> getTimeList() {
        return timeList;
    }

    public String getMorningOpeningHour() {
        return morningOpeningHour;
    }

    public String getMorningClosingHour() {
        return morningClosingHour;
    }

    public String getEveningOpeningHour() {
        return eveningOpeningHour;
    }

    public String getEveningClosingHour() {
        return eveningClosingHour;
    }

    public String getCanDeliveryInMorning() {
        return canDeliveryInMorning;
    }

    public String getCanDeliveryInEvening() {
        return canDeliveryInEvening;
    }
}
