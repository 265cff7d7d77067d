package evnelia.com.evnelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnenix.core.model.Company;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.ShoppingCart;
import com.ordertiger.R;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.listener.AddItemListener;
import evnelia.com.evnelia.util.Util;

/**
 * The basket's rows. It reads the collection it is given, so removals made in place show on the
 * next notifyDataSetChanged. In delete mode each row has a delete control that removes its item.
 */
public class BasketAdapter extends BaseAdapter {
    private Context context;
    private Collection<OrderItem> orderItems;
    private Company company;
    private boolean isDelete;

    public BasketAdapter(Context context, Collection<OrderItem> orderItems, Company company, boolean isDelete, MainActivity activity) {
        this.context = context;
        this.orderItems = orderItems;
        this.company = company;
        this.isDelete = isDelete;
    }

    @Override
    public int getCount() {
        if (orderItems == null) return 0;
        return orderItems.size();
    }

    @Override
    public OrderItem getItem(int position) {
        // Each call copies the collection to a new array, so row order is the collection's
        // iteration order and a lookup costs one copy.
        return (OrderItem) orderItems.toArray()[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes once an item before it is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            // A reused row still carries the previous item's texts, so every field below is set on
            // each call.
            rowView = LayoutInflater.from(context).inflate(R.layout.item_basket, parent, false);
        }
        final OrderItem orderItem = getItem(position);
        ((TextView) rowView.findViewById(R.id.tv_quantity)).setText(orderItem.getQuantity() + " x");
        ((TextView) rowView.findViewById(R.id.tv_name)).setText(orderItem.getProduct() != null ? orderItem.getProduct().getName() : "");
        ((TextView) rowView.findViewById(R.id.tv_price)).setText(Util.convertStringCurrencyFomatter(context, company, linePrice(orderItem)));

        ImageView imgDelete = (ImageView) rowView.findViewById(R.id.img_delete);
        // Set on every bind because a recycled row may come from the other mode.
        imgDelete.setVisibility(isDelete ? View.VISIBLE : View.GONE);
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes from the collection given to the constructor, so the caller's collection
                // shrinks too.
                orderItems.remove(orderItem);
                // The basket screens re-read the cart and its total through the relay.
                AddItemListener.getIntance().setBasket();
            }
        });
        return rowView;
    }

    /**
     * The row's price, worked out by the cart's own rule over this one item.
     */
    public static BigDecimal linePrice(OrderItem orderItem) {
        // A single-item cart lets the row price follow whatever rule getValue applies, such as
        // quantity and options, without a second copy of that rule here.
        ShoppingCart line = new ShoppingCart();
        line.setItems(Collections.singletonList(orderItem));
        return line.getValue();
    }
}
