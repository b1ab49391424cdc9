/*
 * Holds one product row as Gson reads it from JSON, with ids, name, description, image and price
 * all kept as Strings. It carries no option lists, unlike ProductDetailModel, and has no setters,
 * so it is read-only after deserialization.
 */
package com.jalrefen.napuledeliveryitalia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A product row of a category list or a search.
 */
public class ProductListModel {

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
    @SerializedName("image")
    @Expose
    private String image;
    /**
     * Price as text; callers parse it before any arithmetic.
     */
    @SerializedName("price")
    @Expose
    private String price;
    /**
     * Bound to the JSON key t_p, with a field and getter of the same name; it is kept as a String
     * like the other fields.
     */
    @SerializedName("t_p")
    @Expose
    private String t_p;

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

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getT_p() {
        return t_p;
    }
}
