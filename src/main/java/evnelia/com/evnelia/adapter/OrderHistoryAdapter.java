/*
 * Supplies ListView rows for past orders. Each row shows a branch name and logo, the order date,
 * the confirmation status, the payment type and the stored total. Orders and branches are read at
 * the same index, so branches must line up with customerOrders position by position. The reorder
 * control starts invisible on each inflated row. When tapped, it fetches the branch's menu, then
 * reloads the order by id, then opens a BasketDialog with the order's items. The ProgressDialog in
 * mProgressBar spans both requests and is cancelled on every path that ends that chain.
 */
package evnelia.com.evnelia.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Category;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.Menu;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.Product;
import com.selnenix.core.model.ShoppingCart;
import com.selnenix.core.service.CustomerOrderService;
import com.selnenix.core.service.api.v1.MenuService;
import com.cloudinary.Transformation;
import com.cloudinary.Url;
import com.cloudinary.android.MediaManager;
import com.cloudinary.android.ResponsiveUrl;
import com.google.gson.Gson;
import com.ordertiger.R;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.dialog.BasketDialog;
import evnelia.com.evnelia.util.Util;

public class OrderHistoryAdapter extends BaseAdapter {
    private Context context;
    private Collection<CustomerOrder> customerOrders;
    private Collection<Branch> branches;
    /**
     * Shared by getMenu and getCustomerOrderById. Each reorder tap replaces it with a new dialog,
     * which the later request closes.
     */
    private ProgressDialog mProgressBar;
    private String locationWebLogoUrl;
    private Company company;

    public OrderHistoryAdapter(Context context, Collection<CustomerOrder> customerOrders, Collection<Branch> branches, Company company) {
        this.context = context;
        this.customerOrders = customerOrders;
        this.branches = branches;
        this.company = company;
    }

    @Override
    public int getCount() {
        // A null order collection gives an empty list.
        if (customerOrders == null) return 0;
        return customerOrders.size();
    }

