/*
 * Shows discounted stores in a RecyclerView, where each non-null StoreModel becomes a store card
 * and each null entry becomes a spinner row. getItemViewType picks the row type from the null
 * check, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. The
 * adapter keeps the caller's list itself, not a copy, so the caller's edits show once RecyclerView
 * is notified. Taps on a card pass the row position to the listener given through
 * setOnRecyclerViewItemClickListener.
 */
package com.jalrefen.napuledeliveryitalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.model.StoreModel;

import java.util.ArrayList;
import java.util.Locale;

public class DiscountListAdapter extends RecyclerView.Adapter {
    /**
     * Null entries stand for progress rows; the adapter only reads this list and never adds or
     * removes entries.
     */
    private ArrayList<StoreModel> mDataModelArrayList;
    private Context mContext;

    /**
     * View type ids returned by getItemViewType; onCreateViewHolder gives any type other than
     * VIEW_ITEM a progress row.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    private OnRecyclerViewItemClickListener mListener;

    public DiscountListAdapter(Context mContext, ArrayList<StoreModel> mDataModelArrayList) {
        this.mContext = mContext;
        this.mDataModelArrayList = mDataModelArrayList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // The branch must match getItemViewType, because onBindViewHolder tells rows apart by
        // holder class, not by position.
        if (viewType == VIEW_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discounts, parent, false);
            viewHolder = new RestaurantViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_bottom_progress_item, parent, false);
            viewHolder = new ProgressViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // For a list of [store, store, null], positions 0 and 1 give VIEW_ITEM and position 2
        // gives VIEW_PROG, so only the last row shows the spinner.
        return mDataModelArrayList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any holder that is not a store card is assumed to be a ProgressViewHolder, so only the
        // two view types built above may reach this cast.
        if (holder instanceof RestaurantViewHolder) {
            ((RestaurantViewHolder) holder).bind(mDataModelArrayList.get(position));
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // Null placeholders are counted too, so a spinner row takes a position and shifts nothing
        // before it.
        return mDataModelArrayList.size();
    }

    /**
     * Reads strings through the adapter's context; bind also uses CommonUtils.gettingString for
     * the status texts.
     */
    private String gettingString(int resourceId) {
        return mContext.getResources().getString(resourceId);
    }

    /**
     * The click handler calls this listener directly, so it has to be set before any card can be
     * tapped.
     */
    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener mListener) {
        this.mListener = mListener;
    }

    private class RestaurantViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout root;
        private ImageView imgCover, imgLogo;
        private TextView txtName,txtMinOrder,txtStatus,txtStoreDiscount;

        RestaurantViewHolder(View itemView) {
            super(itemView);
            imgCover = itemView.findViewById(R.id.discounts_restaurant_img_cover);
            imgLogo = itemView.findViewById(R.id.discounts_restaurant_img_logo);
            txtName = itemView.findViewById(R.id.discounts_restaurant_txt_name);
            txtMinOrder = itemView.findViewById(R.id.discounts_restaurant_txt_min_order);
            txtStatus = itemView.findViewById(R.id.discounts_restaurant_txt_status);
            txtStoreDiscount = itemView.findViewById(R.id.discounts_restaurant_txt_discount_text);
            root = itemView.findViewById(R.id.root_discounts_list);

            // Set once per holder; getAdapterPosition is read at tap time, so a recycled holder
            // reports the row it shows now.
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

            // Only "1", in any letter case, gives the pre-order text, and every other value shows
            // open now; the value must not be null.
            if(restaurantModel.getIsShowPreOrderText().equalsIgnoreCase("1")) {
                txtStatus.setText(CommonUtils.gettingString(R.string.pre_order));
            } else {
                txtStatus.setText(CommonUtils.gettingString(R.string.open_now));
            }

            // The free-delivery text needs the flag "1" and a threshold other than the exact
            // string "0". A threshold of "15" gives the free delivery text, then "15.00" and the
            // euro string, with the euro sign last. Otherwise a fee of "2.5" gives the delivery
            // cost text, then the euro string and "2.50". Locale.ENGLISH keeps a dot as the
            // decimal point, and non-numeric text makes Float.parseFloat throw
            // NumberFormatException.
            if (restaurantModel.getFreeShippingAfterPriceAndTime().equals("1") && !restaurantModel.getPriceOverDeliveryFree().equals("0")) {
                txtMinOrder.setText(String.format(Locale.ENGLISH,
                        "%s %.2f%s",
                        gettingString(R.string.free_delivery), Float.parseFloat(restaurantModel.getPriceOverDeliveryFree()), gettingString(R.string.euro)));
            } else {
                txtMinOrder.setText(String.format(Locale.ENGLISH,
                        "%s %s%.2f",
                        gettingString(R.string.delivery_cost), gettingString(R.string.euro), Float.parseFloat(restaurantModel.getDeliveryFee())));
            }

            // The discount percentage goes in as the format argument of the store_discount_text
            // resource.
            String storeDiscountText = mContext.getResources().getString(R.string.store_discount_text, restaurantModel.getStoreDiscountPer());

            txtStoreDiscount.setText(storeDiscountText);
        }
    }

    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.listBottomProgress);
        }
    }

    /**
     * Only the position is passed, so the caller reads the store from its own list at that index.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClicked(int position);
    }
}
