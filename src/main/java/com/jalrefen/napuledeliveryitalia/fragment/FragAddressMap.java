/*
 * The lifecycle runs in this order. onCreateView keeps one root view for the fragment's lifetime.
 * The first onActivityCreated finds the views, fills a missing point from the last known location,
 * adds the map and asks for the address. onMapReady centres the camera, and every later camera
 * stop at a new point updates latitude and longitude and asks again. Confirm needs both an address
 * and a point; it pops this screen and writes the values into the FragConfirmOrder found in the
 * container.
 */
package com.jalrefen.napuledeliveryitalia.fragment;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.jalrefen.napuledeliveryitalia.CommonBean.JsonObjectGeocodeAddress;
import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.helpers.Config;
import com.jalrefen.napuledeliveryitalia.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.model.GeocodeAddressModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Map centred on latitude/longitude (set by the caller as public fields, "" when no location was
 * chosen yet: then the device's last known location). The centre's address comes from
 * getAddressFromLanLong, at the start and whenever the map stops moving. Confirm hands address and
 * coordinates to the calling FragConfirmOrder (named by fragment) and goes back.
 */
public class FragAddressMap extends Fragment implements OnMapReadyCallback, View.OnClickListener {
    private static final String TAG = FragAddressMap.class.getSimpleName();
    private Context mContext;
    private View rootView;
    /**
     * This flag keeps the one-time setup from running again when the fragment comes back from the
     * back stack, while the toolbar is set every time.
     */
    private boolean mAlreadyLoaded;
    private TextView txtAddress;
    private Button btnConfirm;
    private GoogleMap mMap;
    private String strAddress = "";
    /**
     * The caller sets these before showing the fragment. fragment names the caller, and only
     * "FragConfirmOrder" gets the result on confirm.
     */
    public String latitude = "", longitude = "", fragment = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across back-stack returns, so the address text and the map
        // survive.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_address_map, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            initViews();
            setUpMap();
            callGetAddressFromLanLongApi();
        }
        // The toolbar is set on every pass, because another screen may have changed it in between.
        if (mContext != null) {
            ((ActHome) mContext).setUpToolBar(this, getResources().getString(R.string.lbl_delivery_point));
        }
    }

    private void initViews() {
        txtAddress = rootView.findViewById(R.id.addressMap_txtAddress);
        btnConfirm = rootView.findViewById(R.id.addressMap_btnConfirm);
        txtAddress.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        btnConfirm.setOnClickListener(this);

        // The device location is used only when the caller gave no point. If there is none either,
        // the point stays empty and the address request returns early.
        if (!hasPoint()) {
            Location location = getLastKnownLocation();
            if (location != null) {
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
            }
        }
    }

    /**
     * The first enabled provider with a non-null fix wins, in the order getProviders returns.
     * Without location permission, the SecurityException is logged and null is returned.
     */
    private Location getLastKnownLocation() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (SecurityException e) {
            Log.e(TAG, "location permission ===== " + e.getMessage());
        }
        return null;
    }

    /**
     * Both coordinates must be non-null and non-empty; one alone doesn't count as a point.
     */
    private boolean hasPoint() {
        return latitude != null && !latitude.equals("") && longitude != null && !longitude.equals("");
    }

    private void setUpMap() {
        // A new map fragment replaces whatever sits in the container. This runs only once, because
        // of mAlreadyLoaded.
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        getChildFragmentManager().beginTransaction().replace(R.id.addressMap_mapContainer, mapFragment).commit();
        // Without Google Play services onMapReady never comes; the address and the confirm do not
        // depend on it.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // With no point, the camera stays at the map's default position at zoom 16 or otherwise.
        // The first camera stop then supplies the point.
        if (hasPoint()) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)), 16));
        }
        // The listener compares the coordinates as text. A stop at the same point sends no second
        // request, while any change updates the fields before the request.
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                LatLng target = mMap.getCameraPosition().target;
                String newLatitude = String.valueOf(target.latitude);
                String newLongitude = String.valueOf(target.longitude);
                if (!newLatitude.equals(latitude) || !newLongitude.equals(longitude)) {
                    latitude = newLatitude;
                    longitude = newLongitude;
                    callGetAddressFromLanLongApi();
                }
            }
        });
    }

    private void callGetAddressFromLanLongApi() {
        // Without a point nothing is sent, so strAddress stays empty and confirm refuses.
        if (!hasPoint()) {
            return;
        }
        if (CommonUtils.isConnectingToInternet(mContext)) {
            // Every camera stop at a new point sends its own request, with its own loader.
            CommonUtils.showLoader(mContext);
            ApiClient.getClient().getAddressFromLanLong("13", latitude, longitude)
                    .enqueue(new Callback<JsonObjectGeocodeAddress<GeocodeAddressModel>>() {
                @Override
                public void onResponse(Call<JsonObjectGeocodeAddress<GeocodeAddressModel>> call, Response<JsonObjectGeocodeAddress<GeocodeAddressModel>> response) {
                    CommonUtils.dismissLoader();
                    if (response.code() == 200 && response.body() != null) {
                        Log.e(TAG, "url       ===== " + call.request().url());
                        Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));
                        // Maintenance is checked before RESULT. In that case the user details are
                        // cleared, the dialog is shown, and the address is left unchanged.
                        if (response.body().getSystemUpdate().equals(Config.SYSTEM_UPDATE_VALUE)) {
                            CommonUtils.clearUserDetail(mContext);
                            ((ActHome) mContext).showMaintanenceDialog();
                            return;
                        }
                        // Only a "YES" with a Data object updates the address. Any other reply
                        // shows its message and keeps the previous strAddress.
                        if (response.body().getRESULT().equalsIgnoreCase("YES") && response.body().getData() != null) {
                            strAddress = response.body().getData().getAddress();
                            txtAddress.setText(strAddress);
                        } else {
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObjectGeocodeAddress<GeocodeAddressModel>> call, Throwable t) {
                    // A network or parse failure closes the loader and shows the generic error,
                    // and the address stays as it was.
                    CommonUtils.dismissLoader();
                    CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.default_error), mContext, 0);
                }
            });
        } else {
            // Offline, no request is sent and no loader is shown.
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.addressMap_btnConfirm) {
            // Confirm is refused until both a looked-up address and a point exist.
            if (strAddress == null || strAddress.equals("") || !hasPoint()) {
                CommonUtils.showSnackbarWithoutView(getString(R.string.please_enter_address), mContext, 0);
                return;
            }
            // Back first: the caller is shown again, then it gets the point and asks the delivery
            // cost for it.
            FragmentManager fm = ((ActHome) mContext).getSupportFragmentManager();
            // The pop is immediate so that the container holds the caller when it is looked up. A
            // deferred pop would still find this fragment.
            fm.popBackStackImmediate();
            Fragment caller = fm.findFragmentById(R.id.container_body);
            // The result is delivered only when both the name and the type match. Otherwise
            // confirm just goes back.
            if ("FragConfirmOrder".equals(fragment) && caller instanceof FragConfirmOrder) {
                FragConfirmOrder confirmOrder = (FragConfirmOrder) caller;
                confirmOrder.location = strAddress;
                confirmOrder.latitute = latitude;
                confirmOrder.longitute = longitude;
                // The three fields are set first, so setLocationToLabel reads the new address and
                // coordinates.
                confirmOrder.setLocationToLabel();
            }
        }
    }
}
