/*
 * Holds one manager record as Gson builds it from a JSON object: each field is bound to the
 * snake_case key in its @SerializedName, and @Expose keeps it included when the Gson instance
 * skips fields without that annotation. Every scalar, including amounts, counts, hours and flags,
 * is kept as a String, so callers must parse or compare it as text. The nested payment_detail
 * array becomes a list of PaymentModel. There are no setters or constructor, so values come only
 * from deserialization and each getter returns the stored reference.
 */
package com.jalrefen.napuledeliveryitalia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A store manager (or the brand manager "13", whose payment_detail lists the payment types).
 */
public class ManagerDetail {

    @SerializedName("manager_id")
    @Expose
    private String managerId;
    @SerializedName("store_name")
    @Expose
    private String storeName;
    /**
     * Held as the raw text the server sent; Gson also turns a JSON number into its string form
     * here. A key missing from the response leaves the field null, so callers that parse it must
     * handle null.
     */
    @SerializedName("minimum_order")
    @Expose
    private String minimumOrder;
    @SerializedName("number_of_items")
    @Expose
    private String numberOfItems;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("privacy_path")
    @Expose
    private String privacyPath;
    /**
     * A flag kept as a String, not a boolean, so callers test it by comparing text.
     */
    @SerializedName("is_checkout_store")
    @Expose
    private String isCheckoutStore;
    @SerializedName("loyalty_number_of_point")
    @Expose
    private String loyaltyNumberOfPoint;
    @SerializedName("loyalty_reward_name")
    @Expose
    private String loyaltyRewardName;
    @SerializedName("password_string_title")
    @Expose
    private String passwordStringTitle;
    /**
     * The delivery fields hold the server's values as sent; nothing in this class combines fee,
     * free-delivery time and threshold into a price.
     */
    @SerializedName("delivery_fee")
    @Expose
    private String deliveryFee;
    @SerializedName("delivery_free_time")
    @Expose
    private String deliveryFreeTime;
    @SerializedName("price_over_delivery_free")
    @Expose
    private String priceOverDeliveryFree;
    @SerializedName("opening_hour")
    @Expose
    private String openingHour;
    @SerializedName("is_show_preorder_text")
    @Expose
    private String isShowPreorderText;
    /**
     * Kept as text like the other numeric fields; any percentage arithmetic is done by the caller
     * after parsing.
     */
    @SerializedName("store_discount_per")
    @Expose
    private String storeDiscountPer;
    @SerializedName("invite_discount_amount")
    @Expose
    private String inviteDiscountAmount;
    @SerializedName("invite_earn_amount")
    @Expose
    private String inviteEarnAmount;
    /**
     * Gson fills this ArrayList from the payment_detail JSON array, each element becoming a
     * PaymentModel. It stays null when the key is absent.
     */
    @SerializedName("payment_detail")
    @Expose
    private ArrayList<PaymentModel> paymentDetail;

    public String getManagerId() {
        return managerId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getMinimumOrder() {
        return minimumOrder;
    }

    public String getNumberOfItems() {
        return numberOfItems;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getprivacyPath() {
        return privacyPath;
    }

    public String getIsCheckoutStore() {
        return isCheckoutStore;
    }

    public String getLoyaltyNumberOfPoint() {
        return loyaltyNumberOfPoint;
    }

    public String getLoyaltyRewardName() {
        return loyaltyRewardName;
    }

    public String getPasswordStringTitle() {
        return passwordStringTitle;
    }

    public String getDeliveryFee() {
        return deliveryFee;
    }

    public String getDeliveryFreeTime() {
        return deliveryFreeTime;
    }

    public String getPriceOverDeliveryFree() {
        return priceOverDeliveryFree;
    }

    public String getOpeningHour() {
        return openingHour;
    }

    public String getIsShowPreorderText() {
        return isShowPreorderText;
    }

    public String getStoreDiscountPer() {
        return storeDiscountPer;
    }

    public String getInviteDiscountAmount() {
        return inviteDiscountAmount;
    }

    public String getInviteEarnAmount() {
        return inviteEarnAmount;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen by every later
     * caller of this getter.
     */
    public ArrayList<PaymentModel> getPaymentDetail() {
        return paymentDetail;
    }
}
