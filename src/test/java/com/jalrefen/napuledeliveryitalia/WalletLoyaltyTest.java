/*
 * Covers the account screens reached from the other-menus tab and from the invite button: a
 * referral credit and a wallet payment, the loyalty card, the contact form, the terms page, invite
 * sharing and credits. Tests log in or sign up, place orders through PaymentTest's checkout
 * helpers, and read results from the screens or from what StubServer stored. clickMenu taps an
 * other-menus row by its label string, and openMenu then waits for the fragment that row opens.
 * laidOut forces a fixed-size layout so that RecyclerView rows exist before their text is read.
 * Several tests end by making a request fail after its screen is left, with no assertion, so they
 * pass if the app does not throw.
 */
package com.jalrefen.napuledeliveryitalia;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.activity.ActLoginSignup;
import com.jalrefen.napuledeliveryitalia.fragment.FragContactUs;
import com.jalrefen.napuledeliveryitalia.fragment.FragCredits;
import com.jalrefen.napuledeliveryitalia.fragment.FragInvite;
import com.jalrefen.napuledeliveryitalia.fragment.FragLoyaltyCard;
import com.jalrefen.napuledeliveryitalia.fragment.FragOtherMenus;
import com.jalrefen.napuledeliveryitalia.fragment.FragSearchRestaurant;
import com.jalrefen.napuledeliveryitalia.fragment.FragTermCondition;
import com.jalrefen.napuledeliveryitalia.fragment.FragWallet;
import com.jalrefen.napuledeliveryitalia.helpers.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * openMenu is static and package-private, so other test classes in this package can call it.
 */
public class WalletLoyaltyTest extends AppTestBase {

    @Test
    public void inviteeFirstOrderCreditsInviterAndWalletPaymentIsDebited() throws ReflectiveOperationException {
        // A newly signed-up user places a first order with the inviter's referral code, and that
        // order is what credits the inviter's wallet.
        ActHome invitee = signup();
        View confirm = PaymentTest.toConfirm(invitee).getView();
        // The delivery choice is switched to pickup only when another option is showing.
        if (!text(confirm, R.id.txtCheckoutString).equals("Ritiro io")) {
            PaymentTest.pick(confirm.findViewById(R.id.relativeCheckout), "Ritiro io");
        }
        ((EditText) confirm.findViewById(R.id.edtYouHaveDiscountCode)).setText("MARI1NDI");
        confirm.findViewById(R.id.btnApplyDiscountCode).performClick();
        // The remove-code row appears only once the code has been accepted.
        waitUntil(() -> confirm.findViewById(R.id.linearRemoveCode).getVisibility() == View.VISIBLE);
        confirm.findViewById(R.id.relativeSendtheOrder).performClick();
        // Sending the order returns to the restaurant search screen.
        waitForFragment(invitee, FragSearchRestaurant.class);

        ActHome home = PaymentTest.login("mario.rossi@example.it", "mario123");
        View wallet = openMenu(home, R.string.other_menu_2, FragWallet.class).getView();
        // The wallet entry spans three lines: its label, one line of any text, then the credit.
        // (?s) lets .* cross line breaks.
        waitUntil(() -> laidOut(wallet).matches("(?s).*\nInvito: primo ordine di Luca\n[^\n]+\n\\+ 5\\.00 €\n.*"));
        // 25.00 is the balance after that 5.00 credit.
        assertEquals("€ 25.00", text(wallet, R.id.wallet_txt_balance));

        View confirm2 = PaymentTest.toConfirm(home).getView();
        ((EditText) confirm2.findViewById(R.id.edtUseWalletAmount)).setText("3");
        // Using 3 from the wallet for the next order is debited: 25.00 minus 3.00 leaves 22.00.
        confirm2.findViewById(R.id.btnApplyWalletAmount).performClick();
        confirm2.findViewById(R.id.relativeSendtheOrder).performClick();
        waitForFragment(home, FragSearchRestaurant.class);
        View wallet2 = openMenu(home, R.string.other_menu_2, FragWallet.class).getView();
        waitUntil(() -> laidOut(wallet2).contains("- 3.00 €"));
        assertEquals("€ 22.00", text(wallet2, R.id.wallet_txt_balance));

        StartTest.setNetwork(false); // a pull with no network stops its spinner
        SwipeRefreshLayout swipe = wallet2.findViewById(R.id.swipe_layout_wallet);
        pullToRefresh(swipe);
        // Checked right after the pull: with no network the refresh ends at once.
        assertFalse(swipe.isRefreshing());
        StartTest.setNetwork(true);
        StubServer.setFailure("getwallettransaction", -1); // its request fails once the user has left it
        openAndLeave(home, new FragWallet());
        waitAWhile();
    }

