/*
 * Gson data holder for one cart row. Each field is filled from the JSON key named in its
 * SerializedName, and Expose marks it for Gson builders that skip unannotated fields. Prices and
 * quantity arrive as strings, so callers must parse them before doing arithmetic. Options are held
 * both as single id or text fields and as lists of ItemArrayModel or ProductGroupIngredientList.
 */
package com.jalrefen.napuledeliveryitalia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One item of the cart, priced by the server.
 */
public class CartItemModel {

    @SerializedName("cart_id")
    @Expose
    private String cartId;
    @SerializedName("category_id")
    @Expose
    private String categoryId;
    @SerializedName("product_id")
    @Expose
    private String productId;
    @SerializedName("product_name")
    @Expose
    private String productName;
    /**
     * Kept as the server's text. A missing key leaves it null, so check for null before parsing.
     */
    @SerializedName("product_price")
    @Expose
    private String productPrice;
    @SerializedName("crust_id")
    @Expose
    private String crustId;
    /**
     * The Java name differs from the JSON key product_format_id. The field can be renamed freely,
     * but the SerializedName value must still match the server.
     */
    @SerializedName("product_format_id")
    @Expose
    private String formatId;
    @SerializedName("ingredient_id")
    @Expose
    private String ingredientId;
    /**
     * Quantity is also text, such as "2", and needs Integer.parseInt before use.
     */
    @SerializedName("quantity")
    @Expose
    private String quantity;
    @SerializedName("text_ingredient")
    @Expose
    private String textIngredient;
    /**
     * Total for the row as sent by the server. Nothing here recomputes it from price and quantity.
     */
    @SerializedName("total_price")
    @Expose
    private String totalPrice;
    /**
     * Gson leaves any of these lists null, not empty, when its key is absent from the JSON, so
     * check before iterating.
     */
    @SerializedName("ingredient_array")
    @Expose
    private ArrayList<ItemArrayModel> ingredientArray;
    @SerializedName("crust_array")
    @Expose
    private ArrayList<ItemArrayModel> crustArray;
    @SerializedName("product_format_array")
    @Expose
    private ArrayList<ItemArrayModel> formatArray;
    /**
     * Typed as ProductGroupIngredientList, unlike the three ItemArrayModel lists above.
     */
    @SerializedName("ingredient_group_array")
    @Expose
    private ArrayList<ProductGroupIngredientList> ingredientGroupArray;
    @SerializedName("ingredient_group")
    @Expose
    private String ingredientGroup;

    /**
     * The class has no setters, so after Gson fills the object its values are only read.
     */
    public String getCartId() {
        return cartId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getCrustId() {
        return crustId;
    }

    public String getFormatId() {
        return formatId;
    }

    public String getIngredientId() {
        return ingredientId;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getTextIngredient() {
        return textIngredient;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public ArrayList<ItemArrayModel> getIngredientArray() {
        return ingredientArray;
    }

    public ArrayList<ItemArrayModel> getCrustArray() {
        return crustArray;
    }

    public ArrayList<ItemArrayModel> getFormatArray() {
        return formatArray;
    }

    public ArrayList<ProductGroupIngredientList> getIngredientGroupArray() {
        return ingredientGroupArray;
    }

    public String getIngredientGroup() {
        return ingredientGroup;
    }
}
