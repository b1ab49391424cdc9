/*
 * Shows the launch screen and decides where the app goes next. onCreate forces the language
 * preference to English, shows a dialog for a notification carried in the launch extras, keeps any
 * deep-link ids from the launch URI, and requests the manager detail. A successful reply stores
 * the update version, notification count, manager data and payment list in preferences and then
 * opens ActHome with the deep-link ids. A maintenance flag clears the user detail and shows a
 * dialog that exits the app, and other replies leave the splash showing with an error message.
 */
package com.jalrefen.napuledeliveryitalia.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.jalrefen.napuledeliveryitalia.CommonBean.JsonObjectResponse;
import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.helpers.AppDialogHelper;
import com.jalrefen.napuledeliveryitalia.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.helpers.Config;
import com.jalrefen.napuledeliveryitalia.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.listners.AppMaintenanceDialogListener;
import com.jalrefen.napuledeliveryitalia.model.ManagerDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActSplash extends AppCompatActivity {

    private static final int SPLASH_TIME_OUT = 2000; /* Splash screen timeout duration */
    private TextView txtOrderNowString, txtStartOrderString;
    private Context mContext;
    private LinearLayout layoutStartOrder;
    private String langCode;
    private String deepLinkProductId, deepLinkCategoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hide device top bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.act_splash);
        mContext = this;


        // The previous LANG_CODE, or an empty string if it was never set, is kept in langCode
        // before the preference is overwritten with "en".
        langCode = PreferenceConnector.readString(mContext, "LANG_CODE", "");
        PreferenceConnector.writeString(mContext, "LANG_CODE", "en");

        initView();

        // The notification dialog and the manager-detail request both start here, and when a title
        // is present, tapping OK in that dialog sends the request a second time.
        handleNotification();


        callGetManagerDetailApi();

    }

    private void goToHome() {
        Intent intent = new Intent(mContext, ActHome.class);
        // Both ids are forwarded only when a product_id was present, and category_id goes along
        // even if it is null.
        if (deepLinkProductId != null) {
            intent.putExtra("PRODUCT_ID", deepLinkProductId);
            intent.putExtra("CATEGORY_ID", deepLinkCategoryId);
        }
        startActivity(intent);
        // Calling finish after startActivity removes the splash from the back stack, so back from
        // ActHome does not return here.
        finish();
    }

    private void handleNotification() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String title = bundle.getString("title");
            String message = bundle.getString("message");
            // Title and message are stored as received, null included, whenever the launch has
            // extras. When a title is present they are shown and then reset to empty strings, so
            // the stored pair is kept only for extras that have no title.
            PreferenceConnector.writeString(mContext, "USER_NOTIFICATION_TITLE", title);
            PreferenceConnector.writeString(mContext, "USER_NOTIFICATION_MESSAGE", message);

            if (title != null) {


                showNotificationDialog(title, message);
                PreferenceConnector.writeString(mContext, "USER_NOTIFICATION_TITLE", "");
                PreferenceConnector.writeString(mContext, "USER_NOTIFICATION_MESSAGE", "");
            }

        }


    }

    private void initView() {
        txtStartOrderString = findViewById(R.id.txtStartOrder);
        txtOrderNowString = findViewById(R.id.txtOrderNowString);
        layoutStartOrder = findViewById(R.id.layoutStartOrder);
        txtOrderNowString.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        txtStartOrderString.setTypeface(MyAndroidApp.getInstance().getLightFont());

        layoutStartOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // A launch URI's category_id and product_id are forwarded to ActHome as extras by goToHome,
        // once the manager detail is loaded; category_id is null when missing.
        Uri uri = getIntent().getData();
        if (uri != null) {
            deepLinkCategoryId = uri.getQueryParameter("category_id");
            deepLinkProductId = uri.getQueryParameter("product_id");
        }

    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    public void showMaintanenceDialog() {


        AppDialogHelper.showAppInMaintenanceDialog(mContext, new AppMaintenanceDialogListener() {
            @Override
            public void onCloseBtnClick() {
                System.exit(0);
            }
        });

    }

    public void showNotificationDialog(String title, String message) {
        // The dialog can neither be cancelled nor closed by an outside touch, so OK is the only
        // way to dismiss it.
        final Dialog dialogSingleBtn = new Dialog(mContext, R.style.CustomDialogTheme);
        dialogSingleBtn.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSingleBtn.setCanceledOnTouchOutside(false);
        dialogSingleBtn.setContentView(R.layout.dialog_notification);
        dialogSingleBtn.setCancelable(false);
        TextView dialogLblTitle = dialogSingleBtn.findViewById(R.id.dialogLblTitle);
        TextView dialogLblMessage = dialogSingleBtn.findViewById(R.id.dialogLblMessage);
        Button btnDialogOk = dialogSingleBtn.findViewById(R.id.btnDialogOk);
        dialogLblTitle.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        dialogLblMessage.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        btnDialogOk.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        dialogLblTitle.setText(title);
        dialogLblMessage.setText(message);
        btnDialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSingleBtn.dismiss();
                callGetManagerDetailApi();
            }
        });

        // Let a long message scroll and cap its height to the screen height minus 500px.
        dialogLblMessage.setMovementMethod(new ScrollingMovementMethod());

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        // A screen 500px tall or less keeps its full height: a height of 1920 gives a cap of 1420,
        // while 480 stays 480.
        if (height > 500) {
            height = height - 500;
        }

        dialogLblMessage.setMaxHeight(height);

        dialogSingleBtn.show();

    }


    // region API CALL
    private void callGetManagerDetailApi() {
        // When offline, no request is made and only a snackbar appears, and nothing retries later.
        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);
            // The user id falls back to an empty string when no user is stored, and "13" is passed
            // unchanged on every call.
            String userId = PreferenceConnector.readString(mContext, "KEY_USER_ID", "");

            ApiClient.getClient().getManagerDetailApi("13", userId).enqueue(new Callback<JsonObjectResponse<ManagerDetail>>() {
                @Override
                public void onResponse(Call<JsonObjectResponse<ManagerDetail>> call, Response<JsonObjectResponse<ManagerDetail>> response) {
                    // The loader is dismissed first so that it closes on every response, including
                    // non-200 codes and empty bodies, which leave the splash showing with no
                    // message.
                    CommonUtils.dismissLoader();
                    if (response.code() == 200 && response.body() != null) {
                        Log.e("FragConfirmOrder", "url       ===== " + call.request().url());
                        Log.e("FragConfirmOrder", "response  ===== " + new Gson().toJson(response.body()));
                        String systemUpdate = response.body().getSystemUpdate();
                        String androidVersion = response.body().getAndroidVersion();

                        // The stored force-update version is replaced only when the reply includes
                        // one.
                        if (androidVersion != null) {
                            PreferenceConnector.writeString(mContext, "KEY_FORCE_UPDATE_VERSION", androidVersion);
                        }

                        // A value equal to Config.SYSTEM_UPDATE_VALUE clears the stored user
                        // detail and shows the dialog whose close button exits the process, so
                        // home is not opened.
                        if (systemUpdate.equals(Config.SYSTEM_UPDATE_VALUE)) {
                            // show system maintainence dialog
                            CommonUtils.clearUserDetail(mContext);
                            showMaintanenceDialog();

                        } else {
                            PreferenceConnector.writeString(mContext, "USER_NOTIFICATION_COUNT", response.body().getNotificationCount());
                            // Gson turns the manager object into JSON, which is parsed again and
                            // saved as a one-element array. If parsing fails, the saved value is
                            // the empty array "[]".
                            JSONArray jsonArray = new JSONArray();
                            try {
                                jsonArray.put(new JSONObject(new Gson().toJson(response.body().getObject())));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            PreferenceConnector.writeString(mContext, "KEY_SUPER_MANAGER_DATA_JSON", jsonArray.toString());
                            // Only a RESULT of "YES", in any case, stores the payment list and
                            // opens home. Otherwise the message code from the reply is shown and
                            // the splash stays.
                            if (response.body().getRESULT().equalsIgnoreCase("YES")) {
                                PreferenceConnector.writeString(mContext, "KEY_PAYMENT_LIST_JSON", new Gson().toJson(response.body().getObject().getPaymentDetail()));
                                goToHome();
                            } else {
                                MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObjectResponse<ManagerDetail>> call, Throwable t) {
                    CommonUtils.dismissLoader();
                    // A network failure shows the default error and leaves the splash in place,
                    // with no retry.
                    CommonUtils.showSnackbarWithoutView(getString(R.string.default_error), mContext, 0);
                }
            });
        } else {
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }

    }

// endregion

}
