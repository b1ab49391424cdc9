/*
 * Exercises a store's menu screen for store 21. It covers opening the store from search results or
 * directly, the info tab with its dial intent, paged product lists per category, subcategory tabs,
 * the standalone subcategory screen and the product keyword search. openStore and menuShown bring
 * up FragHome with its four category rows. clickRow taps a view inside a bound row, and products
 * waits for a product list of a given size and returns its text. The counts and names in the
 * assertions are those StubServer returns for store 21.
 */
package com.jalrefen.napuledeliveryitalia;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.adapter.SubMenuListAdapter;
import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.fragment.FragHome;
import com.jalrefen.napuledeliveryitalia.fragment.FragProductList;
import com.jalrefen.napuledeliveryitalia.fragment.FragProductSearchList;
import com.jalrefen.napuledeliveryitalia.fragment.FragSubCategory;

import org.junit.Test;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A taller screen than Robolectric's default, so that the four categories show at once. */
@Config(qualifiers = "h900dp")
public class StoreMenuTest extends AppTestBase {

    /** Opens store 21 the way a store row does (that tap is driven in storeOpensOnCategoriesAndMinimumOrder). */
    private static View openStore(ActHome home) {
        // openStore sets the app-wide store id and name itself because it calls the category
        // request directly. The row tap in storeOpensOnCategoriesAndMinimumOrder sets them on its
        // own, as its managerId check shows.
        MyAndroidApp.getInstance().managerId = "21";
        MyAndroidApp.getInstance().managerName = "Pizzeria Centro Storico";
        home.callGetCategoryListApi("21");
        return menuShown(home);
    }

    private static View menuShown(ActHome home) {
        View root = waitForFragment(home, FragHome.class).getView();
        // The menu counts as shown only when all four category rows are laid out, one per category
        // the store has.
        waitUntil(() -> root.findViewById(R.id.recycler_view_menu) != null
                && ((RecyclerView) root.findViewById(R.id.recycler_view_menu)).getChildCount() == 4);
        return root;
    }

    private static void clickRow(RecyclerView rv, int position, int clickableId) {
        // A row gets a view holder only after the list has bound it, so a tap right after opening
        // could otherwise hit null.
        waitUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(clickableId).performClick();
    }

    /** Waits for the product list and returns its product names, one a line. */
    private static String products(ActHome home, int expected) {
        RecyclerView rv = waitForFragment(home, FragProductList.class).getView().findViewById(R.id.productList_recyclerView);
        // The item count alone is not enough: screenText sees only laid-out rows, so at least one
        // child must exist too.
        waitUntil(() -> rv.getAdapter().getItemCount() == expected && rv.getChildCount() > 0);
        return screenText(rv);
    }

    @Test
    public void storeOpensOnCategoriesAndMinimumOrder() {
        ActHome home = launchHome();
        View list = RestaurantSearchTest.searchStores(home, "dante").getView();
        RecyclerView stores = list.findViewById(R.id.recyclerViewRestaurant);
        waitUntil(() -> stores.getChildCount() == 2);
        // The two results for the keyword may come in either order, so the row is chosen by its
        // text.
        int centro = screenText(stores.getChildAt(0)).contains("Centro Storico") ? 0 : 1;
        clickRow(stores, centro, R.id.root_restaurant_list);

        View root = menuShown(home);
        // The row tap set the same store id that openStore sets by hand.
        assertEquals("21", MyAndroidApp.getInstance().managerId);
        String text = screenText(root);
        assertTrue(text, text.contains("Ordine min. 10.00€"));
        assertTrue(text, text.contains("18:30"));
        for (String category : new String[]{"Pizze classiche", "Pizze speciali", "Fritti", "Bevande"}) {
            assertTrue(text, text.contains(category));
        }
    }

    @Test
    public void infoTabShowsTheStoreDetails() {
        ActHome home = launchHome();
        View root = openStore(home);
        ((TabLayout) root.findViewById(R.id.home_tab_layout)).getTabAt(1).select();
        // Tab 1 is the info tab, and its content counts as ready once the store name view is
        // shown.
        waitUntil(() -> root.findViewById(R.id.app_txtStoreName) != null
                && root.findViewById(R.id.app_txtStoreName).isShown());
        // The store details are read from the whole window, not only from the fragment's view.
        String text = screenText(root.findViewById(R.id.app_txtStoreName).getRootView());
        assertTrue(text, text.contains("Via dei Tribunali 32") && text.contains("+390810000021"));
        assertTrue(text, text.contains("Ordine minimo 10.00€") && text.contains("Consegna gratuita per ordini da 30.00€"));

        // Tapping the phone number starts ACTION_DIAL with a tel: URI for the store's number, so
        // no call is placed directly.
        root.findViewById(R.id.app_txtPhone).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+390810000021", dial.getData().toString());
    }