    @Test
    public void loyaltyCardNeedsLoginAndShowsPointsOfOrders() {
        ActHome guest = launchHome();
        // A guest who taps the loyalty card is sent to ActLoginSignup instead of the card.
        clickMenu(guest, R.string.loyalty_card);
        assertEquals(ActLoginSignup.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        ActHome home = PaymentTest.login("mario.rossi@example.it", "mario123");
        // Sends an order with checkout's defaults so the card has points to show.
        PaymentTest.toConfirm(home).getView().findViewById(R.id.relativeSendtheOrder).performClick();
        waitForFragment(home, FragSearchRestaurant.class);
        View card = openMenu(home, R.string.loyalty_card, FragLoyaltyCard.class).getView();
        // After that single order the card shows 15 points out of 100.
        waitUntil(() -> text(card, R.id.txtUserBalancePoints).equals("15/100"));

        StubServer.setFailure("getLoyaltyPoint", 500); // the server fails the card's call
        openMenu(home, R.string.loyalty_card, FragLoyaltyCard.class);
        // No assertion follows: the card must get through the failed call without throwing.
        waitAWhile();
        StubServer.setFailure("getLoyaltyPoint", -1); // the call fails once the user has left the card
        openAndLeave(home, new FragLoyaltyCard());
        waitAWhile();
    }

    @Test
    public void contactFormRefusesBadEmailAndStoresGoodOneWithUserId() {
        ActHome home = PaymentTest.login("mario.rossi@example.it", "mario123");
        View form = openMenu(home, R.string.other_menu_1, FragContactUs.class).getView();
        ((EditText) form.findViewById(R.id.edtName)).setText("Mario Rossi");
        ((EditText) form.findViewById(R.id.edtEmail)).setText("mario.rossi@");
        ((EditText) form.findViewById(R.id.edtPhone)).setText("3331234567");
        ((EditText) form.findViewById(R.id.edtQuery)).setText("Consegnate a Posillipo?");
        // An address ending in @ fails the app's email check, so the error text shows and nothing
        // reaches StubServer.
        form.findViewById(R.id.btnContactSend).performClick();
        waitForText(home, home.getString(R.string.valid_email_error));
        assertTrue(StubServer.getContacts().isEmpty());

        ((EditText) form.findViewById(R.id.edtEmail)).setText("mario.rossi@example.it");
        form.findViewById(R.id.btnContactSend).performClick();
        // A good send is stored once and clears the form. The stored entry carries the logged-in
        // user's id.
        waitUntil(() -> StubServer.getContacts().size() == 1 && text(form, R.id.edtQuery).isEmpty());
        JsonObject contact = StubServer.getContacts().get(0);
        assertEquals("1", contact.get("user_id").getAsString());
        assertEquals("mario.rossi@example.it", contact.get("email").getAsString());
        assertEquals("Consegnate a Posillipo?", contact.get("query").getAsString());
        // Joining the three fields gives an empty string only if each of them is empty.
        assertEquals("", text(form, R.id.edtName) + text(form, R.id.edtEmail) + text(form, R.id.edtPhone));

        StubServer.setFailure("postContactDetail", 500); // a send that the server fails keeps what was typed
        ((EditText) form.findViewById(R.id.edtName)).setText("Mario Rossi");
        ((EditText) form.findViewById(R.id.edtEmail)).setText("mario.rossi@example.it");
        ((EditText) form.findViewById(R.id.edtPhone)).setText("3331234567");
        ((EditText) form.findViewById(R.id.edtQuery)).setText("E a Posillipo?");
        form.findViewById(R.id.btnContactSend).performClick();
        waitAWhile();
        // After the failed send, the query is still there.
        assertEquals("E a Posillipo?", text(form, R.id.edtQuery));
        StubServer.setFailure("postContactDetail", -1); // and one that fails once the user has left the form
        form.findViewById(R.id.btnContactSend).performClick();
        // Leaving the form right after sending makes the answer arrive after the form is gone.
        home.getSupportFragmentManager().popBackStackImmediate();
        waitAWhile();
        // Neither failed send was stored, so only the first contact remains.
        assertEquals(1, StubServer.getContacts().size());
    }

    @Test
    public void termsLoadPrivacyPageAndShowItOnceFinished() throws Exception {
        ActHome home = launchHome();
        WebView web = openMenu(home, R.string.other_menu_4, FragTermCondition.class).getView().findViewById(R.id.webview);
        // The page loads from StubServer's privacy-link endpoint. Its body is fetched separately
        // to check that it is the terms page.
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(StubServer.baseUrl() + "getPrivacyLink"));
        assertTrue(PaymentTest.get(url).contains("Termini e condizioni"));
        // The WebView stays invisible until its page has finished loading.
        assertEquals(View.INVISIBLE, web.getVisibility());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Robolectric's WebView loads nothing, so the client's start and finish callbacks are
        // called by hand.
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void inviteShowsAmountsAndSharesTheUsersReferCode() {
        ActHome home = PaymentTest.login("mario.rossi@example.it", "mario123");
        // The invite screen opens from the button on the restaurant search screen.
        waitForFragment(home, FragSearchRestaurant.class).getView().findViewById(R.id.relative_btn_invite).performClick();
        View invite = waitForFragment(home, FragInvite.class).getView();
        String text = screenText(invite);
        assertTrue(text, text.contains("avranno 5 € di sconto sul primo ordine e tu riceverai 5 € nel tuo portafoglio"));

        // Tapping the share code starts an ACTION_SEND whose text carries the user's referral
        // code.
        invite.findViewById(R.id.invite_txt_share_code).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("codice sconto MARI1NDI "));
    }

