package com.jalrefen.napuledeliveryitalia.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FindCurrentPlaceRequest;
import com.google.android.libraries.places.api.net.FindCurrentPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrefen.napuledeliveryitalia.CommonBean.JsonArrayResponse;
import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.helpers.AppDialogHelper;
import com.jalrefen.napuledeliveryitalia.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.helpers.Config;
import com.jalrefen.napuledeliveryitalia.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.listners.DialogListViewListener;
import com.jalrefen.napuledeliveryitalia.model.DateTimeModel;
import com.jalrefen.napuledeliveryitalia.model.DiscountModel;
import com.jalrefen.napuledeliveryitalia.model.ManagerDetail;
import com.jalrefen.napuledeliveryitalia.model.MenuModel;
import com.jalrefen.napuledeliveryitalia.model.PaymentModel;
import com.jalrefen.napuledeliveryitalia.model.PostOrderModel;
import com.jalrefen.napuledeliveryitalia.model.TimeModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class FragConfirmOrder extends Fragment implements View.OnClickListener {

    /**
     * The hosting activity, set once in onActivityCreated and cast to ActHome wherever the
     * activity is needed. Every method that reads preferences, resources or shows a snackbar
     * depends on it having been set first.
     */
    private Context mContext;
    /**
     * Inflated once and reused on later onCreateView calls, so the views found by initViews, and
     * the state they show, survive when the user comes back to this fragment from the back stack.
     */
    private View rootView;
    private TextView txtYourData;
    private TextView txtUserName;
    private TextView txtUserPhoneNumber;
    private TextView txtUserAddress;
    private TextView txtDeliveryTime;
    private TextView txtBookTimeString;
    private TextView txtBookDateString;
    private TextView txtDeliveryPoint;
    private EditText edtDeliveryPointData;
    private TextView txtPaymentMethod;
    private TextView txtPaymentMethodString;
    private TextView txtNotesOrder;
    private EditText edtNotesOrder;
    private TextView txtYouHaveDiscountCode;
    private EditText edtYouHaveDiscountCode;
    private TextView txtSendtheOrder;
    private TextView txtDeliveryData;
    private TextView txtDeliveryString;
    private TextView txtSubTotalString;
    private TextView txtSubTotalData;
    private TextView txtDiscountString;
    private TextView txtDiscountData;
    private TextView txApplyCodeString;
    private TextView txtButtonTotalPrice;
    private TextView txtCheckout;
    private TextView txtCheckoutString;
    private RelativeLayout relativeBookDate;
    private RelativeLayout relativeBookTime;
    private RelativeLayout relativePaymentMethod;
    private RelativeLayout relativeSendtheOrder;
    private RelativeLayout relativeDiscount;
    private RelativeLayout relativeCheckout;

    /**
     * Static reference replaced on every onCreateView. getInstance returns the fragment whose view
     * was created most recently, or null before any view has been created.
     */
    private static FragConfirmOrder mInstance;
    /**
     * Display labels, one for each entry of mPaymentArrayList and in the same order. "Cash" and
     * "Card" are stored under Italian labels, and any other type keeps its raw name.
     */
    private ArrayList<String> paymentData = new ArrayList<>();
    private ArrayList<String> filterPaymentData = new ArrayList<>();
    /**
     * dateArrayList and datetimeArrayData are kept index-aligned by setData, so a position picked
     * in the date dialog can be used on both lists directly.
     */
    private ArrayList<String> dateArrayList = new ArrayList<>();
    /**
     * Time slots of the date now selected. It is refilled whenever a new date is picked, and the
     * time dialog indexes into it.
     */
    private ArrayList<TimeModel> timeArrayList = new ArrayList<>();
    private ArrayList<DateTimeModel> datetimeArrayData = new ArrayList<>();
    /**
     * Options shown by the checkout dialog, rebuilt by setCheckHomeDeliveryAllow every time the
     * date or time changes. It can be empty when neither home delivery nor pickup is allowed.
     */
    private ArrayList<String> checkoutData = new ArrayList<>();
    private RelativeLayout relativeDeliveryPrice;
    /**
     * Cart total as a decimal string taken from the CART_TOTAL argument. setPrice passes it to
     * Float.parseFloat on every recompute, so it has to hold a number.
     */
    private String strCartTotal = "0";
    /**
     * Delivery fee shown right now. An empty string means no fee is known for the chosen point,
     * and for home delivery sending is then refused with the "choose other location" message.
     */
    private String srtDeliveryPrice = "";
    /**
     * Fee that free shipping set to "0.00" and saved here, so the next setPrice can restore it and
     * test the free-shipping rules again. It is empty when nothing needs to be restored.
     */
    private String srtLastDeliveryPrice = "";
    /**
     * Base fee, taken from the DELIVERY_PRICE argument or from the last successful
     * getDeliveryCost. setPriceData and removeDiscountCode reset the shown fee from it.
     */
    private String srtDeliveryPriceSet = "";
    private TextView txtWalletAmount;
    private TextView txtWalletAmountData;
    private EditText edtUseWalletAmount;
    private RelativeLayout relativeWallerAmount;
    private TextView txtAvailableWalletBalance;
    private Button btnApplyWalletAmount;
    private Button btnApplyDiscountCode;
    private Button btnRemoveDiscountCode;
    private ImageView imgPinDeliveryPoint;
    /**
     * Date and slot values sent with the order. bookTime is the slot's book time, while
     * deliverytime holds the displayed delivery time, which the home-delivery and free-shipping
     * checks use.
     */
    private String bookDate;
    private String bookTime;
    /**
     * Payment type sent to the server ("Cash", "Card" or the raw type), not the label on screen.
     * It decides whether sending goes through postOrderByCard or postOrder, and defaults to the
     * first stored payment type.
     */
    private String paymentType = "";
    /**
     * Text of the code last sent by postDiscountCode. setDiscountArea shows it once the code has
     * been accepted.
     */
    private String applyDiscountCode = "";
    /**
     * "Home Delivery", "Withdrawal" or empty. Empty means neither mode is allowed for the chosen
     * slot, and sending is then refused with the "require checkout" message.
     */
    private String orderType = "";
    /**
     * Public so that code outside this class can set the delivery point before calling
     * setLocationToLabel. They start from the stored order location and are sent with the order.
     */
    public String location = "", latitute = "", longitute = "";
    private LinearLayout linearApplyCode;
    private LinearLayout linearRemoveCode;
    /**
     * Filled from the first data entry of a successful discount response and reset to empty by
     * removeDiscountCode. An empty discountHistoryId is what setDiscountArea reads as "no code
     * applied".
     */
    private String discountSettingId = "";
    private String discountHistoryId = "";
    /**
     * Kept as "0" when no code is applied, so that Float.parseFloat in setPrice gives a zero
     * discount instead of failing.
     */
    private String discountValue = "0";
    /**
     * "percentage" makes discountValue a percent of the cart total, and "free" zeros the delivery
     * fee. Any other type uses discountValue as a euro amount.
     */
    private String discountType = "";
    /**
     * Euro discount last computed by setPrice, either from a code or from the store percentage.
     * This is the figure sent with the order.
     */
    private float discountPrice = 0.0f;
    private float discountPriceUser = 0.0f;
    private String deliverytime;
    private LinearLayout linearCheckoutByDelivery;
    private int AUTOCOMPLETE_REQUEST_CODE = 1;

    /**
     * Request code that links the requestPermissions calls in this class to the matching branch of
     * onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    private ArrayList<PaymentModel> mPaymentArrayList = new ArrayList<>();
    private ArrayList<MenuModel> mMenuArrayList = new ArrayList<>();
    private LinearLayout linearDiscountCode;
    private LinearLayout linearWalletBalance;
    private LinearLayout linearInviteLink;
    private TextView txtInviteFriend;
    private LinearLayout linearApplyWalletBalance;
    /**
     * Reward offered to the user. setPrice caps it at the running total and stores the result in
     * loyaltyRewardPrice, which is the amount sent with the order.
     */
    private float loyaltyRewardPriceUser = 0.0f;
    /**
     * Delivery flags and opening hours of the selected date, copied from datetimeArrayData by
     * setCheckHomeDeliveryAllow each time it runs.
     */
    private String canDeliverMorning;
    private String canDeliverEvening;
    private float loyaltyRewardPrice = 0.0f;
    private String morningOpenTime;
    private String morningClosingTime;
    private String eveningOpenTime;
    private String eveningClosingTime;
    private LinearLayout layoutAddressWarning;
    /**
     * Index of the selected date in datetimeArrayData. It starts at 0 to match the default date in
     * setData and changes only in the date dialog, so the time dialog checks slots against that
     * same day's hours.
     */
    private int selectPosition = 0;
    /**
     * First entry of ActHome's manager details. Its store discount percentage decides in setPrice
     * whether a code discount or the store discount applies, and it is also sent with the order.
     */
    private ManagerDetail managerDetail;

    public FragConfirmOrder() {
        // Required empty public constructor
    }

    /**
     * Returns the fragment stored by the latest onCreateView, or null if none has run yet.
     */
    public static FragConfirmOrder getInstance() {
        return mInstance;
    }

    /**
     * Permission bookkeeping for the location request. permissionsToRequest holds the wanted
     * permissions still missing, and permissionsRejected those still missing after the system
     * dialog.
     */
    private ArrayList<String> permissionsToRequest;
    private ArrayList<String> permissionsRejected = new ArrayList<>();
    private ArrayList<String> permissions = new ArrayList<>();


    /**
     * Returns the same view on every call after the first, so the data set up by initViews stays
     * in place across back-stack returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_confirm_order, container, false);
        }
        // Recorded on every call so that getInstance reaches the fragment that owns the visible
        // view.
        mInstance = this;

        return rootView;
    }

    /**
     * Makes initViews run once per fragment object. setPaymentData and setData add to lists that
     * already exist, so running them again would show every payment option and date twice.
     */
    private boolean mAlreadyLoaded;

    /**
     * First call sets the context and builds the screen. Every call, including later ones, resets
     * the ActHome toolbar title.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;

            initViews();
        }
        if (mContext != null)
            ((ActHome) mContext).setUpToolBar(new FragConfirmOrder(), getResources().getString(R.string.confirm_order));

    }

    /**
     * Finds and styles the views, registers this fragment as their click listener, reads the
     * arguments and then fills the screen through setData. The menu list and date-time data are
     * read first because setData and the discount-code visibility check need them.
     */
    private void initViews() {
        mMenuArrayList = (((ActHome) mContext).getMenuListData());
        datetimeArrayData = CommonUtils.getDateTimeDetailModelArrayList();
        txtYourData = rootView.findViewById(R.id.txtYourData);
        txtUserName = rootView.findViewById(R.id.txtUserName);
        txtUserPhoneNumber = rootView.findViewById(R.id.txtUserPhoneNumber);
        txtUserAddress = rootView.findViewById(R.id.txtUserAddress);
        txtDeliveryTime = rootView.findViewById(R.id.txtDeliveryTime);
        txtBookDateString = rootView.findViewById(R.id.txtBookDateString);
        txtBookTimeString = rootView.findViewById(R.id.txtBookTimeString);
        txtDeliveryPoint = rootView.findViewById(R.id.txtDeliveryPoint);
        edtDeliveryPointData = rootView.findViewById(R.id.edtDeliveryPointData);
        edtUseWalletAmount = rootView.findViewById(R.id.edtUseWalletAmount);
        txtPaymentMethod = rootView.findViewById(R.id.txtPaymentMethod);
        txtPaymentMethodString = rootView.findViewById(R.id.txtPaymentMethodString);
        txtNotesOrder = rootView.findViewById(R.id.txtNotesOrder);
        txtYouHaveDiscountCode = rootView.findViewById(R.id.txtYouHaveDiscountCode);
        txtSendtheOrder = rootView.findViewById(R.id.txtSendtheOrder);
        txtButtonTotalPrice = rootView.findViewById(R.id.txtButtonTotalPrice);
        txtDeliveryData = rootView.findViewById(R.id.txtDeliveryData);
        txtDeliveryString = rootView.findViewById(R.id.txtDeliveryString);
        txtSubTotalString = rootView.findViewById(R.id.txtSubTotalString);
        txtSubTotalData = rootView.findViewById(R.id.txtSubTotalData);
        txtDiscountString = rootView.findViewById(R.id.txtDiscountString);
        txtDiscountData = rootView.findViewById(R.id.txtDiscountData);
        txApplyCodeString = rootView.findViewById(R.id.txApplyCodeString);
        txtCheckout = rootView.findViewById(R.id.txtCheckout);
        txtCheckoutString = rootView.findViewById(R.id.txtCheckoutString);
        txtAvailableWalletBalance = rootView.findViewById(R.id.txtAvailableWalletBalance);
        txtWalletAmount = rootView.findViewById(R.id.txtWalletAmount);
        txtWalletAmountData = rootView.findViewById(R.id.txtWalletAmountData);
        txtInviteFriend = rootView.findViewById(R.id.confirmOrder_txtInviteFriend);


        relativeBookDate = rootView.findViewById(R.id.relativeBookDate);
        relativeBookTime = rootView.findViewById(R.id.relativeBookTime);
        relativePaymentMethod = rootView.findViewById(R.id.relativePaymentMethod);
        relativeSendtheOrder = rootView.findViewById(R.id.relativeSendtheOrder);
        relativeDiscount = rootView.findViewById(R.id.relativeDiscount);
        relativeCheckout = rootView.findViewById(R.id.relativeCheckout);
        relativeDeliveryPrice = rootView.findViewById(R.id.relativeDeliveryPrice);
        relativeWallerAmount = rootView.findViewById(R.id.relativeWallerAmount);

        edtNotesOrder = rootView.findViewById(R.id.edtNotesOrder);
        edtYouHaveDiscountCode = rootView.findViewById(R.id.edtYouHaveDiscountCode);
        imgPinDeliveryPoint = rootView.findViewById(R.id.imgPinDeliveryPoint);
        btnApplyDiscountCode = rootView.findViewById(R.id.btnApplyDiscountCode);
        btnRemoveDiscountCode = rootView.findViewById(R.id.btnRemoveDiscountCode);
        btnApplyWalletAmount = rootView.findViewById(R.id.btnApplyWalletAmount);
        linearApplyCode = rootView.findViewById(R.id.linearApplyCode);
        linearRemoveCode = rootView.findViewById(R.id.linearRemoveCode);
        linearCheckoutByDelivery = rootView.findViewById(R.id.linearCheckoutByDelivery);
        linearDiscountCode = rootView.findViewById(R.id.linearDiscountCode);
        linearWalletBalance = rootView.findViewById(R.id.linearWalletBalance);
        linearInviteLink = rootView.findViewById(R.id.linearInviteLink);
        linearApplyWalletBalance = rootView.findViewById(R.id.linearApplyWalletBalance);
        layoutAddressWarning = rootView.findViewById(R.id.layoutAddressWarning);
        setFonts();
        relativeBookDate.setOnClickListener(this);
        relativeBookTime.setOnClickListener(this);
        relativePaymentMethod.setOnClickListener(this);
        relativeSendtheOrder.setOnClickListener(this);
        imgPinDeliveryPoint.setOnClickListener(this);
        btnApplyDiscountCode.setOnClickListener(this);
        btnRemoveDiscountCode.setOnClickListener(this);
        relativeCheckout.setOnClickListener(this);
        btnApplyWalletAmount.setOnClickListener(this);
        linearInviteLink.setOnClickListener(this);

        // Without arguments the cart total stays "0" and the fee stays empty. The base fee copy is
        // taken at the same moment, so setPriceData can restore it later.
        if (getArguments() != null) {
            strCartTotal = getArguments().getString("CART_TOTAL");
            srtDeliveryPrice = getArguments().getString("DELIVERY_PRICE");
            srtDeliveryPriceSet = srtDeliveryPrice;
        }
        // Runs after the arguments are read, because setData leads to setPrice, which parses
        // strCartTotal and the fee.
        setData();
        edtNotesOrder.setVerticalScrollBarEnabled(true);
        edtNotesOrder.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        edtNotesOrder.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        edtNotesOrder.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Lets the notes field scroll inside a scrolling parent by asking the parent not to take
        // the touch. The request is undone when the bit test against ACTION_UP passes, and
        // returning false leaves normal text editing in place.
        edtNotesOrder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if ((event.getAction() & MotionEvent.ACTION_UP) != 0 && (event.getActionMasked
                        () & MotionEvent.ACTION_UP) != 0) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });

        // The discount code block is hidden when a menu entry with id "3" has its show flag set to
        // "0". Other entries leave it visible.
        if (mMenuArrayList.size() > 0) {
            for (int i = 0; i < mMenuArrayList.size(); i++) {
                if (mMenuArrayList.get(i).getMenuId().equals("3") && mMenuArrayList.get(i).getIsShowApp().equals("0")) {
                    linearDiscountCode.setVisibility(View.GONE);
                }

            }
        }

        // From API 24 the flag-taking overload of Html.fromHtml is used, and older versions use
        // the single-argument one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtInviteFriend.setText(Html.fromHtml(mContext.getResources().getString(R.string.invite_and_fill_wallet), Html.FROM_HTML_MODE_LEGACY)); // for
            // 24api and more
        } else {
            txtInviteFriend.setText(Html.fromHtml(mContext.getResources().getString(R.string.invite_and_fill_wallet)));// or for older api
        }

    }

    /**
     * Appends the stored payment types and builds their labels. The first type becomes the default
     * paymentType and its label is shown. With no stored types, paymentType stays empty and no
     * label is set.
     */
    private void setPaymentData() {
        mPaymentArrayList.addAll(getPaymentArrayList());
        if (mPaymentArrayList.size()>0){
            paymentType = mPaymentArrayList.get(0).getPaymentType();

            for (int i = 0; i < mPaymentArrayList.size(); i++) {
                String paymentLabel="";
                if (mPaymentArrayList.get(i).getPaymentType().equals("Cash"))
                    paymentLabel = "Contanti";
                else if (mPaymentArrayList.get(i).getPaymentType().equals("Card"))
                    paymentLabel = "Carta di credito";
                else
                    paymentLabel = mPaymentArrayList.get(i).getPaymentType();

                paymentData.add(paymentLabel);
            }
            // Safe to index here because this branch runs only when at least one payment type was
            // added.
            txtPaymentMethodString.setText(paymentData.get(0));
        }
    }

    /**
     * Regular font for most labels and fields, medium font for the price rows and the
     * discount-code buttons.
     */
    private void setFonts() {
        txtYourData.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        txtUserName.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        txtUserPhoneNumber.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        txtUserAddress.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        txtDeliveryTime.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        txtBookDateString.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        txtBookTimeString.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        txtDeliveryPoint.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        edtDeliveryPointData.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        txtPaymentMethod.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        txtPaymentMethodString.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        txtNotesOrder.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        edtNotesOrder.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        txtYouHaveDiscountCode.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        edtYouHaveDiscountCode.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        txtSendtheOrder.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        txtButtonTotalPrice.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());


        txtDeliveryString.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        txtDeliveryData.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        txtSubTotalString.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        txtSubTotalData.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        txtDiscountString.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        txtDiscountData.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        btnApplyDiscountCode.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        txApplyCodeString.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        btnRemoveDiscountCode.setTypeface(MyAndroidApp.getInstance().getMediumFont());

        txtCheckout.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        txtCheckoutString.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());

        txtWalletAmount.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        txtWalletAmountData.setTypeface(MyAndroidApp.getInstance().getMediumFont());
    }

    /**
     * Fills the screen with stored user data, the default date and slot, the totals and the wallet
     * block. Order matters: the slot sets orderType through setCheckHomeDeliveryAllow before
     * setPriceData decides whether the fee is zeroed for pickup.
     */
    private void setData() {
        managerDetail = ((ActHome) mContext).getManagerDetail().get(0);

        setPaymentData();
        txtUserName.setText(PreferenceConnector.readString(mContext, "KEY_USER_FIRST_NAME", "") + " " + PreferenceConnector.readString(mContext, "KEY_USER_LAST_NAME", ""));
        txtUserPhoneNumber.setText(PreferenceConnector.readString(mContext, "KEY_USER_PHONE", ""));
        txtUserAddress.setText(PreferenceConnector.readString(mContext, "KEY_USER_ADDRESS", ""));

        // Prefilled with the stored order location, the same value that location is read from
        // below.
        edtDeliveryPointData.setText(PreferenceConnector.readString(mContext, "KEY_USER_ORDER_LOCATION", ""));
        // Only dates with at least one time slot are offered. The other dates leave
        // datetimeArrayData too, so it keeps the same indexes as dateArrayList.
        for (int i = 0; i < datetimeArrayData.size(); i++) {

            if (datetimeArrayData.get(i).getTimeList().size() > 0)
                dateArrayList.add(datetimeArrayData.get(i).getDate());
            else
                datetimeArrayData.remove(i--);
        }
        // Defaults to the first date and its first slot. Dates without slots were removed above,
        // so the first remaining date always has at least one slot to read.
        if (dateArrayList.size() > 0) {
            txtBookDateString.setText(dateArrayList.get(0).toString());
            timeArrayList.addAll(datetimeArrayData.get(0).getTimeList());
            txtBookTimeString.setText(timeArrayList.get(0).getDeliveryTime());
            bookDate = dateArrayList.get(0).toString();
            bookTime = timeArrayList.get(0).getBookTime();
            deliverytime = timeArrayList.get(0).getDeliveryTime();
            // selectPosition is still 0 here, so the check uses the hours of the first date, which
            // matches the date just selected.
            setCheckHomeDeliveryAllow(timeArrayList.get(0).getDeliveryTime());
        }


        // Computes the fee and totals once the order type for the default slot is known.
        setPriceData();

        location = PreferenceConnector.readString(mContext, "KEY_USER_ORDER_LOCATION", "");
        latitute = PreferenceConnector.readString(mContext, "KEY_USER_ORDER_LATITUTE", "");
        longitute = PreferenceConnector.readString(mContext, "KEY_USER_ORDER_LONGITUTE", "");


        Log.e("Confirm", "getWalletBalance === " + CommonUtils.getWalletBalance(mContext));
        // A positive wallet balance shows the apply-wallet block and hides the invite link, and a
        // zero balance does the reverse. The balance string is parsed as a float.
        if (Float.parseFloat(CommonUtils.getWalletBalance(mContext)) > 0) {
            linearInviteLink.setVisibility(View.GONE);
            linearApplyWalletBalance.setVisibility(View.VISIBLE);

        } else {
            linearInviteLink.setVisibility(View.VISIBLE);
            linearApplyWalletBalance.setVisibility(View.GONE);
        }
        // Locale.ENGLISH keeps the format fixed, and the balance string is shown as stored.
        txtAvailableWalletBalance.setText(String.format(Locale.ENGLISH, "%s : %s %s", mContext.getResources().getString(R.string.wallet_balance),
                CommonUtils.getWalletBalance(mContext), mContext.getResources().getString(R.string.euro)));

    }

    /**
     * Decides which checkout modes the selected slot allows, using the hours of the date at
     * selectPosition. The parameter is the slot's delivery time and hides the bookTime field
     * inside this method. The last pickup-only branch changes orderType, so callers run
     * setPriceData afterwards.
     */
    private void setCheckHomeDeliveryAllow(String bookTime) {
        morningOpenTime = datetimeArrayData.get(selectPosition).getMorningOpeningHour();
        morningClosingTime = datetimeArrayData.get(selectPosition).getMorningClosingHour();
        eveningOpenTime = datetimeArrayData.get(selectPosition).getEveningOpeningHour();
        eveningClosingTime = datetimeArrayData.get(selectPosition).getEveningClosingHour();
        canDeliverMorning = datetimeArrayData.get(selectPosition).getCanDeliveryInMorning();
        canDeliverEvening = datetimeArrayData.get(selectPosition).getCanDeliveryInEvening();

        Log.e(FragConfirmOrder.class.getSimpleName(), "Evening time === " + eveningOpenTime);
        Log.e(FragConfirmOrder.class.getSimpleName(), "Delivery time === " + bookTime);

        Log.e(FragConfirmOrder.class.getSimpleName(), "Delivery eveng === " + canDeliverEvening);
        Log.e(FragConfirmOrder.class.getSimpleName(), "Before time === " + CommonUtils.checkBeforeTime(eveningOpenTime, bookTime));
        Log.e(FragConfirmOrder.class.getSimpleName(), "After time === " + CommonUtils.checkAfterTime(eveningClosingTime, bookTime));

        // Because && binds tighter than ||, this reads as (inside the morning window and morning
        // delivery is "1") or (inside the evening window and evening delivery is "1"). Inside and
        // outside are judged by CommonUtils.checkBeforeTime and checkAfterTime against the opening
        // and closing hours.
        if (CommonUtils.checkBeforeTime(morningOpenTime, bookTime) && CommonUtils.checkAfterTime(morningClosingTime, bookTime) && (canDeliverMorning.equals("1"))
                ||
                CommonUtils.checkBeforeTime(eveningOpenTime, bookTime) && CommonUtils.checkAfterTime(eveningClosingTime, bookTime) && (canDeliverEvening.equals("1"))
        ) {

            // Home delivery is added first, so it becomes the default mode. Pickup is offered as a
            // second choice only when the KET_IS_CHECKOUT preference is "1".
            checkoutData.clear();
            checkoutData.add("Consegna a domicilio");
            if (PreferenceConnector.readString(mContext, "KET_IS_CHECKOUT", "").equals("1"))
                checkoutData.add("Ritiro io");

            orderType = "Home Delivery";
            txtCheckoutString.setText(checkoutData.get(0));
            linearCheckoutByDelivery.setVisibility(View.VISIBLE);
            layoutAddressWarning.setVisibility(View.VISIBLE);

        } else {
            // Outside both delivery windows, pickup becomes the only option when allowed, and the
            // address rows are hidden. Otherwise the list stays empty and orderType is cleared, so
            // sending is refused until another slot is picked.
            checkoutData.clear();
            txtCheckoutString.setText("");
            if (PreferenceConnector.readString(mContext, "KET_IS_CHECKOUT", "").equals("1")) {

                checkoutData.add("Ritiro io");
                txtCheckoutString.setText("Ritiro io");
                orderType = "Withdrawal";
                linearCheckoutByDelivery.setVisibility(View.GONE);
                layoutAddressWarning.setVisibility(View.GONE);
            } else {
                orderType = "";
            }
        }
    }

    /**
     * All clickable views on this screen share this handler. Selection dialogs change the shared
     * fields and then recompute prices, and the send branch validates the state before posting.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // For pickup only the "Contanti" and "Satispay" labels are offered, and home delivery
            // offers every stored label. The list is built fresh on each click from the current
            // orderType.
            case R.id.relativePaymentMethod:

                final ArrayList<String> paymentOptionsArrayList = new ArrayList<>();

                if (orderType.equalsIgnoreCase("Withdrawal")) {
                    for (String str : paymentData) {
                        if (str.equalsIgnoreCase("Contanti") || str.equalsIgnoreCase("Satispay"))
                            paymentOptionsArrayList.add(str);
                    }
                } else {
                    paymentOptionsArrayList.addAll(paymentData);
                }

                AppDialogHelper.showAlertDialog(mContext, paymentOptionsArrayList, getResources().getString(R.string.payment_method), new DialogListViewListener() {
                    @Override
                    public void onSelectItem(int position) {
                        txtPaymentMethodString.setText(paymentOptionsArrayList.get(position));

                        // Turns the chosen label back into the server type, reversing the mapping
                        // in setPaymentData. For example, picking "Carta di credito" sets "Card",
                        // which later routes sending through postOrderByCard.
                        if (paymentOptionsArrayList.get(position).equals("Contanti"))
                            paymentType = "Cash";
                        else if (paymentOptionsArrayList.get(position).equals("Carta di credito"))
                            paymentType = "Card";
                        else
                            paymentType = paymentOptionsArrayList.get(position);


                    }
                });
                break;
            case R.id.linearInviteLink:
                ((ActHome) mContext).switchContent(new FragInvite(), FragInvite.class.getSimpleName(), true);
                break;
            // Date dialog. After a pick, the date, slot, selectPosition and checkout modes are all
            // reset, and prices are recomputed.
            case R.id.relativeBookDate:
                AppDialogHelper.showAlertDialog(mContext, dateArrayList, getResources().getString(R.string.select_date), new DialogListViewListener() {
                    @Override
                    public void onSelectItem(int position) {
                        txtBookDateString.setText(dateArrayList.get(position).toString());
                        // The time list is refilled for the new date, and its first slot is chosen.
                        timeArrayList.removeAll(timeArrayList);
                        timeArrayList.addAll(datetimeArrayData.get(position).getTimeList());
                        // The first slot is always present, because setData removed dates without
                        // slots and kept both lists aligned.
                        txtBookTimeString.setText(timeArrayList.get(0).getDeliveryTime());
                        bookTime = timeArrayList.get(0).getBookTime();
                        deliverytime = timeArrayList.get(0).getDeliveryTime();
                        // Must be set before setCheckHomeDeliveryAllow, which reads the opening
                        // hours at selectPosition. Otherwise the new slot would be checked against
                        // the previous date's hours.
                        selectPosition = position;
                        setCheckHomeDeliveryAllow(timeArrayList.get(0).getDeliveryTime());
                        bookDate = dateArrayList.get(position).toString();
                        // Recomputes from the base fee, since the new slot may have switched
                        // orderType between delivery and pickup.
                        setPriceData();

                    }
                });
                break;
            // Time dialog over the slots of the current date. selectPosition is not changed here,
            // so the slot is checked against the hours of the date picked last.
            case R.id.relativeBookTime:


                AppDialogHelper.showAlertDialogForTime(mContext, timeArrayList, getResources().getString(R.string.select_time), new DialogListViewListener() {
                    @Override
                    public void onSelectItem(int position) {
                        txtBookTimeString.setText(timeArrayList.get(position).getDeliveryTime());
                        // May switch orderType or empty the checkout options, which is why
                        // setPriceData runs after the new values are stored.
                        setCheckHomeDeliveryAllow(timeArrayList.get(position).getDeliveryTime());
                        bookTime = timeArrayList.get(position).getBookTime();
                        deliverytime = timeArrayList.get(position).getDeliveryTime();
                        setPriceData();
                    }
                });
                break;

            // Checks for a network connection, then a checkout mode, then, for home delivery, a
            // location and a known fee, then the wallet amount. Each failure shows a snackbar and
            // posts nothing.
            case R.id.relativeSendtheOrder:
                if (CommonUtils.isConnectingToInternet(mContext)) {
                    if (!orderType.equals("")) {
                        // "1" means ready, "0" means no location and "2" means no fee. The fee
                        // test runs second, so with no location and no fee the flag ends as "2",
                        // and that message is shown even though a location fetch has already
                        // started.
                        String flag = "1";
                        if (orderType.equals("Home Delivery")) {
                            if (location.equals("")) {
                                flag = "0";
                                // Only starts a fetch, or a permission request, for the current
                                // place. The order is not retried when the location arrives, so
                                // the user has to send again.
                                getLocation();
                            }
                            if (srtDeliveryPrice.equals("")) {
                                flag = "2";
                            }
                        }
                        System.out.println("flag :" + flag + " srtDeliveryPrice is:" + srtDeliveryPrice + " delivery toime is:" + deliverytime + " book time is:" + bookTime);
                        if (flag.equals("0")) {
                            CommonUtils.showSnackbarWithoutView(getString(R.string.require_location_order), mContext, 0);
                            return;
                        } else if (flag.equals("2")) {
                            CommonUtils.showSnackbarWithoutView(getString(R.string.choose_other_location), mContext, 2);
                            return;
                        } else {
                            Log.e("FragConfirmOrder", "paymentType == " + paymentType);

                            // The wallet amount is checked again at send time, since the field can
                            // be edited after the apply button was pressed. The check runs only
                            // while the apply block is visible and the field holds text.
                            String walletBalance = CommonUtils.getWalletBalance(mContext);
                            String amount = edtUseWalletAmount.getText().toString().trim();

                            if (linearApplyWalletBalance.getVisibility() == View.VISIBLE) {
                                if (!amount.trim().isEmpty()) {
                                    if (Float.parseFloat(amount) > Float.parseFloat(walletBalance)) {
                                        CommonUtils.showSnackbarWithoutView(getString(R.string.wallet_amount_error), mContext, 0);
                                        return;
                                    }
                                }
                            }
                            // Card and Satispay go through postOrderByCard, which continues to the
                            // payment screen. Every other type, such as Cash, is posted directly
                            // by postOrder.
                            if (paymentType.equals("Card") || paymentType.equals("Satispay")) {
                                postOrderByCard();
                                Log.e("FragConfirmOrder", "postOrderByCard");

                            } else {


                                postOrder();
                                Log.e("FragConfirmOrder", "postOrder");
                            }

                        }

                    } else {
                        CommonUtils.showSnackbarWithoutView(getString(R.string.require_checkout_string), mContext, 0);
                        return;
                    }
                } else {
                    CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
                }
                break;

            // Opens the map screen only when GPS is on, passing the current coordinates and this
            // fragment's name through the map fragment's public fields. Otherwise the GPS dialog
            // is shown.
            case R.id.imgPinDeliveryPoint:
                CommonUtils.hideKeyboard(mContext);
                if (CommonUtils.isGpsConnected(mContext)) {
                    CommonUtils.hideKeyboard(mContext);
                    FragAddressMap addressMap = new FragAddressMap();
                    addressMap.latitude = latitute;
                    addressMap.longitude = longitute;

                    addressMap.fragment = "FragConfirmOrder";
                    ((ActHome) mContext).switchContent(addressMap, "FragAddressMap", true);


                } else {
                    AppDialogHelper.showGpsAlertDialog(mContext);
                }


                break;
            // Checkout dialog over checkoutData. Any choice other than "Ritiro io" means home
            // delivery, and pickup hides the address rows. setPriceData then zeros or restores the
            // fee.
            case R.id.relativeCheckout:
                AppDialogHelper.showAlertDialog(mContext, checkoutData, getResources().getString(R.string.checkout), new DialogListViewListener() {
                    @Override
                    public void onSelectItem(int position) {

                        txtCheckoutString.setText(checkoutData.get(position).toString());
                        orderType = "Home Delivery";
                        if (checkoutData.get(position).toString().equals("Ritiro io")) {
                            orderType = "Withdrawal";
                        }
                        linearCheckoutByDelivery.setVisibility(View.VISIBLE);
                        layoutAddressWarning.setVisibility(View.VISIBLE);
                        if (orderType.equals("Withdrawal")) {
                            linearCheckoutByDelivery.setVisibility(View.GONE);
                            layoutAddressWarning.setVisibility(View.GONE);
                        }
                        setPriceData();
                    }
                });
                break;

            // An empty code is refused locally, and only a non-empty code is sent to the server.
            case R.id.btnApplyDiscountCode:
                if (CommonUtils.isConnectingToInternet(mContext)) {
                    if (edtYouHaveDiscountCode.getText().toString().trim().isEmpty())

                        CommonUtils.showSnackbarWithoutView(getString(R.string.require_discount_code), mContext, 0);
                    else
                        postDiscountCode();
                } else {
                    CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
                }
                break;
            case R.id.btnRemoveDiscountCode:
                if (CommonUtils.isConnectingToInternet(mContext)) {
                    removeDiscountCode();
                } else {
                    CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
                }
                break;

            // Checks the typed amount against the stored wallet balance before recomputing. For
            // example, with a balance of 10, typing 12 shows the error, while typing 5 makes
            // setPrice take 5 off the total.
            case R.id.btnApplyWalletAmount:
                CommonUtils.hideKeyboard(mContext);
                String walletBalance = CommonUtils.getWalletBalance(mContext);
                String amount = edtUseWalletAmount.getText().toString().trim();

                if (amount.trim().isEmpty())

                    CommonUtils.showSnackbarWithoutView(getString(R.string.require_amount), mContext, 0);
                else if (Float.parseFloat(amount) > Float.parseFloat(walletBalance)) {
                    CommonUtils.showSnackbarWithoutView(getString(R.string.wallet_amount_error), mContext, 0);
                } else
                    setPrice();
                break;
        }
    }

    /**
     * Asks the server to release the applied code using discountHistoryId. On a "YES" result the
     * discount fields return to their defaults, the fee is restored from the base, prices are
     * recomputed and the apply-code area is shown again.
     */
    private void removeDiscountCode() {
        CommonUtils.showLoader(mContext);
        String userId = PreferenceConnector.readString(mContext, "KEY_USER_ID", "");
        ApiClient.getClient().removeDiscountCode("13", MyAndroidApp.getInstance().managerId, userId, discountHistoryId
        ).enqueue(new Callback<JsonArrayResponse<DiscountModel>>() {
            @Override
            public void onResponse(Call<JsonArrayResponse<DiscountModel>> call, Response<JsonArrayResponse<DiscountModel>> response) {
                CommonUtils.dismissLoader();
                // A system-update marker in the body clears the user details and shows the
                // maintenance dialog, and nothing else in the response is handled.
                if (response.body() != null && response.body().getSystemUpdate().equals(Config.SYSTEM_UPDATE_VALUE)) {
                    CommonUtils.clearUserDetail(mContext);
                    ((ActHome) mContext).showMaintanenceDialog();
                    return;
                }
                // Only HTTP 200 is handled. Other codes just close the loader and leave the screen
                // as it was.
                if (response.code() == 200) {
                    Log.e("FragConfirmOrder", "url       ===== " + call.request().url());
                    Log.e("FragConfirmOrder", "response  ===== " + new Gson().toJson(response.body()));

                    if (response.body().getRESULT().equalsIgnoreCase("YES")) {
                        discountSettingId = "";
                        discountHistoryId = "";
                        discountValue = "0";
                        discountType = "";
                        // Resetting discountType matters here: a "free" code had set the fee to
                        // "0.00", and this puts the base fee back before recomputing.
                        srtDeliveryPrice = srtDeliveryPriceSet;

                        setPriceData();

                        setPrice();
                        setDiscountArea();
                    } else {
                        MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonArrayResponse<DiscountModel>> call, Throwable t) {
                CommonUtils.dismissLoader();
                CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.default_error), mContext, 0);
            }
        });

    }

    /**
     * Always starts from the base fee in srtDeliveryPriceSet, and drops a fee remembered by free
     * shipping, so returning from pickup to delivery restores the fee. Pickup then forces it to
     * "0.00".
     */
    private void setPriceData() {

        srtDeliveryPrice = srtDeliveryPriceSet;
        srtLastDeliveryPrice = "";

        if (orderType.equals("Withdrawal")) {
            srtDeliveryPrice = "0.00";
            setPrice();

        } else {
            setPrice();
        }
    }

    /**
     * Sends the typed code, then stores the type, value and ids of the first returned entry and
     * recomputes. A rejected code shows the server message and clears the field, leaving the
     * earlier discount state untouched.
     */
    private void postDiscountCode() {
        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);
            String userId = PreferenceConnector.readString(mContext, "KEY_USER_ID", "");
            // Stored before the request so setDiscountArea can show exactly the code the server
            // accepted.
            applyDiscountCode = edtYouHaveDiscountCode.getText().toString();
            ApiClient.getClient().getDiscountPrice("13", MyAndroidApp.getInstance().managerId, userId, applyDiscountCode
            ).enqueue(new Callback<JsonArrayResponse<DiscountModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<DiscountModel>> call, Response<JsonArrayResponse<DiscountModel>> response) {
                    CommonUtils.dismissLoader();
                    if (response.body() != null && response.body().getSystemUpdate().equals(Config.SYSTEM_UPDATE_VALUE)) {
                        CommonUtils.clearUserDetail(mContext);
                        ((ActHome) mContext).showMaintanenceDialog();
                        return;
                    }
                    if (response.code() == 200) {
                        Log.e("FragConfirmOrder", "url       ===== " + call.request().url());
                        Log.e("FragConfirmOrder", "response  ===== " + new Gson().toJson(response.body()));
                        if (response.body().getRESULT().equalsIgnoreCase("YES")) {
                            discountHistoryId = response.body().getData().get(0).getDiscountHistoryId();
                            discountSettingId = response.body().getData().get(0).getDiscountSettingId();
                            discountType = response.body().getData().get(0).getValueType();
                            discountValue = response.body().getData().get(0).getValue();
                            // setPrice turns discountType and discountValue into discountPrice.
                            // For example, "percentage" with value 10 on a cart of 20.00 gives
                            // 2.00.
                            setPrice();
                            setDiscountArea();
                        } else {
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                            edtYouHaveDiscountCode.setText("");
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<DiscountModel>> call, Throwable t) {
                    CommonUtils.dismissLoader();
                    CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.default_error), mContext, 0);
                }
            });
        } else {
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }
    }


    /**
     * Posts the order for card or Satispay payment, then opens FragPaypal with the new order id.
     * Satispay also passes the total the server returned, and card passes only the form marker.
     * The stored cart is not cleared here, unlike in postOrder.
     */
    private void postOrderByCard() {
        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);
            String userId = PreferenceConnector.readString(mContext, "KEY_USER_ID", "");
            String cartData = PreferenceConnector.readString(mContext, "KEY_CART_JSON_ARRAY", "");
            String notes = edtNotesOrder.getText().toString();
            // This path sends location as it was last set by a picked or fetched address.
            // postOrder copies the edited text into location first.
            String useWalletAmount = edtUseWalletAmount.getText().toString();
            Log.e("FragConfirmOrder", "data       ===== 13 " + userId + " " + bookDate + " " + bookTime + " " + location + " " + latitute
                    + " " + longitute + " " + cartData + "  " + paymentType + " " + notes + " " + discountType + " "
                    + discountPrice + " " + discountSettingId + " " + discountHistoryId + " "
                    + String.valueOf(loyaltyRewardPrice) + " deliverytime is:" + deliverytime + " " + bookTime);
            // Positional arguments, so their order has to match the ApiClient method. The
            // discount, reward and wallet values are the ones from the last setPrice run.
            ApiClient.getClient().postOrderByUserApi("13",
                    MyAndroidApp.getInstance().managerId,
                    userId, PreferenceConnector.readString(mContext, "KEY_DEVICE_ID", ""),
                    bookDate, bookTime, location, latitute, longitute,
                    cartData, paymentType, notes, discountType,
                    String.valueOf(discountPrice), discountSettingId, discountHistoryId,
                    String.valueOf(loyaltyRewardPrice), orderType, deliverytime, useWalletAmount, managerDetail.getStoreDiscountPer()
            ).enqueue(new Callback<JsonArrayResponse<PostOrderModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<PostOrderModel>> call, Response<JsonArrayResponse<PostOrderModel>> response) {
                    CommonUtils.dismissLoader();
                    if (response.body() != null && response.body().getSystemUpdate().equals(Config.SYSTEM_UPDATE_VALUE)) {
                        CommonUtils.clearUserDetail(mContext);
                        ((ActHome) mContext).showMaintanenceDialog();
                        return;
                    }
                    if (response.code() == 200) {
                        Log.e("FragConfirmOrder", "url       ===== " + call.request().url());
                        Log.e("FragConfirmOrder", "response  ===== " + new Gson().toJson(response.body()));
                        if (response.body().getRESULT().equalsIgnoreCase("YES")) {
                            Bundle bundle = new Bundle();
                            if (paymentType.equals("Satispay")) {
                                bundle.putString("PAYMENT_FORM", "PAYMENT_SATISPAY");
                                // The Satispay amount comes from the server's order record, not
                                // from the total shown on this screen.
                                bundle.putString("PAYMENT_AMOUNT", response.body().getData().get(0).getTotalPrice());

                            } else {
                                bundle.putString("PAYMENT_FORM", "PAYMENT_PAYPAL");
                            }

                            bundle.putString("ORDER_ID_PAYPAL", response.body().getData().get(0).getOrderId());

                            FragPaypal fragPaypal = new FragPaypal();
                            fragPaypal.setArguments(bundle);
                            ((ActHome) mContext).switchContent(fragPaypal, "FragPaypal", true);


                        } else {
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<PostOrderModel>> call, Throwable t) {
                    CommonUtils.dismissLoader();
                    System.out.println(t.getMessage());
                    CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.default_error), mContext, 0);
                }
            });
        } else {
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }
    }

    /**
     * Posts the order for cash and other direct types. A "YES" result clears the stored cart and
     * shows the thank-you dialog through showDialog, and any other result shows the server
     * message.
     */
    private void postOrder() {
        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);
            String userId = PreferenceConnector.readString(mContext, "KEY_USER_ID", "");
            String cartData = PreferenceConnector.readString(mContext, "KEY_CART_JSON_ARRAY", "");
            String notes = edtNotesOrder.getText().toString();
            // The delivery point text, which the user may have edited by hand, replaces location
            // before sending, while the stored latitude and longitude stay as they were.
            location = edtDeliveryPointData.getText().toString();
            String useWalletAmount = edtUseWalletAmount.getText().toString();
            Log.e("FragConfirmOrder", "data       ===== 13 " + userId + " " + bookDate + " " + bookTime + " " + location + " " + latitute
                    + " " + longitute + " " + cartData + "  " + paymentType + " " + notes + " " + discountType + " "
                    + discountPrice + " " + discountSettingId + " " + discountHistoryId + " "
                    + String.valueOf(loyaltyRewardPrice) + " " + orderType + " deliverytime is:" + deliverytime + " "
                    + bookTime);

            ApiClient.getClient().postOrderByUserApi("13",
                    MyAndroidApp.getInstance().managerId,
                    userId, PreferenceConnector.readString(mContext, "KEY_DEVICE_ID", ""),
                    bookDate, bookTime, location, latitute, longitute,
                    cartData, paymentType, notes, discountType,
                    String.valueOf(discountPrice), discountSettingId, discountHistoryId,
                    String.valueOf(loyaltyRewardPrice), orderType, deliverytime, useWalletAmount, managerDetail.getStoreDiscountPer()
            ).enqueue(new Callback<JsonArrayResponse<PostOrderModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<PostOrderModel>> call, Response<JsonArrayResponse<PostOrderModel>> response) {
                    CommonUtils.dismissLoader();
                    if (response.code() == 200) {
                        Log.e("FragConfirmOrder", "url       ===== " + call.request().url());
                        Log.e("FragConfirmOrder", "response  ===== " + new Gson().toJson(response.body()));
                        if (response.body().getRESULT().equalsIgnoreCase("YES")) {
                            showDialog();
                        } else {
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<PostOrderModel>> call, Throwable t) {
                    CommonUtils.dismissLoader();
                    CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.default_error), mContext, 0);
                }
            });
        } else {
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }
    }

    /**
     * Asks the server for the fee to the given point. A "YES" result makes the returned fee, at
     * two decimals, the new base fee and then recomputes. An empty fee means the server gave no
     * price for that point, which later blocks home delivery.
     */
    private void getDeliveryCost(String location, String latitute, String longitute) {
        if (CommonUtils.isConnectingToInternet(mContext)) {
            if (CommonUtils.isConnectingToInternet(mContext)) {
                CommonUtils.showLoader(mContext);
                System.out.println("======location is:" + location + " ======latitute is:=====" + latitute + " ======longitute is:=====" + longitute + "=========");
                ApiClient.getClient().getDeliveryCost("13", MyAndroidApp.getInstance().managerId, location, latitute, longitute
                ).enqueue(new Callback<JsonArrayResponse>() {
                    @Override
                    public void onResponse(Call<JsonArrayResponse> call, Response<JsonArrayResponse> response) {
                        CommonUtils.dismissLoader();
                        if (response.body() != null && response.body().getSystemUpdate().equals(Config.SYSTEM_UPDATE_VALUE)) {
                            CommonUtils.clearUserDetail(mContext);
                            ((ActHome) mContext).showMaintanenceDialog();
                            return;
                        }
                        if (response.code() == 200) {
                            Log.e("FragConfirmOrder", "url       ===== " + call.request().url());
                            Log.e("FragConfirmOrder", "response  ===== " + new Gson().toJson(response.body()));
                            if (response.body().getRESULT().equalsIgnoreCase("YES")) {
                                srtDeliveryPrice = "";
                                // For example, a returned "3.5" is stored as "3.50". An empty
                                // value leaves the fee empty.
                                if (!response.body().getDelivery_price().equals(""))
                                    srtDeliveryPrice = String.format(Locale.ENGLISH, "%.02f", Float.parseFloat(response.body().getDelivery_price()));

                                // Becomes the new base, so later setPriceData calls restore this
                                // fee instead of the one from the arguments. Clearing
                                // srtLastDeliveryPrice stops setPrice from bringing back a fee
                                // from the earlier point.
                                srtDeliveryPriceSet = srtDeliveryPrice;
                                srtLastDeliveryPrice = "";
                                setPrice();
                                edtDeliveryPointData.setText(location);
                            } else {
                                MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonArrayResponse> call, Throwable t) {
                        CommonUtils.dismissLoader();
                        System.out.println(t.getMessage());
                        CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.default_error), mContext, 0);
                    }
                });
            } else {
                CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
            }
        } else {
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }
    }

    /**
     * Recomputes every price row and the button total in stages: cart plus fee, then free
     * shipping, then a code discount or the store discount (never both), then the loyalty reward,
     * then the wallet amount. Each stage rewrites the button total, so the last stage that applies
     * decides what is shown.
     */
    private void setPrice() {
        String sutData = "";
        // Brings back a fee that free shipping zeroed on the last run, so the free-shipping rules
        // are checked again against the real fee.
        if (srtLastDeliveryPrice != "")
            srtDeliveryPrice = srtLastDeliveryPrice;

        // Total before discounts. For example, cart "18.00" with fee "2.50" gives "20.50". With no
        // fee known, it is the cart total alone.
        sutData = String.format(Locale.ENGLISH, "%.02f", Float.parseFloat(strCartTotal));
        if (!srtDeliveryPrice.equals(""))
            sutData = String.format(Locale.ENGLISH, "%.02f", Float.parseFloat(strCartTotal) + Float.parseFloat(srtDeliveryPrice));

        txtSubTotalData.setText(strCartTotal + " " + mContext.getResources().getString(R.string.euro));
        txtDeliveryData.setText(srtDeliveryPrice + " " + mContext.getResources().getString(R.string.euro));
        txtButtonTotalPrice.setText(sutData + " " + mContext.getResources().getString(R.string.euro));
        // A percentage applies to the cart total only, without the fee. Any other type, including
        // "free", takes discountValue as euros, and the default "0" gives no discount.
        if (discountType.equals("percentage")) {
            discountPrice = (Float.parseFloat(strCartTotal) * Float.parseFloat(discountValue)) / 100;
        } else {
            discountPrice = Float.parseFloat(discountValue);
        }
        System.out.println("==strBookTime" + bookTime + "=======strDeliveryTime" + deliverytime + "===strCartTotal===" + strCartTotal + "=====discountValue===" + discountValue + "=====discountPrice===" + discountPrice);

        boolean isFreeShiping = false;

        // Free shipping when the cart total exceeds the configured amount or the delivery time qualifies
        int isFreeShipingEnable = PreferenceConnector.readInteger(mContext, "KEY_IS_FREESHIPPING_FEATURE_AVAILABLE", 0);
        if (isFreeShipingEnable == 1) {
            float priceAmt = PreferenceConnector.readFloat(mContext, "KEY_IS_FREESHIPPING_PRICE_AMOUNT", 0.0f);
            String strFreeShipingTime = PreferenceConnector.readString(mContext, "KEY_IS_FREESHIPPING_TIME", "");
            System.out.println("==priceAmt" + priceAmt + "=======strFreeShipingTime" + strFreeShipingTime + "===============");

            // The amount rule is checked first, and the cart must be strictly above a positive
            // threshold: 25 and 25.00 is not free, 25 and 30.00 is. The time rule is used only
            // when a time is stored that is not "00:00:00".
            if (priceAmt > 0 && Float.parseFloat(strCartTotal) > priceAmt) {
                isFreeShiping = true;
            } else if (!strFreeShipingTime.isEmpty() && !strFreeShipingTime.equals("00:00:00") && CommonUtils.compareTwoTime(deliverytime, strFreeShipingTime) == 1) {
                //delivery time in free shipping time
                isFreeShiping = true;
            }
        }

        // Zeros the fee for a "free" code or for free shipping. Only free shipping saves the old
        // fee for restoring, while a "free" code keeps the fee at "0.00" until removeDiscountCode
        // or setPriceData resets it from the base.
        if (discountType.equals("free") || isFreeShiping) {
            if (isFreeShiping)
                srtLastDeliveryPrice = srtDeliveryPrice;

            srtDeliveryPrice = "0.00";
            sutData = String.format(Locale.ENGLISH, "%.02f", Float.parseFloat(strCartTotal) + Float.parseFloat(srtDeliveryPrice));
            txtSubTotalData.setText(strCartTotal + " " + mContext.getResources().getString(R.string.euro));
            txtDeliveryData.setText(String.format("%.02f", Float.parseFloat(srtDeliveryPrice)) + " " + mContext.getResources().getString(R.string.euro));
            txtButtonTotalPrice.setText(sutData + " " + mContext.getResources().getString(R.string.euro));

        }


        // The discount row is hidden first and shown again only by one of the two discount
        // branches below.
        relativeDiscount.setVisibility(View.GONE);
        // Code discount, used only when the store percentage is "0". The discount is capped at the
        // current total so the total cannot go below zero. For example, a total of 22.50 with a
        // fixed code of 30 is capped at 22.50, giving 0.00.
        if (discountPrice != 0 && managerDetail.getStoreDiscountPer().equals("0")) {
            if (Float.parseFloat(sutData) < discountPrice) {
                discountPrice = Float.parseFloat(sutData);
            }
            // Rebuilt from the cart and the fee, not from the previous figure. For example, cart
            // 20.00, fee 2.50 and a fixed discount of 5 give "17.50".
            sutData = String.format(Locale.ENGLISH, "%.02f", Float.parseFloat(strCartTotal) - discountPrice);
            if (!srtDeliveryPrice.equals(""))
                sutData = String.format(Locale.ENGLISH, "%.02f", Float.parseFloat(strCartTotal) + Float.parseFloat(srtDeliveryPrice) - discountPrice);
            relativeDiscount.setVisibility(View.VISIBLE);
            txtDiscountData.setText("-" + String.format("%.02f", discountPrice) + " " + mContext.getResources().getString(R.string.euro));
            txtButtonTotalPrice.setText(sutData + " " + mContext.getResources().getString(R.string.euro));
        }

        Log.e("FragConfirmOrder", "getStoreDiscountPer == " + managerDetail.getStoreDiscountPer());
        // Store discount. It replaces discountPrice, and it is a percent of cart plus fee, unlike
        // a percentage code. For example, cart 20.00, fee 2.50 and a store rate of 10 give 2.25
        // off and a total of "20.25". The discount-code block is hidden, since codes are not used
        // in this case.
        if (!managerDetail.getStoreDiscountPer().equals("0")) {
            Log.e("FragConfirmOrder", " here >>> getStoreDiscountPer " );

            float storeDiscountPer = Float.parseFloat(managerDetail.getStoreDiscountPer());
            discountPrice = (Float.parseFloat(sutData) * storeDiscountPer) / 100;


            if (Float.parseFloat(sutData) < discountPrice) {
                discountPrice = Float.parseFloat(sutData);
            }
            sutData = String.format(Locale.ENGLISH, "%.02f", Float.parseFloat(strCartTotal) - discountPrice);
            if (!srtDeliveryPrice.equals(""))
                sutData = String.format(Locale.ENGLISH, "%.02f", Float.parseFloat(strCartTotal) + Float.parseFloat(srtDeliveryPrice) - discountPrice);
            relativeDiscount.setVisibility(View.VISIBLE);
            txtDiscountData.setText("-" + String.format("%.02f", discountPrice) + " " + mContext.getResources().getString(R.string.euro));
            txtButtonTotalPrice.setText(sutData + " " + mContext.getResources().getString(R.string.euro));

            linearDiscountCode.setVisibility(View.GONE);
            txtDiscountString.setText(String.format("%s (%s%s)", mContext.getResources().getString(R.string.discount_value), managerDetail.getStoreDiscountPer(), "%"));

        }

        // The applied reward is capped at the current total. With a total of 20.25 and a reward of
        // 5, the button shows 15.25. When the reward exceeds the total, the remaining total
        // becomes "0.0". The button text changes only when the reward is positive.
        loyaltyRewardPrice = Float.parseFloat(sutData) < loyaltyRewardPriceUser ? Float.parseFloat(sutData) : loyaltyRewardPriceUser;
        String sutDataFloat = Float.parseFloat(sutData) < loyaltyRewardPriceUser ? "0.0" : String.valueOf(Float.parseFloat(sutData) - loyaltyRewardPrice);
        if (loyaltyRewardPrice > 0) {
            txtButtonTotalPrice.setText(String.format("%.02f", Float.parseFloat(sutDataFloat)) + " " + mContext.getResources().getString(R.string.euro));
        }

        // The wallet amount is subtracted only while the wallet block is visible and the field is
        // not empty. It is subtracted from the total left after the loyalty reward. For example,
        // 20.50 minus 5 shows 15.50. The amount is checked against the balance in onClick, not
        // here. Like the reward, it is capped at that total, and the field, which is what the
        // order sends, takes the capped amount.
        if (linearWalletBalance.getVisibility() == View.VISIBLE && !edtUseWalletAmount.getText().toString().trim().isEmpty()) {
            float walletAmount = Float.parseFloat(edtUseWalletAmount.getText().toString());
            if (walletAmount > Float.parseFloat(sutDataFloat)) {
                walletAmount = Float.parseFloat(sutDataFloat);
                edtUseWalletAmount.setText(String.format(Locale.ENGLISH, "%.02f", walletAmount));
            }
            float totalPriceWithAmount = Float.parseFloat(sutDataFloat) - walletAmount;
            txtWalletAmountData.setText(String.format(Locale.ENGLISH, "- %.02f %s", walletAmount, mContext.getResources().getString(R.string.euro)));
            txtButtonTotalPrice.setText(String.format("%.02f", Float.parseFloat(String.valueOf(totalPriceWithAmount))) + " " + mContext.getResources().getString(R.string.euro));
            relativeWallerAmount.setVisibility(View.VISIBLE);
        }

        // The delivery row is hidden when the fee is unknown, zero or the order is a pickup, and
        // shown otherwise.
        relativeDeliveryPrice.setVisibility(View.VISIBLE);
        if (srtDeliveryPrice.equals("") || srtDeliveryPrice.equals("0.00") || orderType.equalsIgnoreCase("Withdrawal"))
            relativeDeliveryPrice.setVisibility(View.GONE);
    }

    /**
     * An empty discountHistoryId shows the apply area and clears the code field. Otherwise the
     * remove area is shown with the applied code's text.
     */
    private void setDiscountArea() {
        if (discountHistoryId.equals("")) {
            linearApplyCode.setVisibility(View.VISIBLE);
            linearRemoveCode.setVisibility(View.GONE);
            edtYouHaveDiscountCode.setText("");
        } else {
            linearApplyCode.setVisibility(View.GONE);
            linearRemoveCode.setVisibility(View.VISIBLE);
            txApplyCodeString.setText(getResources().getString(R.string.apply_code) + " " + applyDiscountCode);
        }
    }


    /**
     * Clears the stored cart and refreshes the badges before anything else, then shows a thank-you
     * dialog that a touch outside cannot close. After 2000 ms the dialog is closed, the back stack
     * is cleared and FragSearchRestaurant is shown.
     */
    private void showDialog() {
        PreferenceConnector.writeString(mContext, "KEY_CART_JSON_ARRAY", "");
        ((ActHome) mContext).updateBadges();

        final Dialog mDialog = new Dialog(mContext, R.style.CustomDialogTheme);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(R.layout.dialog_thankyou);
        mDialog.show();

        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer runs on its own thread, so the dialog and the screen change are
                // handed to the UI thread.
                ((ActHome) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.dismiss();
                        ((ActHome) mContext).clearBackStack();
                        ((ActHome) mContext).switchContent(new FragSearchRestaurant(), FragSearchRestaurant.class.getSimpleName(), false);
                    }
                });
                // Stops the timer after its single run, so its background thread does not stay
                // alive.
                t.cancel();
            }
        }, 2000);
    }

    /**
     * Public entry for showing a newly set delivery point. It expects location, latitute and
     * longitute to be set already, and then requests the fee for that point, which also recomputes
     * the totals.
     */
    public void setLocationToLabel() {
        System.out.println("location :: " + location);
        System.out.println("latitute :: " + latitute);
        System.out.println("longitute :: " + longitute);
        edtDeliveryPointData.setText(location);
        getDeliveryCost(location, latitute, longitute);
    }

    /**
     * Uses the Places client to find the device's current place. The most likely place becomes the
     * delivery point and is saved to the three order-location preferences. Without location
     * permission it only shows a snackbar, and with GPS off it shows the GPS dialog.
     */
    private void getCurrentLocation() {
        Places.initialize(mContext, "YOUR_PLACES_API_KEY");
        List<Place.Field> placeFields = Arrays.asList(Place.Field.NAME, Place.Field.ADDRESS,
                Place.Field.LAT_LNG);
        final FindCurrentPlaceRequest request = FindCurrentPlaceRequest.builder(placeFields).build();
        PlacesClient placesClient = Places.createClient(mContext);
        if (checkPermission()) {
            if (!CommonUtils.isGpsConnected(mContext)) {
                AppDialogHelper.showGpsAlertDialog(mContext);
            } else {
                placesClient.findCurrentPlace(request).addOnSuccessListener(new OnSuccessListener<FindCurrentPlaceResponse>() {
                    @Override
                    public void onSuccess(FindCurrentPlaceResponse response) {

                        // The first likelihood is taken as the current place, and its address and
                        // coordinates overwrite the fields and the stored values together.
                        Place place = response.getPlaceLikelihoods().get(0).getPlace();
                        System.out.println("FragOrderSummaryPlace found: " + place.getName() + ", " + place.getAddress());
                        LatLng latLng = place.getLatLng();
                        String mAddress = place.getAddress();
                        String mLatitute = String.valueOf(latLng.latitude);
                        String mLongitute = String.valueOf(latLng.longitude);
                        location = mAddress;
                        latitute = mLatitute;
                        longitute = mLongitute;
                        edtDeliveryPointData.setText(location);
                        PreferenceConnector.writeString(mContext, "KEY_USER_ORDER_LOCATION", mAddress);
                        PreferenceConnector.writeString(mContext, "KEY_USER_ORDER_LATITUTE", mLatitute);
                        PreferenceConnector.writeString(mContext, "KEY_USER_ORDER_LONGITUTE", mLongitute);

                        if (mAddress != null && mAddress.equals("")) {
                            System.out.println("FragOrderSummarylocation not found: ");
                        }
                    }
                });
                // A failure is only printed, and the location fields and preferences stay as they
                // were.
                placesClient.findCurrentPlace(request).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        System.out.println("===error message=========" + e.getMessage());
                    }
                });
            }
        } else {
            System.out.println("FragOrderSummaryPlace not found when permisssion granted: ");
            CommonUtils.showSnackbarWithoutView(getString(R.string.location_require_on_verify), mContext, 2);
        }


    }

    /**
     * With permission granted it fetches the place at once. Otherwise it asks for permission, and
     * onRequestPermissionsResult continues the flow after the user answers.
     */
    private void getLocation() {
        if (checkPermission()) {
            getCurrentLocation();
        } else {
            System.out.println("FragOrderSummaryPlace not found: ");
            requestPermission();
        }
    }

    /**
     * True only when both fine and coarse location are granted. Either one missing counts as no
     * permission.
     */
    public boolean checkPermission() {
        return ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks only for the location permissions still missing, under MY_PERMISSIONS_REQUEST_LOCATION.
     * Below API 23 no request is made, because permissions are granted at install time there.
     */
    private void requestPermission() {
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);

        permissionsToRequest = permissionsToRequest(permissions);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionsToRequest.size() > 0) {
                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
                        MY_PERMISSIONS_REQUEST_LOCATION);

            }
        }
    }

    /**
     * Keeps the wanted permissions that hasPermission reports as missing, in their original order.
     */
    private ArrayList<String> permissionsToRequest(ArrayList<String> wantedPermissions) {
        ArrayList<String> result = new ArrayList<>();

        for (String permission : wantedPermissions) {
            if (!hasPermission(permission)) {
                result.add(permission);
            }

        }
        return result;
    }

    /**
     * Below API 23 every permission counts as granted, which matches install-time permissions.
     */
    private boolean hasPermission(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return (mContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
        }
        return true;
    }

    /**
     * Checks the real permission state again instead of reading grantResults. If some are still
     * missing and a rationale should be shown, a dialog offers to ask again. If all are granted,
     * it checks GPS and then fetches the current place.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION:
                permissionsRejected.clear();
                for (String perms : permissionsToRequest) {
                    if (!hasPermission(perms)) {
                        permissionsRejected.add(perms);
                    }
                }

                if (permissionsRejected.size() > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Need Rationale
                        if (shouldShowRequestPermissionRationale(permissionsRejected.get
                                (0))) {
                            new AlertDialog.Builder(mContext).setMessage(R.string.location_require_on_verify)
                                    .setPositiveButton(mContext.getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestPermissions(permissionsRejected.toArray(new String[permissionsRejected.size()]), MY_PERMISSIONS_REQUEST_LOCATION);

                                        }
                                    })
                                    .setNegativeButton(mContext.getResources().getString(R.string.cancel), null)
                                    .create().show();
                        }
                    }
                } else {
                    if (!CommonUtils.isGpsConnected(mContext)) {
                        AppDialogHelper.showGpsAlertDialog(mContext);
                    } else {
                        getCurrentLocation();
                    }
                }
        }

    }

    /**
     * Parses the payment list that was stored as JSON in preferences. The result is empty when
     * nothing is stored.
     */
    public ArrayList<PaymentModel> getPaymentArrayList() {
        // The TypeToken supplies the generic list type, so Gson builds PaymentModel objects
        // instead of plain maps. Parsing the empty default gives null, which is replaced with a
        // new empty list.
        ArrayList<PaymentModel> list = new Gson().fromJson(PreferenceConnector.readString(mContext, "KEY_PAYMENT_LIST_JSON", ""), new TypeToken<ArrayList<PaymentModel>>() {
        }.getType());
        return list != null ? list : new ArrayList<PaymentModel>();
    }
}