    @Test
    public void categoryListsFirstPageAndLoadsNextOnScroll() {
        ActHome home = launchHome();
        View root = openStore(home);
        clickRow(root.findViewById(R.id.recycler_view_menu), 0, R.id.root_menu);
        // The first page holds 10 products.
        String text = products(home, 10);
        assertTrue(text, text.contains("Margherita"));

        RecyclerView rv = visibleFragment(home).getView().findViewById(R.id.productList_recyclerView);
        // Scrolling far past the end reaches the last row, which asks for the next page: 10 plus 2
        // more gives 12.
        rv.scrollBy(0, 100000);
        waitUntil(() -> rv.getAdapter().getItemCount() == 12);
        rv.scrollBy(0, 100000);
        // A second scroll to the end leaves the count at 12 and shows the last product, so no
        // further page is added.
        waitUntil(() -> screenText(rv).contains("Cosacca") && rv.getAdapter().getItemCount() == 12);
    }

    @Test
    public void categoryWithSubcategoriesOpensFirstAndSwitchesByTab() {
        ActHome home = launchHome();
        View root = openStore(home);
        // Position 1 is the second category. Because it has subcategories, the list opens on the
        // first of them with two products.
        clickRow(root.findViewById(R.id.recycler_view_menu), 1, R.id.root_menu);
        String text = products(home, 2);
        assertTrue(text, text.contains("Patate e provola") && text.contains("Carbonara"));
        TabLayout tabs = visibleFragment(home).getView().findViewById(R.id.productList_tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Bianche", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());

        // Selecting tab 1 reloads the list with the second subcategory's products, and the first
        // subcategory's products are gone.
        tabs.getTabAt(1).select();
        RecyclerView rv = visibleFragment(home).getView().findViewById(R.id.productList_recyclerView);
        waitUntil(() -> screenText(rv).contains("Genovese"));
        text = screenText(rv);
        assertTrue(text, text.contains("Montanara rossa"));
        assertFalse(text, text.contains("Carbonara"));
    }

    /** Nothing in the app opens FragSubCategory: it is opened the way its public fields ask. */
    @Test
    public void subCategoryScreenListsSubcategoriesAndOpensTheirProducts() {
        ActHome home = launchHome();
        openStore(home);
        // The fragment gets its category id and name through public fields before it is switched
        // in.
        FragSubCategory sub = new FragSubCategory();
        sub.strCategoryId = "102";
        sub.strCategoryName = "Pizze speciali";
        home.switchContent(sub, "FragSubCategory", true);
        RecyclerView rv = waitForFragment(home, FragSubCategory.class).getView().findViewById(R.id.recycler_view_sub_menu);
        waitUntil(() -> rv.getChildCount() == 2);
        assertTrue(rv.getAdapter() instanceof SubMenuListAdapter);
        // Each subcategory has one row, in the order StubServer gives them.
        assertEquals("Bianche\nRosse\n", screenText(rv));
        assertTrue(screenText(home).contains("Pizze speciali"));

        // Row 1 opens the second subcategory's products, the same two products the tab switch
        // showed.
        clickRow(rv, 1, R.id.root_menu);
        String text = products(home, 2);
        assertTrue(text, text.contains("Genovese") && text.contains("Montanara rossa") && !text.contains("Carbonara"));

        StubServer.setFailure("getSubCategoryList", -1); // its request fails once the user has left it
        FragSubCategory left = new FragSubCategory();
        left.strCategoryId = "102";
        // This screen is left at once, so its request ends after the fragment is gone; the test
        // passes if nothing throws.
        openAndLeave(home, left);
        waitAWhile();
    }

    @Test
    public void keywordFindsProductsOrShowsNoResult() {
        ActHome home = launchHome();
        View root = openStore(home);
        // A tap with an empty keyword stays on the menu.
        root.findViewById(R.id.imgSeacrhProduct).performClick();
        assertTrue(visibleFragment(home) instanceof FragHome);

        ((EditText) root.findViewById(R.id.edtSeacrhProduct)).setText("margh");
        root.findViewById(R.id.imgSeacrhProduct).performClick();
        View search = waitForFragment(home, FragProductSearchList.class).getView();
        RecyclerView rv = search.findViewById(R.id.searchList_recyclerView);
        // The scroll after the first page asks for the next one: wait until that empty answer removed its progress row.
        waitUntil(() -> rv.getChildCount() > 0 && rv.getAdapter().getItemCount() == 1);
        assertTrue(screenText(rv).contains("Margherita"));

        // Back returns to the menu, and its search field then takes a keyword with no match.
        home.onBackPressed();
        View back = waitForFragment(home, FragHome.class).getView();
        ((EditText) back.findViewById(R.id.edtSeacrhProduct)).setText("sushi");
        back.findViewById(R.id.imgSeacrhProduct).performClick();
        TextView noResult = waitForFragment(home, FragProductSearchList.class).getView().findViewById(R.id.searchList_txtNoResult);
        waitUntil(noResult::isShown);
        // The no-result message quotes the typed keyword.
        assertEquals("Nessun prodotto trovato per \"sushi\"", noResult.getText().toString());
    }
}
