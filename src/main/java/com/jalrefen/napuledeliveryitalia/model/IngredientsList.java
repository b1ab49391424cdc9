/*
 * Gson holder for one ingredient. It is filled from JSON and can then be changed in place through
 * its two setters.
 */
package com.jalrefen.napuledeliveryitalia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An ingredient of an ingredient group; isAssign and qty hold the user's choice.
 */
public class IngredientsList {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("price")
    @Expose
    private String price;
    /**
     * A string flag. setIsAssign stores whatever text it is given and does not check the value.
     */
    @SerializedName("is_assign")
    @Expose
    private String isAssign;
    /**
     * An int, so a missing key gives 0. setQty accepts any value, including negatives, so callers
     * must keep it in range themselves.
     */
    @SerializedName("qty")
    @Expose
    private int qty;

    public String getId() {
        return id;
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

    public void setIsAssign(String isAssign) {
        this.isAssign = isAssign;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }
}
