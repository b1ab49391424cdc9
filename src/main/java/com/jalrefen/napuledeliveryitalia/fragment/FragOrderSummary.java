/*
 * Shows the cart held on the server, checks it against the store's minimum order and, for a
 * logged-in user, verifies the order before passing the totals on to FragConfirmOrder. On first
 * creation inflateLayout fetches the cart, saves the manager, menu, location and wallet data into
 * preferences, and setCartItem fills the list and sums the total. Tapping Order reads
 * KEY_MINIMUM_ORDER and the summed total, then either shows the minimum-order popup or calls
 * getDateTime, which builds a Bundle and switches screens. The host activity must be ActHome,
 * because every callback casts mContext to it.
 */
package com.jalrefen.napuledeliveryitalia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.jalrefen.napuledeliveryitalia.CommonBean.JsonArrayResponse;
import com.jalrefen.napuledeliveryitalia.CommonBean.JsonObjectResponse;
import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.adapter.CartDetailAdapter;
import com.jalrefen.napuledeliveryitalia.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.helpers.AppDialogHelper;
import com.jalrefen.napuledeliveryitalia.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.helpers.Config;
import com.jalrefen.napuledeliveryitalia.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.listners.MinimumOrderListner;
import com.jalrefen.napuledeliveryitalia.model.CartItemModel;
import com.jalrefen.napuledeliveryitalia.model.CartItemResponseModel;
import com.jalrefen.napuledeliveryitalia.model.DateTimeModel;
import com.jalrefen.napuledeliveryitalia.model.LocationModel;
import com.jalrefen.napuledeliveryitalia.model.ManagerDetail;
import com.jalrefen.napuledeliveryitalia.model.UserModel;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Listens for clicks on its own three text views; the host activity is reached through mContext
 * for navigation, cart state and manager data.
 */
public class FragOrderSummary extends Fragment implements View.OnClickListener {
    private Context mContext;
    private View rootView;
    private TextView txtAddItemInCart, txtOrder, txtAddMore, txtTotalData, txtTotalString;
    private ListView listviewCartItemContainer;
    private RelativeLayout linearCartDetail;
    private LinearLayout linearNoRecordInCart;
    private View viewCartItem;

    /**
     * Set on the first onActivityCreated so initViews and inflateLayout run once per fragment
     * instance, even if the view is shown again later.
     */
    private boolean mAlreadyLoaded;

    /**
     * Running cart sum in euros. setCartItem adds to it and setTotalPrice resets and rebuilds it.
     * getDateTime sends whichever value was written last.
     */
    private Float total = 0f;
    /**
     * Parsed copy of KEY_CART_JSON_ARRAY, rebuilt on each setTotalPrice call.
     */
    private JSONArray cartArray = new JSONArray();
    /**
     * Delivery date and time options from the verify-order call, handed to CommonUtils before
     * moving to confirmation.
     */
    private ArrayList<DateTimeModel> dateTimeDetailModelArrayList = new ArrayList<>();
    /**
     * Sent with the cart request so the server can find the cart when KEY_USER_ID is still empty.
     */
    private String deviceId = "";

