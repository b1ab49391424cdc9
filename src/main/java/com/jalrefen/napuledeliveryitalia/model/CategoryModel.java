/*
 * Gson holder for one menu category, read only through getters after parsing.
 */
package com.jalrefen.napuledeliveryitalia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A store's menu category.
 */
public class CategoryModel {

    @SerializedName("category_id")
    @Expose
    private String categoryId;
    @SerializedName("manager_id")
    @Expose
    private String managerId;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * A string flag rather than a boolean, so compare it as text. A missing key leaves it null.
     */
    @SerializedName("is_show_in_menu")
    @Expose
    private String isShowInMenu;
    /**
     * Declared as int, so Gson leaves it 0 when the key is absent and fails on text that is not a
     * number.
     */
    @SerializedName("subcategory_count")
    @Expose
    private int subcategoryCount;

    public String getCategoryId() {
        return categoryId;
    }

    public String getManagerId() {
        return managerId;
    }

    public String getName() {
        return name;
    }

    public String getIsShowInMenu() {
        return isShowInMenu;
    }

    public int getSubcategoryCount() {
        return subcategoryCount;
    }
}
