/*
 * Takes card details for one order, checks that the branch can still accept it, then charges the
 * order subtotal through Stripe and, if the customer asks, saves the card for later use. A press
 * on the pay button runs loadData, checkBranchOpen and setOpenStatuses, then optionally
 * confirmPreOrderTimeSlotCard, then createPaymentIntent and confirmPayment. Each network step runs
 * on an AsyncTask whose onPostExecute starts the next step on the main thread. The Stripe SDK
 * returns the authentication result to onActivityResult, which either opens the order detail and
 * closes the dialogs beneath it, or shows the error panel through refreshGetApiFailed. A progress
 * dialog stored in a field is shown when the chain starts and is cancelled by the callbacks that
 * end it. After a successful payment with the save box ticked, a second chain attaches the card to
 * a Stripe customer, creating that customer and its link record first when the lookup returns
 * none.
 */
package evnelia.com.evnelia.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selnenix.core.model.Address;
import com.selnenix.core.model.AddressField;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.CustomerOrderAddressField;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.model.PaymentMethodIntegration;
import com.selnenix.core.model.PaymentMethodIntegrationParam;
import com.selnenix.core.model.PreOrderTimeSlot;
import com.selnenix.core.model.ShoppingCart;
import com.selnenix.core.paymentgateway.stripe.model.PaymentIntent;
import com.selnenix.core.paymentgateway.stripe.model.SetupIntent;
import com.selnenix.core.paymentgateway.stripe.model.StripeUser;
import com.selnenix.core.paymentgateway.stripe.service.StripeService;
import com.selnenix.core.paymentgateway.stripe.service.StripeUserService;
import com.selnenix.core.service.api.v1.BranchService;
import com.selnenix.core.service.api.v1.PreOrderingService;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ordertiger.R;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentAuthConfig;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.model.ShippingInformation;
import com.stripe.android.model.StripeIntent;
import com.stripe.android.model.Token;
import com.stripe.android.view.CardMultilineWidget;
import com.stripe.android.view.ShippingInfoWidget;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.listener.AddCardListener;
import evnelia.com.evnelia.listener.ResetPreOrderDateTimeListener;
import evnelia.com.evnelia.util.Util;

/**
 * A dialog fragment that is also its own click listener. The order inputs are fields filled by a
 * constructor or restored in onCreate, and the view references are filled by init, so init must
 * run before any click or callback touches the views.
 */
public class PayByStripeDialog extends DialogFragment implements View.OnClickListener {

	/**
	 * Set in onCreateView by casting the host activity. It is used for the company settings, the
	 * fragment manager and as the context for the Stripe SDK and dialogs.
	 */
	private MainActivity activity;
	private ImageView imgBack;
	private FrameLayout frTitle;
	private WebView htmlWebView;
	private TextView tvContent;
	private Button btnPay;
	private int timesRefresh = 0;
	private CardMultilineWidget mCardMultilineWidget;
	private LinearLayout lnErrorMessage;
	private TextView tvErrorMessage;
	private TextView tvViewLastOrder;
	private TextView tvProcessOrder;
	private TextView tvTitleDuplicate;
	private Button tvTryAgain;
	private ShippingInfoWidget shippingInfoWidget;
	/**
	 * True only when the payment method's integration params carry require_billing_postal_code
	 * equal to "true". loadData reads it to decide whether to validate the address widget, and
	 * confirmPayment reads it to decide whether to send billing details.
	 */
	private boolean shippingInformationEnable = false;
	private Token stripeToken;
	private LinearLayout lnDuplicateIdempotencykey;
	private ShoppingCart shoppingCart;
	private Customer customer;
	private Branch branch;
	private String totalPrice;
	/**
	 * Its null state in onCreate tells a dialog built with the full constructor apart from one
	 * rebuilt by the system. Its subtotal is both the amount shown on the pay button and the
	 * amount charged.
	 */
	private CustomerOrder customerOrder;
	private PaymentMethod paymentMethod;
	private StripeUser stripeUser;
	/**
	 * Shared by the whole payment chain. It is created in checkBranchOpen and cancelled by
	 * whichever callback ends the chain, or created again in onActivityResult when the dialog was
	 * rebuilt.
	 */
	private ProgressDialog mProgressBar;
	private PreOrderTimeSlot preOrderTimeSlot;
	/**
	 * Set by refreshGetApiFailed from its isClose argument. onClick reads it to decide how far
	 * back the try-again button takes the user.
	 */
	private boolean blBackToHome = false;
	private String stripeCustomerId = "";
	private CheckBox ckbSaveCard;
	/**
	 * The id of the Stripe payment method created in confirmPayment. After a successful payment it
	 * is passed into the card-saving chain.
	 */
	private String stripePaymentMethodId;
	/**
	 * Built in confirmPayment with the publishable key. onActivityResult needs it to decode the
	 * authentication result and builds a new one if the field is empty.
	 */
	private Stripe stripe;
	/**
	 * Stays null when onCreateView finds no activity; the Firebase logging method checks for that.
	 */
	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * The system rebuilds the dialog through this constructor; onCreate then takes the order
	 * fields back from the arguments the other constructors keep.
	 */
	public PayByStripeDialog() {
	}
	
	/**
	 * Builds the dialog for a new payment attempt. keepArguments copies the customer, payment
	 * method, branch, order and time slot into the arguments. The shopping cart and total price
	 * are held only in fields.
	 */
	public PayByStripeDialog(ShoppingCart shoppingCart,Customer customer, PaymentMethod paymentMethod, Branch branch, String totalPrice, CustomerOrder customerOrder, PreOrderTimeSlot preOrderTimeSlot) {
		this.shoppingCart = shoppingCart;
		this.customer = customer;
		this.branch = branch;
		this.totalPrice = totalPrice;
		this.customerOrder = customerOrder;
		this.paymentMethod = paymentMethod;
		this.preOrderTimeSlot = preOrderTimeSlot;
		keepArguments();
	}

	/**
	 * Same as the other full constructor, and also holds a StripeUser. stripeUser is not among the
	 * values keepArguments writes to the bundle.
	 */
	public PayByStripeDialog(StripeUser stripeUser, ShoppingCart shoppingCart, Customer customer, PaymentMethod paymentMethod, Branch branch, String totalPrice, CustomerOrder customerOrder, PreOrderTimeSlot preOrderTimeSlot) {
		this.stripeUser = stripeUser;
		this.shoppingCart = shoppingCart;
		this.customer = customer;
		this.branch = branch;
		this.totalPrice = totalPrice;
		this.customerOrder = customerOrder;
		this.paymentMethod = paymentMethod;
		this.preOrderTimeSlot = preOrderTimeSlot;
		keepArguments();
	}

