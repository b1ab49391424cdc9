/*
 * Collects the string keys that screens use to pass extras through Intents and Bundles, grouped
 * into cart and product ids, coupon and reward data, and payment and order-item data. Each value
 * is identical to its constant's name, so keys stay distinct as long as the names do.
 */
package com.jalrefen.napuledeliveryitalia.helpers;

/**
 * Sender and receiver must use the same constant, because a key read that does not match the key
 * written finds nothing.
 */
public class BundleArgument {
    /* Key value of Extra Data*/
    public static final String FRAGMENT = "FRAGMENT";
    public static final String CART_ID = "CART_ID";
    public static final String CART_TOTAL = "CART_TOTAL";
    public static final String PRODUCT_ID = "PRODUCT_ID";
    public static final String CATEGORY_ID = "CATEGORY_ID";
    public static final String SUB_CATEGORY_ID = "SUB_CATEGORY_ID";

    /*Coupon Detail*/
    public static final String COUPON_ITEM_ARRAY = "COUPON_ITEM_ARRAY";
    public static final String COUPON_POSITION = "COUPON_POSITION";
    public static final String COUPON_ID = "COUPON_ID";
    public static final String REWARD_ID = "REWARD_ID";
    public static final String REWARD_TYPE = "REWARD_TYPE";
    public static final String MANAGER_ID = "MANAGER_ID";
    public static final String DELIVERY_PRICE = "DELIVERY_PRICE";

    /*Payment*/
    public static final String PAYMENT_FORM = "PAYMENT_FORM";
    public static final String PAYMENT_PAYPAL = "PAYMENT_PAYPAL";
    public static final String PAYMENT_SATISPAY = "PAYMENT_SATISPAY";
    public static final String ORDER_ID = "ORDER_ID";
    /**
     * This key is separate from ORDER_ID, so both values can travel in the same bundle.
     */
    public static final String ORDER_ID_PAYPAL = "ORDER_ID_PAYPAL";
    public static final String PAYMENT_AMOUNT = "PAYMENT_AMOUNT";

    public static final String INGREDIENT_GROUP = "INGREDIENT_GROUP";
    public static final String ORDER_ITEM_ARRAY = "ORDER_ITEM_ARRAY";
    public static final String ORDER_POSITION = "ORDER_POSITION";
}
