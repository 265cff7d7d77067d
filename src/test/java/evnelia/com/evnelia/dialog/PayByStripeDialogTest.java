/*
 * Pays by card through the card form, either reached from checkout or opened directly with an
 * order. Typed card details create a payment intent that the Stripe client then confirms, and the
 * outcome decides whether an order detail appears and the basket empties. Stripe's confirm status
 * is static and set per test, and the @After method puts it back to unpaid so a succeeding test
 * does not carry over. Intents are read back from the backend by customer or by order transaction
 * id, to check the amount sent and whether one was created at all. The pay helper opens a fresh
 * form for an order at a chosen branch and pays with a complete card.
 */
package evnelia.com.evnelia.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ordertiger.R;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.OrderItemOption;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.paymentgateway.stripe.model.StripeUser;
import com.selnenix.core.paymentgateway.stripe.service.StripeService;
import com.selnenix.core.paymentgateway.stripe.service.StripeUserService;
import com.selnenix.core.service.api.v1.PaymentMethodService;
import com.stripe.android.Stripe;
import com.stripe.android.model.StripeIntent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.springframework.web.client.RestTemplate;

import java.math.BigDecimal;

import evnelia.com.evnelia.Screens;
import evnelia.com.evnelia.activity.MainActivity;

/**
 * Paying by card through checkout against the backend stand-in and the Stripe stand-in,
 * which answers unpaid unless a test sets it to succeed. Basket: Margherita 9.50 + Classic Burger
 * 10.95 for collection at store 1001, whose card method adds a 0.50 surcharge: 20.95 to pay.
 */
@RunWith(RobolectricTestRunner.class)
public class PayByStripeDialogTest {

    /**
     * Used with expiry 12/40 throughout; leaving the CVC empty once is what makes the card
     * incomplete.
     */
    private static final String CARD = "4242 4242 4242 4242";

