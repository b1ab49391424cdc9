/*
 * Holds one format option of a product, read from JSON with id, name, price and assign flag all as
 * Strings. It types both the format list of ProductDetailModel and the chosen formats of
 * OrderItemModel, and only its assign flag can change after loading.
 */
package com.jalrefen.napuledeliveryitalia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A format of a product (single choice).
 */
public class ProductFormatList {

    @SerializedName("product_format_id")
    @Expose
    private String productFormatId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("is_assign")
    @Expose
    private String isAssign;

    public String getProductFormatId() {
        return productFormatId;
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
     * Lets a caller mark or unmark this format on the object it holds; the flag stays a String and
     * nothing here clears the flag on other formats.
     */
    public void setIsAssign(String isAssign) {
        this.isAssign = isAssign;
    }
}
