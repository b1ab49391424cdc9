/*
 * Gson holder for one favourite product. Fields are filled from the JSON keys named in
 * SerializedName and are only read through getters.
 */
package com.jalrefen.napuledeliveryitalia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A favourite product of the user.
 */
public class FavouriteModel {

    /**
     * Ids stay strings exactly as sent. Compare them with equals, not ==.
     */
    @SerializedName("favourite_id")
    @Expose
    private String favouriteId;
    @SerializedName("product_id")
    @Expose
    private String productId;
    @SerializedName("category_id")
    @Expose
    private String categoryId;
    @SerializedName("manager_id")
    @Expose
    private String managerId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * Price is text, so parse it before arithmetic. A missing key gives null.
     */
    @SerializedName("price")
    @Expose
    private String price;
    /**
     * Holds whatever string the server sends. Nothing here builds a full address from it or checks
     * it.
     */
    @SerializedName("image")
    @Expose
    private String image;

    public String getFavouriteId() {
        return favouriteId;
    }

    public String getProductId() {
        return productId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getManagerId() {
        return managerId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getImage() {
        return image;
    }
}
