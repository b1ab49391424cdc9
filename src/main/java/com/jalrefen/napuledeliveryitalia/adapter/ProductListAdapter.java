/*
 * Shows products in a RecyclerView with an optional loading row for paging. Each list entry
 * becomes one of two row kinds. A null entry is drawn as an indeterminate progress bar, and any
 * other entry as a product card with image, title, description and price. Tapping a card builds a
 * Bundle with the product, category and manager ids and an empty cart id. It then asks the hosting
 * ActHome to switch to a FragProductDetail carrying that Bundle. The Context given to the
 * constructor must be an ActHome, since the tap handler casts it.
 */
package com.jalrefen.napuledeliveryitalia.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.fragment.FragProductDetail;
import com.jalrefen.napuledeliveryitalia.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.model.ProductListModel;

import java.util.ArrayList;
import java.util.Locale;

public class ProductListAdapter extends RecyclerView.Adapter {

    /**
     * These view types are chosen per position by getItemViewType: VIEW_ITEM for real products and
     * VIEW_PROG for the null placeholder.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private Context mContext;
    private ArrayList<ProductListModel> mProductListModelArrayList;
    private OnRecyclerViewItemClickListener mListener;

    public ProductListAdapter(Context context, ArrayList<ProductListModel> productListModelArrayList) {
        this.mContext = context;
        this.mProductListModelArrayList = productListModelArrayList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == VIEW_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_product_item_row, parent, false);
            viewHolder = new ProductViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_bottom_progress_item, parent, false);
            viewHolder = new ProgressViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Putting null into the list at a position turns that row into the progress spinner
        // instead of a product.
        return (mProductListModelArrayList.get(position) != null) ? VIEW_ITEM : VIEW_PROG;

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's class, set up by onCreateViewHolder from the view type, decides which
        // binding runs. The progress row only needs its bar kept spinning.
        if (holder instanceof ProductViewHolder) {
            ((ProductViewHolder) holder).bind(mProductListModelArrayList.get(position));
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return mProductListModelArrayList.size();
    }

    private class ProductViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgProduct;
        private TextView txtTitle, txtDescription, txtPrice;
        private LinearLayout root;

        ProductViewHolder(View itemView) {
            super(itemView);
            imgProduct = itemView.findViewById(R.id.productList_imgProduct);
            txtTitle = itemView.findViewById(R.id.productList_txtTitle);
            txtDescription = itemView.findViewById(R.id.productList_txtDescription);
            txtPrice = itemView.findViewById(R.id.productList_txtPrice);
            root = itemView.findViewById(R.id.root_product_list);
            //Set Font
            txtTitle.setTypeface(MyAndroidApp.getInstance().getBoldFont());
            txtDescription.setTypeface(MyAndroidApp.getInstance().getBoldFont());
            txtPrice.setTypeface(MyAndroidApp.getInstance().getMediumFont());
            // The handler reads getAdapterPosition when the tap happens, so it opens the product
            // now shown in this row.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("PRODUCT_ID", mProductListModelArrayList.get(getAdapterPosition()).getProductId());
                    bundle.putString("CATEGORY_ID", mProductListModelArrayList.get(getAdapterPosition()).getCategoryId());
                    // Opening from this list always passes an empty CART_ID, while the other ids
                    // come from the tapped model.
                    bundle.putString("CART_ID", "");
                    bundle.putString("MANAGER_ID", mProductListModelArrayList.get(getAdapterPosition()).getManagerId());
                    FragProductDetail fragment = new FragProductDetail();
                    // The Bundle is attached as fragment arguments before the switch, so
                    // FragProductDetail receives these ids when it is created.
                    fragment.setArguments(bundle);
                    ((ActHome) mContext).switchContent(fragment, "FragProductDetail", true);
                }
            });
        }

        private void bind(ProductListModel productListModel) {
            txtTitle.setText(productListModel.getName());
            txtDescription.setText(productListModel.getDescription());
            // Image loading is handed to CommonUtils with this adapter's Context.
            CommonUtils.loadRoundCornerImageWithGlide(imgProduct, productListModel.getImage(), mContext);

            // This compares against the four-letter text "null", not a null reference. On a match
            // only the price is shown, so "4.5" gives "4.50 " followed by the euro string. Any
            // other value is appended after " / ", as in "4.50 <euro> / " followed by that value.
            // Locale.ENGLISH keeps the dot separator.
            if(productListModel.getT_p().equalsIgnoreCase("null")){
                txtPrice.setText(String.format(Locale.ENGLISH, "%.02f %s",
                        Float.parseFloat(productListModel.getPrice()),
                        mContext.getResources().getString(R.string.euro)));
            }else {
                txtPrice.setText(String.format(Locale.ENGLISH, "%.02f %s / %s",
                        Float.parseFloat(productListModel.getPrice()),
                        mContext.getResources().getString(R.string.euro),
                        productListModel.getT_p()));
            }
        }
    }

    /**
     * Holds the bar of the bottom loading row, which onBindViewHolder sets to indeterminate.
     */
    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        ProgressViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.listBottomProgress);
        }
    }

    /**
     * Stores the listener so the hosting screen can register a callback for this adapter.
     */
    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener mListener) {
        this.mListener = mListener;
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClicked(int position);
    }
}
