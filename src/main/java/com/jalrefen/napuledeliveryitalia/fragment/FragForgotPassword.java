/*
 * Checks an email address and asks the server to reset the password for it, inside ActLoginSignup.
 * The send button runs checkValidation, which trims the input and rejects an empty or malformed
 * address with a snackbar. Otherwise it hides the keyboard and calls callForgotPasswordApi. A
 * system-update flag in the answer clears the user and shows the maintenance dialog instead of
 * handling the result. One-time setup is guarded by mAlreadyLoaded, while the toolbar is set on
 * each onActivityCreated.
 */
package com.jalrefen.napuledeliveryitalia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.jalrefen.napuledeliveryitalia.CommonBean.JsonArrayResponse;
import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.activity.ActLoginSignup;
import com.jalrefen.napuledeliveryitalia.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.helpers.Config;
import com.jalrefen.napuledeliveryitalia.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.model.UserModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the server to reset the password of an email; on success it goes back to login.
 */
public class FragForgotPassword extends Fragment {
    private static final String TAG = FragForgotPassword.class.getSimpleName();
    private Context mContext;
    private boolean mAlreadyLoaded;
    private View rootView;
    private EditText edtEmail;
    private Button btnSend;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and returned again on later calls.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_forgot_password, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Field lookup and the click listener are set up once per fragment instance.
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            edtEmail = rootView.findViewById(R.id.forgot_edt_email);
            btnSend = rootView.findViewById(R.id.forgot_btn_send);
            btnSend.setTypeface(MyAndroidApp.getInstance().getBoldFont());
            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkValidation();
                }
            });
        }
        // The host is cast to ActLoginSignup, so this fragment only works inside that activity.
        if (mContext != null)
            ((ActLoginSignup) mContext).setUpToolBar(this);
    }

    private void checkValidation() {
        // The trimmed email is both validated and sent, so spaces around it neither fail
        // validation nor reach the server.
        String strEmail = edtEmail.getText().toString().trim();
        // Emptiness is checked first so a blank field gets its own message rather than the
        // invalid-format one.
        if (strEmail.isEmpty()) {
            CommonUtils.showSnackbarWithoutView(getString(R.string.require_email_error), mContext, 0);
        } else if (!CommonUtils.isEmailValid(strEmail)) {
            CommonUtils.showSnackbarWithoutView(getString(R.string.valid_email_error), mContext, 0);
        } else {
            CommonUtils.hideKeyboard(mContext);
            callForgotPasswordApi(strEmail);
        }
    }

    private void callForgotPasswordApi(String strEmail) {
        // Without a connection, only a snackbar is shown and no request is made.
        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);
            ApiClient.getClient().forgotPasswordApi("13", strEmail).enqueue(new Callback<JsonArrayResponse<UserModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<UserModel>> call, Response<JsonArrayResponse<UserModel>> response) {
                    // The loader is dismissed first so it closes on every response path.
                    CommonUtils.dismissLoader();
                    // A non-200 status or an empty body ends silently.
                    if (response.code() == 200 && response.body() != null) {
                        Log.e(TAG, "url       ===== " + call.request().url());
                        Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));
                        if (response.body().getSystemUpdate().equals(Config.SYSTEM_UPDATE_VALUE)) {
                            CommonUtils.clearUserDetail(mContext);
                            ((ActLoginSignup) mContext).showMaintanenceDialog();
                            return;
                        }
                        // Compared against Config.RESPONSE_RESULT_YES, ignoring case.
                        if (response.body().getRESULT().equalsIgnoreCase(Config.RESPONSE_RESULT_YES)) {
                            edtEmail.setText("");
                            CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.reset_password_success), mContext, 1);
                            // Pops this fragment off the back stack, returning to the screen
                            // beneath it once the success snackbar is shown.
                            getActivity().getSupportFragmentManager().popBackStack();
                        } else {
                            // Any other server message code is mapped to an error text.
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<UserModel>> call, Throwable t) {
                    // Network or parse failures close the loader and show the generic error.
                    CommonUtils.dismissLoader();
                    CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.default_error), mContext, 0);
                }
            });
        } else {
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }
    }
}
