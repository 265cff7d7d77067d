/*
 * Shows the shopping cart as a full-screen dialog: a list of order items, the formatted total, and
 * either the basket panel or an empty-basket panel, depending on the item count. The cart comes
 * from the constructor. Deleting items or clearing the cart writes the result into MainActivity's
 * shoppingCart, and updateCart reads edits back from that cart. Checkout first fetches the branch
 * on a background thread, then opens checkout or login depending on the branch status and the
 * activity's login flag. Each instance is kept in a static list from onCreate until it is
 * destroyed or detached, and getInstances exposes that list.
 */
package evnelia.com.evnelia.dialog;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.ShoppingCart;
import com.selnenix.core.service.api.v1.BranchService;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ordertiger.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.adapter.BasketAdapter;
import evnelia.com.evnelia.listener.AddItemListener;
import evnelia.com.evnelia.util.Util;

import zendesk.chat.ChatEngine;
import zendesk.messaging.MessagingActivity;

public class BasketDialog extends DialogFragment implements View.OnClickListener {

    private ListView listView;
    private BasketAdapter adapter;
    private ImageView imgBack, imgMenu;
    private TextView tvTotalPrice, tvAllergy, tvDelivery, tvCollection;
    private Spinner spinDay, spinTime;
    private Button btnProceedCheckout, btnStartShopping;
    private MainActivity activity;
    private ShoppingCart shoppingCart;
    /**
     * Passed to every BasketAdapter this dialog builds; only deleteItem sets it, to true, and
     * nothing here sets it back.
     */
    private boolean isDelete = false;
    private LinearLayout lnBasket, lnBasketNoItem;
    private Branch branch;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * When true, the constructor's branch is kept instead of the activity's, list taps are not
     * wired to the edit dialog, and a notice pops up shortly after the view is created.
     */
    private boolean isReOrder = false;
    private FrameLayout frTitle;
    private ProgressDialog mProgressBar;
    /**
     * Only read when choosing the message for the reorder notice.
     */
    private boolean isChange = false;

    /**
     * Keeps track of all current registered clients.
     */
    private static List<BasketDialog> instances = new ArrayList<BasketDialog>();

    /**
     * The framework recreates fragments through this constructor, so shoppingCart stays null;
     * onCreateView then falls back to an empty item list and shows the empty-basket panel.
     */
    public BasketDialog() {
    }

    public BasketDialog(ShoppingCart shoppingCart) {
        this.shoppingCart = shoppingCart;
    }

