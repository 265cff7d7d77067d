/*
 * Lets a customer pay a pending card order with one of their saved Stripe cards, or switch to
 * entering a new one. Pressing Pay starts a chain in which each step is launched from the previous
 * step's onPostExecute on the main thread: a fresh branch status check, an optional pre-order slot
 * confirmation, payment-intent creation on the server, then confirmation through the Stripe SDK,
 * whose result arrives in onActivityResult. The progress dialog created in checkBranchOpen stays
 * up across the chain, and whichever step ends the chain cancels it. The static instances list
 * holds each dialog from onCreate until onDestroy, and getInstances exposes that list.
 */
package evnelia.com.evnelia.dialog;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.ordertiger.R;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.PaymentMethodIntegrationParam;
import com.selnenix.core.model.PreOrderTimeSlot;
import com.selnenix.core.model.ShoppingCart;
import com.selnenix.core.paymentgateway.stripe.model.PaymentIntent;
import com.selnenix.core.paymentgateway.stripe.model.PaymentMethod;
import com.selnenix.core.paymentgateway.stripe.model.StripeUser;
import com.selnenix.core.paymentgateway.stripe.service.StripeService;
import com.selnenix.core.service.api.v1.BranchService;
import com.selnenix.core.service.api.v1.PreOrderingService;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.StripeIntent;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.listener.ResetPreOrderDateTimeListener;
import evnelia.com.evnelia.util.Util;

/**
 * The customer's saved Stripe cards for the pending card order. Pay charges the chosen card the
 * way PayByStripeDialog charges a new one (branch re-check, pre-order slot, payment intent,
 * confirmation through the Stripe SDK); "add a new card" opens PayByStripeDialog for the same
 * order, and AddCardListener hands a card saved meanwhile back here. selected is the chosen row.
 */
