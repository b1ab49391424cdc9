/*
 * Each WalletTransactionModel is bound to a wallet_transaction_item row. The row shows a signed,
 * colored amount, the description and the creation date as the model gives them. A tap on any part
 * of the row reports its position to the listener set through setOnRecyclerViewItemClickListener,
 * and the tap is ignored while no listener is set.
 */
package com.jalrefen.napuledeliveryitalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.helpers.Config;
import com.jalrefen.napuledeliveryitalia.model.WalletTransactionModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Wallet movements: the amount signed "+" for ADDED and "-" for DEDUCT, the description and the
 * date.
 */
public class WalletTransactionListAdapter extends RecyclerView.Adapter<WalletTransactionListAdapter.WalletViewHolder> {

    private Context mContext;
    private ArrayList<WalletTransactionModel> mDataSet;
    private OnRecyclerViewItemClickListener mListener;

    public WalletTransactionListAdapter(Context context, ArrayList<WalletTransactionModel> walletTransactionList) {
        mContext = context;
        mDataSet = walletTransactionList;
    }

    @Override
    public WalletViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.wallet_transaction_item, parent, false);
        return new WalletViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WalletViewHolder holder, int position) {
        holder.bind(mDataSet.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can exist before any transactions are
        // handed to it.
        return mDataSet == null ? 0 : mDataSet.size();
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClicked(int position);
    }

    class WalletViewHolder extends RecyclerView.ViewHolder {
        private TextView txtAmount, txtDescription, txtDate;

        WalletViewHolder(View itemView) {
            super(itemView);
            txtAmount = itemView.findViewById(R.id.walletTransaction_txtAmount);
            txtDescription = itemView.findViewById(R.id.walletTransaction_txtDescription);
            txtDate = itemView.findViewById(R.id.walletTransaction_txtDate);

            txtAmount.setTypeface(MyAndroidApp.getInstance().getBoldFont());
            txtDescription.setTypeface(MyAndroidApp.getInstance().getMediumFont());
            txtDate.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());

            // The listener is checked at tap time, so it can be set or replaced after the rows are
            // shown.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onItemClicked(getAdapterPosition());
                    }
                }
            });
        }

        void bind(WalletTransactionModel model) {
            // The type is compared case-insensitively. Any other value, including null, counts as
            // a deduction. The sign comes from the type alone, because the amount goes through
            // Math.abs: "-3.5" of type DEDUCT shows "- 3.50", and "4" of type ADDED shows "+
            // 4.00".
            boolean isAdded = Config.WALLET_AMOUNT_ADDED.equalsIgnoreCase(model.getType());
            // e.g. "+ 5.00 euro" in green for ADDED, "- 3.50 euro" in red for DEDUCT.
            txtAmount.setText(String.format(Locale.ENGLISH, "%s %.02f %s", isAdded ? "+" : "-",
                    Math.abs(Float.parseFloat(model.getAmount())), mContext.getResources().getString(R.string.euro)));
            // The color follows the same test as the sign: green for ADDED, the primary color for
            // anything else.
            txtAmount.setTextColor(ContextCompat.getColor(mContext, isAdded ? R.color.colorGreen : R.color.colorPrimary));
            txtDescription.setText(model.getDescription());
            txtDate.setText(model.getCreatedAt());
        }
    }
}
