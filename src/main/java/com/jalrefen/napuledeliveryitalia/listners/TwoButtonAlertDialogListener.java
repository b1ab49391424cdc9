/*
 * Callback for a two-button dialog, with one method per button.
 */
package com.jalrefen.napuledeliveryitalia.listners;

public interface TwoButtonAlertDialogListener {
    void onYesBtnClick();
    void onNoBtnClick();
}
