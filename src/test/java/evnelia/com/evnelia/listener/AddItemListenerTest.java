/*
 * Robolectric test that opens the store list at a fixed point, taps the DEMO KITCHEN Westminster
 * row to open its menu over the list, adds Garlic Bread through the add-item dialog, then reads
 * the store list's basket bar rather than the menu's. Each dialog is reached through the one
 * before, so the steps can't be reordered: the row opens the menu, a product in the menu opens the
 * add dialog, and its add button ends that dialog.
 */
package evnelia.com.evnelia.listener;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.ordertiger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import evnelia.com.evnelia.Screens;
import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.dialog.AddItemDialog;
import evnelia.com.evnelia.dialog.MenuDialog;
import evnelia.com.evnelia.dialog.MenuScreens;
import evnelia.com.evnelia.dialog.NewSelectStoreGeoLocationDialog;

/**
 * A basket change reaches every open basket bar through AddItemListener, the store list's under
 * the menu too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AddItemListenerTest {

    @Test
    public void addingFromAMenuOverTheStoreListUpdatesTheStoreListsBasketBar() throws Exception {
        MainActivity activity = Screens.start();
        activity.openStoreListing(new LatLng(51.501009, -0.141588));
        NewSelectStoreGeoLocationDialog stores = Screens.shown(activity, "select_store_dialog");
        RecyclerView list = stores.getView().findViewById(R.id.list_view);
        Screens.waitFor(() -> MenuScreens.row(list, "DEMO KITCHEN Westminster") != null);
        MenuScreens.row(list, "DEMO KITCHEN Westminster").performClick();
        MenuDialog menu = Screens.shown(activity, "store_dialog");
        Screens.waitFor(() -> menu.getView() != null
                && ((RecyclerView) menu.getView().findViewById(R.id.recyclerView)).getChildCount() > 0);

        AddItemDialog add = MenuScreens.tapProduct(menu, "Garlic Bread");
        add.getView().findViewById(R.id.btn_add).performClick();
        // The bar is read only once the add dialog is no longer added, so the assertions see the
        // state after the add has finished.
        Screens.waitFor(() -> !add.isAdded());

        View bar = stores.getView();
        assertEquals(View.VISIBLE, bar.findViewById(R.id.ln_basket).getVisibility());
        assertEquals("1", ((TextView) bar.findViewById(R.id.tv_amount_basket)).getText().toString());
        // One unit was added, so the count reads 1 and the total equals that single product's
        // price.
        assertEquals("£3.50", ((TextView) bar.findViewById(R.id.tv_basket)).getText().toString());
    }
}