    /**
     * Keeps the first inflated view in rootView and returns it again, so the widgets found in
     * initViews stay bound when the view is recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflating only when rootView is null is what lets the view and its listeners survive a
        // return to this fragment.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_order_summary, container, false);
        }
        return rootView;
    }

    /**
     * Sets the toolbar title each time, but loads the cart only once per instance.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!mAlreadyLoaded) {
            // mContext is set here and nowhere else, so every method below depends on this block
            // having run first.
            mContext = getActivity();
            mAlreadyLoaded = true;
            initViews();
            inflateLayout();
        }

        // The cast fails with a ClassCastException if the fragment is hosted by anything other
        // than ActHome.
        if (mContext != null) {
            ((ActHome) mContext).setUpToolBar(new FragOrderSummary(), mContext.getResources().getString(R.string.order_summary) );
        }
    }

    /**
     * Binds the widgets, sets fonts and click listeners, and hides both the cart panel and the
     * empty panel until the cart response decides which to show.
     */
    private void initViews() {
        // Read before inflateLayout so the cart request carries the stored device id; it falls
        // back to an empty string.
        deviceId = PreferenceConnector.readString(mContext, "KEY_DEVICE_ID","");

        txtTotalString = rootView.findViewById(R.id.orderSummary_txtTotalString);
        txtTotalData = rootView.findViewById(R.id.orderSummary_txtTotalData);
        txtAddMore = rootView.findViewById(R.id.orderSummary_txtAddMore);
        txtOrder = rootView.findViewById(R.id.orderSummary_txtOrder);
        txtAddItemInCart = rootView.findViewById(R.id.orderSummary_txtAddItem);
        listviewCartItemContainer = rootView.findViewById(R.id.listview_cartItemContainer) ;
        linearCartDetail = rootView.findViewById(R.id.linearCartDetail);
        linearNoRecordInCart = rootView.findViewById(R.id.linearNoRecordInCart);
        viewCartItem = rootView.findViewById(R.id.viewCartItem);

        setFonts();
        txtAddMore.setOnClickListener(this);
        txtOrder.setOnClickListener(this);
        txtAddItemInCart.setOnClickListener(this);

        // Both panels stay hidden while the request runs, so neither a stale list nor the empty
        // message flashes on screen.
        linearCartDetail.setVisibility(View.GONE);
        linearNoRecordInCart.setVisibility(View.GONE);
        // Keeps the list from taking focus away from the surrounding layout.
        listviewCartItemContainer.setFocusable(false);
    }

    /**
     * Bold font for the total label and amount, light font for the empty-cart call to action.
     */
    private void setFonts() {
        txtTotalString.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        txtTotalData.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        txtAddItemInCart.setTypeface(MyAndroidApp.getInstance().getLightFont());
    }

    /**
     * Routes the three buttons: add more reloads the first manager and goes home, order checks the
     * minimum and login, and add item restarts at restaurant search.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.orderSummary_txtAddMore: {
                // Takes the first entry of ActHome's manager list; only its id is used, for a
                // fresh manager-detail request.
                ManagerDetail managerDetail = ((ActHome) mContext).getManagerDetail().get(0);
                if(managerDetail != null){
                    callGetManagerDetailApi(managerDetail.getManagerId());
                }
                break;
            }
            case R.id.orderSummary_txtOrder: {

                // Float.parseFloat needs a numeric string here. The value is written by
                // inflateLayout from the first manager's minimum order.
                String minimumOrder = PreferenceConnector.readString(mContext, "KEY_MINIMUM_ORDER", "");
                Float minimumOrderAmount = Float.parseFloat(minimumOrder);
                // Minimum-order gate. With a minimum of "10" and total 8.5, 10.0 > 8.5 shows the
                // popup; a total of exactly 10.0 passes, because the test is strictly greater.
                if (Float.parseFloat(minimumOrder) > total){
                    // Uses the default locale, so the amount may show a comma, e.g. "10,00" rather
                    // than "10.00"; the amount is only for display.
                    String minimumOrderMessage = getResources().getString(R.string.minimum_order_string) + " " + String.format("%.02f", minimumOrderAmount) + " " + getResources().getString(R.string.minimum_order_string_2);

                    // The popup's add-item button runs the same manager reload as the add-more
                    // button.
                    AppDialogHelper.showMinimumOrderPopup(mContext, getResources().getString(R.string.add_more_items), minimumOrderMessage, getResources().getString(R.string.str_ok),
                            new MinimumOrderListner() {
                                @Override
                                public void onClickAddItem() {
                                    ManagerDetail managerDetail = ((ActHome) mContext).getManagerDetail().get(0);
                                    if(managerDetail != null){
                                        callGetManagerDetailApi(managerDetail.getManagerId());
                                    }
                                }
                            }
                    );
                }else{
                    //Check Loged in or not...
                    String userId = PreferenceConnector.readString(mContext, "KEY_USER_ID","");
                    // An empty KEY_USER_ID counts as logged out, so the login page opens instead
                    // of verifying the order.
                    if(userId.equals("")){
                        ((ActHome) mContext).openLoginPage();
                    }else{
                        // getDateTime repeats this network check itself, so the snackbar here
                        // covers the same case one step earlier.
                        if (CommonUtils.isConnectingToInternet(mContext)) {
                            getDateTime();
                        } else {
                            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext,0);
                        }
                    }
                }
                break;
            }
            // Clears ActHome's back stack before showing restaurant search, so back does not
            // return to this empty summary.
            case R.id.orderSummary_txtAddItem: {
                ((ActHome) mContext).clearBackStack();
                ((ActHome) mContext).switchContent(new FragSearchRestaurant(), FragSearchRestaurant.class.getSimpleName(), false);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Cart rows from the server. They are only ever appended, never cleared, so one load per
     * instance keeps it free of duplicates.
     */
    ArrayList<CartItemModel> cartItemModel = new ArrayList<>();
    /**
     * Fetches the cart, stores the data that later screens and the order button read from
     * preferences, then shows either the list or the empty state.
     */
    private void inflateLayout() {
        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);
            // The request uses this fixed manageId string, not the managerId held by MyAndroidApp.
            String manageId = "13";
            String userId = PreferenceConnector.readString(mContext, "KEY_USER_ID", "");

