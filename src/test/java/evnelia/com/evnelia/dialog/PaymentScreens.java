package evnelia.com.evnelia.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.ordertiger.R;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.paymentgateway.stripe.model.PaymentIntent;
import com.selnenix.core.service.ProductService;

import org.springframework.web.client.RestTemplate;

import java.util.Arrays;
import java.util.List;

import evnelia.com.evnelia.Screens;
import evnelia.com.evnelia.activity.MainActivity;

/**
 * What the payment and order-history tests share: a new logged-in customer with a basket at the
 * Westminster store (1001) of the backend stand-in, checkout for collection, and the card form.
 */
final class PaymentScreens {

    private PaymentScreens() {
    }

    /** A new customer of the stand-in, logged in the way the login dialog does it. */
    static Customer logIn(MainActivity activity) throws Exception {
        // Each call makes a new customer, so order history and saved cards start empty.
        Customer customer = AccountScreens.newCustomer("pass1234");
        activity.updateNavigationViewIsLogin(null, customer);
        return customer;
    }

    /** Puts the products in the basket of the branch. */
    static void fill(MainActivity activity, int branchId, int... productIds) throws Exception {
        // The branch is set before the items go in. Items are added to what the basket already
        // holds, never replacing it.
        activity.branch = MenuScreens.branch(branchId);
        ProductService products = new ProductService();
        products.setRestTemplate(new RestTemplate());
        for (int id : productIds) {
            OrderItem item = new OrderItem();
            item.setProduct(products.findProductByProductId(id));
            item.setQuantity(1);
            activity.shoppingCart.getItems().add(item);
        }
        // The basket is refreshed because its item list was changed directly.
        activity.setBasket();
    }

    /** Checks out for collection, ASAP, with the payment method labelled so, and submits the summary. */
    static OrderSummaryDialog checkout(MainActivity activity, int paymentLabel) {
        activity.openCheckout();
        NewCheckOutDialog checkout = Screens.shown(activity, "checkout_dialog");
        Screens.waitFor(() -> checkout.getView() != null);
        checkout.getView().findViewById(R.id.rb_collection).performClick();
        Spinner spinner = checkout.getView().findViewById(R.id.spin_payment_method);
        String label = activity.getString(paymentLabel);
        // Payment methods reach the spinner later, so this waits until the label is there.
        Screens.waitFor(() -> position(spinner, label) >= 0);
        spinner.setSelection(position(spinner, label));
        checkout.getView().findViewById(R.id.btn_continue).performClick();
        OrderSummaryDialog summary = Screens.shown(activity, "order_summary");
        // Waits until submit is enabled before clicking it.
        Screens.waitFor(() -> summary.getView() != null && summary.getView().findViewById(R.id.btn_submit_order).isEnabled());
        summary.getView().findViewById(R.id.btn_submit_order).performClick();
        return summary;
    }

    static int position(Spinner spinner, String label) {
        // Returns -1 while the spinner has no adapter or lacks the label.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            if (label.equals(spinner.getAdapter().getItem(i))) return i;
        }
        return -1;
    }

    static PayByStripeDialog cardForm(MainActivity activity) {
        PayByStripeDialog pay = Screens.shown(activity, "pay_by_card");
        Screens.waitFor(() -> pay.getView() != null);
        return pay;
    }

    static void typeCard(Fragment pay, String number, String expiry, String cvc) {
        // The card fields are found by tag inside the multiline card widget.
        View card = pay.getView().findViewById(R.id.card_multiline_widget);
        ((EditText) card.findViewWithTag("card_number")).setText(number);
        ((EditText) card.findViewWithTag("card_expiry")).setText(expiry);
        ((EditText) card.findViewWithTag("card_cvc")).setText(cvc);
    }

    /** The shown order detail (the confirmation is added without a tag), or null. */
    static OrderHistoryDetailDialog detail(MainActivity activity) {
        // Returns the first detail that has a view, so callers remove an old detail before waiting
        // for a new one.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OrderHistoryDetailDialog && fragment.getView() != null) return (OrderHistoryDetailDialog) fragment;
        }
        return null;
    }

    /** The payment intents the stand-in holds whose field has this value. */
    static List<PaymentIntent> intents(String field, Object value) {
        // The value goes into the query as given; these tests use customerID or customerOrderID as
        // the field.
        return Arrays.asList(new RestTemplate().getForObject(
                "https://api.platform.example/api/v1/stripe/paymentintents?" + field + "=" + value, PaymentIntent[].class));
    }
}
