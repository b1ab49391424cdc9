/*
 * Holds one crust option of a product, read from JSON with id, name, price and assign flag all as
 * Strings. The same class types the crust list offered in ProductDetailModel and the chosen crusts
 * in OrderItemModel; only the assign flag can be changed after loading.
 */
package com.jalrefen.napuledeliveryitalia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A crust of a product (single choice).
 */
public class ProductCrustList {

    @SerializedName("product_crust_id")
    @Expose
    private String productCrustId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("is_assign")
    @Expose
    private String isAssign;

    public String getProductCrustId() {
        return productCrustId;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getIsAssign() {
        return isAssign;
    }

    /**
     * The one mutable field, so a caller can mark or unmark this crust on the object it holds; the
     * value is text, not a boolean.
     */
    public void setIsAssign(String isAssign) {
        this.isAssign = isAssign;
    }
}