            // Retrofit runs the call off the main thread and delivers onResponse and onFailure
            // back to it.
            ApiClient.getClient().getCartItemApi(manageId, userId, deviceId).enqueue(new Callback<JsonArrayResponse<CartItemResponseModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<CartItemResponseModel>> call, Response<JsonArrayResponse<CartItemResponseModel>> response) {
                    CommonUtils.dismissLoader();

                    // A null body gives an empty status, so the maintenance branch is skipped.
                    String appStatus = response.body() != null ? response.body().getSystemUpdate() : "";
                    // The system-update check comes before the HTTP code check, so a maintenance
                    // flag clears the user's data whatever the status.
                    if(appStatus.equals(Config.SYSTEM_UPDATE_VALUE)){
                        CommonUtils.clearUserDetail(mContext);
                        ((ActHome) mContext).showMaintanenceDialog();
                    }else {
                        // Responses with any code other than 200 and no maintenance flag end here
                        // with no UI change beyond hiding the loader.
                        if (response.code() == 200) {
                            Log.e("FragOrderSummary", "url       ===== " + call.request().url());
                            Log.e("FragOrderSummary", "response  ===== " + new Gson().toJson(response.body()));

                            //Force update
                            String android_version = response.body().getAndroidVersion();
                            // A reported Android version is saved and passed to
                            // CommonUtils.forceUpdate before the cart is handled.
                            if (android_version != null) {
                                PreferenceConnector.writeString(mContext, "KEY_FORCE_UPDATE_VERSION", android_version);
                                CommonUtils.forceUpdate(android_version, mContext);
                            }

                            // RESULT is compared ignoring case, so "YES" and "yes" both count as
                            // success.
                            if (response.body().getRESULT().equalsIgnoreCase("YES")) {
                                //store manager detail
                                if(response.body().getData().get(0).getCartlist().size() > 0) {
                                    // Manager and menu data are saved only when the first data
                                    // entry has at least one cart row; an empty cart leaves the
                                    // earlier preference values as they were.
                                    Gson gson = new GsonBuilder().create();
                                    JsonArray myCustomArray = gson.toJsonTree(response.body().getData().get(0).getManagerDetail()).getAsJsonArray();
                                    PreferenceConnector.writeString(mContext, "KEY_MANAGER_DATA_JSON", myCustomArray.toString());
                                    // Appends, relying on cartItemModel being empty at this point.
                                    cartItemModel.addAll(response.body().getData().get(0).getCartlist());
                                    // From here the values come from ActHome's manager list, not
                                    // from the manager detail just saved from the response.
                                    ArrayList<ManagerDetail> mArrayList = ((ActHome) mContext).getManagerDetail();
                                    // The shared managerId set here is the one getDateTime sends
                                    // to verifyOrderApi.
                                    MyAndroidApp.getInstance().managerId = mArrayList.get(0).getManagerId();
                                    // The minimum order written here is what the Order button
                                    // parses in onClick.
                                    PreferenceConnector.writeString(mContext, "KEY_MINIMUM_ORDER", mArrayList.get(0).getMinimumOrder());
                                    PreferenceConnector.writeString(mContext, "KEY_ORDER_QUANTITY", mArrayList.get(0).getNumberOfItems());

                                    PreferenceConnector.writeString(mContext, "KEY_APP_ADDRESS", mArrayList.get(0).getAddress());
                                    PreferenceConnector.writeString(mContext, "KEY_APP_CONTACT", mArrayList.get(0).getPhone());

                                    PreferenceConnector.writeString(mContext, "KET_PRIVACY_PATH", mArrayList.get(0).getprivacyPath());
                                    PreferenceConnector.writeString(mContext, "KET_IS_CHECKOUT", mArrayList.get(0).getIsCheckoutStore());

                                    PreferenceConnector.writeString(mContext, "KEY_MANAGER_LOYALTY_POINT", mArrayList.get(0).getLoyaltyNumberOfPoint());
                                    PreferenceConnector.writeString(mContext, "KEY_MANAGER_LOYALTY_REWARD_PRICE", mArrayList.get(0).getLoyaltyRewardName());

                                    PreferenceConnector.writeString(mContext, "KEY_PASSWORD_STRING_TITLE", mArrayList.get(0).getPasswordStringTitle());

                                    PreferenceConnector.writeString(mContext, "KEY_IS_FREESHIPPING_TIME", mArrayList.get(0).getDeliveryFreeTime());
                                    // Stored as a float. Float.parseFloat turns "25" into 25.0,
                                    // and a non-numeric string would throw a
                                    // NumberFormatException.
                                    PreferenceConnector.writeFloat(mContext, "KEY_IS_FREESHIPPING_PRICE_AMOUNT", Float.parseFloat(mArrayList.get(0).getPriceOverDeliveryFree()));

                                    //Store manager menu detail
                                    String menu_manager_detail = new Gson().toJson(response.body().getData().get(0).getManagerMenuDetail());
                                    // Gson serialises the menu detail so other screens can read it
                                    // back from preferences as JSON.
                                    PreferenceConnector.writeString(mContext, "KEY_MENU_LIST_JSON", menu_manager_detail);

                                    Log.e("Confirm", "manager : " + new Gson().toJson(((ActHome) mContext).getManagerDetail()));
                                    Log.e("Confirm", "menu_manager_detail : " + menu_manager_detail);
                                }
                                ((ActHome) mContext).setCartItem(cartItemModel);
                                // Called after ActHome receives the list, because its tail checks
                                // ActHome's badge count.
                                setCartItem();

                                //Store user order location
                                PreferenceConnector.writeString(mContext, "KEY_USER_ORDER_LOCATION", response.body().getLocationDetail().get(0).getLocation());
                                // Location, latitude and longitude come from the first location
                                // entry and are read back by getDateTime for the verify request.
                                PreferenceConnector.writeString(mContext, "KEY_USER_ORDER_LATITUTE", response.body().getLocationDetail().get(0).getLatitute());
                                PreferenceConnector.writeString(mContext, "KEY_USER_ORDER_LONGITUTE", response.body().getLocationDetail().get(0).getLongitute());

                                //For wallet Balance
                                PreferenceConnector.writeString(mContext, "KEY_WALLET_BALANCE", response.body().getWalletBalance());
                                Log.e("Summary", "getWalletBalance === " + response.body().getWalletBalance());
                                Log.e("Summary", "KEY_WALLET_BALANCE === " + CommonUtils.getWalletBalance(mContext));

                            } else {
                                // A failed RESULT carries a message code that picks the branch
                                // below.
                                String messageCode = response.body().getMessage();
                                // "no_record_found" is treated as an empty cart rather than an
                                // error: ActHome gets the empty list and the empty panel is shown.
                                if(messageCode.equals("no_record_found")){
                                    ((ActHome) mContext).setCartItem(cartItemModel);
                                    setNorecord();
                                }else{
                                    // Any other code is turned into a user message by
                                    // MessageStatusCode.
                                    MessageStatusCode.showErrorMessageByStatusCode(messageCode, mContext);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<CartItemResponseModel>> call, Throwable t) {
                    // On transport failure the loader closes and a generic error shows, and both
                    // panels stay hidden.
                    CommonUtils.dismissLoader();
                    CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.default_error), mContext, 0);
                    String apiError = t.getMessage();
                    Log.e("Order", "Throwable : " + apiError);
                }
            });
        } else {
            // With no connection, no request is made and both panels stay hidden.
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }
    }

    /**
     * Shows the list and adds each row's total price to total; the empty state wins whenever
     * ActHome's badge count is zero or below.
     */
    private void setCartItem() {
        // An empty list skips the adapter and total, leaving the panels as they were.
        if(cartItemModel.size() > 0){
            linearNoRecordInCart.setVisibility(View.GONE);
            linearCartDetail.setVisibility(View.VISIBLE);
            viewCartItem.setVisibility(View.VISIBLE);

            // Adds to total without resetting it first. For rows priced "4.50" and "3.00", total
            // goes 0 → 4.5 → 7.5.
            for (int i = 0; i < cartItemModel.size(); i++) {
                total = total + Float.parseFloat(cartItemModel.get(i).getTotalPrice());
            }

            // The adapter receives this fragment as well as the rows and context.
            CartDetailAdapter cartDetailAdapter = new CartDetailAdapter(mContext, cartItemModel, FragOrderSummary.this);
            listviewCartItemContainer.setAdapter(cartDetailAdapter);

            // Shown with the default locale and two decimals plus the euro string, e.g. 7.5 →
            // "7.50".
            txtTotalData.setText(String.format("%.02f", total) + " " + mContext.getResources().getString(R.string.euro));
        }

        // Checked even when rows were shown, so a zero badge count still switches to the empty
        // panel.
        if (((ActHome) mContext).getCartBadgesCount() <= 0) {
            setNorecord();
        }
    }

    /**
     * Public recalculation that rebuilds total from the cart JSON kept in preferences rather than
     * from cartItemModel.
     */
    public void setTotalPrice() {
        // Reset first, so repeat calls don't stack up the way setCartItem's loop does.
        total = 0.0f;
        try {
            // An empty or missing stored cart shows the empty panel and leaves total at 0.
            String temp = PreferenceConnector.readString(mContext, "KEY_CART_JSON_ARRAY", "");
            // Each entry must have a numeric "total_price"; entries "2.00" and "5.50" give 7.5.
            if (!"".equals(temp)) {
                cartArray = new JSONArray(temp);
                for (int i = 0; i < cartArray.length(); i++) {
                    total = total + Float.parseFloat(cartArray.getJSONObject(i).getString("total_price"));
                }
            } else {
                setNorecord();
            }
        } catch (JSONException e) {
            // A malformed JSON string is only logged; total keeps whatever it reached before the
            // error and is still displayed.
            e.printStackTrace();
        }
        // Runs on every path, so the label shows "0.00" after an empty cart.
        txtTotalData.setText(String.format("%.02f", total) + " " + mContext.getResources().getString(R.string.euro));
    }

    /**
     * Switches to the empty-cart panel and clears the stored last manager id.
     */
    public void setNorecord() {
        linearCartDetail.setVisibility(View.GONE);
        linearNoRecordInCart.setVisibility(View.VISIBLE);
        // Cleared here on both paths that reach an empty cart: the server's no-record reply and an
        // empty stored cart.
        PreferenceConnector.writeString(mContext, "KEY_LAST_MANAGER_ID", "");
    }

    /**
     * Sends the stored cart, order location and customer id for verification. On success it stores
     * the delivery slots and user detail and opens FragConfirmOrder with the totals.
     */
    private void getDateTime() {
        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);
            // Same fixed manageId string as the cart request; the second id is the one
            // inflateLayout put on MyAndroidApp.
            String manageId = "13";
            String location = PreferenceConnector.readString(mContext, "KEY_USER_ORDER_LOCATION", "");
            String latitute = PreferenceConnector.readString(mContext, "KEY_USER_ORDER_LATITUTE", "");
            String longitute = PreferenceConnector.readString(mContext, "KEY_USER_ORDER_LONGITUTE", "");
            String customerId = PreferenceConnector.readString(mContext, "KEY_USER_ID", "");
            System.out.println("========"+PreferenceConnector.readString(mContext, "KEY_CART_JSON_ARRAY",""));
            // The cart goes over as the raw KEY_CART_JSON_ARRAY string, the same one setTotalPrice
            // parses.
            ApiClient.getClient().verifyOrderApi(manageId, MyAndroidApp.getInstance().managerId, PreferenceConnector.readString(mContext, "KEY_CART_JSON_ARRAY",""), location, latitute, longitute, customerId).enqueue(new Callback<JsonArrayResponse<DateTimeModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<DateTimeModel>> call, Response<JsonArrayResponse<DateTimeModel>> response) {
                    CommonUtils.dismissLoader();

                    // As in inflateLayout, the maintenance flag is checked before the HTTP code.
                    String systemUpdate = response.body() != null ? response.body().getSystemUpdate() : "";
                    if(systemUpdate.equals(Config.SYSTEM_UPDATE_VALUE)){
                        CommonUtils.clearUserDetail(mContext);
                        ((ActHome) mContext).showMaintanenceDialog();
                    }else {
                        if (response.code() == 200) {
                            Log.e("FragOrderSummary", "url       ===== " + call.request().url());
                            Log.e("FragOrderSummary", "response  ===== " + new Gson().toJson(response.body()));

                            // Any result other than "YES" shows the mapped error and stays on this
                            // screen.
                            if (response.body().getRESULT().equalsIgnoreCase("YES")) {
                                // A new empty list is registered, filled, then registered again,
                                // so CommonUtils ends up holding this response's slots.
                                dateTimeDetailModelArrayList = new ArrayList<>();
                                CommonUtils.setDateTimeDetailModelArrayList(dateTimeDetailModelArrayList);
                                dateTimeDetailModelArrayList.addAll(response.body().getData());
                                CommonUtils.setDateTimeDetailModelArrayList(dateTimeDetailModelArrayList);

                                // Only the first user entry is stored through
                                // CommonUtils.setUserDetail.
                                ArrayList<UserModel> userModelArrayList = new ArrayList<>();
                                userModelArrayList.addAll(response.body().getUserDetail());
                                CommonUtils.setUserDetail(mContext, userModelArrayList.get(0));

                                //Store wallet balance
                                PreferenceConnector.writeString(mContext, "KEY_WALLET_BALANCE", response.body().getWalletBalance());

                                // FragConfirmOrder gets its amounts through arguments as
                                // two-decimal strings.
                                Bundle bundle = new Bundle();
                                // total is whatever setCartItem or setTotalPrice last computed.
                                // Locale.ENGLISH keeps a dot separator, which FragConfirmOrder parses.
                                bundle.putString("CART_TOTAL", String.format(Locale.ENGLISH, "%.02f", total));

                                // The delivery price is logged and then used below.
                                String deliveryPrice = response.body().getDelivery_price();
                                Log.e("FragOrderSummary", "deliveryPrice ==== " + deliveryPrice);

                                // Stored raw first, so an empty delivery price passes through as
                                // "".
                                bundle.putString("DELIVERY_PRICE", response.body().getDelivery_price());
                                // A non-empty value is reformatted with a dot and two decimals,
                                // e.g. "2.5" → "2.50"; it must parse as a float.
                                if(!deliveryPrice.equals("")){
                                    bundle.putString("DELIVERY_PRICE", String.format(Locale.ENGLISH, "%.02f", Float.parseFloat(response.body().getDelivery_price())));
                                }
                                // The arguments are set before switchContent so the new fragment
                                // can read them when it is created.
                                FragConfirmOrder confirmOrder = new FragConfirmOrder();
                                confirmOrder.setArguments(bundle);
                                ((ActHome) mContext).switchContent(confirmOrder, "FragConfirmOrder", true);

                            } else {
                                // Server message codes go through the same MessageStatusCode
                                // mapping as the cart request.
                                String message = response.body().getMessage();
                                MessageStatusCode.showErrorMessageByStatusCode(message,mContext);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<DateTimeModel>> call, Throwable t) {
                    // The failure is printed and a generic snackbar shown; nothing is stored and
                    // the screen stays on the summary.
                    CommonUtils.dismissLoader();
                    String apiError = t.getMessage();
                    System.out.println(apiError);
                    CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.default_error), mContext, 0);
                }
            });
        } else {
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }
    }

    /**
     * Reloads one manager by id and saves it under KEY_MANAGER_DATA_JSON before switching to
     * FragHome.
     */
    private void callGetManagerDetailApi(String managerId){
        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);

            String userId = PreferenceConnector.readString(mContext, "KEY_USER_ID", "");

            // The user id may be empty for a guest and is sent as it is.
            ApiClient.getClient().getManagerDetailApi(managerId, userId).enqueue(new Callback<JsonObjectResponse<ManagerDetail>>() {
                @Override
                public void onResponse(Call<JsonObjectResponse<ManagerDetail>> call, Response<JsonObjectResponse<ManagerDetail>> response) {
                    CommonUtils.dismissLoader();
                    // Unlike the other two callbacks, there is no maintenance check here; a null
                    // body or a code other than 200 only hides the loader.
                    if (response.code() == 200 && response.body() != null) {
                        Log.e("FragConfirmOrder", "url       ===== " + call.request().url());
                        Log.e("FragConfirmOrder", "response  ===== " + new Gson().toJson(response.body()));
                        String code = response.body().getRESULT();
                        // RESULT is compared ignoring case, as in the other two calls.
                        if (code.equalsIgnoreCase("YES")) {

                            //MANAGER DETAILS
                            Gson gson = new GsonBuilder().create();
                            // The single manager object is wrapped in a one-element array so
                            // KEY_MANAGER_DATA_JSON keeps the same array shape that inflateLayout
                            // writes.
                            JsonArray managerData = new JsonArray();
                            managerData.add(gson.toJsonTree(response.body().getObject()).getAsJsonObject());

                            // Saved before the switch, so FragHome can read the new manager data
                            // from preferences.
                            PreferenceConnector.writeString(mContext, "KEY_MANAGER_DATA_JSON", managerData.toString());
                            ((ActHome) mContext).switchContent(new FragHome(), "FragHome", true);
                        } else {
                            // A failed RESULT leaves the user on this screen with the mapped
                            // message.
                            String message = response.body().getMessage();
                            MessageStatusCode.showErrorMessageByStatusCode(message,mContext);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObjectResponse<ManagerDetail>> call, Throwable t) {
                    // On transport failure the stored manager data stays as it was and no
                    // navigation happens.
                    CommonUtils.dismissLoader();
                    CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.default_error), mContext, 0);
                }
            });
        } else {
            // Offline taps only show the no-network snackbar.
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }
    }
}
