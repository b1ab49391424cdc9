/*
 * Lists the user's orders in a RecyclerView. A null entry in the list draws as a bottom progress
 * row. Each order row shows the store name, the booking date reformatted with an Italian full
 * month name, the delivery time in 12-hour form and the total with the euro string. A cancel
 * action appears only when the order's cancel flag is "1". Tapping a row opens FragOrderDetail for
 * that order through ActHome.switchContent. Tapping cancel calls the cancel API and, on a "YES"
 * result, replaces the content with a new FragMyOrders instead of editing the list. The context is
 * cast to ActHome, so it must be that activity.
 */
package com.jalrefen.napuledeliveryitalia.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jalrefen.napuledeliveryitalia.CommonBean.JsonArrayResponse;
import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.fragment.FragMyOrders;
import com.jalrefen.napuledeliveryitalia.fragment.FragOrderDetail;
import com.jalrefen.napuledeliveryitalia.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.helpers.Config;
import com.jalrefen.napuledeliveryitalia.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.model.PostOrderModel;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderListAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Holds the caller's list itself; null entries mark where the loading footer goes.
     */
    private ArrayList<PostOrderModel> mPostOrderListModelArrayList;

    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    /**
     * Holds the views of one order row. Its click listeners are attached once in the constructor
     * rather than on each bind.
     */
    private class OrderViewHolder extends RecyclerView.ViewHolder
    {
        private TextView txtStoreName,txtTitle, txtPrice, txtOrderStatus, txtCancelOrder;
        private LinearLayout root;

        OrderViewHolder(View itemView) {
            super(itemView);

            txtStoreName = itemView.findViewById(R.id.orderList_txtStoreName);
            txtTitle = itemView.findViewById(R.id.orderList_txtTitle);
            txtPrice = itemView.findViewById(R.id.orderList_txtPrice);
            txtOrderStatus = itemView.findViewById(R.id.orderList_txtOrderStatus);
            txtCancelOrder = itemView.findViewById(R.id.txtCancelOrder);

            root = itemView.findViewById(R.id.root_order_list);

            txtTitle.setTypeface(MyAndroidApp.getInstance().getBoldFont());

            txtPrice.setTypeface(MyAndroidApp.getInstance().getBoldFont());
            txtOrderStatus.setTypeface(MyAndroidApp.getInstance().getBoldFont());

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so the order opened is the one now at
                    // that row.
                    PostOrderModel orderItem = mPostOrderListModelArrayList.get(getAdapterPosition());

                    FragOrderDetail fragOrderDetail = new FragOrderDetail();
                    // The order is handed to the detail fragment through its field before the
                    // fragment is shown; true is passed as the third argument here, unlike the
                    // false used after a cancel.
                    fragOrderDetail.mOrderItemlist = orderItem;

                    ((ActHome) mContext).switchContent(fragOrderDetail, "FragOrderDetail", true);
                }
            });

            txtCancelOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time and hands it to the adapter's cancel call.
                    OrderListAdapter.this.cancelOrderApi(getAdapterPosition());
                }
            });
        }
        /**
         * Fills the row from one order. The date and time are passed to CommonUtils with their
         * input and output patterns, from day-month-year digits to a full month name and from
         * 24-hour to 12-hour time with a marker.
         */
        private void bind(PostOrderModel order)
        {
            txtStoreName.setText(order.getStoreName());
            txtTitle.setText(CommonUtils.getFormattedDateInItalian(order.getBookDate(),"dd-MM-yyyy","dd MMMM yyyy"));
            txtOrderStatus.setText(CommonUtils.getFormattedDate(order.getDeliveryTime(),"HH:mm","hh:mm a"));
            // Locale.ENGLISH keeps a point as the decimal separator on any device. For example, a
            // total of "12.5" prints as the euro string followed by " 12.50".
            txtPrice.setText(String.format(Locale.ENGLISH, "%s %.02f", mContext.getResources().getString(R.string.euro),Float.parseFloat(order.getTotalPrice())));
            // The cancel action is hidden first because a recycled row may still show it for a
            // previous order; only exactly "1" reveals it.
            txtCancelOrder.setVisibility(View.GONE);
            if(order.getIsCancel().equals("1")){
                txtCancelOrder.setVisibility(View.VISIBLE);
            }
        }

    }
    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.listBottomProgress);
        }
    }

    public OrderListAdapter(Context context, ArrayList<PostOrderModel> models) {
        mContext = context;
        mPostOrderListModelArrayList = models;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder out;

        // viewType comes from getItemViewType: real orders get the order row layout and null
        // entries get the progress footer.
        if(viewType == VIEW_ITEM)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_order_item_row, parent,false);
            out = new OrderViewHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_bottom_progress_item, parent,false);
            out = new ProgressViewHolder(view);
        }

        return out;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading placeholder, so it gets the progress view type.
        return (mPostOrderListModelArrayList.get(position) != null)? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if(viewHolder instanceof OrderViewHolder) {
            PostOrderModel order = mPostOrderListModelArrayList.get(position);
            ((OrderViewHolder) viewHolder).bind(order);
        }else{
            ((ProgressViewHolder) viewHolder).progressBar.setIndeterminate(true);
        }

    }

    @Override
    public int getItemCount() {
        // The count includes any null placeholder, so the footer takes up a position of its own.
        return mPostOrderListModelArrayList.size();
    }

    /**
     * The order id is read before the connection check. With no connection only a snackbar
     * appears; otherwise a loader is shown and then dismissed in both callbacks.
     */
    private void cancelOrderApi(final int pos) {
        String orderId = mPostOrderListModelArrayList.get(pos).getOrderId();
        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);
            Call<JsonArrayResponse<PostOrderModel>> call = ApiClient.getClient().cancelOrderByUser("13",
                    PreferenceConnector.readString(mContext, "KEY_USER_ID", ""), orderId);
            call.enqueue(new Callback<JsonArrayResponse<PostOrderModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<PostOrderModel>> call,
                                       Response<JsonArrayResponse<PostOrderModel>> response) {
                    CommonUtils.dismissLoader();
                    // The maintenance check runs before the status code. On a match it clears the
                    // stored user details, shows the maintenance dialog and stops.
                    if (response.body() != null && response.body().getSystemUpdate().equals(Config.SYSTEM_UPDATE_VALUE)) {
                        CommonUtils.clearUserDetail(mContext);
                        ((ActHome) mContext).showMaintanenceDialog();
                        return;
                    }

                    // Any status other than 200 ends here with only the loader dismissed.
                    if (response.code() == 200) {
                        Log.e("FragOrderDetail", "url       ===== " + call.request().url());
                        Log.e("FragOrderDetail", "response  ===== " + new Gson().toJson(response.body()));

                        // On success the adapter's list is left as is; the whole orders screen is
                        // replaced, with false as the third argument.
                        if (response.body().getRESULT().equalsIgnoreCase("YES")) {
                            ((ActHome) mContext).switchContent(new FragMyOrders(), "FragMyOrders", false);
                        } else {
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                        }
                    }
                }

                // Called on network or conversion failures; only a generic error snackbar is
                // shown.
                @Override
                public void onFailure(Call<JsonArrayResponse<PostOrderModel>> call, Throwable t) {
                    CommonUtils.dismissLoader();
                    CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.default_error), mContext, 0);
                }
            });
        } else {
            CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.no_network_error), mContext, 0);
        }
    }
}
