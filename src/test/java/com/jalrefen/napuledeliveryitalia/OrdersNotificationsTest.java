/*
 * Checks the order history, order detail, repeat-order and notification screens of ActHome against
 * StubServer. Orders are created by calling ApiClient directly in the same sequence the checkout
 * uses: login, cart add, verify, then post. Each test therefore starts its UI work with server
 * state already in place. Screens are reached by tapping tabs, and their RecyclerViews are
 * measured and laid out by hand so view holders exist before rows are read or clicked. Assertions
 * compare what the rows show with the JSON records StubServer keeps for orders, carts and
 * notifications.
 */
package com.jalrefen.napuledeliveryitalia;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.firebase.messaging.RemoteMessage;
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.fcm.MyFirebaseMessagingService;
import com.jalrefen.napuledeliveryitalia.fragment.FragHome;
import com.jalrefen.napuledeliveryitalia.fragment.FragMyNotification;
import com.jalrefen.napuledeliveryitalia.fragment.FragMyOrders;
import com.jalrefen.napuledeliveryitalia.fragment.FragOrderDetail;
import com.jalrefen.napuledeliveryitalia.fragment.FragOrderSummary;
import com.jalrefen.napuledeliveryitalia.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.model.CartItemModel;
import com.jalrefen.napuledeliveryitalia.model.DateTimeModel;
import com.jalrefen.napuledeliveryitalia.model.PostOrderModel;
import com.jalrefen.napuledeliveryitalia.model.TimeModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My orders, order detail and repeat, notifications. */
public class OrdersNotificationsTest extends AppTestBase {

    /** Logs mario in as FragLogin does, with the server's login reply. */
    private static String login(ActHome home) throws IOException {
        // Stores the first entry of the login reply's data through CommonUtils.setUserDetail,
        // sending the same device id preference that the later cart calls send.
        CommonUtils.setUserDetail(home, ApiClient.getClient().loginApi("13", "mario.rossi@example.it", "mario123",
                "Android", "", PreferenceConnector.readString(home, "KEY_DEVICE_ID", "")).execute().body().getData().get(0));
        // Returns whatever KEY_USER_ID holds after that call, or an empty string if it is unset.
        return PreferenceConnector.readString(home, "KEY_USER_ID", "");
    }

    /** Places a cash pickup order of 3 Margherita (15.00) at store 21 through the calls the checkout makes. */
    private static PostOrderModel placeCashOrder(ActHome home, String user) throws IOException {
        String device = PreferenceConnector.readString(home, "KEY_DEVICE_ID", "");
        // Adds quantity "3" of product 1001 in category 101 at store 21 and keeps the cart list
        // from the reply. That list is serialized with Gson for both the verify and the post
        // calls, so all three calls describe the same cart.
        List<CartItemModel> cart = ApiClient.getClient().postItemInCart("21", user, device, "add", "101", "1001",
                "", "", "3", "", "", "", "[]", "0").execute().body().getData().get(0).getCartlist();
        // The first date returned by the verify call becomes the order date.
        DateTimeModel day = ApiClient.getClient().verifyOrderApi("13", "21", new Gson().toJson(cart), "", "", "", user)
                .execute().body().getData().get(0);
        // The first time slot of that date supplies both the booking time and the delivery time
        // sent with the order.
        TimeModel slot = day.getTimeList().get(0);
        // Posts with payment "Cash" and order type "Withdrawal"; the first entry of the reply
        // carries the order id the tests compare against the server's record.
        return ApiClient.getClient().postOrderByUserApi("13", "21", user, device, day.getDate(), slot.getBookTime(),
                "", "", "", new Gson().toJson(cart), "Cash", "", "", "0", "", "", "0", "Withdrawal",
                slot.getDeliveryTime(), "", "0").execute().body().getData().get(0);
    }

    private static PostOrderModel loginAndPlaceCashOrder(ActHome home) throws IOException {
        return placeCashOrder(home, login(home));
    }

    /**
     * Lays the list out first because findViewHolderForAdapterPosition returns null for a position
     * with no bound holder. A position outside the 1920-pixel window would still be null and fail
     * here.
     */
    private static View row(RecyclerView rv, int position) {
        layout(rv);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Always returns true, so the call can sit at the head of an && chain inside a waitUntil
     * condition and run a layout pass on every poll.
     */
    private static boolean layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return true;
    }