    public BasketDialog(ShoppingCart shoppingCart, Branch branch, boolean isReOrder, boolean isChange) {
        this.shoppingCart = shoppingCart;
        this.isReOrder = isReOrder;
        this.branch = branch;
        this.isChange = isChange;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
        // Registers the live instance; it stays in the list until onDestroy or onDetach removes
        // it.
        instances.add(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removal runs in both onDestroy and onDetach; List.remove on an element that is already
        // gone does nothing, so the second call is harmless.
        instances.remove(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        instances.remove(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Shows a modal notice that cannot be cancelled by tapping outside; its OK button only closes
     * the alert.
     */
    private void showDialogChangeOrderItem() {
        String message = "";
        if(isChange) {
            message = getResources().getString(R.string.basket_changed);
        } else {
            message = getResources().getString(R.string.basket_changed);
        }

        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host to be MainActivity; its branch, company, shoppingCart,
        // customer and isLogin fields are read throughout this class.
        activity = (MainActivity) getActivity();
        if (activity != null){
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        }
        if (!isReOrder) {
            branch = activity.branch;
        }
        View view = inflater.inflate(R.layout.dialog_basket, container, false);

        if (isReOrder) {
            // The timer only provides a half-second delay: onTick is empty, and onFinish shows the
            // notice once.
            new CountDownTimer(500, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    showDialogChangeOrderItem();
                }
            }.start();
        }

        frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
        listView = (ListView) view.findViewById(R.id.list_view);
        // The adapter gets the cart's own item collection rather than a copy, so
        // notifyDataSetChanged after a change to the cart refreshes the list.
        if(shoppingCart != null && shoppingCart.getItems() != null){
            adapter = new BasketAdapter(getActivity(), shoppingCart.getItems(), activity.company, isDelete, activity);
        } else {
            adapter = new BasketAdapter(getActivity(), new LinkedList<OrderItem>(), activity.company, isDelete, activity);
        }
        listView.setAdapter(adapter);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        imgMenu = (ImageView) view.findViewById(R.id.img_menu);
        tvTotalPrice = (TextView) view.findViewById(R.id.tv_total_price);
        tvAllergy = (TextView) view.findViewById(R.id.tv_allergy);
        btnProceedCheckout = (Button) view.findViewById(R.id.btn_proceed_checkout);
        lnBasket = (LinearLayout) view.findViewById(R.id.ln_basket);
        lnBasketNoItem = (LinearLayout) view.findViewById(R.id.ln_basket_no_item);
        btnStartShopping = (Button) view.findViewById(R.id.btn_start_shopping);

        tvDelivery = (TextView) view.findViewById(R.id.tv_delivery);
        tvCollection = (TextView) view.findViewById(R.id.tv_collection);

        spinDay = (Spinner) view.findViewById(R.id.spin_day);
        spinTime = (Spinner) view.findViewById(R.id.spin_time);

        if (!isReOrder) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, final View view, int position, long arg) {
                    // The size check ignores taps past the current item count; because getItems is
                    // a Collection without indexed access, the position is mapped through toArray
                    // and depends on the collection's iteration order.
                    if (shoppingCart != null && shoppingCart.getItems() != null && shoppingCart.getItems().size() > position) {
                        UpdateBasketDialog dialog = new UpdateBasketDialog((OrderItem) shoppingCart.getItems().toArray()[position], position);
                        dialog.show(getChildFragmentManager(), "");
                        // Clicks stay disabled for 2500 ms, so repeated taps in that window cannot
                        // open a second edit dialog.
                        listView.setEnabled(false);
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.setEnabled(true);
                            }
                        }, 2500);
                    }
                }
            });
        }

        // Exactly one of the two panels is visible; a null cart, null items or a zero count all
        // show the empty-basket panel and leave the total unset.
        if (shoppingCart != null && shoppingCart.getItems() != null  && shoppingCart.getItemCount() > 0) {
            lnBasket.setVisibility(View.VISIBLE);
            lnBasketNoItem.setVisibility(View.GONE);
            String totalPrice = Util.convertStringCurrencyFomatter(activity, activity.company, shoppingCart.getValue());
            tvTotalPrice.setText(totalPrice);

        } else {
            lnBasket.setVisibility(View.GONE);
            lnBasketNoItem.setVisibility(View.VISIBLE);
        }

        imgBack.setOnClickListener(this);
        tvAllergy.setOnClickListener(this);
        imgMenu.setOnClickListener(this);
        btnProceedCheckout.setOnClickListener(this);
        btnStartShopping.setOnClickListener(this);

        FloatingActionButton fab =  (FloatingActionButton) view.findViewById(R.id.fab);
        // The chat button is hidden, but its listener is still set; if it were shown, a tap would
        // open Zendesk messaging with the chat engine.
        fab.hide();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessagingActivity.builder()
                        .withEngines(ChatEngine.engine())
                        .show(activity);
            }
        });

        return view;
    }

    @Override
    public void onClick(View v) {
        // Handles clicks by comparing view identity against the fields bound in onCreateView.
        if (v == imgBack) {
            dismiss();
        } else if (v == imgMenu) {
            PopupMenu popupMenu = new PopupMenu(activity, imgMenu);
            popupMenu.getMenuInflater().inflate(R.menu.popup_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.itemDelete:
                            // Passes the cart's current items to deleteItem, which rebuilds the
                            // list with the delete flag on; the default case also returns true, so
                            // every menu tap counts as handled.
                            deleteItem(shoppingCart.getItems());
                            return true;
                        case R.id.itemClear:
                            clearAllCart();
                            return true;
                        default:
                            return true;
                    }
                }
            });
            popupMenu.show();
        } else if (v == btnProceedCheckout) {
            // Checkout needs at least one item; with an empty cart, a toast is shown and no
            // network call is made.
            if (shoppingCart.getItemCount() > 0) {
                checkBranchOpen();
            } else {
                Toast.makeText(activity, "Please Add Item", Toast.LENGTH_SHORT).show();
            }

        } else if (v == btnStartShopping) {
            dismiss();
        }else if (v == tvAllergy) {
            showAllergy();
        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled, then fetches the branch by id off the main
     * thread using a new BranchService with its own RestTemplate. Any exception is printed and
     * turned into a null result, which onPostExecute reports as an error.
     */
    private void checkBranchOpen() {
        mProgressBar = new ProgressDialog(activity);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
        mProgressBar.show();

        final BranchService newBranchService = new BranchService();
        newBranchService.setRestTemplate(new RestTemplate());

        AsyncTask<Void, Void, Branch> task = new AsyncTask<Void, Void, Branch>() {
            @Override
            protected Branch doInBackground(Void... params) {
                try {
                    return newBranchService.findBranchByID(false, branch.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Branch branch) {
                // The result is dropped if the fragment was removed while the request ran, since
                // the toasts and dialogs need the activity.
                if(!isAdded()) {
                    return;
                }

                if (branch != null) {
                    mProgressBar.cancel();
                    // The progress dialog is closed before the status check, so toasts and the
                    // next dialog appear without it.
                    setOpenStatuses(branch);
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity, "Reponse Error", Toast.LENGTH_LONG).show();
                }
            }
        };
        task.execute();
    }

    /**
     * Stores the freshly fetched branch so that proceedCheckout passes it on. Both OPEN and
     * PREORDER lead to checkout; otherwise CLOSE shows the closed message, and any other status
     * shows the offline message. For example, a branch that is only in PREORDER still reaches
     * checkout.
     */
    private void setOpenStatuses(Branch branch) {
        this.branch = branch;
        boolean isOpen = Util.checkBranchStatus(branch, "OPEN");
        boolean isPreOrder = Util.checkBranchStatus(branch, "PREORDER");
        boolean isClose = Util.checkBranchStatus(branch, "CLOSE");
        if (isOpen) {
            proceedCheckout();
        } else {
            if (isPreOrder) {
                proceedCheckout();
            } else {
                if (isClose) {
                    Toast.makeText(activity, getResources().getString(R.string.location_is_closed), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, getResources().getString(R.string.location_is_offline), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Shows the allergy text in a modal alert that can only be closed with OK.
     */
    private void showAllergy() {
        new AlertDialog.Builder(activity)
                .setMessage(getResources().getString(R.string.allergy))
                .setTitle(getResources().getString(R.string.alert_title))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
    }

    /**
     * Writes the given items into the activity's cart and rebuilds the adapter with the delete
     * flag set, replacing the one from onCreateView; the total and the panels are not changed
     * here.
     */
    public void deleteItem(Collection<OrderItem> orderItemList) {
        activity.shoppingCart.setItems(orderItemList);
        isDelete = true;
        adapter = new BasketAdapter(getActivity(), orderItemList, activity.company, isDelete, activity);
        listView.setAdapter(adapter);
    }

    /**
     * Logged-in users get the checkout dialog with the current cart, the branch and the reorder
     * flag; everyone else gets LoginDialog, with both shown on the activity's fragment manager.
     */
    private void proceedCheckout() {
        if (activity.isLogin) {
            new NewCheckOutDialog(activity.company, branch, activity.customer, shoppingCart, isReOrder, false)
                    .show(activity.getSupportFragmentManager(), "checkout_dialog");
        } else {
            new LoginDialog(true)
                    .show(activity.getSupportFragmentManager(), "login");
        }

    }

    private void clearAllCart() {
        // The cart is cleared in place, so the adapter, which holds the same collection, shows no
        // rows after notifyDataSetChanged.
        shoppingCart.clear();
        activity.shoppingCart = shoppingCart;
        adapter.notifyDataSetChanged();
        // Notifies the shared AddItemListener through setBasket after the activity's cart
        // reference has been updated.
        AddItemListener.getIntance().setBasket();
        // The total is formatted from BigDecimal.ZERO instead of being recomputed from the
        // now-empty cart.
        tvTotalPrice.setText(Util.convertStringCurrencyFomatter(activity, activity.company, BigDecimal.ZERO));
        lnBasket.setVisibility(View.GONE);
        lnBasketNoItem.setVisibility(View.VISIBLE);
        Toast.makeText(activity, getResources().getString(R.string.basket_clear_success), Toast.LENGTH_LONG).show();
    }

    /**
     * Re-reads items from the activity's cart, which is the shared source after edits made in
     * child dialogs, and recomputes the total; an emptied cart shows the empty-basket panel.
     */
    public void updateCart() {
        shoppingCart.setItems(activity.shoppingCart.getItems());
        adapter.notifyDataSetChanged();
        String totalPrice = Util.convertStringCurrencyFomatter(activity, activity.company, shoppingCart.getValue());
        tvTotalPrice.setText(totalPrice);
        // Both visibilities come from the same count, so exactly one panel is shown after each
        // update.
        lnBasket.setVisibility(shoppingCart.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        lnBasketNoItem.setVisibility(shoppingCart.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns a list of all registered client instances. The object returned is not a copy.
     */
    public static List<BasketDialog> getInstances() {
        return BasketDialog.instances;
    }
}
