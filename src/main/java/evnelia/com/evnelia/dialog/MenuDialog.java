/*
 * Shows one branch's store page in a dialog: header details, discount banners, a basket summary
 * and the menu as a tabbed product list. onCreateView fills the header, then about 300 ms later
 * findMenus fetches the menus; one loads directly, several go into a spinner whose selection loads
 * one through findMenuByID. createGroupList turns a loaded menu into tab titles and header
 * positions in listHEADER, which the list's scroll listener and mTabListener share, with two
 * flags, to keep tab and list in step. Network calls run in AsyncTasks; a product tap fetches the
 * product and opens an add-item dialog.
 */
package evnelia.com.evnelia.dialog;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.BusinessCategory;
import com.selnenix.core.model.BusinessSubCategory;
import com.selnenix.core.model.Category;
import com.selnenix.core.model.CuisineType;
import com.selnenix.core.model.DeliveryZone;
import com.selnenix.core.model.Menu;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.model.Product;
import com.selnenix.core.rule.OrderDiscountRule;
import com.selnenix.core.service.ProductService;
import com.selnenix.core.service.api.v1.DeliveryZoneService;
import com.selnenix.core.service.api.v1.MenuService;
import com.selnenix.core.util.DateUtil;
import com.cloudinary.Url;
import com.cloudinary.android.MediaManager;
import com.cloudinary.android.ResponsiveUrl;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.ordertiger.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.object.CustomSpinnerAdapter;
import evnelia.com.evnelia.adapter.MenuAdapter;
import evnelia.com.evnelia.object.GridSpacingItemDecoration;
import evnelia.com.evnelia.object.ScrollableTabView;
import evnelia.com.evnelia.util.Util;

import ru.nikartm.support.ImageBadgeView;

/**
 * Implements View.OnClickListener so init can hand the back, info, basket and menu-row taps to the
 * single onClick near the end.
 */
