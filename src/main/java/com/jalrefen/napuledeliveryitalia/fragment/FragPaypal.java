/*
 * Hosts an in-app WebView payment page for either PayPal or Satispay, chosen by the "PAYMENT_FORM"
 * argument. initViews builds the payment URL from the arguments and the stored user ID, shows a
 * loader, and keeps the WebView hidden until the page itself starts loading. MyWebViewClient
 * watches each URL that starts loading: a success URL shows the success text and refreshes the
 * user details from the server, and a failure URL shows a single-button dialog. After the details
 * are refreshed, showDialog clears the saved cart and, two seconds later, returns to the
 * restaurant search with the back stack cleared. backDialog uses the visibility of the success
 * text to decide between leaving the screen and asking for confirmation.
 */
package com.jalrefen.napuledeliveryitalia.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.jalrefen.napuledeliveryitalia.CommonBean.JsonArrayResponse;
import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.helpers.AppDialogHelper;
import com.jalrefen.napuledeliveryitalia.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.helpers.Config;
import com.jalrefen.napuledeliveryitalia.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.model.UserModel;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragPaypal extends Fragment {
    private Context mContext;
    private String urlPaypal, orderId;
    private String userId;
    private TextView txtSuccessPayment;
    private static final int SPLASH_TIME_OUT = 10000;
    private boolean mAlreadyLoaded;
    private View rootView;
    private WebView webviewPaypal;
    /**
     * Static reference to the instance whose view was created last; getInstance returns null
     * before any view has been created.
     */
    private static FragPaypal mInstance;
    private AppDialogHelper appDialogHelper;
    /**
     * Stays "0" for PayPal and is replaced from the arguments only in the Satispay branch.
     */
    private String amount = "0";
    /**
     * Filled from the arguments in initViews; the toolbar title, the failure dialog and backDialog
     * all compare it against "PAYMENT_PAYPAL".
     */
    public String paymentFrom = "";
    public boolean isBackStack = false;

    public FragPaypal() {
        // Required empty public constructor
    }

    public static FragPaypal getInstance() {
        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_paypal, container, false);
        }
        mInstance = this;
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are initialised only on a fresh start. After a restore from saved state, mContext
        // stays null, so the toolbar setup below is skipped as well.
        if (savedInstanceState == null && !mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            initViews();
        }
        if (mContext != null) {
            // Any value other than "PAYMENT_PAYPAL" is treated as Satispay for the title.
            if (paymentFrom.equalsIgnoreCase("PAYMENT_PAYPAL")) {
                ((ActHome) mContext).setUpToolBar(new FragPaypal(), getResources().getString(R.string.paypal));
            } else {
                ((ActHome) mContext).setUpToolBar(new FragPaypal(), getResources().getString(R.string.satispay));
            }
        }
    }

    public void initViews() {
        // Requires non-null arguments with a non-null "PAYMENT_FORM", because equalsIgnoreCase is
        // called on it directly.
        orderId = getArguments().getString("ORDER_ID_PAYPAL");
        paymentFrom = getArguments().getString("PAYMENT_FORM");
        userId = PreferenceConnector.readString(mContext, "KEY_USER_ID", "");
        if (paymentFrom.equalsIgnoreCase("PAYMENT_PAYPAL")) {
            // With user ID "42" and order ID "57" this gives PAYPAL_URL +
            // "?user_id=42&manager_id=13&order_id=57"; the Satispay URL appends "&order_amount="
            // followed by the amount.
            urlPaypal = Config.PAYPAL_URL + "?user_id=" + userId + "&manager_id=13&order_id=" + orderId;
        } else {
            amount = getArguments().getString("PAYMENT_AMOUNT");
            urlPaypal = Config.SATISPAY_URL + "?user_id=" + userId + "&manager_id=13&order_id=" + orderId + "&order_amount=" + amount;
        }
        txtSuccessPayment = rootView.findViewById(R.id.txt_success_payment);

        webviewPaypal = rootView.findViewById(R.id.webview_paypal);
        // The loader and the hidden WebView stay that way until onPageStarted sees a URL beginning
        // with urlPaypal or a result URL.
        CommonUtils.showLoader(mContext);
        webviewPaypal.setVisibility(View.INVISIBLE);
        webviewPaypal.setWebViewClient(new MyWebViewClient(mContext, webviewPaypal));
        webviewPaypal.getSettings().setDomStorageEnabled(true);
        webviewPaypal.getSettings().setJavaScriptEnabled(true);
        webviewPaypal.loadUrl(urlPaypal);
        webviewPaypal.clearCache(true);
        txtSuccessPayment.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());

    }

    public class MyWebViewClient extends WebViewClient {
        private WebView mWebView;
        private Context laiContext;

        public MyWebViewClient(Context context, WebView webView) {
            laiContext = context;
            mWebView = webView;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            System.out.println("ON Page Start " + url);

            // The first branch that matches wins, and the payment page's own URL is tested before
            // the result URLs. PayPal result URLs are matched by prefix, and Satispay result URLs
            // by substring.
            if (url.startsWith(urlPaypal)) {
                mWebView.setVisibility(View.VISIBLE);
                CommonUtils.dismissLoader();

            } else if (url.startsWith(Config.PAYPAL_SUCCESS_URL) || url.contains(Config.SATISPAY_SUCCESS_URL)) {
                // On success the success text becomes visible, which later makes backDialog leave
                // without asking, and the user details are fetched again.
                mWebView.setVisibility(View.INVISIBLE);
                webviewPaypal.setVisibility(View.GONE);
                txtSuccessPayment.setVisibility(View.VISIBLE);
                CommonUtils.dismissLoader();
                callUpdateUserDataApi();
            } else if (url.startsWith(Config.PAYPAL_FALIED_URL + orderId) || url.contains(Config.SATISPAY_FALIED_URL)) {

                // The PayPal failure URL must start with the failure base followed directly by the
                // order ID, so for order "57" it must start with PAYPAL_FALIED_URL + "57".
                System.out.println("failed url is:" + Config.PAYPAL_FALIED_URL + orderId);
                mWebView.setVisibility(View.INVISIBLE);
                webviewPaypal.setVisibility(View.GONE);
                CommonUtils.dismissLoader();
                String title = paymentFrom.equalsIgnoreCase("PAYMENT_PAYPAL") ? getString(R.string.paypal) : getString(R.string.satispay);
                appDialogHelper = new AppDialogHelper();
                appDialogHelper.showDialogWithSingleButton(mContext, title);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            System.out.println(url + "........url..............");
            // The success text stays once the success page has loaded; backDialog reads it.
            if (!url.startsWith(Config.PAYPAL_SUCCESS_URL) && !url.contains(Config.SATISPAY_SUCCESS_URL))
                txtSuccessPayment.setVisibility(View.GONE);
            CommonUtils.dismissLoader();
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {

            // refuse the page and only tell the user why
            handler.cancel();
            // The message falls back to the generic text when the primary error is none of the
            // four listed cases.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            AlertDialog dialog = builder.create();
            String message = "SSL Certificate error.";
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
            }
            dialog.setTitle("SSL Certificate Error");
            dialog.setMessage(message);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (DialogInterface.OnClickListener) null);
            dialog.show();
        }
    }

    /**
     * get user data from server
     */
    private void callUpdateUserDataApi() {
        // Runs without a loader, and the user ID is the value read in initViews.
        System.out.println("============================== call user detail =========================");
        ApiClient.getClient()
                .getUserDetail("13", userId)
                .enqueue(new Callback<JsonArrayResponse<UserModel>>() {
                    @Override
                    public void onResponse(Call<JsonArrayResponse<UserModel>> call, Response<JsonArrayResponse<UserModel>> response) {
                        // Stored details are replaced only when RESULT equals "YES" and at least
                        // one user is returned; the first one is saved.
                        if (response.code() == 200 && response.body() != null) {
                            if (response.body().getRESULT().equalsIgnoreCase("YES")) {
                                Log.e("response ===== ", new Gson().toJson(response.body().getData()));
                                if (response.body().Data.size() > 0) {
                                    PreferenceConnector.writeBoolean(mContext, "KEY_IS_LOGIN", true);
                                    CommonUtils.setUserDetail(mContext, response.body().getData().get(0));
                                    ((ActHome) mContext).updateBadges();
                                }

                            }
                            // The thank-you dialog appears on any HTTP 200 with a body, whatever
                            // RESULT says; other status codes show nothing.
                            showDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonArrayResponse<UserModel>> call, Throwable t) {
                        // On failure only a snackbar appears, with no thank-you dialog and no
                        // navigation.
                        CommonUtils.showSnackbarWithoutView(mContext.getResources().getString(R.string.default_error), mContext);
                    }
                });
    }

    /**
     * If the success text is visible, the back stack is cleared and the restaurant search opens;
     * otherwise a two-button dialog titled PayPal or Satispay is shown.
     */
    public void backDialog() {
        if (txtSuccessPayment.getVisibility() == View.VISIBLE) {
            ((ActHome) mContext).clearBackStack();
            ((ActHome) mContext).switchContent(new FragSearchRestaurant(), FragSearchRestaurant.class.getSimpleName(), false);
        } else {
            appDialogHelper = new AppDialogHelper();
            String title = paymentFrom.equalsIgnoreCase("PAYMENT_PAYPAL") ? getString(R.string.paypal) : getString(R.string.satispay);
            appDialogHelper.showDialogWithDoubleButton(mContext, title);
        }
    }

    private void showDialog() {
        // The saved cart is emptied before the badges update, so the cart badge reflects the empty
        // cart.
        PreferenceConnector.writeString(mContext, "KEY_CART_JSON_ARRAY", "");
        ((ActHome) mContext).updateBadges();
        final Dialog mDialog = new Dialog(mContext, R.style.CustomDialogTheme);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(R.layout.dialog_thankyou);
        mDialog.show();

        // A one-shot Timer fires once after 2000 ms on its own thread, and its task then cancels
        // the timer.
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            public void run() {
                // The timer thread hands the dialog and the screen change to the UI thread.
                ((ActHome) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.dismiss(); // when the task active then close the dialog
                        ((ActHome) mContext).clearBackStack();
                        ((ActHome) mContext).switchContent(new FragSearchRestaurant(), FragSearchRestaurant.class.getSimpleName(), false);
                    }
                });
                t.cancel(); // also stop the timer thread
            }
        }, 2000); // after 2 seconds the task will be active.
    }
}
