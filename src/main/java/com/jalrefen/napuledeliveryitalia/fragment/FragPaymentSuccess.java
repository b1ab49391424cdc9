/*
 * Shows a payment-success message built from two resource strings around the stored first and last
 * name, and sets the host toolbar with the PayPal title.
 */
package com.jalrefen.napuledeliveryitalia.fragment;

import android.content.Context;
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
import com.jalrefen.napuledeliveryitalia.helpers.PreferenceConnector;

public class FragPaymentSuccess extends Fragment {

    private Context mContext;


    private TextView txtPaymentSuccess;
    /**
     * Stops initViews from running again when the activity is created again for the same instance.
     */
    private boolean mAlreadyLoaded;
    private View rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused, so the message set in initViews persists.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_payment_success, container, false);
        }
        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Initialises once per instance, after a restore from saved state too, so the message and
        // the toolbar are set up again.
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            initViews();
        }
        if (mContext != null) {
            ((ActHome) mContext).setUpToolBar(new FragPaypal(), getResources().getString(R.string.paypal));
        }
    }

    public void initViews() {
        txtPaymentSuccess = rootView.findViewById(R.id.txtPaymentSuccess);

        // Concatenates the first string, the first name, the last name and the second string, each
        // separated by a single space; empty stored names leave doubled spaces.
        String mUserMsg = getResources().getString(R.string.str_payment_success_string_1) +
                " " +
                PreferenceConnector.readString(mContext, "KEY_USER_FIRST_NAME", "") +
                " " +
                PreferenceConnector.readString(mContext, "KEY_USER_LAST_NAME", "") +
                " " +
                getResources().getString(R.string.str_payment_success_string);

        txtPaymentSuccess.setText(mUserMsg);
        // The font comes from the application singleton.
        txtPaymentSuccess.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
    }
}
