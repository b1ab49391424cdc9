/*
 * Shows the subcategories of the category in strCategoryId, loaded once from the server into a
 * list shared with SubMenuListAdapter, and routes the user onward. A tapped row opens
 * FragProductList with the manager, category and subcategory ids in its arguments. A search, from
 * the keyboard action or the search icon, opens FragProductSearchList with the typed keyword. The
 * caller must set the public fields strCategoryId and strCategoryName before the fragment is
 * created, because they drive the request and the toolbar title. A shimmer placeholder runs while
 * the request is pending and is hidden on any response or failure.
 */
package com.jalrefen.napuledeliveryitalia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;
import com.jalrefen.napuledeliveryitalia.CommonBean.JsonArrayResponse;
import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.adapter.SubMenuListAdapter;
import com.jalrefen.napuledeliveryitalia.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.helpers.Config;
import com.jalrefen.napuledeliveryitalia.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.helpers.NpaLinearLayoutManager;
import com.jalrefen.napuledeliveryitalia.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.model.SubCategoryModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragSubCategory extends Fragment implements View.OnClickListener {

    private Context mContext;
    private View rootView;
    private RecyclerView mRecyclerViewSubCat;
    private SubMenuListAdapter mAdapter;
    private NpaLinearLayoutManager mLayoutManager;
    private boolean mAlreadyLoaded;
    private TextView txtNoRecordFound;
    private ImageView imgSeacrhProduct;
    private ShimmerFrameLayout mShimmerViewContainer;
    private EditText edtSearchProduct;
    /**
     * Shared by reference with the adapter; rows are only appended here, each time followed by
     * notifyDataSetChanged.
     */
    private ArrayList<SubCategoryModel> mSubCategoryListArrayList = new ArrayList<>();
    public String strCategoryId, strCategoryName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cached so that coming back from the back stack reuses the view and its rows without a
        // new request.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_sub_menu, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mAlreadyLoaded limits view binding and the request to the first creation of this
        // instance; the toolbar title is set on every creation.
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            initViews();
            setUpRecyclerView();
            callGetSubCategoryListApi();
        }
        if (mContext != null) {
            ((ActHome) mContext).setUpToolBar(FragSubCategory.this, strCategoryName);
        }
    }

    private void initViews() {
        mRecyclerViewSubCat = rootView.findViewById(R.id.recycler_view_sub_menu);
        imgSeacrhProduct = rootView.findViewById(R.id.imgSeacrhProduct);
        edtSearchProduct = rootView.findViewById(R.id.edtSeacrhProduct);
        mShimmerViewContainer = rootView.findViewById(R.id.shimmer_view_container_sub_cat);
        txtNoRecordFound = rootView.findViewById(R.id.txtSubCatNoRecord);
        imgSeacrhProduct.setOnClickListener(this);

        edtSearchProduct.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; for any other action the listener
                // returns false, so default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });
        // The medium font comes from the app-wide MyAndroidApp instance and is applied to the
        // search box only.
        setFonts();
    }

    private void setFonts() {
        edtSearchProduct.setTypeface(MyAndroidApp.getInstance().getMediumFont());
    }

    private void setUpRecyclerView() {
        mLayoutManager = new NpaLinearLayoutManager(mContext, NpaLinearLayoutManager.VERTICAL, false);
        mAdapter = new SubMenuListAdapter(mContext, mSubCategoryListArrayList);
        mRecyclerViewSubCat.setLayoutManager(mLayoutManager);
        mRecyclerViewSubCat.setAdapter(mAdapter);
        mAdapter.setOnRecyclerViewItemClickListener(new SubMenuListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position, String manager_id, String category_id) {
                Log.e("FragHome", "manager_id     === " + manager_id);
                Log.e("FragHome", "category_id    === " + category_id);
                Bundle bundle = new Bundle();
                bundle.putString("MANAGER_ID", manager_id);
                // The category and subcategory ids are read from the row at position, while the
                // manager id comes from the adapter's callback argument.
                bundle.putString("CATEGORY_ID", mSubCategoryListArrayList.get(position).getCategoryId());
                bundle.putString("SUB_CATEGORY_ID", mSubCategoryListArrayList.get(position).getSubCategoryId());
                FragProductList fragProductList = new FragProductList();
                fragProductList.setArguments(bundle);
                ((ActHome) mContext).switchContent(fragProductList, "FragProductList", true);
            }
        });
    }

    private void performSearch() {
        CommonUtils.hideKeyboard(mContext);
        String searchKeyword = edtSearchProduct.getText().toString();
        // An empty keyword does nothing. A non-empty one is passed untrimmed, and the box is
        // cleared before switching screens, so it is empty when the user comes back.
        if (!searchKeyword.equals("")) {
            FragProductSearchList fragProductList = new FragProductSearchList();
            fragProductList.searchKeyword = searchKeyword;
            edtSearchProduct.setText("");
            ((ActHome) mContext).switchContent(fragProductList, "FragProductSearchList", true);
        }
    }

    @Override
    public void onClick(View view) {
        // In the repeat-order case, a user with no stored id is sent to login, and anyone else to
        // FragMyOrders, with false passed where the other screens pass true to switchContent.
        switch (view.getId()) {
            case R.id.linearRepeatOrderRoot: {
                if (PreferenceConnector.readString(mContext, "KEY_USER_ID", "").equals("")) {
                    ((ActHome) mContext).openLoginPage();
                } else {
                    ((ActHome) mContext).switchContent(new FragMyOrders(), "FragMyOrders", false);
                }
                break;
            }

            case R.id.imgSeacrhProduct: {
                performSearch();
                break;
            }
        }
    }

    /**
     * Web api to get sub category list
     */
    private void callGetSubCategoryListApi() {
        if (CommonUtils.isConnectingToInternet(mContext)) {
            // The shimmer is started here and hidden, not stopped, in both callbacks.
            mShimmerViewContainer.startShimmerAnimation();

            Call<JsonArrayResponse<SubCategoryModel>> call = ApiClient.getClient().getSubCategoryList("13", "", strCategoryId);
            call.enqueue(new Callback<JsonArrayResponse<SubCategoryModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<SubCategoryModel>> call, Response<JsonArrayResponse<SubCategoryModel>> response) {
                    // Hidden first, so the placeholder disappears even when the code is not 200 or
                    // the body is null; in those cases nothing else happens.
                    mShimmerViewContainer.setVisibility(View.GONE);
                    if (response.code() == 200 && response.body() != null) {
                        Log.e("FragMyOrders", "url       ===== " + call.request().url());
                        Log.e("FragMyOrders", "response  ===== " + new Gson().toJson(response.body()));

                        // The maintenance flag is checked before RESULT; on a match, user details
                        // are cleared, ActHome shows its dialog and no rows are added.
                        if (response.body().getSystemUpdate().equals(Config.SYSTEM_UPDATE_VALUE)) {
                            CommonUtils.clearUserDetail(mContext);
                            ((ActHome) mContext).showMaintanenceDialog();
                            return;
                        } else if (response.body().getRESULT().equalsIgnoreCase("YES")) {
                            mRecyclerViewSubCat.setVisibility(View.VISIBLE);
                            // Rows are appended rather than replaced; the list starts empty
                            // because the request is sent only once per instance.
                            mSubCategoryListArrayList.addAll(response.body().getData());
                            mAdapter.notifyDataSetChanged();

                            // A YES result with an empty data list shows the no-record text
                            // instead of the list.
                            if (mSubCategoryListArrayList.size() < 1) {
                                mRecyclerViewSubCat.setVisibility(View.GONE);
                                txtNoRecordFound.setVisibility(View.VISIBLE);
                            }
                        } else {
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<SubCategoryModel>> call, Throwable t) {
                    mShimmerViewContainer.setVisibility(View.GONE);
                    // On failure no rows change; only a generic error snackbar is shown.
                    CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.default_error), mContext, Toast.LENGTH_SHORT);
                }
            });
        } else {
            // Without a connection the shimmer never starts and nothing is requested.
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, Toast.LENGTH_SHORT);
        }
    }
}
