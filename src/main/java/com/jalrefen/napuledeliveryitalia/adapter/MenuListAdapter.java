/*
 * Lists menu categories by name in a RecyclerView. A tap on a row looks up the CategoryModel at
 * the current position and passes that position with the model's manager id and category id to the
 * listener. The adapter keeps the caller's list, not a copy, and never changes it.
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
import com.jalrefen.napuledeliveryitalia.model.CategoryModel;

import java.util.ArrayList;

public class MenuListAdapter extends RecyclerView.Adapter<MenuListAdapter.CategoryViewHolder> {
    private ArrayList<CategoryModel> mCategoryModelArrayList;
    private Context mContext;
    private OnRecyclerViewItemClickListener mListener;

    public MenuListAdapter(Context mContext, ArrayList<CategoryModel> categoryModelArrayList) {
        this.mContext = mContext;
        this.mCategoryModelArrayList = categoryModelArrayList;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's stored context instead of the parent's, using the one row
        // layout for every view type.
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_menu_item_row, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        holder.bind(mCategoryModelArrayList.get(position));
    }

    @Override
    public int getItemCount() {
        // The list must not be null, because its size is read here directly.
        return mCategoryModelArrayList.size();
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * The callback carries both ids, so the receiver does not need its own copy of the list.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClicked(int position,String managerId, String categoryId);
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView txtCategoryName;
        private LinearLayout root;

        CategoryViewHolder(View itemView) {
            super(itemView);
            txtCategoryName = itemView.findViewById(R.id.menuList_txtName);
            root = itemView.findViewById(R.id.root_menu);
            // The bold font is set once per holder rather than on each bind.
            txtCategoryName.setTypeface(MyAndroidApp.getInstance().getBoldFont());

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   // The position is read at tap time and used both to look up the model and as
                   // the callback's position.
                   CategoryModel categoryModel = mCategoryModelArrayList.get(getAdapterPosition());
                    mListener.onItemClicked(getAdapterPosition(),categoryModel.getManagerId(),categoryModel.getCategoryId());
                }
            });
        }

        /**
         * Only the name is bound; the ids are read from the list when a row is tapped.
         */
        private void bind(CategoryModel model) {
            txtCategoryName.setText(model.getName());
        }
    }
}