	/**
	 * Serialises each order input to a JSON string under its own key so onCreate can rebuild them
	 * after the system recreates the fragment. A null field is written as the JSON text null,
	 * which Gson's fromJson turns back into null.
	 */
	private void keepArguments() {
		Bundle args = new Bundle();
		args.putString("customer", new Gson().toJson(customer));
		args.putString("paymentMethod", new Gson().toJson(paymentMethod));
		args.putString("branch", new Gson().toJson(branch));
		args.putString("customerOrder", new Gson().toJson(customerOrder));
		args.putString("preOrderTimeSlot", new Gson().toJson(preOrderTimeSlot));
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null customerOrder means the instance came through the no-argument constructor, so
		// every kept value is read back from the bundle. A dialog made with a full constructor
		// keeps the live objects it was given, and none is replaced.
		if (customerOrder == null && getArguments() != null) {
			customer = new Gson().fromJson(getArguments().getString("customer"), Customer.class);
			paymentMethod = new Gson().fromJson(getArguments().getString("paymentMethod"), PaymentMethod.class);
			branch = new Gson().fromJson(getArguments().getString("branch"), Branch.class);
			customerOrder = new Gson().fromJson(getArguments().getString("customerOrder"), CustomerOrder.class);
			preOrderTimeSlot = new Gson().fromJson(getArguments().getString("preOrderTimeSlot"), PreOrderTimeSlot.class);
		}
		// setStyle takes effect only when called before the dialog is created, which is why it is
		// called in onCreate rather than later.
		setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onStart() {
		super.onStart();
		// getDialog returns null when the fragment is shown as an embedded view. The window
		// animation is set again on every start.
		if (getDialog() != null) {
			getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast throws ClassCastException if the host is not MainActivity. init reads
		// activity.company, so it also depends on this being non-null.
		activity = (MainActivity) getActivity();
		if (activity != null){
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
		}
		View view = inflater.inflate(R.layout.dialog_pay_by_stripe, container, false);
		// Binds the views, wires the click handlers and decides whether the address widget is
		// shown. It must run before any click can reach onClick.
		init(view);
		return view;
	}

	private void init(View view) {
		frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
		imgBack = (ImageView) view.findViewById(R.id.img_back);
		mCardMultilineWidget = view.findViewById(R.id.card_multiline_widget);
		shippingInfoWidget = view.findViewById(R.id.billing_address_widget);
		btnPay = (Button) view.findViewById(R.id.btn_pay_now);
		lnErrorMessage = (LinearLayout) view.findViewById(R.id.ln_error_message);
		lnDuplicateIdempotencykey = (LinearLayout) view.findViewById(R.id.ln_duplicate_idempotencykey);
		tvErrorMessage = (TextView) view.findViewById(R.id.tv_error_message);
		tvViewLastOrder = (TextView) view.findViewById(R.id.tv_view_last_order);
		tvProcessOrder = (TextView) view.findViewById(R.id.tv_process_new_order);
		tvTitleDuplicate = (TextView) view.findViewById(R.id.tv_title_duplicate);
		tvTryAgain = (Button) view.findViewById(R.id.tv_try_again);
		ckbSaveCard = (CheckBox) view.findViewById(R.id.ckb_save_card);
		// The label is the pay-now text followed by the formatted order subtotal in brackets. This
		// is the same BigDecimal that createPaymentIntent scales and charges.
		btnPay.setText(getResources().getString(R.string.pay_now) + " (" + Util.convertStringCurrencyFomatter(activity, activity.company, customerOrder.getSubTotal()) + ")");

		imgBack.setOnClickListener(this);
		tvTryAgain.setOnClickListener(this);
		tvViewLastOrder.setOnClickListener(this);
		tvProcessOrder.setOnClickListener(this);
		btnPay.setOnClickListener(this);

		// The value starts empty, so a missing integration, a missing param list or an absent key
		// all hide the widget. The test below is exact and case-sensitive: "true" shows the
		// widget, while "True" or "1" hide it.
		String requireBillingPostalCode = "";
		PaymentMethodIntegration paymentMethodIntegration = paymentMethod.getPaymentMethodIntegration();
		if (paymentMethodIntegration != null && paymentMethodIntegration.getPaymentMethodIntegrationParams() != null) {
			for (PaymentMethodIntegrationParam paymentMethodIntegrationParam : paymentMethodIntegration.getPaymentMethodIntegrationParams()) {
				if (paymentMethodIntegrationParam.getKey().equals("require_billing_postal_code")) {
					requireBillingPostalCode = paymentMethodIntegrationParam.getValue();
					// The first param with this key wins; later duplicates are ignored.
					break;
				}
			}
		}
		if (requireBillingPostalCode.equals("true")){
			shippingInfoWidget.setVisibility(View.VISIBLE);
			shippingInformationEnable = true;

			// City, state and phone are hidden, and the address built below passes null for city
			// and state to match.
			List<String> listHiddenFields = new ArrayList<>();
			listHiddenFields.add("city");
			listHiddenFields.add("state");
			listHiddenFields.add("phone");
			shippingInfoWidget.setHiddenFields(listHiddenFields);

			String addressLine1 = "";
			String addressLine2 = "";
			String postalCode = "";
			// The order's own delivery address is preferred. The customer's default address is
			// used only when the order has no address or no field list. Field names match ignoring
			// case, and a later field with the same name overwrites an earlier one.
			if (customerOrder.getCustomerOrderAddress() != null && customerOrder.getCustomerOrderAddress().getCustomerOrderAddressFields() != null) {
				for (CustomerOrderAddressField customerOrderAddressField : customerOrder.getCustomerOrderAddress().getCustomerOrderAddressFields()) {
					if (customerOrderAddressField.getFieldName().equalsIgnoreCase("addressline1")) {
						addressLine1 = customerOrderAddressField.getFieldValue();
					}
					if (customerOrderAddressField.getFieldName().equalsIgnoreCase("addressline2")) {
						addressLine2 = customerOrderAddressField.getFieldValue();
					}
					if (customerOrderAddressField.getFieldName().equalsIgnoreCase("postcode")) {
						postalCode = customerOrderAddressField.getFieldValue();
					}
				}
			} else if (customer != null && customer.getAddresses() != null) {
				// Only the first default address is used
				for (Address address : customer.getAddresses()) {
					if (address != null && address.getIsDefault() == true) {
						if (address.getAddressFields() != null) {
							for (AddressField addressField : address.getAddressFields()) {
								if (addressField.getFieldName().equalsIgnoreCase("addressline1")) {
									addressLine1 = addressField.getFieldValue();
								}
								if (addressField.getFieldName().equalsIgnoreCase("addressline2")) {
									addressLine2 = addressField.getFieldValue();
								}
								if (addressField.getFieldName().equalsIgnoreCase("postcode")) {
									postalCode = addressField.getFieldValue();
								}
							}
						}
						// The loop stops at this address even when its field list is null, and in
						// that case all three values stay empty.
						break;
					}
				}
			}

			// The country comes from the company locale rather than from the address fields, so
			// the widget is prefilled with the shop's country.
			com.stripe.android.model.Address address = new com.stripe.android.model.Address(null, activity.company.getCompanyLocale().getCountry(), addressLine1, addressLine2, postalCode, null);
			// Missing name parts become empty strings around a single space. For example, a
			// customer with only a first name gets that name followed by a trailing space.
			String name = (customer.getFirstName() != null ? customer.getFirstName() : "") + " " + (customer.getLastName() != null ? customer.getLastName() : "");
			ShippingInformation shippingInformation = new ShippingInformation(address, name, null);
			shippingInfoWidget.populateShippingInfo(shippingInformation);

		} else {
			// With the widget hidden and the flag cleared, loadData skips address validation and
			// confirmPayment sends no billing details.
			shippingInfoWidget.setVisibility(View.GONE);
			shippingInformationEnable = false;
		}


	}

	@Override
	public void onClick(View v) {
		// Each branch compares the clicked view by identity with a stored reference, so the
		// references set in init must be the views that have these listeners.
		if (v == imgBack) {
			dismiss();
		} else if (v == tvTryAgain) {
			// When the error panel was shown with isClose false, this goes back to checkout by
			// closing the order summary and this dialog. The dialogs beneath them stay open.
			if (!blBackToHome){
				// Fragments are looked up by tag in the activity's manager and cast to
				// DialogFragment. A fragment under one of these tags that is not a DialogFragment
				// would throw ClassCastException.
				Fragment orderSummaryDialog = activity.getSupportFragmentManager().findFragmentByTag("order_summary");
				if (orderSummaryDialog != null) {
					((DialogFragment) orderSummaryDialog).dismiss();
				}
				dismiss();
			} else {
				// When isClose was true, every dialog of the order flow that is found by tag is
				// closed, along with this one, which returns the user to the screen beneath them
				// all.
				Fragment businessDialog = activity.getSupportFragmentManager().findFragmentByTag("business_dialog");
				Fragment selectStoreDialog = activity.getSupportFragmentManager().findFragmentByTag("select_store_dialog");
				Fragment storeDialog = activity.getSupportFragmentManager().findFragmentByTag("store_dialog");
				Fragment checkoutDialog = activity.getSupportFragmentManager().findFragmentByTag("checkout_dialog");
				Fragment orderSummaryDialog = activity.getSupportFragmentManager().findFragmentByTag("order_summary");
				if (businessDialog != null) {
					((DialogFragment) businessDialog).dismiss();
				}
				if (selectStoreDialog != null) {
					((DialogFragment) selectStoreDialog).dismiss();
				}
				if (storeDialog != null) {
					((DialogFragment) storeDialog).dismiss();
				}
				if (checkoutDialog != null) {
					((DialogFragment) checkoutDialog).dismiss();
				}
				if (orderSummaryDialog != null) {
					((DialogFragment) orderSummaryDialog).dismiss();
				}
				dismiss();
			}
		} else if (v == btnPay) {
			// Hides the keyboard opened by the card widget before the checks run and the progress
			// dialog appears.
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mCardMultilineWidget.getWindowToken(), 0);
			loadData();
		} else if (v == tvViewLastOrder) {
			// Closes the whole order flow before opening order history. The history dialog is
			// shown on the activity's manager, so it outlives this dismissed dialog.
			Fragment businessDialog = activity.getSupportFragmentManager().findFragmentByTag("business_dialog");
			Fragment selectStoreDialog = activity.getSupportFragmentManager().findFragmentByTag("select_store_dialog");
			Fragment storeDialog = activity.getSupportFragmentManager().findFragmentByTag("store_dialog");
			Fragment checkoutDialog = activity.getSupportFragmentManager().findFragmentByTag("checkout_dialog");
			Fragment orderSummaryDialog = activity.getSupportFragmentManager().findFragmentByTag("order_summary");
			if (businessDialog != null) {
				((DialogFragment) businessDialog).dismiss();
			}
			if (selectStoreDialog != null) {
				((DialogFragment) selectStoreDialog).dismiss();
			}
			if (storeDialog != null) {
				((DialogFragment) storeDialog).dismiss();
			}
			if (checkoutDialog != null) {
				((DialogFragment) checkoutDialog).dismiss();
			}
			if (orderSummaryDialog != null) {
				((DialogFragment) orderSummaryDialog).dismiss();
			}
			dismiss();

			OrderHistoryDialog orderHistoryDialog = new OrderHistoryDialog(customer, true);
			orderHistoryDialog.show(activity.getSupportFragmentManager(), "order_history");

		}

	}

	private void loadData() {

		// The Stripe card widget returns null while its input is incomplete or invalid. Both this
		// failure and a failed address check show the same invalid-card toast, and no progress
		// dialog has been shown yet, so nothing needs cancelling.
		com.stripe.android.model.Card card = mCardMultilineWidget.getCard();
		if (card == null) {
			Toast.makeText(getContext(), getResources().getString(R.string.invalid_card_data), Toast.LENGTH_LONG).show();
			return;
		}else if (shippingInformationEnable && !shippingInfoWidget.validateAllFields()){
			Toast.makeText(getContext(), getResources().getString(R.string.invalid_card_data), Toast.LENGTH_LONG).show();
			return;
		}
		// Runs only after both checks pass; from here on the progress dialog is up until a
		// callback cancels it.
		checkBranchOpen();
	}

	/**
	 * Fetches the branch again from the server, so its open and active state is checked at the
	 * moment of payment rather than taken from the copy held since the dialog opened.
	 */
	private void checkBranchOpen() {
		mProgressBar = new ProgressDialog(getActivity());
		// The progress dialog cannot be dismissed by the user, so the chain's callbacks are its
		// only way out.
		mProgressBar.setCancelable(false);
		mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
		mProgressBar.show();

		final BranchService branchService = new BranchService();
		branchService.setRestTemplate(new RestTemplate());
		final AsyncTask<Void, Void, Branch> task = new AsyncTask<Void, Void, Branch>() {

			@Override
			protected Branch doInBackground(Void... params) {

				try {
					// Any exception is turned into null, which onPostExecute treats as a failed
					// response: it cancels the progress dialog and shows a toast without opening
					// the error panel.
					return branchService.findBranchByID(false, branch.getId());
				} catch (Exception ex) {
					ex.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(Branch resultBranch) {
				if (resultBranch != null) {
					setOpenStatuses(resultBranch);
				} else {
					mProgressBar.cancel();
					Toast.makeText(activity, "Reponse Error", Toast.LENGTH_LONG).show();
				}
			}
		};
		task.execute();
	}

	private void setOpenStatuses(Branch resultBranch) {

		// Both checks use the order's type and differ only in timing, NOW for immediate orders and
		// LATER for pre-orders; setOpenStatuses picks whichever matches the order.
		boolean canOrderType = Util.canOrderWithOrderType(resultBranch, customerOrder.getOrderType(), "NOW");
		boolean canPreOrderType = Util.canOrderWithOrderType(resultBranch, customerOrder.getOrderType(), "LATER");

		// The branch must be active, online and not archived before the timing is considered at
		// all. Otherwise the not-accepting-orders toast ends the chain.
		if (resultBranch.isActive() && !resultBranch.isOffline() && !resultBranch.isArchive()) {
			// Decision table: an immediate order needs the NOW check to pass; a pre-order needs
			// the LATER check. A pre-order with a chosen slot has that slot confirmed first, and
			// one without a slot goes straight to payment. For example, a pre-order at a branch
			// that allows only NOW orders falls through to the location-closed toast.
			if (canOrderType == true && customerOrder.isPreOrdered() == false) {
				createPaymentIntent();

			} else if (canPreOrderType == true && customerOrder.isPreOrdered() == true) {
				if (preOrderTimeSlot != null) {
					confirmPreOrderTimeSlotCard();
				} else {
					createPaymentIntent();
				}
			} else {
				mProgressBar.cancel();
				Toast.makeText(activity, getResources().getString(R.string.location_is_closed), Toast.LENGTH_SHORT).show();
			}
		} else {
			mProgressBar.cancel();
			Toast.makeText(activity, getResources().getString(R.string.text_not_accepting_orders), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Asks the server whether the chosen pre-order slot can still be taken for this customer
	 * before any money moves.
	 */
	private void confirmPreOrderTimeSlotCard() {
		final PreOrderingService preOrderingService = new PreOrderingService();
		preOrderingService.setRestTemplate(new RestTemplate());

		final AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {

				try {
					// The Boolean has three outcomes: true continues to payment, false shows the
					// slot-taken alert, and null, returned on any exception, shows the error
					// panel.
					return preOrderingService.confirmPreOrderTimeSlot(customer.getId(), preOrderTimeSlot);
				} catch (Exception ex) {
					ex.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(Boolean available) {

				if (available != null) {
					if (available == true) {
						createPaymentIntent();
					} else {
						mProgressBar.cancel();
						showTimeSlotNotAvailableDialog();
					}
				} else {

					mProgressBar.cancel();
					refreshGetApiFailed(getResources().getString(R.string.stripe_payment_error), false);

				}
			}
		};
		task.execute();
	}

	private void showTimeSlotNotAvailableDialog() {
		// The alert cannot be cancelled, so OK is the only way out. OK closes the order summary,
		// asks the shared listener to reset the pre-order date and time, and closes this dialog,
		// so the user must pick a new slot.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity).setMessage(getResources().getString(R.string.time_slot_not_available_order)).setCancelable(false).setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

				Fragment orderSummaryDialog = activity.getSupportFragmentManager().findFragmentByTag("order_summary");
				if (orderSummaryDialog != null) {
					((DialogFragment) orderSummaryDialog).dismiss();
				}

				ResetPreOrderDateTimeListener.getIntance().resetPreOrderDateTime();
				dismiss();
			}
		});
		alertDialogBuilder.create().show();
	}

	private void createPaymentIntent() {
		// The charge is always the order subtotal, not the totalPrice field. Multiplying by 100
		// turns it into hundredths of the currency unit, for example 12.34 becomes 1234.00 and is
		// sent as "1234".
		BigDecimal value = customerOrder.getSubTotal();
		BigDecimal amount = value.multiply(new BigDecimal("100"));
		amount = amount.setScale(0, RoundingMode.UP);

		final PaymentIntent paymentIntent = new PaymentIntent();
		// Any fraction of a minor unit is rounded up. For example, a subtotal of 12.345 becomes
		// 1234.500, which is sent as "1235". The amount is sent as a decimal string of that
		// integer.
		paymentIntent.setAmount(String.valueOf(amount.toBigInteger()));
		// Besides the amount, the request carries the order date, the app's payment method id, the
		// customer id and the order's transaction id, which the server uses to build the intent.
		paymentIntent.setDate(customerOrder.getOrderDate());
		paymentIntent.setPaymentMethodID(paymentMethod.getId());
		paymentIntent.setCustomerID(customerOrder.getCustomerId());
		paymentIntent.setCustomerOrderID(customerOrder.getTransId());

		// Each network step builds its own service with a new RestTemplate, so no client state is
		// shared between steps.
		final StripeService stripeService = new StripeService();
		stripeService.setRestTemplate(new RestTemplate());

		final AsyncTask<Void, Void, ResponseEntity<PaymentIntent>> task = new AsyncTask<Void, Void, ResponseEntity<PaymentIntent>>() {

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
			protected void onPostExecute(ResponseEntity<PaymentIntent> resultPaymentIntent) {

				// The fragment may have been removed while the request ran. Returning here skips
				// all UI work; only the progress dialog is cancelled.
				if (!isAdded()) {
					mProgressBar.cancel();
					return;
				}
				// A null ResponseEntity means the request threw. A body with no client secret is
				// treated the same way, because the confirmation step cannot start without it.
				if (resultPaymentIntent != null) {
					PaymentIntent createdPaymentIntent = resultPaymentIntent.getBody();
					if (createdPaymentIntent != null && createdPaymentIntent.getClientSecret() != null) {
						// The progress dialog stays up here; it is cancelled later by the
						// confirmPayment error callback or the authentication result.
						confirmPayment(createdPaymentIntent);
					} else {
						mProgressBar.cancel();
						refreshGetApiFailed(getResources().getString(R.string.stripe_payment_error), false);

					}

				} else {
					mProgressBar.cancel();
					refreshGetApiFailed(getResources().getString(R.string.stripe_payment_error), false);

				}

			}
		};
		task.execute();
	}

	/**
	 * Confirms the server-created intent on the device with the card from the widget, letting the
	 * Stripe SDK run any 3-D Secure step. Its result comes back through onActivityResult.
	 */
	private void confirmPayment(PaymentIntent paymentIntent) {
		String publicApiKey = null;
		// Unlike the billing-postcode search in init, this loop has no break, so if the key
		// appears more than once the last value wins.
		PaymentMethodIntegration paymentMethodIntegration = paymentMethod.getPaymentMethodIntegration();
		if (paymentMethodIntegration != null && paymentMethodIntegration.getPaymentMethodIntegrationParams() != null){
			for (PaymentMethodIntegrationParam paymentMethodIntegrationParam : paymentMethodIntegration.getPaymentMethodIntegrationParams()){
				if (paymentMethodIntegrationParam.getKey().equals("public_api_key")){
					publicApiKey = paymentMethodIntegrationParam.getValue();
				}
			}
		}

		// PaymentConfiguration keeps the key for the whole process, which is why onActivityResult
		// can read it back even on a rebuilt dialog.
		PaymentConfiguration.init(activity, publicApiKey);
		stripe = new Stripe(activity, PaymentConfiguration.getInstance(activity).getPublishableKey());
		// The card is read from the widget again. loadData already rejected a null card before the
		// chain started.
		com.stripe.android.model.Card card = mCardMultilineWidget.getCard();
		PaymentMethodCreateParams.Card cardParams = card.toPaymentMethodParamsCard();
		// The address and name come from the address widget when it has them, else null. These
		// billing details are attached only when shippingInformationEnable is set.
		com.stripe.android.model.PaymentMethod.BillingDetails billingDetails = new com.stripe.android.model.PaymentMethod.BillingDetails(
				shippingInfoWidget.getShippingInformation() != null && shippingInfoWidget.getShippingInformation().getAddress() != null ? shippingInfoWidget.getShippingInformation().getAddress() : null,
				null,
				shippingInfoWidget.getShippingInformation() != null && shippingInfoWidget.getShippingInformation().getName() != null ? shippingInfoWidget.getShippingInformation().getName() : null,
				null
		);
		PaymentMethodCreateParams paymentMethodCreateParams = PaymentMethodCreateParams.create(cardParams, shippingInformationEnable ? billingDetails : null);

		// The client secret returned by the server ties this confirmation to the intent created in
		// createPaymentIntent. The third argument is the return address for redirect-based
		// authentication.
		ConfirmPaymentIntentParams cParams = ConfirmPaymentIntentParams.createWithPaymentMethodCreateParams(paymentMethodCreateParams, paymentIntent.getClientSecret(), "yourapp://post-authentication-return-url");

		PaymentAuthConfig.Stripe3ds2UiCustomization uiCustomization = new PaymentAuthConfig.Stripe3ds2UiCustomization.Builder().build();
		// PaymentAuthConfig.init sets the 3-D Secure 2 settings for the whole process, here a
		// timeout of 5 with the default UI customisation.
		PaymentAuthConfig.init(new PaymentAuthConfig.Builder()
				.set3ds2Config(new PaymentAuthConfig.Stripe3ds2Config.Builder()
						.setTimeout(5)
						.setUiCustomization(uiCustomization)
						.build()).build());


		// A separate payment method is created first only to capture its id for saving the card
		// later. The confirmation itself uses cParams, which carries the card parameters rather
		// than that id.
		stripe.createPaymentMethod(paymentMethodCreateParams, new ApiResultCallback<com.stripe.android.model.PaymentMethod>() {
			@Override
			public void onSuccess(com.stripe.android.model.PaymentMethod paymentMethodStripe) {
				stripePaymentMethodId = paymentMethodStripe.id;
				// Passing this fragment makes the SDK deliver its result to this fragment's
				// onActivityResult.
				stripe.confirmPayment(PayByStripeDialog.this, cParams);
			}
			@Override
			public void onError(Exception e) {
				mProgressBar.cancel();
				refreshGetApiFailed(getResources().getString(R.string.stripe_payment_error), false);

			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This relies on the stripe instance created in confirmPayment. A dialog rebuilt during
		// authentication has neither it nor the progress dialog the callbacks cancel, so it makes
		// both, with the key PaymentConfiguration keeps. The request code and data are handed to
		// the SDK, which decides whether this result belongs to the confirmation started above.
		if (stripe == null) {
			stripe = new Stripe(activity, PaymentConfiguration.getInstance(activity).getPublishableKey());
			mProgressBar = new ProgressDialog(activity);
		}
		// The SDK reads the request code and data and calls back with the final PaymentIntent or
		// an exception.
		stripe.onPaymentResult(requestCode,
				data,
				new ApiResultCallback<PaymentIntentResult>() {
					@Override
					public void onSuccess(PaymentIntentResult result) {

						final com.stripe.android.model.PaymentIntent paymentIntent = result.getIntent();
						final StripeIntent.Status status = paymentIntent.getStatus();
						// Succeeded and RequiresCapture both count as paid; RequiresCapture means
						// the amount is authorised and left for capture. The card-saving chain is
						// started before the confirmation is opened and runs on without holding
						// the progress dialog.
						if (status == StripeIntent.Status.Succeeded || status == StripeIntent.Status.RequiresCapture) {
							if (ckbSaveCard.isChecked()) {
								createSetupIntent();
							}
							goToOrderCofirmation(customerOrder);
						} else if (StripeIntent.Status.RequiresPaymentMethod == status) {
							mProgressBar.cancel();
							refreshGetApiFailed(getResources().getString(R.string.stripe_payment_error), false);
						} else {
							mProgressBar.cancel();
							refreshGetApiFailed(getResources().getString(R.string.stripe_payment_error), false);
						}
					}

					@Override
					public void onError(Exception e) {
						mProgressBar.cancel();

						Gson gson= new Gson();
						// The exception is serialised with Gson to reach the nested "cause" object
						// and its "code" field. A cause without a code gets the generic text.
						JsonObject obj = gson.fromJson(gson.toJson(e), JsonObject.class);
						JsonObject json = obj.getAsJsonObject("cause");
						if (json != null && json.get("code") != null){
							// Each code is compared after stripping the JSON quotes. For example,
							// the element "card_declined" prints with its quotes, becomes
							// card_declined after replace, and picks the string resource of the
							// same name. A code not in this list gets the generic payment error.
							if (json.get("code").toString().replace("\"","").equals("account_already_exists")){
								refreshGetApiFailed(getResources().getString(R.string.account_already_exists), false);
							} else if (json.get("code").toString().replace("\"","").equals("account_country_invalid_address")){
								refreshGetApiFailed(getResources().getString(R.string.account_country_invalid_address), false);
							} else if (json.get("code").toString().replace("\"","").equals("account_invalid")){
								refreshGetApiFailed(getResources().getString(R.string.account_invalid), false);
							} else if (json.get("code").toString().replace("\"","").equals("account_number_invalid")){
								refreshGetApiFailed(getResources().getString(R.string.account_number_invalid), false);
							} else if (json.get("code").toString().replace("\"","").equals("alipay_upgrade_required")){
								refreshGetApiFailed(getResources().getString(R.string.alipay_upgrade_required), false);
							} else if (json.get("code").toString().replace("\"","").equals("amount_too_large")){
								refreshGetApiFailed(getResources().getString(R.string.amount_too_large), false);
							} else if (json.get("code").toString().replace("\"","").equals("amount_too_small")){
								refreshGetApiFailed(getResources().getString(R.string.amount_too_small), false);
							} else if (json.get("code").toString().replace("\"","").equals("api_key_expired")){
								refreshGetApiFailed(getResources().getString(R.string.api_key_expired), false);
							} else if (json.get("code").toString().replace("\"","").equals("authentication_required")){
								refreshGetApiFailed(getResources().getString(R.string.authentication_required), false);
							} else if (json.get("code").toString().replace("\"","").equals("balance_insufficient")){
								refreshGetApiFailed(getResources().getString(R.string.balance_insufficient), false);
							} else if (json.get("code").toString().replace("\"","").equals("bank_account_declined")){
								refreshGetApiFailed(getResources().getString(R.string.bank_account_declined), false);
							} else if (json.get("code").toString().replace("\"","").equals("bank_account_exists")){
								refreshGetApiFailed(getResources().getString(R.string.bank_account_exists), false);
							} else if (json.get("code").toString().replace("\"","").equals("bank_account_unusable")){
								refreshGetApiFailed(getResources().getString(R.string.bank_account_unusable), false);
							} else if (json.get("code").toString().replace("\"","").equals("bank_account_unverified")){
								refreshGetApiFailed(getResources().getString(R.string.bank_account_unverified), false);
							} else if (json.get("code").toString().replace("\"","").equals("bank_account_verification_failed")){
								refreshGetApiFailed(getResources().getString(R.string.bank_account_verification_failed), false);
							} else if (json.get("code").toString().replace("\"","").equals("bitcoin_upgrade_required")){
								refreshGetApiFailed(getResources().getString(R.string.bitcoin_upgrade_required), false);
							} else if (json.get("code").toString().replace("\"","").equals("card_declined")){
								refreshGetApiFailed(getResources().getString(R.string.card_declined), false);
							} else if (json.get("code").toString().replace("\"","").equals("charge_already_captured")){
								refreshGetApiFailed(getResources().getString(R.string.charge_already_captured), false);
							} else if (json.get("code").toString().replace("\"","").equals("charge_already_refunded")){
								refreshGetApiFailed(getResources().getString(R.string.charge_already_refunded), false);
							} else if (json.get("code").toString().replace("\"","").equals("charge_disputed")){
								refreshGetApiFailed(getResources().getString(R.string.charge_disputed), false);
							} else if (json.get("code").toString().replace("\"","").equals("charge_exceeds_source_limit")){
								refreshGetApiFailed(getResources().getString(R.string.charge_exceeds_source_limit), false);
							} else if (json.get("code").toString().replace("\"","").equals("charge_expired_for_capture")){
								refreshGetApiFailed(getResources().getString(R.string.charge_expired_for_capture), false);
							} else if (json.get("code").toString().replace("\"","").equals("charge_invalid_parameter")){
								refreshGetApiFailed(getResources().getString(R.string.charge_invalid_parameter), false);
							} else if (json.get("code").toString().replace("\"","").equals("country_unsupported")){
								refreshGetApiFailed(getResources().getString(R.string.country_unsupported), false);
							} else if (json.get("code").toString().replace("\"","").equals("coupon_expired")){
								refreshGetApiFailed(getResources().getString(R.string.coupon_expired), false);
							} else if (json.get("code").toString().replace("\"","").equals("customer_max_subscriptions")){
								refreshGetApiFailed(getResources().getString(R.string.customer_max_subscriptions), false);
							} else if (json.get("code").toString().replace("\"","").equals("email_invalid")){
								// The resource name carries a stripe prefix here, unlike the other
								// codes whose resources share the code's own name.
								refreshGetApiFailed(getResources().getString(R.string.stripe_email_invalid), false);
							} else if (json.get("code").toString().replace("\"","").equals("expired_card")){
								refreshGetApiFailed(getResources().getString(R.string.expired_card), false);
							} else if (json.get("code").toString().replace("\"","").equals("idempotency_key_in_use")){
								refreshGetApiFailed(getResources().getString(R.string.idempotency_key_in_use), false);
							} else if (json.get("code").toString().replace("\"","").equals("incorrect_address")){
								refreshGetApiFailed(getResources().getString(R.string.incorrect_address), false);
							} else if (json.get("code").toString().replace("\"","").equals("incorrect_cvc")){
								refreshGetApiFailed(getResources().getString(R.string.incorrect_cvc), false);
							} else if (json.get("code").toString().replace("\"","").equals("incorrect_number")){
								refreshGetApiFailed(getResources().getString(R.string.incorrect_number), false);
							} else if (json.get("code").toString().replace("\"","").equals("incorrect_zip")){
								refreshGetApiFailed(getResources().getString(R.string.incorrect_zip), false);
							} else if (json.get("code").toString().replace("\"","").equals("instant_payouts_unsupported")){
								refreshGetApiFailed(getResources().getString(R.string.instant_payouts_unsupported), false);
							} else if (json.get("code").toString().replace("\"","").equals("invalid_card_type")){
								refreshGetApiFailed(getResources().getString(R.string.invalid_card_type), false);
							} else if (json.get("code").toString().replace("\"","").equals("invalid_charge_amount")){
								refreshGetApiFailed(getResources().getString(R.string.invalid_charge_amount), false);
							} else if (json.get("code").toString().replace("\"","").equals("invalid_cvc")){
								refreshGetApiFailed(getResources().getString(R.string.invalid_cvc), false);
							} else if (json.get("code").toString().replace("\"","").equals("invalid_expiry_month")){
								refreshGetApiFailed(getResources().getString(R.string.invalid_expiry_month), false);
							} else if (json.get("code").toString().replace("\"","").equals("invalid_expiry_year")){
								refreshGetApiFailed(getResources().getString(R.string.invalid_expiry_year), false);
							} else if (json.get("code").toString().replace("\"","").equals("invalid_number")){
								refreshGetApiFailed(getResources().getString(R.string.invalid_number), false);
							} else if (json.get("code").toString().replace("\"","").equals("invalid_source_usage")){
								refreshGetApiFailed(getResources().getString(R.string.invalid_source_usage), false);
							} else if (json.get("code").toString().replace("\"","").equals("invoice_no_customer_line_items")){
								refreshGetApiFailed(getResources().getString(R.string.invoice_no_customer_line_items), false);
							} else if (json.get("code").toString().replace("\"","").equals("invoice_no_subscription_line_items")){
								refreshGetApiFailed(getResources().getString(R.string.invoice_no_subscription_line_items), false);
							} else if (json.get("code").toString().replace("\"","").equals("invoice_not_editable")){
								refreshGetApiFailed(getResources().getString(R.string.invoice_not_editable), false);
							} else if (json.get("code").toString().replace("\"","").equals("invoice_payment_intent_requires_action")){
								refreshGetApiFailed(getResources().getString(R.string.invoice_payment_intent_requires_action), false);
							} else if (json.get("code").toString().replace("\"","").equals("invoice_upcoming_none")){
								refreshGetApiFailed(getResources().getString(R.string.invoice_upcoming_none), false);
							} else if (json.get("code").toString().replace("\"","").equals("livemode_mismatch")){
								refreshGetApiFailed(getResources().getString(R.string.livemode_mismatch), false);
							} else if (json.get("code").toString().replace("\"","").equals("lock_timeout")){
								refreshGetApiFailed(getResources().getString(R.string.lock_timeout), false);
							} else if (json.get("code").toString().replace("\"","").equals("missing")){
								refreshGetApiFailed(getResources().getString(R.string.missing), false);
							} else if (json.get("code").toString().replace("\"","").equals("not_allowed_on_standard_account")){
								refreshGetApiFailed(getResources().getString(R.string.not_allowed_on_standard_account), false);
							} else if (json.get("code").toString().replace("\"","").equals("order_creation_failed")){
								refreshGetApiFailed(getResources().getString(R.string.order_creation_failed), false);
							} else if (json.get("code").toString().replace("\"","").equals("order_required_settings")){
								refreshGetApiFailed(getResources().getString(R.string.order_required_settings), false);
							} else if (json.get("code").toString().replace("\"","").equals("order_status_invalid")){
								refreshGetApiFailed(getResources().getString(R.string.order_status_invalid), false);
							} else if (json.get("code").toString().replace("\"","").equals("order_upstream_timeout")){
								refreshGetApiFailed(getResources().getString(R.string.order_upstream_timeout), false);
							} else if (json.get("code").toString().replace("\"","").equals("out_of_inventory")){
								refreshGetApiFailed(getResources().getString(R.string.out_of_inventory), false);
							} else if (json.get("code").toString().replace("\"","").equals("parameter_invalid_empty")){
								refreshGetApiFailed(getResources().getString(R.string.parameter_invalid_empty), false);
							} else if (json.get("code").toString().replace("\"","").equals("parameter_invalid_integer")){
								refreshGetApiFailed(getResources().getString(R.string.parameter_invalid_integer), false);
							} else if (json.get("code").toString().replace("\"","").equals("parameter_invalid_string_blank")){
								refreshGetApiFailed(getResources().getString(R.string.parameter_invalid_string_blank), false);
							} else if (json.get("code").toString().replace("\"","").equals("parameter_invalid_string_empty")){
								refreshGetApiFailed(getResources().getString(R.string.parameter_invalid_string_empty), false);
							} else if (json.get("code").toString().replace("\"","").equals("parameter_missing")){
								refreshGetApiFailed(getResources().getString(R.string.parameter_missing), false);
							} else if (json.get("code").toString().replace("\"","").equals("parameter_unknown")){
								refreshGetApiFailed(getResources().getString(R.string.parameter_unknown), false);
							} else if (json.get("code").toString().replace("\"","").equals("parameters_exclusive")){
								refreshGetApiFailed(getResources().getString(R.string.parameters_exclusive), false);
							} else if (json.get("code").toString().replace("\"","").equals("payment_intent_authentication_failure")){
								refreshGetApiFailed(getResources().getString(R.string.payment_intent_authentication_failure), false);
							} else if (json.get("code").toString().replace("\"","").equals("payment_intent_incompatible_payment_method")){
								refreshGetApiFailed(getResources().getString(R.string.payment_intent_incompatible_payment_method), false);
							} else if (json.get("code").toString().replace("\"","").equals("payment_intent_invalid_parameter")){
								refreshGetApiFailed(getResources().getString(R.string.payment_intent_invalid_parameter), false);
							} else if (json.get("code").toString().replace("\"","").equals("payment_intent_payment_attempt_failed")){
								refreshGetApiFailed(getResources().getString(R.string.payment_intent_payment_attempt_failed), false);
							} else if (json.get("code").toString().replace("\"","").equals("payment_intent_unexpected_state")){
								refreshGetApiFailed(getResources().getString(R.string.payment_intent_unexpected_state), false);
							} else if (json.get("code").toString().replace("\"","").equals("payment_method_unactivated")){
								refreshGetApiFailed(getResources().getString(R.string.payment_method_unactivated), false);
							} else if (json.get("code").toString().replace("\"","").equals("payment_method_unexpected_state")){
								refreshGetApiFailed(getResources().getString(R.string.payment_method_unexpected_state), false);
							} else if (json.get("code").toString().replace("\"","").equals("payouts_not_allowed")){
								refreshGetApiFailed(getResources().getString(R.string.payouts_not_allowed), false);
							} else if (json.get("code").toString().replace("\"","").equals("platform_api_key_expired")){
								refreshGetApiFailed(getResources().getString(R.string.platform_api_key_expired), false);
							} else if (json.get("code").toString().replace("\"","").equals("postal_code_invalid")){
								refreshGetApiFailed(getResources().getString(R.string.postal_code_invalid), false);
							} else if (json.get("code").toString().replace("\"","").equals("processing_error")){
								refreshGetApiFailed(getResources().getString(R.string.processing_error), false);
							} else if (json.get("code").toString().replace("\"","").equals("product_inactive")){
								refreshGetApiFailed(getResources().getString(R.string.product_inactive), false);
							} else if (json.get("code").toString().replace("\"","").equals("rate_limit")){
								refreshGetApiFailed(getResources().getString(R.string.rate_limit), false);
							} else if (json.get("code").toString().replace("\"","").equals("resource_already_exists")){
								refreshGetApiFailed(getResources().getString(R.string.resource_already_exists), false);
							} else if (json.get("code").toString().replace("\"","").equals("resource_missing")){
								refreshGetApiFailed(getResources().getString(R.string.resource_missing), false);
							} else if (json.get("code").toString().replace("\"","").equals("routing_number_invalid")){
								refreshGetApiFailed(getResources().getString(R.string.routing_number_invalid), false);
							} else if (json.get("code").toString().replace("\"","").equals("secret_key_required")){
								refreshGetApiFailed(getResources().getString(R.string.secret_key_required), false);
							} else if (json.get("code").toString().replace("\"","").equals("sepa_unsupported_account")){
								refreshGetApiFailed(getResources().getString(R.string.sepa_unsupported_account), false);
							} else if (json.get("code").toString().replace("\"","").equals("setup_attempt_failed")){
								refreshGetApiFailed(getResources().getString(R.string.setup_attempt_failed), false);
							} else if (json.get("code").toString().replace("\"","").equals("setup_intent_authentication_failure")){
								refreshGetApiFailed(getResources().getString(R.string.setup_intent_authentication_failure), false);
							} else if (json.get("code").toString().replace("\"","").equals("setup_intent_unexpected_state")){
								refreshGetApiFailed(getResources().getString(R.string.setup_intent_unexpected_state), false);
							} else if (json.get("code").toString().replace("\"","").equals("shipping_calculation_failed")){
								refreshGetApiFailed(getResources().getString(R.string.shipping_calculation_failed), false);
							} else if (json.get("code").toString().replace("\"","").equals("sku_inactive")){
								refreshGetApiFailed(getResources().getString(R.string.sku_inactive), false);
							} else if (json.get("code").toString().replace("\"","").equals("state_unsupported")){
								refreshGetApiFailed(getResources().getString(R.string.state_unsupported), false);
							} else if (json.get("code").toString().replace("\"","").equals("tax_id_invalid")){
								refreshGetApiFailed(getResources().getString(R.string.tax_id_invalid), false);
							} else if (json.get("code").toString().replace("\"","").equals("taxes_calculation_failed")){
								refreshGetApiFailed(getResources().getString(R.string.taxes_calculation_failed), false);
							} else if (json.get("code").toString().replace("\"","").equals("testmode_charges_only")){
								refreshGetApiFailed(getResources().getString(R.string.testmode_charges_only), false);
							} else if (json.get("code").toString().replace("\"","").equals("tls_version_unsupported")){
								refreshGetApiFailed(getResources().getString(R.string.tls_version_unsupported), false);
							} else if (json.get("code").toString().replace("\"","").equals("token_already_used")){
								refreshGetApiFailed(getResources().getString(R.string.token_already_used), false);
							} else if (json.get("code").toString().replace("\"","").equals("token_in_use")){
								refreshGetApiFailed(getResources().getString(R.string.token_in_use), false);
							} else if (json.get("code").toString().replace("\"","").equals("transfers_not_allowed")){
								refreshGetApiFailed(getResources().getString(R.string.transfers_not_allowed), false);
							} else if (json.get("code").toString().replace("\"","").equals("upstream_order_creation_failed")){
								refreshGetApiFailed(getResources().getString(R.string.upstream_order_creation_failed), false);
							} else if (json.get("code").toString().replace("\"","").equals("url_invalid")){
								refreshGetApiFailed(getResources().getString(R.string.url_invalid), false);
							} else {
								refreshGetApiFailed(getResources().getString(R.string.stripe_payment_error), false);
							}
						} else {
							refreshGetApiFailed(getResources().getString(R.string.stripe_payment_error), false);
						}

					}
				}
		);
	}

	/**
	 * Cancels the progress dialog, opens the order detail for the paid order, then closes the
	 * order flow behind it.
	 */
	private void goToOrderCofirmation(CustomerOrder customerOrder) {

		mProgressBar.cancel();
		OrderHistoryDetailDialog orderHistoryDetailDialog = new OrderHistoryDetailDialog(branch, customerOrder, customer, true);

		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		// The detail dialog gets an empty tag, so the tag lookups below never find and close it.
		// commitAllowingStateLoss does not throw when the activity has already saved its state,
		// which can happen while returning from the Stripe authentication screen.
		transaction.add(orderHistoryDetailDialog, "");
		transaction.commitAllowingStateLoss();

		// The flow dialogs and this one are closed 500 milliseconds later, after the detail dialog
		// has been added. The Handler posts to the looper of the current thread, the main thread
		// for these callbacks.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Fragment businessDialog = activity.getSupportFragmentManager().findFragmentByTag("business_dialog");
				Fragment selectStoreDialog = activity.getSupportFragmentManager().findFragmentByTag("select_store_dialog");
				Fragment storeDialog = activity.getSupportFragmentManager().findFragmentByTag("store_dialog");
				Fragment checkoutDialog = activity.getSupportFragmentManager().findFragmentByTag("checkout_dialog");
				Fragment orderSummaryDialog = activity.getSupportFragmentManager().findFragmentByTag("order_summary");
				if (businessDialog != null) {
					((DialogFragment) businessDialog).dismiss();
				}
				if (selectStoreDialog != null) {
					((DialogFragment) selectStoreDialog).dismiss();
				}
				if (storeDialog != null) {
					((DialogFragment) storeDialog).dismiss();
				}
				if (checkoutDialog != null) {
					((DialogFragment) checkoutDialog).dismiss();
				}
				if (orderSummaryDialog != null) {
					((DialogFragment) orderSummaryDialog).dismiss();
				}

				dismiss();

			}
		}, 500);
	}

	/**
	 * First step of saving the card: asks the server for a setup intent for the app's payment
	 * method id. Any non-null response continues the chain; the response body is not read.
	 */
	private void createSetupIntent() {
		final StripeService stripeService = new StripeService();
		stripeService.setRestTemplate(new RestTemplate());

		final AsyncTask<Void, Void, ResponseEntity<SetupIntent>> task = new AsyncTask<Void, Void, ResponseEntity<SetupIntent>>() {

			@Override
			protected ResponseEntity<SetupIntent> doInBackground(Void... params) {
				try {
					return stripeService.createSetupIntent(paymentMethod.getId());
				} catch (Exception ex) {
					ex.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(ResponseEntity<SetupIntent> resultSetupIntent) {

				// Each step of the saving chain returns without continuing when the fragment is
				// detached.
				if (isDetached()) {
					return;
				}
				if (resultSetupIntent != null) {
					new SetupIntent();
					// Passes on the Stripe payment method id captured in confirmPayment.
					findStripeUserByCustomerID(stripePaymentMethodId);
				}
			}
		};
		task.execute();
	}

	/**
	 * Looks up the record linking this app customer to a Stripe customer. A blank or missing
	 * Stripe customer id, or a failed lookup, both lead to the path that creates a new Stripe
	 * customer.
	 */
	public void findStripeUserByCustomerID(String paymentMethodID) {

		final StripeUserService stripeUserService = new StripeUserService();
		stripeUserService.setRestTemplate(new RestTemplate());
		final AsyncTask<Void, Void, StripeUser> task = new AsyncTask<Void, Void, StripeUser>() {

			@Override
			protected StripeUser doInBackground(Void... params) {

				try {
					return stripeUserService.findStripeUserByCustomerID(customer.getId());
				} catch (Exception ex) {
					ex.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(StripeUser resultStripeUser) {

				if (isDetached()) {
					return;
				}
				if (resultStripeUser != null && StringUtils.hasText(resultStripeUser.getStripeCustomerId())) {
					findStripePaymentMethod(paymentMethodID, paymentMethod.getId(), resultStripeUser.getStripeCustomerId());
				} else {
					findStripePaymentMethod(paymentMethodID, paymentMethod.getId(), null);
				}

			}
		};
		task.execute();
	}

	/**
	 * Fetches the Stripe payment method by its Stripe id and the app's payment method id.
	 * stripeCustomerIDStr then picks the next step: attach the card to the existing customer when
	 * it is set, or create a customer first when it is null.
	 */
	private void findStripePaymentMethod(String paymentMethodID, int id, String stripeCustomerIDStr) {
		final StripeService stripeService = new StripeService();
		stripeService.setRestTemplate(new RestTemplate());
		final AsyncTask<Void, Void, com.selnenix.core.paymentgateway.stripe.model.PaymentMethod> task = new AsyncTask<Void, Void, com.selnenix.core.paymentgateway.stripe.model.PaymentMethod>() {

			@Override
			protected com.selnenix.core.paymentgateway.stripe.model.PaymentMethod doInBackground(Void... params) {
				try {
					return stripeService.findPaymentMethod(paymentMethodID, id);
				} catch (Exception ex) {
					ex.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(com.selnenix.core.paymentgateway.stripe.model.PaymentMethod paymentMethodStripe) {
				if (isDetached()) {
					return;
				}
				// A null result, including one caused by an exception, ends the saving chain
				// silently; the payment itself has already been confirmed.
				if (paymentMethodStripe != null) {
					if (stripeCustomerIDStr != null) {
						createStripeCustomerPaymentMethod(paymentMethodStripe, stripeCustomerIDStr);
					} else {
						createStripeCustomer(paymentMethodStripe);
					}
				}

			}
		};
		task.execute();
	}

	/**
	 * Creates a Stripe customer from the app customer's email and the app's payment method id. The
	 * chain continues only when the server returns a customer with an id.
	 */
	private void createStripeCustomer(com.selnenix.core.paymentgateway.stripe.model.PaymentMethod paymentMethodStripe) {
		com.selnenix.core.paymentgateway.stripe.model.Customer stripeCustomer = new com.selnenix.core.paymentgateway.stripe.model.Customer();
		stripeCustomer.setEmail(customer.getEmail());
		stripeCustomer.setPaymentMethodID(paymentMethod.getId());
		final StripeService stripeService = new StripeService();
		stripeService.setRestTemplate(new RestTemplate());

		final AsyncTask<Void, Void, com.selnenix.core.paymentgateway.stripe.model.Customer> task = new AsyncTask<Void, Void, com.selnenix.core.paymentgateway.stripe.model.Customer>() {

			@Override
			protected com.selnenix.core.paymentgateway.stripe.model.Customer doInBackground(Void... params) {
				try {
					return stripeService.createCustomer(stripeCustomer);
				} catch (Exception ex) {
					ex.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(com.selnenix.core.paymentgateway.stripe.model.Customer customeStripe) {
				if (isDetached()) {
					return;
				}
				if (customeStripe != null && customeStripe.getId() != null) {
					createStripeUser(customer, customeStripe.getId(), paymentMethodStripe);
				}
			}
		};
		task.execute();
	}

	/**
	 * Stores the link between the app customer id and the new Stripe customer id, and only when
	 * the server returns the record does it attach the card.
	 */
	private void createStripeUser(Customer customer, String stripeCustomerID, com.selnenix.core.paymentgateway.stripe.model.PaymentMethod paymentMethodStripe) {
		final StripeUser newStripeUser = new StripeUser();
		newStripeUser.setCustomerId(customer.getId());
		newStripeUser.setStripeCustomerId(stripeCustomerID);
		final StripeUserService stripeUserService = new StripeUserService();
		stripeUserService.setRestTemplate(new RestTemplate());

		final AsyncTask<Void, Void, StripeUser> task = new AsyncTask<Void, Void, StripeUser>() {

			@Override
			protected StripeUser doInBackground(Void... params) {
				try {
					return stripeUserService.createStripeUser(newStripeUser);
				} catch (Exception ex) {
					ex.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(StripeUser resultStripeUser) {
				if (isDetached()) {
					return;
				}
				if (resultStripeUser != null) {
					createStripeCustomerPaymentMethod(paymentMethodStripe, stripeCustomerID);
				}
			}
		};
		task.execute();
	}

	private void createStripeCustomerPaymentMethod(com.selnenix.core.paymentgateway.stripe.model.PaymentMethod paymentMethodStripe, String stripeCustomerID) {
		// This mutates the object passed in, setting the app's payment method id on it before it
		// is sent.
		paymentMethodStripe.setPaymentMethodID(paymentMethod.getId());
		final StripeService stripeService = new StripeService();
		stripeService.setRestTemplate(new RestTemplate());

		final AsyncTask<Void, Void, com.selnenix.core.paymentgateway.stripe.model.PaymentMethod> task = new AsyncTask<Void, Void, com.selnenix.core.paymentgateway.stripe.model.PaymentMethod>() {

			@Override
			protected com.selnenix.core.paymentgateway.stripe.model.PaymentMethod doInBackground(Void... params) {
				try {
					// Attaches the card to the given Stripe customer on the server and returns the
					// saved payment method.
					return stripeService.createPaymentMethod(stripeCustomerID, paymentMethodStripe);
				} catch (Exception ex) {
					ex.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(com.selnenix.core.paymentgateway.stripe.model.PaymentMethod resultPaymentMethodStripe) {
				// The saved card is handed to any open card book. This last step only returns early
				// when the fragment has been detached.
				if (isDetached()) {
					return;
				}
				if (resultPaymentMethodStripe != null) {
					AddCardListener.getIntance().addedCard(resultPaymentMethodStripe);
				}
			}
		};
		task.execute();
	}

	/**
	 * Logs the added-payment-info app event, with success recorded as 1 or 0 in the event's
	 * success parameter.
	 */
	private void logAddPaymentInfoEvent(boolean isSuccess){
		AppEventsLogger logger = AppEventsLogger.newLogger(activity);
		Bundle params = new Bundle();
		params.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, isSuccess ? 1 : 0);
		logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_PAYMENT_INFO, params);
	}

	/**
	 * Firebase counterpart of the event above. It is skipped when onCreateView found no activity
	 * to build the analytics instance.
	 */
	private void logAddPaymentInfoFirebaseEvent(boolean isSuccess){
		Bundle params = new Bundle();
		params.putInt("add_payment_info_success", isSuccess ? 1 : 0);
		if(mFirebaseAnalytics != null){
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO, params);
		}
	}

	/**
	 * Shows the error panel in place inside this dialog. isClose sets blBackToHome and the button
	 * label together, so the label always matches what onClick does: back to home closes the whole
	 * flow, back to checkout closes only the summary and this dialog.
	 */
	private void refreshGetApiFailed(String message, boolean isClose){
		lnErrorMessage.setVisibility(View.VISIBLE);
		tvErrorMessage.setText(message);
		if (isClose){
			blBackToHome = true;
			tvTryAgain.setText(getResources().getString(R.string.back_to_home));
		} else {
			blBackToHome = false;
			tvTryAgain.setText(getResources().getString(R.string.back_to_checkout));
		}
	}

}
