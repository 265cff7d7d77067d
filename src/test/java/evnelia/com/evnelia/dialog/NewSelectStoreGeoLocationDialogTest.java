/*
 * Exercises the geolocation store list dialog opened from MainActivity at a fixed point.
 * openStoreList shows the dialog and keeps it and its list in fields that each test then drives:
 * paging at the end of the list, replacing it by a name search, ignoring a tap during a rebind,
 * confirming a store change while the basket is full, and switching to the device's current
 * location.
 */
package evnelia.com.evnelia.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.ordertiger.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


import evnelia.com.evnelia.Screens;
import evnelia.com.evnelia.activity.MainActivity;

/**
 * The store list near a point: pages of 20 (the seed company has 21 stores), more at the bottom of
 * the list until a short page, a search by name that replaces the list, and a change of location.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewSelectStoreGeoLocationDialogTest {

    /**
     * main is set in startHome before each test; list and stores are set by openStoreList and stay
     * null until a test calls it.
     */
    private MainActivity main;
    private RecyclerView list;
    private NewSelectStoreGeoLocationDialog stores;

    @Before
    public void startHome() {
        // Screens of earlier tests stay registered in the relays' static lists.
        MainActivity.getInstances().clear();
        NewSelectStoreGeoLocationDialog.getInstances().clear();
        main = Screens.start();
    }

    /** The store list at SW1A 1AA. */
    private void openStoreList() {
        main.openStoreListing(new LatLng(51.501009, -0.141588));
        stores = Screens.shown(main, "select_store_dialog");
        list = stores.getView().findViewById(R.id.list_view);
        // Returns once the first page has arrived, so tests start from a filled adapter.
        Screens.waitFor(() -> list.getAdapter().getItemCount() > 0);
    }


    /** Scrolls to the last row and then drags on, which is where the list asks for more. */
    private void scrollToEnd() {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // The drag starts only after the jump has been laid out, so the last row is on screen when
        // the list scrolls on.
        Screens.waitFor(() -> !list.isLayoutRequested());
        list.smoothScrollBy(0, 200);
    }

    @Test
    public void loadsMoreAtTheEndUntilAShortPage() {
        openStoreList();
        // The first page holds 20 of the 21 stores.
        assertEquals(20, list.getAdapter().getItemCount());
        View more = stores.getView().findViewById(R.id.pro_bar);

        scrollToEnd();
        // The loading view is visible straight after the drag, before the next page arrives.
        assertEquals(View.VISIBLE, more.getVisibility());
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 21);
        // After the one-store page is appended, the loading view hides again.
        assertEquals(View.GONE, more.getVisibility());

        // The second page held 1 store, fewer than 20: the list is complete and asks no more.
        scrollToEnd();
        // Checked without a wait: no request starts, so the view stays hidden and the count stays
        // at 21.
        assertEquals(View.GONE, more.getVisibility());
        assertEquals(21, list.getAdapter().getItemCount());
    }

    @Test
    public void searchByNameReplacesTheList() {
        openStoreList();
        // The nearby list's adapter is kept so the test can detect when the search installs a new
        // one.
        RecyclerView.Adapter<?> nearby = list.getAdapter();
        ((TextView) stores.getView().findViewById(R.id.edt_search)).setText("soho");
        stores.getView().findViewById(R.id.img_search).performClick();

        // The search result arrives as a new adapter, so the test compares adapter identity, not
        // the item count.
        Screens.waitFor(() -> list.getAdapter() != nearby);
        assertEquals(1, list.getAdapter().getItemCount());
        // The adapter count is known before the row is laid out, so the child count is awaited
        // before names are read.
        Screens.waitFor(() -> list.getChildCount() == 1);
        assertEquals("DEMO KITCHEN Soho", BusinessLists.names(list).get(0));
    }

    @Test
    public void aTapWhileTheRowsRebindIsIgnored() {
        openStoreList();
        // A page coming in rebinds the rows; until the next layout their holders have no position.
        list.getAdapter().notifyDataSetChanged();
        // The tap comes before any layout, while the rows still have no position.
        list.getChildAt(0).performClick();
        // Layout is allowed to finish so that any click handling has run before the assertion.
        Screens.waitFor(() -> !list.isLayoutRequested());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("store_dialog"));
    }

    @Test
    public void anotherStoreWithAFullBasketAsksFirstThenEmptiesTheBasket() {
        openStoreList();
        BusinessLists.tap(list, "DEMO KITCHEN Westminster");
        MenuDialog westminster = Screens.shown(main, "store_dialog");
        Screens.waitFor(() -> westminster.getView() != null
                && ((RecyclerView) westminster.getView().findViewById(R.id.recyclerView)).getChildCount() > 0);
        // Adding one Garlic Bread makes the basket non-empty at Westminster, branch 1001.
        AddItemDialog add = MenuScreens.tapProduct(westminster, "Garlic Bread");
        add.getView().findViewById(R.id.btn_add).performClick();
        Screens.waitFor(() -> !add.isAdded());
        // The menu is dismissed, and the wait ensures its tag is free before another store is
        // tapped.
        westminster.dismiss();
        Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("store_dialog") == null);

        // Cancel keeps the basket and its store current.
        BusinessLists.tap(list, "DEMO KITCHEN Soho");
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog cancelled = (AlertDialog) ShadowDialog.getLatestDialog();
        cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(1001, main.branch.getId().intValue());
        assertEquals(1, main.shoppingCart.getItemCount());

        BusinessLists.tap(list, "DEMO KITCHEN Soho");
        // The cancelled alert may still be the latest dialog, so the wait compares identity to
        // pick up the new one.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != cancelled);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.change_store), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, main.shoppingCart.getItemCount());
        // Accepting opens the Soho menu and empties the basket, as the asserts after it show.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MenuDialog soho = Screens.shown(main, "store_dialog");
        Screens.waitFor(() -> soho.getView() != null);
        assertEquals("DEMO KITCHEN Soho", ((TextView) soho.getView().findViewById(R.id.tv_name)).getText().toString());
        assertEquals(0, main.shoppingCart.getItemCount());
    }

    @Test
    public void currentLocationListsTheStoresThere() {
        // A company that delivers by radius lists the stores around the point; the seed branches
        // have radius zones.
        main.company.setDeliveryZoneType("RADIUS_MILES");
        main.storeSearchPinMyLocation = true;
        // The location permission, an enabled GPS provider and a last known fix in Manchester are
        // all set before the list opens, so the current-location choice can read them.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location manchester = new Location(LocationManager.GPS_PROVIDER);
        manchester.setLatitude(53.4774);
        manchester.setLongitude(-2.2309);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, manchester);
        openStoreList();
        // Three stores are listed at the first point under radius zones.
        assertEquals(3, list.getAdapter().getItemCount());

        stores.getView().findViewById(R.id.ln_geo_location).performClick();
        // The location choices appear in a popup window, found as the latest one shown.
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.ln_current_loc).performClick();

        View noStores = stores.getView().findViewById(R.id.ln_no_stores);
        // Waiting on either outcome means a no-stores result fails at the next assert instead of
        // timing out.
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 1 || noStores.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, noStores.getVisibility());
        // The single row must be laid out before its name is read.
        Screens.waitFor(() -> list.getChildCount() == 1);
        assertEquals("DEMO KITCHEN Manchester", BusinessLists.names(list).get(0));
        assertEquals(main.getString(R.string.current_location), ((TextView) stores.getView().findViewById(R.id.tv_title)).getText().toString());
    }
}
