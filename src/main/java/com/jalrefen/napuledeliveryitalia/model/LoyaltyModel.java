/*
 * Gson holder for loyalty figures, with four string values read through getters.
 */
package com.jalrefen.napuledeliveryitalia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The loyalty programme of the brand and the user's points.
 */
public class LoyaltyModel {

    /**
     * All four values are text, so parse them before any arithmetic. A missing key leaves the
     * field null.
     */
    @SerializedName("number_of_point")
    @Expose
    private String numberOfPoint;
    @SerializedName("reward_price")
    @Expose
    private String rewardPrice;
    @SerializedName("loyalty_point")
    @Expose
    private String loyaltyPoint;
    @SerializedName("user_reward_price")
    @Expose
    private String userRewardPrice;

    public String getNumberOfPoint() {
        return numberOfPoint;
    }

    public String getRewardPrice() {
        return rewardPrice;
    }

    public String getLoyaltyPoint() {
        return loyaltyPoint;
    }

    public String getUserRewardPrice() {
        return userRewardPrice;
    }
}
