/*
 * Shows the open store's products that match a search keyword as a paged list, with the keyword as
 * the toolbar title. onActivityCreated runs the one-time setup: the views (including the no-result
 * text built from the keyword), the list with its paging listener, then the first request. Later
 * pages are requested by the scroll listener through callGetSearchProductApi. Every reply appends
 * to mProductArrayList, the list shared by the adapter and the paging listener. The keyword must
 * be set before onActivityCreated runs, because both the no-result text and the first request read
 * it.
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
import com.jalrefen.napuledeliveryitalia.adapter.ProductListAdapter;
import com.jalrefen.napuledeliveryitalia.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.helpers.Config;
import com.jalrefen.napuledeliveryitalia.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.helpers.NpaLinearLayoutManager;
import com.jalrefen.napuledeliveryitalia.helpers.PagingScrollListener;
import com.jalrefen.napuledeliveryitalia.model.ProductListModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Products of the open store matching searchKeyword (set by the caller as a public field), paged
 * through start_limit with a null progress row at the end. Nothing found shows the no-result text.
 */
public class FragProductSearchList extends Fragment {
    private static final String TAG = FragProductSearchList.class.getSimpleName();
    private Context mContext;
    private View rootView;
    /**
     * Set on the first onActivityCreated so that a recreated view keeps its results and paging
     * position instead of searching again.
     */
    private boolean mAlreadyLoaded;
    private RecyclerView mRecyclerView;
    private TextView txtNoResult;
    private NpaLinearLayoutManager mLayoutManager;
    private ProductListAdapter mAdapter;
    private ArrayList<ProductListModel> mProductArrayList = new ArrayList<>();
    private PagingScrollListener mPaging;
    /**
     * Read at setup and on every page request. Changing it later affects only later pages, not the
     * rows or the no-result text already shown.
     */
    public String searchKeyword = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_product_search_list, container, false);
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
            callGetSearchProductApi();
        }
        // Runs on every call, so coming back to this fragment restores the keyword as the title.
        if (mContext != null) {
            ((ActHome) mContext).setUpToolBar(this, searchKeyword);
        }
    }

    private void initViews() {
        mRecyclerView = rootView.findViewById(R.id.searchList_recyclerView);
        txtNoResult = rootView.findViewById(R.id.searchList_txtNoResult);
        txtNoResult.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        // Formatted once here, with the keyword filling the string's placeholder.
        txtNoResult.setText(mContext.getResources().getString(R.string.store_search_no_result, searchKeyword));
    }

    private void setUpRecycleView() {
        mLayoutManager = new NpaLinearLayoutManager(mContext, NpaLinearLayoutManager.VERTICAL, false);
        // The adapter opens FragProductDetail itself when a row is tapped.
        mAdapter = new ProductListAdapter(mContext, mProductArrayList);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mPaging = new PagingScrollListener(mProductArrayList, mAdapter, mLayoutManager) {
            @Override
            public void loadNextPage() {
                callGetSearchProductApi();
            }
        };
        mRecyclerView.addOnScrollListener(mPaging);
    }

    private void callGetSearchProductApi() {
        if (CommonUtils.isConnectingToInternet(mContext)) {
            // isLoading is cleared on every outcome below, including the offline branch.
            mPaging.isLoading = true;
            // The full-screen loader appears only while the list is empty, that is for the first
            // page of results.
            if (mProductArrayList.size() == 0) {
                CommonUtils.showLoader(mContext);
            }
            int startLimit = mPaging.startLimit();
            // The store id comes from the app-wide managerId rather than from arguments, so the
            // search covers whichever store is currently open.
            ApiClient.getClient().getSearchProduct("13", MyAndroidApp.getInstance().managerId, searchKeyword, String.valueOf(startLimit))
                    .enqueue(new Callback<JsonArrayResponse<ProductListModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<ProductListModel>> call, Response<JsonArrayResponse<ProductListModel>> response) {
                    CommonUtils.dismissLoader();
                    mPaging.isLoading = false;
                    // The progress row is removed before rows are appended, so new results follow
                    // the last real product rather than the null row.
                    mPaging.removeProgressRow();
                    // A non-200 reply or an empty body only ends the load: no message is shown and
                    // the visibility of the list is left as it was.
                    if (response.code() == 200 && response.body() != null) {
                        Log.e(TAG, "url       ===== " + call.request().url());
                        Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));
                        // On the system-update flag the stored user details are cleared and the
                        // maintenance dialog is shown; the return skips the visibility update
                        // below.
                        if (response.body().getSystemUpdate().equals(Config.SYSTEM_UPDATE_VALUE)) {
                            CommonUtils.clearUserDetail(mContext);
                            ((ActHome) mContext).showMaintanenceDialog();
                            return;
                        }
                        if (response.body().getRESULT().equalsIgnoreCase("YES")) {
                            mProductArrayList.addAll(response.body().getData());
                            mAdapter.notifyDataSetChanged();
                        } else if (response.body().getMessage().equals("no_record_found")) {
                            // Past the last page, or nothing matches at all.
                            mPaging.isLastPage = true;
                        } else {
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                        }
                        // Example: a keyword with no match gets no_record_found on the first page
                        // and keeps 0 rows, so the no-result text replaces the list. An empty
                        // later page leaves the existing rows visible.
                        boolean isEmpty = mProductArrayList.size() == 0;
                        txtNoResult.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                        mRecyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<ProductListModel>> call, Throwable t) {
                    CommonUtils.dismissLoader();
                    mPaging.isLoading = false;
                    mPaging.removeProgressRow();
                    CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.default_error), mContext, 0);
                }
            });
        } else {
            // When offline, nothing is sent and no loader was shown, so only the paging state is
            // reset.
            mPaging.isLoading = false;
            mPaging.removeProgressRow();
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }
    }
}
