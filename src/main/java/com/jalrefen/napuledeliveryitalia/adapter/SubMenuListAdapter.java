/*
 * Each SubCategoryModel's name is bound into a list_menu_item_row. A tap on the row's root reads
 * the model at the row's current position and sends that position, its manager id and its category
 * id to the listener set through setOnRecyclerViewItemClickListener. That listener is called
 * without a null check, so it must be set before the list can be tapped.
 */
package com.jalrefen.napuledeliveryitalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.model.SubCategoryModel;

import java.util.ArrayList;

/**
 * Adapter for the sub-categories of a category, with the menu rows' layout. A click passes the
 * position together with the sub-category's manager id and category id.
 */
public class SubMenuListAdapter extends RecyclerView.Adapter<SubMenuListAdapter.SubCategoryViewHolder> {
    /**
     * The list is kept by reference. The click handler reads from it at tap time, so it sees the
     * list as it is when tapped.
     */
    private ArrayList<SubCategoryModel> mSubCategoryModelArrayList;
    private Context mContext;
    private OnRecyclerViewItemClickListener mListener;

    public SubMenuListAdapter(Context mContext, ArrayList<SubCategoryModel> subCategoryModelArrayList) {
        this.mContext = mContext;
        this.mSubCategoryModelArrayList = subCategoryModelArrayList;
    }

    @Override
    public SubCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with the adapter's own context, not the parent's.
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_menu_item_row, parent, false);
        return new SubCategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SubCategoryViewHolder holder, int position) {
        holder.bind(mSubCategoryModelArrayList.get(position));
    }

    @Override
    public int getItemCount() {
        return mSubCategoryModelArrayList.size();
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClicked(int position, String managerId, String categoryId);
    }

    class SubCategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName;
        private LinearLayout root;

        SubCategoryViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.menuList_txtName);
            root = itemView.findViewById(R.id.root_menu);
            txtName.setTypeface(MyAndroidApp.getInstance().getBoldFont());

            // The model is looked up at click time and not captured during bind.
            // getAdapterPosition is read twice, once for the lookup and once for the callback.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SubCategoryModel model = mSubCategoryModelArrayList.get(getAdapterPosition());
                    mListener.onItemClicked(getAdapterPosition(), model.getManagerId(), model.getCategoryId());
                }
            });
        }

        /**
         * bind only sets the name. The ids sent on click come from the list, not from the view.
         */
        private void bind(SubCategoryModel model) {
            txtName.setText(model.getName());
        }
    }
}
