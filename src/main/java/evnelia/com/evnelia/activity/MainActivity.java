/*
 * Home screen that loads the company once, then routes taps to store and business searches, store
 * listings, the basket and account dialogs. Each network call runs in an AsyncTask's background
 * method, and its onPostExecute updates views on the main thread. The company, branch, basket,
 * customer and picked position live in public fields that other classes can read and write, so
 * they act as shared state for the whole ordering flow. onClick ignores every tap until
 * loadCompany has stored a company. At start, login state is read from the "customer" preference
 * and the postcode and position from POST_CODE and LAT_LONG.
 */
package evnelia.com.evnelia.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cloudinary.android.MediaManager;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.ordertiger.R;
import com.selnenix.core.model.Area;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.BusinessCategory;
import com.selnenix.core.model.BusinessSubCategory;
import com.selnenix.core.model.City;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.ShoppingCart;
import com.selnenix.core.service.api.v1.BranchService;
import com.selnenix.core.service.api.v1.BusinessCategoryService;
import com.selnenix.core.service.api.v1.BusinessSubCategoryService;
import com.selnenix.core.service.api.v1.CompanyService;
import com.selnenix.evnelia.util.Constants;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import evnelia.com.evnelia.dialog.BasketDialog;
import evnelia.com.evnelia.dialog.BusinessSubCategoryDialog;
import evnelia.com.evnelia.dialog.ChangePasswordDialog;
import evnelia.com.evnelia.dialog.DeleteAccountDialog;
import evnelia.com.evnelia.dialog.LoginDialog;
import evnelia.com.evnelia.dialog.MenuDialog;
import evnelia.com.evnelia.dialog.NewCheckOutDialog;
import evnelia.com.evnelia.dialog.NewSelectStoreGeoLocationDialog;
import evnelia.com.evnelia.dialog.OrderHistoryDialog;
import evnelia.com.evnelia.dialog.UserInfoDialog;
import evnelia.com.evnelia.listener.AddItemListener;
import evnelia.com.evnelia.placepicker.SearchPlaceNoGeoActivity;
import evnelia.com.evnelia.placepicker.SearchPlaceNoGeoBusinessActivity;
import evnelia.com.evnelia.util.Util;

