/*
 * Gson holder for one option entry. id, name and price have setters, so an entry can also be built
 * or edited in code, while the selected quantity can only come from JSON.
 */
package com.jalrefen.napuledeliveryitalia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A chosen option (crust, format, ingredient, group ingredient) of a cart item.
 */
public class ItemArrayModel {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Price is text even when set in code. Parse it before adding it to a total.
     */
    @SerializedName("price")
    @Expose
    private String price;
    /**
     * A string with no setter, so it keeps what the JSON gave, or null when the key was absent.
     */
    @SerializedName("selected_quantity")
    @Expose
    private String selectedQuantity;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSelectedQuantity() {
        return selectedQuantity;
    }
}
