/*
 * Drives the basket dialog in a Robolectric-run MainActivity. Each test starts the activity, fills
 * the cart through PaymentScreens.fill, opens the basket from the tv_basket bar, and then checks
 * the list, the totals, the popup menu actions or the checkout button. The home bar's tv_basket
 * text is checked along with the dialog's own total, so both views must follow the cart. Where a
 * test refills the cart, it dismisses the old basket before opening a new one.
 */
package evnelia.com.evnelia.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ordertiger.R;
import com.selnenix.core.service.api.v1.CustomerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.Screens;
import evnelia.com.evnelia.activity.MainActivity;

/**
 * The basket, opened from the home screen's basket bar over a cart of two products of
 * the stand-in's Westminster store (Margherita 9.50 + Classic Burger 10.95).
 */
@RunWith(RobolectricTestRunner.class)
public class BasketDialogTest {

    /**
     * Clicks the home bar, finds the dialog by its "basket_dialog" tag and waits for getView to be
     * non-null, because callers call findViewById on that view straight after.
     */
    static BasketDialog openBasket(MainActivity activity) {
        activity.findViewById(R.id.tv_basket).performClick();
        BasketDialog basket = Screens.shown(activity, "basket_dialog");
        Screens.waitFor(() -> basket.getView() != null);
        return basket;
    }

    /**
     * The found view is cast to TextView, so id must name a TextView under root; used for both the
     * dialog's total and the home bar's basket text.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Acts on the latest popup recorded by Robolectric's shadow, so it must follow the img_menu
     * click that opens it; performIdentifierAction runs the item as if it were tapped.
     */
    private static void menu(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        popup.getMenu().performIdentifierAction(itemId, 0);
    }

    @Test
    public void showsBothItemsAndEditChangesTheTotalEverywhere() throws Exception {
        MainActivity activity = Screens.start();
        PaymentScreens.fill(activity, 1001, 4003, 4004);
        BasketDialog basket = openBasket(activity);
        View view = basket.getView();
        ListView list = view.findViewById(R.id.list_view);
        // Two rows, one per product, and a total of 9.50 + 10.95 = 20.45.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("£20.45", text(view, R.id.tv_total_price));

        // Clicking row 0 opens an UpdateBasketDialog as a child of the basket, so it is looked up
        // in the basket's child fragment manager rather than the activity's.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Screens.waitFor(() -> !basket.getChildFragmentManager().getFragments().isEmpty());
        UpdateBasketDialog update = (UpdateBasketDialog) basket.getChildFragmentManager().getFragments().get(0);
        Screens.waitFor(() -> update.getView() != null);
        // One plus and then update raise row 0 by one unit; the expected 29.95 is 20.45 + 9.50, so
        // row 0 is the 9.50 item.
        update.getView().findViewById(R.id.btn_plus).performClick();
        update.getView().findViewById(R.id.btn_update).performClick();
        Screens.waitFor(() -> text(view, R.id.tv_total_price).equals("£29.95"));
        // The new total must reach the home bar as well as the dialog.
        assertTrue(text(activity.getWindow().getDecorView(), R.id.tv_basket).contains("£29.95"));
    }

    @Test
    public void deleteAndClearEmptyTheBasket() throws Exception {
        MainActivity activity = Screens.start();
        PaymentScreens.fill(activity, 1001, 4003, 4004);
        BasketDialog basket = openBasket(activity);
        View view = basket.getView();
        // itemDelete is chosen from the popup before the rows' img_delete buttons are tapped.
        view.findViewById(R.id.img_menu).performClick();
        menu(R.id.itemDelete);
        ListView list = view.findViewById(R.id.list_view);
        // Each pass re-reads the adapter count and deletes row 0, so the loop ends only once every
        // row is gone; a delete that did not shrink the adapter would keep looping.
        while (list.getAdapter().getCount() > 0) {
            list.getAdapter().getView(0, null, list).findViewById(R.id.img_delete).performClick();
        }
        assertEquals(View.VISIBLE, view.findViewById(R.id.ln_basket_no_item).getVisibility());
        // The empty-basket panel and the activity's cart must agree that nothing is left.
        assertEquals(0, activity.shoppingCart.getItemCount());

        // The cart is refilled and a fresh basket opened so that clearing is tried on a full list;
        // the old dialog is dismissed first.
        PaymentScreens.fill(activity, 1001, 4003, 4004);
        basket.dismiss();
        View cleared = openBasket(activity).getView();
        assertEquals(View.GONE, cleared.findViewById(R.id.ln_basket_no_item).getVisibility());
        cleared.findViewById(R.id.img_menu).performClick();
        // itemClear empties the whole cart at once, and the home bar must then read £0.00.
        menu(R.id.itemClear);
        assertEquals(View.VISIBLE, cleared.findViewById(R.id.ln_basket_no_item).getVisibility());
        assertTrue(text(activity.getWindow().getDecorView(), R.id.tv_basket).contains("£0.00"));
    }

    @Test
    public void checkoutIsRefusedWhenClosedAndOpensLoginOrCheckoutWhenOpen() throws Exception {
        MainActivity activity = Screens.start();
        // With 1003 as the first argument, checkout is refused with location_is_closed; with 1001
        // further down, it goes on.
        PaymentScreens.fill(activity, 1003, 4003, 4004);
        View closed = openBasket(activity).getView();
        closed.findViewById(R.id.btn_proceed_checkout).performClick();
        String closedText = activity.getString(R.string.location_is_closed);
        Screens.waitFor(() -> closedText.equals(ShadowToast.getTextOfLatestToast()));
        // A refused checkout must not go on to the login dialog.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("login") == null);

        // branch is cleared and the cart emptied so the next fill starts without the refused
        // store's state.
        activity.branch = null;
        activity.shoppingCart.clear();
        PaymentScreens.fill(activity, 1001, 4003, 4004);
        ((BasketDialog) activity.getSupportFragmentManager().findFragmentByTag("basket_dialog")).dismiss();
        View open = openBasket(activity).getView();
        open.findViewById(R.id.btn_proceed_checkout).performClick();
        // With no one logged in, checkout opens the login dialog.
        Screens.shown(activity, "login");

        // A customer is loaded straight from the backend through its own RestTemplate and handed
        // to the activity as logged in, so the second tap on the same button opens
        // NewCheckOutDialog.
        CustomerService customers = new CustomerService();
        customers.setRestTemplate(new RestTemplate());
        activity.updateNavigationViewIsLogin(activity.branch, customers.findCustomerByID(5001));
        open.findViewById(R.id.btn_proceed_checkout).performClick();
        assertTrue(Screens.shown(activity, "checkout_dialog") instanceof NewCheckOutDialog);
    }

    @Test
    public void closingTheBasketWhileTheStoreIsCheckedDropsTheAnswer() throws Exception {
        MainActivity activity = Screens.start();
        PaymentScreens.fill(activity, 1003, 4003, 4004);
        BasketDialog basket = openBasket(activity);
        // The tap starts the store check, and commitNow removes the basket at once, before that
        // check can answer.
        basket.getView().findViewById(R.id.btn_proceed_checkout).performClick();
        activity.getSupportFragmentManager().beginTransaction().remove(basket).commitNow();
        // Once pending tasks have run, no toast may have appeared for the removed basket.
        Screens.waitForTasks();
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