    @Test
    public void creditsShowTheMakerAndItsLinkOpensItsSite() {
        ActHome home = launchHome();
        View credits = openMenu(home, R.string.other_menu_5, FragCredits.class).getView();
        String text = screenText(credits);
        assertTrue(text, text.startsWith("App realizzata da App All.\nApp All\n") && text.contains("info@credits.example"));

        // The credits title is Spanned text. Its first ClickableSpan must cover exactly the linked
        // name, and clicking it opens Config.APPALL_URL with ACTION_VIEW.
        Spanned title = (Spanned) ((TextView) credits.findViewById(R.id.txtTitleCredits)).getText();
        ClickableSpan[] links = title.getSpans(0, title.length(), ClickableSpan.class);
        assertEquals("App All.", title.subSequence(title.getSpanStart(links[0]), title.getSpanEnd(links[0])).toString());
        links[0].onClick(credits);
        Intent site = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(Config.APPALL_URL, site.getData().toString());
    }

    /** Signs up Luca Bianchi through FragSignup (typed address), then starts the app afresh. */
    private static ActHome signup() {
        ActLoginSignup act = Robolectric.buildActivity(ActLoginSignup.class).setup().get();
        // The login screen's signup link opens the signup form, which is ready once its button can
        // be found.
        act.findViewById(R.id.login_txt_signup).performClick();
        waitUntil(() -> act.findViewById(R.id.signup_btn_signup) != null);
        ((EditText) act.findViewById(R.id.signup_edt_name)).setText("Luca");
        ((EditText) act.findViewById(R.id.signup_edt_last_name)).setText("Bianchi");
        ((EditText) act.findViewById(R.id.signup_edt_email)).setText("luca.bianchi@example.it");
        ((EditText) act.findViewById(R.id.signup_edt_password)).setText("luca1234");
        ((EditText) act.findViewById(R.id.signup_edt_phone)).setText("3339876543");
        ((EditText) act.findViewById(R.id.signup_edt_address)).setText("Via Roma 1, Napoli");
        act.findViewById(R.id.signup_btn_signup).performClick();
        // A successful signup finishes ActLoginSignup.
        waitUntil(act::isFinishing);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // Starts the app afresh as the newly signed-up user.
        return launchHome();
    }

    private static void clickMenu(ActHome home, int label) {
        home.findViewById(R.id.layoutOtherMenuTab).performClick();
        RecyclerView rv = waitForFragment(home, FragOtherMenus.class).getView().findViewById(R.id.other_menu_rv_other_menu);
        // Rows exist only after layout, so the list is laid out before its children are read.
        laidOut(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Every row whose text begins with the label's string is tapped, not only the first
            // one.
            if (screenText(rv.getChildAt(i)).startsWith(home.getString(label))) rv.getChildAt(i).performClick();
        }
    }

    /** Opens the entry with this label from the other-menus tab and waits for its screen. */
    static <T extends Fragment> T openMenu(ActHome home, int label, Class<T> type) {
        clickMenu(home, label);
        return waitForFragment(home, type);
    }

    /** What the view shows once laid out on a 1080 x 1920 screen (RecyclerView rows appear only then). */
    private static String laidOut(View root) {
        // Both measure specs are EXACTLY, so the view takes 1080 by 1920 pixels whatever its
        // layout asks for.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return screenText(root);
    }

    /**
     * The id must name a TextView that exists in root, or this throws.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
