/*
 * Shows a paged list of a store's products for one category or sub-category, with optional tabs to
 * switch between sibling entries. onActivityCreated runs the one-time setup in order: arguments,
 * views, the list with its paging listener, tabs, then the first request. Pages come from
 * callGetProductListApi, called by setup, by the scroll listener and by a tab switch. Every
 * applied reply appends to mProductArrayList, the one list shared by the adapter and the paging
 * listener. A tab switch empties that list and bumps mLoadGeneration so that only replies for the
 * current tab are applied.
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

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.jalrefen.napuledeliveryitalia.CommonBean.JsonArrayResponse;
import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.adapter.ProductListAdapter;
import com.jalrefen.napuledeliveryitalia.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.helpers.BundleArgument;
import com.jalrefen.napuledeliveryitalia.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.helpers.Config;
import com.jalrefen.napuledeliveryitalia.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.helpers.NpaLinearLayoutManager;
import com.jalrefen.napuledeliveryitalia.helpers.PagingScrollListener;
import com.jalrefen.napuledeliveryitalia.model.CategoryModel;
import com.jalrefen.napuledeliveryitalia.model.ProductListModel;
import com.jalrefen.napuledeliveryitalia.model.SubCategoryModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Products of one category (SUB_CATEGORY_ID "0") or sub-category, paged through start_limit (the
 * number of rows already shown) with a null progress row at the end. When the caller hands over
 * the sibling sub-categories (mSubCatModelArrayList) or categories (mCatModelArrayList), they show
 * as tabs and a tab reloads the list for its entry. A product row opens FragProductDetail.
 */