/**
 * The app's only screen host: loads the company, keeps the basket and the logged-in customer, and
 * opens the full-screen dialogs.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Every created activity not yet destroyed: onCreate adds it and onDestroy removes it, so the
     * list holds several entries only while several instances are alive, for example during
     * recreation.
     */
    private static List<MainActivity> instances = new ArrayList<MainActivity>();
    /**
     * Request code that pairs openBusinessSearch with its answer in onActivityResult; any other
     * code is ignored there.
     */
    private static final int REQUEST_BUSINESS_ADDRESS = 44;

    public Company company;
    public Branch branch;
    /**
     * -1 means no branch chosen yet; openMenuScreen sets it from the opened branch, and setBasket
     * sets it while the basket has items.
     */
    public int branchId = -1;
    /**
     * Id of the branch the basket belongs to, or -1 while the basket is empty; setBasket keeps it
     * in step with the cart.
     */
    public int branchIdMenu = -1;
    /**
     * Shared with the basket and checkout dialogs as this same instance; clearAllBasket replaces
     * it rather than emptying it.
     */
    public ShoppingCart shoppingCart = new ShoppingCart();
    public Customer customer;
    public boolean isLogin = false;
    /**
     * Set once the company arrives; it decides whether the find button opens the business search
     * or the postcode store search.
     */
    public boolean isBusiness = false;
    public int intLanguage = 1;
    /**
     * Filled from the "languageCountry" preference in onCreate; it stays empty when none has been
     * saved.
     */
    public String languageCountry = "";
    /**
     * Null until the postcode search saves POST_CODE; resetSectionDataZipcode2NoGeo reloads it.
     */
    public String postCode;
    public City city;
    public Area area;
    /**
     * The last picked position: from LAT_LONG at start, then from openStoreListing or the business
     * address search. businessSearchParams needs it to be non-null.
     */
    public LatLng latLngPicker;
    public String storeSearchMapService = "zipcode2_no_geo";
    public boolean storeSearchPinMyLocation = false;

    private TextView tvCompanyName, tvBasket;
    private Button btnFindStores, btnCollection;
    private LinearLayout lnBusinessCategories;
    private Button btnLogin, btnAccountDetails, btnChangePassword, btnDeleteAccount, btnOrderHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_main);
        // Paired with the removal in onDestroy, so getInstances lists this activity while it
        // lives.
        instances.add(this);
        tvCompanyName = findViewById(R.id.tv_company_name);
        tvBasket = findViewById(R.id.tv_basket);
        btnFindStores = findViewById(R.id.btn_find_stores);
        btnCollection = findViewById(R.id.btn_collection);
        lnBusinessCategories = findViewById(R.id.ln_business_categories);
        // Every button shares the one onClick, which tells them apart by identity, not by id.
        btnFindStores.setOnClickListener(this);
        btnCollection.setOnClickListener(this);
        tvBasket.setOnClickListener(this);
        btnLogin = findViewById(R.id.btn_login);
        btnAccountDetails = findViewById(R.id.btn_account_details);
        btnChangePassword = findViewById(R.id.btn_change_password);
        btnDeleteAccount = findViewById(R.id.btn_delete_account);
        btnOrderHistory = findViewById(R.id.btn_order_history);
        btnLogin.setOnClickListener(this);
        btnAccountDetails.setOnClickListener(this);
        btnChangePassword.setOnClickListener(this);
        btnDeleteAccount.setOnClickListener(this);
        btnOrderHistory.setOnClickListener(this);

        try {
            Map<String, String> config = new HashMap<String, String>();
            config.put("cloud_name", getString(R.string.cloudinary_cloud_name));
            // MediaManager is process-wide, configured here only with the cloud name taken from
            // resources.
            MediaManager.init(this, config);
        } catch (IllegalStateException e) {
            // Already initialised by an earlier instance of this activity.
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Read before the company loads; an empty string means no language has been saved.
        languageCountry = prefs.getString("languageCountry", "");
        // Needs the login buttons found above, because it sets their visibility from the stored
        // customer.
        setUserDetail();
        // Restores the postcode and position before any search, so a search started later begins
        // from the last saved place.
        resetSectionDataZipcode2NoGeo();
        // Started last, so the views and the restored state already exist when its result arrives
        // on the main thread.
        loadCompany();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this activity from the static list so getInstances no longer returns a destroyed
        // screen.
        instances.remove(this);
    }

    /**
     * Fetches the company by Constants.COMPANY_ID off the main thread; any exception is printed
     * and turned into a null result.
     */
    private void loadCompany() {
        new AsyncTask<Void, Void, Company>() {
            @Override
            protected Company doInBackground(Void... voids) {
                CompanyService companyService = new CompanyService();
                // Each task builds its own service and gives it a new RestTemplate; no client is
                // shared between tasks.
                companyService.setRestTemplate(new RestTemplate());
                try {
                    return companyService.findCompanyByID(Constants.COMPANY_ID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Company result) {
                // Null means the request threw; company then stays null, so onClick keeps ignoring
                // every tap.
                if (result == null) {
                    Toast.makeText(MainActivity.this, "Response Error", Toast.LENGTH_SHORT).show();
                    return;
                }
                company = result;
                tvCompanyName.setText(company.getName());
                // Types other than the food ones (RESTAURANT and the *PORTAL types) list
                // businesses by category, near an address picked with autocomplete.
                isBusiness = company.getCompanyType() != null && !company.getCompanyType().equals("RESTAURANT")
                        && !company.getCompanyType().endsWith("PORTAL");
                // Example: type RESTAURANT or FOOD_PORTAL gives false and keeps the store label;
                // type SHOP gives true and relabels the button; a null type gives false.
                if (isBusiness) btnFindStores.setText(R.string.home_find_businesses);
                // The collection button appears only once a company exists, since
                // openOrderCollection reads the company's delivery zone type.
                btnCollection.setVisibility(View.VISIBLE);
                // The first basket refresh waits for the company because the currency formatter is
                // given the company.
                setBasket();
            }
        }.execute();
    }

    @Override
    public void onClick(View view) {
        // Every branch below reads company, so taps made before it loads do nothing at all.
        if (company == null) return;
        // The business test must come first: the plain find-stores branch below matches the same
        // button in both modes.
        if (view == btnFindStores && isBusiness) {
            openBusinessSearch();
        } else if (view == btnFindStores) {
            openStoreSearch();
        } else if (view == btnCollection) {
            openOrderCollection();
        } else if (view == tvBasket) {
            // The dialog receives this cart instance itself, not a copy.
            new BasketDialog(shoppingCart).show(getSupportFragmentManager(), "basket_dialog");
        } else if (view == btnLogin) {
            new LoginDialog(false).show(getSupportFragmentManager(), "login");
        } else if (view == btnAccountDetails) {
            // The account entries are shown only while logged in, so customer is normally set when
            // this runs.
            new UserInfoDialog(customer).show(getSupportFragmentManager(), "user_info");
        } else if (view == btnChangePassword) {
            new ChangePasswordDialog(branch, customer).show(getSupportFragmentManager(), "change_password");
        } else if (view == btnDeleteAccount) {
            new DeleteAccountDialog(customer).show(getSupportFragmentManager(), "delete_account");
        } else if (view == btnOrderHistory) {
            new OrderHistoryDialog(customer, false).show(getSupportFragmentManager(), "order_history");
        }
    }

    /**
     * Works out which branch the basket belongs to and redraws the basket bar. An empty cart
     * resets branchIdMenu to -1. A non-empty cart with a branch set puts that branch's id into
     * both branchIdMenu and branchId. With no branch, both stay as they were.
     */
    public void setBasket() {
        // A basket holds the chosen store's items, wherever its menu was opened from.
        if (shoppingCart.getItemCount() == 0) branchIdMenu = -1;
        else if (branch != null) branchIdMenu = branchId = branch.getId();
        // Example: one line of 2 x 5.00 and one of 1 x 3.00 shows count 2 (lines, not units) and
        // value 13.00 in the company's currency; company must already be loaded.
        tvBasket.setText(getString(R.string.basket_bar, shoppingCart.getItemCount(),
                Util.convertStringCurrencyFomatter(this, company, shoppingCart.getValue())));
    }

    /**
     * The callers pass the branch's review count and average score, and whether the order is for
     * collection.
     */
    public void openMenuScreen(Branch branch, Integer reviewCount, Double averageReviewScore, boolean isOrderCollection) {
        // Stored before the dialog opens, so setBasket, change password and checkout use this
        // branch.
        this.branch = branch;
        // Set at once, not only when items are added, so branchId follows the menu being viewed.
        branchId = branch.getId();
        MenuDialog menuDialog = new MenuDialog(branch, reviewCount, averageReviewScore, isOrderCollection, isBusiness, null);
        // commitAllowingStateLoss adds the dialog even after the activity has saved its state,
        // where show() would throw; if state is then restored, the dialog may be lost.
        getSupportFragmentManager().beginTransaction().add(menuDialog, "store_dialog").commitAllowingStateLoss();
    }

    public void openStoreListing(LatLng latLng) {
        // Kept so that a later business search opens at this position; it is passed as the LATLNG
        // extra.
        latLngPicker = latLng;
        // Opens the listing from a position, unlike openOrderCollection, which hands over
        // already-fetched branches.
        new NewSelectStoreGeoLocationDialog(latLng).show(getSupportFragmentManager(), "select_store_dialog");
    }

    /**
     * Shows the company's branches as the store choice for collection, fetched by delivery zone
     * type as SearchPlaceNoGeoActivity does.
     */
    public void openOrderCollection() {
        // Public, and it reads company on the background thread; the button path reaches it only
        // after the company has loaded.
        new AsyncTask<Void, Void, Collection<Branch>>() {
            @Override
            protected Collection<Branch> doInBackground(Void... voids) {
                BranchService branchService = new BranchService();
                branchService.setRestTemplate(new RestTemplate());
                try {
                    // Searches by the company's delivery zone type with blank search strings and
                    // the fixed arguments 15 and 0.
                    return branchService.getBranchesWithDeliveryZoneType(company.getDeliveryZoneType(), "", "", "", "", Constants.COMPANY_ID, 15, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Collection<Branch> branches) {
                // No dialog is opened for an activity that is already finishing, such as one
                // closed while the request ran.
                if (isFinishing()) return;
                if (branches == null) {
                    Toast.makeText(MainActivity.this, "Response Error", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Hands the fetched branches to the listing dialog directly.
                new NewSelectStoreGeoLocationDialog(branches, true).show(getSupportFragmentManager(), "select_store_dialog");
            }
        }.execute();
    }

    /**
     * Starts the postcode search; its collection and curb-side buttons show when any of the
     * company's branches has that service active.
     */
    private void openStoreSearch() {
        new AsyncTask<Void, Void, Collection<Branch>>() {
            @Override
            protected Collection<Branch> doInBackground(Void... voids) {
                BranchService branchService = new BranchService();
                branchService.setRestTemplate(new RestTemplate());
                try {
                    // Fetches every branch of the company by company type, only to learn which
                    // order types are active anywhere.
                    return branchService.findBranchesByCompanyId(Constants.COMPANY_ID, company.getCompanyType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Collection<Branch> branches) {
                // Stops here if the activity closed while the request ran, so no new screen starts
                // from it.
                if (isFinishing()) return;
                // Each flag is an OR over all branches: one branch with COLLECTION active is
                // enough to set hasCollection. A failed fetch leaves both false but still opens
                // the search.
                boolean hasCollection = false, hasCurbSide = false;
                if (branches != null) {
                    for (Branch b : branches) {
                        hasCollection |= Util.checkOrderTypeActive(b, "COLLECTION");
                        hasCurbSide |= Util.checkOrderTypeActive(b, "CURB-SIDE");
                    }
                }
                Intent intent = new Intent(MainActivity.this, SearchPlaceNoGeoActivity.class);
                // The company travels as Gson JSON, so the receiving screen has to parse it back
                // into a Company.
                intent.putExtra("COMPANY", new Gson().toJson(company));
                intent.putExtra("HAS_COLLECTION", hasCollection);
                intent.putExtra("HAS_CURB_SIDE", hasCurbSide);
                startActivity(intent);
            }
        }.execute();
    }

    /**
     * Business mode: the address search answers with the picked position (onActivityResult).
     */
    private void openBusinessSearch() {
        Intent intent = new Intent(this, SearchPlaceNoGeoBusinessActivity.class);
        intent.putExtra("COMPANY", new Gson().toJson(company));
        // May be null when no position has been picked yet.
        intent.putExtra("LATLNG", latLngPicker);
        intent.putExtra("TYPE", company.getCompanyType());
        // A company without a locale sends a null country code.
        intent.putExtra("COUNTRY_CODE", company.getCompanyLocale() == null ? null : company.getCompanyLocale().getCountry());
        // The picked position comes back in onActivityResult under REQUEST_BUSINESS_ADDRESS.
        startActivityForResult(intent, REQUEST_BUSINESS_ADDRESS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed: other requests and cancelled searches must not replace the
        // position or reload the categories.
        if (requestCode == REQUEST_BUSINESS_ADDRESS && resultCode == RESULT_OK) {
            // Overwrites the picked position before the category load, which reads it through
            // businessSearchParams.
            latLngPicker = data.getParcelableExtra("DATA");
            loadBusinessCategories();
        }
    }

    /**
     * One home entry per business category serving the picked position; an entry opens that
     * category's sub-category grid.
     */
    private void loadBusinessCategories() {
        // The parameters are built on the main thread before the task starts, capturing the
        // company and position as they are at this moment.
        final MultiValueMap<String, String> datas = businessSearchParams();
        new AsyncTask<Void, Void, List<BusinessCategory>>() {
            @Override
            protected List<BusinessCategory> doInBackground(Void... voids) {
                BusinessCategoryService businessCategoryService = new BusinessCategoryService();
                businessCategoryService.setRestTemplate(new RestTemplate());
                try {
                    // A thrown exception is printed and becomes null, which onPostExecute reports
                    // as a response error.
                    return businessCategoryService.findBusinessCategories(datas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<BusinessCategory> categories) {
                if (isFinishing()) return;
                if (categories == null) {
                    Toast.makeText(MainActivity.this, "Response Error", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Sorts in place by BusinessCategory's natural order, which the compiler requires
                // to be Comparable.
                Collections.sort(categories);
                // Clears the previous entries so that a new address replaces the list rather than
                // adding to it.
                lnBusinessCategories.removeAllViews();
                // category is final so that each button's click listener captures its own entry.
                for (final BusinessCategory category : categories) {
                    Button button = new Button(MainActivity.this);
                    button.setText(category.getName());
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openBusinessSubCategories(category);
                        }
                    });
                    lnBusinessCategories.addView(button);
                }
            }
        }.execute();
    }

    private void openBusinessSubCategories(final BusinessCategory category) {
        // A fresh map on each call, so the added category id never carries over into later
        // searches.
        final MultiValueMap<String, String> datas = businessSearchParams();
        // Example: category id 7 appends businessCategoryID=7 after companyID, latitude, longitude
        // and type.
        datas.add("businessCategoryID", category.getId().toString());
        new AsyncTask<Void, Void, List<BusinessSubCategory>>() {
            @Override
            protected List<BusinessSubCategory> doInBackground(Void... voids) {
                BusinessSubCategoryService businessSubCategoryService = new BusinessSubCategoryService();
                businessSubCategoryService.setRestTemplate(new RestTemplate());
                try {
                    return businessSubCategoryService.findBusinessSubCategories(datas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<BusinessSubCategory> subCategories) {
                if (isFinishing()) return;
                if (subCategories == null) {
                    Toast.makeText(MainActivity.this, "Response Error", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog receives the picked position too, so its results stay tied to the
                // same place.
                new BusinessSubCategoryDialog(category, subCategories, latLngPicker).show(getSupportFragmentManager(), "business_dialog");
            }
        }.execute();
    }

    /** The query FiltersCategoryBusinessDialog sends: the company and the picked position. */
    private MultiValueMap<String, String> businessSearchParams() {
        // LinkedMultiValueMap keeps insertion order, so the keys go out as companyID, latitude,
        // longitude, then type.
        MultiValueMap<String, String> datas = new LinkedMultiValueMap<>();
        datas.add("companyID", company.getId().toString());
        // latLngPicker must be non-null here or this throws NullPointerException; company must be
        // loaded as well.
        datas.add("latitude", String.valueOf(latLngPicker.latitude));
        datas.add("longitude", String.valueOf(latLngPicker.longitude));
        datas.add("type", company.getDeliveryZoneType());
        return datas;
    }

    /**
     * Reads the postcode and position that the postcode search keeps (preferences POST_CODE and
     * LAT_LONG), at start and after each search; the menu's delivery zone lookup reads them from
     * these fields.
     */
    public void resetSectionDataZipcode2NoGeo() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        postCode = prefs.getString("POST_CODE", null);
        String latLong = prefs.getString("LAT_LONG", null);
        // The position is stored as Gson JSON of a LatLng; a missing key gives null rather than a
        // default place.
        latLngPicker = latLong == null ? null : new Gson().fromJson(latLong, LatLng.class);
    }

    public void openCheckout() {
        // branch and customer are null if no menu has been opened or no one is logged in; the
        // dialog gets the live cart.
        new NewCheckOutDialog(company, branch, customer, shoppingCart, false, false).show(getSupportFragmentManager(), "checkout_dialog");
    }

    public void clearAllBasket() {
        // A new cart replaces the old one rather than emptying it, so anything still holding the
        // old instance keeps its items.
        shoppingCart = new ShoppingCart();
        // Asks the shared AddItemListener to refresh the basket display after the swap.
        AddItemListener.getIntance().setBasket();
    }

    /**
     * Marks the customer as logged in and keeps it under the "customer" preference, where
     * setUserDetail re-reads it.
     */
    public void updateNavigationViewIsLogin(Branch branch, Customer customer) {
        // commit writes synchronously, so setUserDetail can read the customer back as soon as this
        // returns.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("customer", new Gson().toJson(customer)).commit();
        this.customer = customer;
        // Set together with customer, because showLoginEntries decides visibility from this flag
        // alone.
        isLogin = true;
        showLoginEntries();
    }

    /**
     * Re-reads the logged-in customer that is kept as Gson JSON under the "customer" preference.
     */
    public void setUserDetail() {
        String json = PreferenceManager.getDefaultSharedPreferences(this).getString("customer", null);
        // A missing preference means logged out; otherwise Gson parses the JSON into the model
        // Customer.
        customer = json == null ? null : new Gson().fromJson(json, Customer.class);
        // Derived from the parsed customer, so a stored customer always counts as logged in.
        isLogin = customer != null;
        showLoginEntries();
    }

    /** Log in while logged out; the account entries while logged in. */
    private void showLoginEntries() {
        // Exactly one group is visible: either the login button or the four account buttons.
        btnLogin.setVisibility(isLogin ? View.GONE : View.VISIBLE);
        int account = isLogin ? View.VISIBLE : View.GONE;
        btnAccountDetails.setVisibility(account);
        btnChangePassword.setVisibility(account);
        btnDeleteAccount.setVisibility(account);
        btnOrderHistory.setVisibility(account);
    }

    /**
     * Returns a list of all registered client instances. The object returned is not a copy.
     */
    public static List<MainActivity> getInstances() {
        // Entries are added in onCreate and removed in onDestroy, so the list reflects the live
        // activities at the moment of reading.
        return MainActivity.instances;
    }
}
