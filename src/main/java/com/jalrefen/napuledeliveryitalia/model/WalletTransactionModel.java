/*
 * Holds one wallet movement read from JSON: amount, type, description and creation time, all as
 * Strings. The amount carries no sign of its own here, so callers read the type field to tell a
 * credit from a debit.
 */
package com.jalrefen.napuledeliveryitalia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A wallet movement (type ADDED or DEDUCT).
 */
public class WalletTransactionModel {

    @SerializedName("amount")
    @Expose
    private String amount;
    /**
     * Compared as text by callers; the class itself does not check its value.
     */
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("created_at")
    @Expose
    private String createdAt;

    public String getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
