/*
 * The application stores itself in a static field in onCreate, so getInstance returns it anywhere
 * after app start. It also holds the chosen store's id and name as public strings that start
 * empty. The five fonts are system typefaces created on first request and cached for later calls.
 * setConnectivityListener forwards a listener to ConnectivityReceiver's static field.
 */
package com.jalrefen.napuledeliveryitalia.app;

import android.app.Application;
import android.graphics.Typeface;

import com.jalrefen.napuledeliveryitalia.helpers.ConnectivityReceiver;

/**
 * The application: holds the chosen store (managerId, managerName), the fonts taken from the
 * machine's typefaces and the connectivity listener.
 */
public class MyAndroidApp extends Application {

    private static MyAndroidApp mInstance;
    /**
     * These are plain shared fields: anyone can overwrite them. CartDetailAdapter, for example,
     * reads managerId when it opens a product.
     */
    public String managerId = "";
    public String managerName = "";
    private Typeface boldFont, lightFont, mediumFont, regularFont, robotoRegularFont;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized MyAndroidApp getInstance() {
        return mInstance;
    }

    /**
     * The listener goes into a static field, so setting a new one replaces the previous one.
     */
    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }

    public Typeface getBoldFont() {
        // Each getter creates its typeface only when the cached field is still null, then returns
        // that same object.
        if (boldFont == null) boldFont = Typeface.create("sans-serif", Typeface.BOLD);
        return boldFont;
    }

    public Typeface getLightFont() {
        if (lightFont == null) lightFont = Typeface.create("sans-serif-light", Typeface.NORMAL);
        return lightFont;
    }

    public Typeface getMediumFont() {
        if (mediumFont == null) mediumFont = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        return mediumFont;
    }

    public Typeface getRegularFont() {
        if (regularFont == null) regularFont = Typeface.create("sans-serif", Typeface.NORMAL);
        return regularFont;
    }

    public Typeface getRobotoRegularFont() {
        // The "roboto" family name is resolved by the system's font lookup.
        if (robotoRegularFont == null) robotoRegularFont = Typeface.create("roboto", Typeface.NORMAL);
        return robotoRegularFont;
    }
}
