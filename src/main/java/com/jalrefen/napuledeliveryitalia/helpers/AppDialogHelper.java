/*
 * Builds the app's dialogs from layouts through createDialog, which applies the shared theme,
 * drops the title bar and ties back-press and outside-touch cancelling to one flag. Button taps
 * dismiss the dialog first and then call the listener or act; the no-internet Retry button is the
 * one that leaves its dialog open. The no-internet dialog is the only one held in a static field,
 * so showNoInternetDialog and dismissNoInternetDialog share that reference across screens. The two
 * payment dialogs pop the back stack of the given context, so that context must be a
 * FragmentActivity.
 */
package com.jalrefen.napuledeliveryitalia.helpers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.listners.AppMaintenanceDialogListener;
import com.jalrefen.napuledeliveryitalia.listners.DialogListViewListener;
import com.jalrefen.napuledeliveryitalia.listners.MinimumOrderListner;
import com.jalrefen.napuledeliveryitalia.listners.NoInternetDialogListener;
import com.jalrefen.napuledeliveryitalia.listners.TwoButtonAlertDialogListener;
import com.jalrefen.napuledeliveryitalia.model.TimeModel;

import java.util.ArrayList;

/**
 * The app's dialogs, each on its own layout. The payment ones are instance methods.
 */
public class AppDialogHelper {

    /**
     * Static so that a call from any screen can see whether the dialog is already up. The field
     * holds the dialog, and through it its context, until dismissNoInternetDialog clears it.
     */
    private static Dialog mNoInternetDialog;

