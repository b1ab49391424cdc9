/*
 * Holds one chosen ingredient group of an order item, read from JSON: the group id, its name, a
 * group price as text, and the list of ingredients picked in it. It has no setters, so all values
 * come from deserialization.
 */
package com.jalrefen.napuledeliveryitalia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A chosen ingredient group of a cart or order item.
 */
public class ProductGroupIngredientList {

    @SerializedName("ingredient_group_id")
    @Expose
    private String ingredientGroupId;
    @SerializedName("group_name")
    @Expose
    private String groupName;
    /**
     * One price for the group as a whole, kept as text apart from any prices of its ingredients.
     */
    @SerializedName("group_level_price")
    @Expose
    private String groupLevelPrice;
    /**
     * Gson builds this list of ItemArrayModel from the ingredients array; null if the key is
     * missing.
     */
    @SerializedName("ingredients")
    @Expose
    private ArrayList<ItemArrayModel> ingredients;

    public String getIngredientGroupId() {
        return ingredientGroupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupLevelPrice() {
        return groupLevelPrice;
    }

    public ArrayList<ItemArrayModel> getIngredients() {
        return ingredients;
    }
}
