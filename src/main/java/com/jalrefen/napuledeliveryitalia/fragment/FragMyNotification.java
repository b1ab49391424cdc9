/*
 * Lists notifications page by page. The first page is requested from onActivityCreated and later
 * pages from the paging listener's loadNextPage. Each answer is appended to the one list that the
 * adapter and the listener share. The listener's isLoading and isLastPage flags gate every load,
 * including the reloads and follow-ups that ActHome triggers. Tapping an unread row first marks it
 * read on the server and opens its order only after that succeeds; a row already read opens its
 * order directly. setNoRecord switches between the list and the empty text after each answered
 * page.
 */
package com.jalrefen.napuledeliveryitalia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jalrefen.napuledeliveryitalia.CommonBean.JsonArrayResponse;
import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.adapter.NotificationListAdapter;
import com.jalrefen.napuledeliveryitalia.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.helpers.Config;
import com.jalrefen.napuledeliveryitalia.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.helpers.NpaLinearLayoutManager;
import com.jalrefen.napuledeliveryitalia.helpers.PagingScrollListener;
import com.jalrefen.napuledeliveryitalia.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.model.NotificationModel;
import com.jalrefen.napuledeliveryitalia.model.PostOrderModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's notifications, paged through start_limit (the number of rows already shown) with a
 * null progress row at the end. Opening one marks it read and, when it names an order, shows that
 * order. NotificationListAdapter deletes a row by swipe; ActHome reaches this screen through
 * getInstance.
 */
public class FragMyNotification extends Fragment {
    private static final String TAG = FragMyNotification.class.getSimpleName();
    private Context mContext;
    private View rootView;
    private boolean mAlreadyLoaded;
    /**
     * Holds the most recently created instance; this class never clears it.
     */
    private static FragMyNotification mInstance;
    private RecyclerView mRecyclerView;
    private TextView txtNoRecord;
    private NpaLinearLayoutManager mLayoutManager;
    /**
     * The one list read by both the adapter and the paging listener. It can hold a null progress
     * row, which the click handler ignores.
     */
    private ArrayList<NotificationModel> mNotificationArrayList = new ArrayList<>();
    private NotificationListAdapter mAdapter;
    private PagingScrollListener mPaging;

