/*
 * Maps one ordered line item from JSON through Gson: name, price, quantity and free ingredient
 * text as Strings, plus four lists of the chosen options typed with the product option classes for
 * format, crust, single ingredients and ingredient groups. The same option classes also type the
 * option lists of ProductDetailModel. Nothing is set after deserialization, and each list getter
 * returns the stored list, which is null when the response omits that key.
 */
package com.jalrefen.napuledeliveryitalia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One item of an order, with its chosen options.
 */
public class OrderItemModel {

    @SerializedName("item_name")
    @Expose
    private String itemName;
    /**
     * Price and quantity are both text; no line total is computed here, so callers parse and
     * multiply them.
     */
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("quantity")
    @Expose
    private String quantity;
    @SerializedName("text_ingredient")
    @Expose
    private String textIngredient;
    @SerializedName("format_detail")
    @Expose
    private ArrayList<ProductFormatList> formatDetail;
    @SerializedName("crust_detail")
    @Expose
    private ArrayList<ProductCrustList> crustDetail;
    @SerializedName("ingredient_detail")
    @Expose
    private ArrayList<ProductIngredientList> ingredientDetail;
    /**
     * Typed with ProductGroupIngredientList, which carries each group's name, group price and its
     * own ingredient list.
     */
    @SerializedName("ingredient_groups")
    @Expose
    private ArrayList<ProductGroupIngredientList> ingredientGroups;

    public String getItemName() {
        return itemName;
    }

    public String getPrice() {
        return price;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getTextIngredient() {
        return textIngredient;
    }

    public ArrayList<ProductFormatList> getFormatDetail() {
        return formatDetail;
    }

    public ArrayList<ProductCrustList> getCrustDetail() {
        return crustDetail;
    }

    public ArrayList<ProductIngredientList> getIngredientDetail() {
        return ingredientDetail;
    }

    /**
     * Despite the _id suffix in its name, this returns the whole ingredient_groups list of group
     * objects, not ids.
     */
    public ArrayList<ProductGroupIngredientList> getIngredientGroups_id() {
        return ingredientGroups;
    }
}
