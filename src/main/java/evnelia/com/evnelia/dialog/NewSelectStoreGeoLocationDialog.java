/*
 * Lists the company's stores near a chosen position in a full-screen dialog, loading them from
 * BranchService in pages of LIMIT as the user scrolls to the bottom. A drop-down popup changes the
 * position: the device location via GPSTracker after a permission check, the starting position
 * again, or a point picked in SearchPlaceOnMapActivity. Each of these goes through changeLocation,
 * which empties the list and reloads from the first page. A name search swaps in a new adapter
 * with its results and stops paging, and the collection variant shows a given set of branches with
 * no request. AsyncTask results update offset, isLoadedAll and isDataReturned, which the scroll
 * listener checks before asking for the next page, and live dialogs are kept in a static list
 * reachable through getInstances.
 */
package evnelia.com.evnelia.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.service.api.v1.BranchService;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.ordertiger.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.adapter.NewSelectStoreAdapter;
import evnelia.com.evnelia.fcm.GPSTracker;
import evnelia.com.evnelia.object.GridSpacingItemDecoration;
import evnelia.com.evnelia.placepicker.SearchPlaceOnMapActivity;
import evnelia.com.evnelia.util.Util;

import zendesk.chat.ChatEngine;
import zendesk.messaging.MessagingActivity;

/**
 * Implements View.OnClickListener so the back, search-again, filter, search and basket clicks
 * share one onClick; the popup rows, the search field and the list scroll use their own listeners.
 */
public class NewSelectStoreGeoLocationDialog extends DialogFragment implements View.OnClickListener {

    private ImageView imgBack, imgFilters, imgSearch, imgCurrentLocCheck, imgLastSearchCheck;
    private FrameLayout frTitle;
    private RecyclerView listView;
    private TextView tvTitle, tvSearchAgain, tvNoStore, tvLastAddress, tvAmountBasket, tvBasket;
    private LinearLayout lnNoStores, lnBasket, lnSearchBar, dimLayout, lnGeoLocation;
    private NewSelectStoreAdapter adapter;
    private EditText edtSearch;
    /**
     * branchesAll is the collection given to the adapter and grows with each fetched page;
     * changeLocation replaces it with a new empty list. branchesFilters receives the same pages
     * through getbranch.
     */
    private Collection<Branch> branchesAll = new LinkedList<Branch>(), branchesFilters = new LinkedList<Branch>();
    private String strCity = "", strArea = "";
    /**
     * Records the outcome of the most recent permission check or permission result.
     */
    private boolean mLocationPermissionGranted = false;
    /**
     * The coordinates sent with every geo page request; the current location, last searched and
     * map picker choices change them before reloading.
     */
    private double latitude, longitude;
    /**
     * The two permission request codes tell onRequestPermissionsResult which flow to continue: the
     * device location, or the map picker for a new address.
     */
    public static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 11;
    public static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION_ADD_ADDRESS = 33;
    /**
     * Request code for the map picker, checked in onActivityResult.
     */
    public static final int PLACE_PICKER_CITYPOLEGON = 22;
    /**
     * LIMIT is the page size; offset is where the next page starts, advanced by LIMIT after each
     * non-empty page and reset to 0 by changeLocation.
     */
    private int LIMIT = 20, offset;
    /**
     * Holds the most recently created blocking progress dialog; each first-page, name or
     * branch-list request creates a new one, and later cancel calls act on that latest one.
     */
    private ProgressDialog mProgressBar;
    /**
     * isDataReturned is true only after a request returned a non-empty page or a full list;
     * isLoadedAll stops paging once a short page or a complete list has arrived.
     */
    private boolean isDataReturned = false, isLoadedAll = false, isRefreshing = false;
    private MainActivity activity;
    /**
     * The position the dialog was opened with; the "last searched" popup row returns to it.
     */
    private LatLng latLng;
    private String postCodeSearch;
    private ProgressBar proBar;
    /**
     * When true, the dialog shows a fixed branch list for collection and makes no location
     * request.
     */
    private boolean isOrderCollection = false;

    /**
     * The constructor the system uses when it recreates the fragment; onCreate then restores the
     * state from the arguments.
     */
    public NewSelectStoreGeoLocationDialog() {

    }

