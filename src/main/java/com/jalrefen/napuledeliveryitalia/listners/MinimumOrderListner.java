/*
 * Callback fired when the user chooses to add items from the prompt.
 */
package com.jalrefen.napuledeliveryitalia.listners;

public interface MinimumOrderListner {
    void onClickAddItem();
}
