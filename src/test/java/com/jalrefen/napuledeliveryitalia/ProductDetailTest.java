/*
 * Tests FragProductDetail inside ActHome. It covers the price shown as options are picked, the
 * cart line StubServer receives and the prompt when the cart already holds another store's item.
 * It also covers favourites and how the ingredient list draws reused rows. The helpers run measure
 * and layout passes themselves and idle the main looper before and after, so list rows exist when
 * rowWith searches them by text. Server state is read back through StubServer, with the cart keyed
 * by the device id kept in preferences.
 */
package com.jalrefen.napuledeliveryitalia;

import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.activity.ActLoginSignup;
import com.jalrefen.napuledeliveryitalia.fragment.FragFavouriteList;
import com.jalrefen.napuledeliveryitalia.fragment.FragHome;
import com.jalrefen.napuledeliveryitalia.fragment.FragLogin;
import com.jalrefen.napuledeliveryitalia.fragment.FragOtherMenus;
import com.jalrefen.napuledeliveryitalia.fragment.FragProductDetail;
import com.jalrefen.napuledeliveryitalia.fragment.FragProductList;
import com.jalrefen.napuledeliveryitalia.helpers.PreferenceConnector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Configure a product, add it to the cart, keep favourites. */
public class ProductDetailTest extends AppTestBase {

