/*
 * Checks the typed email and password locally and, only when they pass, posts them with the stored
 * device token and device id to the login endpoint. The view is inflated once per instance, and
 * the mAlreadyLoaded flag wires it once, so coming back from the signup or forgot-password screen
 * reuses the same form and what was typed in it. Each answer is checked for the maintenance flag
 * before the result. Only a successful result stores the user, asks the host to update the token
 * and replaces the host activity with ActHome.
 */
package com.jalrefen.napuledeliveryitalia.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.jalrefen.napuledeliveryitalia.CommonBean.JsonArrayResponse;
import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.activity.ActLoginSignup;
import com.jalrefen.napuledeliveryitalia.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.helpers.Config;
import com.jalrefen.napuledeliveryitalia.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.model.UserModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Login screen hosted by ActLoginSignup. A successful login stores the user, sends the device
 * token and opens ActHome; links open the signup and forgot-password screens.
 */
public class FragLogin extends Fragment implements View.OnClickListener {
    private static final String TAG = FragLogin.class.getSimpleName();
    /**
     * The host activity, set on the first onActivityCreated and cast to ActLoginSignup for the
     * toolbar, fragment switches, the maintenance dialog and the token update.
     */
    private Context mContext;
    /**
     * Becomes true after the first onActivityCreated, so views are looked up and listeners
     * attached once per fragment instance even when its view is shown again.
     */
    private boolean mAlreadyLoaded;
    private View rootView;
    private EditText edtEmail, edtPassword;
    private Button btnLogin;
    private TextView txtForgotPassword, txtSignup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A later onCreateView on the same instance returns the existing view, so the fields keep
        // their text.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_login, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            initViews();
        }
        // The toolbar is set outside the once-only block, so it is applied again each time this
        // fragment's view returns.
        if (mContext != null)
            ((ActLoginSignup) mContext).setUpToolBar(this);
    }

    private void initViews() {
        edtEmail = rootView.findViewById(R.id.login_edt_email);
        edtPassword = rootView.findViewById(R.id.login_edt_password);
        btnLogin = rootView.findViewById(R.id.login_btn_login);
        txtForgotPassword = rootView.findViewById(R.id.login_txt_forgot_password);
        txtSignup = rootView.findViewById(R.id.login_txt_signup);

        btnLogin.setOnClickListener(this);
        txtForgotPassword.setOnClickListener(this);
        txtSignup.setOnClickListener(this);

        edtEmail.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        edtPassword.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        btnLogin.setTypeface(MyAndroidApp.getInstance().getBoldFont());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_btn_login) {
            checkValidation();
        } else if (v.getId() == R.id.login_txt_forgot_password) {
            ((ActLoginSignup) mContext).switchFragment(new FragForgotPassword(), "FragForgotPassword");
        } else if (v.getId() == R.id.login_txt_signup) {
            ((ActLoginSignup) mContext).switchFragment(new FragSignup(), "FragSignup");
        }
    }

    private void checkValidation() {
        // The email is trimmed both for the checks and for the request. The password is sent
        // exactly as typed; its trim only rejects a password made of spaces alone, so " pw " is
        // sent with its spaces.
        String strEmail = edtEmail.getText().toString().trim();
        String strPassword = edtPassword.getText().toString();

        // The checks stop at the first failure and show a single snackbar; an empty email, for
        // example, never reaches the format check.
        if (strEmail.isEmpty()) {
            CommonUtils.showSnackbarWithoutView(getString(R.string.require_email_error), mContext, 0);
        } else if (!CommonUtils.isEmailValid(strEmail)) {
            CommonUtils.showSnackbarWithoutView(getString(R.string.valid_email_error), mContext, 0);
        } else if (strPassword.trim().isEmpty()) {
            CommonUtils.showSnackbarWithoutView(getString(R.string.require_password_error), mContext, 0);
        } else {
            CommonUtils.hideKeyboard(mContext);
            callLoginApi(strEmail, strPassword);
        }
    }

    private void callLoginApi(String strEmail, String strPassword) {
        // Without a connection no request is made and the loader never shows.
        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);
            // Both stored values fall back to an empty string, and the request is still sent with
            // them.
            final String strDeviceToken = PreferenceConnector.readString(mContext, "DEVICE_TOKEN", "");
            String deviceId = PreferenceConnector.readString(mContext, "KEY_DEVICE_ID", "");

            ApiClient.getClient().loginApi("13", strEmail, strPassword, Config.DEVICE_TYPE_ANDROID, strDeviceToken, deviceId)
                    .enqueue(new Callback<JsonArrayResponse<UserModel>>() {
                        @Override
                        public void onResponse(Call<JsonArrayResponse<UserModel>> call, Response<JsonArrayResponse<UserModel>> response) {
                            // The loader is dismissed first in both callbacks so it closes on
                            // every outcome; an answer other than 200, or one without a body, then
                            // shows nothing more.
                            CommonUtils.dismissLoader();
                            if (response.code() == 200 && response.body() != null) {
                                Log.e(TAG, "url       ===== " + call.request().url());
                                Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));
                                // The maintenance check comes before the result check, so when it
                                // matches the stored user is cleared and the dialog shows even if
                                // the login itself succeeded.
                                if (response.body().getSystemUpdate().equals(Config.SYSTEM_UPDATE_VALUE)) {
                                    CommonUtils.clearUserDetail(mContext);
                                    ((ActLoginSignup) mContext).showMaintanenceDialog();
                                    return;
                                }
                                if (response.body().getRESULT().equalsIgnoreCase(Config.RESPONSE_RESULT_YES)) {
                                    // Only the first element of the data array is stored. The user
                                    // id for the token update is read from preferences after this
                                    // call.
                                    CommonUtils.setUserDetail(mContext, response.body().getData().get(0));
                                    ((ActLoginSignup) mContext).callUpdateUserTokenApi(strDeviceToken,
                                            PreferenceConnector.readString(mContext, "KEY_USER_ID", ""));
                                    // The home screen opens only after the token update has been
                                    // started.
                                    openHome();
                                } else {
                                    // Any result other than the success value hands the server's
                                    // message to MessageStatusCode.
                                    MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonArrayResponse<UserModel>> call, Throwable t) {
                            CommonUtils.dismissLoader();
                            CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.default_error), mContext, 0);
                        }
                    });
        } else {
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }
    }

    private void openHome() {
        Intent intent = new Intent(mContext, ActHome.class);
        // CLEAR_TOP together with finishing the hosting activity means Back from home does not
        // return to the login screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }
}
