/*
 * Maps error codes sent by the server to string resources and shows the resolved text as a
 * snackbar without needing a view. A static table is filled once when the class loads and is only
 * read after that. showErrorMessageByStatusCode looks the code up, falls back to
 * R.string.default_error, resolves the text through the given context's resources, and passes it
 * to CommonUtils.
 */
package com.jalrefen.napuledeliveryitalia.helpers;

import android.content.Context;

import com.jalrefen.napuledeliveryitalia.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns a server Message code into its Italian message, shown as an error snackbar. An unknown
 * or missing code shows the default error.
 */
public class MessageStatusCode {

    /**
     * Keys match exactly and are case-sensitive, because HashMap compares them with String.equals.
     * Any code that is not listed here resolves to the default message.
     */
    private static final Map<String, Integer> MESSAGES = new HashMap<>();

    static {
        // This block runs once, when the class is first loaded. No other code writes to the
        // private map.
        MESSAGES.put("no_record_found", R.string.msg_no_record_found);
        MESSAGES.put("invalid_request", R.string.msg_invalid_request);
        MESSAGES.put("invalid_login", R.string.msg_invalid_login);
        MESSAGES.put("email_exists", R.string.msg_email_exists);
        MESSAGES.put("email_not_found", R.string.msg_email_not_found);
        MESSAGES.put("user_not_found", R.string.msg_user_not_found);
        MESSAGES.put("wrong_old_password", R.string.msg_wrong_old_password);
        MESSAGES.put("login_required", R.string.msg_login_required);
        MESSAGES.put("store_not_found", R.string.msg_store_not_found);
        MESSAGES.put("product_not_found", R.string.msg_product_not_found);
        MESSAGES.put("cart_empty", R.string.msg_cart_empty);
        MESSAGES.put("minimum_order_not_reached", R.string.msg_minimum_order_not_reached);
        MESSAGES.put("slot_not_available", R.string.msg_slot_not_available);
        MESSAGES.put("out_of_area", R.string.msg_out_of_area);
        MESSAGES.put("invalid_discount_code", R.string.msg_invalid_discount_code);
        MESSAGES.put("discount_code_used", R.string.msg_discount_code_used);
        MESSAGES.put("refer_code_not_allowed", R.string.msg_refer_code_not_allowed);
        MESSAGES.put("wallet_balance_low", R.string.msg_wallet_balance_low);
        MESSAGES.put("order_not_found", R.string.msg_order_not_found);
        MESSAGES.put("order_not_cancellable", R.string.msg_order_not_cancellable);
        MESSAGES.put("notification_not_found", R.string.msg_notification_not_found);
        MESSAGES.put("cart_other_store", R.string.msg_cart_other_store);
        MESSAGES.put("under_maintenance", R.string.msg_under_maintenance);
    }

    /**
     * The context must be non-null because its resources resolve the text. For example,
     * "cart_empty" yields R.string.msg_cart_empty, while "CART_EMPTY" or null yields
     * R.string.default_error.
     */
    public static void showErrorMessageByStatusCode(String statusCode, Context context) {
        // A null code goes straight to the default without a map lookup.
        Integer resId = statusCode == null ? null : MESSAGES.get(statusCode);
        String message = context.getResources().getString(resId != null ? resId : R.string.default_error);
        CommonUtils.showSnackbarWithoutView(message, context, 0);
    }
}
