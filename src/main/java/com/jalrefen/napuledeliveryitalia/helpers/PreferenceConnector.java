/*
 * Static wrappers over Android SharedPreferences that open the same private file on every call and
 * put or get one typed value. Writes use apply, so the in-memory copy changes at once and the file
 * is written in the background. A read right after a write therefore sees the new value.
 */
package com.jalrefen.napuledeliveryitalia.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's values in one SharedPreferences file. Writing a null String removes
 * the key, so a later read returns the default.
 */
public class PreferenceConnector {

    /**
     * Changing this name points every read and write at a different file. Values stored under the
     * old name would then no longer be read.
     */
    public static final String PREF_NAME = "NAPULE_DELIVERY_ITALIA_PREFERENCES";
    public static final int MODE = Context.MODE_PRIVATE;

    /**
     * Context.getSharedPreferences caches the instance per name, so calling this on every access
     * does not reload the file.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, MODE);
    }

    public static void writeString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Returns defValue when the key is absent. A key stored with another type makes getString
     * throw ClassCastException.
     */
    public static String readString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void writeInteger(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    /**
     * The same rule applies here: reading a key written by writeLong or writeFloat throws
     * ClassCastException instead of converting the value.
     */
    public static int readInteger(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void writeLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static long readLong(Context context, String key, long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }

    public static void writeFloat(Context context, String key, float value) {
        getPreferences(context).edit().putFloat(key, value).apply();
    }

    public static float readFloat(Context context, String key, float defValue) {
        return getPreferences(context).getFloat(key, defValue);
    }

    /**
     * Uses apply, so a failure to save is not reported to the caller.
     */
    public static void writeBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }
}
