/*
 * Covers the store search from the address picker to the store list, the cases with no address and
 * with an unserved address, and the discounts tab. pickAddress drives the Places
 * AutocompleteActivity that the address tap starts. It relies on the picker's content layout
 * having the query EditText as first child and the result ListView as second, and hands the
 * picker's result back to ActHome with receiveResult. searchStores then taps the search icon and
 * returns once the list shows either a store count or its no-store view, so callers can check
 * either outcome.
 */
package com.jalrefen.napuledeliveryitalia;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.fragment.FragDiscountList;
import com.jalrefen.napuledeliveryitalia.fragment.FragHome;
import com.jalrefen.napuledeliveryitalia.fragment.FragRestaurantList;
import com.jalrefen.napuledeliveryitalia.fragment.FragSearchRestaurant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RestaurantSearchTest extends AppTestBase {

    /** Taps the address, types the query into the Places stand-in, picks its first row and hands the result back. */
    static FragSearchRestaurant pickAddress(ActHome home, String query) {
        FragSearchRestaurant search = waitForFragment(home, FragSearchRestaurant.class);
        search.getView().findViewById(R.id.txtSearchDeliveryAddress).performClick();
        // The address tap must have started an activity for result, which the next line checks is
        // the Places autocomplete.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(AutocompleteActivity.class.getName(), started.intent.getComponent().getClassName());
        AutocompleteActivity picker = Robolectric.buildActivity(AutocompleteActivity.class, started.intent).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) layout.getChildAt(0)).setText(query);
        ListView list = (ListView) layout.getChildAt(1);
        // Clicks row 0, the first result for the query, with no view; the picker must finish
        // straight after.
        list.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        // Delivers the picker's result code and data to ActHome, as happens when a
        // started-for-result activity closes.
        shadowOf(home).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return search;
    }

    /** Picks the address, taps the search icon and waits for the store list's answer. */
    static FragRestaurantList searchStores(ActHome home, String query) {
        FragSearchRestaurant search = pickAddress(home, query);
        search.getView().findViewById(R.id.img_search_address).performClick();
        FragRestaurantList list = waitForFragment(home, FragRestaurantList.class);
        View root = list.getView();
        // Either view becoming visible ends the wait, so searchStores serves both served and
        // unserved addresses.
        waitUntil(() -> root.findViewById(R.id.txtRestaurantCount).getVisibility() == View.VISIBLE
                || root.findViewById(R.id.llNoPizzeriaFound).getVisibility() == View.VISIBLE);
        return list;
    }

    @Test
    public void addressInsideTwoAreasListsThoseStores() {
        ActHome home = launchHome();
        FragSearchRestaurant search = pickAddress(home, "dante");
        // The chosen result's full address is written into the address field.
        assertEquals("Piazza Dante, 80135 Napoli NA, Italia",
                ((TextView) search.getView().findViewById(R.id.txtSearchDeliveryAddress)).getText().toString());

        search.getView().findViewById(R.id.img_search_address).performClick();
        View root = waitForFragment(home, FragRestaurantList.class).getView();
        TextView count = root.findViewById(R.id.txtRestaurantCount);
        // The count text stays empty until the store reply arrives.
        waitUntil(() -> count.getText().length() > 0);
        // The address lies in two delivery areas, so two stores are listed and the Fuorigrotta
        // store is left out.
        assertEquals("2 pizzerie vicino a te", count.getText().toString());
        RecyclerView rv = root.findViewById(R.id.recyclerViewRestaurant);
        assertEquals(2, rv.getAdapter().getItemCount());
        String text = screenText(root);
        assertTrue(text, text.contains("Pizzeria Centro Storico") && text.contains("Pizzeria Vomero"));
        assertFalse(text, text.contains("Fuorigrotta"));
        // Store rows also show the free-delivery threshold and the delivery cost.
        assertTrue(text, text.contains("Consegna gratuita 30.00€") && text.contains("Costo consegna €1.50"));
    }

    @Test
    public void addressOutsideAllShowsNotServedAndEmptyAddressAsks() {
        ActHome home = launchHome();
        // Tapping search with no address picked keeps FragSearchRestaurant visible and shows the
        // enter-address message.
        waitForFragment(home, FragSearchRestaurant.class).getView().findViewById(R.id.img_search_address).performClick();
        assertTrue(visibleFragment(home) instanceof FragSearchRestaurant);
        assertTrue(screenText(home).contains("Inserisci l'indirizzo di consegna"));

        View root = searchStores(home, "caserta").getView();
        // For "caserta" no area matches, so the no-store view replaces the hidden list.
        assertEquals(View.VISIBLE, root.findViewById(R.id.llNoPizzeriaFound).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.recyclerViewRestaurant).getVisibility());
        assertTrue(screenText(root).contains("Questa zona non è ancora servita"));
    }

    @Test
    public void discountsTabListsOnlyDiscountedStoresAndOpensOne() throws ReflectiveOperationException {
        ActHome home = launchHome();
        home.findViewById(R.id.layoutLoyaltyCardTab).performClick();
        View root = waitForFragment(home, FragDiscountList.class).getView();
        TextView count = root.findViewById(R.id.txtDiscountRestaurantCount);
        waitUntil(() -> count.getText().length() > 0);
        // Only stores with discounts are listed, each with its percentage.
        assertEquals("2 pizzerie con sconti", count.getText().toString());
        RecyclerView rv = root.findViewById(R.id.recyclerViewDiscountRestaurant);
        String text = screenText(root);
        assertTrue(text, text.contains("Pizzeria Vomero") && text.contains("Pizzeria Pozzuoli"));
        assertTrue(text, text.contains("10%") && text.contains("15%"));
        assertFalse(text, text.contains("Centro Storico") || text.contains("Fuorigrotta"));

        // Tapping the second row opens that store in FragHome, which shows its minimum order.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.root_discounts_list).performClick();
        View homeRoot = waitForFragment(home, FragHome.class).getView();
        assertTrue(screenText(homeRoot), screenText(homeRoot).contains("Ordine min. 12.00€"));

        // the tab again while the server fails, then a pull with no network
        StubServer.setFailure("getDiscountAvailableStoreList", 500);
        home.findViewById(R.id.layoutLoyaltyCardTab).performClick();
        // The tab is reopened while getDiscountAvailableStoreList answers 500, and waitAWhile lets
        // that call end.
        SwipeRefreshLayout swipe = waitForFragment(home, FragDiscountList.class).getView().findViewById(R.id.swipeRefreshDiscountList);
        waitAWhile();
        // With the network off, a pull must not leave the refresh spinner running.
        StartTest.setNetwork(false);
        pullToRefresh(swipe);
        assertFalse(swipe.isRefreshing());
    }
}