    /**
     * One flag controls both the back press and outside touches. The maintenance, no-internet and
     * payment-failed dialogs pass false, so only their buttons close them.
     */
    private static Dialog createDialog(Context context, int layoutId, boolean cancelable) {
        Dialog dialog = new Dialog(context, R.style.CustomDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }

    private static void setTitle(Dialog dialog, int id, String title) {
        TextView txtTitle = dialog.findViewById(id);
        // The id must exist in the dialog's layout, because the view is used without a null check.
        txtTitle.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        txtTitle.setText(title);
    }

    public static void showAppInMaintenanceDialog(Context context, final AppMaintenanceDialogListener listener) {
        final Dialog dialog = createDialog(context, R.layout.dialog_maintenance, false);
        dialog.findViewById(R.id.btnMaintenanceClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the listener runs, so the listener can open another dialog or
                // close the screen.
                dialog.dismiss();
                listener.onCloseBtnClick();
            }
        });
        dialog.show();
    }

    /**
     * Only one no-internet dialog is shown at a time. Retry leaves it open: the listener closes it
     * with dismissNoInternetDialog once the network is back.
     */
    public static void showNoInternetDialog(Context context, final NoInternetDialogListener listener) {
        // An early return keeps the first caller's listener wired; a listener passed while the
        // dialog is showing is never used.
        if (mNoInternetDialog != null && mNoInternetDialog.isShowing()) return;
        final Dialog dialog = createDialog(context, R.layout.dialog_no_internet, false);
        dialog.findViewById(R.id.btnNoInternetClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through dismissNoInternetDialog rather than dialog.dismiss so that the
                // static reference is cleared as well.
                dismissNoInternetDialog();
                listener.onCloseBtnClick();
            }
        });
        dialog.findViewById(R.id.btnNoInternetRetry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRetryBtnClick();
            }
        });
        // Stored before show. A stored dialog that was closed some other way does not block a new
        // one, because the check at the top also tests isShowing.
        mNoInternetDialog = dialog;
        dialog.show();
    }

    public static void dismissNoInternetDialog() {
        // Errors from dismiss are swallowed, and the reference is cleared either way so the next
        // show starts fresh.
        try {
            if (mNoInternetDialog != null && mNoInternetDialog.isShowing()) {
                mNoInternetDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
        mNoInternetDialog = null;
    }

    public static void showDialogWithTwoButton(Context context, String title, String message, String noText,
                                               String yesText, final TwoButtonAlertDialogListener listener) {
        // Cancelable, so a back press or an outside touch closes it without calling either
        // listener method.
        final Dialog dialog = createDialog(context, R.layout.dialog_two_button, true);
        setTitle(dialog, R.id.dialogTwoBtnTitle, title);
        ((TextView) dialog.findViewById(R.id.dialogTwoBtnMessage)).setText(message);
        Button btnNo = dialog.findViewById(R.id.btnDialogNo);
        Button btnYes = dialog.findViewById(R.id.btnDialogYes);
        btnNo.setText(noText);
        btnYes.setText(yesText);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onNoBtnClick();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onYesBtnClick();
            }
        });
        dialog.show();
    }

    /**
     * The button (okText) closes the popup and asks the listener to add items.
     */
    public static void showMinimumOrderPopup(Context context, String title, String message, String okText,
                                             final MinimumOrderListner listener) {
        // Cancelable as well: closing it by back press or outside touch does not call
        // onClickAddItem.
        final Dialog dialog = createDialog(context, R.layout.dialog_minimum_order, true);
        setTitle(dialog, R.id.dialogMinimumOrderTitle, title);
        ((TextView) dialog.findViewById(R.id.dialogMinimumOrderMessage)).setText(message);
        Button btnOk = dialog.findViewById(R.id.btnMinimumOrderOk);
        btnOk.setText(okText);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClickAddItem();
            }
        });
        dialog.show();
    }

    /**
     * A list of choices; a tap closes the dialog and reports the position.
     */
    public static void showAlertDialog(Context context, ArrayList<String> items, String title,
                                       final DialogListViewListener listener) {
        final Dialog dialog = createDialog(context, R.layout.dialog_list, true);
        setTitle(dialog, R.id.dialogListTitle, title);
        ListView listView = dialog.findViewById(R.id.dialogListView);
        // Each string is shown in txtDialogListItem of dialog_list_item. The position reported to
        // the listener indexes into items.
        listView.setAdapter(new ArrayAdapter<>(context, R.layout.dialog_list_item, R.id.txtDialogListItem, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                listener.onSelectItem(position);
            }
        });
        dialog.show();
    }

    /**
     * Like showAlertDialog, listing the slots' delivery times.
     */
    public static void showAlertDialogForTime(Context context, ArrayList<TimeModel> times, String title,
                                              DialogListViewListener listener) {
        // Item i is the delivery time of times.get(i), so the caller can look up the reported
        // position in the same times list.
        ArrayList<String> items = new ArrayList<>();
        for (TimeModel time : times) {
            items.add(time.getDeliveryTime());
        }
        showAlertDialog(context, items, title, listener);
    }

    public static void showGpsAlertDialog(final Context context) {
        // Neither button reports back to the caller, so the caller learns nothing of the user's
        // choice.
        final Dialog dialog = createDialog(context, R.layout.dialog_gps, true);
        dialog.findViewById(R.id.btnGpsCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btnGpsSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // If the settings screen can't be started, the error is swallowed and the dialog
                // stays closed.
                try {
                    context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                } catch (Exception ignored) {
                }
            }
        });
        dialog.show();
    }

    /**
     * The failed-payment dialog; OK goes back to the screen before the payment.
     */
    public void showDialogWithSingleButton(final Context context, String title) {
        // Not cancelable, so OK is the only way out, and it always pops the back stack.
        final Dialog dialog = createDialog(context, R.layout.dialog_payment_failed, false);
        setTitle(dialog, R.id.dialogPaymentFailedTitle, title);
        dialog.findViewById(R.id.btnPaymentFailedOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((FragmentActivity) context).getSupportFragmentManager().popBackStack();
            }
        });
        dialog.show();
    }

    /**
     * Asks before leaving a payment; yes goes back to the screen before it.
     */
    public void showDialogWithDoubleButton(final Context context, String title) {
        // Cancelable: a back press or an outside touch acts like No and keeps the payment screen.
        final Dialog dialog = createDialog(context, R.layout.dialog_leave_payment, true);
        setTitle(dialog, R.id.dialogLeavePaymentTitle, title);
        dialog.findViewById(R.id.btnLeavePaymentNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btnLeavePaymentYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((FragmentActivity) context).getSupportFragmentManager().popBackStack();
            }
        });
        dialog.show();
    }
}