    /**
     * The starting position seeds both the search coordinates and the "last searched" choice.
     * Like the constructors below, it keeps its values in the arguments, which onCreate reads back
     * when the system recreates the dialog through the no-argument constructor.
     */
    public NewSelectStoreGeoLocationDialog(LatLng latLng) {
        this.latLng = latLng;
        latitude = latLng.latitude;
        longitude = latLng.longitude;
        Bundle arguments = new Bundle();
        arguments.putParcelable("LATLNG", latLng);
        setArguments(arguments);
    }

    /**
     * Same as the position constructor, and also keeps the postcode, which becomes the upper-cased
     * title and is passed to the adapter.
     */
    public NewSelectStoreGeoLocationDialog(LatLng latLng, String postCodeSearch) {
        this.latLng = latLng;
        latitude = latLng.latitude;
        longitude = latLng.longitude;
        this.postCodeSearch = postCodeSearch;
        Bundle arguments = new Bundle();
        arguments.putParcelable("LATLNG", latLng);
        arguments.putString("POST_CODE", postCodeSearch);
        setArguments(arguments);
    }

    /**
     * The store choice for collection: lists the given branches as they are, with no location
     * paging, and opens their menus for collection.
     */
    public NewSelectStoreGeoLocationDialog(Collection<Branch> branches, boolean isOrderCollection) {
        branchesAll.addAll(branches);
        this.isOrderCollection = isOrderCollection;
        isLoadedAll = true;
        isDataReturned = true;
        Bundle arguments = new Bundle();
        arguments.putString("BRANCHES", new Gson().toJson(branches));
        arguments.putBoolean("IS_ORDER_COLLECTION", isOrderCollection);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, which is why it is called in
        // onCreate.
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
        // A dialog recreated by the system has only its arguments.
        if (latLng == null && branchesAll.isEmpty() && getArguments() != null) {
            // Only the position constructors store LATLNG, so a null value here means the
            // arguments came from the branch-list constructor.
            latLng = getArguments().getParcelable("LATLNG");
            postCodeSearch = getArguments().getString("POST_CODE");
            isOrderCollection = getArguments().getBoolean("IS_ORDER_COLLECTION");
            if (latLng != null) {
                latitude = latLng.latitude;
                longitude = latLng.longitude;
            } else {
                // The branches come back from the Gson JSON written by the constructor; an empty
                // list was stored as "[]" and adds nothing.
                branchesAll.addAll(Arrays.asList(new Gson().fromJson(getArguments().getString("BRANCHES"), Branch[].class)));
                isLoadedAll = true;
                isDataReturned = true;
            }
        }
        // Registered here and removed again in onDetach and onDestroy; removing an element that is
        // already gone leaves the list unchanged.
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
        // getDialog returns null when the fragment is shown embedded rather than as a dialog, so
        // the animation is only set when a window exists.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            window.setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The host must be a MainActivity; the company, shopping cart and store search settings
        // are read from it throughout the class.
        activity = (MainActivity) getActivity();
        View rootView = inflater.inflate(R.layout.dialog_new_select_store_geo_location, container, false);
        init(rootView);
        // setBasket needs the basket views that init has just bound, so it has to come after init.
        setBasket();
        // The collection variant already has its full list, so it returns before the first
        // location request is scheduled.
        if (isOrderCollection)
            return rootView;

        // The countdown only serves as a 300 ms delay before the first page is requested; onTick
        // does nothing.
        new CountDownTimer(300, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                getBranches(false);
            }

        }.start();
        return rootView;
    }

    /**
     * Appends a fetched page to branchesAll, and also to branchesFilters when the flag is set; an
     * empty collection changes nothing.
     */
    private void getbranch(Collection<Branch> branches, boolean isOnloadMore) {
        if (branches.size() > 0) {
            this.branchesAll.addAll(branches);
            if (isOnloadMore) {
                this.branchesFilters.addAll(branches);
            }
        }
    }

    /**
     * Runs on every onCreateView. It binds the views, sets the title, builds the location popup,
     * wires the listeners, installs the adapter over branchesAll, and hooks up the search field
     * and the bottom-of-list paging.
     */
    private void init(View rootView) {
        frTitle = (FrameLayout) rootView.findViewById(R.id.fr_title);
        lnNoStores = (LinearLayout) rootView.findViewById(R.id.ln_no_stores);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        listView = (RecyclerView) rootView.findViewById(R.id.list_view);
        imgBack = (ImageView) rootView.findViewById(R.id.img_back);
        tvSearchAgain = (TextView) rootView.findViewById(R.id.tv_search_again);
        lnSearchBar = (LinearLayout) rootView.findViewById(com.hbb20.R.id.search_bar);
        dimLayout = (LinearLayout) rootView.findViewById(R.id.bac_dim_layout);
        lnGeoLocation = (LinearLayout) rootView.findViewById(R.id.ln_geo_location);
        tvNoStore = (TextView) rootView.findViewById(R.id.tv_no_stores);
        edtSearch = (EditText) rootView.findViewById(R.id.edt_search);
        imgFilters = (ImageView) rootView.findViewById(R.id.img_filters);
        imgSearch = (ImageView) rootView.findViewById(R.id.img_search);
        proBar = (ProgressBar) rootView.findViewById(R.id.pro_bar);
        lnBasket = (LinearLayout) rootView.findViewById(R.id.ln_basket);
        tvAmountBasket = (TextView) rootView.findViewById(R.id.tv_amount_basket);
        tvBasket = (TextView) rootView.findViewById(R.id.tv_basket);

        listView.setNestedScrollingEnabled(false);
        // Each level is null-checked before use; grocery portal and restaurant companies get no
        // filter button.
        if (activity.company != null) {
            if (activity.company.getCompanyType() != null) {
                if (activity.company.getCompanyType().equals("GROCERYPORTAL") || activity.company.getCompanyType().equals("RESTAURANT")) {
                    imgFilters.setVisibility(View.GONE);
                }
            }
        }

        // The chat button starts hidden; when clicked, it opens the messaging screen with the chat
        // engine.
        final FloatingActionButton fab = rootView.findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessagingActivity.builder()
                        .withEngines(ChatEngine.engine())
                        .show(activity);
            }
        });

        // Title priority: the postcode upper-cased, then the order-collection text, then the
        // reverse-geocoded address of the starting coordinates, which is empty if geocoding fails.
        if (postCodeSearch != null) {
            tvTitle.setText(postCodeSearch.toUpperCase());
        } else if (isOrderCollection) {
            tvTitle.setText(getString(R.string.order_collection));
        } else {
            tvTitle.setText(getCompleteAddressString(latitude, longitude));
        }

        // location
        View viewGeoLocation = getLayoutInflater().inflate(R.layout.popup_geolocation, null);
        // Creation of popup
        final PopupWindow popupWindowGeoLocation = new PopupWindow(viewGeoLocation, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);

        // Also shows the starting address; onActivityResult replaces it with the picked address.
        tvLastAddress = (TextView) viewGeoLocation.findViewById(R.id.tv_last_address);
        tvLastAddress.setText(getCompleteAddressString(latitude, longitude));
        imgCurrentLocCheck = (ImageView) viewGeoLocation.findViewById(R.id.img_current_loc_check);
        imgLastSearchCheck = (ImageView) viewGeoLocation.findViewById(R.id.img_last_search_check);
        LinearLayout lnCurrentLoc = (LinearLayout) viewGeoLocation.findViewById(R.id.ln_current_loc);
        LinearLayout lnLastSearched = (LinearLayout) viewGeoLocation.findViewById(R.id.ln_last_searched);
        final LinearLayout lnNewAddress = (LinearLayout) viewGeoLocation.findViewById(R.id.ln_new_address);

        // The device-location row is offered only when the activity's storeSearchPinMyLocation
        // setting is on.
        if (!activity.storeSearchPinMyLocation)
            lnCurrentLoc.setVisibility(View.GONE);

        lnCurrentLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindowGeoLocation.dismiss();
                dimLayout.setVisibility(View.GONE);
                // A visible check mark means the current location is already the chosen one, so a
                // second tap does not reload.
                if (imgCurrentLocCheck.getVisibility() == View.GONE)
                    getLocationPermission();
            }
        });

        lnLastSearched.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindowGeoLocation.dismiss();
                dimLayout.setVisibility(View.GONE);
                // Returns to the latLng field, the position the dialog opened with.
                // onActivityResult uses a local variable of the same name, so a map pick does not
                // change this field.
                if (latLng != null) {
                    latitude = latLng.latitude;
                    longitude = latLng.longitude;
                    tvTitle.setText(getCompleteAddressString(latitude, longitude));
                }
                // Reloads only when "last searched" was not already the selected choice; the check
                // marks record which of the two options is active.
                if (imgLastSearchCheck.getVisibility() == View.GONE) {
                    imgCurrentLocCheck.setVisibility(View.GONE);
                    imgLastSearchCheck.setVisibility(View.VISIBLE);

                    changeLocation();
                }
            }
        });

        lnNewAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindowGeoLocation.dismiss();
                dimLayout.setVisibility(View.GONE);
                // With the "autocomplete_only" or "zipcode2_no_geo" map service (compared ignoring
                // case), choosing a new address just closes this dialog; otherwise it goes through
                // the permission check to the map picker.
                if (activity.storeSearchMapService.equalsIgnoreCase("autocomplete_only") || activity.storeSearchMapService.equalsIgnoreCase("zipcode2_no_geo"))
                    dismiss();
                else
                    getPermissionNewAddress();
            }
        });

        lnGeoLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View anchorView) {
                // The same row both opens and closes the popup, and the dim layer is shown or
                // hidden with it.
                if (popupWindowGeoLocation.isShowing()) {
                    popupWindowGeoLocation.dismiss();
                    dimLayout.setVisibility(View.GONE);
                } else {
                    popupWindowGeoLocation.showAsDropDown(anchorView);
                    dimLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        imgBack.setOnClickListener(this);
        tvSearchAgain.setOnClickListener(this);
        imgFilters.setOnClickListener(this);
        imgSearch.setOnClickListener(this);
        lnBasket.setOnClickListener(this);

        // A one-column GridLayoutManager makes this a plain vertical list. The adapter is given
        // branchesAll, which later pages are appended to before notifyDataSetChanged.
        adapter = new NewSelectStoreAdapter(activity, branchesAll, activity.company, postCodeSearch, strCity, strArea, activity, false, isOrderCollection);
        final GridLayoutManager manager = new GridLayoutManager(activity, 1);
        listView.setLayoutManager(manager);
        // Any existing decorations are cleared first, so only one spacing decoration is ever
        // applied.
        while (listView.getItemDecorationCount() > 0) {
            listView.removeItemDecorationAt(0);
        }
        listView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(5), true));
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setAdapter(adapter);
        listView.setHasFixedSize(false);

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled and consumed; empty text shows a
                // toast instead of searching. Returning false for other actions leaves them to the
                // default handling.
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
                // canScrollVertically(1) is false once the list cannot scroll further down. A new
                // page is requested only if the last request returned data and more may remain, so
                // a request in flight never triggers another.
                if (!recyclerView.canScrollVertically(1)) {
                    if (isDataReturned) {
                        if (!isLoadedAll) {
                            proBar.setVisibility(View.VISIBLE);
                            getBranches(true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Reverse-geocodes one address on the calling thread, which is the UI thread in every caller
     * here, and returns "" on any failure.
     */
    private String getCompleteAddressString(double latitude, double longitude) {
        String strAdd = "";
        Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
        try {
            // At most one result is asked for. An empty list makes get(0) throw, and the catch
            // below turns that into "".
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");

                // The index bound is inclusive, and getMaxAddressLineIndex of -1 (no lines) skips
                // the loop and gives "".
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = strReturnedAddress.toString();
            } else {
                strAdd = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            strAdd = "";
        }
        // Each line was followed by "\n", and removing these joins the lines with no separator;
        // for example, "10 High St" and "Town" become "10 High StTown".
        return strAdd.replace("\n", "");
    }

    /**
     * If the permission is already held, it goes straight to the location; otherwise the result
     * arrives in onRequestPermissionsResult under the add-address code.
     */
    private void getPermissionNewAddress() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionGranted = true;
            getLocationNewAddress();
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION_ADD_ADDRESS);
        }
    }

    /**
     * Centres the map picker on the device when GPSTracker can provide a location; if not, it
     * falls back to the first branch of the company.
     */
    private void getLocationNewAddress() {
        GPSTracker gpsTracker = new GPSTracker(activity);
        if (gpsTracker.canGetLocation()) {
            openMapPicker(new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude()));
        } else {
            findBranchesByCompanyId();
        }
    }

    // fetch the company's branches and open the map picker at the first branch's location
    private void findBranchesByCompanyId() {
        // A non-cancelable progress dialog blocks the screen until onPostExecute cancels it on
        // each of its three paths.
        mProgressBar = new ProgressDialog(activity);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(activity.getResources().getString(R.string.alert_waiting));
        mProgressBar.show();
        final BranchService branchService = new BranchService();
        branchService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<Branch>>() {
            @Override
            protected Collection<Branch> doInBackground(Void... params) {
                try {
                    // Runs off the UI thread; any exception becomes null, which onPostExecute
                    // reports as a response error.
                    return branchService.findBranchesByCompanyId(activity.company.getId(), activity.company.getCompanyType());
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Collection<Branch> branches) {
                if (branches != null) {
                    if (branches.size() > 0) {
                        mProgressBar.cancel();
                        // Takes the first branch in the collection's iteration order.
                        Branch branch = (Branch) branches.toArray()[0];
                        LatLng latLng = null;
                        // latLng stays null unless both coordinates are non-null, non-empty and
                        // parse through Util.convertToDouble, and in that case the picker receives
                        // a null LATLNG extra.
                        if (branch.getLatitude() != null && branch.getLongitude() != null && !branch.getLatitude().equals("") && !branch.getLongitude().equals("")) {
                            if (Util.convertToDouble(branch.getLatitude()) != null && Util.convertToDouble(branch.getLongitude()) != null) {
                                latLng = new LatLng(Double.valueOf(branch.getLatitude()), Double.valueOf(branch.getLongitude()));
                            }
                        }
                        openMapPicker(latLng);
                    } else {
                        mProgressBar.cancel();
                        Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Started from the fragment, so the result comes back to this fragment's onActivityResult
     * under PLACE_PICKER_CITYPOLEGON.
     */
    private void openMapPicker(LatLng latLng) {
        Intent intent = new Intent(activity, SearchPlaceOnMapActivity.class);
        intent.putExtra("LATLNG", latLng);
        // The country code falls back to "" when the company, its locale or the locale's country
        // is missing.
        intent.putExtra("COUNTRY_CODE", activity.company != null && activity.company.getCompanyLocale() != null && activity.company.getCompanyLocale().getCountry() != null ? activity.company.getCompanyLocale().getCountry() : "");
        intent.putExtra("TYPE", activity.company.getCompanyType());
        startActivityForResult(intent, PLACE_PICKER_CITYPOLEGON);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or any other request code leaves the current position and list as they
        // are.
        if (requestCode == PLACE_PICKER_CITYPOLEGON && resultCode == Activity.RESULT_OK) {
            LatLng latLng = data.getParcelableExtra("DATA");
            latitude = latLng.latitude;
            longitude = latLng.longitude;
            // Both the title and the popup's last-address row show the picked address; the check
            // marks then select "last searched".
            tvTitle.setText(getCompleteAddressString(latitude, longitude));
            tvLastAddress.setText(getCompleteAddressString(latitude, longitude));

            imgCurrentLocCheck.setVisibility(View.GONE);
            imgLastSearchCheck.setVisibility(View.VISIBLE);

            changeLocation();
        }
    }

    private void changeLocation() {
        // This gives branchesAll a new empty list so the "no stores" checks in getBranches see a
        // size of 0 for the new location. A new adapter shows it (a name search may have replaced
        // the first one), and paging starts again from the first page.
        branchesAll = new LinkedList<Branch>();
        adapter = new NewSelectStoreAdapter(activity, branchesAll, activity.company, postCodeSearch, strCity, strArea, activity, false, isOrderCollection);
        listView.setAdapter(adapter);
        offset = 0;
        isLoadedAll = false;
        getBranches(false);
    }

    /**
     * Mirrors getPermissionNewAddress but continues to getDeviceLocation, using the other request
     * code.
     */
    private void getLocationPermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionGranted = true;
            getDeviceLocation();
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION_ADD_ADDRESS: {
                mLocationPermissionGranted = false;
                // An empty grantResults array, as happens when the request is interrupted, counts
                // as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mLocationPermissionGranted = true;
                }
                if (mLocationPermissionGranted) {
                    getLocationNewAddress();
                } else {
                    Toast.makeText(activity, "Permission denied", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                mLocationPermissionGranted = false;
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mLocationPermissionGranted = true;
                }
                if (mLocationPermissionGranted) {
                    getDeviceLocation();
                } else {
                    Toast.makeText(activity, "Permission denied", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    /**
     * If GPSTracker cannot provide a location, its settings prompt is shown and the list is left
     * unchanged.
     */
    private void getDeviceLocation() {
        GPSTracker gpsTracker = new GPSTracker(getActivity());
        if (!gpsTracker.canGetLocation()) {
            gpsTracker.showSettingsAlert();
        } else {
            // The title shows the current-location text instead of a geocoded address.
            tvTitle.setText(activity.getResources().getString(R.string.current_location));
            latitude = gpsTracker.getLatitude();
            longitude = gpsTracker.getLongitude();

            imgCurrentLocCheck.setVisibility(View.VISIBLE);
            imgLastSearchCheck.setVisibility(View.GONE);

            changeLocation();
        }
    }

    /**
     * isLoadMore false means the first page after opening or a location change, with a blocking
     * progress dialog; true means the next page, where the scroll listener has already shown the
     * inline proBar.
     */
    private void getBranches(final boolean isLoadMore) {
        // Cleared before the request so the scroll listener will not ask for another page while
        // this one is in flight. It stays false after an empty or failed page, so paging stops
        // until a new load succeeds.
        isDataReturned = false;
        if (!isLoadMore) {
            mProgressBar = new ProgressDialog(activity);
            mProgressBar.setCancelable(false);
            mProgressBar.setMessage(activity.getResources().getString(R.string.alert_waiting));
            mProgressBar.show();
        }
        final BranchService branchService = new BranchService();
        branchService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<Branch>>() {
            @Override
            protected Collection<Branch> doInBackground(Void... params) {
                try {
                    // offset and LIMIT choose the page, and the delivery zone type, coordinates
                    // and company id are sent with it. Any exception is turned into null.
                    return branchService.getBranchesWithGeoLocationPagination(activity.company.getDeliveryZoneType(), latitude, longitude, activity.company.getId(), offset, LIMIT);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Collection<Branch> branches) {
                if (branches != null) {
                    if (branches.size() > 0) {
                        // The page is appended first, and getStores then updates the paging state
                        // and refreshes the adapter.
                        getbranch(branches, true);
                        getStores(branches);
                        proBar.setVisibility(View.GONE);
                    } else {
                        // An empty page with nothing loaded so far means the location has no
                        // stores. The message is chosen from the delivery zone type. An empty page
                        // after earlier pages closes the progress dialog and hides the inline proBar.
                        if (branchesAll.size() == 0) {
                            lnNoStores.setVisibility(View.VISIBLE);
                            if (activity.company.getDeliveryZoneType().equals("ZIPCODE")) {
                                tvNoStore.setText(activity.getResources().getString(R.string.no_restaurant_for_zipcode));
                            } else if (activity.company.getDeliveryZoneType().equals("ZIPCODE2")) {
                                tvNoStore.setText(activity.getResources().getString(R.string.no_restaurant_for_zipcode2));
                            } else if (activity.company.getDeliveryZoneType().equals("CITYAREA")) {
                                tvNoStore.setText(activity.getResources().getString(R.string.no_restaurant_for_cityarea));
                            } else if (activity.company.getDeliveryZoneType().equals("CITYPOLYGON") || activity.company.getDeliveryZoneType().equals("POLYGON") || activity.company.getDeliveryZoneType().equals("RADIUS_KILOMETRES") || activity.company.getDeliveryZoneType().equals("RADIUS_MILES")) {
                                tvNoStore.setText(activity.getResources().getString(R.string.no_restaurant_for_location));
                            } else {
                                tvNoStore.setText(activity.getResources().getString(R.string.no_restaurant_for_name));
                            }

                            mProgressBar.cancel();
                        } else {
                            mProgressBar.cancel();
                            proBar.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // The blocking dialog exists only for a first-page request, so only that case
                    // cancels it; the inline proBar is hidden either way.
                    if (!isLoadMore)
                        mProgressBar.cancel();
                    Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_SHORT).show();
                    proBar.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    /**
     * Worked example with LIMIT 20: a first page of 20 sets offset to 20 and keeps isLoadedAll
     * false. A second page of 7 sets offset to 40 and isLoadedAll true, so the scroll listener
     * asks for nothing more.
     */
    private void getStores(Collection<Branch> branches) {
        if (branches.size() > 0) {
            offset += LIMIT;
            isLoadedAll = branches.size() < LIMIT ? true : false;
            isDataReturned = true;
            isRefreshing = false;
            lnNoStores.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            mProgressBar.cancel();
        } else {
            // When no stores are loaded, this chooses the same messages as the empty-page case in
            // getBranches, except that the polygon and radius types fall to the name message.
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
     * Searches the company's branches by name with no location or paging. A match replaces the
     * list; an empty result only shows a toast and keeps the current list.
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
                try {
                    return branchService.getBranchesWithName(activity.company.getId(), name);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Collection<Branch> branches) {
                if (branches != null) {
                    if (branches.size() > 0) {
                        updateBranchesSearch(branches);
                        mProgressBar.cancel();
                    } else {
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
     * Shows the search result in a new adapter and leaves branchesAll untouched. Setting
     * isLoadedAll stops the scroll listener from appending location pages to a name result, until
     * changeLocation resets it.
     */
    private void updateBranchesSearch(Collection<Branch> branches) {
        listView.setAdapter(null);
        adapter = new NewSelectStoreAdapter(getActivity(), branches, activity.company, postCodeSearch, strCity, strArea, activity, false, isOrderCollection);
        listView.setAdapter(adapter);
        isLoadedAll = true;
        isDataReturned = true;
        isRefreshing = false;
    }

    @Override
    public void onClick(View v) {
        // Back and search-again both close the dialog.
        if (v == imgBack) {
            dismiss();
        } else if (v == tvSearchAgain) {
            dismiss();
        } else if (v == lnBasket) {
            new BasketDialog(activity.shoppingCart).show(getChildFragmentManager(), "");
        } else if (v == imgFilters) {
            // The filter dialog receives the starting position from the latLng field, not the
            // current coordinates.
            new FiltersCategoryBusinessDialog(-1, new LinkedList<>(), latLng).show(getChildFragmentManager(), "");
        } else if (v == imgSearch) {
            if (edtSearch.getText().toString().length() > 0)
                getBranches(edtSearch.getText().toString());
            else
                Toast.makeText(activity, activity.getResources().getString(R.string.please_enter_restaurant_name), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the basket bar only when the cart has items, with the summed quantities and the cart
     * value, as NewSelectStoreBusinessDialog does.
     */
    public void setBasket() {
        if (activity.shoppingCart.getItemCount() > 0) {
            lnBasket.setVisibility(View.VISIBLE);
            // Counts units, not lines: items with quantities 2 and 3 show "5".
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
     * Converts density-independent pixels to rounded pixels; for example, 5 dp at density 2.625 is
     * 13.125, which becomes 13 px.
     */
    private int dpToPx(int dp) {
        Resources r = activity.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    //Variable that store new instances from this class
    private static List<NewSelectStoreGeoLocationDialog> instances = new ArrayList<>();

    /**
     * Returns the live static list itself, holding every dialog between onCreate and its detach or
     * destroy.
     */
    public static List<NewSelectStoreGeoLocationDialog> getInstances() {
        return instances;
    }

    /**
     * Replaces the list with the given branches and stops paging, like updateBranchesSearch, but
     * builds the adapter with the eight-argument constructor, which has no isOrderCollection
     * argument. It needs listView, so it only works after onCreateView.
     */
    public void updateBranches(Collection<Branch> branches) {
        listView.setAdapter(null);
        adapter = new NewSelectStoreAdapter(activity, branches, activity.company, postCodeSearch, strCity, strArea, activity, false);
        listView.setAdapter(adapter);
        isLoadedAll = true;
        isDataReturned = true;
        isRefreshing = false;
    }
}
