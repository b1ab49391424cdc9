/*
 * Shows the user's wallet: a balance line, a greeting, an invite prompt and a list of wallet
 * transactions fetched from the server. The first onActivityCreated wires the views, the
 * RecyclerView and its adapter, then calls callGetWalletTransactionApi, which is also the
 * pull-to-refresh handler. The adapter is built on walletTransactionArrayList itself, so the
 * callback edits that list in place and notifies the adapter. The user id and first name are read
 * from PreferenceConnector, and a YES response writes the balance back under KEY_WALLET_BALANCE.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;
import com.jalrefen.napuledeliveryitalia.CommonBean.JsonArrayResponse;
import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.adapter.WalletTransactionListAdapter;
import com.jalrefen.napuledeliveryitalia.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.helpers.Config;
import com.jalrefen.napuledeliveryitalia.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.helpers.NpaLinearLayoutManager;
import com.jalrefen.napuledeliveryitalia.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.model.WalletTransactionModel;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragWallet extends Fragment {
    private View rootView;
    private Context mContext;
    private boolean mAlreadyLoaded;
    private NpaLinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mPullToRefresh;
    private TextView txtBalance;
    private TextView txtInviteFriend;
    private TextView txtUserName;
    private ShimmerFrameLayout mShimmerViewContainer;
    private LinearLayout linearNoRecord;
    /**
     * Assigned in every onCreateView, so getInstance returns the last instance that built its
     * view, or null before any has.
     */
    private static FragWallet mInstance;
    /**
     * This is the adapter's backing list and is never reassigned, so adding to or removing from it
     * must be followed by an adapter notify call.
     */
    private ArrayList<WalletTransactionModel> walletTransactionArrayList = new ArrayList<>();
    private WalletTransactionListAdapter mAdapter;

    public FragWallet() {
    }

    public static FragWallet getInstance() {
        return mInstance;
    }

    /**
     * Each pull requests the whole list again; the layout's refreshing state later tells
     * onResponse to clear the old rows first.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            callGetWalletTransactionApi();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once; later view creations return the same tree, so the widgets bound in
        // initViews remain the ones shown.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_wallet, container, false);
        }
        mInstance = this;
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup and the first fetch run once per instance; when the fragment comes back from the
        // back stack, only the toolbar below is set again.
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            initViews();
            setUpRecycleView();
            callGetWalletTransactionApi();
        }

        // The host is cast to ActHome, and the toolbar title is set to the wallet string on every
        // call.
        if (mContext != null)
            ((ActHome) mContext).setUpToolBar(this, getResources().getString(R.string.wallet));
    }

    //set layout widgets
    private void initViews() {
        linearNoRecord = rootView.findViewById(R.id.wallet_ll_no_record);
        txtInviteFriend = rootView.findViewById(R.id.wallet_txt_ivite);
        txtBalance = rootView.findViewById(R.id.wallet_txt_balance);
        txtUserName = rootView.findViewById(R.id.wallet_user_name);
        mShimmerViewContainer = rootView.findViewById(R.id.shimmer_view_container_wallet);
        mRecyclerView = rootView.findViewById(R.id.wallet_rv_cashback);
        mPullToRefresh = rootView.findViewById(R.id.swipe_layout_wallet);

        setFonts();
        mPullToRefresh.setOnRefreshListener(onRefreshListener);

        // Locale.ENGLISH forces a dot as the decimal separator, so 0.00 prints as "0.00" even
        // where the device locale uses a comma; this text shows until a server balance replaces
        // it.
        txtBalance.setText(String.format(Locale.ENGLISH, "%s %.2f", mContext.getResources().getString(R.string.euro), 0.00));
        // The greeting is the hi string, the stored first name (empty if none was stored), a comma
        // and a line break, then the check_cashback string.
        txtUserName.setText(String.format("%s %s,\n%s", mContext.getResources().getString(R.string.hi),
                PreferenceConnector.readString(mContext, "KEY_USER_FIRST_NAME", ""), mContext.getResources().getString(R.string.check_cashback)));

        CommonUtils.setInviteSpannableText(mContext, txtInviteFriend,
                mContext.getResources().getString(R.string.have_not_invite_friend_yet),
                mContext.getResources().getString(R.string.invite));
    }

    //set recyclerview and adapter
    private void setUpRecycleView() {
        mLayoutManager = new NpaLinearLayoutManager(mContext, NpaLinearLayoutManager.VERTICAL, false);
        mAdapter = new WalletTransactionListAdapter(mContext, walletTransactionArrayList);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter.setOnRecyclerViewItemClickListener(new WalletTransactionListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position) {

            }
        });
    }

    private void setFonts() {
        txtInviteFriend.setTypeface(MyAndroidApp.getInstance().getBoldFont());
    }

    //call api to get Wallet list and Wallet Balance
    private void callGetWalletTransactionApi(){
        // When offline, no request is sent and the list is left as it is.
        if (CommonUtils.isConnectingToInternet(mContext)) {
            mShimmerViewContainer.startShimmerAnimation();
            ApiClient.getClient()
                    .getWalletTransaction(PreferenceConnector.readString(mContext, "KEY_USER_ID", ""), Config.MANAGER_ID)
                    .enqueue(new Callback<JsonArrayResponse<WalletTransactionModel>>() {
                        @Override
                        public void onResponse(Call<JsonArrayResponse<WalletTransactionModel>> call, Response<JsonArrayResponse<WalletTransactionModel>> response) {
                            mShimmerViewContainer.setVisibility(View.GONE);
                            // A pull-to-refresh empties the list before the new rows are added, so
                            // a refresh replaces the rows instead of appending to them.
                            if (mPullToRefresh.isRefreshing()) {
                                walletTransactionArrayList.clear();
                                mAdapter.notifyDataSetChanged();
                                mPullToRefresh.setRefreshing(false);
                            }
                            // Drops the last row: with 5 rows, index 4 is removed, the size
                            // becomes 4, and notifyItemRemoved(4) names the removed position.
                            // After a refresh clears the list, this step is skipped.
                            if (walletTransactionArrayList != null && walletTransactionArrayList.size() > 0) {
                                walletTransactionArrayList.remove(walletTransactionArrayList.size() - 1);
                                mAdapter.notifyItemRemoved(walletTransactionArrayList.size());
                            }
                            // On a non-200 code or an empty body, only the shimmer is hidden; the
                            // rows stay and no message is shown.
                            if (response.code() == 200 && response.body() != null) {
                                Log.e("FragMyOrders", "url       ===== " + call.request().url());
                                Log.e("FragMyOrders", "response  ===== " + new Gson().toJson(response.body()));
                                // RESULT is compared with YES ignoring case; any other value
                                // passes the server message to MessageStatusCode.
                                if (response.body().getRESULT().equalsIgnoreCase(Config.RESPONSE_RESULT_YES)) {
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                    linearNoRecord.setVisibility(View.GONE);

                                    walletTransactionArrayList.addAll(response.body().getData());
                                    mAdapter.notifyDataSetChanged();

                                    // The server's balance string is shown as received, without
                                    // the two-decimal formatting used for the starting text.
                                    txtBalance.setText(String.format("%s %s", mContext.getResources().getString(R.string.euro), response.body().getWalletBalance()));
                                    PreferenceConnector.writeString(mContext, "KEY_WALLET_BALANCE", response.body().getWalletBalance());
                                    // Visibility is decided again from the size after the append,
                                    // so a YES reply with no rows shows the no-record panel
                                    // instead of the list.
                                    if (walletTransactionArrayList.size() > 0) {
                                        mRecyclerView.setVisibility(View.VISIBLE);
                                        linearNoRecord.setVisibility(View.GONE);
                                    } else {
                                        mRecyclerView.setVisibility(View.GONE);
                                        linearNoRecord.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonArrayResponse<WalletTransactionModel>> call, Throwable t) {
                            // On a transport failure, both loading indicators stop and a generic
                            // error snackbar is shown; the list is not changed.
                            mShimmerViewContainer.setVisibility(View.GONE);
                            mPullToRefresh.setRefreshing(false);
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