    /**
     * Waits for at least one row, so this helper only returns once the user has an order; it is
     * called after orders are placed.
     */
    private static FragMyOrders openMyOrdersTab(ActHome home) {
        home.findViewById(R.id.layoutMyAccountTab).performClick();
        FragMyOrders orders = waitForFragment(home, FragMyOrders.class);
        RecyclerView rv = orders.getView().findViewById(R.id.myOrders_recyclerView);
        waitUntil(() -> rv.getAdapter().getItemCount() > 0);
        return orders;
    }

    @Test
    public void cashOrderIsListedWithItsTotalAndCanBeCancelled() throws IOException {
        ActHome home = launchHome();
        PostOrderModel order = loginAndPlaceCashOrder(home);
        RecyclerView rv = openMyOrdersTab(home).getView().findViewById(R.id.myOrders_recyclerView);
        View row = row(rv, 0);
        // The store name is matched together with the newline after it in screenText's output, and
        // the list shows the total with the euro sign before the amount.
        assertTrue(screenText(row), screenText(row).contains("Pizzeria Centro Storico\n") && screenText(row).contains("€ 15.00"));

        row.findViewById(R.id.txtCancelOrder).performClick();
        // The record is fetched once and polled below, so the wait only ends if StubServer changes
        // this same JsonObject when the cancel call arrives.
        JsonObject stored = StubServer.getOrders().get(0);
        waitUntil(() -> "0".equals(stored.get("is_cancel").getAsString()));
        assertEquals(order.getOrderId(), stored.get("order_id").getAsString());
        // Cancellato is the status the server record must hold after the cancel.
        assertEquals("Cancellato", stored.get("order_status").getAsString());
        // the list is reloaded and the row no longer offers the cancel
        waitUntil(() -> {
            // visibleFragment is cast without a check, so this wait expects FragMyOrders to stay
            // the visible fragment while it reloads.
            FragMyOrders again = (FragMyOrders) visibleFragment(home);
            RecyclerView list = again == null ? null : again.getView().findViewById(R.id.myOrders_recyclerView);
            // Requiring a RecyclerView other than rv proves the fragment's view was rebuilt,
            // rather than the old list still showing one row.
            return list != null && list != rv && list.getAdapter().getItemCount() == 1;
        });
        RecyclerView reloaded = visibleFragment(home).getView().findViewById(R.id.myOrders_recyclerView);
        // The reloaded row hides the cancel link once the order is cancelled.
        assertEquals(View.GONE, row(reloaded, 0).findViewById(R.id.txtCancelOrder).getVisibility());
    }

    @Test
    public void orderListShowsNoRecordThenPagesThroughElevenOrders() throws IOException {
        ActHome home = launchHome();
        String user = login(home);
        home.findViewById(R.id.layoutMyAccountTab).performClick();
        // Right after login there are no orders, so the fragment shows its no-record layout
        // instead of rows.
        View empty = waitForFragment(home, FragMyOrders.class).getView().findViewById(R.id.myOrders_ll_no_record);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);

