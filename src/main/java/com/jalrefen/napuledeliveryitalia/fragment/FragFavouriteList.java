/*
 * Loads the favourites of the user stored in preferences into a RecyclerView, page by page, and
 * opens a product when a row is tapped. mFavouriteArrayList is shared by the adapter and the
 * PagingScrollListener. Each response appends to the list, and the listener's loadNextPage calls
 * callGetFavouriteListApi again with the offset from mPaging.startLimit(). mPaging.isLoading is
 * set before each request and cleared on every outcome, and isLastPage is set when the server
 * answers no_record_found. setNoRecord switches between the list and the empty text after each
 * load or removal.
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
import com.jalrefen.napuledeliveryitalia.adapter.FavouriteListAdapter;
import com.jalrefen.napuledeliveryitalia.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.helpers.Config;
import com.jalrefen.napuledeliveryitalia.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.helpers.NpaLinearLayoutManager;
import com.jalrefen.napuledeliveryitalia.helpers.PagingScrollListener;
import com.jalrefen.napuledeliveryitalia.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.model.FavouriteModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's favourite products, paged through start_limit (the number of rows already shown)
 * with a null progress row at the end. A row opens the product; the adapter removes a favourite
 * and calls refreshItemList.
 */
public class FragFavouriteList extends Fragment {
    private static final String TAG = FragFavouriteList.class.getSimpleName();
    private Context mContext;
    private View rootView;
    private boolean mAlreadyLoaded;
    /**
     * Set on every onCreateView, so it points to the last instance that created a view. It is null
     * before that and is never cleared afterwards.
     */
    private static FragFavouriteList mInstance;
    private RecyclerView mRecyclerView;
    private TextView txtNoRecord;
    private NpaLinearLayoutManager mLayoutManager;
    /**
     * Created with the field and never replaced, only added to and removed from, so the adapter
     * and the paging listener keep seeing the same list.
     */
    private ArrayList<FavouriteModel> mFavouriteArrayList = new ArrayList<>();
    private FavouriteListAdapter mAdapter;
    private PagingScrollListener mPaging;

    /**
     * May return null if no instance has created a view yet.
     */
    public static FragFavouriteList getInstance() {
        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_favourite_list, container, false);
        }
        // Assigned outside the inflate check so a reused view still refreshes the static
        // reference.
        mInstance = this;
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs once per instance, so coming back from a product keeps the loaded
        // pages instead of fetching them again.
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            initViews();
            // Must run before callGetFavouriteListApi, which uses mPaging, created here.
            setUpRecycleView();
            callGetFavouriteListApi();
        }
        if (mContext != null) {
            ((ActHome) mContext).setUpToolBar(this, mContext.getResources().getString(R.string.favourite_list));
        }
    }

    private void initViews() {
        mRecyclerView = rootView.findViewById(R.id.favouriteList_recyclerView);
        txtNoRecord = rootView.findViewById(R.id.favouriteList_txtNoRecord);
        txtNoRecord.setTypeface(MyAndroidApp.getInstance().getBoldFont());
    }

    private void setUpRecycleView() {
        mLayoutManager = new NpaLinearLayoutManager(mContext, NpaLinearLayoutManager.VERTICAL, false);
        mAdapter = new FavouriteListAdapter(mContext, mFavouriteArrayList);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnRecyclerViewItemClickListener(new FavouriteListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                // A negative position and a null progress row are ignored before the product is
                // opened.
                if (position < 0 || mFavouriteArrayList.get(position) == null) return;
                FavouriteModel model = mFavouriteArrayList.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("PRODUCT_ID", model.getProductId());
                bundle.putString("CATEGORY_ID", model.getCategoryId());
                bundle.putString("CART_ID", "");
                bundle.putString("MANAGER_ID", model.getManagerId());
                FragProductDetail fragment = new FragProductDetail();
                fragment.setArguments(bundle);
                ((ActHome) mContext).switchContent(fragment, "FragProductDetail", true);
            }
        });
        // The anonymous subclass supplies loadNextPage, sharing the same list, adapter and layout
        // manager with the listener.
        mPaging = new PagingScrollListener(mFavouriteArrayList, mAdapter, mLayoutManager) {
            @Override
            public void loadNextPage() {
                callGetFavouriteListApi();
            }
        };
        mRecyclerView.addOnScrollListener(mPaging);
    }

    private void callGetFavouriteListApi() {
        if (CommonUtils.isConnectingToInternet(mContext)) {
            // isLoading is set before the request so scrolling during it does not start another
            // page.
            mPaging.isLoading = true;
            // The full-screen loader is shown only for the first page; later pages rely on the
            // list's progress row.
            if (mFavouriteArrayList.size() == 0) {
                CommonUtils.showLoader(mContext);
            }
            // The offset is taken from the paging listener just before the request and sent as a
            // string.
            int startLimit = mPaging.startLimit();
            String userId = PreferenceConnector.readString(mContext, "KEY_USER_ID", "");
            ApiClient.getClient().getFavouriteList("13", userId, String.valueOf(startLimit)).enqueue(new Callback<JsonArrayResponse<FavouriteModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<FavouriteModel>> call, Response<JsonArrayResponse<FavouriteModel>> response) {
                    CommonUtils.dismissLoader();
                    mPaging.isLoading = false;
                    // The progress row is removed before new rows are appended, so they follow the
                    // last real item.
                    mPaging.removeProgressRow();
                    if (response.code() == 200 && response.body() != null) {
                        Log.e(TAG, "url       ===== " + call.request().url());
                        Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));
                        // A maintenance answer clears the user and stops before any list change.
                        if (response.body().getSystemUpdate().equals(Config.SYSTEM_UPDATE_VALUE)) {
                            CommonUtils.clearUserDetail(mContext);
                            ((ActHome) mContext).showMaintanenceDialog();
                            return;
                        }
                        // Compares against a literal "YES", ignoring case.
                        if (response.body().getRESULT().equalsIgnoreCase("YES")) {
                            // Pages are appended rather than replaced, so results build up;
                            // notifyDataSetChanged redraws every row.
                            mFavouriteArrayList.addAll(response.body().getData());
                            mAdapter.notifyDataSetChanged();
                        } else if (response.body().getMessage().equals("no_record_found")) {
                            // Past the last page.
                            mPaging.isLastPage = true;
                        } else {
                            // Any other server message is shown through MessageStatusCode.
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                        }
                        // Runs after every non-maintenance 200 body, so an empty first page
                        // answered with no_record_found shows the no-record text.
                        setNoRecord();
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<FavouriteModel>> call, Throwable t) {
                    CommonUtils.dismissLoader();
                    mPaging.isLoading = false;
                    mPaging.removeProgressRow();
                    // A failure leaves isLastPage unchanged, so a later scroll can try the same
                    // page again.
                    CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.default_error), mContext, 0);
                }
            });
        } else {
            // Resets the same paging state as a failure so the listener is not left stuck loading.
            mPaging.isLoading = false;
            mPaging.removeProgressRow();
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }
    }

    private void setNoRecord() {
        boolean isEmpty = mFavouriteArrayList.size() == 0;
        // The empty text and the list are always shown opposite each other.
        txtNoRecord.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * Called by FavouriteListAdapter once the server removed the favourite at this position.
     */
    public void refreshItemList(int position) {
        // Out-of-range positions are ignored. notifyItemRemoved animates only that row, and
        // setNoRecord still runs so that removing the last favourite shows the empty text.
        if (position >= 0 && position < mFavouriteArrayList.size()) {
            mFavouriteArrayList.remove(position);
            mAdapter.notifyItemRemoved(position);
        }
        setNoRecord();
    }
}
