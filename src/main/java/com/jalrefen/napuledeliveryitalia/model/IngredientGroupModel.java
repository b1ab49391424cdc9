/*
 * Gson holder for one ingredient group, containing its name, a group-wide price and a list of
 * IngredientsList entries.
 */
package com.jalrefen.napuledeliveryitalia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * An ingredient group of a product: a group-level price and its ingredients.
 */
public class IngredientGroupModel {

    @SerializedName("ingredient_group_id")
    @Expose
    private String ingredientGroupId;
    @SerializedName("group_name")
    @Expose
    private String groupName;
    /**
     * Price for the group as a whole, kept as text and separate from each ingredient's own price.
     */
    @SerializedName("group_level_price")
    @Expose
    private String groupLevelPrice;
    /**
     * Gson leaves this null, not empty, when the key is absent from the JSON.
     */
    @SerializedName("ingredients")
    @Expose
    private ArrayList<IngredientsList> ingredients;

    public String getIngredientGroupId() {
        return ingredientGroupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupLevelPrice() {
        return groupLevelPrice;
    }

    public ArrayList<IngredientsList> getIngredients() {
        return ingredients;
    }
}
