/*
 * A broadcast receiver that, on each broadcast, runs the app-wide connectivity check and passes
 * the result to a single static listener if one is set.
 */
package com.jalrefen.napuledeliveryitalia.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;

/**
 * Registered at runtime for CONNECTIVITY_ACTION; tells the listener set through
 * MyAndroidApp.setConnectivityListener whether the network is up.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Static, so every receiver instance shares one listener. While it is null, broadcasts are
     * ignored.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected());
        }
    }

    /**
     * The check runs on the application instance rather than the broadcast's context, so it can be
     * called without a receiver or context at hand.
     */
    public static boolean isConnected() {
        return CommonUtils.isConnectingToInternet(MyAndroidApp.getInstance());
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
