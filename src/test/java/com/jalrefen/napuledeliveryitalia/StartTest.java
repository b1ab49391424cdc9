/*
 * Drives the app's start-up paths under Robolectric against StubServer: a normal launch,
 * maintenance and forced-update answers, an incoming push message, a refreshed push token, a deep
 * link and a dropped connection. Each test either starts from launchHome or builds ActSplash or
 * ActHome directly, then waits for dialogs or fragments. It checks screen text, shared
 * preferences, started intents and what StubServer recorded. shownDialogWith finds a dialog by a
 * view id from its layout, and setNetwork switches connectivity and is reused by other test
 * classes.
 */
package com.jalrefen.napuledeliveryitalia;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.activity.ActSplash;
import com.jalrefen.napuledeliveryitalia.fcm.MyFirebaseMessagingService;
import com.jalrefen.napuledeliveryitalia.fragment.FragMyNotification;
import com.jalrefen.napuledeliveryitalia.fragment.FragProductDetail;
import com.jalrefen.napuledeliveryitalia.fragment.FragSearchRestaurant;
import com.jalrefen.napuledeliveryitalia.helpers.Config;
import com.jalrefen.napuledeliveryitalia.helpers.PreferenceConnector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, maintenance, force update, push, token, deep link and connectivity. */
public class StartTest extends AppTestBase {

