/*
 * Checks the order summary dialog's totals and its submit rules for orders of customer 5001 built
 * by hand and shown the way checkout shows them. order builds a bare order with zero delivery and
 * surcharge, no taxes and a fresh transaction id. show fills the basket with products 4003 and
 * 4004 at a branch, fetches the customer from the backend and opens the summary under the
 * order_summary tag. A refused submit is read from the latest toast while the dialog stays added.
 * An accepted one shows as an order history detail appearing and the order being stored under its
 * transaction id.
 */
package evnelia.com.evnelia.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ordertiger.R;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.CustomerOrderTax;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.service.CustomerOrderService;
import com.selnenix.core.service.api.v1.CustomerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.springframework.web.client.RestTemplate;

import java.math.BigDecimal;
import java.util.ArrayList;

import evnelia.com.evnelia.Screens;
import evnelia.com.evnelia.activity.MainActivity;

/**
 * The order rules the summary rests on, for an order of customer 5001 shown the way checkout
 * shows it (the stand-in's branches: 1001 open now and later, 1002 taking pre-orders only).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderSummaryDialogTest {

    private static CustomerOrder order(String orderType, boolean preOrdered, String paymentType) {
        CustomerOrder order = new CustomerOrder();
        order.setCustomerId(5001);
        // nanoTime gives each order its own transaction id, so orders built by different tests do
        // not share one; aUsedTransactionIdIsNotPlacedAgain overrides it to reach the duplicate
        // rule.
        order.setTransId("TEST-" + System.nanoTime());
        order.setCustomerPhone("+447400123456");
        order.setOrderType(orderType);
        order.setOrderTime("ASAP (AROUND 20 minutes)");
        order.setPreOrdered(preOrdered);
        order.setPaymentType(paymentType);
        order.setSpecialInstructions("");
        order.setDeliveryCharge(BigDecimal.ZERO);
        order.setSurCharge(new BigDecimal("0.00"));
        order.setCustomerOrderTaxes(new ArrayList<CustomerOrderTax>());
        return order;
    }

    /** Shows the summary of the order over the two-product basket at the branch. */
    private static OrderSummaryDialog show(MainActivity activity, int branchId, CustomerOrder order) throws Exception {
        PaymentScreens.fill(activity, branchId, 4003, 4004);
        order.setBranchId(branchId);
        CustomerService customers = new CustomerService();
        customers.setRestTemplate(new RestTemplate());
        Customer customer = customers.findCustomerByID(5001);
        PaymentMethod paymentMethod = new PaymentMethod();
        paymentMethod.setPaymentType(order.getPaymentType());
        // The payment method carries only the order's payment type, and the summary gets the cart
        // and branch that fill has just set on the activity.
        OrderSummaryDialog summary = new OrderSummaryDialog(activity.shoppingCart, activity.branch, customer, order, paymentMethod);
        summary.show(activity.getSupportFragmentManager(), "order_summary");
        // Tests read totals or click submit only after the submit button has become enabled.
        Screens.waitFor(() -> summary.getView() != null && summary.getView().findViewById(R.id.btn_submit_order).isEnabled());
        return summary;
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /**
     * A refused submit shows the message as a toast and leaves the summary added; the wait polls
     * until the latest toast matches.
     */
    private static void submitIsRefusedWith(MainActivity activity, OrderSummaryDialog summary, String message) {
        summary.getView().findViewById(R.id.btn_submit_order).performClick();
        Screens.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(summary.isAdded());
    }

    @Test
    public void totalAddsDeliverySurchargeAndTaxesAndTakesOffTheDiscount() throws Exception {
        MainActivity activity = Screens.start();
        CustomerOrder order = order("DELIVERY", false, "CARD");
        order.setDeliveryCharge(new BigDecimal("1.50"));
        order.setOrderDiscount(new BigDecimal("2.00"));
        order.setSurCharge(new BigDecimal("0.50"));
        CustomerOrderTax tax = new CustomerOrderTax();
        tax.setOrderType("DELIVERY");
        tax.setChargeMode(2);
        tax.setRate(new BigDecimal("0.2"));
        tax.setTaxLabel("VAT");
        tax.setTaxAmount(new BigDecimal("4.00"));
        CustomerOrderTax otherType = new CustomerOrderTax();
        otherType.setOrderType("COLLECTION");
        otherType.setTaxLabel("Bag");
        otherType.setTaxAmount(BigDecimal.ONE);
        // Only taxes whose order type matches the order's DELIVERY type count, so the COLLECTION
        // tax labelled Bag is left out of both the tax rows and the total.
        order.setCustomerOrderTaxes(new ArrayList<CustomerOrderTax>(java.util.Arrays.asList(tax, otherType)));

        OrderSummaryDialog summary = show(activity, 1001, order);
        // The subtotal is the basket: 9.50 + 10.95 = 20.45.
        assertEquals("£20.45", text(summary, R.id.tv_sub_total));
        assertEquals("£1.50", text(summary, R.id.tv_dilivery_charge));
        // The discount is stored as a positive 2.00 and shown negated.
        assertEquals("-£2.00", text(summary, R.id.tv_order_discount));
        assertEquals("£0.50", text(summary, R.id.tv_sur_charge));
        LinearLayout taxes = summary.getView().findViewById(R.id.ln_container);
        assertEquals(1, taxes.getChildCount());
        // The row label joins the tax label with its rate as a percentage, so a rate of 0.2 shows
        // as 20%.
        assertEquals("VAT (20%)", ((TextView) ((LinearLayout) taxes.getChildAt(0)).getChildAt(0)).getText().toString());
        // 20.45 + 1.50 delivery + 0.50 surcharge + 4.00 VAT - 2.00 discount = 24.45, and the
        // summary also writes this back into the order's subTotal.
        assertEquals("£24.45", text(summary, R.id.tv_total_price));
        assertEquals(0, new BigDecimal("24.45").compareTo(order.getSubTotal()));
    }

    @Test
    public void anOrderMustMatchWhatTheStoreTakesNowOrLater() throws Exception {
        MainActivity activity = Screens.start();
        // At branch 1002 a collection order that is not pre-ordered is refused as closed, while
        // the same order marked pre-ordered is placed.
        OrderSummaryDialog asap = show(activity, 1002, order("COLLECTION", false, "CASH"));
        submitIsRefusedWith(activity, asap, activity.getString(R.string.location_is_closed));
        asap.dismiss();

        CustomerOrder later = order("COLLECTION", true, "CASH");
        OrderSummaryDialog preOrder = show(activity, 1002, later);
        preOrder.getView().findViewById(R.id.btn_submit_order).performClick();
        Screens.waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof OrderHistoryDetailDialog));
        CustomerOrderService orders = new CustomerOrderService();
        orders.setRestTemplate(new RestTemplate());
        // Exactly one stored order carries the pre-order's transaction id, so the submit placed it
        // once.
        assertEquals(1, orders.findByTransId(later.getTransId()).size());
    }

    @Test
    public void aUsedTransactionIdIsNotPlacedAgain() throws Exception {
        MainActivity activity = Screens.start();
        CustomerOrder order = order("DELIVERY", false, "CASH");
        // The duplicate check goes by transaction id: this id is expected to be on record already,
        // so submit is refused with the Order Already toast.
        order.setTransId("TX-100001");
        OrderSummaryDialog summary = show(activity, 1001, order);
        submitIsRefusedWith(activity, summary, "Order Already");
    }

    /** With no customer to look up, the first-order lookup fails after the summary was closed. */
    @Test
    public void closingTheSummaryBeforeTheFirstOrderLookupFailsShowsNothing() throws Exception {
        MainActivity activity = Screens.start();
        PaymentScreens.fill(activity, 1001, 4003, 4004);
        PaymentMethod cash = new PaymentMethod();
        cash.setPaymentType("CASH");
        // With a null customer, the lookup of the customer's first order fails. The summary is
        // removed right after showNow, so that failure arrives after the dialog is detached.
        OrderSummaryDialog summary = new OrderSummaryDialog(activity.shoppingCart, activity.branch, null, order("COLLECTION", false, "CASH"), cash);
        summary.showNow(activity.getSupportFragmentManager(), "order_summary");
        activity.getSupportFragmentManager().beginTransaction().remove(summary).commitNow();
        Screens.waitForTasks();
        // No toast at all means the late failure was not reported for the closed dialog.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
