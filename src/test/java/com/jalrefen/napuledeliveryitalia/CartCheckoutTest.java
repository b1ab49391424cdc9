/*
 * Robolectric tests that drive the cart and a cash checkout through ActHome's real screens against
 * the in-JVM StubServer. Each test builds its cart with cartWithMargherita, which writes the user
 * id, launches home, loads a store, adds Margherita from its detail screen and opens the cart. The
 * test then taps views, asserting both on shown texts and on what StubServer recorded: cart rows
 * keyed by the device id, orders, discount history and wallet transactions. verify, pickOnMap and
 * pickRow move through the confirm screen, map and list dialogs, and StubServer.setFailure makes
 * chosen calls fail.
 */
package com.jalrefen.napuledeliveryitalia;

import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.activity.ActLoginSignup;
import com.jalrefen.napuledeliveryitalia.fragment.FragAddressMap;
import com.jalrefen.napuledeliveryitalia.fragment.FragConfirmOrder;
import com.jalrefen.napuledeliveryitalia.fragment.FragHome;
import com.jalrefen.napuledeliveryitalia.fragment.FragOrderSummary;
import com.jalrefen.napuledeliveryitalia.fragment.FragProductDetail;
import com.jalrefen.napuledeliveryitalia.fragment.FragSearchRestaurant;
import com.jalrefen.napuledeliveryitalia.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.model.DateTimeModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart (FragOrderSummary) and a cash order (FragConfirmOrder, FragAddressMap). */
public class CartCheckoutTest extends AppTestBase {

    /**
     * One Margherita makes a 5.00 € cart, under the 10.00 € minimum, so tapping order shows the
     * popup and the cart stays on screen.
     */
    @Test
    public void cartUnderMinimumShowsPopupAndDoesNotVerify() {
        ActHome home = cartWithMargherita(1);
        FragOrderSummary summary = waitForFragment(home, FragOrderSummary.class);
        assertEquals("5.00 €", text(summary.getView(), R.id.orderSummary_txtTotalData));
        summary.getView().findViewById(R.id.orderSummary_txtOrder).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertTrue(screenText(popup.getWindow().getDecorView()).contains("L'ordine minimo è di 10.00 €"));
        // Runs any queued main-looper work before checking that no later screen has replaced the
        // cart.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visibleFragment(home) instanceof FragOrderSummary);
    }