    @Test
    public void configuredPizzaReachesServerCartAtShownPrice() {
        ActHome home = launchHome();
        home.callGetCategoryListApi("21"); // what a store row's tap does
        FragHome store = waitForFragment(home, FragHome.class);
        // Taps the category row found by its text, which opens the product list.
        clickRow(store.getView(), R.id.recycler_view_menu, R.id.root_menu, "Pizze classiche");
        FragProductList list = waitForFragment(home, FragProductList.class);
        clickRow(list.getView(), R.id.productList_recyclerView, R.id.root_product_list, "Margherita");
        View detail = waitForDetail(home);
        // The base price before any option is picked is 5.00 €.
        assertEquals("5.00 €", price(detail));

        choose(detail, R.id.productDetail_listFormat, "Maxi");
        choose(detail, R.id.productDetail_listCrust, "Integrale");
        choose(detail, R.id.productDetail_listIngredient, "Bufala");
        choose(detail, R.id.productDetail_listIngredient, "Funghi");
        // A quantity of 2 means one tap on the group checkbox and one tap on its increase button.
        chooseInGroup(detail, "Parmigiano", 2);
        assertEquals("15.60 €", price(detail)); // 5 + 4 + 1 + 2 + 1 + (1 + 0.80 x 2)

        List<JsonObject> cart = addToCart(home, detail);
        assertEquals(1, cart.size());
        assertEquals("1001", cart.get(0).get("product_id").getAsString());
        // The server line stores the configured total as "15.60", the shown price without the euro
        // sign, not the 5.00 base.
        assertEquals("15.60", cart.get(0).get("total_price").getAsString());
        TextView badge = home.findViewById(R.id.txtCartCount);
        // The badge counts cart lines, so one configured pizza shows as 1 and the badge becomes
        // visible.
        assertEquals("1", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void addingFromSecondStoreAsksAndKeepsOnlyTheNewItem() {
        ActHome home = launchHome();
        // The first add goes through addToCart, so the cart holds one store 21 line before the
        // second store's product is opened.
        addToCart(home, openProduct(home, "1001", "101", "21"));

        View detail = openProduct(home, "1101", "105", "22");
        // Adding product 1101 from store 22 raises a confirmation dialog instead of calling the
        // server.
        detail.findViewById(R.id.productDetail_txtAddToCart).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals(1, StubServer.getCart(deviceId()).size()); // nothing sent before the answer
        // Answering yes replaces the cart: afterwards it holds one line, and that line is product
        // 1101.
        dialog.findViewById(R.id.btnDialogYes).performClick();
        waitUntil(() -> StubServer.getCart(deviceId()).size() == 1
                && "1101".equals(StubServer.getCart(deviceId()).get(0).get("product_id").getAsString()));
        // As with a plain add, the app leaves the detail screen after the replacement.
        waitUntil(() -> !(visibleFragment(home) instanceof FragProductDetail));
        assertEquals("1", ((TextView) home.findViewById(R.id.txtCartCount)).getText().toString());
    }

    @Test
    public void favouriteAddedShowsInListAndRemovingItEmptiesIt() {
        // The test signs in through the login screen before touching the heart.
        ActHome home = loginAsMario();
        View detail = openProduct(home, "1001", "101", "21");
        View heart = detail.findViewById(R.id.productDetail_imgFavourite);
        assertEquals(View.VISIBLE, heart.getVisibility());
        heart.performClick();
        // The heart's tag becomes Boolean.TRUE once the product is a favourite; the server must
        // then hold exactly that product.
        waitUntil(() -> Boolean.TRUE.equals(heart.getTag()));
        assertEquals(1, StubServer.getFavourites().size());
        assertEquals("1001", StubServer.getFavourites().get(0).get("product_id").getAsString());

        // Opens the favourites list from the menu entry nav_menu_8 through WalletLoyaltyTest's
        // helper.
        FragFavouriteList favourites = WalletLoyaltyTest.openMenu(home, R.string.nav_menu_8, FragFavouriteList.class);
        View listView = favourites.getView();
        waitUntil(() -> screenText(listView).contains("Margherita"));
        StubServer.setFailure("postFavoriteProduct", 500); // a removal that the server fails keeps it
        clickRow(listView, R.id.favouriteList_recyclerView, R.id.imgFavouriteItem, "Margherita");
        // A failed removal changes nothing visible, so the test waits a fixed time for the call to
        // finish, then checks the server still has the favourite.
        waitAWhile();
        assertEquals(1, StubServer.getFavourites().size());
        // A failure code of 0 lets the second tap go through, and it removes the favourite.
        StubServer.setFailure("postFavoriteProduct", 0);
        clickRow(listView, R.id.favouriteList_recyclerView, R.id.imgFavouriteItem, "Margherita");
        TextView noRecord = listView.findViewById(R.id.favouriteList_txtNoRecord);
        waitUntil(() -> noRecord.getVisibility() == View.VISIBLE);
        // The empty view shows the no_favourite_found string.
        assertEquals(home.getString(R.string.no_favourite_found), noRecord.getText().toString());
        assertTrue(StubServer.getFavourites().isEmpty());

        home.findViewById(R.id.layoutBack).performClick(); // the toolbar arrow goes back to "Altro"
        waitForFragment(home, FragOtherMenus.class);
    }

    @Test
    public void ingredientTapIsStoredOnceAndEachRowShowsItsOwnState() {
        // Opens the product directly; the layout pass below gives the ingredient ListView its row
        // views.
        View detail = openProduct(launchHome(), "1001", "101", "21");
        ListView list = detail.findViewById(R.id.productDetail_listIngredient);
        layout(detail);
        View bufala = rowWith(list, "Bufala"), funghi = rowWith(list, "Funghi");
        // The adapter positions of the two rows are taken before the tap so getView can be asked
        // for them again.
        int bufalaRow = list.getPositionForView(bufala), funghiRow = list.getPositionForView(funghi);
        // A one-element array lets the anonymous observer count changes, since an inner class may
        // only capture effectively final locals.
        int[] changes = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // A single tap on Bufala's checkbox.
        bufala.findViewById(R.id.checkboxIngrdient).performClick();
        // the list draws Bufala's row in Funghi's unchecked view, then Funghi's row in that checked view
        CheckBox box = list.getAdapter().getView(bufalaRow, funghi, list).findViewById(R.id.checkboxIngrdient);
        // Passing Funghi's row view as the convertView makes the adapter reuse it. The checks show
        // that each row's checkbox follows its own item's state, not the state left in the reused
        // view.
        assertTrue(box.isChecked());
        assertFalse(((CheckBox) list.getAdapter().getView(funghiRow, funghi, list).findViewById(R.id.checkboxIngrdient)).isChecked());
        // Two more layout passes rebind rows; the count staying at 1 shows that binding a row does
        // not report a data change.
        layout(detail);
        layout(detail);
        assertEquals("one tap, one change: redraws change nothing", 1, changes[0]);
        assertEquals("7.00 €", price(detail)); // 5 + Bufala 2
    }

    // ---- helpers ----

    private static String deviceId() {
        // StubServer.getCart is keyed by this preference value.
        return PreferenceConnector.readString(RuntimeEnvironment.getApplication(), "KEY_DEVICE_ID", "");
    }

    /** Opens the detail with the arguments FragProductList's rows give it. */
    private static View openProduct(ActHome home, String productId, String categoryId, String managerId) {
        Bundle bundle = new Bundle();
        bundle.putString("PRODUCT_ID", productId);
        bundle.putString("CATEGORY_ID", categoryId);
        bundle.putString("CART_ID", "");
        bundle.putString("MANAGER_ID", managerId);
        FragProductDetail fragment = new FragProductDetail();
        fragment.setArguments(bundle);
        home.switchContent(fragment, "FragProductDetail", true);
        return waitForDetail(home);
    }

    private static View waitForDetail(ActHome home) {
        View view = waitForFragment(home, FragProductDetail.class).getView();
        // An empty price text means the product reply has not been shown yet, so the detail is
        // returned only once it is filled.
        waitUntil(() -> price(view).length() > 0);
        return view;
    }

    private static String price(View detail) {
        return ((TextView) detail.findViewById(R.id.productDetail_txtPrice)).getText().toString();
    }

    /** Taps "add to cart" and returns the server's cart once the app has gone back. */
    private static List<JsonObject> addToCart(ActHome home, View detail) {
        // Compares with the size before the tap, so the helper also works when the cart already
        // has lines, and expects exactly one more line.
        int before = StubServer.getCart(deviceId()).size();
        detail.findViewById(R.id.productDetail_txtAddToCart).performClick();
        // The server cart is read only after the app has left the detail screen.
        waitUntil(() -> !(visibleFragment(home) instanceof FragProductDetail));
        List<JsonObject> cart = StubServer.getCart(deviceId());
        assertEquals(before + 1, cart.size());
        return cart;
    }

    /** Taps the checkbox of the option row showing the name (format, crust or ingredient list). */
    private static void choose(View detail, int listId, String name) {
        ViewGroup list = detail.findViewById(listId);
        // Lays out before searching so the list's rows exist, and again after the tap so the price
        // reflects the new choice.
        layout(detail);
        View row = rowWith(list, name);
        // A row that has a checkboxCrust is tapped there; any other row is taken to be an
        // ingredient row with checkboxIngrdient.
        View box = row.findViewById(R.id.checkboxCrust) != null ? row.findViewById(R.id.checkboxCrust)
                : row.findViewById(R.id.checkboxIngrdient);
        box.performClick();
        layout(detail);
    }

    /** Checks a group ingredient and raises its quantity to qty. */
    private static void chooseInGroup(View detail, String name, int qty) {
        layout(detail);
        View row = rowWith(detail.findViewById(R.id.productDetail_layoutGroups), name);
        // The first tap checks the ingredient at one unit.
        row.findViewById(R.id.ingredient_grp_chk_ingrdient).performClick();
        // Each further loop adds one unit, so qty 2 gives one increase tap and qty 1 or less only
        // checks it. The row is found again by text after a fresh layout before each tap.
        for (int i = 1; i < qty; i++) {
            layout(detail);
            rowWith(detail.findViewById(R.id.productDetail_layoutGroups), name)
                    .findViewById(R.id.ingredient_grp_img_increase).performClick();
        }
        layout(detail);
    }

    /** Lays out the recycler, then clicks the view clickId inside the row showing text. */
    private static void clickRow(View root, int recyclerId, int clickId, String text) {
        RecyclerView rv = root.findViewById(recyclerId);
        // Each poll lays the recycler out again, so rows that arrived since the last poll get
        // views.
        waitUntil(() -> {
            layout(rv);
            return rowWith(rv, text) != null;
        });
        rowWith(rv, text).findViewById(clickId).performClick();
    }

    private static void layout(View view) {
        // Idling first runs pending main-thread work, such as adapter updates, before measuring.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Width is exact at 1080 while height is unspecified, so the view measures to its full
        // content height.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The layout is at least 1920 tall, and taller when content needs it, so nested lists get
        // room for all their rows.
        view.layout(view.getLeft(), view.getTop(), view.getLeft() + 1080, view.getTop() + Math.max(view.getMeasuredHeight(), 1920));
        // A second idle runs work posted during layout.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The deepest row (direct child of a list) below root whose texts contain the text. */
    private static View rowWith(View root, String text) {
        // A view that is not a ViewGroup cannot hold a row.
        if (!(root instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) root;
        // Children are searched first, so the deepest list containing the text wins over any list
        // that encloses it.
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = rowWith(group.getChildAt(i), text);
            if (found != null) return found;
        }
        // Only direct children of an AdapterView or RecyclerView count as rows. In the detail, for
        // example, the ingredient ListView's child showing Bufala is returned, not a layout around
        // the list.
        if (root instanceof android.widget.AdapterView || root instanceof RecyclerView) {
            for (int i = 0; i < group.getChildCount(); i++) {
                if (screenText(group.getChildAt(i)).contains(text)) return group.getChildAt(i);
            }
        }
        return null;
    }

    /** Logs in through ActLoginSignup as the app does and returns the ActHome it opens. */
    private static ActHome loginAsMario() {
        launchHome();
        ActLoginSignup login = Robolectric.buildActivity(ActLoginSignup.class).setup().get();
        // Waits for FragLogin inside the login activity, since the form's fields are looked up in
        // that fragment's view.
        View form = waitForFragment(login, FragLogin.class).getView();
        ((EditText) form.findViewById(R.id.login_edt_email)).setText("mario.rossi@example.it");
        ((EditText) form.findViewById(R.id.login_edt_password)).setText("mario123");
        form.findViewById(R.id.login_btn_login).performClick();
        // A one-element array so the lambda can hand the found intent out.
        final Intent[] next = new Intent[1];
        // Each poll takes the next started activity, so any start that is not ActHome is consumed
        // and skipped until ActHome's intent arrives.
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(ActHome.class.getName()));
        // ActHome is built from that intent, so it receives whatever extras the login put in it.
        ActHome home = Robolectric.buildActivity(ActHome.class, next[0]).setup().get();
        // Returns only once ActHome shows a fragment.
        waitUntil(() -> visibleFragment(home) != null);
        return home;
    }
}
