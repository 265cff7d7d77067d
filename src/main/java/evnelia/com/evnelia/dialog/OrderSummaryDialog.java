/*
 * Shows the cart, charges, taxes, payment type, timing and instructions, then on submit drives the
 * order through chained server calls. Each step is an AsyncTask whose onPostExecute starts the
 * next, so callbacks fix the call order, and failures mostly end with a toast or the error panel.
 * Stripe card orders create a PENDING order, check idempotency keys and find saved cards before a
 * card dialog takes over. Other submits check the branch is open, may reserve a pre-order slot,
 * then create and send a PROCESSED order; PayPal charges before sending. All steps share the
 * customerOrder field, which several replace, and one progress dialog.
 */
package evnelia.com.evnelia.dialog;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.CustomerOrderTax;
import com.selnenix.core.model.IdempotencyKey;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.OrderItemOption;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.model.PaymentMethodIntegration;
import com.selnenix.core.model.PreOrderTimeSlot;
import com.selnenix.core.model.ShoppingCart;
import com.selnenix.core.paymentgateway.stripe.model.StripeUser;
import com.selnenix.core.paymentgateway.stripe.service.StripeService;
import com.selnenix.core.paymentgateway.stripe.service.StripeUserService;
import com.selnenix.core.service.CustomerOrderService;
import com.selnenix.core.service.MobilinkService;
import com.selnenix.core.service.PayPalService;
import com.selnenix.core.service.api.v1.BranchService;
import com.selnenix.core.service.api.v1.IdempotencyKeyService;
import com.selnenix.core.service.api.v1.PreOrderingService;
import com.selnenix.core.util.DateUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ordertiger.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.adapter.OrderSummaryAdapter;
import evnelia.com.evnelia.listener.ResetPreOrderDateTimeListener;
import evnelia.com.evnelia.util.CheckConnectInternet;
import evnelia.com.evnelia.util.Util;

import zendesk.chat.ChatEngine;
import zendesk.messaging.MessagingActivity;

/**
 * The fragment is its own click listener for the back image, the submit button and the three
 * buttons of the error and duplicate-payment panels. onClick tells them apart by comparing view
 * references.
 */
public class OrderSummaryDialog extends DialogFragment implements View.OnClickListener {

	public static final int REQUEST_PAYPORT = 10;
	/**
	 * Set in onCreateView by casting the host activity, and read everywhere for company settings,
	 * the fragment manager and as a Context. Methods below assume onCreateView has already run.
	 */
	private MainActivity activity;
	private ImageView imgBack;
	private TextView tvSubTotal, tvDeliveryCharge, tvTotal, tvOrderDiscount, tvDriverTip, tvSurCharge, tvPaymentType, tvDelivery, tvInstructions, tvInstructionsTitle, tvSecurityMessage;
	private LinearLayout lnOrderDiscount, lnDriverTip , lnSurCharge, lnDeliveryCharge;
	private Button btnSubmitOrder, tvTryAgain;
	private ListView listView;
	private OrderSummaryAdapter adapter;

	private FrameLayout frTitle;

	/**
	 * The five model fields below are only filled by the argument constructors. onCreateView
	 * dereferences shoppingCart, paymentMethod and customerOrder at once, so the dialog has to be
	 * built with one of those constructors.
	 */
	private Branch branch;
	private Customer customer;
	private ShoppingCart shoppingCart;
	/**
	 * Starts as the order passed in, but findIdempotencyKeysCard, getLastOrderDate and
	 * sendOrderPaypal replace it with the order returned by the server, so later steps and dialogs
	 * read that returned order.
	 */
	private CustomerOrder customerOrder;
	private PaymentMethod paymentMethod;
	/**
	 * Null when the five-argument constructor is used. When present, it sends pre-orders through a
	 * slot confirmation before the order is created.
	 */
	private PreOrderTimeSlot preOrderTimeSlot;
	private LinearLayout lnContainer;
	/**
	 * isPayStripe is set in onCreateView when the payment integration's processor is STRIPE. It
	 * chooses the Stripe chain both for the submit button and for the process-new-order button.
	 */
	private boolean isPayFort = false, isPayPal = false, isPayStripe = false;
	private CheckConnectInternet checkConnectInternet;
	/**
	 * lnErrorMessage is made visible by refreshGetApiFailed; lnDuplicateIdempotencykey is made
	 * visible when the server already holds idempotency keys for this customer, offering to view
	 * the last order or process a new one.
	 */
	private LinearLayout lnErrorMessage, lnDuplicateIdempotencykey;
	private TextView tvErrorMessage, tvViewLastOrder,tvProcessOrder, tvTitleDuplicate;
	/**
	 * Shared by every chain: each entry point creates and shows a new non-cancelable dialog here,
	 * and each terminal step cancels it. Since the field is overwritten, only one chain should run
	 * at a time.
	 */
	private ProgressDialog mProgressBar;
	/**
	 * Written by refreshGetApiFailed and read by the try-again button to decide whether to close
	 * only the summary or the whole stack of ordering dialogs.
	 */
	private boolean blBackToHome = false;
	String deviceId = "";
	String sdkToken = "";
	/**
	 * Passed unchanged into the PayPal charge request built in processThreadPaypal.
	 */
	private String paymentMethodNonce = "";

	/**
	 * Leaves every model field null.
	 */
	public OrderSummaryDialog() {
	}

	public OrderSummaryDialog(ShoppingCart shoppingCart, Branch branch, Customer customer, CustomerOrder customerOrder, PaymentMethod paymentMethod) {
		this.shoppingCart = shoppingCart;
		this.branch = branch;
		this.customer = customer;
		this.customerOrder = customerOrder;
		this.paymentMethod = paymentMethod;

	}

