/*
 * Tests FiltersCategoryBusinessDialog, which opens as a child of a store list. openFilters reaches
 * that list as a PORTAL company from a point; the other tests reach it through
 * BusinessLists.openGrid in business mode. filtersOf taps img_filters, waits for the category list
 * and stores the dialog's view in the filters field, so filters may be read only after filtersOf
 * has run. Apply works in two steps: with a category chosen its text reads Next and it shows that
 * category's sub-categories; a second Apply with sub-categories ticked lists the matching stores.
 */
package evnelia.com.evnelia.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.ordertiger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import evnelia.com.evnelia.Screens;
import evnelia.com.evnelia.activity.MainActivity;

/**
 * The business-category filter, opened from the store list's filter icon (shown to PORTAL
 * companies), against the seed: Restaurants (Pizza, Burgers, Healthy, any) and Desserts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class FiltersCategoryBusinessDialogTest {

    /**
     * Set by openFilters or directly by a test, and read by BusinessLists.storeList and
     * filtersOf's callers.
     */
    private MainActivity activity;
    /**
     * The open filter dialog's root view, written by filtersOf.
     */
    private View filters;

    private RecyclerView openFilters() {
        activity = Screens.start();
        activity.company.setCompanyType("PORTAL");
        // Opens the store list straight from a point, without the address search that
        // BusinessLists.openGrid answers.
        activity.openStoreListing(new LatLng(51.501009, -0.141588));
        NewSelectStoreGeoLocationDialog stores = Screens.shown(activity, "select_store_dialog");
        Screens.waitFor(() -> stores.getView() != null);
        return filtersOf(stores);
    }

    /** Taps the store list's filter icon and waits for the categories. */
    private RecyclerView filtersOf(Fragment stores) {
        stores.getView().findViewById(R.id.img_filters).performClick();
        // Waits for both the child dialog and its view, since the category list lives in that
        // view.
        Screens.waitFor(() -> !stores.getChildFragmentManager().getFragments().isEmpty()
                && stores.getChildFragmentManager().getFragments().get(0).getView() != null);
        Fragment dialog = stores.getChildFragmentManager().getFragments().get(0);
        assertTrue(dialog instanceof FiltersCategoryBusinessDialog);
        filters = dialog.getView();
        RecyclerView list = filters.findViewById(R.id.list_view);
        // The categories are shown in name order, Desserts before Restaurants.
        Screens.waitFor(() -> BusinessLists.names(list).equals(Arrays.asList("Desserts", "Restaurants")));
        return list;
    }

    @Test
    public void categoryAndTwoSubCategoriesListOnlyTheirStores() {
        RecyclerView list = openFilters();
        Button apply = filters.findViewById(R.id.btn_apply);
        BusinessLists.tap(list, "Restaurants");
        // Choosing a category turns Apply into Next, and that label must show before the tap moves
        // on to the sub-categories.
        Screens.waitFor(() -> apply.getText().toString().equals("Next"));
        apply.performClick();
        // The sub-categories replace the categories in the same RecyclerView, also in name order.
        Screens.waitFor(() -> BusinessLists.names(list).equals(Arrays.asList("Burgers", "Healthy", "Pizza")));
        BusinessLists.tap(list, "Pizza");
        BusinessLists.tap(list, "Healthy");
        // With Pizza and Healthy both ticked, three stores are listed, in the order shown, against
        // four for the whole category.
        apply.performClick();

        RecyclerView stores = BusinessLists.storeList(activity);
        assertEquals(Arrays.asList("DEMO KITCHEN Westminster", "DEMO KITCHEN Soho", "DEMO KITCHEN Kensington"),
                BusinessLists.names(stores));
    }

    @Test
    public void applyNeedsACategoryThenASubCategory() {
        RecyclerView list = openFilters();
        Button apply = filters.findViewById(R.id.btn_apply);
        // With nothing chosen, Apply only shows a toast; its text is compared as written, not read
        // from a resource.
        apply.performClick();
        assertEquals("Please select a category", ShadowToast.getTextOfLatestToast());

        BusinessLists.tap(list, "Desserts");
        Screens.waitFor(() -> apply.getText().toString().equals("Next"));
        apply.performClick();
        Screens.waitFor(() -> BusinessLists.names(list).equals(Arrays.asList("Cakes", "Ice Cream")));
        // Apply at the sub-category step with none ticked shows a toast and leaves the dialog
        // attached.
        apply.performClick();
        assertEquals("Please select at least one option", ShadowToast.getTextOfLatestToast());
        assertTrue(filters.isAttachedToWindow());
    }

    /** A business store list's category (Desserts, id 200: above the small Integer cache) shows ticked, and Apply goes on with it. */
    @Test
    public void theStoreListsCategoryShowsTickedAndApplies() {
        activity = Screens.start();
        // Tapping Cakes in the Desserts grid opens a store list that already has Desserts as its
        // category.
        BusinessLists.tap(BusinessLists.openGrid(activity, "Desserts"), "Cakes");
        BusinessLists.storeList(activity);
        RecyclerView list = filtersOf(activity.getSupportFragmentManager().findFragmentByTag("select_store_dialog"));
        // Row 0 is Desserts, and it shows as ticked before any tap.
        assertTrue(((RadioButton) list.getChildAt(0).findViewById(R.id.radio)).isChecked());
        Button apply = filters.findViewById(R.id.btn_apply);
        // Apply reads Next without a tap, so the preset category counts as chosen.
        Screens.waitFor(() -> apply.getText().toString().equals("Next"));
        apply.performClick();
        Screens.waitFor(() -> BusinessLists.names(list).equals(Arrays.asList("Cakes", "Ice Cream")));
    }

    /** Closing the filter while a category's sub-categories load drops their late answer. */
    @Test
    public void closingWhileSubCategoriesLoadDropsTheAnswer() {
        RecyclerView list = openFilters();
        BusinessLists.tap(list, "Restaurants");
        // The progress shown while sub-categories load is captured before the dialog is dismissed.
        Dialog progress = ShadowDialog.getLatestDialog();
        DialogFragment dialog = FragmentManager.findFragment(list);
        dialog.dismiss();
        // Running the pending transactions makes the removal happen now, before the loading answer
        // can arrive.
        dialog.getParentFragmentManager().executePendingTransactions();
        // The progress must still close after the dialog is gone.
        Screens.waitFor(() -> !progress.isShowing());
    }

    /** A tapped category stays chosen when the store list's category row is bound again, as on scrolling back to it. */
    @Test
    public void aTappedCategoryStaysChosenWhenTheStoreListsRowRebinds() {
        activity = Screens.start();
        BusinessLists.tap(BusinessLists.openGrid(activity, "Desserts"), "Cakes");
        BusinessLists.storeList(activity);
        RecyclerView list = filtersOf(activity.getSupportFragmentManager().findFragmentByTag("select_store_dialog"));
        // The first load's progress must end before the tap, so the later check sees the progress
        // started by tapping Restaurants.
        Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        BusinessLists.tap(list, "Restaurants");
        // notifyItemChanged(0) rebinds the Desserts row as scrolling back would, and that must not
        // take the tick away from Restaurants.
        list.getAdapter().notifyItemChanged(0);
        Screens.waitFor(() -> !list.isLayoutRequested() && !ShadowDialog.getLatestDialog().isShowing());
        // Desserts stays unticked after the rebind, and Apply goes on with Restaurants'
        // sub-categories.
        assertFalse(((RadioButton) list.getChildAt(0).findViewById(R.id.radio)).isChecked());
        filters.findViewById(R.id.btn_apply).performClick();
        Screens.waitFor(() -> BusinessLists.names(list).equals(Arrays.asList("Burgers", "Healthy", "Pizza")));
    }
}