    @Override
    public CustomerOrder getItem(int position) {
        // Copies the collection to an array on every call, and getView calls this many times per
        // row.
        return (CustomerOrder) customerOrders.toArray()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        final ViewHolder holder;

        // First inflation: looks up the views once and keeps them in the row's tag for reuse.
        if (rowView == null) {
            holder = new ViewHolder();
            rowView = LayoutInflater.from(context).inflate(R.layout.item_history_order, parent, false);
            holder.imgLogo = rowView.findViewById(R.id.img_picture);
            holder.tvName = rowView.findViewById(R.id.tv_name);
            holder.tvOrderDate = rowView.findViewById(R.id.tv_order_date);
            holder.tvPrice = rowView.findViewById(R.id.tv_price);
            holder.tvStatus = rowView.findViewById(R.id.tv_status);
            holder.tvReOrder = rowView.findViewById(R.id.tv_reorder);
            holder.tvPaymentType = rowView.findViewById(R.id.tv_payment_type);

            holder.tvReOrder.setVisibility(View.INVISIBLE);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // Relies on branches having the same order and size as customerOrders.
        Branch branch = (Branch) branches.toArray()[position];
        holder.tvName.setText(branch.getName().toString());
        // A reused row drops the image and any load of the row it showed before.
        holder.position = position;
        Picasso.get().cancelRequest(holder.imgLogo);
        holder.imgLogo.setImageResource(R.drawable.no_image);

        // Restaurant companies show the company logo on every row. Otherwise, including when
        // company is null, each row shows its branch's logo.
        if (company != null && company.getCompanyType() != null && company.getCompanyType().equals("RESTAURANT")) {
            if (company.getLocationWebLogoUrl() != null) {
                String url = locationWebLogoUrl = company.getLocationWebLogoUrl();
                if (!url.isEmpty() && url.length() > 0) {
                    // The last path segment of the stored URL is used as the Cloudinary public id.
                    String[] split = url.split("/");
                    String public_id = split[split.length - 1];

                    Url url1 = MediaManager.get().url().secure(true).transformation(new Transformation().quality("auto").fetchFormat("auto")).publicId(public_id);

                    MediaManager.get().responsiveUrl(ResponsiveUrl.Preset.AUTO_FILL).generate(url1, holder.imgLogo, new ResponsiveUrl.Callback() {
                        @Override
                        public void onUrlReady(Url url) {
                            // A late callback for a row the holder no longer shows is dropped.
                            if (holder.position == position) Picasso.get().load(url.generate()).fit().placeholder(R.drawable.no_image).error(R.drawable.no_image).into(holder.imgLogo);
                        }
                    });
                }
            }
        } else {
            if (branch.getLocationWebLogoUrl() != null) {
                String url = locationWebLogoUrl = branch.getLocationWebLogoUrl();
                if (!url.isEmpty() && url.length() > 0) {
                    String[] split = url.split("/");
                    String public_id = split[split.length - 1];

                    Url url1 = MediaManager.get().url().secure(true).transformation(new Transformation().quality("auto").fetchFormat("auto")).publicId(public_id);

                    MediaManager.get().responsiveUrl(ResponsiveUrl.Preset.AUTO_FILL).generate(url1, holder.imgLogo, new ResponsiveUrl.Callback() {
                        @Override
                        public void onUrlReady(Url url) {
                            if (holder.position == position) Picasso.get().load(url.generate()).fit().placeholder(R.drawable.no_image).error(R.drawable.no_image).into(holder.imgLogo);
                        }
                    });
                }
            }
        }

        // Parses the order date's string form as yyyy-MM-dd; trailing text after that part is
        // ignored by SimpleDateFormat.parse. On ParseException, date keeps its new Date() value,
        // so the row shows the current day.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date date = new Date();

        try {
            date = simpleDateFormat.parse(getItem(position).getOrderDate().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.tvOrderDate.setText(simpleDateFormat.format(date));

        // The plain order status is the default. It is replaced below only for branches that use
        // order confirmation and only for one of the five statuses listed.
        holder.tvStatus.setText(getItem(position).getOrderStatus().toString());

        // The branch's confirmation setting must be non-null, since equals is called on it.
        if (branch.getOrderConfirmationSetting().equals("ORDERCONFIRMATION")) {

            if ("PENDING".equals(getItem(position).getOrderConfirmationStatus().toString())) {
                // Each known confirmation status is shown as a coloured label built with
                // Html.fromHtml. Any other status keeps the plain order status text.
                holder.tvStatus.setText(Html.fromHtml(context.getResources().getString(R.string.order_status) + " <font color='#FFA500'>" + context.getResources().getString(R.string.pending) + "</font>"));
            } else if ("ACCEPTED".equals(getItem(position).getOrderConfirmationStatus().toString())) {
                holder.tvStatus.setText(Html.fromHtml(context.getResources().getString(R.string.order_status) + " <font color='green'>" + context.getResources().getString(R.string.accepted) + "</font>"));
            } else if ("REJECTED".equals(getItem(position).getOrderConfirmationStatus().toString())) {
                holder.tvStatus.setText(Html.fromHtml(context.getResources().getString(R.string.order_status) + " <font color='red'>" + context.getResources().getString(R.string.rejected) + "</font>"));
            } else if ("SUBMITTED".equals(getItem(position).getOrderConfirmationStatus().toString())) {
                holder.tvStatus.setText(Html.fromHtml(context.getResources().getString(R.string.order_status) + " <font color='green'>" + context.getResources().getString(R.string.submitted) + "</font>"));
            } else if ("AUTOCONFIRMED".equals(getItem(position).getOrderConfirmationStatus().toString())) {
                holder.tvStatus.setText(Html.fromHtml(context.getResources().getString(R.string.order_status) + " <font color='green'>" + context.getResources().getString(R.string.processed) + "</font>"));
            }
        }

        // Known payment types map to localized labels. Any other type is shown as its raw value
        // after the label, and a null type makes equals throw.
        if (getItem(position).getPaymentType().equals("CASH")) {
            holder.tvPaymentType.setText(context.getResources().getString(R.string.payment_status) + " " + context.getResources().getString(R.string.cash));
        } else if (getItem(position).getPaymentType().equals("CARD")) {
            holder.tvPaymentType.setText(context.getResources().getString(R.string.payment_status) + " " + context.getResources().getString(R.string.card_paid));
        } else if (getItem(position).getPaymentType().equals("CARDTERMINAL")) {
            holder.tvPaymentType.setText(context.getResources().getString(R.string.payment_status) + " " + context.getResources().getString(R.string.card_terminal));
        } else {
            holder.tvPaymentType.setText(context.getResources().getString(R.string.payment_status) + " " + getItem(position).getPaymentType());
        }

        // Only total feeds the row. The other values are read from the order but not added into
        // it.
        BigDecimal subtotal = BigDecimal.ZERO;
        BigDecimal orderTax = BigDecimal.ZERO;
        BigDecimal deliveryCharge = BigDecimal.ZERO;
        BigDecimal orderDiscount = BigDecimal.ZERO;
        BigDecimal surCharge = BigDecimal.ZERO;
        BigDecimal total = BigDecimal.ZERO;

        subtotal = getItem(position).getSubTotal();
        deliveryCharge = getItem(position).getDeliveryCharge();
        orderDiscount = getItem(position).getOrderDiscount();
        surCharge = getItem(position).getSurCharge();
        // The order summary stored the charged grand total (delivery, discount and surcharge
        // included) in subTotal, so the row shows it as it is, the same figure as the detail.
        total = subtotal;
        // Formats the total as currency based on the company.
        holder.tvPrice.setText(Util.convertStringCurrencyFomatter(context, company, total));

        // The listener is set again on every bind, so a reused row reorders the order it shows
        // now.
        holder.tvReOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMenu(position);
            }
        });
        return rowView;
    }

