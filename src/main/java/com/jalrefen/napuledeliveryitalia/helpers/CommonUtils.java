/*
 * Static helpers shared by every screen, several of which keep state in static fields. The loader
 * and force-update dialogs are each held in one field so repeated calls don't stack copies.
 * Context-based helpers unwrap ContextWrapper chains to the Activity, so a themed wrapper of an
 * activity still reaches its window. User details are kept as strings through PreferenceConnector
 * under one fixed set of keys, written by setUserDetail and blanked by clearUserDetail. Time
 * helpers turn "HH:mm" or "HH:mm:ss" into seconds of the day, and date helpers give the input back
 * when parsing fails.
 */
package com.jalrefen.napuledeliveryitalia.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.android.material.snackbar.Snackbar;
import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.fragment.FragContactUs;
import com.jalrefen.napuledeliveryitalia.fragment.FragInvite;
import com.jalrefen.napuledeliveryitalia.model.DateTimeModel;
import com.jalrefen.napuledeliveryitalia.model.UserModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Shared helpers: network and GPS checks, the loader, snackbars, the stored user, keyboard,
 * force update, spannable texts, time and date formats and the Glide loaders.
 */
public class CommonUtils {

    public static final float LetterSpacing = 0.05f;
    /**
     * At most one loader is tracked. Because showLoader and dismissLoader both replace or clear
     * this reference, a dismissLoader call from any screen closes whichever loader is up.
     */
    private static Dialog mLoaderDialog;
    private static Dialog mForceUpdateDialog;
    /** The bookable dates of the last verifyOrder answer, read by FragConfirmOrder. */
    private static ArrayList<DateTimeModel> dateTimeDetailModelArrayList = new ArrayList<>();

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isGpsConnected(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network location provider is enough, so a device with only network
        // location on still returns true.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /*---------------- Loader ----------------*/

    public static void showLoader(Context context) {
        // A loader already showing for the same activity is reused, so nested calls don't stack
        // dialogs. Comparing unwrapped contexts treats a wrapper of that activity as the same one.
        // A single dismissLoader then closes it for every caller.
        if (mLoaderDialog != null && mLoaderDialog.isShowing() && mLoaderDialog.getContext() != null
                && unwrap(mLoaderDialog.getContext()) == unwrap(context)) {
            return;
        }
        // A loader shown on another activity is closed first, so the single reference never leaves
        // an untracked dialog behind.
        dismissLoader();
        try {
            mLoaderDialog = new Dialog(context, R.style.CustomDialogTheme);
            mLoaderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mLoaderDialog.setContentView(R.layout.dialog_loader);
            mLoaderDialog.setCancelable(false);
            mLoaderDialog.setCanceledOnTouchOutside(false);
            mLoaderDialog.show();
        } catch (Exception e) {
            // If building or showing the dialog fails, the reference is dropped so dismissLoader
            // has nothing stale to act on.
            mLoaderDialog = null;
        }
    }

    public static void dismissLoader() {
        try {
            if (mLoaderDialog != null && mLoaderDialog.isShowing()) {
                mLoaderDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
        // Cleared even when dismiss threw, so the next showLoader always builds a new dialog.
        mLoaderDialog = null;
    }

    private static Context unwrap(Context context) {
        // Follows getBaseContext until it reaches an Activity or a context that is not a wrapper.
        // The null and self-reference checks stop the loop on a wrapper with no further base.
        while (!(context instanceof Activity) && context instanceof android.content.ContextWrapper
                && ((android.content.ContextWrapper) context).getBaseContext() != null
                && ((android.content.ContextWrapper) context).getBaseContext() != context) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    /*---------------- Snackbar ----------------*/

    public static void showSnackbarWithoutView(String message, Context context) {
        // Defaults to type 0, the error color.
        showSnackbarWithoutView(message, context, 0);
    }

    /**
     * type 0 = error, 1 = success, 2 = info. Shown on the activity's content view; a context that
     * is not an activity gets a toast.
     */
    public static void showSnackbarWithoutView(String message, Context context, int type) {
        if (context == null) return;
        Context base = unwrap(context);
        // Application or service contexts, and activities without a content view, get a long toast
        // instead.
        if (!(base instanceof Activity) || ((Activity) base).findViewById(android.R.id.content) == null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            return;
        }
        // Any type other than 1 or 2 gets the error color; for example, 0 and 5 both give
        // colorSnackbarError.
        int colorRes = type == 1 ? R.color.colorSnackbarSuccess : type == 2 ? R.color.colorSnackbarInfo : R.color.colorSnackbarError;
        // Anchored on the activity's content view, so the snackbar appears at the bottom of the
        // window whichever fragment called it.
        Snackbar snackbar = Snackbar.make(((Activity) base).findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, colorRes));
        snackbar.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
        snackbar.show();
    }

    /*---------------- User ----------------*/

    public static void setUserDetail(Context context, UserModel user) {
        // Every field is written as the response carries it. The wallet balance is written only
        // when present, so a user record without it keeps the previously stored balance.
        PreferenceConnector.writeString(context, "KEY_USER_ID", user.getUserId());
        PreferenceConnector.writeString(context, "KEY_USER_FIRST_NAME", user.getFirstName());
        PreferenceConnector.writeString(context, "KEY_USER_LAST_NAME", user.getLastName());
        PreferenceConnector.writeString(context, "KEY_USER_EMAIL", user.getEmail());
        PreferenceConnector.writeString(context, "KEY_USER_ADDRESS", user.getLocation());
        PreferenceConnector.writeString(context, "KEY_USER_LATITUTE", user.getLatitute());
        PreferenceConnector.writeString(context, "KEY_USER_LONGITUTE", user.getLongitute());
        PreferenceConnector.writeString(context, "KEY_USER_PHONE", user.getPhone());
        PreferenceConnector.writeString(context, "KEY_USER_LOYALTY_POINT", user.getLoyaltyPoint());
        PreferenceConnector.writeString(context, "KEY_USER_PROFILE_IMAGE", user.getProfileImage());
        PreferenceConnector.writeString(context, "KEY_USER_REFER_CODE", user.getReferCode());
        if (user.getWalletBalance() != null) {
            PreferenceConnector.writeString(context, "KEY_WALLET_BALANCE", user.getWalletBalance());
        }
    }

    public static void clearUserDetail(Context context) {
        // The same twelve keys that setUserDetail writes. They are blanked rather than removed, so
        // reads with an empty default see what a fresh install sees. Device keys such as
        // DEVICE_TOKEN are kept.
        String[] keys = {"KEY_USER_ID", "KEY_USER_FIRST_NAME", "KEY_USER_LAST_NAME", "KEY_USER_EMAIL",
                "KEY_USER_ADDRESS", "KEY_USER_LATITUTE", "KEY_USER_LONGITUTE", "KEY_USER_PHONE",
                "KEY_USER_LOYALTY_POINT", "KEY_USER_PROFILE_IMAGE", "KEY_USER_REFER_CODE", "KEY_WALLET_BALANCE"};
        for (String key : keys) {
            PreferenceConnector.writeString(context, key, "");
        }
    }

    public static String getReferCode(Context context) {
        return PreferenceConnector.readString(context, "KEY_USER_REFER_CODE", "");
    }

    /**
     * Always a number as text ("0" when nothing usable is stored), since callers parse it.
     */
    public static String getWalletBalance(Context context) {
        // Float.parseFloat accepts surrounding whitespace, which is why the value is trimmed
        // before it is returned. An empty string or "12,50" fails to parse and gives "0".
        String balance = PreferenceConnector.readString(context, "KEY_WALLET_BALANCE", "");
        try {
            Float.parseFloat(balance);
            return balance.trim();
        } catch (Exception e) {
            return "0";
        }
    }

    public static void hideKeyboard(Context context) {
        Context base = unwrap(context);
        if (!(base instanceof Activity)) return;
        Activity activity = (Activity) base;
        View view = activity.getCurrentFocus();
        // Falls back to the decor view when nothing has focus, so there is still a window token
        // for closing the keyboard.
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /*---------------- Force update ----------------*/

    /**
     * Shows a dialog leading to the store page when version is newer than the app's versionName.
     */
    public static void forceUpdate(String version, final Context context) {
        // A missing or blank server version never triggers the dialog.
        if (version == null || version.trim().isEmpty()) return;
        String current;
        try {
            current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        // Only a strictly newer server version shows the dialog. For example, "1.2.10" against an
        // installed "1.2.9" compares 10 with 9 and counts as newer, while "1.2" against "1.2.0" is
        // equal.
        if (current == null || compareVersions(version.trim(), current) <= 0) return;
        // Keeps a second check from stacking another update dialog on the first.
        if (mForceUpdateDialog != null && mForceUpdateDialog.isShowing()) return;
        try {
            final Dialog dialog = new Dialog(context, R.style.CustomDialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_force_update);
            // Not cancelable, and the Update button never dismisses it, so the dialog stays up
            // after returning from the store page.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            ((TextView) dialog.findViewById(R.id.dialogUpdateTitle)).setTypeface(MyAndroidApp.getInstance().getBoldFont());
            Button btnUpdate = dialog.findViewById(R.id.btnDialogUpdate);
            btnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                    try {
                        context.startActivity(intent);
                    } catch (Exception ignored) {
                    }
                }
            });
            // Stored so that later calls see it in the isShowing check above.
            mForceUpdateDialog = dialog;
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Compares dot-separated parts as numbers from left to right, with missing parts counted as 0.
     * It returns at the first difference.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\."), pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? parseIntSafe(pa[i]) : 0;
            int vb = i < pb.length ? parseIntSafe(pb[i]) : 0;
            if (va != vb) return va < vb ? -1 : 1;
        }
        return 0;
    }

    private static int parseIntSafe(String s) {
        try {
            // Non-digits are removed first, so "2-beta" reads as 2. A part with no digits, such as
            // "rc", or one too large for an int, parses as 0.
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String gettingString(int resId) {
        // Reads through the application instance, so it works without a caller context.
        return MyAndroidApp.getInstance().getResources().getString(resId);
    }

    public static boolean isEmailValid(String email) {
        // A null address is not valid; anything else must match the platform's email pattern.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /*---------------- Spannable texts ----------------*/

    /** The clickable part opens the contact screen. */
    public static void setPizzeriaContactSpannableText(final Context context, TextView textView, String text, String clickText) {
        // The context must be ActHome, because the click casts it to switch content.
        setClickableText(context, textView, text, clickText, new Runnable() {
            @Override
            public void run() {
                ((ActHome) context).switchContent(new FragContactUs(), FragContactUs.class.getSimpleName(), true);
            }
        });
    }

    /** The clickable part opens the invite screen. */
    public static void setInviteSpannableText(final Context context, TextView textView, String text, String clickText) {
        setClickableText(context, textView, text, clickText, new Runnable() {
            @Override
            public void run() {
                ((ActHome) context).switchContent(new FragInvite(), FragInvite.class.getSimpleName(), true);
            }
        });
    }

    /** The clickable part opens Config.APPALL_URL in a browser. */
    public static void setCreditText(final Context context, TextView textView, String text, String clickText) {
        setClickableText(context, textView, text, clickText, new Runnable() {
            @Override
            public void run() {
                try {
                    // Failing to start a browser is swallowed, so the tap simply does nothing.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.APPALL_URL)));
                } catch (Exception ignored) {
                }
            }
        });
    }

    /** The text followed by the bold second part. */
    public static void setLoyaltyText(Context context, TextView textView, String text, String boldText) {
        String full = text + " " + boldText;
        SpannableString spannable = new SpannableString(full);
        // The bold span starts after the joining space. For example, "Points" and "120" give
        // "Points 120" with characters 7 to 10 in bold.
        spannable.setSpan(new StyleSpan(Typeface.BOLD), text.length() + 1, full.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }

    /**
     * Marks clickText inside text (or appended after it) as a link that runs action.
     */
    private static void setClickableText(final Context context, TextView textView, String text, String clickText, final Runnable action) {
        if (clickText == null || clickText.isEmpty()) {
            textView.setText(text);
            return;
        }
        // Only the first occurrence of clickText becomes a link.
        int start = text.indexOf(clickText);
        String full = text;
        // When clickText is not found it is appended after a space. For example, "Contact us" with
        // "here" gives "Contact us here", with the span covering 11 to 15.
        if (start < 0) {
            full = text + " " + clickText;
            start = text.length() + 1;
        }
        SpannableString spannable = new SpannableString(full);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                action.run();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Set after super, so the primary color and underline replace the default link
                // style.
                ds.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
                ds.setUnderlineText(true);
            }
        }, start, start + clickText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
        // Without LinkMovementMethod the TextView never passes taps to the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /*---------------- Times and dates ----------------*/

    /**
     * Seconds of the day of "HH:mm" or "HH:mm:ss", or -1 when it can't be read.
     */
    private static int toSeconds(String time) {
        if (time == null) return -1;
        String[] parts = time.trim().split(":");
        if (parts.length < 2) return -1;
        try {
            // For example, "18:30" gives 18*3600 + 30*60 = 66600, and "18:30:15" gives 66615.
            int seconds = Integer.parseInt(parts[0].trim()) * 3600 + Integer.parseInt(parts[1].trim()) * 60;
            if (parts.length > 2) seconds += Integer.parseInt(parts[2].trim());
            return seconds;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * True when time is at or after startTime (the window has opened).
     */
    public static boolean checkBeforeTime(String startTime, String time) {
        int start = toSeconds(startTime), t = toSeconds(time);
        // Unreadable start or time values give false.
        return start >= 0 && t >= 0 && start <= t;
    }

    /**
     * True when time is at or before endTime (the window has not closed). An end of "00:00"
     * means midnight at the end of the day.
     */
    public static boolean checkAfterTime(String endTime, String time) {
        int end = toSeconds(endTime), t = toSeconds(time);
        // An end of "00:00" or "00:00:00" becomes 86400, so "23:59" (86340) still counts as inside
        // the window.
        if (end == 0) end = 24 * 3600;
        return end >= 0 && t >= 0 && t <= end;
    }

    /**
     * 1 when time1 is after time2, 0 when equal, -1 when before (or either can't be read).
     */
    public static int compareTwoTime(String time1, String time2) {
        int t1 = toSeconds(time1), t2 = toSeconds(time2);
        // Unreadable input gives the same -1 as "before", so callers can't tell the two cases
        // apart.
        if (t1 < 0 || t2 < 0) return -1;
        return Integer.compare(t1, t2);
    }

    public static ArrayList<DateTimeModel> getDateTimeDetailModelArrayList() {
        return dateTimeDetailModelArrayList;
    }

    public static void setDateTimeDetailModelArrayList(ArrayList<DateTimeModel> list) {
        // A null list is replaced by an empty one, so the getter never returns null. The given
        // list itself is stored, not copied.
        dateTimeDetailModelArrayList = list == null ? new ArrayList<DateTimeModel>() : list;
    }

    /**
     * Reformats date from inputFormat to outputFormat (English names, e.g. "hh:mm a" gives
     * "06:30 PM"); the input comes back unchanged when it can't be read.
     */
    public static String getFormattedDate(String date, String inputFormat, String outputFormat) {
        return formatDate(date, inputFormat, outputFormat, Locale.ENGLISH);
    }

    /**
     * Like getFormattedDate with Italian month and day names, e.g. "17 dicembre 2026".
     */
    public static String getFormattedDateInItalian(String date, String inputFormat, String outputFormat) {
        return formatDate(date, inputFormat, outputFormat, Locale.ITALIAN);
    }

    private static String formatDate(String date, String inputFormat, String outputFormat, Locale outLocale) {
        // A null date gives an empty string rather than the input.
        if (date == null) return "";
        try {
            // Input is parsed with English names and strictly, so "31/02/2026" with "dd/MM/yyyy"
            // fails. A bad pattern throws IllegalArgumentException; both cases return the date
            // unchanged.
            SimpleDateFormat in = new SimpleDateFormat(inputFormat, Locale.ENGLISH);
            in.setLenient(false);
            return new SimpleDateFormat(outputFormat, outLocale).format(in.parse(date));
        } catch (ParseException | IllegalArgumentException e) {
            return date;
        }
    }

    /*---------------- Glide ----------------*/

    public static void loadImageWithGlide(ImageView imageView, String url, Context context) {
        try {
            // The placeholder shows while loading and on error. Exceptions from Glide, such as one
            // for a destroyed activity, are swallowed and leave the ImageView as it was.
            Glide.with(context).load(url).placeholder(R.drawable.core_img_placeholder)
                    .error(R.drawable.core_img_placeholder).into(imageView);
        } catch (Exception ignored) {
        }
    }

    public static void loadRoundCornerImageWithGlide(ImageView imageView, String url, Context context) {
        // Radius 16 is in pixels, as RoundedCorners takes it; the product variant uses 24.
        loadRounded(imageView, url, context, 16);
    }

    public static void loadRoundCornerImageWithGlideInProduct(ImageView imageView, String url, Context context) {
        loadRounded(imageView, url, context, 24);
    }

    private static void loadRounded(ImageView imageView, String url, Context context, int radius) {
        try {
            // CenterCrop runs before RoundedCorners, so the corners are rounded on the cropped
            // bitmap that fills the view.
            Glide.with(context).load(url).transform(new CenterCrop(), new RoundedCorners(radius))
                    .placeholder(R.drawable.core_img_placeholder).error(R.drawable.core_img_placeholder).into(imageView);
        } catch (Exception ignored) {
        }
    }
}
