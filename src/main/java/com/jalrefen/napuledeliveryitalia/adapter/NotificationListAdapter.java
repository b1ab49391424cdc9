/*
 * Shows notifications in a RecyclerView. A null entry in the data list draws as a bottom progress
 * row instead of a notification row. Each notification row sits in a swipe-reveal layout. One
 * ViewBinderHelper tracks these layouts, keyed by the row's adapter position as a string, and lets
 * only one stay open. Tapping a row closes its swipe layout and passes the position to the
 * registered listener. Tapping the revealed delete action calls the delete API, and on a "YES"
 * result it removes the entry, stores the returned unread count in preferences and asks the host
 * ActHome to refresh its badge; the callbacks cast the context to ActHome, so it must be that
 * activity.
 */
package com.jalrefen.napuledeliveryitalia.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.google.gson.Gson;
import com.jalrefen.napuledeliveryitalia.CommonBean.JsonArrayResponse;
import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.helpers.Config;
import com.jalrefen.napuledeliveryitalia.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.model.NotificationModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationListAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The constructor replaces this empty list with the caller's list itself, not a copy, so the
     * caller and removeItem change the same list.
     */
    private ArrayList<NotificationModel> mDataSet = new ArrayList<>();
    private OnRecyclerViewItemClickListener mListener;
    /**
     * Remembers each swipe layout's open or closed state by string key, so a recycled row view
     * comes back in the right state.
     */
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();

    private final int VIEW_ITEM = 1;
    /**
     * Returned by getItemViewType for null entries, which onCreateViewHolder turns into the
     * progress footer rather than a section header.
     */
    private final int VIEW_SECTION = 0;

    public interface OnRecyclerViewItemClickListener {
        void onItemClicked(int position);
    }

    /**
     * Holds the views of one notification row, looked up once when the holder is created and
     * reused each time the row is recycled.
     */
    private class NotificationViewHolder extends RecyclerView.ViewHolder {
        private TextView lblDelete, lblName, lblMessage, lblDate;
        private LinearLayout linerActionDelete;
        private FrameLayout root;
        private SwipeRevealLayout swipeLayout;
        private ImageView imgNotification;

        NotificationViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.frameNotificationItem);
            swipeLayout = itemView.findViewById(R.id.swipe_layout_notification);
            linerActionDelete = itemView.findViewById(R.id.linearActionDelete);

            lblDelete = itemView.findViewById(R.id.lblDelete);
            lblName = itemView.findViewById(R.id.txtTitleNotification);
            lblDate = itemView.findViewById(R.id.txtnotificationDateTime);
            imgNotification = itemView.findViewById(R.id.imgNotification);
            lblMessage = itemView.findViewById(R.id.txtMessageNotification);

            lblDelete.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
            lblName.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
            lblMessage.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
            lblDate.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        }

        /**
         * Colors are reset to the unread scheme on every bind because holders are recycled.
         * Without the reset, a holder that last showed a read item would keep the read colors for
         * an unread one.
         */
        void bind(final NotificationModel model) {
            lblName.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryText));
            lblMessage.setTextColor(ContextCompat.getColor(mContext, R.color.colorSecondaryText));
            lblDate.setTextColor(ContextCompat.getColor(mContext, R.color.colorSecondaryText));

            // The flag is compared as a string, so getIsRead must not return null; only exactly
            // "1" counts as read.
            if (model.getIsRead().equals("1")) {
                lblName.setTextColor(ContextCompat.getColor(mContext, R.color.colorCircleBanner));
                lblMessage.setTextColor(ContextCompat.getColor(mContext, R.color.colorHomeHead));
                lblDate.setTextColor(ContextCompat.getColor(mContext, R.color.colorHomeHead));
            }

            lblName.setText(model.getTitle());
            lblMessage.setText(model.getMessage());
            lblDate.setText(model.getCreatedAt());

            CommonUtils.loadRoundCornerImageWithGlide(imgNotification, model.getImageUrl(), mContext);

            // Listeners are attached again on each bind. getAdapterPosition is read when the click
            // happens, so the current position is used even after earlier rows were removed.
            linerActionDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteNotification(getAdapterPosition());
                }
            });

            // mListener must be set through setOnRecyclerViewItemClickListener before any row is
            // tapped, or this click fails with a null reference.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The key must match the one used in onBindViewHolder, the position as a
                    // string, or the wrong layout would be closed.
                    binderHelper.closeLayout(String.valueOf(getAdapterPosition()));
                    mListener.onItemClicked(getAdapterPosition());
                }
            });
        }
    }

    public NotificationListAdapter(Context context, ArrayList<NotificationModel> dataset) {
        mContext = context;
        mDataSet = dataset;

        this.mInflater = LayoutInflater.from(context);

        // Opening one row's swipe layout closes any other open row.
        binderHelper.setOpenOnlyOne(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder out;

        // viewType comes from getItemViewType: real entries get the notification layout and null
        // entries get the progress footer.
        if (viewType == VIEW_ITEM) {
            View view = mInflater.inflate(R.layout.list_notification_item, parent, false);
            out = new NotificationViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_bottom_progress_item, parent, false);
            out = new ProgressViewHolder(view);
        }

        return out;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof NotificationViewHolder) {
            NotificationViewHolder notificationViewHolder = (NotificationViewHolder) viewHolder;

            NotificationModel model = mDataSet.get(position);

            // Binding the swipe layout to its key before filling the row restores that position's
            // open or closed state on the recycled view.
            binderHelper.bind(notificationViewHolder.swipeLayout, String.valueOf(position));

            notificationViewHolder.bind(model);
        } else {
            ((ProgressViewHolder) viewHolder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null placeholder in the list marks where the loading footer goes.
        return (mDataSet.get(position) != null) ? VIEW_ITEM : VIEW_SECTION;
    }

    @Override
    public int getItemCount() {
        if (mDataSet == null) {
            return 0;
        } else {
            return mDataSet.size();
        }
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Removing shifts every later entry down by one position; notifyItemRemoved animates that
     * shift.
     */
    public void removeItem(int position) {
        mDataSet.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Runs only when the device reports a connection. The notification id is read from the list
     * when the request is built, and the loader shown here is dismissed in both callbacks.
     */
    private void deleteNotification(final int pos) {
        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);
            Call<JsonArrayResponse<NotificationModel>> call = ApiClient.getClient().deleteNotification("13",
                    PreferenceConnector.readString(mContext, "KEY_USER_ID", ""),
                    mDataSet.get(pos).getNotificationId());

            call.enqueue(new Callback<JsonArrayResponse<NotificationModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<NotificationModel>> call,
                                       Response<JsonArrayResponse<NotificationModel>> response) {
                    CommonUtils.dismissLoader();
                    // The maintenance check runs before the status code. On a match it clears the
                    // stored user details, shows the maintenance dialog on ActHome and stops,
                    // leaving the list unchanged.
                    if (response.body() != null && response.body().getSystemUpdate().equals(Config.SYSTEM_UPDATE_VALUE)) {
                        CommonUtils.clearUserDetail(mContext);
                        ((ActHome) mContext).showMaintanenceDialog();
                        return;
                    }

                    // Any status other than 200 ends here with only the loader dismissed.
                    if (response.code() == 200) {
                        Log.e("FragProductDetail", "url       ===== " + call.request().url());
                        Log.e("FragProductDetail", "response  ===== " + new Gson().toJson(response.body()));

                        // RESULT is compared without regard to case, so "yes" also counts as
                        // success.
                        if (response.body().getRESULT().equalsIgnoreCase("YES")) {
                            removeItem(pos);
                            // Rebinding every row makes each visible swipe layout take the key of
                            // its new, shifted position. For example, after deleting position 2,
                            // the row that was at 3 is bound again under key "2".
                            notifyDataSetChanged();
                            binderHelper.closeLayout(String.valueOf(pos));
                            // The stored count is blanked and then overwritten with the server's
                            // count, which ActHome reads when it refreshes the badge.
                            PreferenceConnector.writeString(mContext, "USER_NOTIFICATION_COUNT", "");
                            PreferenceConnector.writeString(mContext, "USER_NOTIFICATION_COUNT",
                                    response.body().getNotificationCount());
                            ((ActHome) mContext).setNotificationbagesFromDelete();

                        } else {
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                        }
                    }
                }

                // Called on network or conversion failures: only a generic error snackbar is shown
                // and the list stays as it was.
                @Override
                public void onFailure(Call<JsonArrayResponse<NotificationModel>> call, Throwable t) {
                    CommonUtils.dismissLoader();
                    CommonUtils.showSnackbarWithoutView(mContext.getResources().getString(R.string.default_error), mContext, 0);
                }
            });
        } else {
            // With no connection no request is made; only a snackbar appears.
            CommonUtils.showSnackbarWithoutView(mContext.getResources().getString(R.string.no_network_error), mContext, 0);
        }
    }

    /**
     * Holds the spinner of the footer row shown for null entries; onBindViewHolder sets it to
     * indeterminate.
     */
    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.listBottomProgress);
        }
    }
}
