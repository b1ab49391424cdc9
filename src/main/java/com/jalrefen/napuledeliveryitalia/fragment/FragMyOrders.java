/*
 * Shows the logged-in user's orders and fills the list a page at a time from getMyOrders.
 * onActivityCreated finds the views and builds the RecyclerView with its OrderListAdapter and a
 * PagingScrollListener. It then asks for the first page; later pages come through the listener's
 * loadNextPage. The adapter, the listener and the reply handler all share the same mOrderArrayList
 * object. Every reply or failure clears the listener's isLoading flag and calls removeProgressRow
 * before any rows are appended. setNoRecord then shows the empty message in place of the list
 * whenever nothing has loaded.
 */
package com.jalrefen.napuledeliveryitalia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jalrefen.napuledeliveryitalia.CommonBean.JsonArrayResponse;
import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.adapter.OrderListAdapter;
import com.jalrefen.napuledeliveryitalia.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.helpers.Config;
import com.jalrefen.napuledeliveryitalia.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.helpers.NpaLinearLayoutManager;
import com.jalrefen.napuledeliveryitalia.helpers.PagingScrollListener;
import com.jalrefen.napuledeliveryitalia.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.model.PostOrderModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's orders, paged through start_limit (the number of rows already shown) with a null
 * progress row at the end. A row opens FragOrderDetail; OrderListAdapter cancels an order and
 * reopens this screen.
 */
public class FragMyOrders extends Fragment {
    private static final String TAG = FragMyOrders.class.getSimpleName();
    private Context mContext;
    private View rootView;
    /**
     * Set once the views and first request are made, so a later onActivityCreated on the same
     * instance only sets the toolbar title and keeps the rows already loaded.
     */
    private boolean mAlreadyLoaded;
    private RecyclerView mRecyclerView;
    private LinearLayout linearNoRecord;
    private TextView txtNoRecord;
    private NpaLinearLayoutManager mLayoutManager;
    /**
     * The adapter and the paging listener are given this same list object, and this class only
     * appends to it, so the list must never be replaced.
     */
    private ArrayList<PostOrderModel> mOrderArrayList = new ArrayList<>();
    private OrderListAdapter mAdapter;
    private PagingScrollListener mPaging;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept, so the fields found in initViews stay valid when the
        // fragment's view is asked for again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_my_orders, container, false);
        }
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
            callGetMyOrdersApi();
        }
        // The toolbar title is set on every call, not only on the first load.
        if (mContext != null) {
            ((ActHome) mContext).setUpToolBar(this, mContext.getResources().getString(R.string.nav_menu_5));
        }
    }

    private void initViews() {
        mRecyclerView = rootView.findViewById(R.id.myOrders_recyclerView);
        linearNoRecord = rootView.findViewById(R.id.myOrders_ll_no_record);
        txtNoRecord = rootView.findViewById(R.id.myOrders_txtNoRecord);
        txtNoRecord.setTypeface(MyAndroidApp.getInstance().getBoldFont());
    }

    private void setUpRecycleView() {
        mLayoutManager = new NpaLinearLayoutManager(mContext, NpaLinearLayoutManager.VERTICAL, false);
        mAdapter = new OrderListAdapter(mContext, mOrderArrayList);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // loadNextPage reuses the same request, whose offset comes from mPaging.startLimit() at
        // the moment it runs.
        mPaging = new PagingScrollListener(mOrderArrayList, mAdapter, mLayoutManager) {
            @Override
            public void loadNextPage() {
                callGetMyOrdersApi();
            }
        };
        mRecyclerView.addOnScrollListener(mPaging);
    }

    private void callGetMyOrdersApi() {
        if (CommonUtils.isConnectingToInternet(mContext)) {
            // The loading flag is raised before the request; both callbacks and the offline branch
            // lower it again.
            mPaging.isLoading = true;
            // The full-screen loader is shown only while the list is empty, that is for the first
            // page.
            if (mOrderArrayList.size() == 0) {
                CommonUtils.showLoader(mContext);
            }
            int startLimit = mPaging.startLimit();
            String userId = PreferenceConnector.readString(mContext, "KEY_USER_ID", "");
            ApiClient.getClient().getMyOrders("13", userId, String.valueOf(startLimit)).enqueue(new Callback<JsonArrayResponse<PostOrderModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<PostOrderModel>> call, Response<JsonArrayResponse<PostOrderModel>> response) {
                    CommonUtils.dismissLoader();
                    mPaging.isLoading = false;
                    // The progress row is removed before addAll, so new orders land after the real
                    // rows and not after the placeholder.
                    mPaging.removeProgressRow();
                    if (response.code() == 200 && response.body() != null) {
                        Log.e(TAG, "url       ===== " + call.request().url());
                        Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));
                        // A system-update reply clears the user's details, shows the maintenance
                        // dialog and leaves the list and empty state untouched.
                        if (response.body().getSystemUpdate().equals(Config.SYSTEM_UPDATE_VALUE)) {
                            CommonUtils.clearUserDetail(mContext);
                            ((ActHome) mContext).showMaintanenceDialog();
                            return;
                        }
                        if (response.body().getRESULT().equalsIgnoreCase("YES")) {
                            mOrderArrayList.addAll(response.body().getData());
                            mAdapter.notifyDataSetChanged();
                        } else if (response.body().getMessage().equals("no_record_found")) {
                            mPaging.isLastPage = true;
                        } else {
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                        }
                        setNoRecord();
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<PostOrderModel>> call, Throwable t) {
                    CommonUtils.dismissLoader();
                    mPaging.isLoading = false;
                    mPaging.removeProgressRow();
                    CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.default_error), mContext, 0);
                }
            });
        } else {
            // Offline, the flag and progress row are reset too, so the listener is not left in its
            // loading state.
            mPaging.isLoading = false;
            mPaging.removeProgressRow();
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }
    }

    private void setNoRecord() {
        boolean isEmpty = mOrderArrayList.size() == 0;
        linearNoRecord.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }
}
