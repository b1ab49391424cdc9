/*
 * Holds a user's profile as Gson reads it from JSON: names, contact details, location text with
 * coordinates, loyalty points, referral code, wallet balance and profile image, all kept as
 * Strings. It has no setters, so a changed profile is seen only by deserializing a fresh response.
 */
package com.jalrefen.napuledeliveryitalia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A user's profile.
 */
public class UserModel {

    @SerializedName("user_id")
    @Expose
    private String userId;
    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("location")
    @Expose
    private String location;
    /**
     * The field and key are both spelled latitute, and the key must stay that way to match the
     * JSON; the value is text, so callers parse it for any map use.
     */
    @SerializedName("latitute")
    @Expose
    private String latitute;
    /**
     * Spelled longitute to match its JSON key; kept as text like latitude.
     */
    @SerializedName("longitute")
    @Expose
    private String longitute;
    /**
     * Points and wallet balance are numbers held as text; callers parse them before arithmetic.
     */
    @SerializedName("loyalty_point")
    @Expose
    private String loyaltyPoint;
    @SerializedName("refer_code")
    @Expose
    private String referCode;
    @SerializedName("wallet_balance")
    @Expose
    private String walletBalance;
    /**
     * An image reference as sent by the server.
     */
    @SerializedName("profile_image")
    @Expose
    private String profileImage;

    public String getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getLocation() {
        return location;
    }

    public String getLatitute() {
        return latitute;
    }

    public String getLongitute() {
        return longitute;
    }

    public String getLoyaltyPoint() {
        return loyaltyPoint;
    }

    public String getReferCode() {
        return referCode;
    }

    public String getWalletBalance() {
        return walletBalance;
    }

    public String getProfileImage() {
        return profileImage;
    }
}
