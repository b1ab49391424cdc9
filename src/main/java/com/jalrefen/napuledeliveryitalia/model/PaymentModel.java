package com.jalrefen.napuledeliveryitalia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One payment type offered by the brand.
 */
public class PaymentModel {

    @SerializedName("payment_type")
    @Expose
    private String paymentType;

    public String getPaymentType() {
        return paymentType;
    }
}
