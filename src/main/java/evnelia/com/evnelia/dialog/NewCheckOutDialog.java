/*
 * Gathers the choices needed to place an order and turns them into a CustomerOrder priced against
 * the branch's rules. The chosen order type drives the rest: it shows or hides the address row,
 * enables ASAP or later as Util.canOrderWithOrderType allows, and reloads pre-order slots and
 * payment methods in background tasks whose results are dropped if the type has changed since.
 * Addresses load once when the view is built, and the default one becomes the choice; setAddress
 * and resetPreOrderDateTime are public so other code can change the address or slot. Continue
 * checks every choice, fetches a transaction id and whether the customer has ordered before, then
 * prices delivery, discount and surcharge.
 */
package evnelia.com.evnelia.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.selnenix.core.model.Address;
import com.selnenix.core.model.AddressField;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.CustomerOrderAddress;
import com.selnenix.core.model.CustomerOrderAddressField;
import com.selnenix.core.model.CustomerOrderTax;
import com.selnenix.core.model.DeliveryZone;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.model.PreOrderSession;
import com.selnenix.core.model.PreOrderTimeSlot;
import com.selnenix.core.model.Service;
import com.selnenix.core.model.ShoppingCart;
import com.selnenix.core.model.TransactionSequence;
import com.selnenix.core.rule.OrderDiscountRule;
import com.selnenix.core.service.CustomerOrderService;
import com.selnenix.core.service.api.v1.AddressService;
import com.selnenix.core.service.api.v1.PaymentMethodService;
import com.selnenix.core.service.api.v1.PreOrderingService;
import com.selnenix.core.service.api.v1.TransactionSequenceService;
import com.selnenix.core.util.DateUtil;
import com.ordertiger.R;

import org.springframework.web.client.RestTemplate;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.Util;

/**
 * Checkout: order type (as the branch's services allow), delivery address, ASAP or a pre-order
 * slot, payment method and special instructions. Continue builds the CustomerOrder with a fresh
 * transaction id and opens OrderSummaryDialog on the activity as "order_summary".
 */
