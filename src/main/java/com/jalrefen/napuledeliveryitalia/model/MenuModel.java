package com.jalrefen.napuledeliveryitalia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A menu flag of a store (menu id "3" = discount codes).
 */
public class MenuModel {

    @SerializedName("menu_id")
    @Expose
    private String menuId;
    @SerializedName("is_show_app")
    @Expose
    private String isShowApp;

    public String getMenuId() {
        return menuId;
    }

    public String getIsShowApp() {
        return isShowApp;
    }
}
