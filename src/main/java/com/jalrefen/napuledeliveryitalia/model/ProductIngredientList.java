/*
 * Holds one extra ingredient of a product, read from JSON with id, name, price and assign flag all
 * as Strings. It types both the ingredient list offered in ProductDetailModel and the chosen
 * ingredients of OrderItemModel; only its assign flag can change after loading.
 */
package com.jalrefen.napuledeliveryitalia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An extra ingredient of a product.
 */
public class ProductIngredientList {

    @SerializedName("product_ingredients_id")
    @Expose
    private String productIngredientsId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("is_assign")
    @Expose
    private String isAssign;

    public String getProductIngredientsId() {
        return productIngredientsId;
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
     * Lets a caller mark or unmark this ingredient on the object it holds; the flag stays text.
     */
    public void setIsAssign(String isAssign) {
        this.isAssign = isAssign;
    }
}
