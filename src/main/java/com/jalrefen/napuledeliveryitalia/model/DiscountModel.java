/*
 * Gson holder for one discount record, read only through getters.
 */
package com.jalrefen.napuledeliveryitalia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An applied discount code.
 */
public class DiscountModel {

    @SerializedName("discount_history_id")
    @Expose
    private String discountHistoryId;
    @SerializedName("discount_setting_id")
    @Expose
    private String discountSettingId;
    /**
     * value is kept as text next to value_type. Neither is parsed or checked here, so callers must
     * interpret and convert them.
     */
    @SerializedName("value_type")
    @Expose
    private String valueType;
    @SerializedName("value")
    @Expose
    private String value;

    public String getDiscountHistoryId() {
        return discountHistoryId;
    }

    public String getDiscountSettingId() {
        return discountSettingId;
    }

    public String getValueType() {
        return valueType;
    }

    public String getValue() {
        return value;
    }
}
