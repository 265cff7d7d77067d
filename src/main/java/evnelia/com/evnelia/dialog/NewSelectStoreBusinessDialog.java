/*
 * Shows a dialog that lists the branches of one business category, or of a bare category id, near
 * a picked location, and loads them 20 at a time from a branch service on background AsyncTasks.
 * onCreateView inflates the layout, init wires the views and builds an adapter over branchesAll,
 * setBasket fills the basket bar, and a 300 ms timer then starts the first page load. Each
 * non-empty page is appended to branchesAll by getbranch, and getStores then moves offset forward
 * and sets the paging flags that the scroll listener checks before it asks for the next page. A
 * name search replaces the adapter with the search results and turns paging off. A static list
 * holds the live dialogs so other code can reach them.
 */
package evnelia.com.evnelia.dialog;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.BusinessCategory;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.service.api.v1.BranchService;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.ordertiger.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.adapter.NewSelectStoreAdapter;
import evnelia.com.evnelia.object.GridSpacingItemDecoration;
import evnelia.com.evnelia.util.Util;

import zendesk.chat.ChatEngine;
import zendesk.messaging.MessagingActivity;

public class NewSelectStoreBusinessDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Dialogs are added in onCreate and removed in both onDetach and onDestroy. Removing one that
     * is already gone leaves the list unchanged. getInstances hands out this same list, not a
     * copy.
     */
    private static List<NewSelectStoreBusinessDialog> instances = new ArrayList<>();

    private MainActivity activity;
    private FrameLayout frTitle;
    private LinearLayout lnNoStores, lnBasket;
    private RecyclerView listView;
    private ImageView imgBack, imgFilters, imgSearch;
    private TextView tvSearchAgain, tvBasket, tvAmountBasket, tvNoStore;
    private ProgressDialog mProgressBar;
    private EditText edtSearch;
    private LinearLayout lnSearchBar;

    /**
     * The first adapter is built directly on branchesAll, so branches appended here show up after
     * notifyDataSetChanged. Each page is also added to branchesFilters.
     */
    private Collection<Branch> branchesAll = new LinkedList<>();
    private Collection<Branch> branchesFilters = new LinkedList<>();
    private Collection<Integer> listSubCategoryId = new LinkedList<>();
    private LatLng latLngPicker;
    /**
     * offset is the start index of the next page to request and grows by LIMIT after each
     * non-empty page, which is 20 items. For example, after two full pages offset is 40.
     */
    private int offset, LIMIT = 20;

    /**
     * isDataReturned is cleared when a request starts and set when a page arrives, so scrolling
     * during a request does not start another one. isLoadedAll turns true after a page shorter
     * than LIMIT or after a name search.
     */
    private boolean isDataReturned = false;
    private boolean isLoadedAll = false;
    private boolean isRefreshing = false;
    private NewSelectStoreAdapter adapter;

    private BusinessCategory businessCategory;
    private Integer categoryId;
    private ProgressBar proBar;

    /**
     * When the system recreates the dialog through this constructor, it gets every field from the
     * arguments in onCreate.
     */
    public NewSelectStoreBusinessDialog() {
    }

    /**
     * Category search near a picked location. The sub-category ids and the location are passed
     * straight to the branch query and the filters dialog. Like the constructor below, it keeps its
     * values in the arguments, which onCreate reads back when the system recreates the dialog
     * through the no-argument constructor.
     */
    public NewSelectStoreBusinessDialog(BusinessCategory businessCategory, Collection<Integer> listSubCategoryId, LatLng latLngPicker) {
        this.businessCategory = businessCategory;
        this.listSubCategoryId = listSubCategoryId;
        this.latLngPicker = latLngPicker;
        Bundle arguments = new Bundle();
        arguments.putString("BUSINESS_CATEGORY", new Gson().toJson(businessCategory));
        arguments.putIntegerArrayList("SUB_CATEGORY_IDS", new ArrayList<>(listSubCategoryId));
        arguments.putParcelable("LATLNG", latLngPicker);
        setArguments(arguments);
    }

    /**
     * Used when only a category id is known: there is no business category or location, and the
     * sub-category list is empty. The id is saved with putSerializable so that onCreate can read
     * it back as an Integer.
     */
    public NewSelectStoreBusinessDialog(Integer categoryId) {
        this.categoryId = categoryId;
        Bundle arguments = new Bundle();
        arguments.putSerializable("CATEGORY_ID", categoryId);
        arguments.putIntegerArrayList("SUB_CATEGORY_IDS", new ArrayList<Integer>());
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
        // A dialog recreated by the system has only its arguments.
        if (businessCategory == null && categoryId == null && getArguments() != null) {
            businessCategory = new Gson().fromJson(getArguments().getString("BUSINESS_CATEGORY"), BusinessCategory.class);
            categoryId = (Integer) getArguments().getSerializable("CATEGORY_ID");
            listSubCategoryId = getArguments().getIntegerArrayList("SUB_CATEGORY_IDS");
            latLngPicker = getArguments().getParcelable("LATLNG");
        }
        // Registers the dialog as live once its fields are restored.
        instances.add(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
        if (getDialog() != null) {
            // Set in onStart because the dialog's window exists by then. getDialog returns null
            // when the fragment is not shown as a dialog.
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later code depends on this cast, because it reads company and shoppingCart from
        // MainActivity.
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.dialog_new_select_store_more_branch, container, false);
        init(view);
        setBasket();

        // The whole timer lasts 300 ms and its tick interval is 1000 ms, so onTick never runs. It
        // acts as a single 300 ms delay before the first page load.
        new CountDownTimer(300, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                getBranches(false);
            }
        }.start();

        return view;
    }

    /**
     * Adds a page to branchesAll and, when addToFilter is true, to branchesFilters, keeping the
     * order the service returned. An empty page changes nothing.
     */
    private void getbranch(Collection<Branch> collection, boolean addToFilter) {
        if (collection.size() > 0) {
            branchesAll.addAll(collection);
            if (addToFilter) {
                branchesFilters.addAll(collection);
            }
        }
    }

    private void init(View view) {
        frTitle = view.findViewById(R.id.fr_title);
        lnNoStores = view.findViewById(R.id.ln_no_stores);
        listView = view.findViewById(R.id.list_view);
        imgBack = view.findViewById(R.id.img_back);
        tvSearchAgain = view.findViewById(R.id.tv_search_again);
        tvBasket = view.findViewById(R.id.tv_basket);
        lnBasket = view.findViewById(R.id.ln_basket);
        lnSearchBar = view.findViewById(com.hbb20.R.id.search_bar);
        tvAmountBasket = view.findViewById(R.id.tv_amount_basket);
        tvNoStore = view.findViewById(R.id.tv_no_stores);
        edtSearch = view.findViewById(R.id.edt_search);
        imgFilters = view.findViewById(R.id.img_filters);
        imgSearch = view.findViewById(R.id.img_search);
        proBar = view.findViewById(R.id.pro_bar);

        listView.setNestedScrollingEnabled(false);

        // The filters icon is shown only when the company type is "PORTAL". A null company or a
        // null type hides it.
        if (activity.company != null && activity.company.getCompanyType() != null &&
                activity.company.getCompanyType().equals("PORTAL")) {
            imgFilters.setVisibility(View.VISIBLE);
        } else {
            imgFilters.setVisibility(View.GONE);
        }

        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.hide();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessagingActivity.builder()
                        .withEngines(ChatEngine.engine())
                        .show(activity);
            }
        });

        imgBack.setOnClickListener(this);
        tvSearchAgain.setOnClickListener(this);
        lnBasket.setOnClickListener(this);
        imgFilters.setOnClickListener(this);
        imgSearch.setOnClickListener(this);

        // Built on branchesAll itself rather than on a snapshot, which is how later pages reach
        // the list without a new adapter.
        adapter = new NewSelectStoreAdapter(getActivity(), branchesAll, activity.company, activity, false, businessCategory);
        // One column with 5 dp spacing, with the outer edges spaced as well.
        int spanCount = 1;
        int spacing = dpToPx(5);
        boolean includeEdge = true;

        GridLayoutManager grid = new GridLayoutManager(activity, 1);
        listView.setLayoutManager(grid);
        // Existing decorations are removed first. Each decoration adds its own offsets, so running
        // init again would otherwise double the spacing.
        while (listView.getItemDecorationCount() > 0) {
            listView.removeItemDecorationAt(0);
        }
        listView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setAdapter(adapter);
        listView.setHasFixedSize(false);

        // The keyboard's search action runs the same name search as the search icon. Returning
        // true consumes the action, even when the text is empty and only a toast is shown.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (edtSearch.getText().toString().length() > 0) {
                        getBranches(edtSearch.getText().toString());
                    } else {
                        Toast.makeText(activity, "Please enter restaurant name", Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
                return false;
            }
        });

        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once the list is at its bottom. The next page is
                // asked for only if the last request returned a page and more pages may exist.
                if (!recyclerView.canScrollVertically(1) && isDataReturned && !isLoadedAll) {
                    proBar.setVisibility(View.VISIBLE);
                    getBranches(true);
                }
            }
        });
    }

    /**
     * The badge shows the total of all item quantities, not the number of lines. For example,
     * lines with quantities 2 and 3 show 5. The cart value next to it is formatted with the
     * company's currency.
     */
    public void setBasket() {
        if (activity.shoppingCart.getItemCount() > 0) {
            lnBasket.setVisibility(View.VISIBLE);
            int quantity = 0;
            for (OrderItem orderItem : activity.shoppingCart.getItems()) {
                quantity += orderItem.getQuantity();
            }
            tvAmountBasket.setText(quantity + "");
            tvBasket.setText(Util.convertStringCurrencyFomatter(activity, activity.company, activity.shoppingCart.getValue()));
        } else {
            lnBasket.setVisibility(View.GONE);
        }
    }

    /**
     * A first load shows a modal waiting dialog. A load-more call relies on the inline proBar that
     * the scroll listener has already made visible.
     */
    private void getBranches(boolean isLoadMore) {
        isDataReturned = false;

        if (!isLoadMore) {
            mProgressBar = new ProgressDialog(activity);
            mProgressBar.setCancelable(false);
            mProgressBar.setMessage(activity.getResources().getString(R.string.alert_waiting));
            mProgressBar.show();
        }

        // Each call builds a new service with its own RestTemplate.
        final BranchService branchService = new BranchService();
        branchService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<Branch>>() {
            @Override
            protected Collection<Branch> doInBackground(Void... params) {
                Collection<Branch> branchesBusinessCategory = new ArrayList<>();
                try {
                    // The business category's id is used when there is one, and categoryId
                    // otherwise. The current offset and LIMIT choose the page.
                    branchesBusinessCategory = branchService.getBranchesWithBusinessCategoryId(activity.company.getId(),
                            businessCategory != null ? businessCategory.getId() : categoryId, listSubCategoryId,
                            latLngPicker, activity.company.getDeliveryZoneType(), offset, LIMIT);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Returning null on an exception lets onPostExecute tell a failed request
                    // apart from an empty result.
                    return null;
                }
                return branchesBusinessCategory;
            }

            @Override
            protected void onPostExecute(Collection<Branch> branchesBusinessCategory) {
                // Runs on the main thread, so it can change views directly.
                if (branchesBusinessCategory != null) {
                    if (branchesBusinessCategory.size() > 0) {

                        // The page is appended before getStores calls notifyDataSetChanged, so the
                        // adapter sees the new items.
                        getbranch(branchesBusinessCategory, true);
                        getStores(branchesBusinessCategory);
                        proBar.setVisibility(View.GONE);
                    } else {
                        // An empty page with branches already listed means the end was reached,
                        // and the inline proBar is hidden.
                        // Only a first empty result shows the no-stores view, with text chosen by
                        // delivery zone type.
                        if (branchesAll.size() == 0) {
                            lnNoStores.setVisibility(View.VISIBLE);

                            if (activity.company.getDeliveryZoneType().equals("ZIPCODE")) {
                                tvNoStore.setText(activity.getResources().getString(R.string.no_restaurant_for_zipcode));
                            } else if (activity.company.getDeliveryZoneType().equals("ZIPCODE2")) {
                                tvNoStore.setText(activity.getResources().getString(R.string.no_restaurant_for_zipcode2));
                            } else if (activity.company.getDeliveryZoneType().equals("CITYAREA")) {
                                tvNoStore.setText(activity.getResources().getString(R.string.no_restaurant_for_cityarea));
                            } else {
                                tvNoStore.setText(activity.getResources().getString(R.string.no_restaurant_for_name));
                            }
                            mProgressBar.cancel();
                        } else{
                            mProgressBar.cancel();
                            proBar.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // The modal dialog is only created for a first load, so it is cancelled only
                    // in that case. The inline proBar is hidden either way.
                    if (!isLoadMore) {
                        mProgressBar.cancel();
                    }
                    Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_SHORT).show();
                    proBar.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    /**
     * Here this is called only with a non-empty page. For example, a page of 13 items is below
     * LIMIT 20, so isLoadedAll becomes true and the scroll listener stops paging.
     */
    private void getStores(Collection<Branch> branchSearch) {
        if (branchSearch.size() > 0) {
            offset += LIMIT;
            isLoadedAll = branchSearch.size() < LIMIT;
            isDataReturned = true;
            isRefreshing = false;
            // The no-stores view is hidden and the list is shown again once any page has arrived.
            lnNoStores.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            mProgressBar.cancel();
        } else {

            if (branchesAll.size() == 0) {
                isDataReturned = true;
                lnNoStores.setVisibility(View.VISIBLE);

                if (activity.company.getDeliveryZoneType().equals("ZIPCODE")) {
                    tvNoStore.setText(activity.getResources().getString(R.string.no_restaurant_for_zipcode));
                } else if (activity.company.getDeliveryZoneType().equals("ZIPCODE2")) {
                    tvNoStore.setText(activity.getResources().getString(R.string.no_restaurant_for_zipcode2));
                } else if (activity.company.getDeliveryZoneType().equals("CITYAREA")) {
                    tvNoStore.setText(activity.getResources().getString(R.string.no_restaurant_for_cityarea));
                } else {
                    tvNoStore.setText(activity.getResources().getString(R.string.no_restaurant_for_name));
                }
                mProgressBar.cancel();
            } else {
                mProgressBar.cancel();
            }

        }
    }

    /**
     * A name search ignores the category, sub-categories, location and paging, and fetches every
     * match in one request.
     */
    private void getBranches(final String name) {
        mProgressBar = new ProgressDialog(activity);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(activity.getResources().getString(R.string.alert_waiting));
        mProgressBar.show();

        final BranchService branchService = new BranchService();
        branchService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<Branch>>() {
            @Override
            protected Collection<Branch> doInBackground(Void... params) {
                Collection<Branch> branchSearch = new ArrayList<>();
                try {
                    branchSearch = branchService.getBranchesWithName(activity.company.getId(), name);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                return branchSearch;
            }

            @Override
            protected void onPostExecute(Collection<Branch> branchSearch) {
                if (branchSearch != null) {
                    if (branchSearch.size() > 0) {
                        // The list is replaced before the waiting dialog is closed.
                        updateBranches(branchSearch);
                        mProgressBar.cancel();
                    } else {
                        // When no branch matches, a toast is shown and the current list stays on
                        // screen.
                        Toast.makeText(activity, activity.getResources().getString(R.string.no_restaurant_for_name), Toast.LENGTH_SHORT).show();
                        mProgressBar.cancel();
                    }
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Shows the results through a new adapter and leaves branchesAll untouched. Setting
     * isLoadedAll keeps scroll paging from appending category pages to the search results. This
     * method is public.
     */
    public void updateBranches(Collection<Branch> branchsSearch) {
        // The old adapter is detached first, and the new one is then set on the same view.
        listView.setAdapter(null);
        adapter = new NewSelectStoreAdapter(getActivity(), branchsSearch, activity.company, activity, false, businessCategory);
        listView.setAdapter(adapter);

        isLoadedAll = true;
        isDataReturned = true;
        isRefreshing = false;
    }

    @Override
    public void onClick(View v) {
        // Back and "search again" both just close the dialog.
        if (v == imgBack) {
            this.dismiss();
        } else if (v == tvSearchAgain) {
            this.dismiss();
        } else if (v == lnBasket) {
            // The basket dialog is shown on the child fragment manager, so it belongs to this
            // dialog.
            new BasketDialog(activity.shoppingCart).show(getChildFragmentManager(), "");
        } else if (v == imgFilters) {
            // The filters dialog gets its id by the same rule as the branch query, along with the
            // current sub-category ids and location.
            new FiltersCategoryBusinessDialog(businessCategory != null ? businessCategory.getId() : categoryId,
                    listSubCategoryId, latLngPicker).show(getChildFragmentManager(), "");
        } else if (v == imgSearch) {
            if (edtSearch.getText().toString().length() > 0) {
                getBranches(edtSearch.getText().toString());
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.please_enter_restaurant_name),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Converts dp to pixels using the display density and rounds the result. For example, 5 dp at
     * density 2.0 gives 10 px.
     */
    private int dpToPx(int dp) {
        Resources r = activity.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Gives out the shared live list itself, so changes made through it affect the registry.
     */
    public static List<NewSelectStoreBusinessDialog> getInstances() {
        return instances;
    }
}
