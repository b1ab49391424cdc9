/*
 * Collects the signup form, checks each field in a fixed order and posts the new account through
 * ApiClient. Tapping the address field opens Places Autocomplete full screen, and onActivityResult
 * fills that field and keeps the coordinates that the signup call sends along. On success the
 * returned user goes into preferences through CommonUtils.setUserDetail, the device token is sent
 * through the host activity, and ActHome replaces the login activity. A system-update flag in the
 * answer instead clears the stored user and shows the maintenance dialog. The host context is cast
 * to ActLoginSignup throughout, so the fragment only works inside that activity.
 */
package com.jalrefen.napuledeliveryitalia.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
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

import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Signup screen hosted by ActLoginSignup. The address comes from Places Autocomplete; a
 * successful signup logs the user in like FragLogin.
 */
public class FragSignup extends Fragment implements View.OnClickListener {
    private static final String TAG = FragSignup.class.getSimpleName();
    private Context mContext;
    /**
     * Guards initViews so the view lookups and listener setup run once per fragment instance, even
     * when onActivityCreated runs again on the kept rootView.
     */
    private boolean mAlreadyLoaded;
    private View rootView;
    private EditText edtName, edtLastName, edtEmail, edtPassword, edtPhone, edtAddress;
    private Button btnSignup;
    /**
     * Empty until an autocomplete result with coordinates arrives. They are sent unchanged with
     * the signup call, so a picked place without LatLng leaves the previous values in place.
     */
    private String strLatitude = "", strLongitude = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so coming back from the back stack
        // reuses it and the typed field contents survive.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_signup, container, false);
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
        // Runs on every activity creation, not only the first, so the host toolbar is set up for
        // this fragment each time it is shown again.
        if (mContext != null)
            ((ActLoginSignup) mContext).setUpToolBar(this);
    }

    private void initViews() {
        edtName = rootView.findViewById(R.id.signup_edt_name);
        edtLastName = rootView.findViewById(R.id.signup_edt_last_name);
        edtEmail = rootView.findViewById(R.id.signup_edt_email);
        edtPassword = rootView.findViewById(R.id.signup_edt_password);
        edtPhone = rootView.findViewById(R.id.signup_edt_phone);
        edtAddress = rootView.findViewById(R.id.signup_edt_address);
        btnSignup = rootView.findViewById(R.id.signup_btn_signup);

        // Taps on the address field go to openPlaceAutocomplete through onClick, so the address
        // and coordinates come from one picked place.
        edtAddress.setOnClickListener(this);
        btnSignup.setOnClickListener(this);
        btnSignup.setTypeface(MyAndroidApp.getInstance().getBoldFont());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.signup_btn_signup) {
            checkValidation();
        } else if (v.getId() == R.id.signup_edt_address) {
            openPlaceAutocomplete();
        }
    }

    private void openPlaceAutocomplete() {
        // Places has to be initialized before the autocomplete intent is built. The check avoids
        // initializing again on every tap.
        if (!Places.isInitialized()) {
            Places.initialize(mContext, "YOUR_PLACES_API_KEY");
        }
        // Only these four fields are requested. getAddress and getLatLng in onActivityResult
        // depend on ADDRESS and LAT_LNG being in this list.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).build(mContext);
        // Started from the fragment so that the result comes back to this fragment's
        // onActivityResult under the same request code.
        startActivityForResult(intent, Config.AUTOCOMPLETE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed searches leave both the address text and the stored coordinates
        // unchanged.
        if (requestCode == Config.AUTOCOMPLETE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Place place = Autocomplete.getPlaceFromIntent(data);
            edtAddress.setText(place.getAddress());
            LatLng location = place.getLatLng();
            if (location != null) {
                strLatitude = String.valueOf(location.latitude);
                strLongitude = String.valueOf(location.longitude);
            }
        }
    }

    /**
     * Fields are checked in form order and only the first failure is shown. The keyboard is hidden
     * and the API called only when all checks pass.
     */
    private void checkValidation() {
        String strName = edtName.getText().toString().trim();
        String strLastName = edtLastName.getText().toString().trim();
        String strEmail = edtEmail.getText().toString().trim();
        // The password is not trimmed, so spaces in it are sent as typed; only the empty check
        // trims it.
        String strPassword = edtPassword.getText().toString();
        String strPhone = edtPhone.getText().toString().trim();
        String strAddress = edtAddress.getText().toString().trim();

        if (strName.isEmpty()) {
            CommonUtils.showSnackbarWithoutView(getString(R.string.require_first_name_error), mContext, 0);
        } else if (strLastName.isEmpty()) {
            CommonUtils.showSnackbarWithoutView(getString(R.string.require_last_name_error), mContext, 0);
        } else if (strEmail.isEmpty()) {
            CommonUtils.showSnackbarWithoutView(getString(R.string.require_email_error), mContext, 0);
        } else if (!CommonUtils.isEmailValid(strEmail)) {
            CommonUtils.showSnackbarWithoutView(getString(R.string.valid_email_error), mContext, 0);
        } else if (strPassword.trim().isEmpty()) {
            CommonUtils.showSnackbarWithoutView(getString(R.string.require_password_error), mContext, 0);
        } else if (strPhone.isEmpty()) {
            CommonUtils.showSnackbarWithoutView(getString(R.string.require_phone_error), mContext, 0);
        } else if (!strPhone.matches("\\+?[0-9]{" + Config.PHONE_LENGTH + ",}")) {
            CommonUtils.showSnackbarWithoutView(getString(R.string.valid_phone_error, Config.PHONE_LENGTH), mContext, 0);
        } else if (strAddress.isEmpty()) {
            CommonUtils.showSnackbarWithoutView(getString(R.string.require_address_error), mContext, 0);
        } else {
            CommonUtils.hideKeyboard(mContext);
            callSignupApi(strName, strLastName, strEmail, strPassword, strPhone, strAddress);
        }
    }

    private void callSignupApi(String strName, String strLastName, String strEmail, String strPassword, String strPhone, String strAddress) {
        // With no network, no request is made and only a snackbar is shown.
        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);
            // The token is final so the callback can pass it on after signup. Both values are read
            // from preferences, and empty strings are sent if they were never written.
            final String strDeviceToken = PreferenceConnector.readString(mContext, "DEVICE_TOKEN", "");
            String deviceId = PreferenceConnector.readString(mContext, "KEY_DEVICE_ID", "");

            ApiClient.getClient().signupApi("13", deviceId, strName, strLastName, strEmail, strPassword, strPhone,
                    Config.DEVICE_TYPE_ANDROID, strDeviceToken, strAddress, strLatitude, strLongitude)
                    .enqueue(new Callback<JsonArrayResponse<UserModel>>() {
                        @Override
                        public void onResponse(Call<JsonArrayResponse<UserModel>> call, Response<JsonArrayResponse<UserModel>> response) {
                            CommonUtils.dismissLoader();
                            // A non-200 code or an empty body only closes the loader; the user
                            // sees no message in that case.
                            if (response.code() == 200 && response.body() != null) {
                                Log.e(TAG, "url       ===== " + call.request().url());
                                Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));
                                // This check comes before the result check, so during maintenance
                                // even a successful signup stores nothing and the user is shown
                                // the maintenance dialog.
                                if (response.body().getSystemUpdate().equals(Config.SYSTEM_UPDATE_VALUE)) {
                                    CommonUtils.clearUserDetail(mContext);
                                    ((ActLoginSignup) mContext).showMaintanenceDialog();
                                    return;
                                }
                                if (response.body().getRESULT().equalsIgnoreCase(Config.RESPONSE_RESULT_YES)) {
                                    // Only the first entry of data is stored as the user. The
                                    // KEY_USER_ID it writes is read straight back for the token
                                    // update call.
                                    CommonUtils.setUserDetail(mContext, response.body().getData().get(0));
                                    ((ActLoginSignup) mContext).callUpdateUserTokenApi(strDeviceToken,
                                            PreferenceConnector.readString(mContext, "KEY_USER_ID", ""));
                                    Intent intent = new Intent(mContext, ActHome.class);
                                    // CLEAR_TOP together with finishing the login activity keeps
                                    // the signup screen out of the back stack once ActHome opens.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    getActivity().finish();
                                } else {
                                    MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonArrayResponse<UserModel>> call, Throwable t) {
                            // Network and parse failures both end here, closing the loader and
                            // showing the generic error.
                            CommonUtils.dismissLoader();
                            CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.default_error), mContext, 0);
                        }
                    });
        } else {
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }
    }
}