	/**
	 * Same as the five-argument form, plus the pre-order slot reserved in confirmPreOrderTimeSlot
	 * or confirmPreOrderTimeSlotPaypal.
	 */
	public OrderSummaryDialog(ShoppingCart shoppingCart, Branch branch, Customer customer, CustomerOrder customerOrder, PaymentMethod paymentMethod, PreOrderTimeSlot preOrderTimeSlot) {
		this.shoppingCart = shoppingCart;
		this.branch = branch;
		this.customer = customer;
		this.customerOrder = customerOrder;
		this.paymentMethod = paymentMethod;
		this.preOrderTimeSlot = preOrderTimeSlot;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A DialogFragment style must be set before its dialog is created, which is why this is
		// done in onCreate rather than later.
		setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDetach(){
		super.onDetach();
	}

	@Override
	public void onStart() {
		super.onStart();
		// getDialog is null when the fragment is shown embedded instead of as a dialog; by onStart
		// the dialog's window exists, so the fade animation can be applied.
		if(getDialog() != null)
			getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Throws ClassCastException if the host is any other activity, since company data and
		// helpers are read from MainActivity fields.
		activity = (MainActivity) getActivity();
		View view = inflater.inflate(R.layout.dialog_order_summary, container,
				false);

		frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
		checkConnectInternet = new CheckConnectInternet(activity);
		listView = (ListView) view.findViewById(R.id.list_view);
		// The adapter renders the cart's items; the list is then sized from its items so the whole
		// list takes its full height within the dialog layout.
		adapter = new OrderSummaryAdapter(getActivity(), shoppingCart.getItems(), activity.company, activity);
		listView.setAdapter(adapter);

		Util.setListViewHeightBasedOnItems(listView);

		imgBack = (ImageView) view.findViewById(R.id.img_back);
		btnSubmitOrder = (Button) view.findViewById(R.id.btn_submit_order);
		tvSubTotal = (TextView) view.findViewById(R.id.tv_sub_total);
		tvDeliveryCharge = (TextView) view.findViewById(R.id.tv_dilivery_charge);
		tvOrderDiscount = (TextView) view.findViewById(R.id.tv_order_discount);
		tvTotal = (TextView) view.findViewById(R.id.tv_total_price);
		tvSurCharge = (TextView) view.findViewById(R.id.tv_sur_charge);
		tvDriverTip = (TextView) view.findViewById(R.id.tv_driver_tip);
		lnSurCharge = (LinearLayout) view.findViewById(R.id.ln_sur_charge);
		lnDeliveryCharge = (LinearLayout) view.findViewById(R.id.ln_delivery_charge);
		lnOrderDiscount = (LinearLayout) view.findViewById(R.id.ln_order_discount);
		lnDriverTip = (LinearLayout) view.findViewById(R.id.ln_driver_tip);
		lnContainer = (LinearLayout) view.findViewById(R.id.ln_container);
		tvPaymentType = (TextView) view.findViewById(R.id.tv_payment_type);
		tvDelivery = (TextView) view.findViewById(R.id.tv_delivery);
		tvInstructions = (TextView) view.findViewById(R.id.tv_instruction);
		tvInstructionsTitle = (TextView) view.findViewById(R.id.tv_instruction_title);
		tvSecurityMessage = (TextView) view.findViewById(R.id.tv_security_message);
		lnErrorMessage = (LinearLayout) view.findViewById(R.id.ln_error_message);
		lnDuplicateIdempotencykey = (LinearLayout) view.findViewById(R.id.ln_duplicate_idempotencykey);
		tvErrorMessage = (TextView) view.findViewById(R.id.tv_error_message);
		tvViewLastOrder = (TextView) view.findViewById(R.id.tv_view_last_order);
		tvProcessOrder = (TextView) view.findViewById(R.id.tv_process_new_order);
		tvTitleDuplicate = (TextView) view.findViewById(R.id.tv_title_duplicate);
		tvTryAgain = (Button) view.findViewById(R.id.tv_try_again);

		// Only these three panel buttons plus the back image and submit button get this fragment
		// as listener; other views keep their own handlers.
		tvTryAgain.setOnClickListener(this);
		tvViewLastOrder.setOnClickListener(this);
		tvProcessOrder.setOnClickListener(this);

		// Grocery-portal companies hide both the instructions text and its title.
		if(activity.company.getCompanyType().equals("GROCERYPORTAL")) {
			tvInstructions.setVisibility(View.GONE);
			tvInstructionsTitle.setVisibility(View.GONE);
		}

		// Button label rules: CASH and CARDTERMINAL give submit_order; CARD or PAYPAL with
		// processor STRIPE give pay_by_card and set isPayStripe; CARD or PAYPAL with another
		// processor give submit_order; any other type gives submit_order. CARD or PAYPAL with no
		// processor name leaves both the label and the security message as the layout defines
		// them.
		if (paymentMethod.getPaymentType().equals("CASH") || paymentMethod.getPaymentType().equals("CARDTERMINAL")) {
			btnSubmitOrder.setText(getString(R.string.submit_order));
			tvSecurityMessage.setVisibility(View.GONE);
		}else {
			if (paymentMethod.getPaymentType().equals("CARD") || paymentMethod.getPaymentType().equals("PAYPAL")) {
				String processorName = null;
				final PaymentMethodIntegration paymentMethodIntegration = paymentMethod.getPaymentMethodIntegration();
				if (paymentMethodIntegration != null) {
					processorName =	paymentMethodIntegration.getProcessorName();
				}

				// hasText is false for null, empty or whitespace-only text, so a missing
				// integration or a blank processor name skips the switch entirely.
				if (org.springframework.util.StringUtils.hasText(processorName)) {

					switch (processorName) {
						case "STRIPE":
							isPayStripe = true;
							btnSubmitOrder.setText(getString(R.string.pay_by_card));
							tvSecurityMessage.setVisibility(View.GONE);
							break;
						default:

							btnSubmitOrder.setText(getString(R.string.submit_order));
							tvSecurityMessage.setVisibility(View.GONE);
							break;
					}
				}
			} else {
				btnSubmitOrder.setText(getString(R.string.submit_order));
				tvSecurityMessage.setVisibility(View.GONE);
			}

		}

		// The surcharge row shows only for CARD payments whose surcharge text is not exactly 0.00.
		// The test compares the decimal's string form, so 0.00 hides the row and 1.50 shows it.
		if(customerOrder.getPaymentType().equals("CARD") && !String.valueOf(customerOrder.getSurCharge()).equals("0.00")) {
			lnSurCharge.setVisibility(View.VISIBLE);
			tvSurCharge.setText(Util.convertStringCurrencyFomatter(activity, activity.company, customerOrder.getSurCharge()));
		}else {
			lnSurCharge.setVisibility(View.GONE);
		}

		// The three known payment types get localized names; any other type is shown as its raw
		// value.
		if (customerOrder.getPaymentType().equals("CARD")) {
			tvPaymentType.setText(getString(R.string.payment_type) + " " +getResources().getString(R.string.card));
		} else if(customerOrder.getPaymentType().equals("CASH")) {
			tvPaymentType.setText(getString(R.string.payment_type) + " " + getResources().getString(R.string.cash));
		} else if(customerOrder.getPaymentType().equals("CARDTERMINAL")) {
			tvPaymentType.setText(getString(R.string.payment_type) + " " + getResources().getString(R.string.card_terminal));
		} else {
			tvPaymentType.setText(getString(R.string.payment_type) + " " + customerOrder.getPaymentType());
		}

		// The order type picks the label prefix, with every unknown type falling to the catering
		// label. The time text then has its English parts swapped for localized strings and
		// newlines flattened: ASAP (AROUND 30 minutes) becomes the asap_around string, then 30,
		// then the minutes string.
		if(customerOrder.getOrderType().equals("DELIVERY")){

			tvDelivery.setText(getString(R.string.storeinfo_delivery) +" "+ getResources().getString(R.string.time) +" "+ customerOrder.getOrderTime()
                    .replace("ASAP (AROUND", getResources().getString(R.string.asap_around))
                    .replace("minutes)", getResources().getString(R.string.minutes))
                    .replace("\n", " "));
		}else if(customerOrder.getOrderType().equals("COLLECTION")){
			tvDelivery.setText(getString(R.string.storeinfo_collection) +" "+ getResources().getString(R.string.time) +" "+ customerOrder.getOrderTime()
                    .replace("ASAP (AROUND", getResources().getString(R.string.asap_around))
					.replace("minutes)", getResources().getString(R.string.minutes))
					.replace("\n", " "));
		}else if(customerOrder.getOrderType().equals("CURB-SIDE")){
			tvDelivery.setText(getString(R.string.storeinfo_curb_side) +" "+ getResources().getString(R.string.time) +" "+ customerOrder.getOrderTime()
					.replace("ASAP (AROUND", getResources().getString(R.string.asap_around))
					.replace("minutes)", getResources().getString(R.string.minutes))
					.replace("\n", " "));
		}else {
			tvDelivery.setText(getString(R.string.storeinfo_catering) +" "+ getResources().getString(R.string.time) +" "+ customerOrder.getOrderTime()
                    .replace("ASAP (AROUND", getResources().getString(R.string.asap_around))
					.replace("minutes)", getResources().getString(R.string.minutes))
					.replace("\n", " "));
		}

		// An empty instructions string shows the no_special_instruction placeholder; the
		// instructions must be non-null for this test.
		if (customerOrder.getSpecialInstructions().equals("")) {
			tvInstructions.setText(getString(R.string.no_special_instruction));
		} else {
			tvInstructions.setText(customerOrder.getSpecialInstructions());
		}
		// Totals are filled asynchronously by this call, and the submit button is enabled only
		// when its response arrives; until then the total views keep their layout text.
		checkFirstCustomerOrder();

		imgBack.setOnClickListener(this);
		btnSubmitOrder.setOnClickListener(this);

		// The chat button is hidden right after it is found, yet keeps a listener that would open
		// the messaging screen with the chat engine if shown.
		FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
		fab.hide();
		fab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				MessagingActivity.builder().withEngines(ChatEngine.engine()).show(activity);
			}
		});

		
		return view;
	}

	/**
	 * Builds the grand total in this order: cart value, plus delivery, surcharge and tip when
	 * non-zero, minus promo, order and pickup discounts, then plus matching taxes. Example: cart
	 * 20.00, delivery 2.50, surcharge 0.50, tip 1.00, order discount 3.00 gives 21.00; a 1.20 tax
	 * makes 22.20. Each call appends tax rows, so it should run once per view.
	 */
	private void setValue(boolean isFirstCustomerOrder) {
		BigDecimal subTotal = BigDecimal.ZERO;
		BigDecimal payPortCharge = BigDecimal.ZERO;
		BigDecimal totalBeforeTaxes = BigDecimal.ZERO;
		BigDecimal orderDiscount = BigDecimal.ZERO;
		BigDecimal promoCodeDiscount = BigDecimal.ZERO;
		BigDecimal surCharge = BigDecimal.ZERO;
		BigDecimal pickUpDiscount = BigDecimal.ZERO;
		BigDecimal driverTip = BigDecimal.ZERO;
		// Read without a null check and compared with compareTo below, so the order must carry a
		// non-null delivery charge.
		BigDecimal deliveryCharge = customerOrder.getDeliveryCharge();

		if (customerOrder!= null && customerOrder.getOrderDiscount() != null) {
			orderDiscount = customerOrder.getOrderDiscount();
		}

		// A promo discount counts only when greater than zero; zero or negative values are
		// ignored.
		if (customerOrder != null && customerOrder.getPromoCodeDiscount() != null && customerOrder.getPromoCodeDiscount().doubleValue() > 0) {
			promoCodeDiscount = promoCodeDiscount.add(customerOrder.getPromoCodeDiscount());
		}
		if (customerOrder.getSurCharge() != null) {
			surCharge = customerOrder.getSurCharge();
		}

		if (customerOrder.getDriverTip() != null) {
			driverTip = customerOrder.getDriverTip();
		}

		// subTotal first receives the cart value for the sub-total row; the same field is
		// overwritten with the grand total at the end, so after this method getSubTotal means the
		// amount to pay, which the PayPal charge and SMS texts use.
		customerOrder.setSubTotal(shoppingCart.getValue());
		subTotal = customerOrder.getSubTotal();
		totalBeforeTaxes = totalBeforeTaxes.add(subTotal);
		tvSubTotal.setText(Util.convertStringCurrencyFomatter(activity, activity.company, subTotal));

		// A zero delivery charge hides its row and adds nothing; any other value, including a
		// negative one, is shown and added.
		if (deliveryCharge.compareTo(BigDecimal.ZERO) != 0) {
			totalBeforeTaxes = totalBeforeTaxes.add(deliveryCharge);
			lnDeliveryCharge.setVisibility(View.VISIBLE);
			tvDeliveryCharge.setText(Util.convertStringCurrencyFomatter(activity, activity.company, deliveryCharge));
		} else {
			lnDeliveryCharge.setVisibility(View.GONE);
		}

		// The single discount row shows the sum of all three discounts with a leading minus sign,
		// e.g. 3.00 and 2.00 show as -5.00.
		if (orderDiscount.add(promoCodeDiscount).add(pickUpDiscount).compareTo(BigDecimal.ZERO) != 0) {
			lnOrderDiscount.setVisibility(View.VISIBLE);
			tvOrderDiscount.setText("-" + Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscount.add(promoCodeDiscount).add(pickUpDiscount)));
		} else {
			lnOrderDiscount.setVisibility(View.GONE);
		}

		// The surcharge is added whenever it is non-zero, whatever the payment type; row
		// visibility was decided separately in onCreateView.
		if(surCharge.compareTo(BigDecimal.ZERO) != 0){
			totalBeforeTaxes = totalBeforeTaxes.add(surCharge);
		}

		if(driverTip != null && driverTip.compareTo(BigDecimal.ZERO) != 0){
			lnDriverTip.setVisibility(View.VISIBLE);
			totalBeforeTaxes = totalBeforeTaxes.add(driverTip);
			tvDriverTip.setText(Util.convertStringCurrencyFomatter(activity, activity.company, driverTip));
		}else{
			lnDriverTip.setVisibility(View.GONE);
		}

		// Discounts are subtracted only after all additions, and nothing clamps the result, so
		// discounts larger than the charges give a negative total.
		totalBeforeTaxes = totalBeforeTaxes.subtract(promoCodeDiscount).subtract(orderDiscount).subtract(pickUpDiscount);

		// getTaxes both draws one row per matching tax and returns the total with those tax
		// amounts added.
		totalBeforeTaxes = getTaxes(totalBeforeTaxes);

		customerOrder.setSubTotal(totalBeforeTaxes);

		tvTotal.setText(Util.convertStringCurrencyFomatter(activity, activity.company, customerOrder.getSubTotal()));
	}

	
	/**
	 * Asks the server whether the customer has placed orders before, then fills the totals. An
	 * exception in the call becomes a null response, which shows a toast and leaves the totals
	 * undrawn and the submit button untouched.
	 */
	private void checkFirstCustomerOrder() {
		CustomerOrderService service = new CustomerOrderService();
		service.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<CustomerOrder>>() {
            @Override
            protected Collection<CustomerOrder> doInBackground(Void... params) {
                Collection<CustomerOrder> response = null;
				try {
					response = service.hasPlacedCustomerOrder(customer.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(Collection<CustomerOrder> response) {
				// The fragment may have been removed while the request ran. Touching views or
				// resources after that would fail, so the result is dropped.
				if(!isAdded()) return;

                if (response != null) {
					btnSubmitOrder.setEnabled(true);
                    // An empty collection means the customer has no earlier orders.
                    boolean isFirstCustomerOrder = response.isEmpty();

					setValue(isFirstCustomerOrder);

                } else {
                    Toast.makeText(getActivity(), "Response Error", Toast.LENGTH_LONG).show();
                }

            }
        }.execute();
    }

	/**
	 * Only taxes whose order type equals the order's order type are drawn and added; each becomes
	 * a white horizontal row with the label on the left and the amount right-aligned.
	 */
	private BigDecimal getTaxes(BigDecimal totalBeforeTaxes) {
		BigDecimal tax_sub_total = totalBeforeTaxes;
		for (CustomerOrderTax tax : customerOrder.getCustomerOrderTaxes()) {
			if (customerOrder.getOrderType().equals(tax.getOrderType())) {
				LinearLayout.LayoutParams lnParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				LinearLayout lnMain = new LinearLayout(activity);
				lnMain.setOrientation(LinearLayout.HORIZONTAL);
				lnMain.setLayoutParams(lnParam);
				lnMain.setPadding(Util.dpToPx(activity, 10), 0, Util.dpToPx(activity, 10), 0);
				lnMain.setBackgroundColor(activity.getResources().getColor(R.color.white));

				LinearLayout.LayoutParams lnParam1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				TextView tvName = new TextView(activity);
				tvName.setLayoutParams(lnParam1);
				tvName.setBackgroundColor(activity.getResources().getColor(R.color.white));
				tvName.setTextSize(14);
				tvName.setTextColor(activity.getResources().getColor(R.color.bg_edittext));

				// Charge mode 2 shows the rate as a rounded percentage, e.g. rate 0.05 is shown as
				// (5%); other modes show the label alone. The rate only feeds the label, never the
				// arithmetic.
				if (tax.getChargeMode() == 2) {
					int iRate = Math.round(tax.getRate().floatValue() * 100);
					tvName.setText(tax.getTaxLabel() + " (" + iRate + "%)");
				} else {
					tvName.setText("" + tax.getTaxLabel());
				}

				// Zero width with weight 1 lets the amount view take the remaining row width, so
				// END gravity pushes the amount to the right edge.
				LinearLayout.LayoutParams lnParam2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
				lnParam2.setMargins(0, 0, Util.dpToPx(activity, 10), 0);
				TextView tvValue = new TextView(activity);
				tvValue.setLayoutParams(lnParam2);
				tvValue.setGravity(Gravity.END);
				tvValue.setBackgroundColor(activity.getResources().getColor(R.color.white));
				tvValue.setTextSize(14);
				tvValue.setTextColor(activity.getResources().getColor(R.color.bg_edittext));

				tvValue.setText(Util.convertStringCurrencyFomatter(activity, activity.company, tax.getTaxAmount()));

				// The tax amount is used exactly as stored on the order, whichever charge mode
				// applies.
				tax_sub_total = tax_sub_total.add(tax.getTaxAmount());

				lnMain.addView(tvName);
				lnMain.addView(tvValue);
				lnContainer.addView(lnMain);
			}
		}
		

		return tax_sub_total;
	}

	/**
	 * Entry point for every submit that is not a Stripe payment. The branch is reloaded from the
	 * server rather than taken from the field, so the open checks use its current state; the
	 * progress dialog stays up while the chain continues.
	 */
	private void checkBranchOpen(){
		mProgressBar = new ProgressDialog(activity);
		mProgressBar.setCancelable(false);
		mProgressBar.setMessage(getResources().getString(R.string.alert_submit_order));
		mProgressBar.show();

		BranchService service = new BranchService();
		service.setRestTemplate(new RestTemplate());
		new AsyncTask<Void, Void, Branch>(){

			@Override
			protected Branch doInBackground(Void... voids) {
				Branch response = null;
				try {
					response = service.findBranchByID(false, branch.getId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return response;
			}

			@Override
			protected void onPostExecute(Branch response) {
				if(!isAdded()) return;

				if (response != null) {
					// The freshly loaded branch is used only for the open checks; later steps
					// still use the branch field passed to the constructor.
					setOpenStatuses(response);

				} else {
					mProgressBar.cancel();
					Toast.makeText(activity,"Reponse Error", Toast.LENGTH_LONG).show();
				}

			}
		}.execute();
	}

	/**
	 * The branch must be active, not offline and not archived. An ASAP order then needs the NOW
	 * window open, a pre-order needs the LATER window open, and only pre-orders pass true so their
	 * slot gets confirmed. Any other combination shows the closed message and stops.
	 */
	private void setOpenStatuses(Branch branch){
		boolean isOpenNow = Util.canOrderWithOrderType(branch, customerOrder.getOrderType(), "NOW");
		boolean isOpenLater = Util.canOrderWithOrderType(branch, customerOrder.getOrderType(), "LATER");

		if (branch.isActive() && !branch.isOffline() && !branch.isArchive()) {
			if(isOpenNow && !customerOrder.isPreOrdered()){

				transIDExists(false);

			}else if(isOpenLater && customerOrder.isPreOrdered()){

				transIDExists(true);

			}else{
				mProgressBar.cancel();
				Toast.makeText(activity, getResources().getString(R.string.location_is_closed), Toast.LENGTH_SHORT).show();
			}

		}else{
			mProgressBar.cancel();
			Toast.makeText(activity, getResources().getString(R.string.text_not_accepting_orders), Toast.LENGTH_SHORT).show();
		}
	}


	@Override
	public void onClick(View view) {
		if (view == imgBack) {
			dismiss();
		} else if (view == btnSubmitOrder) {
			// Connectivity is checked before any network step; without it only a toast is shown.
			if (checkConnectInternet.checkMobileInternetConnect()) {
				// Stripe payments skip the branch-open check and start with the transaction-id
				// check.
				if(isPayStripe) {
					transIDExistsCard();
				}else {

					checkBranchOpen();

				}
			} else {
				Toast.makeText(activity, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
			}

		} else if (view == tvTryAgain) {
			// Without blBackToHome only the summary tagged order_summary and this dialog close,
			// returning to checkout. With it, the business, store selection, store and checkout
			// dialogs close too. Each found fragment is cast to DialogFragment, so those tags must
			// hold DialogFragments.
			if (!blBackToHome) {
				Fragment orderSummaryDialog = activity.getSupportFragmentManager().findFragmentByTag("order_summary");
				if(orderSummaryDialog != null) {
					((DialogFragment) orderSummaryDialog).dismiss();
				}
				dismiss();
			} else {
				Fragment businessDialog = activity.getSupportFragmentManager().findFragmentByTag("business_dialog");
				Fragment selectStoreDialog = activity.getSupportFragmentManager().findFragmentByTag("select_store_dialog");
				Fragment storeDialog= activity.getSupportFragmentManager().findFragmentByTag("store_dialog");
				Fragment checkoutDialog = activity.getSupportFragmentManager().findFragmentByTag("checkout_dialog");
				Fragment orderSummaryDialog = activity.getSupportFragmentManager().findFragmentByTag("order_summary");
				if(businessDialog != null) {
					((DialogFragment) businessDialog).dismiss();
				}
				if(selectStoreDialog != null) {
					((DialogFragment) selectStoreDialog).dismiss();
				}
				if(storeDialog != null) {
					((DialogFragment) storeDialog).dismiss();
				}
				if(checkoutDialog != null) {
					((DialogFragment) checkoutDialog).dismiss();
				}
				if(orderSummaryDialog != null) {
					((DialogFragment) orderSummaryDialog).dismiss();
				}
				dismiss();
			}
		}  else if (view == tvViewLastOrder){

			// Closes every ordering dialog in the stack, then opens the customer's order history
			// in their place.
			Fragment businessDialog = activity.getSupportFragmentManager().findFragmentByTag("business_dialog");
			Fragment selectStoreDialog = activity.getSupportFragmentManager().findFragmentByTag("select_store_dialog");
			Fragment storeDialog= activity.getSupportFragmentManager().findFragmentByTag("store_dialog");
			Fragment checkoutDialog = activity.getSupportFragmentManager().findFragmentByTag("checkout_dialog");
			Fragment orderSummaryDialog = activity.getSupportFragmentManager().findFragmentByTag("order_summary");
			if(businessDialog != null) {
				((DialogFragment) businessDialog).dismiss();
			}
			if(selectStoreDialog != null) {
				((DialogFragment) selectStoreDialog).dismiss();
			}
			if(storeDialog != null) {
				((DialogFragment) storeDialog).dismiss();
			}
			if(checkoutDialog != null) {
				((DialogFragment) checkoutDialog).dismiss();
			}
			if(orderSummaryDialog != null) {
				((DialogFragment) orderSummaryDialog).dismiss();
			}
			dismiss();

			OrderHistoryDialog dialog = new OrderHistoryDialog(customer, true);
			dialog.show(activity.getSupportFragmentManager(), "order_history");

		}else if (view == tvProcessOrder){

			// Reached from the duplicate-payment panel: it skips the idempotency check and goes
			// straight to payment, PayPal charging at once and Stripe looking up saved cards.
			mProgressBar = new ProgressDialog(getActivity());
			mProgressBar.setCancelable(false);
			mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
			mProgressBar.show();
			if(isPayPal) {

				processThreadPaypal();

			} else if(isPayStripe){

				findStripeUserByCustomerID();
			}

		}
	}

	/**
	 * First step of the Stripe chain. An empty result means no order uses this transaction id yet,
	 * so the chain continues; a non-empty one stops with a toast; a failed call shows the error
	 * panel with a way back to checkout.
	 */
	private void transIDExistsCard() {
        mProgressBar = new ProgressDialog(getActivity());
		mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
		mProgressBar.show();
		CustomerOrderService service = new CustomerOrderService();
		service.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<CustomerOrder>>() {
			@Override
			protected Collection<CustomerOrder> doInBackground(Void... params) {
				Collection<CustomerOrder> response = null;
				try {
					response = service.transIDExists(customerOrder.getTransId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return response;
			}

            @Override
            protected void onPostExecute(Collection<CustomerOrder> response) {
				if(!isAdded()) return;

                if (response != null) {
                    if (response.isEmpty()) {
						hasPlacedCustomerOrderCard();
                    } else {
						mProgressBar.cancel();
                        Toast.makeText(activity, "Order Already", Toast.LENGTH_SHORT).show();
                    }

                } else {
					refreshGetApiFailed(
							getResources().getString(R.string.stripe_payment_error), false);
					mProgressBar.cancel();
                }
            }
        }.execute();
    }

	/**
	 * Computes whether the customer has ordered before, which createCustomerOrderCard turns into
	 * the first-order flag.
	 */
	private void hasPlacedCustomerOrderCard() {
		CustomerOrderService service = new CustomerOrderService();
		service.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<CustomerOrder>>() {
            @Override
            protected Collection<CustomerOrder> doInBackground(Void... params) {
                Collection<CustomerOrder> response = null;
				try {
					response = service.hasPlacedCustomerOrder(customer.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(Collection<CustomerOrder> response) {
				if(!isAdded()) return;

                if (response != null) {
					boolean hasPlacedCustomerOrder = !response.isEmpty();
					createCustomerOrderCard(customerOrder, hasPlacedCustomerOrder);
                } else {
					mProgressBar.cancel();
					refreshGetApiFailed(
							getResources().getString(R.string.stripe_payment_error), false);

                }

            }
        }.execute();
    }

	/**
	 * Fills the order before creating it on the server: cart items, PENDING status, the
	 * branch-local date, Android source, Stripe gateway, MEMBER type, and PENDING or AUTOCONFIRMED
	 * confirmation depending on the branch setting. The order is created PENDING before any card
	 * charge in this chain.
	 */
	private void createCustomerOrderCard(CustomerOrder customerOrder, Boolean hasPlacedCustomerOrder) {
		boolean isFirstCustomerOrder;
		if (hasPlacedCustomerOrder) {
			isFirstCustomerOrder = false;
		} else {
			isFirstCustomerOrder = true;
		}
		customerOrder.setOrderItems(shoppingCart.getItems());
		customerOrder.setOrderStatus("PENDING");

		// The branch-zone date string is parsed and reformatted with the same pattern; if parsing
		// fails, the device's current time formatted in the device zone is used instead.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		String dateString = DateUtil.getCurrentDate(branch.getTimeZone());
		Date date = new Date();
		try {
			date = simpleDateFormat.parse(dateString);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		customerOrder.setOrderDate(simpleDateFormat.format(date).toString());

		customerOrder.setSitePreference("Android");
		customerOrder.setPaymentGateway("Stripe");
		customerOrder.setCustomerType("MEMBER");

		if (branch.getOrderConfirmationSetting().equals("ORDERCONFIRMATION")) {
			customerOrder.setOrderConfirmationStatus("PENDING");
		} else {
			customerOrder.setOrderConfirmationStatus("AUTOCONFIRMED");
		}

		// Every option of every item gets a zero purchase subtotal and a quantity of one before
		// the order is sent.
		for (OrderItem orderItem : customerOrder.getOrderItems()) {
			for (OrderItemOption orderItemOption : orderItem.getOrderItemOptions()) {
				orderItemOption.setPurchaseSubTotal(BigDecimal.ZERO);
				orderItemOption.setQuantity(1);
			}
		}
		customerOrder.setFirstCustomerOrder(isFirstCustomerOrder);
		customerOrder.setOrderItems(shoppingCart.getItems());

		CustomerOrderService service = new CustomerOrderService();
		service.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, CustomerOrder>() {
            @Override
            protected CustomerOrder doInBackground(Void... params) {
                CustomerOrder response = null;
                try {
					response = service.createCustomerOrder(customerOrder);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("==========================================");
                    System.out.println("\nERROR: " + e.getMessage());
                }
                return response;
            }

            @Override
            protected void onPostExecute(CustomerOrder response) {
				if(!isAdded()) return;

                if (response != null) {
					findIdempotencyKeysCard(response);
                } else {
					mProgressBar.cancel();
					refreshGetApiFailed(
							getResources().getString(R.string.stripe_payment_error), false);
                }

            }
        }.execute();
    }

	/**
	 * Keeps the order returned by the server in the field so the card dialogs receive it.
	 * Exceptions here are swallowed without logging; a null result shows the error panel.
	 */
	private void findIdempotencyKeysCard(CustomerOrder customerOrder) {
        this.customerOrder = customerOrder;
		IdempotencyKeyService service = new IdempotencyKeyService();
		service.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<IdempotencyKey>>() {
            @Override
            protected Collection<IdempotencyKey> doInBackground(Void... params) {
                Collection<IdempotencyKey> response = null;
                try {
                    response = service.findIdempotencyKeys(customer.getId());
                } catch (Exception e) {
                }
                return response;
            }

            @Override
            protected void onPostExecute(Collection<IdempotencyKey> response) {
                if (response != null) {
					createChargeCard(response, customerOrder);
                } else {

					mProgressBar.cancel();
					refreshGetApiFailed(
							getResources().getString(R.string.stripe_payment_error), false);
                }

            }
        }.execute();
    }

	/**
	 * No keys lets the Stripe lookup continue. Otherwise the duplicate panel appears with the
	 * creation date of the collection's first key, and the user picks view last order or process
	 * new order.
	 */
	private void createChargeCard(Collection<IdempotencyKey> response, CustomerOrder customerOrder) {
        if (response.size() == 0) {
			findStripeUserByCustomerID();
        } else {
            mProgressBar.cancel();
            lnDuplicateIdempotencykey.setVisibility(View.VISIBLE);
            IdempotencyKey key = (IdempotencyKey) (response.toArray())[0];
            tvTitleDuplicate.setText(getResources().getString(R.string.you_have_already_made_successful) + " "
                    + key.getCustomerDateCreated());

        }

    }

	/**
	 * A stored Stripe user leads to the Stripe customer lookup; none, or a failed call, goes
	 * straight to the card-entry dialog with an empty list and an empty Stripe customer id.
	 */
	private void findStripeUserByCustomerID() {
		StripeUserService service = new StripeUserService();
		service.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, StripeUser>() {
            @Override
            protected StripeUser doInBackground(Void... params) {
                StripeUser response = null;
				try {
					response = service.findStripeUserByCustomerID(customer.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(StripeUser response) {
				if(!isAdded()) return;

                if (response != null) {
					findStripeCustomer(response);
                } else {
					processStripeSCA(new LinkedList<com.selnenix.core.paymentgateway.stripe.model.PaymentMethod>(), "");
                }

            }
        }.execute();
    }

	/**
	 * The customer is looked up with both the Stripe customer id and this payment method's id; a
	 * missing customer or id falls back to the card-entry dialog.
	 */
	private void findStripeCustomer(StripeUser stripeUser) {
		StripeService service = new StripeService();
		service.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, com.selnenix.core.paymentgateway.stripe.model.Customer>() {
            @Override
            protected com.selnenix.core.paymentgateway.stripe.model.Customer doInBackground(Void... params) {
                com.selnenix.core.paymentgateway.stripe.model.Customer response = null;
                try {
                    response = service.findCustomer(stripeUser.getStripeCustomerId(), paymentMethod.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(com.selnenix.core.paymentgateway.stripe.model.Customer response) {
				if(!isAdded()) return;

                if (response != null && response.getId() != null) {
					findCustomerPaymentMethods(response.getId().toString());
                } else {
					processStripeSCA(new LinkedList<com.selnenix.core.paymentgateway.stripe.model.PaymentMethod>(), "");
                }

            }
        }.execute();
    }

	/**
	 * Lists the customer's saved cards for this payment method; a failed call falls back to the
	 * empty list and empty customer id.
	 */
	private void findCustomerPaymentMethods(String stripe_customer_id) {
		StripeService service2 = new StripeService();
		service2.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, List<com.selnenix.core.paymentgateway.stripe.model.PaymentMethod>>() {
            @Override
            protected List<com.selnenix.core.paymentgateway.stripe.model.PaymentMethod> doInBackground(Void... params) {
                List<com.selnenix.core.paymentgateway.stripe.model.PaymentMethod> response = null;
                try {

					response = service2.findPaymentMethods(stripe_customer_id, paymentMethod.getId(), null);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(List<com.selnenix.core.paymentgateway.stripe.model.PaymentMethod> response) {
				if(!isAdded()) return;

                if (response != null) {
					processStripeSCA(response, stripe_customer_id);
                } else {
					processStripeSCA(new LinkedList<com.selnenix.core.paymentgateway.stripe.model.PaymentMethod>(), "");
                }

            }
        }.execute();
    }

	/**
	 * Ends the Stripe chain here. Saved cards open CardBookDialog as a child fragment; otherwise
	 * PayByStripeDialog opens on the activity under tag pay_by_card with the displayed total text.
	 * commitAllowingStateLoss lets the transaction commit even after state is saved, at the cost
	 * of it not surviving a restore.
	 */
	private void processStripeSCA(List<com.selnenix.core.paymentgateway.stripe.model.PaymentMethod> paymentMethods,
								  String stripe_customer_id) {
		mProgressBar.cancel();
        CardBookDialog dialog;
		if (paymentMethods.size() > 0) {
			dialog = new CardBookDialog(stripe_customer_id, paymentMethods, shoppingCart, paymentMethod, customerOrder, customer, branch, 0, preOrderTimeSlot);
            getChildFragmentManager().beginTransaction().add(dialog, "").commitAllowingStateLoss();
        } else {
			PayByStripeDialog dialog2 = new PayByStripeDialog(shoppingCart, customer, paymentMethod, branch, tvTotal.getText().toString(), customerOrder, preOrderTimeSlot);
            activity.getSupportFragmentManager().beginTransaction().add(dialog2, "pay_by_card").commitAllowingStateLoss();
        }
    }

	/**
	 * Non-Stripe chain after the open checks: an unused transaction id continues, a used one stops
	 * with Order Already, and a failed call shows a toast.
	 */
	private void transIDExists(boolean confirmPreOrderTimeSlot) {
		CustomerOrderService service = new CustomerOrderService();
		service.setRestTemplate(new RestTemplate());
		new AsyncTask<Void, Void, Collection<CustomerOrder>>() {
			@Override
			protected Collection<CustomerOrder> doInBackground(Void... params) {
				Collection<CustomerOrder> response = null;
				try {
					response = service.transIDExists(customerOrder.getTransId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return response;
			}

			@Override
			protected void onPostExecute(Collection<CustomerOrder> response) {
				if(!isAdded()) return;

				if (response != null) {
					if (response.isEmpty()) {

						hasPlacedCustomerOrder(confirmPreOrderTimeSlot);
					} else {
						mProgressBar.cancel();
						Toast.makeText(activity, "Order Already", Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_LONG).show();
					mProgressBar.cancel();
				}

			}
		}.execute();
	}

	private void hasPlacedCustomerOrder(boolean confirmPreOrderTimeSlot) {
		CustomerOrderService service = new CustomerOrderService();
		service.setRestTemplate(new RestTemplate());
		new AsyncTask<Void, Void, Collection<CustomerOrder>>() {
			@Override
			protected Collection<CustomerOrder> doInBackground(Void... params) {
				Collection<CustomerOrder> response = null;
				try {
					response = service.hasPlacedCustomerOrder(customer.getId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return response;
			}

			@Override
			protected void onPostExecute(Collection<CustomerOrder> response) {
				if(!isAdded()) return;

				if (response != null) {
					// Slot confirmation runs only for pre-orders that actually hold a slot; a
					// pre-order with a null slot goes straight to order creation.
					if (confirmPreOrderTimeSlot && preOrderTimeSlot != null) {
						confirmPreOrderTimeSlot(customerOrder, !response.isEmpty());
					}else {
						createCustomerOrder(customerOrder, !response.isEmpty());
					}
				} else {

					mProgressBar.cancel();
					Toast.makeText(getActivity(), "Response Error", Toast.LENGTH_LONG).show();
				}

			}
		}.execute();
	}

	/**
	 * Reserves the slot on the server before creating the order. True continues to creation; false
	 * cancels progress and shows the slot-unavailable alert.
	 */
	private void confirmPreOrderTimeSlot(CustomerOrder customerOrder, Boolean hasPlacedCustomerOrder) {
		PreOrderingService service = new PreOrderingService();
		service.setRestTemplate(new RestTemplate());
		// The onPostExecute below does not check isAdded before it continues.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean response = null;
				try {
					response = service.confirmPreOrderTimeSlot(customer.getId(), preOrderTimeSlot);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return response;
			}

			@Override
			protected void onPostExecute(Boolean response) {

				if (response != null) {
					if (response) {
						createCustomerOrder(customerOrder, hasPlacedCustomerOrder);
					} else {
						mProgressBar.cancel();

						showTimeSlotNotAvailableDialog();

					}
				} else {
					mProgressBar.cancel();
					Toast.makeText(getActivity(), "Response Error", Toast.LENGTH_LONG).show();
				}

			}
		}.execute();
	}

	/**
	 * The alert cannot be dismissed by touching outside or back; its OK button asks the shared
	 * listener to reset the pre-order date and time, then closes this summary.
	 */
	private void showTimeSlotNotAvailableDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setMessage(getResources().getString(R.string.time_slot_not_available_order)).setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialogInterface, int which) {
						ResetPreOrderDateTimeListener.getIntance().resetPreOrderDateTime();
						dismiss();
					}
				});
		AlertDialog alert = dialog.create();
		alert.show();
	}

	/**
	 * Same preparation as the card version except the status is PROCESSED and no payment gateway
	 * is set. The first-order flag is not set here; getLastOrderDate sets it on the returned
	 * order.
	 */
	private void createCustomerOrder(CustomerOrder customerOrder, Boolean hasPlacedCustomerOrder) {
		boolean isFirstCustomerOrder;
		if (hasPlacedCustomerOrder) {
			isFirstCustomerOrder = false;
		} else {
			isFirstCustomerOrder = true;
		}
		customerOrder.setOrderItems(shoppingCart.getItems());
		customerOrder.setOrderStatus("PROCESSED");

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		String dateString = DateUtil.getCurrentDate(branch.getTimeZone());
		Date date = new Date();
		try {
			date = simpleDateFormat.parse(dateString);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		customerOrder.setOrderDate(simpleDateFormat.format(date).toString());
		customerOrder.setSitePreference("Android");
		customerOrder.setCustomerType("MEMBER");

		if (branch.getOrderConfirmationSetting().equals("ORDERCONFIRMATION")) {
			customerOrder.setOrderConfirmationStatus("PENDING");
		} else {
			customerOrder.setOrderConfirmationStatus("AUTOCONFIRMED");
		}

		for (OrderItem orderItem : customerOrder.getOrderItems()) {
			for (OrderItemOption orderItemOption : orderItem.getOrderItemOptions()) {
				orderItemOption.setPurchaseSubTotal(BigDecimal.ZERO);
				orderItemOption.setQuantity(1);
			}
		}



		CustomerOrderService service = new CustomerOrderService();
		service.setRestTemplate(new RestTemplate());
		new AsyncTask<Void, Void, CustomerOrder>() {
			@Override
			protected CustomerOrder doInBackground(Void... params) {
				CustomerOrder response = null;
				try {
					response = service.createCustomerOrder(customerOrder);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("==========================================");
					System.out.println("\nERROR: " + e.getMessage());
				}
				return response;
			}

			@Override
			protected void onPostExecute(CustomerOrder response) {
				if(!isAdded()) return;

				if (response != null) {

					getLastOrderDate(response, isFirstCustomerOrder);

				} else {
					mProgressBar.cancel();
					Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	/**
	 * Puts the first-order flag and cart items on the server's order and keeps it in the field,
	 * then fetches the last order date for this customer and branch. The first element's date is
	 * passed on; an empty or failed result shows a toast and nothing is sent.
	 */
	private void getLastOrderDate(CustomerOrder customerOrder, final Boolean isFirstCustomerOrder){
		customerOrder.setFirstCustomerOrder(isFirstCustomerOrder);
		customerOrder.setOrderItems(shoppingCart.getItems());
		this.customerOrder = customerOrder;

		CustomerOrderService service = new CustomerOrderService();
		service.setRestTemplate(new RestTemplate());

		new AsyncTask<Void, Void, Collection<CustomerOrder>>() {

			@Override
			protected Collection<CustomerOrder> doInBackground(Void... params) {
				Collection<CustomerOrder> response = null;
				try{
					response = service.getLastOrderDateByCustomerIdAndBranchId(customer.getId(), branch.getId());
				}catch (Exception e){
					e.printStackTrace();
				}
				return response;
			}

			@Override
			protected void onPostExecute(Collection<CustomerOrder> response) {
				if(response != null && response.size() > 0){
					String lastOrderDate = ((CustomerOrder) response.toArray()[0]).getOrderDate();

					submitOrder(lastOrderDate);
				}else{
					mProgressBar.cancel();
					Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();;

				}
			}
		}.execute();

	}

	/**
	 * Sends the full order. Exceptions are only logged, so onPostExecute always continues to the
	 * confirmation screen.
	 */
	private void submitOrder(final String lastOrderDate){
		CustomerOrderService service = new CustomerOrderService();
		service.setRestTemplate(new RestTemplate());
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					service.sendOrder(shoppingCart, activity.company, branch, customer,
							customerOrder, paymentMethod, lastOrderDate, Util.getCompanyLocale(activity.company),
							Util.getCompanyLocale(activity.company));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if(!isAdded()) return;

				goToOrderCofirmation(customerOrder);
				// For six specific company ids, SMS notices are sent after the confirmation is
				// shown.
				if(activity.company.getId() == 48
						|| activity.company.getId() == 82
						|| activity.company.getId() == 68
						|| activity.company.getId() == 83
						|| activity.company.getId() == 100
						|| activity.company.getId() == 106){
					setSMS();
				}
			}
		}.execute();
	}

	/**
	 * Only phones starting with 03 get an SMS. DELIVERY, compared ignoring case, gets the delivery
	 * text; every other order type gets the collection text. Other phones trigger the support
	 * notice that the customer was not messaged.
	 */
	private void setSMS(){
		if (customerOrder.getCustomerPhone().startsWith("03")) {
			String customerCollectionSMS = "Thank you for ordering with "+activity.company.getName()+". Your order of Rs. " + customerOrder.getSubTotal() + " has been received. Please collect your food "+customerOrder.getOrderTime()+".";
			String customerDeliverySMS = "Thank you for ordering with "+activity.company.getName()+". Your order of Rs. " + customerOrder.getSubTotal() + " has been received. Your food will be delivered "+customerOrder.getOrderTime()+" at your door-step.";
			String customerSMS = customerDeliverySMS;
			if (customerOrder.getOrderType().equalsIgnoreCase("DELIVERY")) {
				customerSMS = customerDeliverySMS;
			} else {
				customerSMS = customerCollectionSMS;
			}
			sendSMS(customerSMS);
		} else {
			sendSMSToSupportMessageNotSent();
		}
	}

	/**
	 * On a true result support is notified and, when the branch phone contains 03, the branch gets
	 * an SMS too; a false result sends the not-messaged notice to support.
	 */
	private void sendSMS(final String customerSMS) {
		final MobilinkService service = new MobilinkService();
		new AsyncTask<Void, Void, Future<Boolean>>() {

			@Override
			protected Future<Boolean> doInBackground(Void... params) {
				Future<Boolean> result = service.sendSMS(customerOrder.getCustomerPhone(), customerSMS);
				// The SMS result is awaited here, off the main thread; a failure is reported by
				// get() in onPostExecute.
				try {
					result.get();
				} catch (Exception e) {
				}
				return result;
			}

			@Override
			protected void onPostExecute(Future<Boolean> result) {
				// The future is already done, so get() returns without blocking.
				try {
					if (result.get()) {
						sendSMSToSupport();
						//**********************SEND SMS TO BRANCH ON TELEPHONE*************************
						if (org.springframework.util.StringUtils.hasText(branch.getPhone())
								&& branch.getPhone().contains("03")) {

							// Takes 12 characters from the first 03, enough for a four-digit
							// prefix, a dash and seven digits. The branch SMS is sent only when
							// that slice contains a dash, after the dashes are removed.
							String branchPhone = branch.getPhone().substring(branch.getPhone().indexOf("03"),
									branch.getPhone().indexOf("03") + 12);
							if (branchPhone.contains("-")) {
								branchPhone = branchPhone.replaceAll("-", "");
								service.sendSMS(branchPhone, "You have an order from Example Eats, please check your email or Example Eats Customer Care will call you shortly.");

							}
						}

					} else {
						sendSMSToSupportMessageNotSent();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
		}.execute();

	}

	/**
	 * Sends the order notice to a fixed support number; the returned future is ignored.
	 */
	private void sendSMSToSupport() {
		MobilinkService mobilinkService = new MobilinkService();
		new AsyncTask<Void, Void, Future<Boolean>>() {

			@Override
			protected Future<Boolean> doInBackground(Void... params) {
				String customerSMS = "Order for " + branch.getName() + " of Rs. " + customerOrder.getSubTotal() + " received, please follow the procedure immediately.";
				return mobilinkService.sendSMS("03001234567", customerSMS);
			}

			@Override
			protected void onPostExecute(Future<Boolean> result) {

			}
		}.execute();
	}

	/**
	 * Same as sendSMSToSupport, with a note that the customer SMS was not sent.
	 */
	private void sendSMSToSupportMessageNotSent() {
		MobilinkService mobilinkService = new MobilinkService();
		new AsyncTask<Void, Void, Future<Boolean>>() {

			@Override
			protected Future<Boolean> doInBackground(Void... params) {
				String customerSMS = "Order for " + branch.getName() + " of Rs. " + customerOrder.getSubTotal() + " received, please follow the procedure immediately. NOTE: message not sent to the customer.";
				return mobilinkService.sendSMS("03001234567", customerSMS);
			}

			@Override
			protected void onPostExecute(Future<Boolean> result) {

			}
		}.execute();
	}

	/**
	 * Start of a PayPal chain. Unlike the cash path, an existing order with this transaction id
	 * skips creation and goes to the idempotency check instead of stopping.
	 */
	private void transCheckIDExistsPayPal() {
		mProgressBar = new ProgressDialog(activity);
		mProgressBar.setCancelable(false);
		mProgressBar.setMessage(getResources().getString(R.string.alert_submit_order));
		mProgressBar.show();
		
		CustomerOrderService service = new CustomerOrderService();
		service.setRestTemplate(new RestTemplate());
		new AsyncTask<Void, Void, Collection<CustomerOrder>>() {

			@Override
			protected Collection<CustomerOrder> doInBackground(Void... params) {
				Collection<CustomerOrder> response = null;
				try {
					response = service.transIDExists(customerOrder.getTransId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return response;
			}

			@Override
			protected void onPostExecute(Collection<CustomerOrder> response) {
				if(!isAdded()) return;

				if (response != null) {
					
					if (response.isEmpty()) {
					
						hasPlacedCustomerOrderPayPal();
						
					} else {

						findIdempotencyKeys();
					
					}
	
				} else {
					mProgressBar.cancel();
					refreshGetApiFailed(
							getResources().getString(R.string.stripe_connection_error), false);
				}

			}
		}.execute();
	}
	
	/**
	 * Turns the customer's order history into the first-order flag for createCustomerOrderPaypal.
	 */
	private void hasPlacedCustomerOrderPayPal() {
		CustomerOrderService service = new CustomerOrderService();
		service.setRestTemplate(new RestTemplate());
		new AsyncTask<Void, Void, Collection<CustomerOrder>>() {

			@Override
			protected Collection<CustomerOrder> doInBackground(Void... params) {
				Collection<CustomerOrder> response = null;
				try {
					response = service.hasPlacedCustomerOrder(customer.getId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return response;
			}

			@Override
			protected void onPostExecute(Collection<CustomerOrder> response) {
				if(!isAdded()) return;

				if (response != null) {
					boolean hasPlacedCustomerOrder = !response.isEmpty();


					createCustomerOrderPaypal(customerOrder, hasPlacedCustomerOrder);
					
				} else {
					mProgressBar.cancel();
					Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_SHORT).show();
				}
				
			}

		}.execute();

	}

	/**
	 * Sets the first-order flag before creation, a PENDING status and the PayPal gateway; the date
	 * and item handling match the other create methods. A created order moves to the idempotency
	 * check.
	 */
	private void createCustomerOrderPaypal(CustomerOrder customerOrder, Boolean hasPlacedCustomerOrder) {
		boolean isFirstCustomerOrder;
		if (hasPlacedCustomerOrder) {
			isFirstCustomerOrder = false;
		} else {
			isFirstCustomerOrder = true;
		}
		customerOrder.setFirstCustomerOrder(isFirstCustomerOrder);
		customerOrder.setOrderItems(shoppingCart.getItems());
		customerOrder.setOrderStatus("PENDING");
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		String dateString = DateUtil.getCurrentDate(branch.getTimeZone());
		Date date = new Date();
		try {
			date = simpleDateFormat.parse(dateString);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		customerOrder.setOrderDate(simpleDateFormat.format(date).toString());
		customerOrder.setSitePreference("Android");
		customerOrder.setPaymentGateway("PayPal");
		customerOrder.setCustomerType("MEMBER");
		
		if (branch.getOrderConfirmationSetting().equals("ORDERCONFIRMATION")) {
			customerOrder.setOrderConfirmationStatus("PENDING");
		} else {
			customerOrder.setOrderConfirmationStatus("AUTOCONFIRMED");
		}
                
		for (OrderItem orderItem : customerOrder.getOrderItems()) {
			for (OrderItemOption orderItemOption : orderItem.getOrderItemOptions()) {
				orderItemOption.setPurchaseSubTotal(BigDecimal.ZERO);
				orderItemOption.setQuantity(1);
			}
		}
		
		CustomerOrderService service = new CustomerOrderService();
		service.setRestTemplate(new RestTemplate());
		new AsyncTask<Void, Void, CustomerOrder>() {

			@Override
			protected CustomerOrder doInBackground(Void... params) {
				CustomerOrder response = null;
				try {
					response = service.createCustomerOrder(customerOrder);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return response;
			}

			@Override
			protected void onPostExecute(CustomerOrder response) {
				if(!isAdded()) return;

				if (response != null) {
					findIdempotencyKeys();
				} else {
					mProgressBar.cancel();
					refreshGetApiFailed(
							getResources().getString(R.string.stripe_connection_error), false);
				}

			}

		}.execute();
	}
	
	private void findIdempotencyKeys() {
		IdempotencyKeyService service = new IdempotencyKeyService();
		service.setRestTemplate(new RestTemplate());
		new AsyncTask<Void, Void, Collection<IdempotencyKey>>() {

			@Override
			protected Collection<IdempotencyKey> doInBackground(Void... params) {
				Collection<IdempotencyKey> response = null;
				try {
					response = service.findIdempotencyKeys(customer.getId());
				} catch (Exception e) {
				}
				return response;
			}

			@Override
			protected void onPostExecute(Collection<IdempotencyKey> response) {
				if(!isAdded()) return;

				if (response != null) {
				
					createCharge(response);
					
				} else {
					mProgressBar.cancel();
					refreshGetApiFailed(
							getResources().getString(R.string.stripe_connection_error), false);
				}

			}
		}.execute();
	}
	
	/**
	 * No keys continues: a slot with an id is confirmed first, otherwise the charge runs at once.
	 * Any key shows the duplicate panel with the first key's creation date.
	 */
	private void createCharge(Collection<IdempotencyKey> response) {
		if (response.size() == 0) {

			if (preOrderTimeSlot != null && preOrderTimeSlot.getId() != null) {
				confirmPreOrderTimeSlotPaypal();
			}else {
				processThreadPaypal();
			}
		} else {
			mProgressBar.cancel();
			lnDuplicateIdempotencykey.setVisibility(View.VISIBLE);
			IdempotencyKey key = (IdempotencyKey) (response.toArray())[0];
			tvTitleDuplicate.setText(
					getResources().getString(R.string.you_have_already_made_successful) + " " + key.getCustomerDateCreated());
			
		}
	}

	/**
	 * PayPal counterpart of confirmPreOrderTimeSlot: true charges, false shows the
	 * slot-unavailable alert.
	 */
	private void confirmPreOrderTimeSlotPaypal() {
		PreOrderingService service = new PreOrderingService();
		service.setRestTemplate(new RestTemplate());
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean response = null;
				try {
					response = service.confirmPreOrderTimeSlot(customer.getId(), preOrderTimeSlot);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return response;
			}

			@Override
			protected void onPostExecute(Boolean response) {
				if(!isAdded()) return;

				if (response != null) {
					if (response) {
						processThreadPaypal();
					} else {
						mProgressBar.cancel();

						showTimeSlotNotAvailableDialog();

					}
				} else {
					mProgressBar.cancel();
					Toast.makeText(getActivity(), "Response Error", Toast.LENGTH_LONG).show();
				}

			}
		}.execute();
	}

	/**
	 * The charge amount is the order's subTotal, which holds the grand total from setValue unless
	 * the field was replaced. A fresh random idempotency key is made per call, so
	 * process-new-order sends a new key each time.
	 */
	private void processThreadPaypal() {
		final com.selnenix.core.paymentgateway.paypal.model.Charge payPalChargeRequest = new com.selnenix.core.paymentgateway.paypal.model.Charge();

		payPalChargeRequest.setAmount(customerOrder.getSubTotal());
		payPalChargeRequest.setPaymentMethodID(paymentMethod.getId());
		payPalChargeRequest.setCustomerID(customer.getId());
		payPalChargeRequest.setCustomerOrderID(customerOrder.getTransId());
		payPalChargeRequest.setDate(customerOrder.getOrderDate());
		payPalChargeRequest.setTimeZone(branch.getTimeZone());
		payPalChargeRequest.setIdempotencyKey(UUID.randomUUID().toString());
		payPalChargeRequest.setPaymentMethodNonce(paymentMethodNonce);
		payPalChargeRequest.setCurrency(Util.getCompanyCurrency(activity.company));
		payPalChargeRequest.setDeviceData("");

		final PayPalService service = new PayPalService();
		service.setRestTemplate(new RestTemplate());
		new AsyncTask<Void, Void, Map<String, Object>>() {
			@Override
			protected Map<String, Object> doInBackground(Void... params) {
				Map<String, Object> response = null;
				try {
					response = service.createTransaction(payPalChargeRequest);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return response;
			}

			@Override
			protected void onPostExecute(Map<String, Object> response) {
				if(!isAdded()) return;

				if (response != null) {

					// The success flag is unboxed from the map; on failure an empty message is
					// replaced by the generic payment error before the decline text is shown.
					if ((Boolean) response.get("success")) {

						transIDExistsSubmitPaypal();
					} else {
						mProgressBar.cancel();
						String error = (String) response.get("message");
						if (error.equals("")) {
							error = getResources().getString(R.string.error_stripe_paymentsystem_error);
						}

						refreshGetApiFailed("Your card was declined for the following reason: "+error+"\nPlease try another payment method or another card", false);
					}

				} else {
					mProgressBar.cancel();
					Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}

	/**
	 * After a successful charge the order with this transaction id must exist. If none is found,
	 * the error panel offers going home, since the charge already went through.
	 */
	private void transIDExistsSubmitPaypal() {
		CustomerOrderService service = new CustomerOrderService();
		service.setRestTemplate(new RestTemplate());
		new AsyncTask<Void, Void, Collection<CustomerOrder>>() {

			@Override
			protected Collection<CustomerOrder> doInBackground(Void... params) {
				Collection<CustomerOrder> response = null;
				try {
					response = service.transIDExists(customerOrder.getTransId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return response;
			}

			@Override
			protected void onPostExecute(Collection<CustomerOrder> response) {
				if(!isAdded()) return;

				if (response != null) {
					if (!response.isEmpty()) {
						findByTransIdPaypal();
					} else {
						mProgressBar.cancel();

						refreshGetApiFailed(
								getResources().getString(R.string.trans_id_unknown) + "\n " +
										getResources().getString(R.string.please_call_our), true);
					}

				} else {
					mProgressBar.cancel();
					refreshGetApiFailed(
							getResources().getString(R.string.stripe_connection_error), false);
				}

			}
		}.execute();
	}

	/**
	 * Loads the order by transaction id and passes the first match on; no match shows the
	 * back-to-home error panel.
	 */
	private void findByTransIdPaypal() {
		CustomerOrderService service = new CustomerOrderService();
		service.setRestTemplate(new RestTemplate());
		new AsyncTask<Void, Void, Collection<CustomerOrder>>() {
			@Override
			protected Collection<CustomerOrder> doInBackground(Void... params) {
				Collection<CustomerOrder> response = null;
				try {
					response = service.findByTransId(customerOrder.getTransId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return response;
			}

			@Override
			protected void onPostExecute(Collection<CustomerOrder> response) {
				if(!isAdded()) return;

				if (response != null && response.size() > 0) {
					CustomerOrder resultOrder = (CustomerOrder) response.toArray()[0];

					sendOrderPaypal(resultOrder);

				} else {
					mProgressBar.cancel();
					refreshGetApiFailed(
							getResources().getString(R.string.there_was_a_problems) + "\n " +
									getResources().getString(R.string.please_call_our), true);
				}
			}
		}.execute();
	}
	
	/**
	 * A PENDING order becomes PROCESSED with a fresh date. Branches set to AUTOCONFIRMED have it
	 * sent and then updated; any other setting marks it PENDING confirmation and only updates it
	 * without sending. An order no longer PENDING goes straight to confirmation.
	 */
	private void sendOrderPaypal(final CustomerOrder response) {
		this.customerOrder = response;
		if ("PENDING".equals(response.getOrderStatus())) {
			response.setOrderStatus("PROCESSED");
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			String dateString = DateUtil.getCurrentDate(branch.getTimeZone());
			Date date = new Date();
			try {
				date = simpleDateFormat.parse(dateString);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			response.setOrderDate(simpleDateFormat.format(date).toString());

			if (branch.getOrderConfirmationSetting().equals("AUTOCONFIRMED")) {
				response.setOrderConfirmationStatus("AUTOCONFIRMED");

				getLastOrderDatePaypal(response);

			} else {
				response.setOrderConfirmationStatus("PENDING");
				updateCustomerOrderOrderDateAndStatus(response);

			}

		}else {
			goToOrderCofirmation(response);
		}
	}

	/**
	 * Same lookup as getLastOrderDate, feeding submitOrderPaypal.
	 */
	private void getLastOrderDatePaypal(final CustomerOrder customerOrder){
		CustomerOrderService service = new CustomerOrderService();
		service.setRestTemplate(new RestTemplate());
		new AsyncTask<Void, Void, Collection<CustomerOrder>>() {

			@Override
			protected Collection<CustomerOrder> doInBackground(Void... params) {
				Collection<CustomerOrder> response = null;
				try{
					response = service.getLastOrderDateByCustomerIdAndBranchId(customer.getId(), branch.getId());
				}catch (Exception e){
					e.printStackTrace();
				}
				return response;
			}

			// This callback does not check isAdded before it continues.
			@Override
			protected void onPostExecute(Collection<CustomerOrder> response) {
				if(response != null && response.size() > 0){
					String lastOrderDate = ((CustomerOrder) response.toArray()[0]).getOrderDate();

					submitOrderPaypal(lastOrderDate);
				}else{
					mProgressBar.cancel();
					Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();;

				}
			}
		}.execute();

	}

	/**
	 * After sending, the order's date and status are always written back, even if sending threw.
	 */
	private void submitOrderPaypal(final String lastOrderDate) {
		CustomerOrderService service = new CustomerOrderService();
		service.setRestTemplate(new RestTemplate());
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				try {
					service.sendOrder(shoppingCart, activity.company, branch, customer,
							customerOrder, paymentMethod, lastOrderDate, Util.getCompanyLocale(activity.company),
							Util.getCompanyLocale(activity.company));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if(!isAdded()) return;

				updateCustomerOrderOrderDateAndStatus(customerOrder);
			}

		}.execute();
	}

	/**
	 * Writes the new date and statuses to the server; exceptions are only logged, so the
	 * confirmation screen always follows.
	 */
	private void updateCustomerOrderOrderDateAndStatus(final CustomerOrder customerOrder) {
		CustomerOrderService service = new CustomerOrderService();
		service.setRestTemplate(new RestTemplate());
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				try {
					service.updateCustomerOrderOrderDateAndStatus(customerOrder);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if(!isAdded()) return;

				goToOrderCofirmation(customerOrder);
			}

		}.execute();
	}

	/**
	 * Needs mProgressBar set by a chain entry point. The order detail dialog is shown first; 500
	 * ms later the tagged ordering dialogs and this one are dismissed, so the detail dialog is
	 * already up when the stack closes. The Handler posts to the main thread's looper.
	 */
	private void goToOrderCofirmation(CustomerOrder resultOrder){
		mProgressBar.cancel();

		OrderHistoryDetailDialog orderHistoryDetailDialog = new OrderHistoryDetailDialog(branch, resultOrder, customer, true);
		orderHistoryDetailDialog.show(activity.getSupportFragmentManager(), "");

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				Fragment businessDialog = activity.getSupportFragmentManager().findFragmentByTag("business_dialog");
				Fragment selectStoreDialog = activity.getSupportFragmentManager().findFragmentByTag("select_store_dialog");
				Fragment storeDialog= activity.getSupportFragmentManager().findFragmentByTag("store_dialog");
				Fragment checkoutDialog = activity.getSupportFragmentManager().findFragmentByTag("checkout_dialog");
				Fragment orderSummaryDialog = activity.getSupportFragmentManager().findFragmentByTag("order_summary");
				if(businessDialog != null) {
					((DialogFragment) businessDialog).dismiss();
				}
				if(selectStoreDialog != null) {
					((DialogFragment) selectStoreDialog).dismiss();
				}
				if(storeDialog != null) {
					((DialogFragment) storeDialog).dismiss();
				}
				if(checkoutDialog != null) {
					((DialogFragment) checkoutDialog).dismiss();
				}
				if(orderSummaryDialog != null) {
					((DialogFragment) orderSummaryDialog).dismiss();
				}

				dismiss();
			}

		}, 500);
	}

	/**
	 * Shows the error panel. true sets blBackToHome and labels the button back_to_home; false
	 * clears the flag and labels it back_to_checkout.
	 */
	private void refreshGetApiFailed(String error, boolean gotoHomePage) {
		lnErrorMessage.setVisibility(View.VISIBLE);
		tvErrorMessage.setText(error);
		if (gotoHomePage) {
			blBackToHome = true;
			tvTryAgain.setText(getResources().getString(R.string.back_to_home));
		} else {
			blBackToHome = false;
			tvTryAgain.setText(getResources().getString(R.string.back_to_checkout));
		}
	}

}
