/*
 * Validates the three password fields and sends the old and new passwords to the server's
 * change-password call. The save button runs checkValidation, which stops at the first failing
 * check with a snackbar. Only when every check passes does it hide the keyboard and call
 * callChangePasswordApi. The Retrofit callback handles the answer: a system-update flag clears the
 * stored user and shows the maintenance dialog, a YES result clears the fields, and any other
 * result is turned into a message by MessageStatusCode.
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
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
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
 * Changes the password: the old one, the new one and its confirmation.
 */
public class FragChangePassword extends Fragment {
    private static final String TAG = FragChangePassword.class.getSimpleName();
    /**
     * A constant type argument sent as the first parameter of every changePassword request.
     */
    private static final String TYPE_PASSWORD = "password";
    private Context mContext;
    private boolean mAlreadyLoaded;
    private View rootView;
    private EditText edtOldPassword, edtNewPassword, edtConfirmPassword;
    private Button btnSave;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and reused when the fragment's view is created again.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_change_password, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // View lookups and the click listener are set up once per fragment instance.
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            edtOldPassword = rootView.findViewById(R.id.change_password_edt_old);
            edtNewPassword = rootView.findViewById(R.id.change_password_edt_new);
            edtConfirmPassword = rootView.findViewById(R.id.change_password_edt_confirm);
            btnSave = rootView.findViewById(R.id.change_password_btn_save);
            btnSave.setTypeface(MyAndroidApp.getInstance().getBoldFont());
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkValidation();
                }
            });
        }
        // This sits outside the guard so the toolbar title is set again each time the fragment
        // comes back from the back stack.
        if (mContext != null)
            ((ActHome) mContext).setUpToolBar(this, getResources().getString(R.string.change_password));
    }

    private void checkValidation() {
        String strOld = edtOldPassword.getText().toString();
        String strNew = edtNewPassword.getText().toString();
        String strConfirm = edtConfirmPassword.getText().toString();

        // Trimming is used only for the emptiness test, so "   " counts as empty. The untrimmed
        // strings are the ones compared and sent, so surrounding spaces stay part of the password.
        if (strOld.trim().isEmpty()) {
            CommonUtils.showSnackbarWithoutView(getString(R.string.require_old_password_error), mContext, 0);
        } else if (strNew.trim().isEmpty()) {
            CommonUtils.showSnackbarWithoutView(getString(R.string.require_new_password_error), mContext, 0);
        } else if (strConfirm.trim().isEmpty()) {
            CommonUtils.showSnackbarWithoutView(getString(R.string.require_confirm_password_error), mContext, 0);
        } else if (!strNew.equals(strConfirm)) {
            CommonUtils.showSnackbarWithoutView(getString(R.string.password_not_match_error), mContext, 0);
        } else {
            CommonUtils.hideKeyboard(mContext);
            callChangePasswordApi(strOld, strNew);
        }
    }

    private void callChangePasswordApi(String strOld, String strNew) {
        // Without a connection, only a snackbar is shown and no loader is opened.
        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);
            // The user id is read from preferences with "" as the default, so an empty id is sent
            // when none is stored.
            ApiClient.getClient().changePassword(TYPE_PASSWORD, PreferenceConnector.readString(mContext, "KEY_USER_ID", ""),
                    "13", strOld, strNew).enqueue(new Callback<JsonArrayResponse<UserModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<UserModel>> call, Response<JsonArrayResponse<UserModel>> response) {
                    // The loader is dismissed first so it closes on every response path, including
                    // non-200 ones.
                    CommonUtils.dismissLoader();
                    // A non-200 status or an empty body ends silently once the loader is closed.
                    if (response.code() == 200 && response.body() != null) {
                        Log.e(TAG, "url       ===== " + call.request().url());
                        Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));
                        // This is checked before RESULT, so a maintenance answer wins over success
                        // or failure and leaves the fields untouched.
                        if (response.body().getSystemUpdate().equals(Config.SYSTEM_UPDATE_VALUE)) {
                            CommonUtils.clearUserDetail(mContext);
                            ((ActHome) mContext).showMaintanenceDialog();
                            return;
                        }
                        if (response.body().getRESULT().equalsIgnoreCase(Config.RESPONSE_RESULT_YES)) {
                            // The fields are cleared only on success, so a failed attempt keeps
                            // the entries for correction.
                            edtOldPassword.setText("");
                            edtNewPassword.setText("");
                            edtConfirmPassword.setText("");
                            CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.password_changed), mContext, 1);
                        } else {
                            // The server's message code is mapped to a user-facing error by
                            // MessageStatusCode.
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