    /**
     * Robolectric's application, used as the Context for preferences, system services and started
     * activities.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The latest dialog that holds the given view and is showing, or null. */
    private static Dialog shownDialogWith(int viewId) {
        // A dialog is recognised by a view id from its layout, not by title or class, so the
        // update, maintenance, message and no-internet dialogs can be told apart.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The isShowing check skips dialogs that were shown and later dismissed, which the
            // shown-dialog list can still hold.
            if (d.isShowing() && d.findViewById(viewId) != null) return d;
        }
        return null;
    }

    /**
     * Package-private so WalletLoyaltyTest can take the network down and up too. It replaces the
     * active network with a Wi-Fi one that is connected when up is true and disconnected
     * otherwise.
     */
    static void setNetwork(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // Changing the shadow alone notifies nobody. The broadcast lets receivers registered for
        // the connectivity action react, and that is what brings up the no-internet dialog.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void launchReachesSearchWithPaymentList() {
        ActHome home = launchHome();
        // Launch ends on the restaurant search screen, which holds the delivery-address prompt and
        // the four bottom tabs in this order.
        waitForFragment(home, FragSearchRestaurant.class);
        String screen = screenText(home);
        assertTrue(screen, screen.contains("Dove vuoi ricevere la tua pizza?"));
        assertTrue(screen, screen.contains("Home\nSconti\nOrdini\nAltro"));
        // A fresh launch has nothing in the cart, so its badge is gone rather than showing zero.
        assertEquals(View.GONE, home.findViewById(R.id.txtCartCount).getVisibility());
        // Start-up stores the payment methods as JSON in preferences, and all three names must be
        // in it.
        String payments = PreferenceConnector.readString(app(), "KEY_PAYMENT_LIST_JSON", "");
        assertTrue(payments, payments.contains("Cash") && payments.contains("Card") && payments.contains("Satispay"));
        assertNull("same version: no update asked", shownDialogWith(R.id.btnDialogUpdate));
    }

    @Test
    public void maintenanceShowsItsDialogInsteadOfHomeOrAStore() {
        PreferenceConnector.writeString(app(), "KEY_USER_ID", "1");
        ActHome home = launchHome();
        // Maintenance is switched on only after launch, so start-up completes and the store call
        // is the first request to meet it.
        StubServer.setMaintenance(true);
        home.callGetCategoryListApi("21"); // what a store row's tap does
        waitUntil(() -> shownDialogWith(R.id.btnMaintenanceClose) != null);
        // Meeting maintenance clears the stored user id, which logs the user out.
        assertEquals("", PreferenceConnector.readString(app(), "KEY_USER_ID", ""));
        shownDialogWith(R.id.btnMaintenanceClose).dismiss();

        PreferenceConnector.writeString(app(), "KEY_USER_ID", "1");
        // A fresh splash with a user id gets the maintenance dialog too. It starts no next
        // activity and clears the id again.
        Robolectric.buildActivity(ActSplash.class, new Intent(app(), ActSplash.class)).setup();
        waitUntil(() -> shownDialogWith(R.id.btnMaintenanceClose) != null);
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals("", PreferenceConnector.readString(app(), "KEY_USER_ID", ""));
    }

    @Test
    public void newerAndroidVersionAsksToUpdate() {
        // A server Android version above the app's makes start-up show the update dialog. Its
        // button starts an ACTION_VIEW whose data names this package.
        StubServer.setAndroidVersion("9.9");
        launchHome();
        Dialog update = shownDialogWith(R.id.btnDialogUpdate);
        assertTrue("update dialog shown", update != null);
        update.findViewById(R.id.btnDialogUpdate).performClick();
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().contains("id=" + app().getPackageName()));
    }

    @Test
    public void pushShowsDialogBadgeAndPostsNotificationThatOpensHomeWithTheMessage() {
        ActHome home = launchHome();
        // Robolectric creates the service, and the test hands it a data-only message directly. Its
        // count of 3 must end up as the badge text.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("x")
                .addData("title", "Ordine pronto").addData("message", "La tua pizza è in forno").addData("count", "3")
                .build());
        waitUntil(() -> shownDialogWith(R.id.btnDialogOk) != null);
        String dialogText = screenText(shownDialogWith(R.id.btnDialogOk).getWindow().getDecorView());
        assertTrue(dialogText, dialogText.contains("Ordine pronto") && dialogText.contains("La tua pizza è in forno"));
        TextView badge = home.findViewById(R.id.txtNotificationCount);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        // The default x comes back only when the key is absent. Reading an empty string therefore
        // shows the title was written back empty after the dialog showed it.
        assertEquals("shown once", "", PreferenceConnector.readString(app(), "USER_NOTIFICATION_TITLE", "x"));

        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The same message is also posted as a system notification on the app's channel, and its
        // tap intent targets ActHome.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(Config.FCM_CHANNEL_ID, n.getChannelId());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ActHome.class.getName(), open.getComponent().getClassName());

        // Dismissing this dialog first lets shownDialogWith below find the dialog of the newly
        // built ActHome instead of this one.
        shownDialogWith(R.id.btnDialogOk).dismiss();
        // the tap: ActHome started with the notification's extras shows the message, OK opens the list
        ActivityController<ActHome> tappedController = Robolectric.buildActivity(ActHome.class, open).setup();
        ActHome tapped = tappedController.get();
        Dialog dialog = shownDialogWith(R.id.btnDialogOk);
        String tappedText = screenText(dialog.getWindow().getDecorView());
        assertTrue(tappedText, tappedText.contains("Ordine pronto") && tappedText.contains("La tua pizza è in forno"));
        dialog.findViewById(R.id.btnDialogOk).performClick();
        waitForFragment(tapped, FragMyNotification.class);

        // leaving the app and coming back registers the receivers again in place of the earlier ones
        int receivers = shadowOf(app()).getRegisteredReceivers().size();
        tappedController.pause().resume();
        // Equal counts mean that resume registers its receivers in place of the earlier ones
        // rather than adding a second set.
        assertEquals(receivers, shadowOf(app()).getRegisteredReceivers().size());
    }

    @Test
    public void newTokenIsSentForTheLoggedInUser() {
        PreferenceConnector.writeString(app(), "KEY_USER_ID", "1");
        // a token was already sent today: only the new token's reset makes ActHome send again
        PreferenceConnector.writeLong(app(), "KEY_TIME", System.currentTimeMillis());
        // onNewToken only stores the token in preferences; sending it waits for the next ActHome
        // start.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("tok-new-42");
        assertEquals("tok-new-42", PreferenceConnector.readString(app(), "DEVICE_TOKEN", ""));
        launchHome();
        waitUntil(() -> "tok-new-42".equals(StubServer.findUserByEmail("mario.rossi@example.it").get("device_token").getAsString()));

        // a token call that the server fails changes nothing
        PreferenceConnector.writeLong(app(), "KEY_TIME", 0L);
        StubServer.setFailure("doUpdateDeviceToken", 500);
        launchHome();
        // No assertion follows, so the test passes if the app gets through the failed token call
        // without throwing.
        waitAWhile();
    }

    @Test
    public void linkWithProductIdOpensThatProduct() {
        // The link carries both a category id and a product id and targets ActSplash, like a link
        // opened from outside the app.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://food.service.example/?category_id=101&product_id=1001"),
                app(), ActSplash.class);
        ActHome home = launchHome(link);
        FragProductDetail detail = waitForFragment(home, FragProductDetail.class);
        TextView name = detail.getView().findViewById(R.id.productDetail_txtName);
        // contentEquals is used because getText returns a CharSequence. The name fills in once the
        // product's details arrive.
        waitUntil(() -> "Margherita".contentEquals(name.getText()));
    }

    @Test
    public void lostNetworkShowsNoInternetDialogAndRetryClosesItOnceBack() {
        launchHome();
        setNetwork(false);
        waitUntil(() -> shownDialogWith(R.id.btnNoInternetRetry) != null);
        Dialog dialog = shownDialogWith(R.id.btnNoInternetRetry);
        // Retry while still offline leaves the dialog up; the same tap after the network returns
        // closes it.
        dialog.findViewById(R.id.btnNoInternetRetry).performClick();
        assertTrue("still offline: stays", dialog.isShowing());
        setNetwork(true);
        dialog.findViewById(R.id.btnNoInternetRetry).performClick();
        assertFalse(dialog.isShowing());
    }
}