    private void getMenu(int position) {
        Branch branch = (Branch) branches.toArray()[position];

        // The dialog cannot be cancelled, so the user waits until the request chain closes it.
        mProgressBar = new ProgressDialog(context);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Waiting ...");
        mProgressBar.show();

        // Each tap builds a new service and RestTemplate and asks for this branch's menus, passing
        // the listed related data names.
        MenuService menuService = new MenuService();
        menuService.setRestTemplate(new RestTemplate());
        AsyncTask<Void, Void, Collection<Menu>> mAsyncTask = new AsyncTask<Void, Void, Collection<Menu>>() {
            @Override
            protected Collection<Menu> doInBackground(Void... voids) {
                try {
                    return menuService.findMenus(0, 1, null, branch.getId(), "optiongroups,productoptiongroups,optionoptiongroups", 1);
                } catch (Exception e) {
                    // Any exception becomes a null result, which onPostExecute reports with a
                    // toast.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Collection<Menu> menus) {
                if (menus != null && menus.size() > 0) {
                    // Only the first returned menu is used. The order and branch are read again by
                    // position when the request finishes, so they reflect the adapter's data at
                    // that time.
                    getCustomerOrderById(getItem(position), (Menu) menus.toArray()[0], (Branch) branches.toArray()[position]);
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(context, "Reponse Error", Toast.LENGTH_LONG).show();
                }
            }
        };
        mAsyncTask.execute();
    }

    private void getCustomerOrderById(CustomerOrder customerOrder, Menu menu, Branch branch) {
        // Fetches the order again by id, and its items, not those of the row's copy, fill the
        // basket.
        CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());
        AsyncTask<Void, Void, CustomerOrder> mAsyncTask = new AsyncTask<Void, Void, CustomerOrder>() {
            @Override
            protected CustomerOrder doInBackground(Void... voids) {
                try {
                    return customerOrderService.findById(customerOrder.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(CustomerOrder customerOrder1) {
                if (customerOrder1 != null) {
                    boolean isOrderChanged = false;
                    Collection<OrderItem> orderItems = customerOrder1.getOrderItems();

                    Gson gson = new Gson();

                    // Opens the basket for the first order item whose category is still on the menu.
                    for (Category category : menu.getCategories()) {
                        for (Product product : category.getProducts()) {
                            for (OrderItem orderItem : orderItems) {
                                // Items are matched to menu products by category id text.
                                // isOrderChanged is decided by this one pair only: it is set when
                                // their names differ or their price texts differ, so "9.50"
                                // against "9.5" counts as changed.
                                if (orderItem.getProduct().getCategoryId().toString().equals(product.getCategoryId().toString())) {
                                    if (!orderItem.getProduct().getName().equals(product.getName()) || !orderItem.getProduct().getPrice().toString().equals(product.getPrice().toString())) {
                                        isOrderChanged = true;
                                    }

                                    // context must be a FragmentActivity, or this cast throws.
                                    FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                                    ShoppingCart shoppingCart = new ShoppingCart();
                                    shoppingCart.setItems(customerOrder1.getOrderItems());
                                    // The cart holds every item of the reloaded order, not only
                                    // the matched one.
                                    BasketDialog basketDialog = new BasketDialog(shoppingCart, branch, true, isOrderChanged);
                                    basketDialog.show(fragmentManager, "basket_dialog");
                                    mProgressBar.cancel();
                                    return;
                                }
                            }
                        }
                    }
                    // If no order item's category appears on the menu, the dialog closes and no
                    // basket opens.
                    mProgressBar.cancel();
                } else {
                    // A failed or null reload shows an error toast and closes the dialog.
                    Toast.makeText(context, "RESPONSE ERROR", Toast.LENGTH_LONG).show();
                    mProgressBar.cancel();
                }
            }
        };
        mAsyncTask.execute();
    }

    /**
     * Kept in each row's tag. position records the row it is bound to, so a late logo callback can
     * tell whether the row still shows it.
     */
    class ViewHolder {
        ImageView imgLogo;
        int position;
        TextView tvName, tvOrderDate, tvPrice, tvStatus, tvReOrder, tvPaymentType;
    }
}
