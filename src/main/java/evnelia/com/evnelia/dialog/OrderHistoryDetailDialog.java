/*
 * Builds a read-only view of one placed order from the Branch and CustomerOrder given to the
 * constructor; everything is filled in once, in onCreateView. The helpers text() and money() write
 * each value into its TextView, and money() shows a missing amount as zero. The status line can
 * take the order's confirmation status in place of its plain status. The address is joined from
 * the order's non-blank address fields and hidden when there are none. The items are listed
 * through OrderSummaryAdapter. The only click handled is the back image, which closes the dialog.
 */
package evnelia.com.evnelia.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ordertiger.R;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.CustomerOrderAddressField;

import java.math.BigDecimal;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.adapter.OrderSummaryAdapter;
import evnelia.com.evnelia.util.Util;

/**
 * One order: store, date, time, status, payment, address, items and totals. With isNewOrder it is
 * the confirmation shown just after the order was placed (or paid), and the basket is emptied.
 * The total is the order's subTotal, which the order summary set to the grand total it charged.
 */
public class OrderHistoryDetailDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set in onCreateView; money() and the item adapter read its company for formatting, so
     * nothing that formats may run before that assignment.
     */
    private MainActivity activity;
    private Branch branch;
    private CustomerOrder customerOrder;
    private boolean isNewOrder;

    public OrderHistoryDetailDialog() {
    }

    public OrderHistoryDetailDialog(Branch branch, CustomerOrder customerOrder, Customer customer, boolean isNewOrder) {
        this.branch = branch;
        this.customerOrder = customerOrder;
        this.isNewOrder = isNewOrder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a MainActivity, or this cast throws.
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.dialog_order_history_detail, container, false);
        view.findViewById(R.id.img_back).setOnClickListener(this);
        // Runs on each view creation, before any field is filled in.
        if (isNewOrder) {
            view.findViewById(R.id.tv_title).setVisibility(View.VISIBLE);
            activity.clearAllBasket();
        }
        // A null branch leaves the store name empty rather than failing.
        text(view, R.id.tv_store_name, branch != null ? branch.getName() : "");
        text(view, R.id.tv_order_date, getString(R.string.order_date) + " " + customerOrder.getOrderDate());
        text(view, R.id.tv_order_time, getString(R.string.order_time) + ": " + customerOrder.getOrderTime());
        String status = customerOrder.getOrderStatus();
        // The confirmation status wins only when the branch setting is exactly "ORDERCONFIRMATION"
        // and the order has one; for example, a branch with any other setting always shows
        // getOrderStatus().
        if (branch != null && "ORDERCONFIRMATION".equals(branch.getOrderConfirmationSetting()) && customerOrder.getOrderConfirmationStatus() != null) {
            status = customerOrder.getOrderConfirmationStatus();
        }
        text(view, R.id.tv_status, getString(R.string.order_status) + " " + status);
        // The payment label comes from the checkout dialog's static helper, so both screens name a
        // payment type the same way.
        text(view, R.id.tv_payment_type, getString(R.string.payment_type) + " " + NewCheckOutDialog.getPaymentTypeLabel(activity, customerOrder.getPaymentType()));

        StringBuilder address = new StringBuilder();
        // A missing address or field list leaves the builder empty, which hides the address line
        // below.
        if (customerOrder.getCustomerOrderAddress() != null && customerOrder.getCustomerOrderAddress().getCustomerOrderAddressFields() != null) {
            for (CustomerOrderAddressField field : customerOrder.getCustomerOrderAddress().getCustomerOrderAddressFields()) {
                if (field.getFieldValue() != null && !field.getFieldValue().trim().isEmpty()) {
                    // Blank values are skipped and the rest are trimmed and comma-joined; for
                    // example, fields "12 Main St ", "" and "Town" give "12 Main St, Town".
                    address.append(address.length() > 0 ? ", " : "").append(field.getFieldValue().trim());
                }
            }
        }
        text(view, R.id.tv_address, getString(R.string.order_address) + " " + address);
        // The label is written first and then hidden when no non-blank field was found, so an
        // empty address never shows a bare label.
        view.findViewById(R.id.tv_address).setVisibility(address.length() > 0 ? View.VISIBLE : View.GONE);

        ListView listView = view.findViewById(R.id.list_view);
        listView.setAdapter(new OrderSummaryAdapter(activity, customerOrder.getOrderItems(), activity.company, activity));
        // Called after setAdapter, because the helper measures the adapter's rows.
        Util.setListViewHeightBasedOnItems(listView);

        text(view, R.id.tv_delivery_charge, money(customerOrder.getDeliveryCharge()));
        text(view, R.id.tv_order_discount, money(customerOrder.getOrderDiscount()));
        text(view, R.id.tv_sur_charge, money(customerOrder.getSurCharge()));
        text(view, R.id.tv_total_price, money(customerOrder.getSubTotal()));
        return view;
    }

    /**
     * A null amount is formatted as zero in the company's currency format, so a missing charge or
     * discount shows 0 rather than failing.
     */
    private String money(BigDecimal value) {
        return Util.convertStringCurrencyFomatter(activity, activity.company, value != null ? value : BigDecimal.ZERO);
    }

    /**
     * The id must name a TextView in the inflated layout, or the cast fails.
     */
    private static void text(View view, int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }

    /**
     * Only img_back has this listener, so any click here closes the dialog.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }
}
