/*
 * Shows the stores near a latitude/longitude pair in a pull-to-refresh list, and hands a tapped
 * store's manager id to the hosting ActHome. The coordinates arrive as public fields that the
 * caller sets before the fragment is shown, and they are saved to and restored from the instance
 * state bundle. On the first activity creation the views are bound, the RecyclerView gets an
 * adapter that shares mRestaurantModelArrayList, and the store list request is sent. A swipe sends
 * the same request again. The Retrofit callback changes that shared list and switches visibility
 * between the list, the count label and the empty-state layout.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.jalrefen.napuledeliveryitalia.CommonBean.JsonArrayResponse;
import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.adapter.RestaurantListAdapter;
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

public class FragRestaurantList extends Fragment {

    private Context mContext;
    private RecyclerView mRecyclerViewProduct;
    private NpaLinearLayoutManager mLayoutManager;
    private RestaurantListAdapter mAdapter;
    /**
     * Shared by reference with the adapter, so each add, clear or remove on this list needs a
     * matching notify call before the RecyclerView redraws.
     */
    private ArrayList<StoreModel> mRestaurantModelArrayList = new ArrayList<>();
    private SwipeRefreshLayout mPullToRefresh;
    /**
     * Stays true for the life of the instance, even when the view is recreated, so views are bound
     * and the first request is sent only once; rootView is cached too, so the bound views stay
     * valid.
     */
    private boolean mAlreadyLoaded;
    private TextView txtRestaurantCount, txtNoPizzeriaInYourArea;
    /**
     * Set directly by the caller, as FragSearchRestaurant does, before the fragment is added; they
     * are passed as strings, unchanged, into the store list request.
     */
    public String strLatitude, strLongitude;
    private View rootView;
    private LinearLayout llNoPizzeriaFound;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and returned on later calls, such as coming back from the
        // back stack, so the list and its rows survive without a new request.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_restaurants, container, false);
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the coordinates outlive the fragment's recreation; onActivityCreated reads them
        // back under the same keys.
        outState.putString("strLatitude", strLatitude);
        outState.putString("strLongitude", strLongitude);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restored before the first request below, so that request uses the saved coordinates
        // rather than the fields' defaults.
        if (savedInstanceState != null) {
            strLatitude = savedInstanceState.getString("strLatitude");
            strLongitude = savedInstanceState.getString("strLongitude");
        }
        // The order matters: initViews binds the views that setUpRecycleView and the request use,
        // and mContext must be set first because every later step reads it.
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            initViews();
            setUpRecycleView();
            callGetNearByStoreListApi();
        }
        if (mContext != null) {
            ((ActHome) mContext).setUpToolBar(new FragRestaurantList(), getResources().getString(R.string.pizzerias));
        }
    }

    private void initViews() {
        mRecyclerViewProduct = rootView.findViewById(R.id.recyclerViewRestaurant);
        txtRestaurantCount = rootView.findViewById(R.id.txtRestaurantCount);
        txtNoPizzeriaInYourArea = rootView.findViewById(R.id.txtNoPizzeriaInYourArea);
        llNoPizzeriaFound = rootView.findViewById(R.id.llNoPizzeriaFound);
        mPullToRefresh = rootView.findViewById(R.id.swipeRefreshRestaurantList);
        // The count label stays empty and hidden until a response arrives, so no stale number is
        // shown during the first load.
        txtRestaurantCount.setText("");
        mPullToRefresh.setOnRefreshListener(onRefreshListener);
        CommonUtils.setPizzeriaContactSpannableText(mContext, txtNoPizzeriaInYourArea, mContext.getResources().getString(R.string.this_area_not_served_by_any_pizzeria), mContext.getResources().getString(R.string.here));
        txtRestaurantCount.setVisibility(View.GONE);
    }

    private void getValuesFromBundle() {
        if (getArguments() != null) {
            strLatitude = getArguments().getString("CATEGORY_ID");
            strLongitude = getArguments().getString("SUB_CATEGORY_ID");
            callGetNearByStoreListApi();
        }
    }

    private void setUpRecycleView() {
        mLayoutManager = new NpaLinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        mAdapter = new RestaurantListAdapter(mContext, mRestaurantModelArrayList);
        mRecyclerViewProduct.setAdapter(mAdapter);
        mRecyclerViewProduct.setLayoutManager(mLayoutManager);

        mAdapter.setOnRecyclerViewItemClickListener(new RestaurantListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                // The chosen store's manager id and name are stored on the app-wide MyAndroidApp
                // instance, where code outside this fragment can read them, before ActHome
                // requests that store's categories.
                MyAndroidApp.getInstance().managerId = mRestaurantModelArrayList.get(position).getManagerId();
                MyAndroidApp.getInstance().managerName = mRestaurantModelArrayList.get(position).getStoreName();
                ((ActHome) mContext).callGetCategoryListApi(mRestaurantModelArrayList.get(position).getManagerId());
            }
        });
    }

    /**
     * A swipe only repeats the request; old rows are cleared in the response, which checks
     * isRefreshing to tell a refresh from the first load.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            callGetNearByStoreListApi();
        }
    };

    private void callGetNearByStoreListApi() {
            // Without a connection nothing is sent and the list keeps its current rows.
            if (CommonUtils.isConnectingToInternet(mContext)) {
                // A swipe already shows its own spinner, so the blocking loader appears only when
                // the request was not started by a refresh.
                if (!mPullToRefresh.isRefreshing()) {
                    CommonUtils.showLoader(mContext);
                }
                // Undoes an earlier no-record state, so the list and count label are visible again
                // before the new result arrives.
                if (mRecyclerViewProduct.getVisibility() == View.GONE) {
                    mRecyclerViewProduct.setVisibility(View.VISIBLE);
                    txtRestaurantCount.setVisibility(View.VISIBLE);
                    llNoPizzeriaFound.setVisibility(View.GONE);
                }

                Call<JsonArrayResponse<StoreModel>> call = ApiClient.getClient().getNearByStoreListApi("13", strLatitude, strLongitude);
                call.enqueue(new Callback<JsonArrayResponse<StoreModel>>() {
                    @Override
                    public void onResponse(Call<JsonArrayResponse<StoreModel>> call, Response<JsonArrayResponse<StoreModel>> response) {
                        CommonUtils.dismissLoader();
                        txtRestaurantCount.setVisibility(View.VISIBLE);
                        /* If pull to refresh List then remove old record and set empty List*/
                        if (mPullToRefresh.isRefreshing()) {
                            // Rows are cleared only on a refresh, after the spinner stops; the
                            // first load appends to the list, which is still empty.
                            mPullToRefresh.setRefreshing(false);
                            mRestaurantModelArrayList.clear();
                            mAdapter.notifyDataSetChanged();
                        }

                        if (mRestaurantModelArrayList != null && mRestaurantModelArrayList.size() > 0) {
                            mRestaurantModelArrayList.remove(mRestaurantModelArrayList.size() - 1);
                            mAdapter.notifyItemRemoved(mRestaurantModelArrayList.size());
                        }

                        // A system-update flag equal to Config.SYSTEM_UPDATE_VALUE takes priority
                        // over any data: user details are cleared, ActHome shows its maintenance
                        // dialog, and the rest of the response is ignored.
                        if (response.body() != null && response.body().getSystemUpdate().equals(Config.SYSTEM_UPDATE_VALUE)) {
                            CommonUtils.clearUserDetail(mContext);
                            ((ActHome) mContext).showMaintanenceDialog();
                            return;
                        } else if (response.code() == 200 && response.body() != null) {
                            Log.e("FragProductList", "url       ===== " + call.request().url());
                            Log.e("FragProductList", "response  ===== " + new Gson().toJson(response.body()));

                            // RESULT is compared without regard to case, so "yes" or "Yes" also
                            // count as data.
                            if (response.body().getRESULT().equalsIgnoreCase("YES")) {
                                /* if response has Data*/
                                mRestaurantModelArrayList.addAll(response.body().getData());
                                mAdapter.notifyDataSetChanged();
                                // For 7 stores the label reads "7 " followed by the
                                // pizzas_near_you text; Locale.ENGLISH keeps the digits ASCII
                                // whatever the device locale.
                                txtRestaurantCount.setText(String.format(Locale.ENGLISH, "%d %s", mRestaurantModelArrayList.size(), mContext.getResources().getString(R.string.pizzas_near_you)));

                            } else {
                                /* if response has no Data*/
                                String message = response.body().getMessage();
                                // If rows are already shown, no_record_found is silent and any
                                // other message is reported. If the list is empty, no_record_found
                                // switches to the empty-state layout and any other message is
                                // reported.
                                if (mRestaurantModelArrayList.size() > 0) {
                                    if (!message.equals("no_record_found")) {
                                        MessageStatusCode.showErrorMessageByStatusCode(message, mContext);
                                    }
                                } else {
                                    if (message.equals("no_record_found")) {
                                        mRecyclerViewProduct.setVisibility(View.GONE);
                                        txtRestaurantCount.setVisibility(View.GONE);
                                        llNoPizzeriaFound.setVisibility(View.VISIBLE);
                                    } else {
                                        MessageStatusCode.showErrorMessageByStatusCode(message, mContext);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonArrayResponse<StoreModel>> call, Throwable t) {
                        CommonUtils.dismissLoader();
                        // On failure both the loader and the spinner are stopped, and the rows are
                        // left as they were.
                        mPullToRefresh.setRefreshing(false);
                        Log.e("FragProductList", "Throwable ===== " + t.getMessage());
                        CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.default_error), mContext, 0);
                    }
                });
            } else {
                // A pull-to-refresh that sends nothing stops its spinner here.
                mPullToRefresh.setRefreshing(false);
                CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, Toast.LENGTH_SHORT);
            }
    }
}
