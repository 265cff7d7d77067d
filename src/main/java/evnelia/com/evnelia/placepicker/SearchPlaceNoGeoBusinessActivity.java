/*
 * Lets the user pick an address from place suggestions limited to one country and returns its
 * coordinates to the caller, or, for restaurant entries, starts a collection or curbside order
 * from the company's branches. Picking a suggestion fetches that place by id in the background and
 * stores its coordinates in latLng, which any edit of the field clears again. Confirming hands
 * latLng back as the "DATA" extra with RESULT_OK, and only while it is set. The order buttons
 * chain two background requests: first the branch list, then, when it holds exactly one branch,
 * that branch's full record. A progress dialog kept in a field is shown before the first request
 * and cancelled as results are handled.
 */
package evnelia.com.evnelia.placepicker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Toast;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.LocationMetaData;
import com.selnenix.core.service.api.v1.BranchService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.PlaceBufferResponse;
import com.google.android.libraries.places.compat.Places;
import com.google.gson.Gson;
import com.ordertiger.R;

import java.util.Collection;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.BaseActivity;
import evnelia.com.evnelia.listener.OpenMenuListener;
import evnelia.com.evnelia.listener.OrderCollectionListener;
import evnelia.com.evnelia.util.Util;

public class SearchPlaceNoGeoBusinessActivity extends BaseActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    private Button btnFind, btnOrderCollection, btnOrderCurbSide;
    /**
     * Both are overwritten in onCreate by the intent extras, which may be null, so the empty
     * defaults never reach any use.
     */
    private String type = "", countryCode = "";
    private PlaceAutocompleteAdapter mAdapter;
    /**
     * Seeded from the "LATLNG" extra, replaced when a suggestion's place is fetched, and cleared
     * by edits; btn_find returns it only when non-null.
     */
    private LatLng latLng;
    private AutoCompleteTextView mAutocompleteView;
    protected GoogleApiClient mGoogleApiClient;
    private ProgressDialog mProgressBar;
    private Company company;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_place_no_geo);

        btnFind = findViewById(R.id.btn_find);
        btnOrderCollection = findViewById(R.id.btn_order_collection);
        btnOrderCurbSide = findViewById(R.id.btn_order_curb_side);

        btnFind.setOnClickListener(this);
        btnOrderCollection.setOnClickListener(this);
        btnOrderCurbSide.setOnClickListener(this);

        Intent intent = getIntent();
        // If the "COMPANY" extra is absent, Gson yields null; getBranches then fails inside its
        // try block and shows the error toast instead of crashing.
        company = new Gson().fromJson(intent.getStringExtra("COMPANY"), Company.class);
        latLng = intent.getParcelableExtra("LATLNG");
        type = intent.getStringExtra("TYPE");
        countryCode = intent.getStringExtra("COUNTRY_CODE");
        boolean hasCollection = intent.getBooleanExtra("HAS_COLLECTION", false);
        boolean hasCurbSide = intent.getBooleanExtra("HAS_CURB_SIDE", false);

        // A null TYPE leaves the button text and visibility as the layout defines them. Only
        // RESTAURANT can reveal the order buttons, each behind its own flag, and both flags
        // default to false when the extra is missing.
        if (type != null) {
            if (type.equals("PORTAL")) {
                btnFind.setText(getResources().getString(R.string.confirm_your_address));
            } else if (type.equals("RESTAURANT")) {
                btnFind.setText(getResources().getString(R.string.confirm_your_address));
                if (hasCollection) {
                    btnOrderCollection.setVisibility(View.VISIBLE);
                }
                if (hasCurbSide) {
                    btnOrderCurbSide.setVisibility(View.VISIBLE);
                }
            } else {
                btnFind.setText(getResources().getString(R.string.confirm_address));
            }
        }

        mAutocompleteView = (AutoCompleteTextView) findViewById(R.id.googleplacesearch);

        // enableAutoManage ties connecting and disconnecting the client to this activity's
        // lifecycle and routes unresolved connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, 0 /* clientId */, this)
                .addApi(com.google.android.gms.location.places.Places.GEO_DATA_API)
                .build();

        // Suggestions come through the adapter, filtered to the country code passed in the intent.
        AutocompleteFilter autocompleteFilter = new AutocompleteFilter.Builder().setCountry(countryCode).build();
        mAdapter = new PlaceAutocompleteAdapter(this, R.layout.google_places_search_items, mGoogleApiClient, null, autocompleteFilter);

        // The address text is set before the TextWatcher is attached, so filling it in does not
        // clear the coordinates from the "LATLNG" extra; attaching the watcher first would null
        // them and block confirming until a suggestion is picked.
        if (latLng != null) {
            mAutocompleteView.setText(Util.getCompleteAddressString(SearchPlaceNoGeoBusinessActivity.this, latLng.latitude, latLng.longitude));
        }

        mAutocompleteView.setAdapter(mAdapter);
        mAutocompleteView.setOnItemClickListener(mAutocompleteClickListener);
        mAutocompleteView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit, emptying the field included, drops the picked location, so a stale
                // coordinate can't be confirmed for text that is no longer shown. Picking a
                // suggestion sets it again once the place is looked up.
                latLng = null;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Touches over the trailing icon clear the field and touches over the leading icon close
        // the screen; any other touch falls through to normal text editing.
        mAutocompleteView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Indices into getCompoundDrawables(): left, top, right, bottom
                final int drawableLeft = 0;
                final int drawableRight = 2;
                mAutocompleteView.setAdapter(mAdapter);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The lift counts as on the right icon when its raw x lies within the icon's
                    // width of the view's right edge, e.g. right 1000 and icon width 48 accept any
                    // x of 952 or more. Clearing the text fires onTextChanged, which drops latLng.
                    if (event.getRawX() >= mAutocompleteView.getRight() - mAutocompleteView.getCompoundDrawables()[drawableRight].getBounds().width()) {
                        mAutocompleteView.setText("");
                        return true;
                    }
                }

                // This test runs for every action, not only ACTION_UP, so pressing within the left
                // icon's width, e.g. x of 48 or less for a 48-wide icon, finishes the screen at
                // once.
                if (event.getRawX() <= mAutocompleteView.getCompoundDrawables()[drawableLeft].getBounds().width()) {
                    finish();
                    return true;
                }
                // Returning false lets the view handle the touch itself, such as placing the
                // cursor.
                return false;
            }
        });
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The id comes from the adapter item at the tapped position and is used to look up the
            // place's coordinates.
            final String placeId = String.valueOf(mAdapter.getItem(position).placeId);

            Task<PlaceBufferResponse> placeResult = Places.getGeoDataClient(SearchPlaceNoGeoBusinessActivity.this).getPlaceById(placeId);
            placeResult.addOnSuccessListener(new OnSuccessListener<PlaceBufferResponse>() {
                @Override
                public void onSuccess(PlaceBufferResponse places) {
                    // The lookup is for a single id, so the buffer's first entry is the chosen
                    // place.
                    Place place = places.get(0);
                    hideKeyboard();
                    // latLng is set only when the place lookup succeeds. If it fails, latLng stays
                    // null, as the suggestion's text replaced the field's. The
                    // coordinates are copied before release(), because the Place is only valid
                    // while the buffer is held.
                    latLng = new LatLng(place.getLatLng().latitude, place.getLatLng().longitude);
                    places.release();
                }
            });
        }
    };

    @Override
    public void onClick(View view) {
        Intent resultIntent;
        switch (view.getId()) {
            case R.id.btn_find:
                // Without a picked place the toast is shown and the screen stays open, so the
                // caller receives no result yet.
                if(latLng != null) {
                    resultIntent = new Intent();
                    resultIntent.putExtra("DATA", latLng);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                } else {
                    Toast.makeText(this, "Can't not find stores", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btn_order_collection:
                getBranches();
                break;
            // Curbside runs the same flow as collection, and findBranchByID is later called with
            // isOrderCollection true in both cases.
            case R.id.btn_order_curb_side:
                getBranches();
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the company's branches for its delivery zone type off the main thread, passing the
     * company id and the fixed arguments shown. One branch leads to fetching its full record with
     * the dialog still up; zero or several close the dialog, open store selection and finish; a
     * failed request shows an error toast and stays.
     */
    private void getBranches() {
        // A new dialog replaces the field on each call, so cancelProgressDialog reaches only the
        // latest one.
        mProgressBar = new ProgressDialog(this);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
        mProgressBar.show();

        final BranchService branchService = new BranchService();
        branchService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<Branch>>() {
            @Override
            protected Collection<Branch> doInBackground(Void... params) {
                Collection<Branch> collection;
                try {
                    // Any exception here, including one from a null company, is turned into a null
                    // result that onPostExecute reports as a response error.
                    collection = branchService.getBranchesWithDeliveryZoneType(company.getDeliveryZoneType(), "", "", "", "", company.getId(), 15, 0);

                } catch (Exception e) {
                    e.printStackTrace();
                    collection = null;
                }
                return collection;
            }

            @Override
            protected void onPostExecute(Collection<Branch> collection) {
                if (collection != null) {
                    if (collection.size() == 1) {
                        // The list entry is used only for its id; the record fetched by
                        // findBranchByID is what reaches the menu screen.
                        findBranchByID((Branch) collection.toArray()[0], true);
                    } else {
                        cancelProgressDialog();
                        OrderCollectionListener.getIntance().openSelectStore();
                        finish();
                    }
                } else {
                    cancelProgressDialog();
                    Toast.makeText(SearchPlaceNoGeoBusinessActivity.this, "RESPONSE ERROR", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Fetches the branch's full record by id in the background, then opens the menu with review
     * figures when the branch has reviews and without them otherwise.
     */
    private void findBranchByID(final Branch fullBranch, final boolean isOrderCollection) {
        final BranchService newBranchService = new BranchService();
        newBranchService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Branch>() {
            @Override
            protected Branch doInBackground(Void... params) {
                Branch branch;
                try {
                    branch = newBranchService.findBranchByID(false, fullBranch.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    branch = null;
                }
                return branch;
            }

            @Override
            protected void onPostExecute(Branch branch) {
                // If the activity is already finishing, the fetched branch is dropped and no menu
                // screen is opened.
                if(isFinishing()) {
                    return;
                }

                if (branch != null) {
                    if (branch.getHasReviews()) {
                        moveToMenuScreenHasReview(branch, isOrderCollection);
                    } else {
                        cancelProgressDialog();
                        OpenMenuListener.getIntance().openMenuScreen(branch, null, null, isOrderCollection);
                        finish();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Response Error", Toast.LENGTH_SHORT).show();
                    cancelProgressDialog();
                }
            }

        }.execute();
    }

    /**
     * Reads the review count and average score from the branch's metadata by parameter name before
     * opening the menu. A missing name leaves its value null, which is passed on as is, and a
     * later duplicate overwrites an earlier one. For example, entries reviewCount "12" and
     * averageReviewScore "4.5" give 12 and 4.5, while a value that does not parse throws
     * NumberFormatException.
     */
    private void moveToMenuScreenHasReview(final Branch branch, final boolean isOrderCollection) {
        cancelProgressDialog();
        Collection<LocationMetaData> locationMetaDatas = branch.getLocationMetaDatas();
        Integer reviewCount = null;
        Double averageReviewScore = null;
        if (locationMetaDatas != null) {
            for (LocationMetaData data : locationMetaDatas) {
                if (data.getParamName().equals("reviewCount")) {
                    reviewCount = Integer.valueOf(data.getParamValue());
                }
                if (data.getParamName().equals("averageReviewScore")) {
                    averageReviewScore = Double.valueOf(data.getParamValue());
                }
            }
        }
        OpenMenuListener.getIntance().openMenuScreen(branch, reviewCount, averageReviewScore, isOrderCollection);
        finish();
    }

    /**
     * Can be called when no dialog was ever created or it is already closed; it then does nothing.
     */
    private void cancelProgressDialog() {
        if (mProgressBar != null && mProgressBar.isShowing()) {
            mProgressBar.cancel();
        }
    }

    /**
     * Hides the soft keyboard using the focused view's window token and does nothing when no view
     * has focus.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
