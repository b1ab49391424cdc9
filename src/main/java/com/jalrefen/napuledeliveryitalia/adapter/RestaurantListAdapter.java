/*
 * onCreateViewHolder inflates item_restaurant, and onBindViewHolder passes the row's StoreModel to
 * the holder's bind. bind fills the name, loads cover and logo through
 * CommonUtils.loadImageWithGlide, and sets the status and delivery lines. A tap on the row's root
 * frame goes to the listener set with setOnRecyclerViewItemClickListener. The holder calls that
 * listener without checking it, so it has to be set before rows can be tapped.
 */
package com.jalrefen.napuledeliveryitalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.model.StoreModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of the stores near the chosen address: name, cover and logo, open / pre-order and the
 * delivery terms. A tap reports the row's position.
 */
public class RestaurantListAdapter extends RecyclerView.Adapter<RestaurantListAdapter.RestaurantViewHolder> {
    /**
     * The list is kept by reference. Changes its owner makes appear only after a notify call on
     * this adapter.
     */
    private ArrayList<StoreModel> mDataModelArrayList;
    private Context mContext;
    private OnRecyclerViewItemClickListener mListener;

    public RestaurantListAdapter(Context mContext, ArrayList<StoreModel> mDataModelArrayList) {
        this.mContext = mContext;
        this.mDataModelArrayList = mDataModelArrayList;
    }

    @NonNull
    @Override
    public RestaurantViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with the parent's context, while image loading uses mContext.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_restaurant, parent, false);
        return new RestaurantViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RestaurantViewHolder holder, int position) {
        holder.bind(mDataModelArrayList.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataModelArrayList.size();
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * This is an inner, non-static class so that it can reach mListener and mContext.
     */
    class RestaurantViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout root;
        private ImageView imgCover, imgLogo;
        private TextView txtName, txtDelivery, txtStatus;

        RestaurantViewHolder(View itemView) {
            super(itemView);
            imgCover = itemView.findViewById(R.id.restaurant_img_cover);
            imgLogo = itemView.findViewById(R.id.restaurant_img_logo);
            txtName = itemView.findViewById(R.id.restaurant_txt_name);
            txtDelivery = itemView.findViewById(R.id.restaurant_txt_delivery);
            txtStatus = itemView.findViewById(R.id.restaurant_txt_status);
            root = itemView.findViewById(R.id.root_restaurant_list);
            txtName.setTypeface(MyAndroidApp.getInstance().getBoldFont());

            // getAdapterPosition is read at tap time, so the listener gets the row's current
            // position and not the one it was bound at.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onItemClicked(getAdapterPosition());
                }
            });
        }

        private void bind(StoreModel restaurantModel) {
            txtName.setText(restaurantModel.getStoreName());
            CommonUtils.loadImageWithGlide(imgCover, restaurantModel.getStoreImage(), mContext);
            CommonUtils.loadImageWithGlide(imgLogo, restaurantModel.getProfileImage(), mContext);

            // "1", in any case, shows the pre-order label, and every other value shows the open
            // label.
            if (restaurantModel.getIsShowPreOrderText().equalsIgnoreCase("1")) {
                txtStatus.setText(CommonUtils.gettingString(R.string.pre_order));
            } else {
                txtStatus.setText(CommonUtils.gettingString(R.string.open_now));
            }

            // Same delivery text as the discount rows: free delivery over a price, else the fee.
            if (restaurantModel.getFreeShippingAfterPriceAndTime().equals("1") && !restaurantModel.getPriceOverDeliveryFree().equals("0")) {
                // The free-delivery text needs the flag "1" and a threshold other than exactly
                // "0". For example, "15" gives the free-delivery string, " 15.00" and the euro
                // string, with no space before the euro string.
                txtDelivery.setText(String.format(Locale.ENGLISH, "%s %.2f%s",
                        CommonUtils.gettingString(R.string.free_delivery), Float.parseFloat(restaurantModel.getPriceOverDeliveryFree()), CommonUtils.gettingString(R.string.euro)));
            } else {
                // Otherwise the fee is shown with the euro string before the amount. For example,
                // fee "2.5" gives the cost label, a space, the euro string, then "2.50".
                txtDelivery.setText(String.format(Locale.ENGLISH, "%s %s%.2f",
                        CommonUtils.gettingString(R.string.delivery_cost), CommonUtils.gettingString(R.string.euro), Float.parseFloat(restaurantModel.getDeliveryFee())));
            }
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClicked(int position);
    }
}
