/*
 * Drives the order-history dialog end to end. A logged-in customer places cash collection orders
 * through checkout, and the history list and its detail dialog are then opened from the home
 * screen and their rows read back. placeCashOrder and openHistory share the activity's fragment
 * manager, so each order's confirmation detail is removed before the next lookup. A last test
 * builds the list adapter directly over one hand-made order and branch to pin how a row derives
 * its price, date, status and payment texts.
 */
package evnelia.com.evnelia.dialog;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ordertiger.R;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.CustomerOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Collections;

import evnelia.com.evnelia.Screens;
import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.adapter.OrderHistoryAdapter;

/**
 * The order history, opened from the account entry of the home screen, over orders
 * placed by cash for collection at store 1001 of the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryDialogTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Runs a whole checkout and waits until the confirmation detail is up and the fragment tagged
     * order_summary is gone; the basket must then be empty. The detail is removed afterwards
     * because PaymentScreens.detail returns the first shown detail it finds, so a leftover one
     * would answer later lookups.
     */
    private static void placeCashOrder(MainActivity activity, int... productIds) throws Exception {
        PaymentScreens.fill(activity, 1001, productIds);
        PaymentScreens.checkout(activity, R.string.cash);
        Screens.waitFor(() -> PaymentScreens.detail(activity) != null
                && activity.getSupportFragmentManager().findFragmentByTag("order_summary") == null);
        assertEquals(0, activity.shoppingCart.getItemCount());
        activity.getSupportFragmentManager().beginTransaction().remove(PaymentScreens.detail(activity)).commitNow();
    }

    private static ListView openHistory(MainActivity activity) {
        activity.findViewById(R.id.btn_order_history).performClick();
        OrderHistoryDialog history = Screens.shown(activity, "order_history");
        // The list is read only once the dialog's view exists and the list has its empty view set;
        // the empty-history test reads that empty view.
        Screens.waitFor(() -> history.getView() != null
                && ((ListView) history.getView().findViewById(R.id.list_view)).getEmptyView() != null);
        return history.getView().findViewById(R.id.list_view);
    }

    @Test
    public void listsBothPlacedOrdersNewestFirstAndOpensTheirDetail() throws Exception {
        MainActivity activity = Screens.start();
        PaymentScreens.logIn(activity);
        placeCashOrder(activity, 4003);
        // Product 4003 alone comes to £9.50, and 4003 with 4004 to £20.45, so the two rows can be
        // told apart by price.
        placeCashOrder(activity, 4003, 4004);

        ListView list = openHistory(activity);
        assertEquals(2, list.getAdapter().getCount());
        // Position 0 holds the second order placed, so newest first puts £20.45 above £9.50.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("DEMO KITCHEN Westminster", text(newest, R.id.tv_name));
        assertEquals("£20.45", text(newest, R.id.tv_price));
        assertEquals("£9.50", text(list.getAdapter().getView(1, null, list), R.id.tv_price));

        // Clicking the newest row opens its detail, which repeats the row's total and lists its
        // two order lines.
        list.performItemClick(newest, 0, 0);
        OrderHistoryDetailDialog detail = Screens.shown(activity, "order_history_detail");
        Screens.waitFor(() -> detail.getView() != null);
        assertEquals("£20.45", text(detail.getView(), R.id.tv_total_price));
        assertEquals(2, ((ListView) detail.getView().findViewById(R.id.list_view)).getAdapter().getCount());
    }

    @Test
    public void customerWithoutOrdersSeesAnEmptyList() throws Exception {
        MainActivity activity = Screens.start();
        PaymentScreens.logIn(activity);
        ListView list = openHistory(activity);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
    }

    /**
     * A row's price is the charged total the order summary stored in subTotal, as the detail shows
     * it, with delivery, discount and surcharge not added again; for a store that confirms orders
     * the status is the confirmation word.
     */
    @Test
    public void rowPriceAndStatusRules() throws Exception {
        MainActivity activity = Screens.start();
        CustomerOrder order = new CustomerOrder();
        order.setOrderDate("2024-05-01 18:30:00");
        order.setOrderStatus("PROCESSED");
        order.setOrderConfirmationStatus("PENDING");
        order.setPaymentType("CARD");
        order.setSubTotal(new BigDecimal("10.00"));
        order.setDeliveryCharge(new BigDecimal("2.00"));
        order.setOrderDiscount(new BigDecimal("-1.00"));
        order.setSurCharge(new BigDecimal("0.50"));
        Branch branch = new Branch();
        branch.setName("Soho");
        branch.setOrderConfirmationSetting("ORDERCONFIRMATION");
        // Subtotal 10.00 with delivery 2.00, discount -1.00 and surcharge 0.50 would sum to 11.50,
        // yet the row shows £10.00. Because the branch's setting asks for confirmation, the status
        // comes from the PENDING confirmation status rather than the PROCESSED order status. The
        // date keeps only its day part.
        OrderHistoryAdapter adapter = new OrderHistoryAdapter(activity, Collections.singletonList(order),
                Collections.singletonList(branch), activity.company);
        View row = adapter.getView(0, null, new FrameLayout(activity));
        assertEquals("£10.00", text(row, R.id.tv_price));
        assertEquals("2024-05-01", text(row, R.id.tv_order_date));
        assertEquals("Order status: Pending", text(row, R.id.tv_status));
        assertEquals("Payment: Paid by card", text(row, R.id.tv_payment_type));
    }
}
