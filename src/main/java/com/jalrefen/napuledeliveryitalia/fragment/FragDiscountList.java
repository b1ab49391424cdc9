/*
 * Lists stores that offer discounts, loaded from the server into a RecyclerView with
 * pull-to-refresh. On the first onActivityCreated it binds views, builds the adapter over
 * mRestaurantModelArrayList and makes the first request; the refresh listener repeats that same
 * request. The request's callback shares that list with the adapter: it empties it during a
 * refresh, appends the returned stores, then updates the count label or shows the no-record
 * message. Tapping a row stores that store's manager id and name on the application singleton and
 * asks ActHome to load its categories.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.jalrefen.napuledeliveryitalia.CommonBean.JsonArrayResponse;
import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.adapter.DiscountListAdapter;
import com.jalrefen.napuledeliveryitalia.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.helpers.Config;
import com.jalrefen.napuledeliveryitalia.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.helpers.NpaLinearLayoutManager;
import com.jalrefen.napuledeliveryitalia.model.StoreModel;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragDiscountList extends Fragment {
    private Context mContext;
    private boolean mAlreadyLoaded;
    private View rootView;
    private RecyclerView mRecyclerViewProduct;
    private TextView txtRestaurantCount, txtNoRecord;
    private NpaLinearLayoutManager mLayoutManager;
    /**
     * The adapter holds this same list, so every change to it must be followed by a notify call on
     * mAdapter.
     */
    private ArrayList<StoreModel> mRestaurantModelArrayList = new ArrayList<>();
    private DiscountListAdapter mAdapter;
    private SwipeRefreshLayout mPullToRefresh;
    private String strCategoryId, strSubCategoryId, strManagerId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_discounts, container, false);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            initViews();
            // The order matters: setUpRecycleView needs the views found by initViews, and the
            // request's callback needs the adapter.
            setUpRecycleView();
            callGetDiscountAvailableStoreListApi();
        }
        if (mContext != null)
            ((ActHome) mContext).setUpToolBar(new FragDiscountList(), getResources().getString(R.string.discounts));
    }

    private void initViews() {
        mRecyclerViewProduct = rootView.findViewById(R.id.recyclerViewDiscountRestaurant);
        txtRestaurantCount = rootView.findViewById(R.id.txtDiscountRestaurantCount);
        txtNoRecord = rootView.findViewById(R.id.txtDiscountRestaurantListNoRecord);
        mPullToRefresh = rootView.findViewById(R.id.swipeRefreshDiscountList);
        txtNoRecord.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        mPullToRefresh.setOnRefreshListener(onRefreshListener);
        // The count stays hidden until the first response arrives.
        txtRestaurantCount.setVisibility(View.GONE);
    }

    private void setUpRecycleView() {
        mLayoutManager = new NpaLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mAdapter = new DiscountListAdapter(mContext, mRestaurantModelArrayList);
        mRecyclerViewProduct.setAdapter(mAdapter);
        mRecyclerViewProduct.setLayoutManager(mLayoutManager);
        mAdapter.setOnRecyclerViewItemClickListener(new DiscountListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                // The chosen store's id and name go on the application singleton before ActHome is
                // asked to load categories for that id.
                MyAndroidApp.getInstance().managerId = mRestaurantModelArrayList.get(position).getManagerId();
                MyAndroidApp.getInstance().managerName = mRestaurantModelArrayList.get(position).getStoreName();

                ((ActHome) mContext).callGetCategoryListApi(mRestaurantModelArrayList.get(position).getManagerId());
            }
        });
    }

    //SwipeRefreshLayout.OnRefreshListener
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            callGetDiscountAvailableStoreListApi();
        }
    };

    private void callGetDiscountAvailableStoreListApi() {
        if (CommonUtils.isConnectingToInternet(mContext)) {
            // During a pull-to-refresh the swipe spinner already shows progress, so the loader is
            // shown only for other loads.
            if (!mPullToRefresh.isRefreshing()) {
                CommonUtils.showLoader(mContext);
            }

            // A previous no-record result hid the list; it is shown again before the new request
            // so returned rows can appear.
            if (mRecyclerViewProduct.getVisibility() == View.GONE) {
                mRecyclerViewProduct.setVisibility(View.VISIBLE);
                txtNoRecord.setVisibility(View.GONE);
            }
            // The store list is requested with the literal argument "13".
            Call<JsonArrayResponse<StoreModel>> call = ApiClient.getClient().getDiscountAvailableStoreListApi("13");
            call.enqueue(new Callback<JsonArrayResponse<StoreModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<StoreModel>> call, Response<JsonArrayResponse<StoreModel>> response) {
                    CommonUtils.dismissLoader();
                    txtRestaurantCount.setVisibility(View.VISIBLE);
                    // Only a refresh empties the rows, so the list is rebuilt from the response;
                    // the first load starts from the empty list.
                    if (mPullToRefresh.isRefreshing()) {
                        mPullToRefresh.setRefreshing(false);
                        mRestaurantModelArrayList.clear();
                        mAdapter.notifyDataSetChanged();
                    }

                    // If rows remain, the last one is dropped and its old index is reported: with
                    // 5 rows, index 4 is removed and position 4 is notified. After a refresh the
                    // list is empty, so this step is skipped.
                    if (mRestaurantModelArrayList != null && mRestaurantModelArrayList.size() > 0) {
                        mRestaurantModelArrayList.remove(mRestaurantModelArrayList.size() - 1);
                        mAdapter.notifyItemRemoved(mRestaurantModelArrayList.size());
                    }
                    /**
                     * If SystemUpdate value is equal to 2 then under maintenance
                     */
                    if (response.body() != null && response.body().getSystemUpdate().equals(Config.SYSTEM_UPDATE_VALUE)) {
                        // The maintenance flag takes precedence over the HTTP code; stored user
                        // details are cleared before ActHome shows its dialog.
                        CommonUtils.clearUserDetail(mContext);
                        ((ActHome) mContext).showMaintanenceDialog();
                    } else if (response.code() == 200) {
                        Log.e("FragProductList", "url       ===== " + call.request().url());
                        Log.e("FragProductList", "response  ===== " + new Gson().toJson(response.body()));
                        if (response.body().getRESULT().equalsIgnoreCase("YES")) {
                            // The returned stores are appended after any rows still in the list,
                            // and the adapter is told to redraw everything.
                            mRestaurantModelArrayList.addAll(response.body().getData());
                            mAdapter.notifyDataSetChanged();
                            // With 3 stores the label reads "3" followed by the discounts string;
                            // Locale.ENGLISH keeps the digits in Western form whatever the device
                            // language.
                            txtRestaurantCount.setText(String.format(Locale.ENGLISH, "%d %s", mRestaurantModelArrayList.size(), mContext.getResources().getString(R.string.pizzeria_make_discounts)));
                        } else {
                            String strErrorCode = response.body().getMessage();
                            // When rows are already shown, no_record_found is ignored; only an
                            // empty list swaps in the no-record message. Any other code is shown
                            // as an error either way.
                            if (mRestaurantModelArrayList.size() > 0) {
                                if (!strErrorCode.equals("no_record_found"))
                                    MessageStatusCode.showErrorMessageByStatusCode(strErrorCode, mContext);
                            } else {
                                if (strErrorCode.equals("no_record_found")) {
                                    mRecyclerViewProduct.setVisibility(View.GONE);
                                    txtNoRecord.setVisibility(View.VISIBLE);
                                } else {
                                    MessageStatusCode.showErrorMessageByStatusCode(strErrorCode, mContext);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<StoreModel>> call, Throwable t) {
                    CommonUtils.dismissLoader();
                    // On failure the spinner stops, the current rows stay, and the error is shown.
                    mPullToRefresh.setRefreshing(false);
                    // The throwable's message is logged before the generic error is shown.
                    Log.e("FragProductList", "Throwable ===== " + t.getMessage());
                    CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.default_error), mContext, 0);
                }
            });
        } else {
            // A pull-to-refresh that sends nothing stops its spinner here.
            mPullToRefresh.setRefreshing(false);
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }
    }

}
