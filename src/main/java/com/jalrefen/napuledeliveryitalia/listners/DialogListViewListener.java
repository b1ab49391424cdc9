/*
 * Callback reporting which list position a dialog's user selected.
 */
package com.jalrefen.napuledeliveryitalia.listners;

public interface DialogListViewListener {
    void onSelectItem(int position);
}
