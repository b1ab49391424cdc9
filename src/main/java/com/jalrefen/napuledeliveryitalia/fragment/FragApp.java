/*
 * Shows the store's details on an info screen and turns the phone number and address into dialer
 * and map shortcuts. onCreateView inflates the layout once and keeps it in rootView. On its first
 * run, onActivityCreated takes the first ManagerDetail from ActHome and calls initViews, which
 * binds the texts. onClick later reads the same mManagerDetail. When the manager list is empty,
 * mManagerDetail stays null, so the labels keep their layout text and taps do nothing.
 */
package com.jalrefen.napuledeliveryitalia.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.model.ManagerDetail;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Info tab of FragHome: the open store's own details from the stored manager detail. Tapping the
 * phone opens the dialer and tapping the address opens a map, as in FragContactUs.
 */
public class FragApp extends Fragment implements View.OnClickListener {
    /**
     * The hosting activity, always cast to ActHome, so this fragment only works inside ActHome.
     */
    private Context mContext;
    private View rootView;
    /**
     * Set on the first onActivityCreated so view lookups and binding run once per fragment
     * instance, even when the cached rootView is shown again.
     */
    private boolean mAlreadyLoaded;
    private TextView txtStoreName, txtAddress, txtPhone, txtOpeningHour, txtMinimumOrder, txtDeliveryFee, txtFreeDelivery;
    private ManagerDetail mManagerDetail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only when none is cached; later calls return the same view with its
        // text already bound.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_app, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            ArrayList<ManagerDetail> managerList = ((ActHome) mContext).getManagerDetail();
            // Only the first entry is used; an empty list leaves mManagerDetail null, which
            // initViews and onClick both check.
            if (managerList.size() > 0) {
                mManagerDetail = managerList.get(0);
            }
            // Runs after mManagerDetail is chosen because initViews binds from it.
            initViews();
        }
        // As a tab of FragHome the toolbar belongs to FragHome; opened on its own it sets its own.
        if (mContext != null && getParentFragment() == null) {
            ((ActHome) mContext).setUpToolBar(this, getResources().getString(R.string.info));
        }
    }

    private void initViews() {
        txtStoreName = rootView.findViewById(R.id.app_txtStoreName);
        txtAddress = rootView.findViewById(R.id.app_txtAddress);
        txtPhone = rootView.findViewById(R.id.app_txtPhone);
        txtOpeningHour = rootView.findViewById(R.id.app_txtOpeningHour);
        txtMinimumOrder = rootView.findViewById(R.id.app_txtMinimumOrder);
        txtDeliveryFee = rootView.findViewById(R.id.app_txtDeliveryFee);
        txtFreeDelivery = rootView.findViewById(R.id.app_txtFreeDelivery);
        txtStoreName.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        // Listeners are attached before the null check, so taps still reach onClick with no
        // detail, where they return at once.
        txtAddress.setOnClickListener(this);
        txtPhone.setOnClickListener(this);

        if (mManagerDetail == null) {
            return;
        }
        txtStoreName.setText(mManagerDetail.getStoreName());
        txtAddress.setText(mManagerDetail.getAddress());
        txtPhone.setText(mManagerDetail.getPhone());
        txtOpeningHour.setText(String.format("%s %s", CommonUtils.gettingString(R.string.delivery_from), mManagerDetail.getOpeningHour()));
        // Locale.ENGLISH forces a dot decimal separator with the currency text after the amount: a
        // minimum order of "7.5" gives "<label> 7.50<euro>".
        txtMinimumOrder.setText(String.format(Locale.ENGLISH, "%s %.2f%s", CommonUtils.gettingString(R.string.store_info_minimum_order),
                Float.parseFloat(mManagerDetail.getMinimumOrder()), CommonUtils.gettingString(R.string.euro)));
        // Here the currency text comes before the amount: a fee of "2" gives "<label> <euro>2.00".
        txtDeliveryFee.setText(String.format(Locale.ENGLISH, "%s %s%.2f", CommonUtils.gettingString(R.string.delivery_cost),
                CommonUtils.gettingString(R.string.euro), Float.parseFloat(mManagerDetail.getDeliveryFee())));

        // Free delivery over a price ("0" = off) and/or after a time ("" or "00:00:00" = off).
        StringBuilder freeDelivery = new StringBuilder();
        // A null price, or one not above zero, adds no price line.
        if (mManagerDetail.getPriceOverDeliveryFree() != null && Float.parseFloat(mManagerDetail.getPriceOverDeliveryFree()) > 0) {
            freeDelivery.append(String.format(Locale.ENGLISH, "%s %.2f%s", CommonUtils.gettingString(R.string.store_info_free_delivery_over),
                    Float.parseFloat(mManagerDetail.getPriceOverDeliveryFree()), CommonUtils.gettingString(R.string.euro)));
        }
        String freeTime = mManagerDetail.getDeliveryFreeTime();
        // A time such as "20:30:00" is cut to its first five characters, "20:30"; values of five
        // characters or fewer are shown as they are.
        if (freeTime != null && !freeTime.equals("") && !freeTime.equals("00:00:00")) {
            // The newline is added only when a price line already exists, so a single condition
            // has no blank first line.
            if (freeDelivery.length() > 0) {
                freeDelivery.append("\n");
            }
            freeDelivery.append(String.format("%s %s", CommonUtils.gettingString(R.string.store_info_free_delivery_after),
                    freeTime.length() > 5 ? freeTime.substring(0, 5) : freeTime));
        }
        txtFreeDelivery.setText(freeDelivery.toString());
        // The row is hidden when neither the price nor the time condition applies.
        txtFreeDelivery.setVisibility(freeDelivery.length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (mManagerDetail == null) {
            return;
        }
        // An empty phone number skips dialing; the else-if then fails its id check, so nothing
        // happens.
        if (v.getId() == R.id.app_txtPhone && mManagerDetail.getPhone() != null && !mManagerDetail.getPhone().equals("")) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL only fills in the dialer; the user still places the call, so no call
            // permission is needed.
            intent.setData(Uri.parse("tel:" + mManagerDetail.getPhone()));
            startActivity(intent);
        } else if (v.getId() == R.id.app_txtAddress && mManagerDetail.getAddress() != null && !mManagerDetail.getAddress().equals("")) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?daddr=" + Uri.encode(mManagerDetail.getAddress())));
            startActivity(intent);
        }
    }

    // The cached view is detached from its old pager container so it can be added again.
    @Override
    public void onDestroyView() {
        if (rootView != null) {
            ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
            // A null parent means the view is already detached, so nothing needs removing.
            if (parentViewGroup != null) {
                parentViewGroup.removeView(rootView);
            }
        }
        super.onDestroyView();
    }
}
