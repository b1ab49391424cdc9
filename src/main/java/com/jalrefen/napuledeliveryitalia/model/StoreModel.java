/*
 * Holds one store row as Gson reads it from JSON: manager id, name, two image references, a
 * preorder flag, delivery and free-shipping values and a discount, all kept as Strings. It has no
 * setters, and several of its keys (delivery_fee, price_over_delivery_free, store_discount_per,
 * is_show_preorder_text) are the same ones ManagerDetail reads.
 */
package com.jalrefen.napuledeliveryitalia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A store row in the near-by and discount lists.
 */
public class StoreModel {

    /**
     * The manager id is the value that ties this row to the ManagerDetail and product records
     * carrying the same manager_id.
     */
    @SerializedName("manager_id")
    @Expose
    private String managerId;
    @SerializedName("store_name")
    @Expose
    private String storeName;
    @SerializedName("store_image")
    @Expose
    private String storeImage;
    @SerializedName("profile_image")
    @Expose
    private String profileImage;
    /**
     * The Java name differs in case from ManagerDetail's field, but both are bound to the same
     * is_show_preorder_text key.
     */
    @SerializedName("is_show_preorder_text")
    @Expose
    private String isShowPreOrderText;
    /**
     * One string for the whole free-shipping condition; nothing here splits it into price and
     * time.
     */
    @SerializedName("free_shipping_after_price_and_time")
    @Expose
    private String freeShippingAfterPriceAndTime;
    @SerializedName("price_over_delivery_free")
    @Expose
    private String priceOverDeliveryFree;
    @SerializedName("delivery_fee")
    @Expose
    private String deliveryFee;
    @SerializedName("store_discount_per")
    @Expose
    private String storeDiscountPer;

    public String getManagerId() {
        return managerId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreImage() {
        return storeImage;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getIsShowPreOrderText() {
        return isShowPreOrderText;
    }

    public String getFreeShippingAfterPriceAndTime() {
        return freeShippingAfterPriceAndTime;
    }

    public String getPriceOverDeliveryFree() {
        return priceOverDeliveryFree;
    }

    public String getDeliveryFee() {
        return deliveryFee;
    }

    public String getStoreDiscountPer() {
        return storeDiscountPer;
    }
}
