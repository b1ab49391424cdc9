/*
 * Shows the user's favourite products and lets a row be removed by tapping its heart icon. A tap
 * sends a "remove" request through Retrofit; when the result is "YES", the adapter asks
 * FragFavouriteList's instance to refresh that position, and it never changes mDataSet itself. A
 * null entry appears as a spinner row, and a tap on a row goes to the listener. The maintenance
 * branch casts the context to ActHome, so the adapter needs that activity as its context.
 */
package com.jalrefen.napuledeliveryitalia.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.jalrefen.napuledeliveryitalia.fragment.FragFavouriteList;
import com.jalrefen.napuledeliveryitalia.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.helpers.Config;
import com.jalrefen.napuledeliveryitalia.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.model.FavouriteModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavouriteListAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The constructor replaces this empty list with the caller's own list, so both share one list,
     * which may even be null.
     */
    private ArrayList<FavouriteModel> mDataSet = new ArrayList<>();
    /**
     * Null entries get this type and the bottom progress layout.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_SECTION = 0;

    private OnRecyclerViewItemClickListener mListener;

    public FavouriteListAdapter(Context context, ArrayList<FavouriteModel> favoriteList) {
        mContext = context;
        mDataSet = favoriteList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == VIEW_ITEM) {
            // Item rows reuse the inflater built from the constructor's context; the progress row
            // inflates from the parent's context.
            View view = mInflater.inflate(R.layout.list_favourite_item, parent, false);
            viewHolder = new FavouriteViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_bottom_progress_item, parent, false);
            viewHolder = new ProgressViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class decides the binding, so it always matches what onCreateViewHolder built
        // for the view type.
        if (holder instanceof FavouriteViewHolder) {
            ((FavouriteViewHolder) holder).bind(mDataSet.get(position));
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // For a list of [item, null], this gives VIEW_ITEM and then VIEW_SECTION, so the spinner
        // follows the last product.
        return mDataSet.get(position) != null ? VIEW_ITEM : VIEW_SECTION;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound.
        if (mDataSet == null) {
            return 0;
        }
        return mDataSet.size();
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClicked(int position);
    }

    private class FavouriteViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgProduct,imgFavouriteItem;
        private TextView txtTitle, txtDescription, txtPrice;
        private LinearLayout root;

        FavouriteViewHolder(View itemView) {
            super(itemView);
            imgProduct = itemView.findViewById(R.id.favouriteList_imgProduct);
            imgFavouriteItem = itemView.findViewById(R.id.imgFavouriteItem);
            txtTitle = itemView.findViewById(R.id.favouriteList_txtTitle);
            txtDescription = itemView.findViewById(R.id.favouriteList_txtDescription);
            txtPrice = itemView.findViewById(R.id.favouriteList_txtPrice);
            root = itemView.findViewById(R.id.root_favourite_list);

            // Fonts are set once when the holder is created rather than on each bind, since they
            // are the same for every row.
            txtTitle.setTypeface(MyAndroidApp.getInstance().getMediumFont());
            txtDescription.setTypeface(MyAndroidApp.getInstance().getMediumFont());
            txtPrice.setTypeface(MyAndroidApp.getInstance().getMediumFont());

            // Reports the position at tap time to the listener, which must be set by then.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onItemClicked(getAdapterPosition());
                }
            });

            imgFavouriteItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time, so the current index is used even after
                    // earlier rows were removed. The same index is later passed to the fragment to
                    // refresh that row. A row being removed or rebound has no position yet.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    postFavouriteProduct(mDataSet.get(position).getFavouriteId(),
                            mDataSet.get(position).getProductId(),
                            mDataSet.get(position).getCategoryId(), position);
                }
            });
        }

        /**
         * The price string is parsed as a float and formatted with two decimals, so "7.5" becomes
         * "7.50" followed by a space and the euro string. Without a Locale argument, the decimal
         * separator follows the device locale, and a non-numeric price throws
         * NumberFormatException.
         */
        void bind(FavouriteModel model) {
            txtTitle.setText(model.getName());
            txtDescription.setText(model.getDescription());
            txtPrice.setText(String.format("%.02f", Float.parseFloat(model.getPrice())) + " " + mContext.getResources().getString(R.string.euro));
            CommonUtils.loadRoundCornerImageWithGlideInProduct(imgProduct, model.getImage(), mContext);
        }
    }

    /**
     * The row position is not used in the request; it only travels to refreshItemList once removal
     * succeeds. With no connection, a snackbar is shown and no request is made.
     */
    private void postFavouriteProduct(String favourite_item_ID, String productId, String category_id,int fragment_item_position) {

        if (CommonUtils.isConnectingToInternet(mContext)) {

            // The loader is dismissed in both onResponse and onFailure, so it closes whichever way
            // the call ends.
            CommonUtils.showLoader(mContext);

            System.out.println("========= category id"+category_id);
            System.out.println("========= product id"+productId);
            System.out.println("========= favourite id"+favourite_item_ID);
            System.out.println("========= manager id"+"13");
            System.out.println("========= user id"+PreferenceConnector.readString(mContext,"KEY_USER_ID",""));

            // The user id comes from preferences and is empty when none is stored; the category,
            // product and favourite ids come from the tapped row.
            Call<JsonArrayResponse> call = ApiClient.getClient()
                    .postFavoriteProduct("remove", "13",
                            PreferenceConnector.readString(mContext, "KEY_USER_ID", ""),
                            category_id, productId,
                            favourite_item_ID);

            // The call runs asynchronously, and Retrofit on Android delivers these callbacks on
            // the main thread, where UI work is allowed.
            call.enqueue(new Callback<JsonArrayResponse>() {
                @Override
                public void onResponse(Call<JsonArrayResponse> call, Response<JsonArrayResponse> response) {
                    CommonUtils.dismissLoader();
                    // A maintenance flag in the body comes before any other check: the stored user
                    // details are cleared and ActHome's maintenance dialog is shown.
                    if (response.body() != null && response.body().getSystemUpdate().equals(Config.SYSTEM_UPDATE_VALUE)) {
                        CommonUtils.clearUserDetail(mContext);
                        ((ActHome) mContext).showMaintanenceDialog();
                    } else {
                        // Other HTTP codes end here, with the loader dismissed and no message
                        // shown.
                        if (response.code() == 200) {
                            Log.e("FragProductDetail", "url       ===== " + call.request().url());
                            Log.e("FragProductDetail", "response  ===== " + new Gson().toJson(response.body()));
                            // "YES" in any letter case means the removal worked; any other result
                            // shows the server's message through MessageStatusCode.
                            if (response.body().getRESULT().equalsIgnoreCase("YES")) {
                                // The fragment updates the list and the rows, because this adapter
                                // leaves mDataSet as it is.
                                FragFavouriteList.getInstance().refreshItemList(fragment_item_position);
                            } else {
                                MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse> call, Throwable t) {
                    // Network errors and response conversion failures both end here with a generic
                    // error snackbar.
                    CommonUtils.dismissLoader();
                    CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.default_error), mContext, 0);
                }
            });
        } else {
            CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.no_network_error), mContext, 0);

        }
    }

    /**
     * Holds the spinner used for null entries in the list.
     */
    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.listBottomProgress);
        }
    }

}
