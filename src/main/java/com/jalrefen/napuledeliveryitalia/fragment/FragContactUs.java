/*
 * Shows a contact screen whose address and phone labels come from stored preferences, and sends a
 * checked name, email, phone and query to the server. onCreateView inflates the layout once and
 * keeps it in rootView. onActivityCreated binds views only on its first run, guarded by
 * mAlreadyLoaded, but sets up the toolbar every time. Taps go through onClick: the phone label
 * opens the dialer, the address label opens a maps directions URL, and the send button runs
 * checkValidation. checkValidation calls callContactApi only when every field passes and a network
 * is available, and the response either clears the form or shows a mapped error.
 */
package com.jalrefen.napuledeliveryitalia.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

public class FragContactUs extends Fragment implements View.OnClickListener {
    private Context mContext;
    /**
     * Set once the views are bound, so a later onActivityCreated on the same instance does not
     * look up views, set fonts or add listeners again.
     */
    private boolean mAlreadyLoaded;
    private View rootView;
    private TextView txtContactString, txtxContactAddress, txtContactPhone;
    private EditText edtName, edtEmail, edtPhone, edtQuery;
    private Button btnContactSend;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the inflated view keeps typed text across view recreation, and keeps the widgets
        // that initViews bound on its single run attached to the screen.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_contact_us, container, false);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mAlreadyLoaded) {
            // The activity is later cast to ActHome, so this fragment only works when ActHome
            // hosts it.
            mContext = getActivity();
            mAlreadyLoaded = true;
            initViews();
        }
        // Runs on every activity creation, not only the first, so the toolbar title is set again
        // when the fragment returns; a fresh FragContactUs is passed rather than this instance.
        if (mContext != null)
            ((ActHome) mContext).setUpToolBar(new FragContactUs(), getResources().getString(R.string.other_menu_1));
    }

    private void initViews() {

        txtContactString = rootView.findViewById(R.id.txtContactString);
        txtxContactAddress = rootView.findViewById(R.id.txtxContactAddress);
        txtContactPhone = rootView.findViewById(R.id.txtContactPhone);
        edtName = rootView.findViewById(R.id.edtName);
        edtEmail = rootView.findViewById(R.id.edtEmail);
        edtPhone = rootView.findViewById(R.id.edtPhone);
        edtQuery = rootView.findViewById(R.id.edtQuery);
        btnContactSend = rootView.findViewById(R.id.btnContactSend);

        // The empty-string defaults leave the labels blank when no address or contact has been
        // saved.
        txtxContactAddress.setText(PreferenceConnector.readString(mContext, "KEY_APP_ADDRESS", ""));
        txtContactPhone.setText(PreferenceConnector.readString(mContext, "KEY_APP_CONTACT", ""));

        txtContactPhone.setOnClickListener(this);
        btnContactSend.setOnClickListener(this);
        txtxContactAddress.setOnClickListener(this);
        setFonts();
    }

    private void setFonts() {
        txtContactString.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        txtxContactAddress.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        txtContactPhone.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        edtName.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        edtEmail.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());

        edtPhone.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        edtQuery.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());

        btnContactSend.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtContactPhone:
                // The number is read again from preferences at tap time rather than from the label
                // text.
                if (!PreferenceConnector.readString(mContext, "KEY_APP_CONTACT", "").equals("")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + PreferenceConnector.readString(mContext, "KEY_APP_CONTACT", "")));
                    startActivity(intent);
                    break;
                }
                // no phone number stored: fall through and open the address instead
            case R.id.txtxContactAddress:
                if (!PreferenceConnector.readString(mContext, "KEY_APP_ADDRESS", "").equals("")) {
                    // The stored address is appended directly as the daddr query value, so a saved
                    // address of Via Roma 1 becomes the destination Via Roma 1.
                    String uri = "http://maps.google.com/maps?daddr=" +
                            PreferenceConnector.readString(mContext, "KEY_APP_ADDRESS", "");
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(uri));
                    startActivity(intent);
                }
                break;
            case R.id.btnContactSend:
                checkValidation();
                break;
        }
    }

    /**
     * Fields are checked in a fixed order and only the first failure is shown: a blank name with a
     * bad email reports only the name error. Fields holding only spaces count as empty, but the
     * untrimmed text is what gets sent.
     */
    private void checkValidation() {
        String strName = edtName.getText().toString();
        String strEmail = edtEmail.getText().toString();
        String strPhone = edtPhone.getText().toString();
        String strQuery = edtQuery.getText().toString();

        if (strName.trim().isEmpty()) {
            CommonUtils.showSnackbarWithoutView(getString(R.string.require_name_contact_error), mContext, 0);
        } else if (strEmail.trim().isEmpty()) {
            CommonUtils.showSnackbarWithoutView(getString(R.string.require_email_error), mContext, 0);
        } else if (!CommonUtils.isEmailValid(strEmail.trim())) {
            CommonUtils.showSnackbarWithoutView(getString(R.string.valid_email_error), mContext, 0);
        } else if (strPhone.trim().isEmpty()) {
            CommonUtils.showSnackbarWithoutView(getString(R.string.require_phone_error), mContext, 0);
        } else if (strQuery.trim().isEmpty()) {
            CommonUtils.showSnackbarWithoutView(getString(R.string.require_query_error), mContext, 0);
        } else {
            // Connectivity is checked here and again inside callContactApi.
            if (CommonUtils.isConnectingToInternet(mContext)) {
                callContactApi(strName, strEmail, strPhone, strQuery);
            } else {
                CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
            }
        }
    }

    private void callContactApi(String strName, String strEmail, String strPhone, String strQuery) {
        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);
            // The user id is read from preferences with an empty default, so an empty id is sent
            // when none is stored; the first argument is always the literal "13".
            Call<JsonArrayResponse<UserModel>> call = ApiClient.getClient().postContactDetailApi("13", PreferenceConnector.readString(mContext, "KEY_USER_ID", ""), strName, strEmail, strPhone, strQuery);
            call.enqueue(new Callback<JsonArrayResponse<UserModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<UserModel>> call, Response<JsonArrayResponse<UserModel>> response) {
                    // The loader is dismissed before any branch, so it closes whatever the
                    // response holds.
                    CommonUtils.dismissLoader();
                    /**
                     * If SystemUpdate value is equal to 2 then under maintenance
                     */
                    if (response.body() != null && response.body().getSystemUpdate().equals(Config.SYSTEM_UPDATE_VALUE)) {
                        // The maintenance flag is checked before the HTTP code and clears the
                        // stored user details before ActHome shows its dialog.
                        CommonUtils.clearUserDetail(mContext);
                        ((ActHome) mContext).showMaintanenceDialog();
                    } else if (response.code() == 200) {
                        Log.e("FragProductDetail", "url       ===== " + call.request().url());
                        Log.e("FragProductDetail", "response  ===== " + new Gson().toJson(response.body()));
                        // RESULT is compared ignoring case, so "yes" also counts as success; on
                        // success all four fields are emptied for a new query.
                        if (response.body().getRESULT().equalsIgnoreCase("YES")) {
                            CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.success_contact_message), mContext, 1);
                            edtName.setText("");
                            edtEmail.setText("");
                            edtPhone.setText("");
                            edtQuery.setText("");
                        } else {
                            // Otherwise the server's message key is passed to MessageStatusCode,
                            // which chooses the text to show.
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<UserModel>> call, Throwable t) {
                    // A failed request shows a generic error and leaves the typed fields as they
                    // were, so the user can send again.
                    CommonUtils.dismissLoader();
                    CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.default_error), mContext, 0);
                }
            });
        } else {
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }
    }
}
