/*
 * Robolectric tests of the postcode search reached from the home screen's find-stores button. Each
 * test starts a fresh MainActivity, opens the search through openSearch, enters a postcode through
 * find, and checks where the result lands. It may land in the store list dialog on the home
 * screen, the menu of a single store, an alert or a toast inside the search. The search activity
 * is built by hand from the Intent the home screen started, so both activities exist at once and a
 * test can assert on both; a search that hands over its result shows this by finishing.
 */
package evnelia.com.evnelia.placepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ordertiger.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import evnelia.com.evnelia.Screens;
import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.dialog.MenuDialog;
import evnelia.com.evnelia.dialog.NewSelectStoreGeoLocationDialog;

/**
 * Finding stores by postcode from the home screen. The seed company delivers by ZIPCODE2, for which
 * the search lists all its stores; only radius and polygon companies narrow them to the point, so
 * the one-store and no-store cases run the company as RADIUS_MILES (seed branches have such zones).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchPlaceNoGeoActivityTest {

    private MainActivity main;

    @Before
    public void startHome() {
        // Screens of earlier tests stay registered in the relays' static lists.
        MainActivity.getInstances().clear();
        NewSelectStoreGeoLocationDialog.getInstances().clear();
        main = Screens.start();
    }


    /**
     * Robolectric records the Intents an activity starts instead of launching them, so the search
     * is built and set up from the recorded Intent. The one-element array carries that Intent out
     * of the lambda, which cannot assign a local variable.
     */
    private SearchPlaceNoGeoActivity openSearch() {
        main.findViewById(R.id.btn_find_stores).performClick();
        Intent[] started = new Intent[1];
        Screens.waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(SearchPlaceNoGeoActivity.class, started[0]).setup().get();
    }

    private static void find(SearchPlaceNoGeoActivity search, String postcode) {
        ((TextView) search.findViewById(R.id.googleplacesearch)).setText(postcode);
        search.findViewById(R.id.btn_find).performClick();
    }

    /**
     * Returns the dialog's list once its adapter holds at least one item, so it suits only cases
     * that expect stores.
     */
    private static RecyclerView list(NewSelectStoreGeoLocationDialog dialog) {
        RecyclerView list = dialog.getView().findViewById(R.id.list_view);
        Screens.waitFor(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    @Test
    public void postcodeWithSeveralStoresShowsTheStoreList() {
        SearchPlaceNoGeoActivity search = openSearch();
        find(search, "sw1a 1aa");

        NewSelectStoreGeoLocationDialog stores = Screens.shown(main, "select_store_dialog");
        assertEquals(20, list(stores).getAdapter().getItemCount());
        assertTrue(search.isFinishing());
        // The home screen took over the postcode and its point for the menu's delivery zones.
        assertEquals("SW1A 1AA", main.postCode);
        // The postcode typed in lower case comes back upper-cased, and the latitude is the point
        // later used for the delivery zones.
        assertEquals(51.501009, main.latLngPicker.latitude, 1e-6);
    }

    @Test
    public void postcodeWithOneStoreOpensItsMenu() {
        main.company.setDeliveryZoneType("RADIUS_MILES");
        SearchPlaceNoGeoActivity search = openSearch();
        find(search, "M1 1AE");

        assertTrue(Screens.shown(main, "store_dialog") instanceof MenuDialog);
        assertEquals("DEMO KITCHEN Manchester", main.branch.getName());
        // With one store the menu opens directly, and no store list dialog is left behind.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("select_store_dialog"));
        assertTrue(search.isFinishing());
    }

    @Test
    public void postcodeWithNoStoresShowsTheAlert() {
        main.company.setDeliveryZoneType("RADIUS_MILES");
        SearchPlaceNoGeoActivity search = openSearch();
        find(search, "E14 5AB");

        // The progress dialog is an AlertDialog too; the alert comes after it.
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(search.getString(R.string.no_stores), shadowOf(alert).getMessage().toString());
        // The search is not finishing, so it stays on screen behind the alert.
        assertFalse(search.isFinishing());
    }

    @Test
    public void emptyPostcodeIsRefused() {
        SearchPlaceNoGeoActivity search = openSearch();
        find(search, "");

        Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(search.getString(R.string.full_postcode_required), ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());
        // Nothing reached the home screen: no store list dialog was added.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("select_store_dialog"));
    }

    @Test
    public void collectionListsTheCollectionStores() {
        SearchPlaceNoGeoActivity search = openSearch();
        View collection = search.findViewById(R.id.btn_order_collection);
        assertEquals(View.VISIBLE, collection.getVisibility());
        collection.performClick();

        NewSelectStoreGeoLocationDialog stores = Screens.shown(main, "select_store_dialog");
        RecyclerView list = list(stores);
        // One page of 15, as the collection lookup asks for.
        assertEquals(15, list.getAdapter().getItemCount());
        assertEquals(search.getString(R.string.order_collection), ((TextView) stores.getView().findViewById(R.id.tv_title)).getText().toString());
        // Collection cards leave out the delivery minimum (Westminster has one).
        RecyclerView.ViewHolder card = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(card, 0);
        assertEquals("DEMO KITCHEN Westminster", ((TextView) card.itemView.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.GONE, card.itemView.findViewById(R.id.ln_min_order).getVisibility());
    }
}
