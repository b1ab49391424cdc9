/*
 * Lets the user pick a delivery address on the Places autocomplete screen, then opens
 * FragRestaurantList for that address's coordinates, or opens the invite screen. Tapping the
 * address text launches autocomplete. onActivityResult then writes the chosen address into the
 * text view and its coordinates into lat and lng. The search icon checks that text and passes lat
 * and lng to a new FragRestaurantList through its public fields. The invite button needs a stored
 * user id and otherwise opens the login page.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.helpers.Config;
import com.jalrefen.napuledeliveryitalia.helpers.PreferenceConnector;

import java.util.Arrays;
import java.util.List;

public class FragSearchRestaurant extends Fragment implements View.OnClickListener {

    private Context mContext;
    private boolean mAlreadyLoaded;
    private TextView txtSearch;
    private ImageView icSearch;
    private View rootView;
    /**
     * Both start as "0.0" and change only when a picked place comes back with coordinates; a place
     * without coordinates leaves the previous values.
     */
    private String lat = "0.0";
    private String lng = "0.0";
    private RelativeLayout btnInvite;
    private String discountCodeValue;


    private String TAG = FragSearchRestaurant.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_search_restaurant, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views and listeners are bound once per instance, while the toolbar title is set on every
        // activity creation.
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            initViews();
        }
        if (mContext != null) {
            ((ActHome) mContext).setUpToolBar(FragSearchRestaurant.this, getResources().getString(R.string.invite_a_friend));
        }
    }

    private void initViews() {
        txtSearch = rootView.findViewById(R.id.txtSearchDeliveryAddress);
        icSearch = rootView.findViewById(R.id.img_search_address);
        btnInvite = rootView.findViewById(R.id.relative_btn_invite);
        icSearch.setOnClickListener(this);
        btnInvite.setOnClickListener(this);

        txtSearch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_search_address) {
            // Only the displayed text is checked; the coordinates sent are whatever lat and lng
            // hold at this moment.
            if (txtSearch.getText().toString().trim().isEmpty()) {
                CommonUtils.showSnackbarWithoutView(mContext.getResources().getString(R.string.please_enter_address), mContext, 2);
            } else {
                FragRestaurantList fragRestaurantList = new FragRestaurantList();
                // The coordinates go through public fields, not arguments; FragRestaurantList then
                // keeps them in its own saved state.
                fragRestaurantList.strLatitude = lat;
                fragRestaurantList.strLongitude = lng;
                ((ActHome) mContext).switchContent(fragRestaurantList, FragRestaurantList.class.getSimpleName(), true);
            }

        } else {
            if (v.getId() == R.id.relative_btn_invite) {
                // An empty stored user id means no one is logged in, so the login page opens
                // instead of the invite screen.
                if (PreferenceConnector.readString(mContext, "KEY_USER_ID", "").equals("")) {
                    ((ActHome) mContext).openLoginPage();
                } else {
                    ((ActHome) mContext).switchContent(new FragInvite(), FragInvite.class.getSimpleName(), true);
                }

            } else if(v.getId() == R.id.txtSearchDeliveryAddress){
                openPlaceAutocomplete();
            }
        }
    }

    private void openPlaceAutocomplete() {
        // Places must be initialized once per process before the autocomplete intent can be built.
        if (!Places.isInitialized()) {
            Places.initialize(mContext, "YOUR_PLACES_API_KEY");
        }

        // Only these four fields are requested: LAT_LNG gives the coordinates and ADDRESS the text
        // shown in txtSearch.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).build(mContext);
        // The request code must match the check in onActivityResult.
        startActivityForResult(intent, Config.AUTOCOMPLETE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored, and a cancelled pick changes nothing.
        if (requestCode == Config.AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                Log.i(TAG, "Place: " + place.getAddress());
                Log.i(TAG, "Place: " + place.getLatLng());
                LatLng location = place.getLatLng();
                txtSearch.setText(place.getAddress());
                if (location != null) {
                    lat = String.valueOf(location.latitude);
                    lng = String.valueOf(location.longitude);
                }

            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                // On an autocomplete error only the status message is logged; the text and
                // coordinates stay as they were.
                Status status = Autocomplete.getStatusFromIntent(data);
                if (status.getStatusMessage() != null)
                    Log.i(TAG, status.getStatusMessage());
            }
        }
    }
}
