/*
 * Holds one subcategory as Gson reads it from JSON: its own id, the category and manager ids it
 * belongs to, and its name, all as Strings and read-only after loading.
 */
package com.jalrefen.napuledeliveryitalia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A subcategory of a store's category.
 */
public class SubCategoryModel {

    @SerializedName("sub_category_id")
    @Expose
    private String subCategoryId;
    /**
     * Together with manager_id this links the subcategory to its parent category and store,
     * matching the same keys on product records.
     */
    @SerializedName("category_id")
    @Expose
    private String categoryId;
    @SerializedName("manager_id")
    @Expose
    private String managerId;
    @SerializedName("name")
    @Expose
    private String name;

    public String getSubCategoryId() {
        return subCategoryId;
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
}
