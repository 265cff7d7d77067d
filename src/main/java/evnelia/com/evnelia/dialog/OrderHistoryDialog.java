/*
 * Lists the customer's orders, each with its branch, and opens OrderHistoryDetailDialog for a
 * tapped row. The adapter is bound at once to two empty field lists, and an AsyncTask fills its
 * own lists on a background thread. onPostExecute then copies them into the fields on the main
 * thread and refreshes the adapter. The two lists are parallel: index i of each belongs to the
 * same order, and both the adapter and the row click depend on that.
 */
package evnelia.com.evnelia.dialog;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.ordertiger.R;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.service.CustomerOrderService;
import com.selnenix.core.service.api.v1.BranchService;

import org.springframework.web.client.RestTemplate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.adapter.OrderHistoryAdapter;

/**
 * The customer's orders, newest first as the backend answers, each with its store (the adapter
 * reads the branches by the orders' positions). A row opens the order's detail. isFromCheckout is
 * true when opened from "view last order" of the checkout screens.
 */
public class OrderHistoryDialog extends DialogFragment implements View.OnClickListener {

    private MainActivity activity;
    private Customer customer;
    private ListView listView;
    /**
     * Owned here and shared by reference with the adapter; it is only cleared and refilled in
     * onPostExecute, and never reassigned, so the adapter always sees the current contents.
     */
    private final List<CustomerOrder> customerOrders = new ArrayList<CustomerOrder>();
    /**
     * branches.get(i) is the branch of customerOrders.get(i), so both lists always have the same
     * length.
     */
    private final List<Branch> branches = new ArrayList<Branch>();

    public OrderHistoryDialog() {
    }

    public OrderHistoryDialog(Customer customer, boolean isFromCheckout) {
        this.customer = customer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.dialog_order_history, container, false);
        view.findViewById(R.id.img_back).setOnClickListener(this);
        listView = view.findViewById(R.id.list_view);
        listView.setAdapter(new OrderHistoryAdapter(activity, customerOrders, branches, activity.company));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // Indexing both lists by the row position works because they are filled together,
                // element for element.
                new OrderHistoryDetailDialog(branches.get(position), customerOrders.get(position), customer, false)
                        .show(activity.getSupportFragmentManager(), "order_history_detail");
            }
        });
        // The "no order" view is attached only after loading, so it does not flash while the
        // request runs.
        findCustomerOrders(view.findViewById(R.id.tv_no_order));
        return view;
    }

    /**
     * Loads the orders, then each one's branch (once per branch id), so both lists match by
     * position.
     */
    private void findCustomerOrders(final View emptyView) {
        // Each service gets its own RestTemplate, created here on the main thread and used only
        // inside doInBackground.
        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());
        final BranchService branchService = new BranchService();
        branchService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Boolean>() {
            // These task-local lists keep the background thread away from the lists the adapter is
            // reading.
            private final List<CustomerOrder> orders = new ArrayList<CustomerOrder>();
            private final List<Branch> orderBranches = new ArrayList<Branch>();

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    Collection<CustomerOrder> response = customerOrderService.findCustomerOrdersByCustomerIdGetRequest(customer.getId(), 0, 50);
                    // Caches branches by id so each branch is fetched once; for example, orders
                    // with branch ids 7, 7 and 9 cause two branch requests and give the branch
                    // list b7, b7, b9.
                    Map<Integer, Branch> byId = new HashMap<Integer, Branch>();
                    for (CustomerOrder order : response) {
                        Branch branch = byId.get(order.getBranchId());
                        if (branch == null) {
                            branch = branchService.findBranchByID(false, order.getBranchId());
                            byId.put(order.getBranchId(), branch);
                        }
                        orders.add(order);
                        orderBranches.add(branch);
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                // After the fragment is detached its views and activity may be gone, so the result
                // is dropped.
                if (!isAdded()) return;
                // A failure shows a toast but still publishes whatever was collected, possibly
                // nothing, which then shows the empty view.
                if (!ok) {
                    Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
                }
                customerOrders.clear();
                customerOrders.addAll(orders);
                branches.clear();
                branches.addAll(orderBranches);
                listView.setEmptyView(emptyView);
                ((OrderHistoryAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
