package evnelia.com.evnelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnenix.core.model.Company;
import com.selnenix.core.model.OrderItem;
import com.ordertiger.R;

import java.util.Collection;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.Util;

/**
 * Read-only rows of the order summary: quantity, product name and line price. getView works
 * with a null convertView, as Util.setListViewHeightBasedOnItems measures it that way.
 */
public class OrderSummaryAdapter extends BaseAdapter {
    private Context context;
    private Collection<OrderItem> orderItems;
    private Company company;
    private MainActivity activity;

    public OrderSummaryAdapter(Context context, Collection<OrderItem> orderItems, Company company, MainActivity activity) {
        this.context = context;
        this.orderItems = orderItems;
        this.company = company;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        if (orderItems == null) return 0;
        return orderItems.size();
    }

    @Override
    public OrderItem getItem(int position) {
        return (OrderItem) orderItems.toArray()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.item_basket, parent, false);
        }
        OrderItem orderItem = getItem(position);
        ((TextView) rowView.findViewById(R.id.tv_quantity)).setText(orderItem.getQuantity() + " x");
        ((TextView) rowView.findViewById(R.id.tv_name)).setText(orderItem.getProduct() != null ? orderItem.getProduct().getName() : "");
        ((TextView) rowView.findViewById(R.id.tv_price)).setText(Util.convertStringCurrencyFomatter(context, company, BasketAdapter.linePrice(orderItem)));
        return rowView;
    }
}