        // The orders are placed through the API while FragMyOrders is already open, so the tab is
        // opened again below to load them.
        for (int i = 0; i < 11; i++) placeCashOrder(home, user);
        FragMyOrders orders = openMyOrdersTab(home);
        RecyclerView rv = orders.getView().findViewById(R.id.myOrders_recyclerView);
        // Scrolling to row 9, the last row before the second page, is what makes the list ask for
        // more.
        rv.scrollToPosition(9);
        // the second page starts at row 10: exactly the eleventh order is added, and the progress row goes
        waitUntil(() -> layout(rv) && rv.getAdapter().getItemCount() >= 11
                && rv.getAdapter().getItemViewType(rv.getAdapter().getItemCount() - 1) == 1);
        assertEquals(11, rv.getAdapter().getItemCount());
        // The no-record layout, shown earlier, must be hidden once rows exist.
        assertEquals(View.GONE, orders.getView().findViewById(R.id.myOrders_ll_no_record).getVisibility());
        // Scrolling to row 10 brings the eleventh order into the laid-out window so row() finds
        // its holder.
        rv.scrollToPosition(10);
        assertTrue(screenText(row(rv, 10)).contains("€ 15.00"));
    }

    @Test
    public void repeatOrderPutsItsItemsBackInTheCart() throws IOException {
        ActHome home = launchHome();
        loginAndPlaceCashOrder(home);
        String device = PreferenceConnector.readString(home, "KEY_DEVICE_ID", "");
        // Placing the order leaves this device's server cart empty, so any cart line found later
        // comes from the repeat.
        assertTrue(StubServer.getCart(device).isEmpty());
        home.callGetCategoryListApi("22"); // another store opened after the pickup order at store 21
        // Waiting for store 22's FragHome means the repeat starts while a store other than the
        // order's is open.
        waitForFragment(home, FragHome.class);
        RecyclerView rv = openMyOrdersTab(home).getView().findViewById(R.id.myOrders_recyclerView);
        // Tapping the row's root view opens the detail of the only order.
        row(rv, 0).findViewById(R.id.root_order_list).performClick();
        FragOrderDetail detail = waitForFragment(home, FragOrderDetail.class);
        String shown = screenText(detail.getView());
        // The detail shows the cash payment as Contanti, the pickup as Ritiro io and the pending
        // status as In attesa. It puts the euro sign after the amount, unlike the list's "€
        // 15.00".
        assertTrue(shown, shown.contains("Margherita") && shown.contains("Contanti") && shown.contains("Ritiro io")
                && shown.contains("In attesa") && shown.contains("15.00 €") && shown.contains("Via dei Tribunali 32"));

        // The repeat button ends on FragOrderSummary, and the wait below lasts until that summary
        // lists Margherita.
        detail.getView().findViewById(R.id.orderDetail_btnRepeatOrder).performClick();
        FragOrderSummary summary = waitForFragment(home, FragOrderSummary.class);
        waitUntil(() -> screenText(summary.getView()).contains("Margherita"));
        assertEquals(1, StubServer.getCart(device).size());
        // The single cart line carries the original quantity of 3, while the badge counts cart
        // lines, so it reads 1 rather than 3.
        assertEquals("3", StubServer.getCart(device).get(0).get("quantity").getAsString());
        assertEquals("1", ((TextView) home.findViewById(R.id.txtCartCount)).getText().toString());
    }

    /** The push the backend sends for the order, with the unread count; OK on ActHome's dialog opens the list. */
    private FragMyNotification receiveOrderPushAndOpenList(ActHome home) {
        // Uses the title and message of the first notification StubServer recorded, so the push
        // matches a stored notification.
        JsonObject n = StubServer.getNotifications().get(0);
        // Calls onMessageReceived on a service built by Robolectric, with count "1" as the unread
        // count.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("app")
                .addData("title", n.get("title").getAsString()).addData("message", n.get("message").getAsString())
                .addData("count", "1").build());
        // ActHome answers the push with a dialog; the test waits until it is showing before
        // tapping OK.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOk).performClick();
        FragMyNotification list = waitForFragment(home, FragMyNotification.class);
        RecyclerView rv = list.getView().findViewById(R.id.notificationList_recyclerView);
        // Exactly one row is expected: the notification for the order this test placed.
        waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        return list;
    }

    @Test
    public void orderNotificationOpensTheOrderAndLowersTheBadge() throws IOException {
        ActHome home = launchHome();
        PostOrderModel order = loginAndPlaceCashOrder(home);
        FragMyNotification list = receiveOrderPushAndOpenList(home);
        View badge = home.findViewById(R.id.txtNotificationCount);
        // After the push with an unread count of 1, the badge on ActHome is visible.
        assertEquals(View.VISIBLE, badge.getVisibility());
        View row = row(list.getView().findViewById(R.id.notificationList_recyclerView), 0);
        // The row names the order as Ordine # followed by the id the post call returned.
        assertTrue(screenText(row).contains("Ordine #" + order.getOrderId()));

        row.findViewById(R.id.frameNotificationItem).performClick();
        FragOrderDetail detail = waitForFragment(home, FragOrderDetail.class);
        // The detail loaded the order the notification points to, checked through its
        // mOrderItemlist field.
        assertEquals(order.getOrderId(), detail.mOrderItemlist.getOrderId());
        assertTrue(screenText(detail.getView()).contains("15.00 €"));
        // Opening the notification marks it read on the server and hides the badge, since no
        // unread notification is left.
        assertEquals("1", StubServer.getNotifications().get(0).get("is_read").getAsString());
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void deletingTheLastNotificationShowsTheEmptyView() throws IOException {
        ActHome home = launchHome();
        loginAndPlaceCashOrder(home);
        FragMyNotification list = receiveOrderPushAndOpenList(home);
        View row = row(list.getView().findViewById(R.id.notificationList_recyclerView), 0);
        // Deletes the only notification through the row's delete action, so the list must fall
        // back to its empty view.
        row.findViewById(R.id.linearActionDelete).performClick();
        View empty = list.getView().findViewById(R.id.notificationList_txtNoRecord);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        // Deleting must also empty the server's notification list.
        assertTrue(StubServer.getNotifications().isEmpty());
        assertFalse(screenText(list.getView()).contains("Ordine #"));
        assertEquals(View.GONE, home.findViewById(R.id.txtNotificationCount).getVisibility());
    }
}
