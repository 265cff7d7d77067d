/*
 * Opens store menus through MainActivity and checks what the menu dialog shows for seeded
 * branches: the menu picker, category tabs and rows, each branch's open status, the active
 * discount lines, delivery fee and minimum by postcode, and hidden zero prices. Most tests call
 * MenuScreens.open, which returns once the product list has rows, and then read views by id. The
 * text and discounts helpers assume the views they find are TextViews.
 */
package evnelia.com.evnelia.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ordertiger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import evnelia.com.evnelia.Screens;
import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.listener.ChangeSectionDataListener;
import evnelia.com.evnelia.object.ScrollableTabView;

/**
 * A store's menu opened through MainActivity against the backend stand-in's seed data, and the
 * rules its header and rows rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MenuDialogTest {

    /**
     * An id missing under root makes getText fail with a NullPointerException, and a view that is
     * not a TextView fails with a ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsCategoriesAndProductsAndATabTapMovesTheList() throws Exception {
        MainActivity activity = Screens.start();
        // The arguments are branch 1001, a review count of 3, a score of 4.7 and delivery rather
        // than collection; the count of 3 reappears below in the header as "(3)".
        MenuDialog menu = MenuScreens.open(activity, 1001, 3, 4.7, false);
        View v = menu.getView();
        // Westminster has two active menus: the picker shows and the first one is loaded.
        assertEquals(View.VISIBLE, v.findViewById(R.id.ln_menus).getVisibility());
        assertEquals("Main Menu", text(v, R.id.tv_menu));
        ScrollableTabView tabs = v.findViewById(R.id.tab_view);
        assertEquals(Arrays.asList("Starters", "Mains", "Drinks"), tabs.getTabTitles());
        RecyclerView list = v.findViewById(R.id.recyclerView);
        assertNotNull(MenuScreens.row(list, "Starters"));
        View wings = MenuScreens.row(list, "Chicken Wings");
        assertEquals("Six wings with a sauce", text(wings, R.id.tv_description));
        assertEquals("£5.95", text(wings, R.id.tv_price));
        // Its Cloudinary photo cannot load here, so the placeholder shows; a product with no photo
        // shows none.
        ImageView photo = wings.findViewById(R.id.img_product);
        // The image is set asynchronously, so the test waits for any drawable before checking
        // which resource it came from.
        Screens.waitFor(() -> photo.getDrawable() != null);
        assertEquals(R.drawable.no_image, shadowOf(photo.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, MenuScreens.row(list, "Garlic Bread").findViewById(R.id.img_product).getVisibility());
        assertEquals("(3)", text(v, R.id.tv_count_reviews));

        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        // Product rows have no category view, so the null check comes first. The wait ends once
        // the first shown row is the Mains header, meaning the list has scrolled to it.
        Screens.waitFor(() -> list.getChildAt(0).findViewById(R.id.tv_category) != null
                && text(list.getChildAt(0), R.id.tv_category).equals("Mains"));
        assertEquals(1, tabs.getSelectedIndex());

        // The menu picker loads the other menu.
        ((Spinner) v.findViewById(R.id.spin_menu)).setSelection(1);
        // Changing the spinner reloads asynchronously; the tabs are replaced by the second menu's
        // single category.
        Screens.waitFor(() -> tabs.getTabTitles().equals(Arrays.asList("Lunch Deals")));
        assertEquals("Lunch Menu", text(v, R.id.tv_menu));
        Screens.waitFor(() -> MenuScreens.row(list, "Soup of the Day") != null);
    }

    @Test
    public void theMenuIsListedAgainAfterARotation() throws Exception {
        MenuScreens.open(Screens.start(), 1001, 3, 4.7, false);
        // After the activity is recreated, the dialog is found again by its tag, and its list must
        // fill again.
        MenuDialog menu = Screens.shown(Screens.recreate(), "store_dialog");
        RecyclerView list = menu.getView().findViewById(R.id.recyclerView);
        Screens.waitFor(() -> MenuScreens.row(list, "Chicken Wings") != null);
    }

    @Test
    public void showsEachStoresOpenStatus() throws Exception {
        MainActivity activity = Screens.start();
        // The three arrays are read by the same index, so they must keep equal length and matching
        // order.
        int[] branches = {1001, 1002, 1003, 1004};
        String[] statuses = {"Open", "Pre-order", "Closed", "Offline"};
        int[] colours = {R.color.open_retaurant, R.color.pre_order_retaurant, R.color.closed_retaurant, R.color.offline_retaurant};
        for (int i = 0; i < branches.length; i++) {
            MenuDialog menu = MenuScreens.open(activity, branches[i], null, null, false);
            TextView status = menu.getView().findViewById(R.id.tv_is_open);
            assertEquals(statuses[i], status.getText().toString());
            assertEquals(activity.getResources().getColor(colours[i]), status.getCurrentTextColor());
            // Each dialog is dismissed before the next branch opens its menu under the same tag.
            menu.dismiss();
        }
    }

    @Test
    public void showsOnlyActiveUnexpiredDiscounts() throws Exception {
        MainActivity activity = Screens.start();
        // Kensington: one rule shows; an expired, an inactive and an archived one do not.
        assertEquals(Arrays.asList("£2.00 off when you spend £15.00 Delivery and Cash"),
                discounts(MenuScreens.open(activity, 1003, null, null, false)));
        assertEquals(Arrays.asList("10% off when you spend £20.00 Delivery and Cash",
                        "£5.00 off when you spend £25.00 Collection and Card (first order only)"),
                discounts(MenuScreens.open(activity, 1001, null, null, false)));
    }

    /**
     * Reads every child of the discount layout as a TextView, in layout order, then dismisses the
     * menu so the next call opens a fresh one; an empty layout gives an empty list.
     */
    private static List<String> discounts(MenuDialog menu) {
        LinearLayout lnOff = menu.getView().findViewById(R.id.ln_off);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < lnOff.getChildCount(); i++) {
            lines.add(((TextView) lnOff.getChildAt(i)).getText().toString());
        }
        menu.dismiss();
        return lines;
    }

    @Test
    public void deliveryFeeFollowsThePostcodesZoneAndZeroIsFree() throws Exception {
        MainActivity activity = Screens.start();
        // The postcode search keeps the customer's postcode in the preferences.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("POST_CODE", "SW1A 1AA").commit();
        // The shared listener's section data is reset after the postcode is written and before the
        // menu opens, so the opened menu is expected to use the new postcode.
        ChangeSectionDataListener.getIntance().resetSectionDataZipcode2NoGeo();
        View v = MenuScreens.open(activity, 1001, null, null, false).getView();
        // With the first postcode the zone charges £1.50 and shows a £10.00 minimum.
        assertEquals("£1.50", text(v, R.id.tv_delivery_fee));
        assertEquals("£10.00", text(v, R.id.tv_min_order));
        assertEquals(View.VISIBLE, v.findViewById(R.id.ln_min_order).getVisibility());

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("POST_CODE", "SW1H 0ET").commit();
        ChangeSectionDataListener.getIntance().resetSectionDataZipcode2NoGeo();
        // The second postcode's zone has a fee of zero, which shows as FREE rather than a zero
        // amount.
        assertEquals("FREE", text(MenuScreens.open(activity, 1001, null, null, false).getView(), R.id.tv_delivery_fee));
        // A collection order shows no minimum.
        View collection = MenuScreens.open(activity, 1001, null, null, true).getView();
        assertEquals(View.GONE, collection.findViewById(R.id.ln_min_order).getVisibility());
    }

    @Test
    public void hidesAPriceOfZero() throws Exception {
        MainActivity activity = Screens.start();
        RecyclerView list = MenuScreens.open(activity, 1001, null, null, false).getView().findViewById(R.id.recyclerView);
        // The drinks sit near the end of the list and are not laid out at first, so the list is
        // scrolled to its last adapter position before rows are searched.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Screens.waitFor(() -> MenuScreens.row(list, "Tap Water") != null);
        // A zero price hides the price view, while a non-zero drink next to it still shows its
        // price.
        assertEquals(View.GONE, MenuScreens.row(list, "Tap Water").findViewById(R.id.tv_price).getVisibility());
        assertEquals("£1.20", text(MenuScreens.row(list, "Sparkling Water"), R.id.tv_price));
    }
}
