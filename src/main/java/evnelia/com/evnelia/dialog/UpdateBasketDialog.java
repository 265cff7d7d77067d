/*
 * Edits the quantity of one cart line in a dialog. The +/- buttons change only the local quantity
 * copy, and showQuantity() redraws the count and the matching price. Only Update writes to the
 * cart: it looks up the line by position, sets the new quantity or removes the line at zero, and
 * then tells AddItemListener so open screens refresh. The price is derived from the passed
 * orderItem, while the change is applied to the cart line found by position.
 */
package evnelia.com.evnelia.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.selnenix.core.model.OrderItem;
import com.ordertiger.R;

import java.math.BigDecimal;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.adapter.BasketAdapter;
import evnelia.com.evnelia.listener.AddItemListener;
import evnelia.com.evnelia.util.Util;

/**
 * Changes the quantity of one basket line. The line is the one at the given position of the
 * activity's cart; a quantity of zero removes it. Open screens refresh through AddItemListener.
 */
public class UpdateBasketDialog extends DialogFragment implements View.OnClickListener {

    private OrderItem orderItem;
    private int position;
    /**
     * A working copy; the cart is untouched until Update is pressed.
     */
    private int quantity;
    private MainActivity activity;
    private Button btnMinus, btnPlus, btnUpdate;
    private TextView tvQuantity, tvPrice;

    public UpdateBasketDialog() {
    }

    public UpdateBasketDialog(OrderItem orderItem, int position) {
        this.orderItem = orderItem;
        this.position = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.dialog_update_basket, container, false);
        quantity = orderItem.getQuantity();
        ((TextView) view.findViewById(R.id.tv_name)).setText(orderItem.getProduct() != null ? orderItem.getProduct().getName() : "");
        tvQuantity = (TextView) view.findViewById(R.id.tv_quantity);
        tvPrice = (TextView) view.findViewById(R.id.tv_price);
        btnMinus = (Button) view.findViewById(R.id.btn_minus);
        btnPlus = (Button) view.findViewById(R.id.btn_plus);
        btnUpdate = (Button) view.findViewById(R.id.btn_update);
        btnMinus.setOnClickListener(this);
        btnPlus.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        showQuantity();
        return view;
    }

    private void showQuantity() {
        tvQuantity.setText(String.valueOf(quantity));
        // Price of one unit times the chosen quantity.
        BigDecimal unit = orderItem.getQuantity() == 0 ? BigDecimal.ZERO
                : BasketAdapter.linePrice(orderItem).divide(BigDecimal.valueOf(orderItem.getQuantity()));
        tvPrice.setText(Util.convertStringCurrencyFomatter(activity, activity.company, unit.multiply(BigDecimal.valueOf(quantity))));
    }

    @Override
    public void onClick(View v) {
        if (v == btnMinus) {
            // The count never goes below zero; zero means remove on Update.
            if (quantity > 0) quantity--;
            showQuantity();
        } else if (v == btnPlus) {
            quantity++;
            showQuantity();
        } else if (v == btnUpdate) {
            // The position counts in the iteration order of getItems(), so it must still point at
            // the same line when Update is pressed.
            OrderItem item = (OrderItem) activity.shoppingCart.getItems().toArray()[position];
            if (quantity == 0) {
                activity.shoppingCart.getItems().remove(item);
            } else {
                item.setQuantity(quantity);
            }
            // The cart has changed by now, so listeners redraw from its current state.
            AddItemListener.getIntance().setBasket();
            dismiss();
        }
    }
}