    @Test
    public void removingLastItemShowsEmptyCart() {
        ActHome home = cartWithMargherita(1);
        FragOrderSummary summary = waitForFragment(home, FragOrderSummary.class);
        // row() lays the list out first, since a ListView has no child views until layout.
        View row = row(summary.getView().findViewById(R.id.listview_cartItemContainer), 0);
        assertEquals("Margherita (Normale)", text(row, R.id.cartDetail_txtName));
        row.findViewById(R.id.cartDetail_txtRemove).performClick();
        // Removal is asynchronous, so the wait is on the empty-cart layout. The cart detail, the
        // badge and the server cart are then checked as emptied.
        waitUntil(() -> summary.getView().findViewById(R.id.linearNoRecordInCart).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, summary.getView().findViewById(R.id.linearCartDetail).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.txtCartCount).getVisibility());
        assertTrue(StubServer.getCart(deviceId(home)).isEmpty());
    }

    /**
     * Edit reopens the product detail for the existing row. One plus tap and add then update that
     * same cart_id, giving quantity 2 at 2 × 5.00 = 10.00, not a second row.
     */
    @Test
    public void editingAnItemUpdatesTheServerCartAndTheTotal() {
        ActHome home = cartWithMargherita(1);
        FragOrderSummary summary = waitForFragment(home, FragOrderSummary.class);
        String cartId = str(StubServer.getCart(deviceId(home)).get(0), "cart_id");
        row(summary.getView().findViewById(R.id.listview_cartItemContainer), 0).findViewById(R.id.cartDetail_txtEdit).performClick();
        FragProductDetail detail = waitForFragment(home, FragProductDetail.class);
        waitUntil(() -> text(detail.getView(), R.id.productDetail_txtName).equals("Margherita"));
        assertEquals("1", text(detail.getView(), R.id.productDetail_txtQty));
        detail.getView().findViewById(R.id.productDetail_txtPlus).performClick();
        detail.getView().findViewById(R.id.productDetail_txtAddToCart).performClick();
        // Comparing against summary makes the wait end only on a newly shown cart screen. The old
        // one still shows 5.00 €.
        waitUntil(() -> visibleFragment(home) instanceof FragOrderSummary && visibleFragment(home) != summary
                && "10.00 €".equals(text(visibleFragment(home).getView(), R.id.orderSummary_txtTotalData)));
        assertEquals(1, StubServer.getCart(deviceId(home)).size());
        JsonObject item = StubServer.getCart(deviceId(home)).get(0);
        assertEquals(cartId, str(item, "cart_id"));
        assertEquals("2", str(item, "quantity"));
        assertEquals("10.00", str(item, "total_price"));
    }

    @Test
    public void orderWithoutLoginOpensLogin() {
        // With the user id written as empty, tapping order starts ActLoginSignup and finishes
        // home.
        ActHome home = cartWithMargherita(2, "");
        waitForFragment(home, FragOrderSummary.class).getView().findViewById(R.id.orderSummary_txtOrder).performClick();
        assertEquals(ActLoginSignup.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    /**
     * Worked totals: 4 × 5.00 = 20.00 subtotal plus 2.00 delivery gives 22.00. The code takes 2.00
     * and the wallet 5.00, so 22.00 − 2.00 − 5.00 = 15.00 is shown and sent.
     */
    @Test
    public void cashOrderWithPercentCodeAndWalletIsRecorded() {
        ActHome home = cartWithMargherita(4);
        FragConfirmOrder confirm = verify(home);
        View v = confirm.getView();
        assertEquals("Contanti", text(v, R.id.txtPaymentMethodString));
        assertEquals("22.00 €", text(v, R.id.txtButtonTotalPrice));
        ((EditText) v.findViewById(R.id.edtYouHaveDiscountCode)).setText("PIZZA10");
        v.findViewById(R.id.btnApplyDiscountCode).performClick();
        // The code is checked by the server, so the wait is for the remove-code row. The wallet
        // amount needs no server call, and its total is asserted straight after the tap.
        waitUntil(() -> v.findViewById(R.id.linearRemoveCode).getVisibility() == View.VISIBLE);
        assertEquals("-2.00 €", text(v, R.id.txtDiscountData));
        ((EditText) v.findViewById(R.id.edtUseWalletAmount)).setText("5");
        v.findViewById(R.id.btnApplyWalletAmount).performClick();
        assertEquals("15.00 €", text(v, R.id.txtButtonTotalPrice));
        ((EditText) v.findViewById(R.id.edtNotesOrder)).setText("Citofono Rossi");
        v.findViewById(R.id.relativeSendtheOrder).performClick();

        // The thank-you dialog shows once the order is posted. Every record below is read after
        // it.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Grazie!"));
        assertEquals(1, StubServer.getOrders().size());
        JsonObject order = StubServer.getOrders().get(0);
        assertEquals("15.00", str(order, "total_price"));
        assertEquals("2.00", str(order, "delivery_price"));
        assertEquals("2.00", str(order, "discount_price"));
        assertEquals("5.00", str(order, "wallet_amount"));
        assertEquals("Cash", str(order, "payment_type"));
        assertEquals("Home Delivery", str(order, "order_type"));
        assertEquals("Citofono Rossi", str(order, "notes"));
        JsonObject code = StubServer.getDiscountHistory().get(0);
        assertEquals("PIZZA10", str(code, "code"));
        assertEquals("used", str(code, "status"));
        // The wallet balance left is 15.00 after the 5.00 debit, and the latest transaction is
        // that DEDUCT of 5.00.
        assertEquals("15.00", str(StubServer.findUserByEmail("mario.rossi@example.it"), "wallet_balance"));
        JsonObject debit = StubServer.getWalletTransactions().get(StubServer.getWalletTransactions().size() - 1);
        assertEquals("DEDUCT", str(debit, "type"));
        assertEquals("5.00", str(debit, "amount"));
        assertTrue(StubServer.getCart(deviceId(home)).isEmpty());

        // After the thank-you, the app moves to restaurant search with the dialog closed, the
        // stored cart cleared and the badge hidden.
        waitForFragment(home, FragSearchRestaurant.class);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", PreferenceConnector.readString(home, "KEY_CART_JSON_ARRAY", ""));
        assertEquals(View.GONE, home.findViewById(R.id.txtCartCount).getVisibility());
    }

    /**
     * Under the it-rIT qualifiers, the order's total_price followed by " €" must equal the button
     * text. This checks that the sent amount and the shown amount are formatted alike.
     */
    @Test
    @Config(qualifiers = "it-rIT")
    public void cashOrderOnAnItalianDeviceHoldsTheShownTotal() {
        ActHome home = cartWithMargherita(4);
        View v = verify(home).getView();
        String shown = text(v, R.id.txtButtonTotalPrice);
        v.findViewById(R.id.relativeSendtheOrder).performClick();
        waitUntil(() -> StubServer.getOrders().size() == 1);
        assertEquals(shown, str(StubServer.getOrders().get(0), "total_price") + " €");
    }

    /**
     * Pickup drops the 2.00 fee, giving 20.00. Choosing a time or a date afterwards switches back
     * to home delivery at 22.00, and the posted order keeps the date and time the screen shows.
     */
    @Test
    public void changingTimeOrDateRebuildsTheFeeAndKeepsTheShownSlot() {
        ActHome home = cartWithMargherita(4);
        View v = verify(home).getView();
        PaymentTest.pick(v.findViewById(R.id.relativeCheckout), "Ritiro io");
        assertEquals("20.00 €", text(v, R.id.txtButtonTotalPrice));
        pickRow(v.findViewById(R.id.relativeBookTime), -1); // another time: back to home delivery, with its fee
        assertEquals("Consegna a domicilio", text(v, R.id.txtCheckoutString));
        assertEquals("22.00 €", text(v, R.id.txtButtonTotalPrice));

        PaymentTest.pick(v.findViewById(R.id.relativeCheckout), "Ritiro io");
        pickRow(v.findViewById(R.id.relativeBookDate), 1); // another date: its first slot, home delivery again
        assertEquals("22.00 €", text(v, R.id.txtButtonTotalPrice));
        v.findViewById(R.id.relativeSendtheOrder).performClick();
        waitUntil(() -> StubServer.getOrders().size() == 1);
        JsonObject order = StubServer.getOrders().get(0);
        assertEquals("Home Delivery", str(order, "order_type"));
        assertEquals("2.00", str(order, "delivery_price"));
        assertEquals("22.00", str(order, "total_price"));
        assertEquals(text(v, R.id.txtBookDateString), str(order, "book_date"));
        assertEquals(text(v, R.id.txtBookTimeString), str(order, "delivery_time"));
        // book_time is the shown slot with ":00" seconds appended, while delivery_time is the slot
        // as shown.
        assertEquals(text(v, R.id.txtBookTimeString) + ":00", str(order, "book_time"));
    }

    /**
     * An unknown code and a wallet amount over the balance are both refused with a message. After
     * a send tap, no order or discount use is recorded.
     */
    @Test
    public void unknownCodeAndWalletOverBalanceAreRefused() {
        ActHome home = cartWithMargherita(4);
        FragConfirmOrder confirm = verify(home);
        View v = confirm.getView();
        ((EditText) v.findViewById(R.id.edtYouHaveDiscountCode)).setText("NOPE");
        v.findViewById(R.id.btnApplyDiscountCode).performClick();
        waitForText(home, "Codice sconto non valido");
        // The discount row stays hidden, so the 22.00 € total is left unchanged.
        assertEquals(View.GONE, v.findViewById(R.id.relativeDiscount).getVisibility());

        ((EditText) v.findViewById(R.id.edtUseWalletAmount)).setText("25");
        v.findViewById(R.id.btnApplyWalletAmount).performClick();
        waitForText(home, "L'importo supera il saldo del tuo portafoglio");
        assertEquals("22.00 €", text(v, R.id.txtButtonTotalPrice));
        v.findViewById(R.id.relativeSendtheOrder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StubServer.getOrders().isEmpty());
        assertTrue(StubServer.getDiscountHistory().isEmpty());
    }

    /**
     * Each pickOnMap returns to the same confirm screen with a new point. The Napoli point costs
     * 3.50, giving 20.00 + 3.50 = 23.50. The Caserta point lies outside, so the fee row hides and
     * sending is refused.
     */
    @Test
    public void mapAddressChangesDeliveryPriceAndOutsideIsRefused() {
        ActHome home = cartWithMargherita(4);
        FragConfirmOrder confirm = verify(home);
        View v = confirm.getView();
        assertEquals("2.00 €", text(v, R.id.txtDeliveryData));

        pickOnMap(home, confirm, "40.853000", "14.272000", "Piazza Garibaldi, 80142 Napoli NA, Italia");
        waitUntil(() -> "3.50 €".equals(text(v, R.id.txtDeliveryData)));
        assertEquals("23.50 €", text(v, R.id.txtButtonTotalPrice));
        assertEquals("Piazza Garibaldi, 80142 Napoli NA, Italia", text(v, R.id.edtDeliveryPointData));

        pickOnMap(home, confirm, "41.073000", "14.327000", "Piazza Carlo di Borbone, 81100 Caserta CE, Italia");
        waitUntil(() -> v.findViewById(R.id.relativeDeliveryPrice).getVisibility() == View.GONE);
        assertEquals("20.00 €", text(v, R.id.txtButtonTotalPrice));
        v.findViewById(R.id.relativeSendtheOrder).performClick();
        waitForText(home, "Il tuo indirizzo non è servito");
        assertTrue(StubServer.getOrders().isEmpty());
    }

    /**
     * The cart stays on screen when verifyOrder fails and when reloading the cart fails. A request
     * failing after the cart screen was left must not change the server cart's single row.
     */
    @Test
    public void failingCartCallsAndLeavingTheCartEarlyKeepIt() {
        ActHome home = cartWithMargherita(4);
        StubServer.setFailure("verifyOrder", 500);
        waitForFragment(home, FragOrderSummary.class).getView().findViewById(R.id.orderSummary_txtOrder).performClick();
        waitAWhile();
        assertTrue(visibleFragment(home) instanceof FragOrderSummary);
        StubServer.setFailure("getCartItem", 500);
        home.findViewById(R.id.layoutCart).performClick();
        waitAWhile();
        assertTrue(visibleFragment(home) instanceof FragOrderSummary);
        StubServer.setFailure("getCartItem", -1); // the cart's request fails once the user has left it
        openAndLeave(home, new FragOrderSummary());
        waitAWhile();
        assertEquals(1, StubServer.getCart(deviceId(home)).size());
    }

    /**
     * The confirm screen stays up when the discount and order calls fail. A fresh confirm screen,
     * opened with an emptied stored payment list, still opens and posts nothing.
     */
    @Test
    public void checkoutSurvivesFailingCallsAndOpensWithoutAStoredPaymentList() {
        ActHome home = cartWithMargherita(4);
        View v = verify(home).getView();
        StubServer.setFailure("getDiscountPrice", 500);
        ((EditText) v.findViewById(R.id.edtYouHaveDiscountCode)).setText("PIZZA10");
        v.findViewById(R.id.btnApplyDiscountCode).performClick();
        StubServer.setFailure("postOrderByUser", 500);
        PaymentTest.pick(v.findViewById(R.id.relativePaymentMethod), "Carta di credito");
        v.findViewById(R.id.relativeSendtheOrder).performClick();
        waitAWhile();
        assertTrue(visibleFragment(home) instanceof FragConfirmOrder);

        // a start that never stored the payment list: the screen opens and the server refuses the order
        StubServer.setFailure("postOrderByUser", 0);
        PreferenceConnector.writeString(home, "KEY_PAYMENT_LIST_JSON", "");
        // Popping back returns to the cart, so verify can tap order again and open a new confirm
        // screen.
        home.getSupportFragmentManager().popBackStackImmediate();
        verify(home).getView().findViewById(R.id.relativeSendtheOrder).performClick();
        waitAWhile();
        assertTrue(StubServer.getOrders().isEmpty());
    }

    /**
     * A day with no slots is put in front of the dates, and a new confirm screen is opened with
     * the same arguments. The list is now closed, day 0, day 1, and so on. If the closed day were
     * listed, row 1 would be day 0; with it left out, row 1 is the original second day and its
     * first slot.
     */
    @Test
    public void dayWithoutSlotsIsLeftOutOfTheDates() {
        ActHome home = cartWithMargherita(4);
        FragConfirmOrder confirm = verify(home);
        ArrayList<DateTimeModel> days = CommonUtils.getDateTimeDetailModelArrayList();
        String second = days.get(1).getDate(), secondSlot = days.get(1).getTimeList().get(0).getDeliveryTime();
        days.add(0, new Gson().fromJson("{\"date\":\"01-01-2000\",\"time_list\":[]}", DateTimeModel.class)); // a closed day
        FragConfirmOrder again = new FragConfirmOrder();
        again.setArguments(confirm.getArguments());
        home.switchContent(again, "FragConfirmOrder", true);
        waitUntil(() -> visibleFragment(home) == again);
        View v = again.getView();
        pickRow(v.findViewById(R.id.relativeBookDate), 1);
        assertEquals(second, text(v, R.id.txtBookDateString));
        assertEquals(secondSlot, text(v, R.id.txtBookTimeString));
    }

    /**
     * At store 22, the 23:30 slot costs 0.00 and 12:30 costs 1.50. Moving the point 2.5 km away
     * must then give 2.50, not a fee kept from the free slot.
     */
    @Test
    public void feeRememberedByFreeShippingDoesNotOutliveIt() {
        ActHome home = cartWithMargherita(3, "1", "1101", "105", "22"); // free delivery after 22:00 there
        waitForFragment(home, FragOrderSummary.class).getView().findViewById(R.id.orderSummary_txtOrder).performClick();
        FragConfirmOrder confirm = waitForFragment(home, FragConfirmOrder.class);
        View v = confirm.getView();
        pickRow(v.findViewById(R.id.relativeBookDate), 1); // a day with every slot
        pickRow(v.findViewById(R.id.relativeBookTime), -1); // 23:30
        assertEquals("0.00 €", text(v, R.id.txtDeliveryData));
        pickRow(v.findViewById(R.id.relativeBookTime), 0); // 12:30
        assertEquals("1.50 €", text(v, R.id.txtDeliveryData));
        pickOnMap(home, confirm, "40.850920", "14.258240", "Piazza Dante, 80135 Napoli NA, Italia"); // 2.5 km away
        waitUntil(() -> "2.50 €".equals(text(v, R.id.txtDeliveryData)));
    }

    /**
     * Pickup gives 20.00, and the code leaves 18.00. A wallet amount of 20 is capped at 18.00, so
     * the total is 0.00 and the order records wallet 18.00 with total 0.00.
     */
    @Test
    public void walletAmountOverTheTotalIsCappedAtIt() {
        ActHome home = cartWithMargherita(4);
        View v = verify(home).getView();
        PaymentTest.pick(v.findViewById(R.id.relativeCheckout), "Ritiro io");
        ((EditText) v.findViewById(R.id.edtYouHaveDiscountCode)).setText("PIZZA10");
        v.findViewById(R.id.btnApplyDiscountCode).performClick();
        waitUntil(() -> v.findViewById(R.id.linearRemoveCode).getVisibility() == View.VISIBLE);
        ((EditText) v.findViewById(R.id.edtUseWalletAmount)).setText("20"); // the whole balance, over the 18.00 left
        v.findViewById(R.id.btnApplyWalletAmount).performClick();
        assertEquals("0.00 €", text(v, R.id.txtButtonTotalPrice));
        v.findViewById(R.id.relativeSendtheOrder).performClick();
        waitUntil(() -> StubServer.getOrders().size() == 1);
        assertEquals("18.00", str(StubServer.getOrders().get(0), "wallet_amount"));
        assertEquals("0.00", str(StubServer.getOrders().get(0), "total_price"));
    }

    /** Mario (logged in) opens store 21, adds Margherita × quantity from its detail and opens the cart. */
    private ActHome cartWithMargherita(int quantity) {
        // Defaults to user id "1", the logged-in user whose name verify checks.
        return cartWithMargherita(quantity, "1");
    }

    private ActHome cartWithMargherita(int quantity, String userId) {
        // Defaults to product 1001 in category 101 of store 21.
        return cartWithMargherita(quantity, userId, "1001", "101", "21");
    }

    /** The same with the Margherita of another store: product 1101 in category 105 of store 22. */
    private ActHome cartWithMargherita(int quantity, String userId, String productId, String categoryId, String managerId) {
        // Written before launch, so the app started next runs as this user.
        PreferenceConnector.writeString(RuntimeEnvironment.getApplication(), "KEY_USER_ID", userId);
        ActHome home = launchHome();
        // Loading the store's categories is what brings FragHome up, and the wait below depends on
        // it.
        home.callGetCategoryListApi(managerId);
        waitForFragment(home, FragHome.class);
        Bundle args = new Bundle();
        args.putString("PRODUCT_ID", productId);
        args.putString("CATEGORY_ID", categoryId);
        args.putString("CART_ID", "");
        args.putString("MANAGER_ID", managerId);
        FragProductDetail detail = new FragProductDetail();
        detail.setArguments(args);
        home.switchContent(detail, "FragProductDetail", true);
        waitUntil(() -> detail.getView() != null && text(detail.getView(), R.id.productDetail_txtName).equals("Margherita"));
        // The detail starts at quantity 1, so quantity − 1 plus taps are needed. For quantity 4,
        // the loop taps three times.
        for (int i = 1; i < quantity; i++) detail.getView().findViewById(R.id.productDetail_txtPlus).performClick();
        detail.getView().findViewById(R.id.productDetail_txtAddToCart).performClick();
        // Adding returns to FragHome, and by then the server cart must hold exactly one row.
        waitForFragment(home, FragHome.class);
        assertEquals(1, StubServer.getCart(deviceId(home)).size());
        home.findViewById(R.id.layoutCart).performClick();
        FragOrderSummary summary = waitForFragment(home, FragOrderSummary.class);
        // The cart fills in after its server reply, so callers get it with its detail shown.
        waitUntil(() -> summary.getView().findViewById(R.id.linearCartDetail).getVisibility() == View.VISIBLE);
        return home;
    }

    /** Taps "order" on the cart and waits for the confirm screen of the verified order. */
    private FragConfirmOrder verify(ActHome home) {
        // The 20.00 € subtotal asserted below holds only for a four-item cart. Every caller builds
        // its cart with quantity 4.
        waitForFragment(home, FragOrderSummary.class).getView().findViewById(R.id.orderSummary_txtOrder).performClick();
        FragConfirmOrder confirm = waitForFragment(home, FragConfirmOrder.class);
        assertEquals("Mario Rossi", text(confirm.getView(), R.id.txtUserName));
        assertEquals("20.00 €", text(confirm.getView(), R.id.txtSubTotalData));
        return confirm;
    }

    /** The map starts at the confirm screen's point (Robolectric draws no map to drag); confirm goes back. */
    private void pickOnMap(ActHome home, FragConfirmOrder confirm, String lat, String lng, String address) {
        // GPS is enabled on the shadow LocationManager before the map screen opens.
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        confirm.latitute = lat;
        confirm.longitute = lng;
        confirm.getView().findViewById(R.id.imgPinDeliveryPoint).performClick();
        FragAddressMap map = waitForFragment(home, FragAddressMap.class);
        // The map shows the address resolved for the given point. Confirming is only done once
        // that address has arrived.
        waitUntil(() -> address.equals(text(map.getView(), R.id.addressMap_txtAddress)));
        map.getView().findViewById(R.id.addressMap_btnConfirm).performClick();
        waitForFragment(home, FragConfirmOrder.class);
    }

    /** Opens the list dialog and taps the row at position, the last one for -1. */
    private static void pickRow(View opener, int position) {
        opener.performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialogListView);
        // A negative position picks the last row. For example, with 5 rows, -1 picks position 4.
        shadowOf(list).performItemClick(position < 0 ? list.getCount() - 1 : position);
    }

    private static View row(ListView list, int position) {
        // An exact 1080 × 1920 measure and layout create the row views. getChildAt only returns
        // rows that fit in that height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static String deviceId(ActHome home) {
        // Server cart rows are keyed by this stored device id.
        return PreferenceConnector.readString(home, "KEY_DEVICE_ID", "");
    }
}
