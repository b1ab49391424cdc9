/*
 * Fills a profile form from preferences and lets the user edit it, pick a photo and choose an
 * address, then sends it to the server. Three kinds of activity result come back to
 * onActivityResult by request code. Gallery and camera results both end in the same cache file,
 * which setPickedImage records in mImageFile. A place result fills the address field and the
 * coordinate fields. Saving runs the checks in order and sends a multipart call when mImageFile is
 * set, or a plain call otherwise. On success the user from the answer replaces the stored one and
 * the form is reloaded from preferences.
 */
package com.jalrefen.napuledeliveryitalia.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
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
import com.jalrefen.napuledeliveryitalia.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.helpers.AppDialogHelper;
import com.jalrefen.napuledeliveryitalia.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.helpers.Config;
import com.jalrefen.napuledeliveryitalia.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.listners.TwoButtonAlertDialogListener;
import com.jalrefen.napuledeliveryitalia.model.UserModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The stored profile, editable and saved with updateUserDetail. A new photo from the gallery or
 * the camera is kept in the shared cache file and sent with the next save as a multipart request.
 */
public class FragMyAccount extends Fragment implements View.OnClickListener {
    private static final String TAG = FragMyAccount.class.getSimpleName();
    /**
     * Sent as the first value of both update calls.
     */
    private static final String TYPE_PROFILE = "profile";
    private Context mContext;
    private boolean mAlreadyLoaded;
    private View rootView;
    private ImageView imgProfile;
    private EditText edtFirstName, edtLastName, edtEmail, edtPhone, edtAddress;
    private Button btnSave;
    private TextView txtChangePassword;
    /**
     * Loaded from preferences, replaced by a picked place, and sent as strings with each save;
     * they stay empty strings when neither source supplies a value.
     */
    private String strLatitude = "", strLongitude = "";
    /**
     * The photo waiting to be sent with the next save; null when none was picked.
     */
    private File mImageFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_my_account, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            initViews();
            // The form is filled only on the first pass, so edits survive a trip to the
            // change-password screen and back.
            setStoredProfile();
        }
        if (mContext != null)
            ((ActHome) mContext).setUpToolBar(this, getResources().getString(R.string.other_menu_3));
    }

    private void initViews() {
        imgProfile = rootView.findViewById(R.id.account_img_profile);
        edtFirstName = rootView.findViewById(R.id.account_edt_first_name);
        edtLastName = rootView.findViewById(R.id.account_edt_last_name);
        edtEmail = rootView.findViewById(R.id.account_edt_email);
        edtPhone = rootView.findViewById(R.id.account_edt_phone);
        edtAddress = rootView.findViewById(R.id.account_edt_address);
        btnSave = rootView.findViewById(R.id.account_btn_save);
        txtChangePassword = rootView.findViewById(R.id.account_txt_change_password);

        imgProfile.setOnClickListener(this);
        // A tap on the address field opens place autocomplete.
        edtAddress.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        txtChangePassword.setOnClickListener(this);
        btnSave.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        txtChangePassword.setTypeface(MyAndroidApp.getInstance().getMediumFont());
    }

    /**
     * Used both at start and after a successful save, so the fields always show what preferences
     * hold at that moment.
     */
    private void setStoredProfile() {
        edtFirstName.setText(PreferenceConnector.readString(mContext, "KEY_USER_FIRST_NAME", ""));
        edtLastName.setText(PreferenceConnector.readString(mContext, "KEY_USER_LAST_NAME", ""));
        edtEmail.setText(PreferenceConnector.readString(mContext, "KEY_USER_EMAIL", ""));
        edtPhone.setText(PreferenceConnector.readString(mContext, "KEY_USER_PHONE", ""));
        edtAddress.setText(PreferenceConnector.readString(mContext, "KEY_USER_ADDRESS", ""));
        strLatitude = PreferenceConnector.readString(mContext, "KEY_USER_LATITUTE", "");
        strLongitude = PreferenceConnector.readString(mContext, "KEY_USER_LONGITUTE", "");
        String strImage = PreferenceConnector.readString(mContext, "KEY_USER_PROFILE_IMAGE", "");
        // With no stored image URL the view keeps whatever it already shows, including a freshly
        // picked photo.
        if (!strImage.equals("")) {
            CommonUtils.loadImageWithGlide(imgProfile, strImage, mContext);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.account_img_profile) {
            // The yes callback leads to the camera through the permission check; the no callback
            // goes straight to the gallery.
            AppDialogHelper.showDialogWithTwoButton(mContext, getString(R.string.profile_photo), getString(R.string.choose_photo_source),
                    getString(R.string.gallery), getString(R.string.camera), new TwoButtonAlertDialogListener() {
                        @Override
                        public void onYesBtnClick() {
                            checkCameraPermission();
                        }

                        @Override
                        public void onNoBtnClick() {
                            openGallery();
                        }
                    });
        } else if (v.getId() == R.id.account_edt_address) {
            openPlaceAutocomplete();
        } else if (v.getId() == R.id.account_btn_save) {
            checkValidation();
        } else if (v.getId() == R.id.account_txt_change_password) {
            ((ActHome) mContext).switchContent(new FragChangePassword(), FragChangePassword.class.getSimpleName(), true);
        }
    }

    /*---------------- Photo ----------------*/

    private File getImageFile() {
        // Both photo sources use this one cache path, so each new photo overwrites the previous
        // one. The result of mkdirs is not checked; it is also false when the folder already
        // exists.
        File dir = new File(mContext.getCacheDir(), Config.SHARED_FOLDER);
        dir.mkdirs();
        return new File(dir, Config.FILE_NAME);
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, Config.GALLERY_REQUEST_CODE);
    }

    private void checkCameraPermission() {
        // Permission is requested only when missing. The answer arrives in
        // onRequestPermissionsResult, which opens the camera if it was granted.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, Config.MY_CAMERA_PERMISSION_CODE);
        } else {
            openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Config.MY_CAMERA_PERMISSION_CODE) {
            // An empty grantResults, as when the request is interrupted, is treated the same as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                CommonUtils.showSnackbarWithoutView(getString(R.string.camera_permission_denied), mContext, 0);
            }
        }
    }

    private void openCamera() {
        // The camera app receives a FileProvider content URI with read and write grants, because
        // it cannot open this app's private cache path directly. It writes the photo there instead
        // of returning it in data.
        Uri uri = FileProvider.getUriForFile(mContext, Config.SHARED_PROVIDER_AUTHORITY, getImageFile());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, Config.CAPTURE_IMAGE_REQUEST_CODE);
    }

    private void openPlaceAutocomplete() {
        // Places is initialized once per process, on first use.
        if (!Places.isInitialized()) {
            Places.initialize(mContext, "YOUR_PLACES_API_KEY");
        }
        // Of these fields, only the address and LAT_LNG are read back in onActivityResult.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).build(mContext);
        startActivityForResult(intent, Config.AUTOCOMPLETE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results return early, keeping the earlier photo, address and
        // coordinates.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == Config.GALLERY_REQUEST_CODE && data != null && data.getData() != null) {
            // The picked image is copied into the shared cache file, the same one the camera writes.
            File file = getImageFile();
            // The picked image is copied in 8192-byte chunks. Try-with-resources closes both
            // streams, even when the copy fails.
            try (InputStream in = mContext.getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                setPickedImage(file);
            } catch (IOException | NullPointerException e) {
                CommonUtils.showSnackbarWithoutView(getString(R.string.default_error), mContext, 0);
            }
        } else if (requestCode == Config.CAPTURE_IMAGE_REQUEST_CODE) {
            // The camera returns nothing in data, so success is judged by the cache file having
            // content.
            File file = getImageFile();
            if (file.exists() && file.length() > 0) {
                setPickedImage(file);
            }
        } else if (requestCode == Config.AUTOCOMPLETE_REQUEST_CODE && data != null) {
            Place place = Autocomplete.getPlaceFromIntent(data);
            edtAddress.setText(place.getAddress());
            LatLng location = place.getLatLng();
            // When the place has no coordinates, the earlier latitude and longitude are kept while
            // the address text changes.
            if (location != null) {
                strLatitude = String.valueOf(location.latitude);
                strLongitude = String.valueOf(location.longitude);
            }
        }
    }

    private void setPickedImage(File file) {
        mImageFile = file;
        // The URI is cleared first because ImageView skips reloading when it is given the URI it
        // already holds, and the path here never changes.
        imgProfile.setImageURI(null);
        imgProfile.setImageURI(Uri.fromFile(file));
    }

    /*---------------- Save ----------------*/

    private void checkValidation() {
        String strFirstName = edtFirstName.getText().toString().trim();
        String strLastName = edtLastName.getText().toString().trim();
        String strEmail = edtEmail.getText().toString().trim();
        String strPhone = edtPhone.getText().toString().trim();
        String strAddress = edtAddress.getText().toString().trim();

        // Only the first failing check shows a message, in this order: names, email, phone,
        // address.
        if (strFirstName.isEmpty()) {
            CommonUtils.showSnackbarWithoutView(getString(R.string.require_first_name_error), mContext, 0);
        } else if (strLastName.isEmpty()) {
            CommonUtils.showSnackbarWithoutView(getString(R.string.require_last_name_error), mContext, 0);
        } else if (strEmail.isEmpty()) {
            CommonUtils.showSnackbarWithoutView(getString(R.string.require_email_error), mContext, 0);
        } else if (!CommonUtils.isEmailValid(strEmail)) {
            CommonUtils.showSnackbarWithoutView(getString(R.string.valid_email_error), mContext, 0);
        } else if (strPhone.isEmpty()) {
            CommonUtils.showSnackbarWithoutView(getString(R.string.require_phone_error), mContext, 0);
        } else if (!strPhone.matches("\\+?[0-9]{" + Config.PHONE_LENGTH + ",}")) {
            CommonUtils.showSnackbarWithoutView(getString(R.string.valid_phone_error, Config.PHONE_LENGTH), mContext, 0);
        } else if (strAddress.isEmpty()) {
            CommonUtils.showSnackbarWithoutView(getString(R.string.require_address_error), mContext, 0);
        } else {
            CommonUtils.hideKeyboard(mContext);
            callUpdateUserDetailApi(strFirstName, strLastName, strEmail, strPhone, strAddress);
        }
    }

    /**
     * Wraps one value as a text/plain part for the multipart call.
     */
    private RequestBody textPart(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    private void callUpdateUserDetailApi(String strFirstName, String strLastName, String strEmail, String strPhone, String strAddress) {
        if (!CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
            return;
        }
        CommonUtils.showLoader(mContext);
        String userId = PreferenceConnector.readString(mContext, "KEY_USER_ID", "");
        Call<JsonArrayResponse<UserModel>> call;
        // The multipart form is used only when a photo was picked. The file goes under
        // "profile_image" and is labelled image/jpeg whatever its real format.
        if (mImageFile != null) {
            MultipartBody.Part filePart = MultipartBody.Part.createFormData("profile_image", mImageFile.getName(),
                    RequestBody.create(MediaType.parse("image/jpeg"), mImageFile));
            call = ApiClient.getClient().updateUserDetailWithProfile(filePart, textPart(TYPE_PROFILE), textPart(userId),
                    textPart("13"), textPart(strFirstName), textPart(strLastName), textPart(strEmail), textPart(strPhone),
                    textPart("0"), textPart(strAddress), textPart(strLatitude), textPart(strLongitude));
        } else {
            call = ApiClient.getClient().updateUserDetail(TYPE_PROFILE, userId, "13", strFirstName, strLastName,
                    strEmail, strPhone, strAddress, strLatitude, strLongitude);
        }
        call.enqueue(new Callback<JsonArrayResponse<UserModel>>() {
            @Override
            public void onResponse(Call<JsonArrayResponse<UserModel>> call, Response<JsonArrayResponse<UserModel>> response) {
                CommonUtils.dismissLoader();
                if (response.code() == 200 && response.body() != null) {
                    Log.e(TAG, "url       ===== " + call.request().url());
                    Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));
                    if (response.body().getSystemUpdate().equals(Config.SYSTEM_UPDATE_VALUE)) {
                        CommonUtils.clearUserDetail(mContext);
                        ((ActHome) mContext).showMaintanenceDialog();
                        return;
                    }
                    if (response.body().getRESULT().equalsIgnoreCase(Config.RESPONSE_RESULT_YES)) {
                        // mImageFile is cleared only on success, so after a failed or unanswered
                        // save the next save sends the photo again.
                        mImageFile = null;
                        CommonUtils.setUserDetail(mContext, response.body().getData().get(0));
                        // The form is reloaded from what setUserDetail just stored.
                        setStoredProfile();
                        CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.profile_updated), mContext, 1);
                    } else {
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
    }
}