public class NewCheckOutDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Shared by all instances: added in onCreate and removed in onDestroy.
     */
    private static List<NewCheckOutDialog> instances = new ArrayList<NewCheckOutDialog>();

    private MainActivity activity;
    private Company company;
    private Branch branch;
    /**
     * Must be non-null, because the address load and the order both read its id.
     */
    private Customer customer;
    private ShoppingCart shoppingCart;

    private ImageView imgBack;
    private RadioGroup rgOrderType, rgTime;
    private RadioButton rbDelivery, rbCollection, rbAsap, rbLater;
    private LinearLayout lnAddress;
    private TextView tvAddress, tvChooseAddress;
    private Spinner spinTimeSlot, spinPaymentMethod;
    private EditText etInstruction;
    private Button btnContinue;

    /**
     * Null until a type radio button is checked; checkOut refuses to go on while it is null.
     */
    private String orderType;
    /**
     * Null until a default address is found or one is picked; a delivery order cannot continue
     * without it.
     */
    private Address address;
    /**
     * Parallel to preOrderTimeLabels but shifted by one, because label 0 is the placeholder. With
     * slots [A, B] the labels are [placeholder, A's label, B's label], so spinner position 2 maps
     * to slot index 1 (B).
     */
    private List<PreOrderTimeSlot> preOrderTimeSlots = new ArrayList<PreOrderTimeSlot>();
    private List<String> preOrderTimeLabels = new ArrayList<String>();
    private List<PaymentMethod> paymentMethods = new ArrayList<PaymentMethod>();
    /**
     * Written on the background thread in checkOut and read by getOrderDiscount after
     * onPostExecute has run on the UI thread.
     */
    private boolean hasPlacedOrder;

    public NewCheckOutDialog() {
    }

    public NewCheckOutDialog(Company company, Branch branch, Customer customer, ShoppingCart shoppingCart, boolean isReOrder, boolean isChange) {
        this.company = company;
        this.branch = branch;
        this.customer = customer;
        this.shoppingCart = shoppingCart;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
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
        View view = inflater.inflate(R.layout.dialog_new_checkout, container, false);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        rgOrderType = (RadioGroup) view.findViewById(R.id.rg_order_type);
        rbDelivery = (RadioButton) view.findViewById(R.id.rb_delivery);
        rbCollection = (RadioButton) view.findViewById(R.id.rb_collection);
        lnAddress = (LinearLayout) view.findViewById(R.id.ln_address);
        tvAddress = (TextView) view.findViewById(R.id.tv_address);
        tvChooseAddress = (TextView) view.findViewById(R.id.tv_choose_address);
        rgTime = (RadioGroup) view.findViewById(R.id.rg_time);
        rbAsap = (RadioButton) view.findViewById(R.id.rb_asap);
        rbLater = (RadioButton) view.findViewById(R.id.rb_later);
        spinTimeSlot = (Spinner) view.findViewById(R.id.spin_time_slot);
        spinPaymentMethod = (Spinner) view.findViewById(R.id.spin_payment_method);
        etInstruction = (EditText) view.findViewById(R.id.et_instruction);
        btnContinue = (Button) view.findViewById(R.id.btn_continue);

        imgBack.setOnClickListener(this);
        tvChooseAddress.setOnClickListener(this);
        btnContinue.setOnClickListener(this);

        // A type that the branch does not have active is hidden, so it can never be checked.
        rbDelivery.setVisibility(Util.checkOrderTypeActive(branch, "DELIVERY") ? View.VISIBLE : View.GONE);
        rbCollection.setVisibility(Util.checkOrderTypeActive(branch, "COLLECTION") ? View.VISIBLE : View.GONE);
        // The listener is set before the setChecked calls below, so the first check runs
        // setOrderType.
        rgOrderType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_delivery) {
                    setOrderType("DELIVERY");
                } else if (checkedId == R.id.rb_collection) {
                    setOrderType("COLLECTION");
                }
            }
        });
        rgTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The slot spinner shows only for "later". A clearCheck passes -1, which hides it
                // too.
                spinTimeSlot.setVisibility(checkedId == R.id.rb_later ? View.VISIBLE : View.GONE);
            }
        });

        findAddresses();
        // Delivery is preferred when both types are shown. If neither is shown, nothing is checked
        // and orderType stays null.
        if (rbDelivery.getVisibility() == View.VISIBLE) {
            rbDelivery.setChecked(true);
        } else if (rbCollection.getVisibility() == View.VISIBLE) {
            rbCollection.setChecked(true);
        }
        return view;
    }

    /**
     * ASAP needs the branch open now for this order type, a pre-order needs it open for later;
     * the slots and payment methods are those of the order type.
     */
    private void setOrderType(String orderType) {
        this.orderType = orderType;
        lnAddress.setVisibility(orderType.equals("DELIVERY") ? View.VISIBLE : View.GONE);
        boolean now = Util.canOrderWithOrderType(branch, orderType, "NOW");
        boolean later = Util.canOrderWithOrderType(branch, orderType, "LATER");
        rbAsap.setEnabled(now);
        rbLater.setEnabled(later);
        // ASAP is preferred when both times are allowed.
        if (now) {
            rbAsap.setChecked(true);
        } else if (later) {
            rbLater.setChecked(true);
        } else {
            // With neither time allowed, nothing is checked; checkOut then stops with the
            // no-time-slot message.
            rgTime.clearCheck();
        }
        // The other order type's slots and methods are not offered while this type's load.
        spinTimeSlot.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item));
        spinPaymentMethod.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item));
        findPreOrderTimeSlots();
        findPaymentMethods();
    }

    /**
     * Loads the customer's saved addresses and picks the default one.
     */
    private void findAddresses() {
        final AddressService service = new AddressService();
        service.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<Address>>() {
            @Override
            protected Collection<Address> doInBackground(Void... params) {
                try {
                    // Loads at most 100 addresses.
                    return service.findAddresses(0, 100, customer.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Collection<Address> addresses) {
                if (!isAdded()) return;
                if (addresses == null) {
                    Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A list that can grow, as DeliveryAddressDialog adds to it.
                customer.setAddresses(new ArrayList<Address>(addresses));
                // The index counts over the same collection that was copied into the customer's
                // list just above, so setAddress(index) points at the same entry.
                int index = 0;
                // The first default found wins. If none is marked default, address stays null
                // until the user picks one.
                for (Address saved : addresses) {
                    if (Boolean.TRUE.equals(saved.getIsDefault())) {
                        setAddress(index);
                        break;
                    }
                    index++;
                }
            }
        }.execute();
    }

    /**
     * Chooses the customer's address at this index (called through ChooseAddressListener).
     */
    public void setAddress(int index) {
        // The index must be within the customer's address list; converting to an array allows
        // indexing any Collection.
        address = (Address) customer.getAddresses().toArray()[index];
        tvAddress.setText(DeliveryAddressDialog.getAddressText(address));
    }

    private void findPreOrderTimeSlots() {
        // The type is captured when the request starts, so the reply can be compared with the type
        // current when it arrives.
        final String type = orderType;
        final PreOrderingService service = new PreOrderingService();
        service.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<PreOrderSession>>() {
            @Override
            protected Collection<PreOrderSession> doInBackground(Void... params) {
                try {
                    // Slot labels are requested in the company locale's language.
                    String language = Util.getCompanyLocale(company).getLanguage();
                    if (type.equals("DELIVERY")) {
                        return service.getDeliveryPreOrderingTimes(branch.getId(), language);
                    }
                    return service.getCollectionPreOrderingTimes(branch.getId(), language);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Collection<PreOrderSession> sessions) {
                // Drops a stale reply: if the user switched from delivery to collection before the
                // delivery slots arrived, those slots are ignored.
                if (!isAdded() || !type.equals(orderType)) return;
                // Both lists are cleared in place and refilled together, so they keep their
                // one-step offset.
                preOrderTimeSlots.clear();
                preOrderTimeLabels.clear();
                // The first entry stands for "no slot chosen".
                preOrderTimeLabels.add(getString(R.string.choose_time));
                // A failed request leaves only the placeholder, so a pre-order cannot pass
                // checkOut.
                if (sessions != null) {
                    for (PreOrderSession session : sessions) {
                        if (session.getPreOrderTimeSlots() == null) continue;
                        for (PreOrderTimeSlot slot : session.getPreOrderTimeSlots()) {
                            preOrderTimeSlots.add(slot);
                            preOrderTimeLabels.add(session.getDate() + " " + slot.getTimeSlot());
                        }
                    }
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, preOrderTimeLabels);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinTimeSlot.setAdapter(adapter);
            }
        }.execute();
    }

    /**
     * Clears the chosen pre-order slot and reloads the slots (the chosen one was taken).
     */
    public void resetPreOrderDateTime() {
        // Selecting the placeholder means a stale position cannot be used even before the reload
        // returns.
        spinTimeSlot.setSelection(0);
        if (orderType != null) {
            findPreOrderTimeSlots();
        }
    }

    /**
     * Loads the payment methods for the current order type; the reply is dropped if the type has
     * changed since.
     */
    private void findPaymentMethods() {
        final String type = orderType;
        final PaymentMethodService service = new PaymentMethodService();
        service.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<PaymentMethod>>() {
            @Override
            protected Collection<PaymentMethod> doInBackground(Void... params) {
                try {
                    return service.findPaymentMethods(branch.getId(), null, type, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Collection<PaymentMethod> result) {
                if (!isAdded() || !type.equals(orderType)) return;
                paymentMethods.clear();
                List<String> labels = new ArrayList<String>();
                if (result != null) {
                    for (PaymentMethod paymentMethod : result) {
                        paymentMethods.add(paymentMethod);
                        // paymentMethods and the labels are filled in the same order, so a spinner
                        // position indexes the matching method.
                        labels.add(getPaymentTypeLabel(activity, paymentMethod.getPaymentType()));
                    }
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, labels);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinPaymentMethod.setAdapter(adapter);
            }
        }.execute();
    }

    /** The user's word for a payment type (also the order detail's); other types as they are. */
    static String getPaymentTypeLabel(Context context, String paymentType) {
        // An unknown type such as "VOUCHER" is shown unchanged, and null returns null.
        if ("CASH".equals(paymentType)) return context.getString(R.string.cash);
        if ("CARD".equals(paymentType)) return context.getString(R.string.card);
        if ("CARDTERMINAL".equals(paymentType)) return context.getString(R.string.card_terminal);
        return paymentType;
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismiss();
        } else if (v == tvChooseAddress) {
            // The child fragment manager ties the address dialog to this one.
            new DeliveryAddressDialog(customer).show(getChildFragmentManager(), "delivery_address");
        } else if (v == btnContinue) {
            checkOut();
        }
    }

    private void checkOut() {
        // orderType is null when the branch shows neither type.
        if (orderType == null) {
            Toast.makeText(activity, getString(R.string.text_not_accepting_orders), Toast.LENGTH_SHORT).show();
            return;
        }
        if (orderType.equals("DELIVERY") && address == null) {
            Toast.makeText(activity, getString(R.string.no_delivery_address), Toast.LENGTH_SHORT).show();
            return;
        }
        final boolean isPreOrder = rbLater.isChecked();
        int slotPosition = spinTimeSlot.getSelectedItemPosition();
        // Rejects three cases: neither time is checked, "later" is checked with the placeholder at
        // position 0, or the spinner has no item (position -1).
        if ((!isPreOrder && !rbAsap.isChecked()) || (isPreOrder && slotPosition < 1)) {
            Toast.makeText(activity, getString(R.string.no_time_slot), Toast.LENGTH_SHORT).show();
            return;
        }
        int paymentPosition = spinPaymentMethod.getSelectedItemPosition();
        // The position is -1 when the method list is empty, which the lower bound catches.
        if (paymentPosition < 0 || paymentPosition >= paymentMethods.size()) {
            Toast.makeText(activity, getString(R.string.no_payment_method), Toast.LENGTH_SHORT).show();
            return;
        }
        final PaymentMethod paymentMethod = paymentMethods.get(paymentPosition);
        // The slot index is one less than the spinner position because of the placeholder label.
        final PreOrderTimeSlot preOrderTimeSlot = isPreOrder ? preOrderTimeSlots.get(slotPosition - 1) : null;
        // A pre-order's time is its own label (session date plus slot), while ASAP uses the
        // branch's service time.
        final String orderTime = isPreOrder ? preOrderTimeLabels.get(slotPosition) : getAsapOrderTime();

        // Disabled so a second tap cannot start another request while one is running; it is
        // enabled again only if the dialog is still added.
        btnContinue.setEnabled(false);
        final TransactionSequenceService service = new TransactionSequenceService();
        service.setRestTemplate(new RestTemplate());
        final CustomerOrderService orderService = new CustomerOrderService();
        orderService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, TransactionSequence>() {
            @Override
            protected TransactionSequence doInBackground(Void... params) {
                try {
                    // A first-order discount rule counts only for a customer with no order yet.
                    hasPlacedOrder = !orderService.hasPlacedCustomerOrder(customer.getId()).isEmpty();
                    // If the order-history call throws, no transaction id is fetched and the
                    // result is null, which shows "Response Error".
                    return service.getTransactionSequence();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(TransactionSequence transactionSequence) {
                if (!isAdded()) return;
                btnContinue.setEnabled(true);
                if (transactionSequence == null) {
                    Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Built on the UI thread, where it reads the view fields and the hasPlacedOrder
                // value just written.
                CustomerOrder customerOrder = buildCustomerOrder(transactionSequence.getTransId(), isPreOrder, orderTime, paymentMethod);
                // Shown on the activity's fragment manager, so the checkout dialog stays open
                // underneath.
                new OrderSummaryDialog(shoppingCart, branch, customer, customerOrder, paymentMethod, preOrderTimeSlot)
                        .show(activity.getSupportFragmentManager(), "order_summary");
            }
        }.execute();
    }

    private CustomerOrder buildCustomerOrder(String transId, boolean isPreOrder, String orderTime, PaymentMethod paymentMethod) {
        CustomerOrder customerOrder = new CustomerOrder();
        customerOrder.setCustomerId(customer.getId());
        customerOrder.setBranchId(branch.getId());
        customerOrder.setTransId(transId);
        customerOrder.setCustomerPhone(customer.getPhone());
        customerOrder.setOrderType(orderType);
        customerOrder.setOrderTime(orderTime);
        customerOrder.setPreOrdered(isPreOrder);
        customerOrder.setPaymentType(paymentMethod.getPaymentType());
        customerOrder.setSpecialInstructions(etInstruction.getText().toString().trim());
        // Only a delivery pays a zone fee; collection is charged zero.
        customerOrder.setDeliveryCharge(orderType.equals("DELIVERY") ? getDeliveryCharge() : BigDecimal.ZERO);
        customerOrder.setOrderDiscount(getOrderDiscount(paymentMethod));
        customerOrder.setPromoCodeDiscount(BigDecimal.ZERO);
        customerOrder.setSurCharge(getSurCharge(paymentMethod));
        customerOrder.setDriverTip(BigDecimal.ZERO);
        // The branches hold no taxes of their own, so none are added to the order.
        customerOrder.setCustomerOrderTaxes(new ArrayList<CustomerOrderTax>());
        customerOrder.setOrderItems(shoppingCart.getItems());
        if (orderType.equals("DELIVERY")) {
            CustomerOrderAddress orderAddress = new CustomerOrderAddress();
            List<CustomerOrderAddressField> fields = new ArrayList<CustomerOrderAddressField>();
            // Copies each field's name and value into order-address fields. checkOut has already
            // made sure a delivery has an address.
            for (AddressField addressField : address.getAddressFields()) {
                CustomerOrderAddressField field = new CustomerOrderAddressField();
                field.setFieldName(addressField.getFieldName());
                field.setFieldValue(addressField.getFieldValue());
                fields.add(field);
            }
            orderAddress.setCustomerOrderAddressFields(fields);
            customerOrder.setCustomerOrderAddress(orderAddress);
        }
        return customerOrder;
    }

    /**
     * The fee of the branch's delivery zone for the address's postcode (the whole postcode or its
     * outward part); with no matching zone, the branch's first zone.
     */
    private BigDecimal getDeliveryCharge() {
        Collection<DeliveryZone> zones = branch.getDeliveryZones();
        // A branch with no zones charges nothing for delivery.
        if (zones == null || zones.isEmpty()) return BigDecimal.ZERO;
        String postcode = "";
        for (AddressField field : address.getAddressFields()) {
            // The field name is matched ignoring case, and the last matching postcode field wins.
            // Without one, both the postcode and the outward part stay empty.
            if (field.getFieldName().equalsIgnoreCase("postcode") && field.getFieldValue() != null) {
                postcode = field.getFieldValue().trim().toUpperCase();
            }
        }
        // "AB1 2CD" gives the outward part "AB1"; a postcode without a space is used whole.
        String outward = postcode.contains(" ") ? postcode.substring(0, postcode.indexOf(' ')) : postcode;
        DeliveryZone zone = (DeliveryZone) zones.toArray()[0];
        for (DeliveryZone deliveryZone : zones) {
            // The first zone matching the whole postcode or its outward part wins over the
            // first-zone default.
            if (postcode.equalsIgnoreCase(deliveryZone.getZipCode()) || outward.equalsIgnoreCase(deliveryZone.getFirstPartZipCode())) {
                zone = deliveryZone;
                break;
            }
        }
        // A zone with no fee charges zero.
        return zone.getDeliveryFee() != null ? zone.getDeliveryFee() : BigDecimal.ZERO;
    }

    /**
     * "ASAP (AROUND n minutes)" with the delivery or collection time of the branch's service for
     * this order type (the summary turns the phrase into the user's language).
     */
    private String getAsapOrderTime() {
        Integer minutes = null;
        // When several services match the order type, the last one wins. With no match, the result
        // is just "ASAP"; with 30 minutes it is "ASAP (AROUND 30 minutes)".
        for (Service service : branch.getServices()) {
            if (service.getOrderType().equals(orderType)) {
                minutes = orderType.equals("DELIVERY") ? service.getDeliveryTime() : service.getCollectionTime();
            }
        }
        return minutes == null ? "ASAP" : "ASAP (AROUND " + minutes + " minutes)";
    }

    /**
     * The largest discount of the branch's rules that hold for this order: active, not archived,
     * not expired in the branch's time zone (no expiry date is valid, the expiry day counts), of
     * this order type (DELIVERY, anything else is collection) and payment type (CASH, anything
     * else is card), a basket of at least the rule's subTotal, and a first-order rule only while
     * the customer has no order. Mode 1 is an amount, mode 2 a fraction of the basket.
     */
    private BigDecimal getOrderDiscount(PaymentMethod paymentMethod) {
        // Starting at 0.00 keeps the scale at 2 even when no rule applies.
        BigDecimal orderDiscount = new BigDecimal("0.00");
        if (branch.getOrderDiscountRules() == null) return orderDiscount;
        // Only the first 10 characters of the current date are kept and compared as text with the
        // expiry date, so an expiry equal to today still applies.
        String today = DateUtil.getCurrentDate(branch.getTimeZone()).substring(0, 10);
        BigDecimal value = shoppingCart.getValue();
        for (OrderDiscountRule rule : branch.getOrderDiscountRules()) {
            if (!rule.getActive() || rule.getArchive()
                    || (rule.getExpiryDate() != null && rule.getExpiryDate().compareTo(today) < 0)
                    || rule.getOrderType().equals("DELIVERY") != orderType.equals("DELIVERY")
                    || rule.getPaymentType().equals("CASH") != paymentMethod.getPaymentType().equals("CASH")
                    || value.compareTo(rule.getSubTotal()) < 0 || (rule.isUseOnceOnly() && hasPlacedOrder)) {
                continue;
            }
            // For example, with a basket of 40.00, a mode 2 rule of 0.10 gives 4.00 and a mode 1
            // rule of 5 gives 5.00, and max keeps 5.00. Rules are not added together, and any
            // other mode gives zero.
            BigDecimal discount = rule.getChargeMode() == 1 ? rule.getDiscount()
                    : rule.getChargeMode() == 2 ? value.multiply(rule.getDiscount()) : BigDecimal.ZERO;
            orderDiscount = orderDiscount.max(discount.setScale(2, RoundingMode.HALF_UP));
        }
        return orderDiscount;
    }

    /**
     * The chosen method's surcharge: in mode 2 a fraction of the basket, otherwise the amount.
     */
    private BigDecimal getSurCharge(PaymentMethod paymentMethod) {
        // For example, a basket of 12.35 with a mode 2 surcharge of 0.025 gives 0.30875, which
        // rounds to 0.31. A null or other mode adds the amount itself, and a null surcharge gives
        // 0.00.
        BigDecimal surCharge = new BigDecimal("0.00");
        if (paymentMethod.getSurcharge() != null) {
            if (paymentMethod.getSurchargeMode() != null && paymentMethod.getSurchargeMode() == 2) {
                surCharge = shoppingCart.getValue().multiply(paymentMethod.getSurcharge());
            } else {
                surCharge = paymentMethod.getSurcharge();
            }
        }
        return surCharge.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Returns a list of all registered client instances. The object returned is not a copy.
     */
    public static List<NewCheckOutDialog> getInstances() {
        // Returns the live static list, so callers see dialogs being added and removed.
        return NewCheckOutDialog.instances;
    }
}