public class CardBookDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Static, so it is shared by every dialog of this class; entries are added in onCreate and
     * removed in onDestroy.
     */
    private static List<CardBookDialog> instances = new ArrayList<CardBookDialog>();

    private MainActivity activity;
    private String stripeCustomerId;
    private List<PaymentMethod> paymentMethods;
    private ShoppingCart shoppingCart;
    private com.selnenix.core.model.PaymentMethod paymentMethod;
    private CustomerOrder customerOrder;
    private Customer customer;
    private Branch branch;
    /**
     * Any value outside 0..paymentMethods.size()-1 means no card is chosen; showCards then checks
     * no row, and Pay stops with a toast.
     */
    private int selected;
    private PreOrderTimeSlot preOrderTimeSlot;

    private ListView listView;
    private ArrayAdapter<String> adapter;
    private View lnErrorMessage;
    private TextView tvErrorMessage;
    /**
     * Created only in checkBranchOpen, and every later step of the payment chain cancels it
     * without a null check, so the steps must run in chain order.
     */
    private ProgressDialog mProgressBar;
    /**
     * Stays null until confirmPayment runs, which lets onActivityResult ignore results that did
     * not come from a confirmation started here.
     */
    private Stripe stripe;

    /**
     * No-argument constructor for the framework's fragment recreation; in that case every field
     * set by the other constructor stays null.
     */
    public CardBookDialog() {
    }

    /**
     * The object arguments are later dereferenced without null checks, and paymentMethods is
     * copied at once, so none of them may be null.
     */
    public CardBookDialog(String stripeCustomerId, List<PaymentMethod> paymentMethods, ShoppingCart shoppingCart, com.selnenix.core.model.PaymentMethod paymentMethod,
                          CustomerOrder customerOrder, Customer customer, Branch branch, int selected, PreOrderTimeSlot preOrderTimeSlot) {
        this.stripeCustomerId = stripeCustomerId;
        // A copy: the list from StripeService is fixed-size, and addedCard adds to it.
        this.paymentMethods = new ArrayList<PaymentMethod>(paymentMethods);
        this.shoppingCart = shoppingCart;
        this.paymentMethod = paymentMethod;
        this.customerOrder = customerOrder;
        this.customer = customer;
        this.branch = branch;
        this.selected = selected;
        this.preOrderTimeSlot = preOrderTimeSlot;
    }

    public static List<CardBookDialog> getInstances() {
        return instances;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
        // Registered here and removed in onDestroy, so the list holds only dialogs that have not
        // yet been destroyed.
        instances.add(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instances.remove(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.dialog_card_book, container, false);
        listView = view.findViewById(R.id.list_view);
        lnErrorMessage = view.findViewById(R.id.ln_error_message);
        tvErrorMessage = view.findViewById(R.id.tv_error_message);
        view.findViewById(R.id.img_back).setOnClickListener(this);
        view.findViewById(R.id.btn_add_card).setOnClickListener(this);
        view.findViewById(R.id.btn_pay_now).setOnClickListener(this);
        view.findViewById(R.id.tv_try_again).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.btn_pay_now)).setText(getString(R.string.pay_now) + " ("
                + Util.convertStringCurrencyFomatter(activity, activity.company, customerOrder.getSubTotal()) + ")");

        // The adapter starts empty and showCards refills it in place, so a card added later only
        // needs another showCards call.
        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // Only records the index; nothing is charged until the Pay button is pressed.
                selected = position;
            }
        });
        showCards();
        return view;
    }

    private void showCards() {
        adapter.clear();
        for (PaymentMethod card : paymentMethods) {
            // Shows the brand and the last four digits, or the payment method id when the method
            // has no card detail.
            adapter.add(card.getCard() != null ? card.getCard().getBrand() + " **** " + card.getCard().getLast4() : card.getId());
        }
        // The range check avoids checking a row that does not exist; for example, selected = 3
        // with two cards leaves every row unchecked.
        if (selected >= 0 && selected < paymentMethods.size()) {
            listView.setItemChecked(selected, true);
        }
    }

    /** A card saved through PayByStripeDialog while this list is open. */
    public void addedCard(PaymentMethod card) {
        paymentMethods.add(card);
        // Before onCreateView runs there is no adapter yet; the card is still kept, and showCards
        // lists it when the view is built.
        if (adapter != null) {
            showCards();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            dismiss();
        } else if (v.getId() == R.id.btn_add_card) {
            // The new-card dialog gets a StripeUser built from this customer's id and the known
            // Stripe customer id, plus the same cart, order and slot, so the new card is charged
            // for this same order.
            StripeUser stripeUser = new StripeUser();
            stripeUser.setCustomerId(customer.getId());
            stripeUser.setStripeCustomerId(stripeCustomerId);
            new PayByStripeDialog(stripeUser, shoppingCart, customer, paymentMethod, branch,
                    Util.convertStringCurrencyFomatter(activity, activity.company, customerOrder.getSubTotal()), customerOrder, preOrderTimeSlot)
                    .show(activity.getSupportFragmentManager(), "pay_by_card");
        } else if (v.getId() == R.id.tv_try_again) {
            // The error panel's try-again link does not retry the payment; it closes this dialog
            // and the order summary.
            backToCheckout();
        } else if (v.getId() == R.id.btn_pay_now) {
            // A missing choice is rejected before any network call, so the progress dialog never
            // appears for it.
            if (selected < 0 || selected >= paymentMethods.size()) {
                Toast.makeText(activity, getString(R.string.no_card_selected), Toast.LENGTH_SHORT).show();
                return;
            }
            checkBranchOpen();
        }
    }

    /** Back to checkout: the order summary (this dialog's host) closes too. */
    private void backToCheckout() {
        dismiss();
        Fragment orderSummaryDialog = activity.getSupportFragmentManager().findFragmentByTag("order_summary");
        if (orderSummaryDialog != null) {
            ((DialogFragment) orderSummaryDialog).dismiss();
        }
    }

    /**
     * First link of the payment chain: the branch is fetched again instead of relying on the copy
     * held here, and the order is routed by the branch's current state.
     */
    private void checkBranchOpen() {
        mProgressBar = new ProgressDialog(activity);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getString(R.string.alert_waiting));
        mProgressBar.show();
        final BranchService branchService = new BranchService();
        branchService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Branch>() {
            @Override
            protected Branch doInBackground(Void... params) {
                try {
                    // Any exception becomes null, which onPostExecute reports as a response error.
                    return branchService.findBranchByID(false, branch.getId());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Branch resultBranch) {
                if (resultBranch == null) {
                    mProgressBar.cancel();
                    Toast.makeText(activity, "Reponse Error", Toast.LENGTH_LONG).show();
                } else if (!resultBranch.isActive() || resultBranch.isOffline() || resultBranch.isArchive()) {
                    mProgressBar.cancel();
                    Toast.makeText(activity, getString(R.string.text_not_accepting_orders), Toast.LENGTH_SHORT).show();
                } else if (!customerOrder.isPreOrdered() && Util.canOrderWithOrderType(resultBranch, customerOrder.getOrderType(), "NOW")) {
                    createPaymentIntent();
                } else if (customerOrder.isPreOrdered() && Util.canOrderWithOrderType(resultBranch, customerOrder.getOrderType(), "LATER")) {
                    if (preOrderTimeSlot != null) {
                        confirmPreOrderTimeSlot();
                    } else {
                        createPaymentIntent();
                    }
                } else {
                    // Reached when the order type is not accepted for the order's timing, for
                    // example an immediate order at a branch that takes this type only for LATER.
                    mProgressBar.cancel();
                    Toast.makeText(activity, getString(R.string.location_is_closed), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Confirms the chosen slot on the server before charging: true continues to the payment
     * intent, false means the slot is no longer available, and null means the call failed.
     */
    private void confirmPreOrderTimeSlot() {
        final PreOrderingService preOrderingService = new PreOrderingService();
        preOrderingService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    return preOrderingService.confirmPreOrderTimeSlot(customer.getId(), preOrderTimeSlot);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Boolean available) {
                // available is a boxed Boolean that can be null, so it is checked before unboxing.
                if (available != null && available) {
                    createPaymentIntent();
                    return;
                }
                mProgressBar.cancel();
                if (available == null) {
                    refreshGetApiFailed(getString(R.string.stripe_payment_error));
                    return;
                }
                // When the slot is taken the user must acknowledge it; checkout then closes and
                // the pre-order date and time are reset so a new slot can be chosen.
                new AlertDialog.Builder(activity).setMessage(getString(R.string.time_slot_not_available_order)).setCancelable(false)
                        .setPositiveButton(getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                backToCheckout();
                                ResetPreOrderDateTimeListener.getIntance().resetPreOrderDateTime();
                            }
                        }).create().show();
            }
        }.execute();
    }

    /** The amount in minor units, as PayByStripeDialog sends it: subTotal x 100, fraction dropped. */
    private void createPaymentIntent() {
        final PaymentIntent paymentIntent = new PaymentIntent();
        // For example, a subtotal of 12.345 gives 1234.5, and toBigInteger truncates that to 1234.
        paymentIntent.setAmount(String.valueOf(customerOrder.getSubTotal().multiply(new BigDecimal("100")).toBigInteger()));
        paymentIntent.setDate(customerOrder.getOrderDate());
        // This is the id of the order's payment method record, not a Stripe card; the chosen
        // card's id is used only at confirmation.
        paymentIntent.setPaymentMethodID(paymentMethod.getId());
        paymentIntent.setCustomerID(customerOrder.getCustomerId());
        paymentIntent.setCustomerOrderID(customerOrder.getTransId());
        final StripeService stripeService = new StripeService();
        stripeService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, ResponseEntity<PaymentIntent>>() {
            @Override
            protected ResponseEntity<PaymentIntent> doInBackground(Void... params) {
                try {
                    return stripeService.createPaymentIntent(paymentIntent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ResponseEntity<PaymentIntent> result) {
                // The dialog may have been closed while the request ran; getString on a fragment
                // that is no longer attached would throw, so the result is dropped.
                if (!isAdded()) return;
                // Only a response body that carries a client secret can be confirmed with the
                // Stripe SDK.
                if (result != null && result.getBody() != null && result.getBody().getClientSecret() != null) {
                    confirmPayment(result.getBody().getClientSecret());
                } else {
                    mProgressBar.cancel();
                    refreshGetApiFailed(getString(R.string.stripe_payment_error));
                }
            }
        }.execute();
    }

    /** Confirms the intent with the chosen saved card; the result comes back in onActivityResult. */
    private void confirmPayment(String clientSecret) {
        String publicApiKey = null;
        if (paymentMethod.getPaymentMethodIntegration() != null && paymentMethod.getPaymentMethodIntegration().getPaymentMethodIntegrationParams() != null) {
            for (PaymentMethodIntegrationParam param : paymentMethod.getPaymentMethodIntegration().getPaymentMethodIntegrationParams()) {
                // When several params have this key, the last one wins; with no match the key
                // stays null.
                if (param.getKey().equals("public_api_key")) {
                    publicApiKey = param.getValue();
                }
            }
        }
        PaymentConfiguration.init(activity, publicApiKey);
        stripe = new Stripe(activity, PaymentConfiguration.getInstance(activity).getPublishableKey());
        // Uses the checked card's id; Pay checked that selected is in range, and addedCard only
        // appends, so the index stays valid.
        stripe.confirmPayment(this, ConfirmPaymentIntentParams.createWithPaymentMethodId(paymentMethods.get(selected).getId(),
                clientSecret, "yourapp://post-authentication-return-url"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Stripe client means no confirmation was started by this dialog.
        if (stripe == null) return;
        stripe.onPaymentResult(requestCode, data, new ApiResultCallback<PaymentIntentResult>() {
            @Override
            public void onSuccess(PaymentIntentResult result) {
                StripeIntent.Status status = result.getIntent().getStatus();
                // RequiresCapture is also accepted: the card has been authorised and capture is
                // left for later, so the order is treated as paid.
                if (status == StripeIntent.Status.Succeeded || status == StripeIntent.Status.RequiresCapture) {
                    goToOrderConfirmation();
                } else {
                    mProgressBar.cancel();
                    refreshGetApiFailed(getString(R.string.stripe_payment_error));
                }
            }

            @Override
            public void onError(Exception e) {
                mProgressBar.cancel();
                refreshGetApiFailed(getString(R.string.stripe_payment_error));
            }
        });
    }

    /** As PayByStripeDialog: the order detail first, the checkout chain closed 500 ms later. */
    private void goToOrderConfirmation() {
        mProgressBar.cancel();
        // commitAllowingStateLoss lets the detail dialog be added even if the activity state has
        // already been saved.
        activity.getSupportFragmentManager().beginTransaction()
                .add(new OrderHistoryDetailDialog(branch, customerOrder, customer, true), "").commitAllowingStateLoss();
        // The delay gives the order detail time to appear before the dialogs beneath it close.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This dialog first: it lives in the order summary's fragment manager.
                dismiss();
                // Each tag is looked up in the activity's fragment manager; tags with no fragment
                // are skipped.
                for (String tag : new String[]{"business_dialog", "select_store_dialog", "store_dialog", "checkout_dialog", "order_summary"}) {
                    Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
                    if (fragment != null) {
                        ((DialogFragment) fragment).dismiss();
                    }
                }
            }
        }, 500);
    }

    /**
     * Shows the inline error panel with the message; its try-again link leads back to checkout.
     */
    private void refreshGetApiFailed(String message) {
        lnErrorMessage.setVisibility(View.VISIBLE);
        tvErrorMessage.setText(message);
    }
}
