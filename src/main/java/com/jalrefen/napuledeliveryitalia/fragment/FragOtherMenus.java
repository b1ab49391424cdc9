/*
 * Shows a fixed list of eight menu entries plus a login/logout header, and routes taps to other
 * screens through the host ActHome activity. Setup runs once per instance in onActivityCreated, in
 * this order: capture the context, build the titles, find the views, bind the RecyclerView, then
 * set the header from the stored user ID. A tap on a row is matched to its screen by comparing its
 * title text, and five of the entries first require a non-empty stored user ID. Logout asks for
 * confirmation, calls the logout API, and on HTTP 200 wipes the stored user data, refreshes the
 * header and badges, and switches to the restaurant search.
 */
package com.jalrefen.napuledeliveryitalia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jalrefen.napuledeliveryitalia.CommonBean.JsonArrayResponse;
import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.adapter.OtherMenuListAdapter;
import com.jalrefen.napuledeliveryitalia.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.helpers.AppDialogHelper;
import com.jalrefen.napuledeliveryitalia.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.listners.TwoButtonAlertDialogListener;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragOtherMenus extends Fragment implements View.OnClickListener {

    /**
     * Host activity, captured once in onActivityCreated; every resource lookup and every cast to
     * ActHome goes through it, so it stays null until that point.
     */
    private Context mContext;
    /**
     * Row titles, in display order; the click handler also reads them back to decide where a
     * tapped row leads.
     */
    private ArrayList<String> mMenuArrayList;
    private LinearLayoutManager mLayoutManager;
    private OtherMenuListAdapter mAdapter;
    /**
     * Guards the one-time setup so the titles are not appended twice when the fragment's view is
     * created again.
     */
    private boolean mAlreadyLoaded;
    private RecyclerView mRecyclerView;
    private RelativeLayout relativeLogin, relativeLogOut;
    private TextView txtUserName;
    /**
     * Inflated view kept for the fragment's lifetime and returned on every onCreateView, so the
     * bound RecyclerView and listeners survive a view re-creation.
     */
    private View rootView;

    public FragOtherMenus() {
        mMenuArrayList = new ArrayList<>();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_other_menus, container, false);
        }
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup runs once per fragment instance. A second pass would append the menu entries
        // again and duplicate the rows. The toolbar is still reset every time this runs.
        if (!mAlreadyLoaded) {
            // Order matters: mContext must be set before initMenuData, because gettingString reads
            // it, and initViews must run before setUpRecyclerView and checkIfUserLoggedIn, which
            // use the views it finds.
            mContext = getActivity();
            mAlreadyLoaded = true;
            initMenuData();
            initViews();
            setUpRecyclerView();
            checkIfUserLoggedIn();
        }
        if (mContext != null) {
            ((ActHome) mContext).setUpToolBar(this, "");
        }
    }

    private void initViews() {
        mRecyclerView = rootView.findViewById(R.id.other_menu_rv_other_menu);
        relativeLogin = rootView.findViewById(R.id.relativeDrawerLogin);
        relativeLogOut = rootView.findViewById(R.id.relativeDrawerLogout);
        txtUserName = rootView.findViewById(R.id.other_menu_txt_user_name);
        relativeLogin.setOnClickListener(this);
        relativeLogOut.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the login and logout header rows are registered with this listener; login delegates
        // to the activity, and logout first asks for a yes/no confirmation.
        if (v.getId() == R.id.relativeDrawerLogin) {
            ((ActHome) mContext).openLoginPage();
        } else if (v.getId() == R.id.relativeDrawerLogout) {
            AppDialogHelper.showDialogWithTwoButton(mContext, gettingString(R.string.logout), gettingString(R.string.are_you_sure_to_logout),
                    gettingString(R.string.str_no),
                    gettingString(R.string.str_yes), new TwoButtonAlertDialogListener() {
                        @Override
                        public void onYesBtnClick() {
                            // Only "yes" starts the logout request; the "no" callback does nothing
                            // here.
                            callDoLogoutApi();
                        }

                        @Override
                        public void onNoBtnClick() {

                        }
                    });
        }
    }

    /**
     * Adds eight titles, and their order is the row order. Because a click is resolved by
     * comparing text, two resources with equal text would always resolve to the earlier branch
     * below.
     */
    private void initMenuData() {
        mMenuArrayList.add(gettingString(R.string.other_menu_1));
        mMenuArrayList.add(gettingString(R.string.other_menu_2));
        mMenuArrayList.add(gettingString(R.string.loyalty_card));
        mMenuArrayList.add(gettingString(R.string.other_menu_3));
        mMenuArrayList.add(gettingString(R.string.nav_menu_7));
        mMenuArrayList.add(gettingString(R.string.nav_menu_8));
        mMenuArrayList.add(gettingString(R.string.other_menu_4));
        mMenuArrayList.add(gettingString(R.string.other_menu_5));
    }

    /**
     * Needs mContext to be set; calling it before onActivityCreated would throw.
     */
    private String gettingString(int resId) {
        return mContext.getResources().getString(resId);
    }


    private void setUpRecyclerView() {
        mLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        mAdapter = new OtherMenuListAdapter(mContext, mMenuArrayList);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnRecyclerViewItemClickListener(new OtherMenuListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                // The title at the tapped position is compared case-insensitively against each
                // resource string in turn, and the first match decides the target screen. Contact,
                // terms and credits open without any check.
                String menuTitle = mMenuArrayList.get(position);
                if (menuTitle.equalsIgnoreCase(gettingString(R.string.other_menu_1))) {
                    ((ActHome) mContext).switchContent(new FragContactUs(), FragContactUs.class.getSimpleName(), true);
                } else if (menuTitle.equalsIgnoreCase(gettingString(R.string.other_menu_2))) {

                    // An empty stored user ID counts as logged out, so the login page opens
                    // instead of the requested screen. The same check guards the wallet, loyalty
                    // card, account, notifications and favourites entries.
                    if (PreferenceConnector.readString(mContext, "KEY_USER_ID", "").equals("")) {
                        ((ActHome) mContext).openLoginPage();
                    } else
                        ((ActHome) mContext).switchContent(new FragWallet(), FragWallet.class.getSimpleName(), true);

                }
                else if (menuTitle.equalsIgnoreCase(gettingString(R.string.loyalty_card))) {
                    if (PreferenceConnector.readString(mContext, "KEY_USER_ID", "").equals("")) {
                        ((ActHome) mContext).openLoginPage();
                    } else
                        ((ActHome) mContext).switchContent(new FragLoyaltyCard(), FragLoyaltyCard.class.getSimpleName(), true);
                }
                else if (menuTitle.equalsIgnoreCase(gettingString(R.string.other_menu_3))) {
                    if (PreferenceConnector.readString(mContext, "KEY_USER_ID", "").equals("")) {
                        ((ActHome) mContext).openLoginPage();
                    } else
                        ((ActHome) mContext).switchContent(new FragMyAccount(), FragMyAccount.class.getSimpleName(), true);
                } else if (menuTitle.equalsIgnoreCase(gettingString(R.string.nav_menu_7))) {
                    if (PreferenceConnector.readString(mContext, "KEY_USER_ID", "").equals("")) {
                        ((ActHome) mContext).openLoginPage();
                    } else
                        ((ActHome) mContext).switchContent(new FragMyNotification(), FragMyNotification.class.getSimpleName(), true);
                } else if (menuTitle.equalsIgnoreCase(gettingString(R.string.nav_menu_8))) {
                    if (PreferenceConnector.readString(mContext, "KEY_USER_ID", "").equals("")) {
                        ((ActHome) mContext).openLoginPage();
                    } else
                        ((ActHome) mContext).switchContent(new FragFavouriteList(), FragFavouriteList.class.getSimpleName(), true);
                } else if (menuTitle.equalsIgnoreCase(gettingString(R.string.other_menu_4))) {
                    ((ActHome) mContext).switchContent(new FragTermCondition(), FragTermCondition.class.getSimpleName(), true);
                } else if (menuTitle.equalsIgnoreCase(gettingString(R.string.other_menu_5))) {
                    ((ActHome) mContext).switchContent(new FragCredits(), FragCredits.class.getSimpleName(), true);
                }
            }
        });
    }

    /**
     * Sets the logged-in layout first and then overrides it when the stored user ID is empty, so
     * the layout follows the ID alone, not the stored names.
     */
    private void checkIfUserLoggedIn() {
        relativeLogin.setVisibility(View.GONE);
        relativeLogOut.setVisibility(View.VISIBLE);
        txtUserName.setVisibility(View.VISIBLE);
        // Joins the first and last names with one space; for a first name "A" and an empty last
        // name the text is "A " with a trailing space.
        txtUserName.setText(String.format("%s %s", PreferenceConnector.readString(mContext, "KEY_USER_FIRST_NAME", ""), PreferenceConnector.readString(mContext, "KEY_USER_LAST_NAME", "")));
        if (PreferenceConnector.readString(getActivity(), "KEY_USER_ID", "").equals("")) {
            relativeLogin.setVisibility(View.VISIBLE);
            relativeLogOut.setVisibility(View.GONE);
            txtUserName.setVisibility(View.GONE);
        }

    }

    /**
     * When offline no request is made and no loader is shown. When online, the loader stays up
     * until one of the two callbacks dismisses it.
     */
    private void callDoLogoutApi() {
        if (CommonUtils.isConnectingToInternet(getActivity())) {
            CommonUtils.showLoader(getActivity());

            // Sends the stored user ID, which may be empty, together with the literal platform
            // string "Android".
            Call<JsonArrayResponse> call = ApiClient.getClient().doLogoutApi(PreferenceConnector.readString(getActivity(),
                    "KEY_USER_ID", ""), "Android");
            call.enqueue(new Callback<JsonArrayResponse>() {
                @Override
                public void onResponse(Call<JsonArrayResponse> call, Response<JsonArrayResponse> response) {
                    CommonUtils.dismissLoader();

                    // Only HTTP 200 counts as success. clearUserData runs first, so the header
                    // already shows the login state before the badge updates and the switch to the
                    // restaurant search.
                    if (response.code() == 200) {
                        Log.e("Logout", "url       ===== " + call.request().url());
                        Log.e("Logout", "response  ===== " + new Gson().toJson(response.body()));
                        clearUserData();
                        ((ActHome) mContext).updateBadges();
                        ((ActHome) mContext).setNotificationbages();
                        ((ActHome) mContext).switchContent(new FragSearchRestaurant(), FragSearchRestaurant.class.getSimpleName(), false);
                    } else {
                        // Any non-200 response is passed to MessageStatusCode with its HTTP
                        // message, and the stored data stays as it was.
                        MessageStatusCode.showErrorMessageByStatusCode(response.message(), mContext);

                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse> call, Throwable t) {
                    CommonUtils.dismissLoader();
                    // Covers network or parsing failures: the loader closes and a generic error
                    // snackbar is shown.
                    CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.default_error), mContext, 0);
                }
            });

        } else {
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), getActivity(), 0);
        }
    }

    /**
     * clear user data from preference
     */
    public void clearUserData() {

        // Resets each stored user field and the saved cart to an empty string, and the
        // notification count to "0". The last step then redraws the header in its logged-out
        // state.
        PreferenceConnector.writeString(mContext, "KEY_USER_ID", "");
        PreferenceConnector.writeString(mContext, "KEY_USER_FIRST_NAME", "");
        PreferenceConnector.writeString(mContext, "KEY_USER_LAST_NAME", "");
        PreferenceConnector.writeString(mContext, "KEY_USER_EMAIL", "");
        PreferenceConnector.writeString(mContext, "KEY_USER_ADDRESS", "");
        PreferenceConnector.writeString(mContext, "KEY_USER_PHONE", "");
        PreferenceConnector.writeString(mContext, "KEY_USER_LOYALTY_POINT", "");
        PreferenceConnector.writeString(mContext, "KEY_CART_JSON_ARRAY", "");
        PreferenceConnector.writeString(mContext, "USER_NOTIFICATION_COUNT", "0");
        PreferenceConnector.writeString(mContext, "KEY_LAST_MANAGER_ID", "");
        checkIfUserLoggedIn();
    }
}
