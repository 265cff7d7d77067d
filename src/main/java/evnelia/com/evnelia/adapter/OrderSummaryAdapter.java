package evnelia.com.evnelia.adapter;

import android.content.Context;

import com.selnenix.core.model.Company;
import com.selnenix.core.model.OrderItem;

import java.util.Collection;

import evnelia.com.evnelia.activity.MainActivity;

/**
 * Read-only rows of the order summary: the basket's rows without delete mode. getView works
 * with a null convertView, as Util.setListViewHeightBasedOnItems measures it that way.
 */
public class OrderSummaryAdapter extends BasketAdapter {

    public OrderSummaryAdapter(Context context, Collection<OrderItem> orderItems, Company company, MainActivity activity) {
        // Delete mode is fixed off, so no summary row can remove items from the shared collection.
        super(context, orderItems, company, false, activity);
    }
}
