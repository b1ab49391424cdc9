/*
 * Runs the app's main screen: a toolbar, a four-tab bottom bar and a single fragment container
 * that every screen is swapped into through switchContent. Fragments call back into this activity:
 * setUpToolBar shapes the toolbar, tab bar and keyboard mode for the fragment being shown; the
 * JSON getters rebuild model lists from strings kept in PreferenceConnector; setCartItem and
 * updateBadges keep the stored cart and its badge in step. Retrofit calls through ApiClient fetch
 * user detail and the category and subcategory lists, and a response carrying the system-update
 * value clears the user detail and opens a maintenance dialog that ends the process. onResume and
 * onPause register and release the notification and connectivity receivers as a pair, and a
 * notification title and message stored in preferences are shown once in a dialog and then
 * cleared.
 */
package com.jalrefen.napuledeliveryitalia.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.jalrefen.napuledeliveryitalia.CommonBean.JsonArrayResponse;
import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.fragment.FragAddressMap;
import com.jalrefen.napuledeliveryitalia.fragment.FragApp;
import com.jalrefen.napuledeliveryitalia.fragment.FragChangePassword;
import com.jalrefen.napuledeliveryitalia.fragment.FragConfirmOrder;
import com.jalrefen.napuledeliveryitalia.fragment.FragContactUs;
import com.jalrefen.napuledeliveryitalia.fragment.FragCredits;
import com.jalrefen.napuledeliveryitalia.fragment.FragDiscountList;
import com.jalrefen.napuledeliveryitalia.fragment.FragFavouriteList;
import com.jalrefen.napuledeliveryitalia.fragment.FragHome;
import com.jalrefen.napuledeliveryitalia.fragment.FragInvite;
import com.jalrefen.napuledeliveryitalia.fragment.FragMyNotification;
import com.jalrefen.napuledeliveryitalia.fragment.FragMyOrders;
import com.jalrefen.napuledeliveryitalia.fragment.FragOrderSummary;
import com.jalrefen.napuledeliveryitalia.fragment.FragOtherMenus;
import com.jalrefen.napuledeliveryitalia.fragment.FragPaymentSuccess;
import com.jalrefen.napuledeliveryitalia.fragment.FragPaypal;
import com.jalrefen.napuledeliveryitalia.fragment.FragProductDetail;
import com.jalrefen.napuledeliveryitalia.fragment.FragProductList;
import com.jalrefen.napuledeliveryitalia.fragment.FragSearchRestaurant;
import com.jalrefen.napuledeliveryitalia.fragment.FragTermCondition;
import com.jalrefen.napuledeliveryitalia.fragment.FragWallet;
import com.jalrefen.napuledeliveryitalia.helpers.AppDialogHelper;
import com.jalrefen.napuledeliveryitalia.helpers.BundleArgument;
import com.jalrefen.napuledeliveryitalia.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.helpers.Config;
import com.jalrefen.napuledeliveryitalia.helpers.ConnectivityReceiver;
import com.jalrefen.napuledeliveryitalia.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.listners.AppMaintenanceDialogListener;
import com.jalrefen.napuledeliveryitalia.listners.NoInternetDialogListener;
import com.jalrefen.napuledeliveryitalia.model.CartItemModel;
import com.jalrefen.napuledeliveryitalia.model.CategoryModel;
import com.jalrefen.napuledeliveryitalia.model.ItemArrayModel;
import com.jalrefen.napuledeliveryitalia.model.LoyaltyModel;
import com.jalrefen.napuledeliveryitalia.model.ManagerDetail;
import com.jalrefen.napuledeliveryitalia.model.MenuModel;
import com.jalrefen.napuledeliveryitalia.model.ProductGroupIngredientList;
import com.jalrefen.napuledeliveryitalia.model.SubCategoryModel;
import com.jalrefen.napuledeliveryitalia.model.UserModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActHome extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener,
        View.OnClickListener {

    /**
     * Set to this activity in onCreate and used as the Context for every preference read, dialog
     * and API helper below.
     */
    private Context mContext;
    private Toolbar toolbar;
    private TextView lblHeaderTitle;
    private ConnectivityReceiver mConnectivityReceiver;
    /**
     * Separator kept apart from layoutBottomTab; some setUpToolBar branches hide it along with the
     * tab bar, and every call first makes it visible again.
     */
    private View viewBottomTab;


    private LinearLayout layoutBottomTab, layoutHomeTab, layoutDiscountTab, layoutMyOrdersTab, layoutOtherMenuTab;
    private TextView txtHomeTab, txtDiscountTab, txtMyOrdersTab, txtOtherMenuTab;
    private TextView txtCartCount, txtNotificationCount;
    private ImageView imgHomeTab, imgDiscountTab, imgMyOrdersTab, imgOtherMenuTab, imgIconBack;
    private RelativeLayout layoutCart;
    /**
     * When false, onBackPressed does nothing at all; fragments switch it through
     * setBackpressedIcon.
     */
    private Boolean isBackPressed = true;
    /**
     * Read once at creation; the login checks further down read KEY_USER_ID again each time rather
     * than use this value.
     */
    private String loginUserId;
    private LinearLayout layoutBack;
    /**
     * Whatever a setUpToolBar branch sets, the last step of that method hides it.
     */
    private RelativeLayout layoutHamburger;

    /**
     * Order matters: initToolbar must run before setFonts and updateBadges, which use toolbar
     * children, and the search screen is loaded before any deep-link detail so that the detail
     * lands on top of it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);
        mContext = this;
        // Empty when no user is logged in.
        loginUserId = PreferenceConnector.readString(mContext, "KEY_USER_ID", "");

        //ask for update if available
        showDialogVersion();

        //Toolbar
        initToolbar();

        //Init Views
        initViews();

        setFonts();
        // Placed without a back-stack entry, so it is the root screen and Back from it goes to
        // super.onBackPressed, which finishes the activity.
        switchContent(new FragSearchRestaurant(), FragSearchRestaurant.class.getSimpleName(), false);


        // Logs only whether a device token is stored, never the token itself.
        Log.e(ActHome.class.getSimpleName(), "TOKEN === " + ("".equals(PreferenceConnector.readString(mContext, "DEVICE_TOKEN", "")) ? "empty" : "present"));
        String deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The Android ID is written again on every creation of this screen.
        PreferenceConnector.writeString(mContext, "KEY_DEVICE_ID", deviceId);

        // Runs once more after initViews has already done so, and again after the cart JSON may
        // have changed.
        updateBadges();

        // Must run after the views exist, because the notification dialog it may open uses this
        // activity's fragments and context.
        handleNotification();

        // A deep link forwarded by ActSplash opens that product's detail.
        String deepLinkProductId = getIntent().getStringExtra(BundleArgument.PRODUCT_ID);
        // A null or empty product id both skip the deep link.
        if (deepLinkProductId != null && !deepLinkProductId.equals("")) {
            Bundle bundle = new Bundle();
            bundle.putString(BundleArgument.PRODUCT_ID, deepLinkProductId);
            bundle.putString(BundleArgument.CATEGORY_ID, getIntent().getStringExtra(BundleArgument.CATEGORY_ID));
            bundle.putString(BundleArgument.CART_ID, "");
            // Empty: FragProductDetail takes the store from the product's detail.
            bundle.putString(BundleArgument.MANAGER_ID, "");
            FragProductDetail fragProductDetail = new FragProductDetail();
            fragProductDetail.setArguments(bundle);
            // Added to the back stack, so Back from the detail returns to the search screen
            // beneath it.
            switchContent(fragProductDetail, "FragProductDetail", true);
        }
    }

    /**
     * Shows a notification passed in the launch intent extras. Title and message are first saved
     * under the same keys the broadcast receiver reads; when a title is present the dialog opens
     * and both keys are emptied, so the receiver does not show the same notification a second
     * time.
     */
    private void handleNotification() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {


            String title = bundle.getString("title");
            String message = bundle.getString("message");

            PreferenceConnector.writeString(mContext, "USER_NOTIFICATION_TITLE", title);
            PreferenceConnector.writeString(mContext, "USER_NOTIFICATION_MESSAGE", message);

            if (title != null) {
                showNotificationDialog(title, message);
                PreferenceConnector.writeString(mContext, "USER_NOTIFICATION_TITLE", "");
                PreferenceConnector.writeString(mContext, "USER_NOTIFICATION_MESSAGE", "");

            }

        }


    }

    /**
     * Looks up the toolbar children and wires the back, hamburger and cart buttons to onClick;
     * every later use of these fields depends on this having run first.
     */
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        layoutBack = toolbar.findViewById(R.id.layoutBack);
        layoutHamburger = toolbar.findViewById(R.id.layoutHamburger);
        imgIconBack = toolbar.findViewById(R.id.img_icon_back);
        lblHeaderTitle = toolbar.findViewById(R.id.lblHeaderTitle);
        layoutCart = toolbar.findViewById(R.id.layoutCart);
        txtCartCount = toolbar.findViewById(R.id.txtCartCount);
        txtNotificationCount = toolbar.findViewById(R.id.txtNotificationCount);

        layoutBack.setOnClickListener(this);
        layoutHamburger.setOnClickListener(this);
        layoutCart.setOnClickListener(this);

    }

    /**
     * The tab fields and the ids they bind differ in name: the home tab uses the Menu ids,
     * discount the LoyaltyCard ids and my-orders the MyAccount ids. onClick switches on those ids,
     * so a rename in the layout must be matched there.
     */
    private void initViews() {
        viewBottomTab = findViewById(R.id.viewBottomTab);
        layoutHomeTab = findViewById(R.id.layoutMenuTab);
        layoutDiscountTab = findViewById(R.id.layoutLoyaltyCardTab);
        layoutMyOrdersTab = findViewById(R.id.layoutMyAccountTab);
        layoutOtherMenuTab = findViewById(R.id.layoutOtherMenuTab);
        txtHomeTab = findViewById(R.id.txtMenuTab);
        txtDiscountTab = findViewById(R.id.txtLoyaltyCardTab);
        txtMyOrdersTab = findViewById(R.id.txtMyAccountTab);
        txtOtherMenuTab = findViewById(R.id.txtOtherMenuTab);
        imgHomeTab = findViewById(R.id.imgMenuTab);
        imgDiscountTab = findViewById(R.id.imgLoyaltyCardTab);
        imgMyOrdersTab = findViewById(R.id.imgMyAccountTab);
        imgOtherMenuTab = findViewById(R.id.imgOtherMenuTab);
        layoutBottomTab = findViewById(R.id.layoutBottomTab);

        layoutHomeTab.setOnClickListener(this);
        layoutDiscountTab.setOnClickListener(this);
        layoutMyOrdersTab.setOnClickListener(this);
        layoutOtherMenuTab.setOnClickListener(this);

        // Needs txtCartCount from initToolbar, so initToolbar has to run before this method.
        updateBadges();
    }

    /**
     * Each bottom tab highlights itself, empties the back stack and then loads its fragment
     * without a back-stack entry, so the tab's screen becomes the new root. The toolbar cart
     * button instead pushes the order summary onto the stack and leaves the tab highlight as it
     * is.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layoutBack:
                onBackPressed();
                break;
            case R.id.layoutMenuTab:
                selectHomeTab();
                clearBackStack();
                switchContent(new FragSearchRestaurant(), FragSearchRestaurant.class.getSimpleName(), false);
                break;
            case R.id.layoutLoyaltyCardTab:
                selectDiscountTab();
                clearBackStack();
                switchContent(new FragDiscountList(), FragDiscountList.class.getSimpleName(), false);
                break;
            case R.id.layoutMyAccountTab:
                // The orders tab needs a logged-in user; without one, openLoginPage finishes this
                // activity and the tab is never highlighted.
                if (PreferenceConnector.readString(mContext, "KEY_USER_ID", "").equals("")) {
                    openLoginPage();
                } else {
                    selectMyOrdersTab();
                    clearBackStack();
                    switchContent(new FragMyOrders(), "FragMyOrders", false);
                }

                break;
            case R.id.layoutOtherMenuTab:
                selectOtherMenuTab();
                clearBackStack();
                switchContent(new FragOtherMenus(), FragOtherMenus.class.getSimpleName(), false);

                break;
            case R.id.layoutCart:
                switchContent(new FragOrderSummary(), "FragOrderSummary", true);
                break;
        }
    }

    /**
     * Fetches the logged-in user's detail and stores the first element of Data through
     * CommonUtils.setUserDetail. The loader shown before the call is dismissed in both callbacks;
     * offline, the call is never made and only a snackbar appears.
     */
    private void updateUserDetail() {
        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);

            String userId = PreferenceConnector.readString(mContext, "KEY_USER_ID", "");

            Call<JsonArrayResponse<UserModel>> responseCall = ApiClient.getClient().getUserDetail("13", userId);
            responseCall.enqueue(new Callback<JsonArrayResponse<UserModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<UserModel>> call, Response<JsonArrayResponse<UserModel>> response) {
                    CommonUtils.dismissLoader();

                    // The system-update check comes before the status code and is skipped when the
                    // body is null.
                    if (response.body() != null && response.body().getSystemUpdate().equals(Config.SYSTEM_UPDATE_VALUE)) {
                        CommonUtils.clearUserDetail(mContext);
                        showMaintanenceDialog();
                        return;
                    }

                    if (response.code() == 200) {
                        Log.e("FragLoyaltyCard", "url       ===== " + call.request().url());
                        Log.e("FragLoyaltyCard", "response  ===== " + new Gson().toJson(response.body()));
                        if (response.body().getRESULT().equalsIgnoreCase("YES")) {
                            // Only the first user in the returned list is stored.
                            CommonUtils.setUserDetail(mContext, response.body().getData().get(0));
                        } else {
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<UserModel>> call, Throwable t) {
                    CommonUtils.dismissLoader();
                    CommonUtils.showSnackbarWithoutView(getString(R.string.default_error), mContext, 0);
                }
            });

        } else {
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }

    }

    /**
     * A nav_menu_id of -1 opens the product list for the menu category stored by
     * callGetCategoryListApi, with sub-category "0". Any other value is matched against string
     * resource ids; the orders, notification, favourites, invite and wallet entries need a login,
     * and unmatched ids do nothing.
     */
    public void displayView(int position, int nav_menu_id) {

        if (nav_menu_id == -1) {

            Bundle bundle = new Bundle();
            bundle.putString("MANAGER_ID", "13");
            // Empty until callGetCategoryListApi has stored a category whose show-in-menu flag is
            // "1".
            bundle.putString("CATEGORY_ID", PreferenceConnector.readString(mContext, "KEY_MANAGER_MENU_CATEGORY_ID", ""));
            bundle.putString("SUB_CATEGORY_ID", "0");
            FragProductList fragProductList = new FragProductList();
            fragProductList.setArguments(bundle);
            // Pushed on the back stack, unlike the menu entries below, which replace the content
            // without one.
            switchContent(fragProductList, "FragProductList", true);

        } else {
            switch (nav_menu_id) {

                case R.string.nav_menu_1:
                    switchContent(new FragApp(), "FragApp", false);
                    break;
                case R.string.nav_menu_2:
                    switchContent(new FragContactUs(), "FragContactUs", false);
                    break;
                case R.string.nav_menu_5:
                    if (PreferenceConnector.readString(mContext, "KEY_USER_ID", "").equals("")) {
                        openLoginPage();
                    } else {
                        switchContent(new FragMyOrders(), "FragMyOrders", false);
                    }

                    break;
                case R.string.nav_menu_7:
                    if (PreferenceConnector.readString(mContext, "KEY_USER_ID", "").equals("")) {
                        openLoginPage();
                    } else {
                        switchContent(new FragMyNotification(), "FragMyNotification", false);
                    }
                    break;
                case R.string.nav_menu_8:
                    if (PreferenceConnector.readString(mContext, "KEY_USER_ID", "").equals("")) {
                        openLoginPage();
                    } else {
                        switchContent(new FragFavouriteList(), "FragFavouriteList", false);
                    }

                    break;
                case R.string.nav_menu_9:
                    if (PreferenceConnector.readString(mContext, "KEY_USER_ID", "").equals("")) {
                        openLoginPage();
                    } else {
                        switchContent(new FragInvite(), FragInvite.class.getSimpleName(), false);
                    }
                    break;
                case R.string.nav_menu_10:
                    if (PreferenceConnector.readString(mContext, "KEY_USER_ID", "").equals("")) {
                        openLoginPage();
                    } else {
                        switchContent(new FragWallet(), FragInvite.class.getSimpleName(), false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each fragment calls this with its title. The first steps restore a default state (toolbar,
     * cart, separator and bottom bar visible, pan mode, not fullscreen), and then the matching
     * branch hides what that screen does not use. A null fragment changes nothing.
     */
    public void setUpToolBar(final Fragment f, String title) {

        if (f != null) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            toolbar.setVisibility(View.VISIBLE);
            layoutCart.setVisibility(View.VISIBLE);
            viewBottomTab.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);


            lblHeaderTitle.setText(title);
            // The first matching instanceof branch wins, so a new fragment type must be placed
            // before any branch that would also match it.
            if (f instanceof FragHome) {
                layoutBack.setVisibility(View.VISIBLE);
                layoutHamburger.setVisibility(View.VISIBLE);
                layoutBottomTab.setVisibility(View.VISIBLE);
            } else if (f instanceof FragOrderSummary ||
                    f instanceof FragChangePassword ||
                    f instanceof FragConfirmOrder) {
                layoutBack.setVisibility(View.VISIBLE);
                layoutHamburger.setVisibility(View.GONE);
                layoutBottomTab.setVisibility(View.GONE);
                viewBottomTab.setVisibility(View.GONE);
            } else if (f instanceof FragDiscountList) {
                layoutBack.setVisibility(View.GONE);
                layoutHamburger.setVisibility(View.VISIBLE);
                layoutBottomTab.setVisibility(View.VISIBLE);
                // The tab branches reselect their tab here, so the highlight matches the screen
                // even when it was reached by Back rather than by a tab click.
                selectDiscountTab();
            } else if (f instanceof FragMyOrders) {
                layoutBack.setVisibility(View.GONE);
                layoutHamburger.setVisibility(View.VISIBLE);
                layoutBottomTab.setVisibility(View.VISIBLE);
                selectMyOrdersTab();
            } else if (f instanceof FragOtherMenus) {
                layoutBack.setVisibility(View.GONE);
                layoutHamburger.setVisibility(View.VISIBLE);
                layoutBottomTab.setVisibility(View.VISIBLE);
                selectOtherMenuTab();
            } else if (f instanceof FragTermCondition || f instanceof FragPaypal
                    || f instanceof FragPaymentSuccess || f instanceof FragAddressMap) {
                layoutBack.setVisibility(View.VISIBLE);
                layoutHamburger.setVisibility(View.GONE);
                layoutBottomTab.setVisibility(View.GONE);
                viewBottomTab.setVisibility(View.GONE);
                layoutCart.setVisibility(View.GONE);

                // Checkout-style screens hide the back-free chrome and the cart; only FragPaypal
                // swaps the pan mode set above for resize.
                if (f instanceof FragPaypal) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }

            } else if (f instanceof FragSearchRestaurant) {
                // The search screen hides the whole toolbar and clears its title, but keeps the
                // bottom bar with the home tab highlighted.
                lblHeaderTitle.setText("");
                toolbar.setVisibility(View.GONE);
                layoutBottomTab.setVisibility(View.VISIBLE);
                selectHomeTab();
            } else if (f instanceof FragProductDetail) {
                // The detail screen also hides the whole toolbar, so the back button made visible
                // below is not on screen until another fragment shows the toolbar again.
                toolbar.setVisibility(View.GONE);
                layoutBack.setVisibility(View.VISIBLE);
                layoutHamburger.setVisibility(View.GONE); // Layout hamburger is not in use.
                layoutBottomTab.setVisibility(View.VISIBLE);
            } else {
                layoutBack.setVisibility(View.VISIBLE);
                layoutHamburger.setVisibility(View.GONE); // Layout hamburger is not in use.
                layoutBottomTab.setVisibility(View.VISIBLE);
            }


            // Runs after every branch, so no fragment can leave the hamburger visible.
            layoutHamburger.setVisibility(View.GONE);
        }
    }

    /**
     * Fonts come from the MyAndroidApp singleton; this needs lblHeaderTitle and txtCartCount from
     * initToolbar.
     */
    private void setFonts() {
        lblHeaderTitle.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        txtCartCount.setTypeface(MyAndroidApp.getInstance().getBoldFont());
    }

    /**
     * Replaces whatever is in container_body. With isBackStack, TAG names the back-stack entry and
     * the fragment gets no tag; without it, TAG becomes the fragment's tag and no entry is added,
     * so Back cannot return to the previous screen. commit only schedules the transaction, so
     * getVisibleFragment called right after still sees the old fragment.
     */
    public void switchContent(Fragment fragment, String TAG, boolean isBackStack) {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if (isBackStack) {
            ft.replace(R.id.container_body, fragment).addToBackStack(TAG).commit();
        } else {
            ft.replace(R.id.container_body, fragment, TAG).commit();
        }

    }

    /**
     * While isBackPressed is false the key is ignored. Otherwise the keyboard is hidden first, and
     * the visible fragment decides: the payment success screen goes straight to the search screen
     * instead of popping, FragPaypal either pops when its isBackStack flag is set or asks through
     * backDialog, and every other screen gets the default pop or finish.
     */
    @Override
    public void onBackPressed() {

        if (isBackPressed) {

            CommonUtils.hideKeyboard(mContext);
            Fragment f = getVisibleFragment();
            FragmentManager fm = getSupportFragmentManager();
            if (f instanceof FragPaymentSuccess) {
                switchContent(new FragSearchRestaurant(), FragSearchRestaurant.class.getSimpleName(), false);
            } else if (f instanceof FragPaypal) {
                if (((FragPaypal) f).isBackStack) {
                    super.onBackPressed();
                } else {
                    ((FragPaypal) f).backDialog();
                }
            } else {
                super.onBackPressed();
            }

        }

    }

    /*-------------  Update Token Api Handling  ---------- */

    private void updateTokenTimer() {
        Log.e("", "==== updateTokenTimer ======");

        // Sends the device token at most once per interval. The last send time is kept under
        // KEY_TIME in epoch milliseconds. For example, a stamp of 1,000,000 and a current time of
        // 1,090,000 give a difference of 90,000 ms, which truncates to 90 s; that value is
        // compared with Config.FCM_UPDATE_TIMER_INTERVAL. The stamp is written before the
        // connectivity check, so a check made while offline still starts a new interval and sends
        // nothing.
        boolean isSendRequest = false;

        // Holds the epoch-millisecond stamp of the last token send; 0 means no
        // send has ever been stamped.
        Long lastTokenSendTime = PreferenceConnector.readLong(mContext, "KEY_TIME", 0L);
        // A stored 0 counts as never sent, so the first run always stamps the time and sends.
        if (lastTokenSendTime == 0) {
            System.out.println("=====Dealparse==========" + lastTokenSendTime + "======difference====");
            PreferenceConnector.writeLong(mContext, "KEY_TIME", System.currentTimeMillis());
            isSendRequest = true;

        } else {
            long curTime = System.currentTimeMillis();
            long difference = curTime - lastTokenSendTime;
            // Integer division drops the milliseconds, so the interval is compared in whole
            // seconds.
            long diff = difference / 1000;
            System.out.println(curTime + "=====Dealparse==========" + lastTokenSendTime + "======difference====" + difference + "========" + diff);

            // resend the token at most once a day
            if (diff > Config.FCM_UPDATE_TIMER_INTERVAL) {
                PreferenceConnector.writeLong(mContext, "KEY_TIME", curTime);
                isSendRequest = true;
            }
        }

        if (isSendRequest) {
            System.out.println("===== isSendRequest ======");
            // Exceptions from the preference reads or from building the call are caught and
            // printed, so a failed attempt never stops onResume.
            try {
                String strDeviceToken = PreferenceConnector.readString(mContext, "DEVICE_TOKEN", "");
                String userId = PreferenceConnector.readString(mContext, "KEY_USER_ID", "");
                Log.e("strDeviceToken", "====" + ("".equals(strDeviceToken) ? "empty" : "present"));
                Log.e("DEVICE_TYPE_ANDROID", "====" + "Android");
                if (CommonUtils.isConnectingToInternet(mContext)) {
                    System.out.println("======= body api call =========");
                    callUpdateUserTokenApi(strDeviceToken, userId);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * Sends the user id, the fixed device type "Android" and the token. The result is only logged;
     * a failure is logged too and never reaches the UI, and no callback path changes the KEY_TIME
     * stamp.
     */
    private void callUpdateUserTokenApi(String strDeviceToken, String userId) {
        Call<JsonArrayResponse<UserModel>> responseCall = ApiClient.getClient().callUpdateUserTokenApi("13", userId,
                "Android", strDeviceToken);

        responseCall.enqueue(new Callback<JsonArrayResponse<UserModel>>() {
            @Override
            public void onResponse(Call<JsonArrayResponse<UserModel>> call, Response<JsonArrayResponse<UserModel>> response) {

                if (response.body() != null)
                    Log.e("response ===== ", response.body().getRESULT());
                if (response.code() == 200) {
                    if (response.body().getRESULT().equalsIgnoreCase("YES")) {
                        Log.e("response ===== ", new Gson().toJson(response.body().getData()));
                        response.body().Data.size();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonArrayResponse<UserModel>> call, Throwable t) {
                Log.e("ActHome", "Error : " + t.getMessage());

            }
        });
    }

    /*------------------------------------------------------------------------------------------------*/

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume runs the token timer, refreshes the notification badge from preferences and
        // registers both receivers; onPause unregisters the same two objects, so the calls must
        // stay paired.
        updateTokenTimer();
        setNotificationbages();
        // The action string has to match the one used by whatever broadcasts new notifications, or
        // the badge and dialog never refresh while this screen is open.
        registerReceiver(mMessageBroadcastReceiver, new IntentFilter("APP_NOTIFICATION_COMES"));
        registerConnectivityReciever();
    }

    /**
     * A new receiver is created on each call and the field keeps only the latest, which is the one
     * onPause unregisters. The activity is also handed to MyAndroidApp as the connectivity
     * listener; onNetworkConnectionChanged is the method that listener interface defines.
     */
    private void registerConnectivityReciever() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mConnectivityReceiver = new ConnectivityReceiver();
        registerReceiver(mConnectivityReceiver, intentFilter);
        MyAndroidApp.getInstance().setConnectivityListener(this);
    }

    /**
     * onResume registers both receivers again, so they are released here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mMessageBroadcastReceiver);
        unregisterReceiver(mConnectivityReceiver);
    }

    /**
     * Refreshes the badge on every broadcast, then shows any stored title and message. Both keys
     * are emptied right after, so a repeated broadcast does not show the same dialog twice; an
     * empty title means there is nothing to show.
     */
    BroadcastReceiver mMessageBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setNotificationbages();
            Log.e("Receiver", "Broadcast received: " + intent.getAction());

            String title = PreferenceConnector.readString(context, "USER_NOTIFICATION_TITLE", "");
            String message = PreferenceConnector.readString(context, "USER_NOTIFICATION_MESSAGE", "");
            if (!title.equals("")) {
                showNotificationDialog(title, message);
                PreferenceConnector.writeString(context, "USER_NOTIFICATION_TITLE", "");
                PreferenceConnector.writeString(context, "USER_NOTIFICATION_MESSAGE", "");
            }

        }
    };

    /**
     * Returns the first visible fragment in the manager's list order, or null when none is
     * visible, for instance before the first transaction has been executed.
     */
    public Fragment getVisibleFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible())
                    return fragment;
            }
        }
        return null;
    }

    /**
     * Popping with a null name and the inclusive flag removes every back-stack entry; the pops are
     * only scheduled, and the caller's switchContent then lands on an empty stack.
     */
    public void clearBackStack() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }

    }

    /**
     * Only a lost connection is handled. Close ends the whole process with System.exit(0); Retry
     * checks the connection again and dismisses the dialog only when it is back, otherwise the
     * dialog stays open.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        Log.e("network_status ", "============" + isConnected);
        if (!isConnected) {
            AppDialogHelper.showNoInternetDialog(mContext, new NoInternetDialogListener() {
                @Override
                public void onCloseBtnClick() {
                    System.exit(0);
                }

                @Override
                public void onRetryBtnClick() {

                    boolean isConnected = ConnectivityReceiver.isConnected();
                    Log.e("ActHome", "connected ===================" + isConnected);
                    if (isConnected) {
                        AppDialogHelper.dismissNoInternetDialog();
                    }

                }
            });
        }
    }

    /*-----------------------------------------------------*/
    public ArrayList<CategoryModel> getCategoryListData() {
        // Reads the category array stored by callGetCategoryListApi and maps each element to a
        // CategoryModel with Gson; the cast expects the stored text to be a JSON array.
        String strCategoryListJson = PreferenceConnector.readString(this, "KEY_CATEGORY_LIST_JSON", "");
        JsonArray array = (JsonArray) new JsonParser().parse(strCategoryListJson);
        ArrayList<CategoryModel> dataList = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            JsonElement jsonElement = array.get(i);
            CategoryModel model = new Gson().fromJson(jsonElement.toString(), CategoryModel.class);
            dataList.add(model);
        }

        return dataList;
    }

    public ArrayList<ManagerDetail> getManagerDetail() {

        // Defaults to "[]", so with no stored manager data this returns an empty list; the data
        // comes from Manager_detail in the category response.
        String strManagerDataJson = PreferenceConnector.readString(this, "KEY_MANAGER_DATA_JSON", "[]");
        JsonArray array = (JsonArray) new JsonParser().parse(strManagerDataJson);
        ArrayList<ManagerDetail> dataList = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            JsonElement jsonElement = array.get(i);
            ManagerDetail model = new Gson().fromJson(jsonElement.toString(), ManagerDetail.class);
            dataList.add(model);
        }

        return dataList;
    }


    public ArrayList<ManagerDetail> getSuperManagerDetail() {

        // Parsed into ManagerDetail objects the same way as the manager data, from a separate
        // preference key.
        String strSuperManagerDataJson = PreferenceConnector.readString(this, "KEY_SUPER_MANAGER_DATA_JSON", "");
        JsonArray array = (JsonArray) new JsonParser().parse(strSuperManagerDataJson);
        ArrayList<ManagerDetail> dataList = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            JsonElement jsonElement = array.get(i);
            ManagerDetail model = new Gson().fromJson(jsonElement.toString(), ManagerDetail.class);
            dataList.add(model);
        }

        return dataList;
    }

    public ArrayList<LoyaltyModel> getLoyaltyPointData() {
        // Same array-to-model mapping, applied to the stored loyalty data.
        String strLoyaltyDataJson = PreferenceConnector.readString(this, "KEY_LOYALTY_DATA_JSON", "");
        JsonArray array = (JsonArray) new JsonParser().parse(strLoyaltyDataJson);
        ArrayList<LoyaltyModel> dataList = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            JsonElement jsonElement = array.get(i);
            LoyaltyModel model = new Gson().fromJson(jsonElement.toString(), LoyaltyModel.class);
            dataList.add(model);
        }

        return dataList;
    }

    public ArrayList<MenuModel> getMenuListData() {
        // The menu array comes from Manager_Menu_detail in the category response.
        String strMenuListJson = PreferenceConnector.readString(this, "KEY_MENU_LIST_JSON", "");
        JsonArray array = (JsonArray) new JsonParser().parse(strMenuListJson);
        ArrayList<MenuModel> dataList = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            JsonElement jsonElement = array.get(i);
            MenuModel model = new Gson().fromJson(jsonElement.toString(), MenuModel.class);
            dataList.add(model);
        }

        return dataList;
    }


    /*========== Tab Implementation Start ============*/
    public void selectHomeTab() {
        // Each select method sets its own icon and color to the selected state and resets the
        // other three, so exactly one tab stays highlighted.
        setTabIconBackground(imgHomeTab, R.mipmap.img_tab1_sel);
        setTabTextColor(txtHomeTab, R.color.colorPrimary);
        deSelectDiscountTab();
        deSelectMyOrdersTab();
        deSelectOtherMenuTab();
    }

    /**
     * Resets all four tabs, leaving none highlighted.
     */
    public void deselectAllTab() {
        deSelectHomeTab();
        deSelectDiscountTab();
        deSelectMyOrdersTab();
        deSelectOtherMenuTab();
    }

    public void selectDiscountTab() {
        setTabIconBackground(imgDiscountTab, R.mipmap.img_tab2_sel);
        setTabTextColor(txtDiscountTab, R.color.colorPrimary);
        deSelectHomeTab();
        deSelectMyOrdersTab();
        deSelectOtherMenuTab();
    }

    public void selectMyOrdersTab() {
        setTabIconBackground(imgMyOrdersTab, R.mipmap.img_tab3_sel);
        setTabTextColor(txtMyOrdersTab, R.color.colorPrimary);
        deSelectHomeTab();
        deSelectDiscountTab();
        deSelectOtherMenuTab();
    }

    public void selectOtherMenuTab() {
        setTabIconBackground(imgOtherMenuTab, R.mipmap.img_tab4_sel);
        setTabTextColor(txtOtherMenuTab, R.color.colorPrimary);
        deSelectHomeTab();
        deSelectDiscountTab();
        deSelectMyOrdersTab();
    }

    public void deSelectHomeTab() {
        setTabIconBackground(imgHomeTab, R.mipmap.img_tab1);
        setTabTextColor(txtHomeTab, R.color.colorSecondaryText);
    }

    public void deSelectDiscountTab() {
        setTabIconBackground(imgDiscountTab, R.mipmap.img_tab2);
        setTabTextColor(txtDiscountTab, R.color.colorSecondaryText);
    }

    public void deSelectMyOrdersTab() {
        setTabIconBackground(imgMyOrdersTab, R.mipmap.img_tab3);
        setTabTextColor(txtMyOrdersTab, R.color.colorSecondaryText);
    }

    public void deSelectOtherMenuTab() {
        setTabIconBackground(imgOtherMenuTab, R.mipmap.img_tab4);
        setTabTextColor(txtOtherMenuTab, R.color.colorSecondaryText);
    }

    /**
     * Sets the ImageView's image resource, not its background.
     */
    private void setTabIconBackground(ImageView tabImageView, int resId) {
        tabImageView.setImageResource(resId);
    }

    /**
     * Resolves the color resource through ContextCompat before applying it.
     */
    private void setTabTextColor(TextView tabTextView, int resId) {
        tabTextView.setTextColor(ContextCompat.getColor(mContext, resId));
    }
    /*========== Tab Implementation End ============*/

    /*** Update cart badges value*/

    public void updateBadges() {
        // The badge starts hidden and is shown only for a non-empty stored cart. A stored array of
        // three items sets the text to "3" and shows it; "[]" sets "0" and keeps it hidden.
        // Malformed JSON is caught and printed, leaving the badge hidden with its previous text.
        txtCartCount.setVisibility(View.GONE);

        try {
            String jsonArray = PreferenceConnector.readString(mContext, "KEY_CART_JSON_ARRAY", "");

            if (!"".equals(jsonArray)) {
                JSONArray array = new JSONArray(jsonArray);
                txtCartCount.setText(String.valueOf(array.length()));
                if (array.length() > 0) {
                    txtCartCount.setVisibility(View.VISIBLE);
                }
            } else
                txtCartCount.setText("0");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getCartBadgesCount() {
        // Parses the text last set by updateBadges, so it depends on that text being a whole
        // number.
        return Integer.parseInt(txtCartCount.getText().toString());
    }

    public void setBackpressedIcon(Boolean isBack) {
        // False makes onBackPressed ignore the Back key until it is set to true again.
        this.isBackPressed = isBack;
    }

    public void openLoginPage() {
        // This activity is finished before the login screen starts, so it is not on the task stack
        // underneath it.
        finish();
        Intent intent = new Intent(mContext, ActLoginSignup.class);
        startActivity(intent);
    }

    /**
     * Rebuilds the stored cart from the given list, replacing what was there. Each item becomes
     * one object with its ids, prices and three id/name/price arrays for ingredients, crusts and
     * formats, plus its ingredient groups. The cart goes to KEY_CART_JSON_ARRAY and the groups to
     * KEY_INGREDIENT_GRP_JSON, and the badge is refreshed last so it shows the new item count.
     */
    public void setCartItem(ArrayList<CartItemModel> cartItemArayyList) {

        JSONObject object;
        JSONObject objectIngredientGrp;
        JSONArray cartItemjsonArray = new JSONArray();
        JSONArray ingredientGrpArray = new JSONArray();
        for (int i = 0; i < cartItemArayyList.size(); i++) {
            // The try covers one item at a time; an item that throws before it is added is left
            // out of the stored cart, and the badge count drops with it.
            try {
                //Ingrediant Array List
                ArrayList<ItemArrayModel> ingradientObject = new ArrayList<>();
                ingradientObject.addAll(cartItemArayyList.get(i).getIngredientArray());

                JSONArray IngredientjsonArray = new JSONArray();
                for (int j = 0; j < ingradientObject.size(); j++) {
                    object = new JSONObject();
                    object.put("id", ingradientObject.get(j).getId());
                    object.put("name", ingradientObject.get(j).getName());
                    object.put("price", ingradientObject.get(j).getPrice());

                    IngredientjsonArray.put(object);
                }

                //CrustArray
                ArrayList<ItemArrayModel> CrustObject = new ArrayList<>();
                CrustObject.addAll(cartItemArayyList.get(i).getCrustArray());

                JSONArray CrustjsonArray = new JSONArray();
                for (int j = 0; j < CrustObject.size(); j++) {
                    object = new JSONObject();
                    object.put("id", CrustObject.get(j).getId());
                    object.put("name", CrustObject.get(j).getName());
                    object.put("price", CrustObject.get(j).getPrice());

                    CrustjsonArray.put(object);
                }

                //Format Array
                ArrayList<ItemArrayModel> FormatObject = new ArrayList<>();
                FormatObject.addAll(cartItemArayyList.get(i).getFormatArray());

                JSONArray ForamtjsonArray = new JSONArray();
                for (int j = 0; j < FormatObject.size(); j++) {
                    object = new JSONObject();
                    object.put("id", FormatObject.get(j).getId());
                    object.put("name", FormatObject.get(j).getName());
                    object.put("price", FormatObject.get(j).getPrice());

                    ForamtjsonArray.put(object);
                }

                Gson gson = new Gson();
                // The TypeToken carries the generic list type so Gson serialises each
                // ProductGroupIngredientList element.
                String jsonString = gson.toJson(cartItemArayyList.get(i).getIngredientGroupArray(), new TypeToken<ArrayList<ProductGroupIngredientList>>() {
                }.getType());

                JSONArray jsonArray = new JSONArray(jsonString);

                Log.e("Product", "jsonArray === " + jsonArray.toString());
                Log.e("Product", "jsonArray === " + (cartItemArayyList.get(i).getIngredientGroup()));

                object = new JSONObject();
                object.put("category_id", cartItemArayyList.get(i).getCategoryId());
                object.put("product_id", cartItemArayyList.get(i).getProductId());
                object.put("crust_id", cartItemArayyList.get(i).getCrustId());
                object.put("product_format_id", cartItemArayyList.get(i).getFormatId());
                object.put("ingredient_id", cartItemArayyList.get(i).getIngredientId());
                object.put("quantity", cartItemArayyList.get(i).getQuantity());
                object.put("text_ingredient", cartItemArayyList.get(i).getTextIngredient());
                object.put("ingredient_array", IngredientjsonArray);
                object.put("crust_array", CrustjsonArray);
                object.put("product_format_array", ForamtjsonArray);
                object.put("product_name", cartItemArayyList.get(i).getProductName());
                object.put("product_price", cartItemArayyList.get(i).getProductPrice());
                object.put("cart_id", cartItemArayyList.get(i).getCartId());
                object.put("total_price", cartItemArayyList.get(i).getTotalPrice());
                // Stored as a string rather than a nested array, so readers of the cart must parse
                // the ingredient_group value a second time.
                object.put("ingredient_group", jsonArray.toString());

                cartItemjsonArray.put(object);

                objectIngredientGrp = new JSONObject();
                // The group array receives one entry per item, in the same order as the cart
                // array.
                objectIngredientGrp.put("ingredient_group", cartItemArayyList.get(i).getIngredientGroup());
                ingredientGrpArray.put(objectIngredientGrp);


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        System.out.println("cartItemArray is:" + cartItemjsonArray.toString());
        System.out.println("ingredientGrpArray is:" + ingredientGrpArray.toString());

        PreferenceConnector.writeString(mContext, "KEY_CART_JSON_ARRAY", "");
        PreferenceConnector.writeString(mContext, "KEY_CART_JSON_ARRAY", "" + cartItemjsonArray.toString());
        PreferenceConnector.writeString(mContext, "KEY_INGREDIENT_GRP_JSON", "" + ingredientGrpArray.toString());

        // Runs after the writes so the badge reads the new cart.
        updateBadges();
    }

    /*Show dialog for notification*/
    public void showNotificationDialog(String strTitle, String strMsg) {

        // The dialog cannot be cancelled by Back or by an outside touch; only the OK button closes
        // it.
        final Dialog dialogSingleBtn = new Dialog(mContext, R.style.CustomDialogTheme);
        dialogSingleBtn.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSingleBtn.setCanceledOnTouchOutside(false);
        dialogSingleBtn.setContentView(R.layout.dialog_notification);
        dialogSingleBtn.setCancelable(false);

        // Captured when the dialog is built, not when OK is pressed, so a screen change in between
        // is not seen.
        final Fragment f = getVisibleFragment();
        // set the custom dialog components - text, image and button
        TextView lblDialogTitle = dialogSingleBtn.findViewById(R.id.dialogLblTitle);
        TextView lblDialogMsg = dialogSingleBtn.findViewById(R.id.dialogLblMessage);
        Button btnDialogOK = dialogSingleBtn.findViewById(R.id.btnDialogOk);

        lblDialogTitle.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        lblDialogMsg.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        btnDialogOK.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());

        lblDialogTitle.setText(strTitle);
        lblDialogMsg.setText(strMsg);

        btnDialogOK.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialogSingleBtn.dismiss();
                // On the notification list already, OK refreshes it through the FragMyNotification
                // singleton; otherwise it opens that list on the back stack.
                if (f != null && f instanceof FragMyNotification) {
                    FragMyNotification.getInstance().refreshNotificationList();
                } else {
                    switchContent(new FragMyNotification(), "FragMyNotification", true);
                }
            }
        });

        lblDialogMsg.setMovementMethod(new ScrollingMovementMethod());

        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        // Leaves 500 px of screen outside the message area: a 1920 px tall display gives a 1420 px
        // maximum, while a height of 500 or less is used unchanged.
        height = height > 500 ? height - 500 : height;
        lblDialogMsg.setMaxHeight(height);
        dialogSingleBtn.show();
    }

    public void showMaintanenceDialog() {
        // The maintenance dialog has only a close action, and it ends the whole process with
        // System.exit(0).
        AppDialogHelper.showAppInMaintenanceDialog(mContext, new AppMaintenanceDialogListener() {
            @Override
            public void onCloseBtnClick() {
                System.exit(0);
            }
        });
    }

    /**
     * The badge is hidden only when the stored count is exactly "0"; any other stored text,
     * including an empty one, keeps it visible with that text. A visible notification list is told
     * to update its empty state as well.
     */
    public void setNotificationbages() {

        System.out.println("==notification badges" + PreferenceConnector.readString(mContext, "USER_NOTIFICATION_COUNT", ""));
        txtNotificationCount.setVisibility(View.VISIBLE);

        if (PreferenceConnector.readString(mContext, "USER_NOTIFICATION_COUNT", "").equals("0")) {
            txtNotificationCount.setVisibility(View.GONE);
        }

        Fragment f = getVisibleFragment();
        if (f != null && f instanceof FragMyNotification) {

            FragMyNotification.getInstance().noItemInList();

        }
        txtNotificationCount.setText(PreferenceConnector.readString(mContext, "USER_NOTIFICATION_COUNT", ""));

    }

    /**
     * Same badge logic as setNotificationbages, but it calls the delete variant on the visible
     * notification list.
     */
    public void setNotificationbagesFromDelete() {

        System.out.println("==notification badges delete" + PreferenceConnector.readString(mContext, "USER_NOTIFICATION_COUNT", ""));
        txtNotificationCount.setVisibility(View.VISIBLE);

        if (PreferenceConnector.readString(mContext, "USER_NOTIFICATION_COUNT", "").equals("0")) {
            txtNotificationCount.setVisibility(View.GONE);
        }

        Fragment f = getVisibleFragment();
        if (f != null && f instanceof FragMyNotification) {

            FragMyNotification.getInstance().noItemInListFromDelete();

        }
        txtNotificationCount.setText(PreferenceConnector.readString(mContext, "USER_NOTIFICATION_COUNT", ""));

    }

    public void openCredits() {
        // Replaces the content without a back-stack entry.
        switchContent(new FragCredits(), "FragCredits", false);
    }

    private void showDialogVersion() {
        // Uses the version stored by the last category response and leaves the comparison and any
        // prompt to CommonUtils.forceUpdate.
        String forceUpdateVersion = PreferenceConnector.readString(mContext, "KEY_FORCE_UPDATE_VERSION", "");
        if(forceUpdateVersion != null){
            CommonUtils.forceUpdate(forceUpdateVersion,mContext);
        }
    }

    /**
     * Fetches the category list for a manager. On success it stores the categories, manager
     * detail, menu list, notification count and two feature flags in preferences, picks the menu
     * category, and then opens FragHome on the back stack. The loader is dismissed in both
     * callbacks.
     */
    public void callGetCategoryListApi(String manager_id) {
        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);

            String strUserId = PreferenceConnector.readString(mContext, "KEY_USER_ID", "");

            Call<JsonObject> responseCall = ApiClient.getClient().getCategoryListApi("13", manager_id,
                    strUserId);

            responseCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    CommonUtils.dismissLoader();

                    if (response.code() == 200) {
                        Log.e(FragHome.class.getSimpleName(), "url       ===== " + call.request().url());
                        Log.e(FragHome.class.getSimpleName(), "response  ===== " + new Gson().toJson(response.body()));

                        JsonObject jsonObject = response.body().getAsJsonObject();
                        String strRes = jsonObject.get("RESULT").getAsString();
                        String strMessage = jsonObject.get("Message").getAsString();
                        String strSystemUpdate = jsonObject.get("System_Update").getAsString();
                        String strForceUpdateVersion = jsonObject.get("android_version").getAsString();

                        // Saved before the system-update check, so the version is kept even when
                        // the maintenance dialog follows.
                        if (strForceUpdateVersion != null) {
                            PreferenceConnector.writeString(mContext, "KEY_FORCE_UPDATE_VERSION", strForceUpdateVersion);
                        }

                        // A "2" here clears the stored user detail and stops before RESULT is
                        // read.
                        if (strSystemUpdate.equals(Config.SYSTEM_UPDATE_VALUE)) {
                            CommonUtils.clearUserDetail(mContext);
                            showMaintanenceDialog();
                            return;
                        }

                        if (strRes.equalsIgnoreCase("YES")) {

                            // The menu category and notification count are emptied first, so
                            // values from an earlier response do not survive when this one flags
                            // no category.
                            PreferenceConnector.writeString(mContext, "KEY_MANAGER_MENU_CATEGORY_ID", "");
                            PreferenceConnector.writeString(mContext, "KEY_MANAGER_MENU_CATEGORY_NAME", "");
                            PreferenceConnector.writeString(mContext, "USER_NOTIFICATION_COUNT", "");
                            int isCategoryImageFeatureAvailable = jsonObject.get("categoryImageFeatureAvailable").getAsInt() ;
                            PreferenceConnector.writeInteger(mContext, "KEY_IS_CATEGORY_FEATURE_AVAILABLE",isCategoryImageFeatureAvailable);
                            int isFreeshippingFeatureAvailable = jsonObject.get("freeShippingFeatureAvailable").getAsInt() ;
                            PreferenceConnector.writeInteger(mContext, "KEY_IS_FREESHIPPING_FEATURE_AVAILABLE", isFreeshippingFeatureAvailable);
                            JsonArray categoryArray = jsonObject.get("Data").getAsJsonArray();
                            PreferenceConnector.writeString(mContext, "KEY_CATEGORY_LIST_JSON", categoryArray.toString());

                            // manager details
                            JsonArray managerArry = jsonObject.get("Manager_detail").getAsJsonArray();
                            PreferenceConnector.writeString(mContext, "KEY_MANAGER_DATA_JSON", managerArry.toString());

                            String strNotificationCount = jsonObject.get("Notification_count").getAsString();
                            PreferenceConnector.writeString(mContext, "USER_NOTIFICATION_COUNT", strNotificationCount);

                            JsonArray menuListArray = jsonObject.get("Manager_Menu_detail").getAsJsonArray();
                            PreferenceConnector.writeString(mContext, "KEY_MENU_LIST_JSON", menuListArray.toString());

                            //Catergory Model
                            ArrayList<CategoryModel> categorylist = new ArrayList<>();
                            for(int i=0; i < categoryArray.size();i++) {
                                JsonElement jsonElement = categoryArray.get(i);
                                CategoryModel model = new Gson().fromJson(jsonElement.toString(), CategoryModel.class);
                                categorylist.add(model);
                            }
                            // The loop does not stop at a match, so the last flagged category
                            // wins: with A flagged "0", B "1" and C "1", C's id, name and
                            // subcategory count are stored.
                            for(int i=0;i<categorylist.size();i++)
                                if(categorylist.get(i).getIsShowInMenu().equals("1")){
                                    PreferenceConnector.writeString(mContext, "KEY_MANAGER_MENU_CATEGORY_ID", categorylist.get(i).getCategoryId());
                                    PreferenceConnector.writeString(mContext, "KEY_MANAGER_MENU_CATEGORY_NAME", categorylist.get(i).getName());
                                    PreferenceConnector.writeInteger(mContext, "KEY_MANAGER_MENU_SUB_CATEGORY_COUNT", categorylist.get(i).getSubcategoryCount());
                                }
                            // Pushed on the back stack, so Back returns to the screen that made
                            // the request.
                            switchContent(new FragHome(), FragHome.class.getSimpleName(), true);

                        } else {
                            MessageStatusCode.showErrorMessageByStatusCode(strMessage, mContext);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    System.out.println("error is:" + t.getMessage());
                    CommonUtils.dismissLoader();
                    CommonUtils.showSnackbarWithoutView(getString(R.string.default_error), mContext, 0);

                }
            });

        } else {
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }
    }

    /**
     * Fetches the subcategories of a category and opens a product list. Unlike the other calls
     * here, it checks that the body is non-null before reading the system-update flag.
     */
    public void callGetSubCategoryListApi(String strCategoryId, String finalManagerId) {
        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);

            Call<JsonArrayResponse<SubCategoryModel>> responseCall = ApiClient.getClient().getSubCategoryList("13", finalManagerId, strCategoryId);
            responseCall.enqueue(new Callback<JsonArrayResponse<SubCategoryModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<SubCategoryModel>> call, Response<JsonArrayResponse<SubCategoryModel>> response) {
                    CommonUtils.dismissLoader();

                    if (response.code() == 200 && response.body() != null) {
                        Log.e("FragMyOrders", "url       ===== " + call.request().url());
                        Log.e("FragMyOrders", "response  ===== " + new Gson().toJson(response.body()));

                        if (response.body().getSystemUpdate().equals(Config.SYSTEM_UPDATE_VALUE)) {
                            CommonUtils.clearUserDetail(mContext);
                            showMaintanenceDialog();
                            return;
                        }

                        if (response.body().getRESULT().equalsIgnoreCase("YES")) {

                            // Copied into a new list that is handed to the fragment below.
                            ArrayList<SubCategoryModel> subcategorylist = new ArrayList<SubCategoryModel>(response.body().getData());

                            Bundle bundle = new Bundle();
                            bundle.putString("MANAGER_ID", finalManagerId);
                            // The first subcategory supplies both the category id and the starting
                            // subcategory id for the list.
                            bundle.putString("CATEGORY_ID", subcategorylist.get(0).getCategoryId());
                            bundle.putString("SUB_CATEGORY_ID", subcategorylist.get(0).getSubCategoryId());
                            FragProductList fragProductList = new FragProductList();
                            // The full subcategory list goes to the fragment through its public
                            // field instead of the argument bundle.
                            fragProductList.mSubCatModelArrayList = subcategorylist;
                            fragProductList.setArguments(bundle);
                            switchContent(fragProductList, "FragProductList", true);

                        } else {
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<SubCategoryModel>> call, Throwable t) {
                    CommonUtils.dismissLoader();
                    CommonUtils.showSnackbarWithoutView(getString(R.string.default_error), mContext, 0);

                }
            });

        } else {
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }


    }


}