public class FragProductList extends Fragment {
    private static final String TAG = FragProductList.class.getSimpleName();
    private Context mContext;
    private View rootView;
    /**
     * Set on the first onActivityCreated so that a recreated view, for example after coming back
     * from the detail screen, keeps its rows, tabs and paging position instead of loading again;
     * rootView is kept for the same reason.
     */
    private boolean mAlreadyLoaded;
    private RecyclerView mRecyclerView;
    private TabLayout mTabLayout;
    private TextView txtNoRecord;
    private NpaLinearLayoutManager mLayoutManager;
    private ProductListAdapter mAdapter;
    /**
     * Shared by reference with the adapter and PagingScrollListener, so it is cleared and appended
     * in place and never replaced.
     */
    private ArrayList<ProductListModel> mProductArrayList = new ArrayList<>();
    private PagingScrollListener mPaging;
    /**
     * Bumped on every tab switch so that a page answered for the previous tab is dropped.
     */
    private int mLoadGeneration;
    /**
     * These filters feed every request and are rewritten on each tab switch.
     */
    private String strManagerId = "", strCategoryId = "", strSubCategoryId = "0", strTitle = "";
    /**
     * Set by the caller before the fragment is shown; when both lists are non-empty, only the
     * sub-category list is used.
     */
    public ArrayList<SubCategoryModel> mSubCatModelArrayList;
    public ArrayList<CategoryModel> mCatModelArrayList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_product_list, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getValuesFromBundle must run before setUpTabs, which matches tabs against the ids it
        // reads. setUpRecycleView must run before setUpTabs and the request, because both use
        // mPaging.
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            getValuesFromBundle();
            initViews();
            setUpRecycleView();
            setUpTabs();
            callGetProductListApi();
        }
        // Runs on every call, not only the first, so coming back to this fragment restores its
        // title, which by then may be a tab's name.
        if (mContext != null) {
            ((ActHome) mContext).setUpToolBar(this, strTitle);
        }
    }

    private void getValuesFromBundle() {
        if (getArguments() != null) {
            strManagerId = getArguments().getString(BundleArgument.MANAGER_ID, "");
            strCategoryId = getArguments().getString(BundleArgument.CATEGORY_ID, "");
            strSubCategoryId = getArguments().getString(BundleArgument.SUB_CATEGORY_ID, "0");
        }
        // The store name is the starting title; setUpTabs replaces it with the selected tab's name
        // when one matches.
        strTitle = MyAndroidApp.getInstance().managerName;
    }

    private void initViews() {
        mRecyclerView = rootView.findViewById(R.id.productList_recyclerView);
        mTabLayout = rootView.findViewById(R.id.productList_tabLayout);
        txtNoRecord = rootView.findViewById(R.id.productList_txtNoRecord);
        txtNoRecord.setTypeface(MyAndroidApp.getInstance().getBoldFont());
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
                callGetProductListApi();
            }
        };
        mRecyclerView.addOnScrollListener(mPaging);
    }

    /**
     * Sub-categories win over categories; the entry matching the arguments is the selected tab.
     */
    private void setUpTabs() {
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // If no entry matches the id from the arguments, no tab is marked selected and the title
        // stays the store name.
        if (mSubCatModelArrayList != null && mSubCatModelArrayList.size() > 0) {
            for (SubCategoryModel model : mSubCatModelArrayList) {
                boolean selected = model.getSubCategoryId().equals(strSubCategoryId);
                mTabLayout.addTab(mTabLayout.newTab().setText(model.getName()), selected);
                if (selected) strTitle = model.getName();
            }
        } else if (mCatModelArrayList != null && mCatModelArrayList.size() > 0) {
            for (CategoryModel model : mCatModelArrayList) {
                boolean selected = model.getCategoryId().equals(strCategoryId);
                mTabLayout.addTab(mTabLayout.newTab().setText(model.getName()), selected);
                if (selected) strTitle = model.getName();
            }
        } else {
            mTabLayout.setVisibility(View.GONE);
            return;
        }
        mTabLayout.setVisibility(View.VISIBLE);
        // The listener is attached only after the tabs are added, so the selection made while
        // adding does not fire onTabSelected. The first page is therefore requested once, from
        // onActivityCreated.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Tests the same condition as above, so position indexes the same list the tabs
                // were built from.
                if (mSubCatModelArrayList != null && mSubCatModelArrayList.size() > 0) {
                    strCategoryId = mSubCatModelArrayList.get(position).getCategoryId();
                    strSubCategoryId = mSubCatModelArrayList.get(position).getSubCategoryId();
                    strTitle = mSubCatModelArrayList.get(position).getName();
                } else {
                    strCategoryId = mCatModelArrayList.get(position).getCategoryId();
                    strSubCategoryId = "0";
                    strTitle = mCatModelArrayList.get(position).getName();
                }
                ((ActHome) mContext).setUpToolBar(FragProductList.this, strTitle);
                // Order matters here. The generation bump makes any reply still in flight for the
                // old tab be ignored, and the paging flags are reset so the new tab can load and
                // page again. The list is emptied before the request, so the request starts from
                // the first page and shows the loader instead of appending to the old rows.
                mLoadGeneration++;
                mPaging.isLoading = false;
                mPaging.isLastPage = false;
                mProductArrayList.clear();
                mAdapter.notifyDataSetChanged();
                callGetProductListApi();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void callGetProductListApi() {
        if (CommonUtils.isConnectingToInternet(mContext)) {
            // isLoading is set here and cleared on every outcome below, including the offline
            // branch.
            mPaging.isLoading = true;
            // Captured for each request and compared with the current value in both callbacks, so
            // replies for a tab that is no longer shown are dropped.
            final int generation = mLoadGeneration;
            // The full-screen loader appears only while the list is empty, that is for the first
            // page of the category or of a new tab.
            if (mProductArrayList.size() == 0) {
                CommonUtils.showLoader(mContext);
            }
            int startLimit = mPaging.startLimit();
            ApiClient.getClient().getProductListApi("13", strManagerId, strCategoryId, strSubCategoryId, String.valueOf(startLimit))
                    .enqueue(new Callback<JsonArrayResponse<ProductListModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<ProductListModel>> call, Response<JsonArrayResponse<ProductListModel>> response) {
                    // A stale reply returns before touching the loader, the paging flags or the
                    // list.
                    if (generation != mLoadGeneration) {
                        return;
                    }
                    CommonUtils.dismissLoader();
                    mPaging.isLoading = false;
                    // The progress row is removed before rows are appended, so new products follow
                    // the last real product rather than the null row.
                    mPaging.removeProgressRow();
                    // A non-200 reply or an empty body only ends the load: no message is shown and
                    // the no-record state is left as it was.
                    if (response.code() == 200 && response.body() != null) {
                        Log.e(TAG, "url       ===== " + call.request().url());
                        Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));
                        // On the system-update flag the stored user details are cleared and the
                        // maintenance dialog is shown; the return skips setNoRecord.
                        if (response.body().getSystemUpdate().equals(Config.SYSTEM_UPDATE_VALUE)) {
                            CommonUtils.clearUserDetail(mContext);
                            ((ActHome) mContext).showMaintanenceDialog();
                            return;
                        }
                        if (response.body().getRESULT().equalsIgnoreCase("YES")) {
                            mProductArrayList.addAll(response.body().getData());
                            mAdapter.notifyDataSetChanged();
                        } else if (response.body().getMessage().equals("no_record_found")) {
                            // Past the last page.
                            mPaging.isLastPage = true;
                        } else {
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                        }
                        // Example: a tab whose first request gets no_record_found keeps 0 rows, so
                        // the no-record text replaces the list. A later empty page leaves the
                        // existing rows visible.
                        setNoRecord();
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<ProductListModel>> call, Throwable t) {
                    if (generation != mLoadGeneration) {
                        return;
                    }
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

    private void setNoRecord() {
        boolean isEmpty = mProductArrayList.size() == 0;
        txtNoRecord.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }
}
