/*
 * Shows one past order from the PostOrderModel placed in mOrderItemlist and lets the user order
 * the same items again. setData fills the header fields and turns payment and order-type codes
 * into the Config labels. It formats each amount through price and gives the order's items to an
 * OrderDetailAdapter. The repeat button calls repeatOrderByUser; on success it hands the returned
 * cart list to ActHome.setCartItem and opens FragOrderSummary through switchContent.
 * mOrderItemlist has to be set before onActivityCreated runs, because setData reads it only once.
 */
package com.jalrefen.napuledeliveryitalia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.jalrefen.napuledeliveryitalia.CommonBean.JsonArrayResponse;
import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.adapter.OrderDetailAdapter;
import com.jalrefen.napuledeliveryitalia.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.helpers.Config;
import com.jalrefen.napuledeliveryitalia.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.model.CartItemResponseModel;
import com.jalrefen.napuledeliveryitalia.model.PostOrderModel;
import com.jalrefen.napuledeliveryitalia.view.MyScrollListView;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One order, handed in through mOrderItemlist before the screen is shown. Repeat order puts its
 * items back in the cart and opens the cart.
 */
public class FragOrderDetail extends Fragment {
    private static final String TAG = FragOrderDetail.class.getSimpleName();
    /**
     * Public so the screen that opens this fragment can set it; only setData and
     * callRepeatOrderApi read it.
     */
    public PostOrderModel mOrderItemlist;
    private Context mContext;
    private View rootView;
    private boolean mAlreadyLoaded;
    private TextView txtStoreName, txtDate, txtTime, txtStatus, txtPayment, txtOrderType, txtAddress;
    private TextView txtSubTotal, txtDelivery, txtDiscount, txtWallet, txtTotal;
    private MyScrollListView listViewOrderItem;
    private Button btnRepeatOrder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_order_detail, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views and data are set up once per instance, so a change to mOrderItemlist after the
        // first call is not shown.
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            initViews();
            setData();
        }
        if (mContext != null) {
            ((ActHome) mContext).setUpToolBar(this, mContext.getResources().getString(R.string.order_detail));
        }
    }

    private void initViews() {
        txtStoreName = rootView.findViewById(R.id.orderDetail_txtStoreName);
        txtDate = rootView.findViewById(R.id.orderDetail_txtDate);
        txtTime = rootView.findViewById(R.id.orderDetail_txtTime);
        txtStatus = rootView.findViewById(R.id.orderDetail_txtStatus);
        txtPayment = rootView.findViewById(R.id.orderDetail_txtPayment);
        txtOrderType = rootView.findViewById(R.id.orderDetail_txtOrderType);
        txtAddress = rootView.findViewById(R.id.orderDetail_txtAddress);
        txtSubTotal = rootView.findViewById(R.id.orderDetail_txtSubTotal);
        txtDelivery = rootView.findViewById(R.id.orderDetail_txtDelivery);
        txtDiscount = rootView.findViewById(R.id.orderDetail_txtDiscount);
        txtWallet = rootView.findViewById(R.id.orderDetail_txtWallet);
        txtTotal = rootView.findViewById(R.id.orderDetail_txtTotal);
        listViewOrderItem = rootView.findViewById(R.id.orderDetail_listViewItem);
        btnRepeatOrder = rootView.findViewById(R.id.orderDetail_btnRepeatOrder);

        txtStoreName.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        txtTotal.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        btnRepeatOrder.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        btnRepeatOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callRepeatOrderApi();
            }
        });
    }

    /**
     * Turns a server amount string into two-decimal text followed by the R.string.euro text, e.g.
     * "12.5" gives "12.50" plus that text; a null or unparseable value shows as 0.00.
     */
    private String price(String value) {
        float amount = 0f;
        try {
            amount = Float.parseFloat(value);
        } catch (NumberFormatException | NullPointerException e) {
            amount = 0f;
        }
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale is.
        return String.format(Locale.ENGLISH, "%.02f %s", amount, mContext.getResources().getString(R.string.euro));
    }

    private void setData() {
        // With no order handed in, the views keep the layout's own texts and no item list is set.
        if (mOrderItemlist == null) {
            return;
        }
        txtStoreName.setText(mOrderItemlist.getStoreName());
        // The stored date is read as dd-MM-yyyy and shown as dd MMMM yyyy through
        // CommonUtils.getFormattedDateInItalian.
        txtDate.setText(CommonUtils.getFormattedDateInItalian(mOrderItemlist.getBookDate(), "dd-MM-yyyy", "dd MMMM yyyy"));
        txtTime.setText(mOrderItemlist.getDeliveryTime());
        txtStatus.setText(mOrderItemlist.getOrderStatus());

        // Known payment codes are swapped for their display labels; any other value, null
        // included, is shown as it came.
        String payment = mOrderItemlist.getPaymentType();
        if (Config.ORDER_PAYMENT_CASH.equals(payment)) {
            payment = Config.ORDER_PAYMENT_CASH_STRING;
        } else if (Config.ORDER_PAYMENT_CARD.equals(payment)) {
            payment = Config.ORDER_PAYMENT_CARD_STRING;
        }
        txtPayment.setText(payment);

        // The constant is the receiver of equals, so a null order type gives false and is shown as
        // home delivery, like any other value that is not ORDER_WITHDRAWAL_VALUE.
        boolean isWithdrawal = Config.ORDER_WITHDRAWAL_VALUE.equals(mOrderItemlist.getOrderType());
        txtOrderType.setText(isWithdrawal ? Config.ORDER_WITHDRAWAL : Config.ORDER_HOME_DELIVERY);
        txtAddress.setText(mOrderItemlist.getLocation());

        txtSubTotal.setText(price(mOrderItemlist.getSubTotal()));
        txtDelivery.setText(price(mOrderItemlist.getDeliveryPrice()));
        // Discount and wallet are shown as deductions with a leading minus, so a zero amount still
        // reads "- 0.00" plus the currency text.
        txtDiscount.setText("- " + price(mOrderItemlist.getDiscountPrice()));
        txtWallet.setText("- " + price(mOrderItemlist.getWalletAmount()));
        txtTotal.setText(price(mOrderItemlist.getTotalPrice()));

        // Without an item list the list view gets no adapter and stays empty.
        if (mOrderItemlist.getOrderItem() != null) {
            listViewOrderItem.setAdapter(new OrderDetailAdapter(mContext, mOrderItemlist.getOrderItem()));
        }
    }

    private void callRepeatOrderApi() {
        if (CommonUtils.isConnectingToInternet(mContext)) {
            // The loader stays up until one of the two callbacks dismisses it.
            CommonUtils.showLoader(mContext);
            String userId = PreferenceConnector.readString(mContext, "KEY_USER_ID", "");
            String deviceId = PreferenceConnector.readString(mContext, "KEY_DEVICE_ID", "");
            // The request sends the user id, the device id and the id of the order on screen.
            ApiClient.getClient().repeatOrderByUser("13", userId, mOrderItemlist.getOrderId(), deviceId)
                    .enqueue(new Callback<JsonArrayResponse<CartItemResponseModel>>() {
                        @Override
                        public void onResponse(Call<JsonArrayResponse<CartItemResponseModel>> call, Response<JsonArrayResponse<CartItemResponseModel>> response) {
                            CommonUtils.dismissLoader();
                            if (response.code() == 200 && response.body() != null) {
                                Log.e(TAG, "url       ===== " + call.request().url());
                                Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));
                                // A system-update reply clears the user's details and shows the
                                // maintenance dialog; nothing is added to the cart.
                                if (response.body().getSystemUpdate().equals(Config.SYSTEM_UPDATE_VALUE)) {
                                    CommonUtils.clearUserDetail(mContext);
                                    ((ActHome) mContext).showMaintanenceDialog();
                                    return;
                                }
                                if (response.body().getRESULT().equalsIgnoreCase("YES")) {
                                    // Only the first data element is read; its cartlist is copied
                                    // into a new ArrayList before ActHome receives it.
                                    CartItemResponseModel cart = response.body().getData().get(0);
                                    ((ActHome) mContext).setCartItem(new ArrayList<>(cart.getCartlist()));
                                    // The cart now holds this order's store, as FragProductDetail records it.
                                    if (cart.getManagerDetail() != null && cart.getManagerDetail().size() > 0) {
                                        PreferenceConnector.writeString(mContext, "KEY_LAST_MANAGER_ID", cart.getManagerDetail().get(0).getManagerId());
                                    }
                                    ((ActHome) mContext).switchContent(new FragOrderSummary(), "FragOrderSummary", true);
                                } else {
                                    // A reply other than YES is shown as the message for its
                                    // status code, and the screen stays on the order.
                                    MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonArrayResponse<CartItemResponseModel>> call, Throwable t) {
                            // On a network failure the loader is closed and a general error is
                            // shown; the cart is left as it was.
                            CommonUtils.dismissLoader();
                            CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.default_error), mContext, 0);
                        }
                    });
        } else {
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }
    }
}