    @After
    public void unpaidAgain() {
        Stripe.setConfirmPaymentStatus(StripeIntent.Status.RequiresPaymentMethod);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void refusesAnIncompleteCardThenReachesTheIntentAndShowsUnpaid() throws Exception {
        MainActivity activity = Screens.start();
        Integer customerId = PaymentScreens.logIn(activity).getId();
        PaymentScreens.fill(activity, 1001, 4003, 4004);
        // Cheese (1.00) on the burger: 21.45 in the basket, 21.95 to pay.
        OrderItem burger = (OrderItem) activity.shoppingCart.getItems().toArray()[1];
        OrderItemOption cheese = new OrderItemOption();
        // The first option of the burger's first option group is taken. Its purchase subtotal is
        // set to its price so it counts in the basket value asserted later.
        cheese.setOption(burger.getProduct().getOptionGroups().iterator().next().getOptions().iterator().next());
        cheese.setPurchaseSubTotal(cheese.getOption().getPrice());
        burger.getOrderItemOptions().add(cheese);
        PaymentScreens.checkout(activity, R.string.card);
        PayByStripeDialog pay = PaymentScreens.cardForm(activity);
        // The button shows the amount to pay, including the card surcharge: 21.45 + 0.50 = 21.95.
        assertEquals("Pay now (£21.95)", text(pay.getView(), R.id.btn_pay_now));

        PaymentScreens.typeCard(pay, CARD, "12/40", "");
        pay.getView().findViewById(R.id.btn_pay_now).performClick();
        // With an empty CVC the form refuses with a toast before any intent exists for the
        // customer.
        assertEquals(activity.getString(R.string.invalid_card_data), ShadowToast.getTextOfLatestToast());
        assertTrue(PaymentScreens.intents("customerID", customerId).isEmpty());

        PaymentScreens.typeCard(pay, CARD, "12/40", "123");
        pay.getView().findViewById(R.id.btn_pay_now).performClick();
        View error = pay.getView().findViewById(R.id.ln_error_message);
        Screens.waitFor(() -> error.getVisibility() == View.VISIBLE);
        // Under the default unpaid status, the confirm leaves the form showing its payment error
        // panel.
        assertEquals(activity.getString(R.string.stripe_payment_error), text(pay.getView(), R.id.tv_error_message));
        // The intent amount is in pence, so 21.95 becomes 2195.
        assertEquals("2195", PaymentScreens.intents("customerID", customerId).get(0).getAmount());
        // An unpaid card places no order: no detail is shown, and the basket keeps both items and
        // its 21.45 value.
        assertNull(PaymentScreens.detail(activity));
        assertEquals(2, activity.shoppingCart.getItemCount());
        assertEquals(0, new BigDecimal("21.45").compareTo(activity.shoppingCart.getValue()));
    }

    @Test
    public void paidCardIsConfirmedAndSavedThenTheCardBookPaysWithIt() throws Exception {
        Stripe.setConfirmPaymentStatus(StripeIntent.Status.Succeeded);
        MainActivity activity = Screens.start();
        Integer customerId = PaymentScreens.logIn(activity).getId();
        PaymentScreens.fill(activity, 1001, 4003, 4004);
        PaymentScreens.checkout(activity, R.string.card);
        PayByStripeDialog pay = PaymentScreens.cardForm(activity);
        PaymentScreens.typeCard(pay, CARD, "12/40", "123");
        pay.getView().<CheckBox>findViewById(R.id.ckb_save_card).setChecked(true);
        pay.getView().findViewById(R.id.btn_pay_now).performClick();

        // Payment, order placement and card saving finish separately, so all three conditions are
        // polled together; the saved-card count reaches 1 only once saving has finished.
        Screens.waitFor(() -> PaymentScreens.detail(activity) != null && savedCards(customerId) == 1
                && activity.getSupportFragmentManager().findFragmentByTag("order_summary") == null);
        // The detail total 20.95 is the 20.45 basket plus the 0.50 surcharge.
        assertEquals("£20.95", text(PaymentScreens.detail(activity).getView(), R.id.tv_total_price));
        assertEquals(0, activity.shoppingCart.getItemCount());

        // The next card order offers the saved card, and paying with it confirms the order.
        PaymentScreens.fill(activity, 1001, 4003);
        PaymentScreens.checkout(activity, R.string.card);
        // With a saved card, checkout opens the card book rather than the card form; the test
        // waits for its first instance to have a view.
        Screens.waitFor(() -> !CardBookDialog.getInstances().isEmpty() && CardBookDialog.getInstances().get(0).getView() != null);
        CardBookDialog book = CardBookDialog.getInstances().get(0);
        assertEquals(1, ((ListView) book.getView().findViewById(R.id.list_view)).getAdapter().getCount());
        // The previous order's detail is removed so the next detail lookup can only find the new
        // order's.
        activity.getSupportFragmentManager().beginTransaction().remove(PaymentScreens.detail(activity)).commitNow();
        book.getView().findViewById(R.id.btn_pay_now).performClick();
        Screens.waitFor(() -> PaymentScreens.detail(activity) != null && CardBookDialog.getInstances().isEmpty());
        // 9.50 + 0.50 surcharge = 10.00, and the customer now has two intents, one for each paid
        // order.
        assertEquals("£10.00", text(PaymentScreens.detail(activity).getView(), R.id.tv_total_price));
        assertEquals(2, PaymentScreens.intents("customerID", customerId).size());
    }

    /** The Stripe cards saved for the customer (0 until the save-card chain has finished). */
    private static int savedCards(Integer customerId) {
        // Any failure, such as no Stripe user existing yet, counts as 0 so the polling wait keeps
        // trying instead of failing.
        try {
            StripeUserService users = new StripeUserService();
            users.setRestTemplate(new RestTemplate());
            StripeUser user = users.findStripeUserByCustomerID(customerId);
            StripeService stripe = new StripeService();
            stripe.setRestTemplate(new RestTemplate());
            // Cards are listed for the Stripe customer id under payment method 7004, the same
            // method the other tests fetch as the card method.
            return stripe.findPaymentMethods(user.getStripeCustomerId(), 7004, null).size();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The amount is the order's subTotal in pence, a fraction rounded up; the branch is fetched
     * again before paying and must be online and open for the order's time.
     */
    @Test
    public void amountAndBranchRules() throws Exception {
        MainActivity activity = Screens.start();
        PaymentMethodService methods = new PaymentMethodService();
        methods.setRestTemplate(new RestTemplate());
        PaymentMethod card = methods.findPaymentMethodByID(7004);

        // 12.345 is 1234.5 pence, rounded up to 1235. The unpaid confirm then shows the error
        // panel, which marks the attempt as ended.
        String transId = pay(activity, card, 1001, "12.345");
        View error = activity.getSupportFragmentManager().findFragmentByTag("pay_by_card").getView().findViewById(R.id.ln_error_message);
        Screens.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("1235", PaymentScreens.intents("customerOrderID", transId).get(0).getAmount());

        // 1004 is offline; 1002 takes no collection orders for now, only pre-orders.
        String offline = pay(activity, card, 1004, "10.00");
        Screens.waitFor(() -> activity.getString(R.string.text_not_accepting_orders).equals(ShadowToast.getTextOfLatestToast()));
        String closed = pay(activity, card, 1002, "10.00");
        Screens.waitFor(() -> activity.getString(R.string.location_is_closed).equals(ShadowToast.getTextOfLatestToast()));
        // Neither refused order has an intent, so the branch check comes before the intent is
        // created.
        assertTrue(PaymentScreens.intents("customerOrderID", offline).isEmpty());
        assertTrue(PaymentScreens.intents("customerOrderID", closed).isEmpty());
    }

    @Test
    public void theCardFormKeepsItsOrderAfterARotation() throws Exception {
        MainActivity activity = Screens.start();
        PaymentMethodService methods = new PaymentMethodService();
        methods.setRestTemplate(new RestTemplate());
        CustomerOrder order = new CustomerOrder();
        order.setSubTotal(new BigDecimal("10.00"));
        // The form is built straight from an order whose subTotal is 10.00, with branch 1001 and
        // the card method.
        new PayByStripeDialog(activity.shoppingCart, null, methods.findPaymentMethodByID(7004), MenuScreens.branch(1001), "", order, null)
                .show(activity.getSupportFragmentManager(), "pay_by_card");
        PaymentScreens.cardForm(activity);
        // Screens.recreate returns the re-created activity, and the form restored there must still
        // show the order's amount.
        PayByStripeDialog pay = PaymentScreens.cardForm(Screens.recreate());
        assertEquals("Pay now (£10.00)", text(pay.getView(), R.id.btn_pay_now));
    }

    @Test
    public void closingTheFormWhileThePaymentIsPreparedClearsTheSpinner() throws Exception {
        MainActivity activity = Screens.start();
        PaymentMethodService methods = new PaymentMethodService();
        methods.setRestTemplate(new RestTemplate());
        String transId = pay(activity, methods.findPaymentMethodByID(7004), 1001, "10.00");
        // The latest dialog right after paying is taken as the progress spinner shown while the
        // payment is prepared.
        Dialog progress = ShadowDialog.getLatestDialog();
        activity.getSupportFragmentManager().beginTransaction().remove(activity.getSupportFragmentManager().findFragmentByTag("pay_by_card")).commitNow();
        Screens.waitFor(() -> !progress.isShowing());
        // Removing the form does not stop the payment: one intent for the order is still created.
        assertEquals(1, PaymentScreens.intents("customerOrderID", transId).size());
    }

    /** Opens the card form for a collection order of the branch now, and pays with a good card. */
    private static String pay(MainActivity activity, PaymentMethod card, int branchId, String subTotal) throws Exception {
        // The tag is reused, so an earlier form is removed first; otherwise cardForm could return
        // it instead of the new one.
        Fragment before = activity.getSupportFragmentManager().findFragmentByTag("pay_by_card");
        if (before != null) {
            activity.getSupportFragmentManager().beginTransaction().remove(before).commitNow();
        }
        CustomerOrder order = new CustomerOrder();
        // Each order gets its own transaction id, so its intents can be looked up on their own.
        order.setTransId("RULE-" + System.nanoTime());
        order.setOrderType("COLLECTION");
        order.setSubTotal(new BigDecimal(subTotal));
        new PayByStripeDialog(activity.shoppingCart, null, card, MenuScreens.branch(branchId), "", order, null)
                .show(activity.getSupportFragmentManager(), "pay_by_card");
        PayByStripeDialog pay = PaymentScreens.cardForm(activity);
        PaymentScreens.typeCard(pay, CARD, "12/40", "123");
        pay.getView().findViewById(R.id.btn_pay_now).performClick();
        return order.getTransId();
    }
}
