/*
 * Places orders through checkout for a customer who is fetched by id and logged in directly, after
 * the basket is filled at branch 1001. The checkout helper opens checkout from the basket,
 * collectionAt switches to a collection pre-order slot, summary opens the order summary, and
 * placeAndConfirm submits the order and checks that checkout, summary and basket are cleared. held
 * then searches the customer's saved orders for the one carrying the test's unique instructions,
 * so stored values can be compared with the screen. Two further tests cover a missing delivery
 * address and a slot taken between choosing and submitting.
 */
package evnelia.com.evnelia.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.ordertiger.R;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.PreOrderTimeSlot;
import com.selnenix.core.service.CustomerOrderService;
import com.selnenix.core.service.api.v1.AddressService;
import com.selnenix.core.service.api.v1.CustomerService;
import com.selnenix.core.service.api.v1.PreOrderingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.springframework.web.client.RestTemplate;

import java.math.BigDecimal;
import java.time.Duration;

import evnelia.com.evnelia.Screens;
import evnelia.com.evnelia.activity.MainActivity;

/**
 * Checkout from the basket of a logged-in customer of the stand-in, through the order
 * summary to the confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class NewCheckOutDialogTest {

    /** Logs the stand-in's customer in, fills the basket at Westminster and opens checkout. */
    private static NewCheckOutDialog checkout(MainActivity activity, int customerId) throws Exception {
        // This leaves two items in the basket, as the item counts asserted later expect.
        PaymentScreens.fill(activity, 1001, 4003, 4004);
        CustomerService customers = new CustomerService();
        customers.setRestTemplate(new RestTemplate());
        // Logs the customer in by handing the fetched record to the activity together with its
        // current branch, without going through the login dialog.
        activity.updateNavigationViewIsLogin(activity.branch, customers.findCustomerByID(customerId));
        BasketDialogTest.openBasket(activity).getView().findViewById(R.id.btn_proceed_checkout).performClick();
        NewCheckOutDialog checkout = Screens.shown(activity, "checkout_dialog");
        // Checkout is ready once its view exists and the payment spinner holds two methods; the
        // choose calls depend on those entries.
        Screens.waitFor(() -> checkout.getView() != null && spinner(checkout, R.id.spin_payment_method).getCount() == 2);
        return checkout;
    }

    private static Spinner spinner(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static void choose(Spinner spinner, String label) {
        // PaymentScreens.position gives a negative value when the label is absent, and that fails
        // with a message naming the label.
        int position = PaymentScreens.position(spinner, label);
        assertTrue("no " + label, position >= 0);
        spinner.setSelection(position);
    }

    private static void collectionAt(NewCheckOutDialog checkout, String slot) {
        checkout.getView().findViewById(R.id.rb_collection).performClick();
        checkout.getView().findViewById(R.id.rb_later).performClick();
        // Choosing later loads the time slots. The wait needs more than one slot entry, so there
        // is a slot beyond position 0, and it also needs both payment methods loaded again.
        Screens.waitFor(() -> spinner(checkout, R.id.spin_time_slot).getCount() > 1
                && spinner(checkout, R.id.spin_payment_method).getCount() == 2);
        choose(spinner(checkout, R.id.spin_time_slot), slot);
        choose(spinner(checkout, R.id.spin_payment_method), "Cash");
    }

    private static OrderSummaryDialog summary(MainActivity activity, NewCheckOutDialog checkout) {
        checkout.getView().findViewById(R.id.btn_continue).performClick();
        OrderSummaryDialog summary = Screens.shown(activity, "order_summary");
        // The summary counts as ready for submission when its submit button is enabled, so tests
        // wait on that rather than on the view alone.
        Screens.waitFor(() -> summary.getView() != null && summary.getView().findViewById(R.id.btn_submit_order).isEnabled());
        return summary;
    }

    /** Places the order: the confirmation shows, checkout and summary close, the basket is empty. */
    private static void placeAndConfirm(MainActivity activity, NewCheckOutDialog checkout, OrderSummaryDialog summary) {
        summary.getView().findViewById(R.id.btn_submit_order).performClick();
        // Placement is confirmed by an order detail dialog appearing among the activity's
        // fragments.
        Screens.waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof OrderHistoryDetailDialog));
        // Advances the main looper by one second so that posted work settles before the closed
        // dialogs and empty basket are asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(checkout.isAdded());
        assertFalse(summary.isAdded());
        assertEquals(0, activity.shoppingCart.getItemCount());
        // The basket dialog must still be attached under its tag, or getView fails here with a
        // NullPointerException.
        View basket = activity.getSupportFragmentManager().findFragmentByTag("basket_dialog").getView();
        assertEquals(View.VISIBLE, basket.findViewById(R.id.ln_basket_no_item).getVisibility());
    }

    /** The order of customer 5001 in the stand-in that carries these instructions. */
    private static CustomerOrder held(String instructions) throws Exception {
        CustomerOrderService orders = new CustomerOrderService();
        orders.setRestTemplate(new RestTemplate());
        // Only the first 100 orders of customer 5001 are searched; an order beyond them, or no
        // match, gives null.
        for (CustomerOrder order : orders.findCustomerOrdersByCustomerIdGetRequest(5001, 0, 100)) {
            if (instructions.equals(order.getSpecialInstructions())) return order;
        }
        return null;
    }

    @Test
    public void deliveryAsapPaidInCashIsPlacedAndConfirmed() throws Exception {
        MainActivity activity = Screens.start();
        NewCheckOutDialog checkout = checkout(activity, 5001);
        Screens.waitFor(() -> text(checkout, R.id.tv_address).contains("SW1A 1AA"));
        choose(spinner(checkout, R.id.spin_payment_method), "Cash");
        // nanoTime makes the instructions unique, so held finds this order and not one left by an
        // earlier run.
        String instructions = "Ring twice " + System.nanoTime();
        ((TextView) checkout.getView().findViewById(R.id.et_instruction)).setText(instructions);

        OrderSummaryDialog summary = summary(activity, checkout);
        assertEquals("£20.45", text(summary, R.id.tv_sub_total));
        assertEquals("£1.50", text(summary, R.id.tv_dilivery_charge));
        // Westminster's rule: 10% off a delivery paid in cash from £20.00.
        assertEquals("-£2.05", text(summary, R.id.tv_order_discount));
        // Worked: 10% of £20.45 is £2.045, shown as £2.05; £20.45 + £1.50 − £2.05 = £19.90.
        assertEquals("£19.90", text(summary, R.id.tv_total_price));
        placeAndConfirm(activity, checkout, summary);

        CustomerOrder order = held(instructions);
        assertNotNull(order);
        assertEquals("DELIVERY", order.getOrderType());
        assertEquals("CASH", order.getPaymentType());
        assertEquals(0, new BigDecimal("2.05").compareTo(order.getOrderDiscount()));
        // The stored subtotal matches the screen's discounted total with delivery, £19.90, not the
        // £20.45 item subtotal.
        assertEquals(0, new BigDecimal("19.90").compareTo(order.getSubTotal()));
        // The two basket items arrive as two order items.
        assertEquals(2, order.getOrderItems().size());
    }

    @Test
    public void collectionWithAPreOrderSlotIsPlaced() throws Exception {
        MainActivity activity = Screens.start();
        NewCheckOutDialog checkout = checkout(activity, 5001);
        // Collection paid in cash; the slot label must match a spinner entry exactly.
        collectionAt(checkout, "2030-06-01 18:00 - 18:15");
        String instructions = "Collect at the door " + System.nanoTime();
        ((TextView) checkout.getView().findViewById(R.id.et_instruction)).setText(instructions);

        OrderSummaryDialog summary = summary(activity, checkout);
        assertTrue(text(summary, R.id.tv_delivery).contains("2030-06-01 18:00 - 18:15"));
        // Collection adds no delivery charge, and a cash collection meets neither of Westminster's
        // rules, so the total equals the £20.45 subtotal.
        assertEquals("£20.45", text(summary, R.id.tv_total_price));
        placeAndConfirm(activity, checkout, summary);

        CustomerOrder order = held(instructions);
        assertEquals("COLLECTION", order.getOrderType());
        assertTrue(order.isPreOrdered());
    }

    @Test
    public void aMissingDeliveryAddressIsRefusedUntilOneIsAdded() throws Exception {
        MainActivity activity = Screens.start();
        // Continuing is refused for customer 5002 until an address exists, as the toast and the
        // absent summary show.
        NewCheckOutDialog checkout = checkout(activity, 5002);
        checkout.getView().findViewById(R.id.btn_continue).performClick();
        String refused = activity.getString(R.string.no_delivery_address);
        Screens.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("order_summary"));

        checkout.getView().findViewById(R.id.tv_choose_address).performClick();
        // The address dialog opens as a child of checkout, so it is looked up in checkout's child
        // fragment manager, not the activity's.
        Screens.waitFor(() -> checkout.getChildFragmentManager().findFragmentByTag("delivery_address") != null);
        DeliveryAddressDialog addresses = (DeliveryAddressDialog) checkout.getChildFragmentManager().findFragmentByTag("delivery_address");
        Screens.waitFor(() -> addresses.getView() != null);
        ((TextView) addresses.getView().findViewById(R.id.et_address_line1)).setText("10 Downing Street");
        ((TextView) addresses.getView().findViewById(R.id.et_postcode)).setText("SW1A 2AA");
        addresses.getView().findViewById(R.id.btn_add_address).performClick();
        Screens.waitFor(() -> text(checkout, R.id.tv_address).contains("SW1A 2AA"));
        AddressService saved = new AddressService();
        saved.setRestTemplate(new RestTemplate());
        // Exactly one saved address for customer 5002 shows that the add reached the server and
        // that the customer started with none.
        assertEquals(1, saved.findAddresses(0, 10, 5002).size());
        // The same basket paid by card meets no discount rule.
        choose(spinner(checkout, R.id.spin_payment_method), activity.getString(R.string.card));
        OrderSummaryDialog summary = summary(activity, checkout);
        assertEquals("£1.50", text(summary, R.id.tv_dilivery_charge));
        // With no discount the whole discount row is hidden rather than shown as zero.
        assertEquals(View.GONE, summary.getView().findViewById(R.id.ln_order_discount).getVisibility());
    }

    @Test
    public void aSlotTakenMeanwhileSendsTheCustomerBackToChooseAnother() throws Exception {
        MainActivity activity = Screens.start();
        NewCheckOutDialog checkout = checkout(activity, 5001);
        // A collection at a later slot, paid in cash; the summary opens before the slot is taken.
        collectionAt(checkout, "2030-06-01 18:15 - 18:30");
        OrderSummaryDialog summary = summary(activity, checkout);

        PreOrderTimeSlot slot = new PreOrderTimeSlot();
        slot.setId(9104);
        PreOrderingService preOrdering = new PreOrderingService();
        preOrdering.setRestTemplate(new RestTemplate());
        // Confirms slot 9104 for customer 5002 between opening the summary and submitting; the
        // test expects this to take the chosen slot.
        assertTrue(preOrdering.confirmPreOrderTimeSlot(5002, slot));

        summary.getView().findViewById(R.id.btn_submit_order).performClick();
        // Submitting now raises an AlertDialog instead of the confirmation.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the alert closes the summary and returns to checkout.
        Screens.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("order_summary") == null);
        // The slot selection is reset to position 0 and both items remain in the basket, since no
        // order was placed.
        assertEquals(0, spinner(checkout, R.id.spin_time_slot).getSelectedItemPosition());
        assertEquals(2, activity.shoppingCart.getItemCount());
    }
}