    /**
     * Returns null until a view has been created.
     */
    public static FragMyNotification getInstance() {
        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_my_notification, container, false);
        }
        // Set on every onCreateView, not only the first, so it points to the instance currently
        // showing.
        mInstance = this;
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            initViews();
            setUpRecycleView();
            callGetNotificationListApi();
        }
        if (mContext != null) {
            ((ActHome) mContext).setUpToolBar(this, mContext.getResources().getString(R.string.nav_menu_7));
        }
    }

    private void initViews() {
        mRecyclerView = rootView.findViewById(R.id.notificationList_recyclerView);
        txtNoRecord = rootView.findViewById(R.id.notificationList_txtNoRecord);
        txtNoRecord.setTypeface(MyAndroidApp.getInstance().getBoldFont());
    }

    private void setUpRecycleView() {
        mLayoutManager = new NpaLinearLayoutManager(mContext, NpaLinearLayoutManager.VERTICAL, false);
        mAdapter = new NotificationListAdapter(mContext, mNotificationArrayList);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnRecyclerViewItemClickListener(new NotificationListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                // A negative position, such as -1 for a row that is no longer bound, or the null
                // progress row, is ignored.
                if (position < 0 || mNotificationArrayList.get(position) == null) return;
                NotificationModel model = mNotificationArrayList.get(position);
                // Any value other than "1", null included, counts as unread.
                if (!"1".equals(model.getIsRead())) {
                    callReadNotificationApi(model, position);
                } else {
                    openOrder(model);
                }
            }
        });
        // The listener works on the same list, adapter and layout manager, and asks for more
        // through loadNextPage.
        mPaging = new PagingScrollListener(mNotificationArrayList, mAdapter, mLayoutManager) {
            @Override
            public void loadNextPage() {
                callGetNotificationListApi();
            }
        };
        mRecyclerView.addOnScrollListener(mPaging);
    }

    /**
     * Reloads the list from its first page (ActHome, after a push while this screen shows).
     */
    public void refreshNotificationList() {
        // A reload is refused while a page is in flight, so that page cannot be appended to the
        // cleared list. isLastPage is reset so that scrolling can page again.
        if (mPaging.isLoading) return;
        mNotificationArrayList.clear();
        mAdapter.notifyDataSetChanged();
        mPaging.isLastPage = false;
        callGetNotificationListApi();
    }

    /**
     * Called by ActHome when the badge changes: shows the no-record text when nothing is listed.
     */
    public void noItemInList() {
        // While a load runs, the empty text is left for that load's own answer to set.
        if (!mPaging.isLoading) setNoRecord();
    }

    /**
     * Called by ActHome after the adapter deleted a row: when the shown rows are gone but more
     * pages exist, the next ones are loaded; otherwise the no-record text shows.
     */
    public void noItemInListFromDelete() {
        // If a delete empties the list while more pages remain, the next page is fetched instead
        // of showing the empty text.
        if (mNotificationArrayList.size() == 0 && !mPaging.isLastPage && !mPaging.isLoading) {
            callGetNotificationListApi();
        } else {
            setNoRecord();
        }
    }

    private void callGetNotificationListApi() {
        if (CommonUtils.isConnectingToInternet(mContext)) {
            // isLoading is set before the call so the scroll listener does not start a second
            // request.
            mPaging.isLoading = true;
            // The full-screen loader shows only for an empty list; later pages rely on the
            // progress row.
            if (mNotificationArrayList.size() == 0) {
                CommonUtils.showLoader(mContext);
            }
            int startLimit = mPaging.startLimit();
            String userId = PreferenceConnector.readString(mContext, "KEY_USER_ID", "");
            ApiClient.getClient().getNotificationList("13", userId, String.valueOf(startLimit)).enqueue(new Callback<JsonArrayResponse<NotificationModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<NotificationModel>> call, Response<JsonArrayResponse<NotificationModel>> response) {
                    CommonUtils.dismissLoader();
                    // Both callbacks clear isLoading and remove the progress row before anything
                    // else, so any answer allows another attempt.
                    mPaging.isLoading = false;
                    mPaging.removeProgressRow();
                    if (response.code() == 200 && response.body() != null) {
                        Log.e(TAG, "url       ===== " + call.request().url());
                        Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));
                        if (response.body().getSystemUpdate().equals(Config.SYSTEM_UPDATE_VALUE)) {
                            CommonUtils.clearUserDetail(mContext);
                            ((ActHome) mContext).showMaintanenceDialog();
                            return;
                        }
                        if (response.body().getRESULT().equalsIgnoreCase("YES")) {
                            mNotificationArrayList.addAll(response.body().getData());
                            mAdapter.notifyDataSetChanged();
                        } else if (response.body().getMessage().equals("no_record_found")) {
                            mPaging.isLastPage = true;
                        } else {
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                        }
                        // Runs after every 200 answer that has a body, errors included, but not
                        // after onFailure.
                        setNoRecord();
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<NotificationModel>> call, Throwable t) {
                    CommonUtils.dismissLoader();
                    mPaging.isLoading = false;
                    mPaging.removeProgressRow();
                    CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.default_error), mContext, 0);
                }
            });
        } else {
            // Offline, the flags and progress row are reset just as in the callbacks, so a later
            // scroll can try again.
            mPaging.isLoading = false;
            mPaging.removeProgressRow();
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }
    }

    private void setNoRecord() {
        boolean isEmpty = mNotificationArrayList.size() == 0;
        txtNoRecord.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * Marks the notification read; the answered unread count goes to ActHome's badge.
     */
    private void callReadNotificationApi(final NotificationModel model, final int position) {
        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);
            ApiClient.getClient().postNotificationUnreadCount("13", PreferenceConnector.readString(mContext, "KEY_USER_ID", ""),
                    model.getNotificationId()).enqueue(new Callback<JsonArrayResponse>() {
                @Override
                public void onResponse(Call<JsonArrayResponse> call, Response<JsonArrayResponse> response) {
                    CommonUtils.dismissLoader();
                    if (response.code() == 200 && response.body() != null) {
                        Log.e(TAG, "url       ===== " + call.request().url());
                        Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));
                        if (response.body().getSystemUpdate().equals(Config.SYSTEM_UPDATE_VALUE)) {
                            CommonUtils.clearUserDetail(mContext);
                            ((ActHome) mContext).showMaintanenceDialog();
                            return;
                        }
                        if (response.body().getRESULT().equalsIgnoreCase("YES")) {
                            // The row is marked read only after the server confirms. The count is
                            // stored before setNotificationbages, and the order opens only after a
                            // successful read.
                            model.setIsRead("1");
                            mAdapter.notifyItemChanged(position);
                            PreferenceConnector.writeString(mContext, "USER_NOTIFICATION_COUNT", response.body().getNotificationCount());
                            ((ActHome) mContext).setNotificationbages();
                            openOrder(model);
                        } else {
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse> call, Throwable t) {
                    CommonUtils.dismissLoader();
                    CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.default_error), mContext, 0);
                }
            });
        } else {
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }
    }

    /**
     * A notification that names an order opens that order's detail.
     */
    private void openOrder(NotificationModel model) {
        // A notification without an order id stops here, after any read marking has already been
        // done.
        if (model.getOrderId() == null || model.getOrderId().equals("")) {
            return;
        }
        if (!CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
            return;
        }
        CommonUtils.showLoader(mContext);
        // The notification id is sent together with the order id.
        ApiClient.getClient().getOrderDetail("13", "13", PreferenceConnector.readString(mContext, "KEY_USER_ID", ""),
                model.getOrderId(), model.getNotificationId()).enqueue(new Callback<JsonArrayResponse<PostOrderModel>>() {
            @Override
            public void onResponse(Call<JsonArrayResponse<PostOrderModel>> call, Response<JsonArrayResponse<PostOrderModel>> response) {
                CommonUtils.dismissLoader();
                if (response.code() == 200 && response.body() != null) {
                    Log.e(TAG, "url       ===== " + call.request().url());
                    Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));
                    if (response.body().getSystemUpdate().equals(Config.SYSTEM_UPDATE_VALUE)) {
                        CommonUtils.clearUserDetail(mContext);
                        ((ActHome) mContext).showMaintanenceDialog();
                        return;
                    }
                    // A successful result with an empty data array is handled like a failure and
                    // shows the server's message.
                    if (response.body().getRESULT().equalsIgnoreCase("YES") && response.body().getData().size() > 0) {
                        FragOrderDetail fragOrderDetail = new FragOrderDetail();
                        // The order is set on the new fragment's field before the switch, so the
                        // detail screen has it when it starts.
                        fragOrderDetail.mOrderItemlist = response.body().getData().get(0);
                        ((ActHome) mContext).switchContent(fragOrderDetail, "FragOrderDetail", true);
                    } else {
                        MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonArrayResponse<PostOrderModel>> call, Throwable t) {
                CommonUtils.dismissLoader();
                CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.default_error), mContext, 0);
            }
        });
    }
}
