/*
 * Shows a list of menu label strings in a RecyclerView, one row per string, and passes row taps to
 * a listener by adapter position. Each row shows its label in bold. A notification badge appears
 * only on the row whose text matches the nav_menu_7 string resource, ignoring case. That badge
 * reads a count stored in preferences each time the row is bound. The listener must be set through
 * setOnRecyclerViewItemClickListener before any row is tapped, because the click handler calls it
 * directly.
 */
package com.jalrefen.napuledeliveryitalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.helpers.PreferenceConnector;

import java.util.ArrayList;

public class OtherMenuListAdapter extends RecyclerView.Adapter<OtherMenuListAdapter.OtherMenuViewHolder> {

    private Context mContext;
    private ArrayList<String> mData;
    private OnRecyclerViewItemClickListener mListener;

    public OtherMenuListAdapter(Context mContext, ArrayList<String> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @NonNull
    @Override
    public OtherMenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_menu_item_row, parent, false);
        return new OtherMenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OtherMenuViewHolder holder, int position) {
        holder.bind(mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class OtherMenuViewHolder extends RecyclerView.ViewHolder {
        private TextView txtCategoryName, txtNotificationCount;
        private LinearLayout root;

        OtherMenuViewHolder(View view) {
            super(view);
            txtCategoryName = view.findViewById(R.id.menuList_txtName);
            txtNotificationCount = view.findViewById(R.id.txtNotificationCount);
            root = view.findViewById(R.id.root_menu);
            //Set Font
            txtCategoryName.setTypeface(MyAndroidApp.getInstance().getBoldFont());

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, not when the row was bound, so it
                    // points at the string shown in this row right now.
                    mListener.onItemClicked(getAdapterPosition());
                }
            });
        }

        private void bind(String strMenu) {
            txtCategoryName.setText(strMenu);
            // Rows are recycled, so every branch sets the badge visibility. Otherwise a reused row
            // could keep a badge from the menu row it showed before.
            if (strMenu.equalsIgnoreCase(mContext.getResources().getString(R.string.nav_menu_7))) {
                // A stored count of "3" shows a badge reading "3". An empty or blank value, or
                // exactly "0", hides it. The check is on text only, so a value like "00" still
                // shows.
                if (!(getNotificationCount().trim().isEmpty() || getNotificationCount().equals("0"))) {
                    txtNotificationCount.setVisibility(View.VISIBLE);
                    txtNotificationCount.setText(getNotificationCount());
                } else {
                    txtNotificationCount.setVisibility(View.GONE);
                }
            } else {
                txtNotificationCount.setVisibility(View.GONE);
            }
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClicked(int position);
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Reads USER_NOTIFICATION_COUNT on every call and defaults to an empty string, so a missing
     * value hides the badge.
     */
    private String getNotificationCount() {
        return PreferenceConnector.readString(mContext, "USER_NOTIFICATION_COUNT", "");
    }
}
