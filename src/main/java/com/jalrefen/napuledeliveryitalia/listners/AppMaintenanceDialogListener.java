/*
 * Callback for a maintenance dialog, fired when its close button is pressed.
 */
package com.jalrefen.napuledeliveryitalia.listners;

public interface AppMaintenanceDialogListener {
    void onCloseBtnClick();
}
