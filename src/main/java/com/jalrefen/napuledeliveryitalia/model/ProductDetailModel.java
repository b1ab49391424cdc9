/*
 * Holds one product as Gson reads it from JSON: identity and display fields, the price as text,
 * the favourite flag and id, and four option lists. Crust, format and single-ingredient options
 * use the same classes as OrderItemModel's chosen lists, while ingredient groups use
 * IngredientGroupModel here instead of ProductGroupIngredientList. No setters exist, but the
 * option objects inside the lists expose setIsAssign, so a caller can mark choices on the list
 * elements it receives.
 */
package com.jalrefen.napuledeliveryitalia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A product with its options and the user's favourite id.
 */
public class ProductDetailModel {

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
     * Base price as text; option prices are held separately on each option object, and nothing
     * here adds them.
     */
    @SerializedName("price")
    @Expose
    private String price;
    /**
     * Favourite state is two strings, a flag and an id; this class does not keep them consistent
     * with each other.
     */
    @SerializedName("is_favourite")
    @Expose
    private String isFavourite;
    @SerializedName("favourite_id")
    @Expose
    private String favouriteId;
    /**
     * Each option list is null when its key is absent from the response, so callers must check
     * before iterating.
     */
    @SerializedName("crust_list")
    @Expose
    private ArrayList<ProductCrustList> crustList;
    @SerializedName("format_list")
    @Expose
    private ArrayList<ProductFormatList> formatList;
    @SerializedName("ingredient_list")
    @Expose
    private ArrayList<ProductIngredientList> ingredientList;
    /**
     * Typed with IngredientGroupModel, unlike the ingredient_groups list of an order item.
     */
    @SerializedName("ingredient_group_list")
    @Expose
    private ArrayList<IngredientGroupModel> ingredientGroupList;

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

    public String getIsFavourite() {
        return isFavourite;
    }

    public String getFavouriteId() {
        return favouriteId;
    }

    public ArrayList<ProductCrustList> getCrustList() {
        return crustList;
    }

    public ArrayList<ProductFormatList> getFormatList() {
        return formatList;
    }

    public ArrayList<ProductIngredientList> getIngredientList() {
        return ingredientList;
    }

    public ArrayList<IngredientGroupModel> getIngredientGroupList() {
        return ingredientGroupList;
    }
}
