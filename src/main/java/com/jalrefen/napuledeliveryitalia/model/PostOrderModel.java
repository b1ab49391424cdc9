/*
 * Holds one order as Gson reads it from JSON, with its lines nested as a list of OrderItemModel,
 * each of which nests its chosen option lists. Every scalar, including dates, status, payment type
 * and all money amounts, is a String. The class does no arithmetic: the total is taken as sent,
 * not computed from sub total, delivery, discount and wallet amounts, and there are no setters.
 */
package com.jalrefen.napuledeliveryitalia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * An order, with its items.
 */
public class PostOrderModel {

    @SerializedName("order_id")
    @Expose
    private String orderId;
    @SerializedName("store_name")
    @Expose
    private String storeName;
    /**
     * The booking date and delivery time come as separate strings; nothing here parses or joins
     * them.
     */
    @SerializedName("book_date")
    @Expose
    private String bookDate;
    @SerializedName("delivery_time")
    @Expose
    private String deliveryTime;
    /**
     * Status kept as the server's text; callers compare it as a string.
     */
    @SerializedName("order_status")
    @Expose
    private String orderStatus;
    @SerializedName("payment_type")
    @Expose
    private String paymentType;
    @SerializedName("order_type")
    @Expose
    private String orderType;
    @SerializedName("location")
    @Expose
    private String location;
    /**
     * The five money fields below are read independently; the class never checks that they add up.
     */
    @SerializedName("sub_total")
    @Expose
    private String subTotal;
    @SerializedName("delivery_price")
    @Expose
    private String deliveryPrice;
    @SerializedName("discount_price")
    @Expose
    private String discountPrice;
    @SerializedName("wallet_amount")
    @Expose
    private String walletAmount;
    @SerializedName("total_price")
    @Expose
    private String totalPrice;
    /**
     * Cancel flag as text, not a boolean.
     */
    @SerializedName("is_cancel")
    @Expose
    private String isCancel;
    /**
     * Gson builds this list from the order_item array; null if the key is missing.
     */
    @SerializedName("order_item")
    @Expose
    private ArrayList<OrderItemModel> orderItem;

    public String getOrderId() {
        return orderId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getBookDate() {
        return bookDate;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getLocation() {
        return location;
    }

    public String getSubTotal() {
        return subTotal;
    }

    public String getDeliveryPrice() {
        return deliveryPrice;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public String getWalletAmount() {
        return walletAmount;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getIsCancel() {
        return isCancel;
    }

    public ArrayList<OrderItemModel> getOrderItem() {
        return orderItem;
    }
}
