/*
 * Drives a checkout through the screens up to FragPaypal's WebView, then plays the browser's part.
 * It fetches the loaded page from StubServer over HTTP, follows the link the page offers and
 * reports each URL to the fragment's WebViewClient. Whether that link is a success or failure URL
 * depends on StubServer.setPaymentsPaid, which is set before playBrowser runs. Each test then
 * checks the dialog or screen the app moves to and the payment_status of the single order
 * StubServer holds. The static helpers login, toConfirm, pick and get are package-visible, so
 * other tests in the package can reuse them.
 */
package com.jalrefen.napuledeliveryitalia;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.activity.ActLoginSignup;
import com.jalrefen.napuledeliveryitalia.fragment.FragConfirmOrder;
import com.jalrefen.napuledeliveryitalia.fragment.FragOrderSummary;
import com.jalrefen.napuledeliveryitalia.fragment.FragPaypal;
import com.jalrefen.napuledeliveryitalia.fragment.FragProductDetail;
import com.jalrefen.napuledeliveryitalia.fragment.FragSearchRestaurant;
import com.jalrefen.napuledeliveryitalia.helpers.BundleArgument;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaymentTest extends AppTestBase {

    @Test
    public void unpaidCardEndsInFailureDialogAndFailedOrder() throws Exception {
        ActHome home = checkout("Carta di credito");
        FragPaypal paypal = waitForFragment(home, FragPaypal.class);
        // Back before payment opens the leave-payment dialog, whose text includes the paypal
        // string resource.
        home.onBackPressed();
        assertTrue(dialogText().contains(home.getString(R.string.paypal)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnLeavePaymentNo).performClick();
        // Without setPaymentsPaid(true) in this test, the page links to the failure URL. The app
        // then shows its failure dialog, and the server marks the order failed.
        String next = playBrowser(paypal);
        assertTrue(next.contains("paypalPaymentFailed?order_id="));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnPaymentFailedOk) != null);
        assertEquals("failed", order().get("payment_status").getAsString());
    }

    @Test
    public void paidCardMarksOrderPaidAndShowsSearch() throws Exception {
        ActHome home = checkout("Carta di credito");
        // Set before playBrowser fetches the page, because the link that page carries decides the
        // outcome.
        StubServer.setPaymentsPaid(true);
        String next = playBrowser(waitForFragment(home, FragPaypal.class));
        assertTrue(next.contains("paypalPaymentSuccess?order_id="));
        home.onBackPressed(); // once paid, back leads to the search, not to the leave dialog
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnLeavePaymentNo));
        waitForFragment(home, FragSearchRestaurant.class);
        // Following the success link leaves the server record marked paid.
        assertEquals("paid", order().get("payment_status").getAsString());
        waitUntil(() -> home.getCartBadgesCount() == 0); // the user detail reply empties the cart
    }

    @Test
    public void satispaySendsTheOrderAmount() throws Exception {
        ActHome home = checkout("Satispay");
        StubServer.setPaymentsPaid(true);
        FragPaypal paypal = waitForFragment(home, FragPaypal.class);
        // The URL the WebView loaded must end with the server's total_price string, so the app has
        // to format the amount exactly as the server stores it.
        String loaded = shadowOf((WebView) paypal.getView().findViewById(R.id.webview_paypal)).getLastLoadedUrl();
        assertTrue(loaded, loaded.endsWith("&order_amount=" + order().get("total_price").getAsString()));
        // This payment method ends on its own success path, satissuccess, rather than the card
        // one.
        assertTrue(playBrowser(paypal).contains("satissuccess?order_id="));
        waitForFragment(home, FragSearchRestaurant.class);
        assertEquals("paid", order().get("payment_status").getAsString());
    }

    private static ActHome checkout(String paymentLabel) {
        // Logs in first, so the order is placed by a signed-in user.
        ActHome home = login("mario.rossi@example.it", "mario123");
        FragConfirmOrder confirm = toConfirm(home);
        // Choosing the payment label must also show it on the confirm screen, which is checked
        // before the order is sent.
        pick(confirm.getView().findViewById(R.id.relativePaymentMethod), paymentLabel);
        assertEquals(paymentLabel, ((TextView) confirm.getView().findViewById(R.id.txtPaymentMethodString)).getText().toString());
        // Sending the order opens the payment fragment that each test waits for next.
        confirm.getView().findViewById(R.id.relativeSendtheOrder).performClick();
        return home;
    }

    /** Logs in through FragLogin, then starts the app afresh (ActSplash stores the payment list). */
    static ActHome login(String email, String password) {
        // setup() runs the login activity through its lifecycle, so its views exist before the
        // fields are filled.
        ActLoginSignup login = Robolectric.buildActivity(ActLoginSignup.class).setup().get();
        ((EditText) login.findViewById(R.id.login_edt_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_edt_password)).setText(password);
        login.findViewById(R.id.login_btn_login).performClick();
        // The login activity finishes once the server accepts the credentials.
        waitUntil(login::isFinishing);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // The loop above drains every activity start queued by the login, so later
        // getNextStartedActivity calls see only starts made after this fresh launch.
        return launchHome();
    }

    /** Puts 3 Margherita of store 21 (15.00) in the cart through FragProductDetail, opens the cart and verifies it. */
    static FragConfirmOrder toConfirm(ActHome home) {
        Bundle b = new Bundle();
        b.putString(BundleArgument.PRODUCT_ID, "1001");
        b.putString(BundleArgument.CATEGORY_ID, "101");
        b.putString(BundleArgument.CART_ID, "");
        b.putString(BundleArgument.MANAGER_ID, "21");
        FragProductDetail detail = new FragProductDetail();
        detail.setArguments(b);
        home.switchContent(detail, "FragProductDetail", true);
        // The name text becomes non-empty once the product reply has been shown, so the plus taps
        // act on a loaded product.
        waitUntil(() -> detail.getView() != null && ((TextView) detail.getView().findViewById(R.id.productDetail_txtName)).length() > 0);
        // Two plus taps raise the quantity to the three pieces sent to the cart.
        detail.getView().findViewById(R.id.productDetail_txtPlus).performClick();
        detail.getView().findViewById(R.id.productDetail_txtPlus).performClick();
        detail.getView().findViewById(R.id.productDetail_txtAddToCart).performClick();
        // The badge counts cart lines, so three pieces of one product show as 1.
        waitUntil(() -> home.getCartBadgesCount() == 1);
        home.findViewById(R.id.layoutCart).performClick();
        FragOrderSummary summary = waitForFragment(home, FragOrderSummary.class);
        waitUntil(() -> screenText(summary.getView()).contains("Margherita"));
        // The order button on the summary leads to FragConfirmOrder.
        summary.getView().findViewById(R.id.orderSummary_txtOrder).performClick();
        return waitForFragment(home, FragConfirmOrder.class);
    }

    /** Clicks the opener and chooses the row with that label in the list dialog it opens. */
    static void pick(View opener, String label) {
        // Every row equal to the label is clicked. A label with no row clicks nothing, which
        // checkout then catches through its assertion on the shown payment method.
        opener.performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialogListView);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).equals(label)) shadowOf(list).performItemClick(i);
        }
    }

    /**
     * Plays the browser: the WebView's loaded page starts, the test reads it from the stub server, follows its
     * link (a GET, as the browser would) and reports that URL to FragPaypal's WebViewClient. Returns that URL.
     */
    private String playBrowser(FragPaypal paypal) throws Exception {
        WebView web = paypal.getView().findViewById(R.id.webview_paypal);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String loaded = shadowOf(web).getLastLoadedUrl();
        // The page-started callback comes first, and the WebView must be visible by then.
        client.onPageStarted(web, loaded, null);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The link is the href of the anchor with id next; the test fails here if the page has
        // none.
        Matcher m = Pattern.compile("<a id=\"next\" href=\"([^\"]+)\"").matcher(get(loaded));
        assertTrue(m.find());
        // The href is HTML-escaped, so &amp; is turned back into & before the URL is used.
        String next = m.group(1).replace("&amp;", "&");
        client.onPageFinished(web, loaded);
        get(next);
        client.onPageStarted(web, next, null);
        client.onPageFinished(web, next);
        return next;
    }

    static String get(String url) throws Exception {
        // A plain GET whose body is decoded as UTF-8. getInputStream throws an IOException on an
        // HTTP error status, so a failing stub response fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static JsonObject order() {
        // Exactly one order must exist, so index 0 is the order this test placed.
        assertEquals(1, StubServer.getOrders().size());
        return StubServer.getOrders().get(0);
    }

    private static String dialogText() {
        // Reads the texts of the most recent dialog's whole window, including its title and
        // buttons.
        Dialog d = ShadowDialog.getLatestDialog();
        return screenText(d.getWindow().getDecorView());
    }
}
