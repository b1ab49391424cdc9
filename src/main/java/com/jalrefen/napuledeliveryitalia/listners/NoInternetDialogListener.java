/*
 * Callback for a no-connection dialog with separate close and retry actions.
 */
package com.jalrefen.napuledeliveryitalia.listners;

public interface NoInternetDialogListener {
    void onCloseBtnClick();
    void onRetryBtnClick();
}