public class MenuDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Host activity, cast in onCreateView; nearly every method reads shared state from it
     * (company, shopping cart, language and location fields), so none of them may run before
     * onCreateView.
     */
    private MainActivity activity;
    private FrameLayout frTitle;
    private ImageView imgLogo;
    /**
     * Each icon is hidden by setStoreDetail when no payment method of the branch offers that order
     * type or payment type.
     */
    private ImageView imgDelivery, imgCollection, imgCard, imgCash;
    private View viewPaymentMethod;
    private TextView tvName;
    private TextView tvAddress;
    private TextView tvDeliveryFee;
    private TextView tvMinOrder;
    private TextView tvPostCode;
    private TextView tvIsOpen;
    private ImageView imgBack;
    private ImageView imgInfo;
    private TextView tvBasket;
    private LinearLayout lnBasket;
    private ImageBadgeView basketBadgeView;
    private LinearLayout lnOff;
    private LinearLayout lnDeliveryFee;
    private LinearLayout lnMinOrder;
    private LinearLayout lnReviews;
    private RatingBar ratingBar;
    private TextView tvCountReviews;
    private ScrollableTabView mTabView;
    private LinearLayout lnRecyclerView;
    private NestedScrollView scrollView;
    private RecyclerView recyclerView;
    private LinearLayout lnMenus;
    private TextView tvMenu;
    private Spinner spinMenus;
    private View vMenus;
    /**
     * Tab titles, one per category in menu order, in whichever language createGroupList picked.
     */
    private List<String> groupList;
    /**
     * Adapter position of each category's header row, one entry per category in tab order; tab
     * index i and listHEADER index i name the same category, which the scroll listener and
     * mTabListener rely on. Rebuilt on every menu load.
     */
    private List<Integer> listHEADER = new ArrayList<>();
    private Collection<Product> products = new LinkedList<>();
    private ArrayList<RecyclerView> recyclerViews = new ArrayList<>();
    private ArrayList<LinearLayout> lnCategories = new ArrayList<>();
    /**
     * Shared by findMenus, findMenuByID and getProductMenu: each assigns a new dialog here and its
     * callback cancels the one the field holds when the request ends.
     */
    private ProgressDialog mProgressBar;
    /**
     * Set on any scroll-state change and cleared when the list goes idle; while set, a tab tap
     * does not move the list.
     */
    private boolean scrollviewFlag = false;
    /**
     * Set for 300 ms after a tab tap; while set, scroll-state changes leave the selected tab
     * alone.
     */
    private boolean tabviewFlag = false;
    private LinearLayoutManager mLayoutManager;
    /**
     * When true, findDeliveryZones hides the minimum-order row instead of filling in delivery fee
     * and minimum order.
     */
    private boolean isOrderCollection = false;
    /**
     * With isBusiness set, setStoreDetail puts the branch's business subcategories in the
     * subtitle, leaving out "any" and the one named like businessCategory.
     */
    private boolean isBusiness = false;
    private BusinessCategory businessCategory;

    private Branch branch;
    /**
     * Review count and star rating: the reviews row shows only when both are non-null, and both
     * are passed on to InfoDialog.
     */
    private Integer count;
    private Double numberStar;
    /**
     * Menu on screen, set by createGroupList; MenuAdapter and AddItemDialog receive it.
     */
    private Menu menu;
    /**
     * Set only when the branch has more than one menu; strMenus[i] is the display name of the i-th
     * element of menus in iteration order, so one spinner position indexes both.
     */
    private Collection<Menu> menus;
    private String[] strMenus;
    /**
     * Category name to products; if two categories share a name, the later one's products replace
     * the earlier ones here, while groupList still holds both titles.
     */
    private Map<String, Collection<Product>> productMap;
    /**
     * Package-private so HeaderSpanSizeLookup can ask it which positions are headers; null until
     * the first menu has loaded.
     */
    MenuAdapter adapter;
    /**
     * All products of the shown menu, flattened in category order, handed to MenuAdapter together
     * with listHEADER.
     */
    private Collection<Product> productsFull;
    /**
     * Static list of live dialogs: added in onCreate, removed in both onDetach and onDestroy;
     * List.remove on an element already gone just returns false, so the second removal changes
     * nothing.
     */
    private static List<MenuDialog> instances = new ArrayList<>();

    /**
     * Called by the system when it recreates the fragment; the fields are then filled from the
     * arguments Bundle in onCreate.
     */
    public MenuDialog() {
    }

    /**
     * Constructors also keep their arguments in the arguments Bundle, so a fragment rebuilt by
     * the system after a configuration change through the no-arg constructor gets them back in
     * onCreate.
     */
    public MenuDialog(Branch branch) {
        this.branch = branch;
        keepArguments();
    }

    /**
     * The constructors differ only in which fields they set; fields left out keep null or false,
     * and are stored that way in the Bundle.
     */
    public MenuDialog(Branch branch, Integer count, Double numberStar) {
        this.branch = branch;
        this.count = count;
        this.numberStar = numberStar;
        keepArguments();
    }

    public MenuDialog(Branch branch, boolean isOrderCollection, boolean isBusiness, BusinessCategory businessCategory) {
        this.branch = branch;
        this.isOrderCollection = isOrderCollection;
        this.isBusiness = isBusiness;
        this.businessCategory = businessCategory;
        keepArguments();
    }

    public MenuDialog(Branch branch, Integer count, Double numberStar, boolean isOrderCollection, boolean isBusiness, BusinessCategory businessCategory) {
        this.branch = branch;
        this.count = count;
        this.numberStar = numberStar;
        this.isOrderCollection = isOrderCollection;
        this.isBusiness = isBusiness;
        this.businessCategory = businessCategory;
        keepArguments();
    }

    /**
     * Branch and businessCategory go in as Gson JSON strings, count and numberStar as Serializable
     * boxed values, the two booleans as booleans; it reads the fields, so each constructor calls
     * it last.
     */
    private void keepArguments() {
        Bundle args = new Bundle();
        args.putString("branch", new Gson().toJson(branch));
        args.putSerializable("count", count);
        args.putSerializable("numberStar", numberStar);
        args.putBoolean("isOrderCollection", isOrderCollection);
        args.putBoolean("isBusiness", isBusiness);
        args.putString("businessCategory", new Gson().toJson(businessCategory));
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores from the Bundle only when branch is still null, as after the no-arg
        // constructor; a dialog built through another constructor keeps its in-memory fields and
        // the Bundle is not read.
        if (branch == null && getArguments() != null) {
            branch = new Gson().fromJson(getArguments().getString("branch"), Branch.class);
            count = (Integer) getArguments().getSerializable("count");
            numberStar = (Double) getArguments().getSerializable("numberStar");
            isOrderCollection = getArguments().getBoolean("isOrderCollection");
            isBusiness = getArguments().getBoolean("isBusiness");
            businessCategory = new Gson().fromJson(getArguments().getString("businessCategory"), BusinessCategory.class);
        }
        // setStyle is called here, before the dialog exists, since DialogFragment applies the
        // style when it creates the dialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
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
        // getDialog() is null when the fragment is not shown as a dialog, and the window animation
        // is then skipped; it is set again on every start.
        if (getDialog() != null)
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a MainActivity, or this cast throws ClassCastException.
        activity = (MainActivity) getActivity();

        View v = inflater.inflate(R.layout.dialog_menu, container, false);
        // init must run first: the three calls after it write into the views it looks up, and
        // setBasket reads the shopping cart of the activity set above.
        init(v);
        checkOrderDiscount();
        setStoreDetail();
        setBasket();

        // onTick is empty, so the timer acts only as a 300 ms delay: onFinish runs on the main
        // thread after this view has been returned, and findMenus with its progress dialog starts
        // only then.
        new CountDownTimer(300, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                findMenus();
            }
        }.start();
        return v;
    }

    /**
     * Puts up a non-cancelable progress dialog, fetches the branch's menus in the background, then
     * decides between a single menu and the spinner; the progress dialog is cancelled on every
     * outcome.
     */
    private void findMenus() {
        mProgressBar = new ProgressDialog(activity);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(activity.getResources().getString(R.string.alert_waiting));
        mProgressBar.show();

        // A new service and RestTemplate serve each request; the call runs in doInBackground off
        // the main thread, and any exception is printed and turned into a null result.
        final MenuService menuService = new MenuService();
        menuService.setRestTemplate(new RestTemplate());
        AsyncTask<Void, Void, Collection<Menu>> task = new AsyncTask<Void, Void, Collection<Menu>>() {
            @Override
            protected Collection<Menu> doInBackground(Void... params) {
                try {
                    // Queries by the branch id; the other arguments are the same on every call.
                    return menuService.findMenus(0, 20, null, branch.getId(), "all", 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Collection<Menu> menus) {
                // onPostExecute runs on the main thread, so it may touch views directly. null
                // means the request failed and gets a toast; an empty collection just closes the
                // progress dialog and leaves tabs and list empty.
                if (menus != null) {
                    if (menus.size() > 0) {
                        mProgressBar.cancel();
                        // More than one menu: the spinner row and vMenus become visible and the
                        // spinner is filled; nothing is loaded here, loading happens when a
                        // selection reaches eventSpinMenu.
                        if (menus.size() > 1) {
                            lnMenus.setVisibility(View.VISIBLE);
                            vMenus.setVisibility(View.VISIBLE);
                            createGroupListMoreMenu(menus);
                        } else {
                            lnMenus.setVisibility(View.GONE);
                            vMenus.setVisibility(View.GONE);
                            // Exactly one menu: the spinner row is hidden and that menu's full
                            // content is fetched straight away.
                            findMenuByID((Menu) menus.toArray()[0]);
                        }
                    } else {
                        mProgressBar.cancel();
                    }
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(getActivity(), "Reponse Error", Toast.LENGTH_LONG).show();
                }
            }
        };

        task.execute();
    }

    private void createGroupListMoreMenu(Collection<Menu> menus) {
        // Stores the menus so eventSpinMenu can map a spinner position back to a Menu; strMenus is
        // sized to match.
        this.menus = menus;
        strMenus = new String[menus.size()];

        for (int i = 0; i < menus.size(); i++) {
            Menu menu = (Menu) menus.toArray()[i];

            // Picks the name by activity.intLanguage: 2 takes getName2, 3 takes getName3, anything
            // else getName1. That value is whatever createGroupList or MainActivity last left
            // there, since createGroupList only sets it after a menu has loaded.
            if (activity.intLanguage == 2) {
                strMenus[i] = menu.getName2();
            } else if (activity.intLanguage == 3) {
                strMenus[i] = menu.getName3();
            } else {
                strMenus[i] = menu.getName1();
            }
        }

        setSpinMenu();
    }

    private void setSpinMenu() {
        ArrayAdapter adapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, strMenus);
        CustomSpinnerAdapter spinnerAdapter = new CustomSpinnerAdapter(activity, strMenus);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The spinner shows strMenus through CustomSpinnerAdapter, and eventSpinMenu turns a
        // selected position into a menu load.
        spinMenus.setAdapter(spinnerAdapter);
        spinMenus.setOnItemSelectedListener(new eventSpinMenu());
    }

    /**
     * Fetches one menu with the option, allergy, timing, tag, ingredient and nutrition data named
     * in the include list, then rebuilds tabs and list from it; called for the single menu and for
     * each spinner selection.
     */
    private void findMenuByID(Menu menu) {
        mProgressBar = new ProgressDialog(activity);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(activity.getResources().getString(R.string.alert_waiting));
        mProgressBar.show();

        final MenuService menuService = new MenuService();
        menuService.setRestTemplate(new RestTemplate());
        AsyncTask<Void, Void, Menu> task = new AsyncTask<Void, Void, Menu>() {
            @Override
            protected Menu doInBackground(Void... params) {
                try {
                    // menu here is the method parameter, captured by the task; its id selects the
                    // menu to fetch.
                    return menuService.findMenuByID(menu.getId(), "optiongroups,optionoptiongroups,productoptiongroups,allergies,productdaytimes,producttags,ingredients,nutritions", 0, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Menu menu) {
                if (menu != null) {
                    mProgressBar.cancel();
                    // runOnUiThread runs the action at once when called on the main thread, where
                    // onPostExecute runs; createGroupList receives the fetched menu, which shadows
                    // the parameter of the same name.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            createGroupList(menu);
                        }
                    });
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(getActivity(), "Reponse Error", Toast.LENGTH_LONG).show();
                }
            }
        };

        task.execute();
    }

    /**
     * Rebuilds groupList, productMap and listHEADER from the fetched menu, sets the tab titles,
     * then hands the categories to setupRecyclerView; it must run on the main thread since it
     * touches views.
     */
    private void createGroupList(Menu menu) {
        this.menu = menu;
        groupList = new ArrayList<>();
        listHEADER = new ArrayList<>();
        Collection<Category> categories = menu.getCategories();
        groupList = new ArrayList<>();
        productMap = new LinkedHashMap<String, Collection<Product>>();

        Iterator it = categories.iterator();
        while (it.hasNext()) {
            Category ctg = (Category) it.next();

            // Language is chosen per menu, not per category: activity.languageCountry equal to the
            // menu's second language picks getName2, equal to its third picks getName3, otherwise
            // getName1; the choice is written back to activity.intLanguage, which
            // createGroupListMoreMenu reads to name spinner entries. With no categories
            // intLanguage is left unchanged.
            if (activity.languageCountry.equals(menu.getLanguage2())) {
                groupList.add(ctg.getName2());
                productMap.put(ctg.getName2(), ctg.getProducts());
                activity.intLanguage = 2;
            } else {
                if (activity.languageCountry.equals(menu.getLanguage3())) {
                    groupList.add(ctg.getName3());
                    productMap.put(ctg.getName3(), ctg.getProducts());
                    activity.intLanguage = 3;
                } else {
                    groupList.add(ctg.getName1());
                    productMap.put(ctg.getName1(), ctg.getProducts());
                    activity.intLanguage = 1;
                }
            }
        }

        // The layout direction of the current configuration is passed to the tab strip with the
        // titles.
        boolean isRTL = activity.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        mTabView.setTabTitles(groupList, isRTL);
        // mTabListener scrolls the list to listHEADER[index] when a tab is tapped.
        mTabView.setTabListener(mTabListener);

        // Adapter position of each category header: previous header + its products + the header row itself
        listHEADER.add(0);
        // Example: categories with 3, 2 and 4 products give [0, 4, 7]; the last category adds no
        // entry because no header follows it, so the list has one entry per category. A menu with
        // no categories still leaves [0].
        for (int i = 0; i < categories.size(); i++) {
            if (i != categories.size() - 1) {
                Collection<Product> prdt = ((Category) categories.toArray()[i]).getProducts();
                listHEADER.add(listHEADER.get(i) + prdt.size() + 1);
            }
        }

        setupRecyclerView(categories);
    }

    private void setupRecyclerView(Collection<Category> categories) {
        // A product tap fetches that product by id and opens the add-item dialog from
        // getProductMenu.
        final MenuAdapter.RecyclerViewClickListener listener = new MenuAdapter.RecyclerViewClickListener() {
            @Override
            public void onProductClick(Product product) {
                getProductMenu(product.getId());
            }
        };

        productsFull = new LinkedList<>();
        for (Category category : categories) {
            // Read category by category, in tab order, so a duplicated category name keeps each
            // category's own products.
            productsFull.addAll(category.getProducts());
        }

        // The adapter receives listHEADER as well as the categories and flattened products; the
        // tab and scroll logic here uses the same list.
        adapter = new MenuAdapter(activity, categories, productsFull, listHEADER, activity.company, menu, activity, listener);

        // setupRecyclerView runs on every menu load, so earlier decorations are removed first;
        // otherwise each load would add another divider decoration.
        while (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }

        // A fresh LinearLayoutManager each time; the scroll and tab listeners read mLayoutManager,
        // so it must be the one attached to recyclerView.
        mLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(mLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);

        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Keeps the tab strip following the list. It reacts to scroll-state changes (dragging,
        // settling, idle), not to each scrolled pixel, so the tab changes only when a state
        // changes.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollviewFlag = true;
                if (!tabviewFlag) {
                    int firstVisible = mLayoutManager.findFirstVisibleItemPosition();
                    // With a single category there is only one tab and nothing to update.
                    if (listHEADER.size() > 1) {
                        for (int i = 0; i < listHEADER.size(); i++) {
                            if (i != listHEADER.size() - 1) {
                                // Selects tab i when firstVisible lies in [listHEADER[i],
                                // listHEADER[i+1]). Example with [0, 4, 7]: firstVisible 5 selects
                                // tab 1.
                                if ((listHEADER.get(i) <= firstVisible) && (firstVisible < listHEADER.get(i + 1))) {
                                    mTabView.setSelectedIndex(i, false);
                                    break;
                                }
                            } else {
                                // The last category has no upper bound: with [0, 4, 7],
                                // firstVisible 9 selects tab 2.
                                if (firstVisible >= listHEADER.get(i)) {
                                    mTabView.setSelectedIndex(i, false);
                                    break;
                                }
                            }
                        }
                    }
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollviewFlag = false;
                }
            }
        });
    }

    /**
     * Tab tap: jumps the list so that category's header row is at the top, and opens a 300 ms
     * window in which the scroll listener leaves the tab selection alone.
     */
    private ScrollableTabView.TabListener mTabListener = new ScrollableTabView.TabListener() {
        @Override
        public void onClick(int index) {
            tabviewFlag = true;
            // scrollView serves only to post the delayed reset of the flag on the main thread.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tabviewFlag = false;
                }
            }, 300);
            // While a scroll is still in progress the list is not moved. index must be below
            // listHEADER.size(), which holds as long as tab titles and listHEADER come from the
            // same categories; otherwise get throws IndexOutOfBoundsException.
            if (!scrollviewFlag) {
                mLayoutManager.scrollToPositionWithOffset(listHEADER.get(index), 0);
            }
        }
    };

    /**
     * Rounded corners of 10 dp, a zero-width border and no oval crop, applied by Picasso to the
     * logo in setStoreDetail.
     */
    private Transformation transformation = new RoundedTransformationBuilder()
            .borderColor(Color.BLACK)
            .borderWidthDp(0)
            .cornerRadiusDp(10)
            .oval(false)
            .build();

    /**
     * Builds the discount banner in lnOff from the branch's order-discount rules.
     * mergeOrderDiscountRules first returns a code saying which rules can share one line; each
     * rule then yields one text, or none when another rule already stands for it, and texts of
     * active, unarchived, unexpired rules become centred white TextViews.
     */
    private void checkOrderDiscount() {
        if (branch != null) {
            if (branch.getOrderDiscountRules() != null && branch.getOrderDiscountRules().size() > 0) {
                // Computed once for all rules, so the same code decides the wording of every rule
                // in the loop.
                int checkflag = mergeOrderDiscountRules(branch.getOrderDiscountRules());
                Collection onTexts = new LinkedList();
                String onText;
                // Each flag marks that one line for its order type or payment type has been
                // written; the next rule of the same kind then gets empty text and is dropped.
                boolean deliveryFlag = false, collectionFlag = false, cashFlag = false, cardFlag = false;

                for (OrderDiscountRule rule : branch.getOrderDiscountRules()) {
                    int chargeMode = rule.getChargeMode();
                    String paymentType;
                    String orderType;
                    onText = "";
                    // Any payment type other than CASH is labelled as card, and any order type
                    // other than DELIVERY as collection.
                    if (rule.getPaymentType().equals("CASH")) {
                        paymentType = activity.getResources().getString(R.string.cash);
                    } else {
                        paymentType = activity.getResources().getString(R.string.card);
                    }

                    if (rule.getOrderType().equals("DELIVERY")) {
                        orderType = activity.getResources().getString(R.string.storeinfo_delivery);
                    } else {
                        orderType = activity.getResources().getString(R.string.storeinfo_collection);
                    }

                    if (checkflag == 0) {
                        if (chargeMode == 1) {
                            // chargeMode 1 shows the discount as an amount: discount,
                            // off_when_spend, the subtotal to reach, then order type and payment
                            // type joined by the and string; the amounts come out of
                            // Util.convertStringCurrencyFomatter with the company.
                            onText = Util.convertStringCurrencyFomatter(activity, activity.company, rule.getDiscount()) + " " + activity.getResources().getString(R.string.off_when_spend) + " " + Util.convertStringCurrencyFomatter(activity, activity.company, rule.getSubTotal()) + " " + orderType+ " " + activity.getResources().getString(R.string.and) + " " + paymentType;

                        } else if (chargeMode == 2) {
                            // chargeMode 2 treats the discount as a fraction and shows it as a
                            // percent: 0.15 becomes "15%", and 0.125 becomes 12.5, which
                            // Math.round turns into "13%". Other chargeMode values leave the text
                            // empty, so the rule is skipped.
                            onText = Math.round(rule.getDiscount().floatValue() * 100) + "%" + " " + activity.getResources().getString(R.string.off_when_spend) + " " + Util.convertStringCurrencyFomatter(activity, activity.company, rule.getSubTotal()) + " " + orderType + " " + activity.getResources().getString(R.string.and) + " " + paymentType;
                        }
                    } else if (checkflag == 1) {
                        // Code 1, the two delivery rules match: every non-delivery rule keeps the
                        // full text, while only the first delivery rule gets a line, without the
                        // payment type, since it stands for both.
                        if (!rule.getOrderType().equals("DELIVERY")) {
                            if (chargeMode == 1) {
                                onText = Util.convertStringCurrencyFomatter(activity, activity.company, rule.getDiscount()) + " " + activity.getResources().getString(R.string.off_when_spend) + " " + Util.convertStringCurrencyFomatter(activity, activity.company, rule.getSubTotal()) + " " + orderType + " " + activity.getResources().getString(R.string.and) + " " + paymentType;

                            } else if (chargeMode == 2) {
                                onText = Math.round(rule.getDiscount().floatValue() * 100) + "%" + " " + activity.getResources().getString(R.string.off_when_spend) + " " + Util.convertStringCurrencyFomatter(activity, activity.company, rule.getSubTotal()) + " " + orderType + " " + activity.getResources().getString(R.string.and) + " " + paymentType;
                            }
                        } else {
                            if (!deliveryFlag) {
                                deliveryFlag = true;

                                if (chargeMode == 1) {
                                    onText = Util.convertStringCurrencyFomatter(activity, activity.company, rule.getDiscount()) + " " + activity.getResources().getString(R.string.off_when_spend) + " " + Util.convertStringCurrencyFomatter(activity, activity.company, rule.getSubTotal()) + " " + orderType;

                                } else if (chargeMode == 2) {
                                    onText = Math.round(rule.getDiscount().floatValue() * 100) + "%" + " " + activity.getResources().getString(R.string.off_when_spend) + " " + Util.convertStringCurrencyFomatter(activity, activity.company, rule.getSubTotal()) + " " + orderType;
                                }
                            }
                        }

                    } else if (checkflag == 2) {
                        // Code 2 mirrors code 1 for collection: non-collection rules keep the full
                        // text and the first collection rule alone gets a line without the payment
                        // type.
                        if (!rule.getOrderType().equals("COLLECTION")) {
                            if (chargeMode == 1) {
                                onText = Util.convertStringCurrencyFomatter(activity, activity.company, rule.getDiscount()) + " " + activity.getResources().getString(R.string.off_when_spend) + " " + Util.convertStringCurrencyFomatter(activity, activity.company, rule.getSubTotal()) + " " + orderType+ " " + activity.getResources().getString(R.string.and) + " " + paymentType;

                            } else if (chargeMode == 2) {
                                onText = Math.round(rule.getDiscount().floatValue() * 100) + "%" + " " + activity.getResources().getString(R.string.off_when_spend) + " " + Util.convertStringCurrencyFomatter(activity, activity.company, rule.getSubTotal()) + " " + orderType + " " + activity.getResources().getString(R.string.and) + " " + paymentType;
                            }
                        } else {
                            if (!collectionFlag) {
                                collectionFlag = true;

                                if (chargeMode == 1) {
                                    onText = Util.convertStringCurrencyFomatter(activity, activity.company, rule.getDiscount()) + " " + activity.getResources().getString(R.string.off_when_spend) + " " + Util.convertStringCurrencyFomatter(activity, activity.company, rule.getSubTotal()) + " " + orderType;

                                } else if (chargeMode == 2) {
                                    onText = Math.round(rule.getDiscount().floatValue() * 100) + "%" + " " + activity.getResources().getString(R.string.off_when_spend) + " " + Util.convertStringCurrencyFomatter(activity, activity.company, rule.getSubTotal()) + " " + orderType;
                                }
                            }
                        }
                    } else if (checkflag == 3) {
                        // Code 3, both order types have a matching pair but the pairs differ: the
                        // first delivery rule and the first collection rule each get one line
                        // without payment type, and no other rule gets any.
                        if (rule.getOrderType().equals("DELIVERY")) {
                            if (!deliveryFlag) {
                                deliveryFlag = true;

                                if (chargeMode == 1) {
                                    onText = Util.convertStringCurrencyFomatter(activity, activity.company, rule.getDiscount()) + " " + activity.getResources().getString(R.string.off_when_spend) + " " + Util.convertStringCurrencyFomatter(activity, activity.company, rule.getSubTotal()) + " " + orderType;

                                } else if (chargeMode == 2) {
                                    onText = Math.round(rule.getDiscount().floatValue() * 100) + "%" + " " + activity.getResources().getString(R.string.off_when_spend) + " " + Util.convertStringCurrencyFomatter(activity, activity.company, rule.getSubTotal()) + " " + orderType;
                                }
                            }
                        }
                        if (rule.getOrderType().equals("COLLECTION")) {
                            if (!collectionFlag) {
                                collectionFlag = true;

                                if (chargeMode == 1) {
                                    onText = Util.convertStringCurrencyFomatter(activity, activity.company, rule.getDiscount()) + " " + activity.getResources().getString(R.string.off_when_spend) + " " + Util.convertStringCurrencyFomatter(activity, activity.company, rule.getSubTotal()) + " " + orderType;

                                } else if (chargeMode == 2) {
                                    onText = Math.round(rule.getDiscount().floatValue() * 100) + "%" + " " + activity.getResources().getString(R.string.off_when_spend) + " " + Util.convertStringCurrencyFomatter(activity, activity.company, rule.getSubTotal()) + " " + orderType;
                                }
                            }
                        }
                    } else if (checkflag == 4) {
                        // Code 4, all four rules agree: only the first rule seen gets a line,
                        // naming neither order type nor payment type; both flags then block every
                        // later rule.
                        if (!deliveryFlag && !collectionFlag) {
                            deliveryFlag = true;
                            collectionFlag = true;
                            if (chargeMode == 1) {
                                onText = Util.convertStringCurrencyFomatter(activity, activity.company, rule.getDiscount()) + " " + activity.getResources().getString(R.string.off_when_spend) + " " + Util.convertStringCurrencyFomatter(activity, activity.company, rule.getSubTotal());

                            } else if (chargeMode == 2) {
                                onText = Math.round(rule.getDiscount().floatValue() * 100) + "%" + " " + activity.getResources().getString(R.string.off_when_spend) + " " + Util.convertStringCurrencyFomatter(activity, activity.company, rule.getSubTotal());
                            }
                        }
                    } else if (checkflag == 5) {
                        // Code 5, nothing merged: each rule gets the full text with order type and
                        // payment type.
                        if (chargeMode == 1) {
                            onText = Util.convertStringCurrencyFomatter(activity, activity.company, rule.getDiscount()) + " " + activity.getResources().getString(R.string.off_when_spend) + " " + Util.convertStringCurrencyFomatter(activity, activity.company, rule.getSubTotal()) + " " + orderType+ " " + activity.getResources().getString(R.string.and) + " " + paymentType;

                        } else if (chargeMode == 2) {
                            onText = Math.round(rule.getDiscount().floatValue() * 100) + "%" + " " + activity.getResources().getString(R.string.off_when_spend) + " " + Util.convertStringCurrencyFomatter(activity, activity.company, rule.getSubTotal()) + " " + orderType + " " + activity.getResources().getString(R.string.and) + " " + paymentType;
                        }
                    } else if (checkflag == 6) {
                        // Code 6, the two cash rules match: the first CASH rule gets one line
                        // naming only the payment type, and every non-cash rule keeps the full
                        // text.
                        if (rule.getPaymentType().equals("CASH")) {
                            if (!cashFlag) {
                                cashFlag = true;
                                if (chargeMode == 1) {
                                    onText = Util.convertStringCurrencyFomatter(activity, activity.company, rule.getDiscount()) + " " + activity.getResources().getString(R.string.off_when_spend) + " " + Util.convertStringCurrencyFomatter(activity, activity.company, rule.getSubTotal()) + " " + paymentType;
                                } else if (chargeMode == 2) {
                                    onText = Math.round(rule.getDiscount().floatValue() * 100) + "%" + " " + activity.getResources().getString(R.string.off_when_spend) + " " + Util.convertStringCurrencyFomatter(activity, activity.company, rule.getSubTotal()) + " " + paymentType;
                                }
                            }
                        } else {
                            if (chargeMode == 1) {
                                onText = Util.convertStringCurrencyFomatter(activity, activity.company, rule.getDiscount()) + " " + activity.getResources().getString(R.string.off_when_spend) + " " + Util.convertStringCurrencyFomatter(activity, activity.company, rule.getSubTotal()) + " " + orderType + " " + activity.getResources().getString(R.string.and) + " " + paymentType;

                            } else if (chargeMode == 2) {
                                onText = Math.round(rule.getDiscount().floatValue() * 100) + "%" + " " + activity.getResources().getString(R.string.off_when_spend) + " " + Util.convertStringCurrencyFomatter(activity, activity.company, rule.getSubTotal()) + " " + orderType + " " + activity.getResources().getString(R.string.and) + " " + paymentType;
                            }
                        }
                    } else if (checkflag == 7) {
                        // Code 7, the two card rules match: non-card rules keep the full text and
                        // the first CARD rule gets one line naming only the payment type.
                        if (!rule.getPaymentType().equals("CARD")) {
                            if (chargeMode == 1) {
                                onText = Util.convertStringCurrencyFomatter(activity, activity.company, rule.getDiscount()) + " " + activity.getResources().getString(R.string.off_when_spend) + " " + Util.convertStringCurrencyFomatter(activity, activity.company, rule.getSubTotal()) + " " + orderType+ " " + activity.getResources().getString(R.string.and) + " " + paymentType;

                            } else if (chargeMode == 2) {
                                onText = Math.round(rule.getDiscount().floatValue() * 100) + "%" + " " + activity.getResources().getString(R.string.off_when_spend) + " " + Util.convertStringCurrencyFomatter(activity, activity.company, rule.getSubTotal()) + " " + orderType + " " + activity.getResources().getString(R.string.and) + " " + paymentType;
                            }
                        } else {
                            if (!cardFlag) {
                                cardFlag = true;

                                if (chargeMode == 1) {
                                    onText = Util.convertStringCurrencyFomatter(activity, activity.company, rule.getDiscount()) + " " + activity.getResources().getString(R.string.off_when_spend) + " " + Util.convertStringCurrencyFomatter(activity, activity.company, rule.getSubTotal()) + " " + paymentType;

                                } else if (chargeMode == 2) {
                                    onText = Math.round(rule.getDiscount().floatValue() * 100) + "%" + " " + activity.getResources().getString(R.string.off_when_spend) + " " + Util.convertStringCurrencyFomatter(activity, activity.company, rule.getSubTotal()) + " " + paymentType;
                                }
                            }
                        }
                    } else if (checkflag == 8) {
                        // Code 8, both payment types have a matching pair but the pairs differ:
                        // the first CASH and the first CARD rule each get one line naming the
                        // payment type, and other rules get none.
                        if (rule.getPaymentType().equals("CASH")) {
                            if (!cashFlag) {
                                cashFlag = true;

                                if (chargeMode == 1) {
                                    onText = Util.convertStringCurrencyFomatter(activity, activity.company, rule.getDiscount()) + " " + activity.getResources().getString(R.string.off_when_spend) + " " + Util.convertStringCurrencyFomatter(activity, activity.company, rule.getSubTotal()) + " " + paymentType;
                                } else if (chargeMode == 2) {
                                    onText = Math.round(rule.getDiscount().floatValue() * 100) + "%" + " " + activity.getResources().getString(R.string.off_when_spend) + " " + Util.convertStringCurrencyFomatter(activity, activity.company, rule.getSubTotal()) + " " + paymentType;
                                }
                            }
                        }
                        if (rule.getPaymentType().equals("CARD")) {
                            if (!cardFlag) {
                                cardFlag = true;
                                if (chargeMode == 1) {
                                    onText = Util.convertStringCurrencyFomatter(activity, activity.company, rule.getDiscount()) + " " + activity.getResources().getString(R.string.off_when_spend) + " " + Util.convertStringCurrencyFomatter(activity, activity.company, rule.getSubTotal()) + " " + paymentType;
                                } else if (chargeMode == 2) {
                                    onText = Math.round(rule.getDiscount().floatValue() * 100) + "%" + " " + activity.getResources().getString(R.string.off_when_spend) + " " + Util.convertStringCurrencyFomatter(activity, activity.company, rule.getSubTotal()) + " " + paymentType;
                                }
                            }
                        }
                    } else if (checkflag == 9) {
                        // Code 9, both pairs match each other too: the first rule seen gets one
                        // line with neither order type nor payment type.
                        if (!cashFlag && !cardFlag) {
                            cashFlag = true;
                            cardFlag = true;

                            if (chargeMode == 1) {
                                onText = Util.convertStringCurrencyFomatter(activity, activity.company, rule.getDiscount()) + " " + activity.getResources().getString(R.string.off_when_spend) + " " + Util.convertStringCurrencyFomatter(activity, activity.company, rule.getSubTotal());
                            } else if (chargeMode == 2) {
                                onText = Math.round(rule.getDiscount().floatValue() * 100) + "%" + " " + activity.getResources().getString(R.string.off_when_spend) + " " + Util.convertStringCurrencyFomatter(activity, activity.company, rule.getSubTotal());
                            }
                        }
                    }

                    // Only rules that produced text, are active and are not archived go on to the
                    // date check.
                    if (onText.length() > 0) {
                        if (rule.getActive() && !rule.getArchive()) {
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                            Date startDate = new Date();
                            Date nowDate = new Date();

                            try {
                                // startDate holds the expiry date, or today's date from DateUtil
                                // for the branch's time zone when the rule has none, both parsed
                                // as yyyy-MM-dd; if a parse throws, that variable keeps the
                                // current instant it was initialised with.
                                startDate = df.parse(rule.getExpiryDate() != null ? rule.getExpiryDate() : DateUtil.getCurrentDate(this.branch.getTimeZone()));
                                nowDate = df.parse(DateUtil.getCurrentDate(this.branch.getTimeZone()));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // A rule is shown through its expiry day inclusive: expiry equal to
                            // today compares as 0 and passes, and a rule with no expiry date
                            // normally passes since both sides are today.
                            if (startDate.compareTo(nowDate) >= 0) {
                                // When isUseOnceOnly is true the first_time string is appended to
                                // the text.
                                if (!rule.isUseOnceOnly()) {
                                    onTexts.add(onText);
                                } else {
                                    onTexts.add(onText + " " + activity.getResources().getString(R.string.first_time));
                                }
                            }
                        }
                    }
                }

                // Adds one TextView per text, skipping a text equal to the one right before it;
                // only neighbours are compared, so texts A, A, B, A give three views: A, B, A.
                for (int i = 0; i < onTexts.size(); i++) {
                    // Padding of 10 px top and bottom, set only when there is at least one text;
                    // an empty banner keeps the layout's padding.
                    lnOff.setPadding(0, 10, 0, 10);
                    if (i > 0) {
                        if (!onTexts.toArray()[i].equals(onTexts.toArray()[i - 1])) {
                            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            TextView tvOff = new TextView(activity);
                            tvOff.setLayoutParams(linearParams);
                            tvOff.setTextSize(14);
                            tvOff.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                            tvOff.setTextColor(activity.getResources().getColor(R.color.white));
                            tvOff.setText(onTexts.toArray()[i].toString());
                            lnOff.addView(tvOff);
                        }
                    } else {
                        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        TextView tvOff = new TextView(activity);
                        tvOff.setLayoutParams(linearParams);
                        tvOff.setTextSize(14);
                        tvOff.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        tvOff.setTextColor(activity.getResources().getColor(R.color.white));
                        tvOff.setText(onTexts.toArray()[i].toString());
                        lnOff.addView(tvOff);
                    }
                }
            }
        }
    }

    /**
     * Returns a code for checkOrderDiscount: 1 when there are exactly two delivery rules with
     * equal discount and subtotal, 2 for the same among collection rules, 3 when both pairs hold
     * but differ from each other, 4 when they also match across. Only if no order-type pair merged
     * are payment types tried: 5 means none merged, then 6, 7, 8 and 9 follow the same scheme for
     * cash and card.
     */
    private int mergeOrderDiscountRules(Collection<OrderDiscountRule> rules) {
        int result = 0;
        boolean checkflag = false;

        Collection orderDelivery = new LinkedList<OrderDiscountRule>();
        Collection orderCollection = new LinkedList<OrderDiscountRule>();
        Collection cash = new LinkedList<OrderDiscountRule>();
        Collection card = new LinkedList<OrderDiscountRule>();

        // Example: delivery rules for cash and card both 5 off at 20, collection rules for cash
        // and card both 3 off at 15: both order-type pairs merge, the first delivery and first
        // collection rules differ, so the result is 3.
        for (OrderDiscountRule rule : rules) {
            if (rule.getOrderType().equals("DELIVERY")) {
                orderDelivery.add(rule);
            }

            if (rule.getOrderType().equals("COLLECTION")) {
                orderCollection.add(rule);
            }
        }
        // Exactly two rules are needed; with one or three delivery rules nothing merges for that
        // type. Amounts compare through doubleValue, so 5 and 5.00 count as equal.
        if (orderDelivery.size() == 2) {
            OrderDiscountRule rule1 = (OrderDiscountRule) orderDelivery.toArray()[0];
            OrderDiscountRule rule2 = (OrderDiscountRule) orderDelivery.toArray()[1];

            if (rule1.getDiscount().doubleValue() == rule2.getDiscount().doubleValue() && rule1.getSubTotal().doubleValue() == rule2.getSubTotal().doubleValue()) {
                checkflag = true;
                result = 1;
            }
        }

        // A collection pair becomes code 3 when a delivery pair already merged, or code 4 when the
        // first delivery rule also matches the first collection rule in discount and subtotal;
        // otherwise it becomes code 2.
        if (orderCollection.size() == 2) {
            OrderDiscountRule rule1 = (OrderDiscountRule) orderCollection.toArray()[0];
            OrderDiscountRule rule2 = (OrderDiscountRule) orderCollection.toArray()[1];

            if (rule1.getDiscount().doubleValue() == rule2.getDiscount().doubleValue() && rule1.getSubTotal().doubleValue() == rule2.getSubTotal().doubleValue()) {
                if (checkflag) {
                    if (orderDelivery.size() == 2) {
                        OrderDiscountRule rule3 = (OrderDiscountRule) orderDelivery.toArray()[0];
                        OrderDiscountRule rule4 = (OrderDiscountRule) orderCollection.toArray()[0];

                        if (rule3.getDiscount().doubleValue() == rule4.getDiscount().doubleValue() && rule3.getSubTotal().doubleValue() == rule4.getSubTotal().doubleValue()) {
                            result = 4;
                        } else {
                            result = 3;
                        }
                    } else {
                        result = 3;
                    }
                } else {
                    checkflag = true;
                    result = 2;
                }
            }
        }
        // Payment types are grouped only when no order-type pair merged; result is 5 unless a cash
        // or card pair then matches.
        if (!checkflag) {
            result = 5;
            for (OrderDiscountRule rule : rules) {
                if (rule.getPaymentType().equals("CASH")) {
                    cash.add(rule);
                }

                if (rule.getPaymentType().equals("CARD")) {
                    card.add(rule);
                }
            }
            if (cash.size() == 2) {
                OrderDiscountRule rule1 = (OrderDiscountRule) cash.toArray()[0];
                OrderDiscountRule rule2 = (OrderDiscountRule) cash.toArray()[1];

                if (rule1.getDiscount().doubleValue() == rule2.getDiscount().doubleValue() && rule1.getSubTotal().doubleValue() == rule2.getSubTotal().doubleValue()) {
                    checkflag = true;
                    result = 6;
                }
            }

            // The card pair mirrors the collection pair: code 8 after a cash pair, or 9 when the
            // first cash and first card rules also agree; otherwise 7.
            if (card.size() == 2) {
                OrderDiscountRule rule1 = (OrderDiscountRule) card.toArray()[0];
                OrderDiscountRule rule2 = (OrderDiscountRule) card.toArray()[1];

                if (rule1.getDiscount().doubleValue() == rule2.getDiscount().doubleValue() && rule1.getSubTotal().doubleValue() == rule2.getSubTotal().doubleValue()) {
                    if (checkflag) {
                        if (cash.size() == 2) {
                            OrderDiscountRule rule3 = (OrderDiscountRule) cash.toArray()[0];
                            OrderDiscountRule rule4 = (OrderDiscountRule) card.toArray()[0];

                            if (rule3.getDiscount().doubleValue() == rule4.getDiscount().doubleValue() && rule3.getSubTotal().doubleValue() == rule4.getSubTotal().doubleValue()) {
                                result = 9;
                            } else {
                                result = 8;
                            }
                        } else {
                            result = 8;
                        }
                    } else {
                        result = 7;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Sets the open-status label from three Util.checkBranchStatus checks with precedence OPEN,
     * then PREORDER, then CLOSE, and the offline text when none is true.
     */
    private void getOpenStatuses() {
        boolean isOpen = Util.checkBranchStatus(branch, "OPEN");
        boolean isPreorder = Util.checkBranchStatus(branch, "PREORDER");
        boolean isNopreorder = Util.checkBranchStatus(branch, "CLOSE");

        if (isOpen) {
            tvIsOpen.setText(activity.getResources().getString(R.string.store_open));
            tvIsOpen.setTextColor(activity.getResources().getColor(R.color.open_retaurant));
        } else {
            if (isPreorder) {
                tvIsOpen.setText(activity.getResources().getString(R.string.pre_order));
                tvIsOpen.setTextColor(activity.getResources().getColor(R.color.pre_order_retaurant));
            } else if (isNopreorder) {
                tvIsOpen.setText(activity.getResources().getString(R.string.store_close));
                tvIsOpen.setTextColor(activity.getResources().getColor(R.color.closed_retaurant));
            } else {
                tvIsOpen.setText(activity.getResources().getString(R.string.store_offline));
                tvIsOpen.setTextColor(activity.getResources().getColor(R.color.offline_retaurant));
            }
        }
    }

    /**
     * Fills the header from branch and activity.company: order-type and payment icons, subtitle,
     * logo, name, rating and postcode, then starts findDeliveryZones for the known delivery-zone
     * types. It is called from onCreateView after init.
     */
    private void setStoreDetail() {
        if (branch != null) {
            getOpenStatuses();
        }

        if (this.branch != null && this.branch.getPaymentMethods() != null) {
            Collection<PaymentMethod> paymentMethods = this.branch.getPaymentMethods();
            // Distinct order types and payment types across the payment methods; an icon stays
            // only when its value appears in some method.
            ArrayList deliverys = new ArrayList();
            ArrayList paymentTypes = new ArrayList();

            for (int i = 0; i < paymentMethods.size(); i++) {
                PaymentMethod paymentMethod = (PaymentMethod) paymentMethods.toArray()[i];
                String orderType = paymentMethod.getOrderType();
                String paymentType = paymentMethod.getPaymentType();

                if (!deliverys.contains(orderType)) {
                    deliverys.add(orderType);
                }

                if (!paymentTypes.contains(paymentType)) {
                    paymentTypes.add(paymentType);
                }
            }

            if (!deliverys.contains("DELIVERY")) {
                imgDelivery.setVisibility(View.GONE);
            }

            if (!deliverys.contains("COLLECTION")) {
                imgCollection.setVisibility(View.GONE);
            }

            if (!paymentTypes.contains("CARD")) {
                imgCard.setVisibility(View.GONE);
            }

            if (!paymentTypes.contains("CASH")) {
                imgCash.setVisibility(View.GONE);
            }

            // Both lists are empty only when the branch has no payment methods, since each method
            // adds one value to each list, even a null one.
            if (deliverys.size() == 0 && paymentTypes.size() == 0) {
                viewPaymentMethod.setVisibility(View.GONE);
            }
        }

        // The buffer holds the subtitle: cuisine names for a PORTAL company, otherwise the
        // address.
        StringBuffer cuisineTypeBuffer = new StringBuffer();
        if (this.activity.company != null && this.branch != null && this.branch.getCuisineTypes() != null
                && this.activity.company.getCompanyType().equals("PORTAL")) {
            Collection<CuisineType> cuisineTypes = this.branch.getCuisineTypes();
            // Cuisine names are joined with ", " and no separator after the last.
            for (int i = 0; i < cuisineTypes.size(); i++) {
                cuisineTypeBuffer.append(((CuisineType) cuisineTypes.toArray()[i]).getName());
                if (i != cuisineTypes.size() - 1) {
                    cuisineTypeBuffer.append(", ");
                }
            }
        } else {
            if (this.branch != null && this.branch.getAddressLine2() != null && !this.branch.getAddressLine2().equals("")) {
                cuisineTypeBuffer.append(this.branch.getAddressLine1() + ", " + this.branch.getAddressLine2()
                        + ", " + this.branch.getPostCode());
            } else {
                if (this.branch != null && this.branch.getAddressLine1() != null && !this.branch.getAddressLine1().equals("")) {
                    cuisineTypeBuffer.append(this.branch.getAddressLine1() + ", " + this.branch.getPostCode());
                }
            }
        }

        // Companies of type RESTAURANT never show the logo; for others it shows only when the
        // branch has a non-empty logo URL, and stays as the layout set it when the URL is null.
        if (this.activity.company != null && this.activity.company.getCompanyType() != null && this.activity.company.getCompanyType().equals("RESTAURANT")) {
            imgLogo.setVisibility(View.GONE);
        } else {
            if (this.branch != null && this.branch.getLocationWebLogoUrl() != null) {
                String autoFitImageUrl = this.branch.getLocationWebLogoUrl();
                if (!autoFitImageUrl.isEmpty() && autoFitImageUrl.length() > 0) {
                    imgLogo.setVisibility(View.VISIBLE);
                    // Only the last path segment is used, as the Cloudinary public id:
                    // "a/b/logo.png" gives "logo.png".
                    String[] splitUrlArray = autoFitImageUrl.split("/");
                    String truncatedUrl = splitUrlArray[splitUrlArray.length-1];

                    // A secure Cloudinary URL with automatic quality and format; ResponsiveUrl
                    // with AUTO_FILL then generates the final URL for imgLogo and hands it to the
                    // callback, where Picasso loads it, fitted, with the rounded transformation
                    // and no_image as placeholder and error image.
                    Url url = MediaManager.get().url().secure(true).transformation(new com.cloudinary.Transformation().quality("auto").fetchFormat("auto")).publicId(truncatedUrl);
                    MediaManager.get().responsiveUrl(ResponsiveUrl.Preset.AUTO_FILL).generate(url, imgLogo, new ResponsiveUrl.Callback() {
                        @Override
                        public void onUrlReady(Url url) {
                            Picasso.get()
                                    .load(url.generate())
                                    .fit()
                                    .transform(transformation)
                                    .placeholder(R.drawable.no_image)
                                    .error(R.drawable.no_image)
                                    .into(imgLogo);
                        }
                    });

                } else {
                    imgLogo.setVisibility(View.GONE);
                }

            }
        }

        tvName.setText(this.branch != null && this.branch.getName() != null ? this.branch.getName() : "");
        tvAddress.setText(cuisineTypeBuffer);

        // The subtitle is hidden when neither cuisine names nor an address produced text.
        if (cuisineTypeBuffer.toString().equals("")) {
            tvAddress.setVisibility(View.GONE);
        }

        // Business mode replaces only the subtitle text; the visibility decided just above stays
        // as it is.
        if (isBusiness) {
            StringBuilder businessSubCategoryBuilder = new StringBuilder();
            if (this.branch != null && this.branch.getBusinessSubCategories() != null) {
                List<BusinessSubCategory> businessSubCategories = new LinkedList<>();
                for (BusinessSubCategory businessSubCategory : this.branch.getBusinessSubCategories()) {
                    if (!businessSubCategory.getName().equalsIgnoreCase("any")) {
                        // A subcategory is kept only if it is not "any" and businessCategory is
                        // non-null with a different name, compared ignoring case; with a null
                        // businessCategory the subtitle ends up empty.
                        if (businessCategory != null && !businessSubCategory.getName().equalsIgnoreCase(businessCategory.getName())) {
                            businessSubCategories.add(businessSubCategory);
                        }
                    }
                }
                for (int i = 0; i < businessSubCategories.size(); i++) {
                    businessSubCategoryBuilder.append(((BusinessSubCategory) businessSubCategories.toArray()[i]).getName());
                    if (i != businessSubCategories.size() - 1) {
                        businessSubCategoryBuilder.append(", ");
                    }
                }
            }
            tvAddress.setText(businessSubCategoryBuilder.toString());
        }

        // Both values are needed; either one null hides the whole reviews row.
        if (this.count != null && this.numberStar != null) {
            ratingBar.setRating(numberStar.floatValue());
            tvCountReviews.setText("(" + count + ")");
        } else {
            lnReviews.setVisibility(View.GONE);
        }

        StringBuffer postcodeBuffer = new StringBuffer();
        // Each known delivery-zone type fills or hides the postcode label and then calls
        // findDeliveryZones; any other type, or none, makes no delivery-zone request.
        if (this.activity.company != null && this.activity.company.getDeliveryZoneType() != null) {
            String text = "";
            // ZIPCODE2 shows only the outward part of the branch postcode, from
            // getOutCodeFromPostCode.
            if (this.activity.company.getDeliveryZoneType().equals("ZIPCODE2")) {
                text = getOutCodeFromPostCode(this.branch.getPostCode());
                postcodeBuffer.append(text);
                tvPostCode.setText(postcodeBuffer);
                findDeliveryZones();
            } else if (this.activity.company.getDeliveryZoneType().equals("CITYAREA")) {
                // CITYAREA has no postcode label.
                tvPostCode.setVisibility(View.GONE);

                findDeliveryZones();
            } else if (this.activity.company.getDeliveryZoneType().equals("ZIPCODE")) {
                // ZIPCODE and the polygon and radius types show the branch's full postcode.
                text = this.branch.getPostCode();
                postcodeBuffer.append(text);
                tvPostCode.setText(postcodeBuffer);

                findDeliveryZones();
            } else if (this.activity.company.getDeliveryZoneType().equals("CITYPOLYGON")) {
                text = this.branch.getPostCode();
                postcodeBuffer.append(text);
                tvPostCode.setText(postcodeBuffer);

                findDeliveryZones();
            } else if (this.activity.company.getDeliveryZoneType().equals("POLYGON")) {
                text = this.branch.getPostCode();
                postcodeBuffer.append(text);
                tvPostCode.setText(postcodeBuffer);

                findDeliveryZones();
            } else if (this.activity.company.getDeliveryZoneType().equals("RADIUS_KILOMETRES")) {
                text = this.branch.getPostCode();
                postcodeBuffer.append(text);
                tvPostCode.setText(postcodeBuffer);

                findDeliveryZones();
            } else if (this.activity.company.getDeliveryZoneType().equals("RADIUS_MILES")) {
                text = this.branch.getPostCode();
                postcodeBuffer.append(text);
                tvPostCode.setText(postcodeBuffer);

                findDeliveryZones();
            }
        }
    }

    /**
     * Looks up delivery zones for the branch and the location fields held by the activity, then
     * shows the chosen zone's fee and minimum order unless the order is for collection.
     */
    private void findDeliveryZones() {
        final DeliveryZoneService deliveryZoneService = new DeliveryZoneService();
        deliveryZoneService.setRestTemplate(new RestTemplate());
        AsyncTask<Void, Void, Collection<DeliveryZone>> task = new AsyncTask<Void, Void, Collection<DeliveryZone>>() {
            @Override
            protected Collection<DeliveryZone> doInBackground(Void... params) {
                try {
                    // Polygon and radius types query by the latitude and longitude from
                    // activity.latLngPicker, passed as strings.
                    if (activity.company.getDeliveryZoneType().equals("CITYPOLYGON") || activity.company.getDeliveryZoneType().equals("POLYGON") || activity.company.getDeliveryZoneType().equals("RADIUS_KILOMETRES") || activity.company.getDeliveryZoneType().equals("RADIUS_MILES")) {
                        return deliveryZoneService.findDeliveryZones(null, null, null, branch.getId(), null, String.valueOf(activity.latLngPicker.latitude), String.valueOf(activity.latLngPicker.longitude), null, null, null, null, null, null, null, null, null);
                    } else {
                        // ZIPCODE2 and ZIPCODE both send activity.postCode but in different
                        // argument positions; CITYAREA sends the activity's city and area, each
                        // null when not set.
                        if (activity.company.getDeliveryZoneType().equals("ZIPCODE2")) {
                            return deliveryZoneService.findDeliveryZones(null, null, null, branch.getId(), null, null, null, null, null, null, null, null, null, null, null, activity.postCode);
                        } else if (activity.company.getDeliveryZoneType().equals("CITYAREA")) {
                            return deliveryZoneService.findDeliveryZones(null, null, null, branch.getId(), null, null, null, activity.city != null ? activity.city.getCity() : null, null, null, null, activity.area != null ? activity.area.getArea() : null, null, null, null, null);
                        } else if (activity.company.getDeliveryZoneType().equals("ZIPCODE")) {
                            return deliveryZoneService.findDeliveryZones(null, null, null, branch.getId(), activity.postCode, null, null, null, null, null, null, null, null, null, null, null);
                        } else {
                            // Any other type sends no request; the callback then falls back to the
                            // branch's stored zones.
                            return null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Collection<DeliveryZone> deliveryZones) {
                // Choice of zone: for radius types the smallest radius, for other types the first
                // returned zone, and when the request failed or found nothing, the branch's first
                // stored zone if it has one.
                DeliveryZone deliveryZone = null;
                if (deliveryZones != null) {
                    if (deliveryZones.size() > 0) {
                        if (activity.company.getDeliveryZoneType().equals("RADIUS_KILOMETRES") || activity.company.getDeliveryZoneType().equals("RADIUS_MILES")) {
                            // Pick the zone with the smallest radius
                            deliveryZone = (DeliveryZone) deliveryZones.toArray()[0];
                            // If the first zone has no radius, the loop is skipped and that zone
                            // is kept; later zones without a radius are passed over. Example:
                            // radii 5, 3 and 8 leave the zone with radius 3.
                            BigDecimal minRadius = deliveryZone.getRadius();
                            if (minRadius != null) {
                                for (DeliveryZone deliveryZone2 : deliveryZones) {
                                    if (deliveryZone2.getRadius() != null) {
                                        if (deliveryZone2.getRadius().compareTo(minRadius) < 0) {
                                            minRadius = deliveryZone2.getRadius();
                                            deliveryZone = deliveryZone2;
                                        }
                                    }
                                }
                            }
                        } else {
                            deliveryZone = (DeliveryZone) deliveryZones.toArray()[0];
                        }
                    } else {
                        if (branch.getDeliveryZones() != null && branch.getDeliveryZones().size() > 0) {
                            deliveryZone = (DeliveryZone) branch.getDeliveryZones().toArray()[0];
                        }
                    }
                } else {
                    if (branch.getDeliveryZones() != null && branch.getDeliveryZones().size() > 0) {
                        deliveryZone = (DeliveryZone) branch.getDeliveryZones().toArray()[0];
                    }
                }
                // For a collection order, or with no zone at all, the minimum-order row is hidden
                // and the fee label is left unchanged.
                if (deliveryZone != null && !isOrderCollection) {
                    StringBuffer stringBuffer = new StringBuffer();
                    BigDecimal deliveryFee = deliveryZone.getDeliveryFee();
                    // compareTo rather than equals, so a fee of 0.00 also shows as FREE even
                    // though its scale differs from BigDecimal.ZERO.
                    stringBuffer.append(deliveryFee.compareTo(BigDecimal.ZERO) == 0 ? "FREE" : Util.convertStringCurrencyFomatter(activity, activity.company, deliveryFee));
                    tvDeliveryFee.setText(stringBuffer);

                    StringBuffer stringBuffer1 = new StringBuffer();
                    BigDecimal minimumDelivery = deliveryZone.getMinimumDelivery();
                    stringBuffer1.append(Util.convertStringCurrencyFomatter(activity, activity.company, minimumDelivery));
                    tvMinOrder.setText(stringBuffer1);
                    lnMinOrder.setVisibility(View.VISIBLE);
                } else {
                    lnMinOrder.setVisibility(View.GONE);
                }
            }
        };
        task.execute();
    }

    /**
     * Case-insensitive match on the zip code; the loop does not stop at a match, so the last
     * matching zone wins, and null means no match.
     */
    private DeliveryZone getDeliveryZone(Branch branch, String zipCode) {
        DeliveryZone deliveryZone = null;
        for (DeliveryZone dZone : branch.getDeliveryZones()) {
            if (dZone.getZipCode().toLowerCase().equals(zipCode.toLowerCase())) {
                deliveryZone = dZone;
            }
        }
        return deliveryZone;
    }

    /**
     * Same as the zip-code overload but matching area and city together, ignoring case; the last
     * match wins.
     */
    private DeliveryZone getDeliveryZone(Branch branch, String city, String area) {
        DeliveryZone deliveryZone = null;
        for (DeliveryZone dZone : branch.getDeliveryZones()) {
            if (dZone.getArea().toLowerCase().equals(area.toLowerCase()) && dZone.getCity().toLowerCase().equals(city.toLowerCase())) {
                deliveryZone = dZone;
            }
        }
        return deliveryZone;
    }

    /**
     * Returns the fee text for a zip code given as two parts: the first zone matching both parts,
     * ignoring case, else the first matching only the first part.
     */
    private String getDeliveryCharge(String zipCode1, String zipCode2, Collection<DeliveryZone> deliveryZones) {
        BigDecimal deliveryCharge = BigDecimal.ZERO;
        boolean existInTwoZipCodes = false;

        for (DeliveryZone dZone : deliveryZones) {
            String szipCode1 = dZone.getFirstPartZipCode();
            String szipCode2 = dZone.getSecondPartZipCode();

            if (szipCode1.toLowerCase().equals(zipCode1.toLowerCase()) && szipCode2.toLowerCase().equals(zipCode2.toLowerCase())) {
                existInTwoZipCodes = true;

                deliveryCharge = dZone.getDeliveryFee();
                break;
            }
        }

        // Fall back to a zone matching only the first part of the zip code
        if (!existInTwoZipCodes) {
            for (DeliveryZone dZone : deliveryZones) {
                String szipCode1 = dZone.getFirstPartZipCode();
                if (szipCode1.toLowerCase().equals(zipCode1.toLowerCase())) {
                    deliveryCharge = dZone.getDeliveryFee();
                    break;
                }
            }
        }

        // No match in either pass leaves deliveryCharge at zero, which also shows as FREE.
        String strDeliveryCharge = "";
        if (deliveryCharge.compareTo(BigDecimal.ZERO) == 0) {
            strDeliveryCharge = "FREE";
        } else {
            strDeliveryCharge = Util.convertStringCurrencyFomatter(activity, activity.company, deliveryCharge);
        }
        return strDeliveryCharge;
    }

    /**
     * Drops the last three characters, then all spaces: "XY12 3ZZ" gives "XY12". A postcode of
     * exactly three characters gives an empty string, and so does null or empty input.
     */
    private String getOutCodeFromPostCode(String postCode) {
        String outCode = "";
        if (postCode != null && !postCode.equals("")) {
            if (postCode.length() >= 3) {
                outCode = postCode.substring(0, postCode.length() - 3).replace(" ", "");
            }
        }
        return outCode;
    }

    private String getSecondPartCodeFromPostCode(String postCode) {
        String second = "";
        if (postCode != null && !postCode.equals("")) {
            // Removes spaces and takes the single character at index 3: "XY12 3ZZ" becomes
            // "XY123ZZ" and gives "2". Fewer than four non-space characters make substring throw
            // StringIndexOutOfBoundsException.
            second = postCode.replace(" ", "").substring(3, 4).replace(" ", "");
        }
        return second;
    }

    /**
     * Shows the basket row with a badge holding the total item quantity and the cart value from
     * activity.shoppingCart, or hides the row when the quantity sum is zero; it reads the cart
     * afresh each time it runs.
     */
    public void setBasket() {
        int quantity = 0;
        // Quantities are summed over order items, so two lines of 2 and 3 show a badge of 5.
        for (OrderItem orderItem : this.activity.shoppingCart.getItems()) {
            quantity += orderItem.getQuantity();
        }

        if (quantity != 0) {
            lnBasket.setVisibility(View.VISIBLE);
            basketBadgeView.setBadgeValue(quantity).setBadgeOvalAfterFirst(true).setBadgeTextSize(12).setBadgeTextFont(tvBasket.getTypeface()).setBadgePosition(1).setShowCounter(true).setBadgePadding(1);
            tvBasket.setText(Util.convertStringCurrencyFomatter(activity, activity.company, this.activity.shoppingCart.getValue()));

        } else {
            lnBasket.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every view field from the inflated layout and registers this dialog as click
     * listener on the menu row, back, basket and info views; the methods that touch views assume
     * it has run.
     */
    private void init(View v) {
        frTitle = (FrameLayout) v.findViewById(R.id.fr_title);
        imgLogo = (ImageView) v.findViewById(R.id.img_picture);
        imgDelivery = (ImageView) v.findViewById(R.id.img_delivery);
        imgCollection = (ImageView) v.findViewById(R.id.img_collection);
        imgCard = (ImageView) v.findViewById(R.id.img_card);
        imgCash = (ImageView) v.findViewById(R.id.img_cash);
        viewPaymentMethod = v.findViewById(R.id.view_paymentMethod);
        tvName = (TextView) v.findViewById(R.id.tv_name);
        tvAddress = (TextView) v.findViewById(R.id.tv_address);
        tvDeliveryFee = (TextView) v.findViewById(R.id.tv_delivery_fee);
        tvMinOrder = (TextView) v.findViewById(R.id.tv_min_order);
        tvPostCode = (TextView) v.findViewById(R.id.tv_post_code);
        tvIsOpen = (TextView) v.findViewById(R.id.tv_is_open);
        imgBack = (ImageView) v.findViewById(R.id.img_back);
        imgInfo = (ImageView) v.findViewById(R.id.img_info);
        tvBasket = (TextView) v.findViewById(R.id.tv_basket);
        lnBasket = (LinearLayout) v.findViewById(R.id.ln_basket);
        basketBadgeView = (ImageBadgeView) v.findViewById(R.id.ibv_basket);
        lnOff = (LinearLayout) v.findViewById(R.id.ln_off);
        lnDeliveryFee = (LinearLayout) v.findViewById(R.id.ln_delivery_fee);
        lnMinOrder = (LinearLayout) v.findViewById(R.id.ln_min_order);
        lnReviews = (LinearLayout) v.findViewById(R.id.ln_reviews);
        ratingBar = (RatingBar) v.findViewById(R.id.rate_num_star);
        tvCountReviews = (TextView) v.findViewById(R.id.tv_count_reviews);

        mTabView = v.findViewById(R.id.tab_view);
        lnRecyclerView = (LinearLayout) v.findViewById(R.id.ln_recyclerView);
        scrollView = (NestedScrollView) v.findViewById(R.id.scroll_view);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);

        lnMenus = (LinearLayout) v.findViewById(R.id.ln_menus);
        tvMenu = (TextView) v.findViewById(R.id.tv_menu);
        spinMenus = (Spinner) v.findViewById(R.id.spin_menu);
        vMenus = v.findViewById(R.id.view_menus);

        lnMenus.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        lnBasket.setOnClickListener(this);
        imgInfo.setOnClickListener(this);
    }

    /**
     * Spinner listener: position i selects strMenus[i] for the label and the i-th element of menus
     * for loading, which holds because createGroupListMoreMenu fills both in the same order.
     */
    public class eventSpinMenu implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            tvMenu.setText("");
            tvMenu.setText(strMenus[i]);
            // Each selection reloads the whole menu and rebuilds tabs and list.
            findMenuByID((Menu) menus.toArray()[i]);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    @Override
    public void onClick(View view) {
        if (view == imgBack) {
            dismiss();

        } else if (view == lnBasket) {
            // The basket and info dialogs are children of this fragment, shown through
            // getChildFragmentManager.
            new BasketDialog(activity.shoppingCart).show(getChildFragmentManager(), "");

        } else if (view == imgInfo) {
            new InfoDialog(branch, count, numberStar).show(getChildFragmentManager(), "");
            // The info button is off for 2500 ms after a tap, so a second tap in that time opens
            // no second InfoDialog.
            imgInfo.setEnabled(false);
            imgInfo.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgInfo.setEnabled(true);
                }
            }, 2500);

        } else if (view == lnMenus) {
            // Tapping the menu row opens the spinner's dropdown.
            spinMenus.performClick();
        }
    }

    /**
     * Returns the static list itself, not a copy; it changes as dialogs are created and destroyed.
     */
    public static List<MenuDialog> getInstances() {
        return instances;
    }

    /**
     * Fetches one product by id behind a non-cancelable progress dialog and opens AddItemDialog
     * for it as a child of this fragment.
     */
    private void getProductMenu(final int productId) {
        mProgressBar = new ProgressDialog(getActivity());
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(activity.getResources().getString(R.string.alert_waiting));
        mProgressBar.show();

        final ProductService productService = new ProductService();
        productService.setRestTemplate(new RestTemplate());
        AsyncTask<Void, Void, Product> task = new AsyncTask<Void, Void, Product>() {
            @Override
            protected Product doInBackground(Void... params) {
                try {
                    return productService.findProductByProductId(productId);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Product product) {
                // If the dialog has been removed, the result is dropped and the progress dialog
                // is left open.
                if (!isAdded()) {
                    return;
                } else {
                    if (product != null) {
                        mProgressBar.cancel();

                        AddItemDialog dialog = new AddItemDialog(menu, 0, 0, null, product);
                        // commitAllowingStateLoss lets the transaction go through even after the
                        // fragment's state has been saved, where commit would throw; the
                        // transaction may then be lost if that state is restored.
                        getChildFragmentManager().beginTransaction().add(dialog, "").commitAllowingStateLoss();

                    } else {
                        mProgressBar.cancel();
                        Toast.makeText(getActivity(), "Reponse Error", Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
        task.execute();
    }

    /**
     * Converts density-independent pixels to pixels with the display metrics, rounded: 10 dp at
     * density 2.0 gives 20 px.
     */
    private int dpToPx(int dp) {
        Resources r = activity.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
}
