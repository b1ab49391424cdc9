/*
 * Gson holder for the whole cart answer. The capitalised JSON keys map to three lists that are
 * read through getters.
 */
package com.jalrefen.napuledeliveryitalia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The cart answer: its items with the store's detail and menu flags.
 */
public class CartItemResponseModel {

    /**
     * Each list is null, not empty, when its key is missing from the response. Check before
     * indexing or iterating.
     */
    @SerializedName("Cartlist")
    @Expose
    private ArrayList<CartItemModel> cartlist;
    @SerializedName("Manager_detail")
    @Expose
    private ArrayList<ManagerDetail> managerDetail;
    @SerializedName("Manager_Menu_detail")
    @Expose
    private ArrayList<MenuModel> managerMenuDetail;

    public ArrayList<CartItemModel> getCartlist() {
        return cartlist;
    }

    public ArrayList<ManagerDetail> getManagerDetail() {
        return managerDetail;
    }

    public ArrayList<MenuModel> getManagerMenuDetail() {
        return managerMenuDetail;
    }
}
