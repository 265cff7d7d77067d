/*
 * Lets the user type a postcode, turns it into coordinates and then opens one store's menu, a
 * store listing or a store selection screen, without reading the device's location. A typed
 * postcode is first checked for completeness, then geocoded in a second background task. The
 * coordinates, the uppercase postcode and the street name are cached in the default shared
 * preferences, so a later tap with the same postcode skips both network steps. The postcode chain
 * ends in a branch lookup by coordinates; the collection and curb-side buttons instead look up
 * branches by the company's delivery zone type. One ProgressDialog in mProgressBar spans a whole
 * chain of AsyncTasks: it is shown at the start of the chain and cancelled wherever the chain
 * ends.
 */
package evnelia.com.evnelia.placepicker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Toast;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.LocationMetaData;
import com.selnenix.core.service.PostCodeAnywhereService;
import com.selnenix.core.service.api.v1.BranchService;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.ordertiger.R;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.BaseActivity;
import evnelia.com.evnelia.listener.ChangeSectionDataListener;
import evnelia.com.evnelia.listener.OpenMenuListener;
import evnelia.com.evnelia.listener.OrderCollectionListener;
import evnelia.com.evnelia.util.Util;

public class SearchPlaceNoGeoActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Postcode box; its text is compared with postCodeSave on Find and is sent to the postcode
     * check.
     */
    private AutoCompleteTextView mAutocompleteView;

    private Button btnFind, btnOrderCollection, btnOrderCurbSide;
    /**
     * Coordinates of the last resolved postcode, set from the cache or from a geocode result; null
     * whenever the box is emptied, which sends the next Find tap through the network check.
     */
    private LatLng latLngPicker;
    /**
     * Parsed from the COMPANY extra as JSON; stays null when the extra is absent, and then the
     * Find button keeps its layout text.
     */
    private Company company;
    /**
     * Replaced each time a chain starts; cancelProgressDialog tolerates null or an already closed
     * dialog.
     */
    private ProgressDialog mProgressBar;
    /**
     * postCodeSave and addressSave hold the cached or last geocoded postcode and street name; lat
     * and lng keep the raw coordinate strings from the last geocode response.
     */
    public String postCodeSave, addressSave, lat, lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_place_no_geo);

        btnFind = findViewById(R.id.btn_find);
        btnOrderCollection = findViewById(R.id.btn_order_collection);
        btnOrderCurbSide = findViewById(R.id.btn_order_curb_side);

        btnFind.setOnClickListener(this);
        btnOrderCollection.setOnClickListener(this);
        btnOrderCurbSide.setOnClickListener(this);

        Intent i = getIntent();
        String companyString = i.getStringExtra("COMPANY");
        company = new Gson().fromJson(companyString, Company.class);
        // Missing flags read as false, so these buttons are not made visible.
        boolean hasOrderCollection = i.getBooleanExtra("HAS_COLLECTION", false);
        boolean hasCurbSide = i.getBooleanExtra("HAS_CURB_SIDE", false);

        if (company != null) {
            // PORTAL and RESTAURANT each get their own label, and only RESTAURANT can show the
            // collection and curb-side buttons; any other type gets the confirm-address label.
            if (company.getCompanyType().equals("PORTAL")) {
                btnFind.setText(getResources().getString(R.string.find_stores));
            } else if (company.getCompanyType().equals("RESTAURANT")) {
                btnFind.setText(getResources().getString(R.string.delivery_to_address));
                if (hasOrderCollection)
                    btnOrderCollection.setVisibility(View.VISIBLE);

                if (hasCurbSide)
                    btnOrderCurbSide.setVisibility(View.VISIBLE);
            } else {
                btnFind.setText(getResources().getString(R.string.confirm_address));
            }
        }

        // Postcode input field
        mAutocompleteView = findViewById(R.id.googleplacesearch);
        // Must run after mAutocompleteView is assigned, because it restores the cached postcode
        // into that view.
        setupZipcode2Address();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupZipcode2Address() {
        mAutocompleteView.setHint(getString(R.string.enter_postcode));
        mAutocompleteView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mAutocompleteView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Clear the text when the right drawable is tapped; close the screen on the left one
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // On release, a tap whose x lies within the right drawable's width of the
                    // view's right edge clears the box; for example right 1000 and drawable width
                    // 60 clears for x from 940.
                    if(event.getRawX() >= (mAutocompleteView.getRight() - mAutocompleteView.getCompoundDrawables()[2].getBounds().width())) {
                        mAutocompleteView.setText("");
                        return true;
                    }
                }

                // This check runs for every touch action, not only on release: x up to the left
                // drawable's width, such as 60, closes the screen.
                if ((event.getRawX() <= mAutocompleteView.getCompoundDrawables()[0].getBounds().width())) {
                    finish();
                    return true;
                }

                // Returning false lets the view handle the touch itself, such as placing the
                // cursor.
                return false;
            }
        });
        mAutocompleteView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a fully empty box resets the location; editing one character keeps
                // latLngPicker until the postcode comparison on Find.
                if (mAutocompleteView.getText().toString().equals("")) {
                    // Forget the picked location when the search box is empty
                    latLngPicker = null;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Restore Postcode - LatLong cached in Preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Gson gson = new Gson();
        String jsonSaveLatLong = prefs.getString("LAT_LONG", "");
        postCodeSave = prefs.getString("POST_CODE", "");
        addressSave = prefs.getString("ADDRESS_SAVE", "");
        // Both the cached coordinates and the postcode must be non-empty to restore. Setting the
        // text fires onTextChanged, but the text is not empty, so the restored latLngPicker is
        // kept.
        if (!jsonSaveLatLong.equals("") && !postCodeSave.equals("")) {
            latLngPicker = gson.fromJson(jsonSaveLatLong, LatLng.class);
            mAutocompleteView.setText(postCodeSave);
        }
    }

    @Override
    public void onClick (View v) {
        switch (v.getId()) {
            case R.id.btn_find: {
                // Whitespace is stripped and case ignored, so a cached "AB1 2CD" matches a typed
                // "ab12cd". The dialog is shown here because this path goes straight to the branch
                // lookup, which cancels it at its end.
                if (postCodeSave != null && latLngPicker != null
                        && postCodeSave.replaceAll("\\s","").equalsIgnoreCase(mAutocompleteView.getText().toString().replaceAll("\\s","").toUpperCase())) {
                    mProgressBar = new ProgressDialog(this);
                    mProgressBar.setCancelable(false);
                    mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
                    mProgressBar.show();
                    // Same postcode as the cached one: reuse the cached location
                    gotoStoreScreen(latLngPicker);
                } else {
                    checkisFullPostCodeZipcode2NoGeo(mAutocompleteView.getText().toString());
                }
                break;
            }
            // Both buttons run the same lookup; which one was tapped is not passed on.
            case R.id.btn_order_collection: {
                getBranches();
                break;
            }
            case R.id.btn_order_curb_side: {
                getBranches();
                break;
            }
        }
    }

    /**
     * Looks up branches by the company's delivery zone type and id. A single result is opened
     * directly as an order-collection branch, while any other count hands off to store selection.
     */
    private void getBranches() {
        mProgressBar = new ProgressDialog(this);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
        mProgressBar.show();

        // GetBranch by delivery zone type
        final BranchService branchService = new BranchService();
        branchService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, Collection<Branch>>() {
            @Override
            protected Collection<Branch> doInBackground(Void... voids) {
                try {
                    // The empty strings and 15, 0 are passed as given; their meaning lives in
                    // BranchService. company is not null-checked here, so the buttons that reach
                    // this call are only shown after a RESTAURANT company was parsed.
                    return branchService.getBranchesWithDeliveryZoneType(company.getDeliveryZoneType(),
                            "", "", "", "",company.getId(), 15, 0);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Collection<Branch> branches) {
                // A callback that arrives after the screen is closing does nothing, so no dialog
                // or screen is opened from a finishing activity.
                if(isFinishing())
                    return; //Activity is not valid anymore.
                if(branches != null) {
                    // Exactly one branch is refetched and opened, and the dialog stays up until
                    // findBranchByID ends; any other count, zero included, goes to the selection
                    // screen.
                    if (branches.size() == 1) {
                        // Collection has no index access, so the single element is taken through
                        // an array.
                        Branch branch = (Branch) branches.toArray()[0];
                        findBranchByID(branch, true);
                    } else {
                        mProgressBar.cancel();
                        // go to select store for multiple option
                        OrderCollectionListener.getIntance().openSelectStore();
                        finish();
                    }
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(SearchPlaceNoGeoActivity.this, "RESPONSE ERROR", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * First network step of the Find chain. The dialog shown here stays up through hitGoogleMapAPI
     * and the branch lookup and is closed wherever the chain stops.
     */
    private void checkisFullPostCodeZipcode2NoGeo(final String postCode) {
        mProgressBar = new ProgressDialog(this);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
        mProgressBar.show();

        final PostCodeAnywhereService postCodeAnywhereService = new PostCodeAnywhereService();
        postCodeAnywhereService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    // The company's locale is passed along with the raw text, spaces included.
                    return postCodeAnywhereService.isFullPostCode(Util.getCompanyLocale(company), postCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Boolean isFullPostCode) {
                if(isFinishing())
                    return; //Activity is not valid anymore.
                // Null means the background call threw. The Boolean is unboxed only after this
                // check.
                if(isFullPostCode != null) {
                    if (isFullPostCode) {
                        // After return full postcode we now go for GeoLocation
                        hitGoogleMapAPI(postCode);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.full_postcode_required), Toast.LENGTH_LONG).show();
                        cancelProgressDialog();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "RESPONSE ERROR", Toast.LENGTH_LONG).show();
                    cancelProgressDialog();
                }
            }
        }.execute();
    }

    /**
     * Geocodes a postcode that passed the completeness check, then caches the result and starts
     * the branch lookup. It shows no dialog of its own and relies on the one from
     * checkisFullPostCodeZipcode2NoGeo.
     */
    private void hitGoogleMapAPI (final String postCode) {
        final PostCodeAnywhereService postCodeAnywhereService = new PostCodeAnywhereService();
        postCodeAnywhereService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    // Spaces are removed before the request, so "AB1 2CD" is sent as "AB12CD".
                    return postCodeAnywhereService.hitGoogleMapAPI(postCode.replaceAll("\\s",""), getResources().getString(R.string.google_api_key), company);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String jsonResponse) {
                if(isFinishing())
                    return; //Activity is not valid anymore.
                if(jsonResponse != null) {
                    JSONObject googleGeo;
                    try {
                        googleGeo = new JSONObject(jsonResponse);
                        String status = googleGeo.getString("status");
                        // OK continues, ZERO_RESULTS shows the invalid-postcode text, and any
                        // other status shows the response's error_message. If error_message is
                        // absent, getString throws and the catch below shows the generic error.
                        if (status.equalsIgnoreCase("OK")) {
                            JSONArray results = googleGeo.getJSONArray("results");
                            // Only the first result is used. An empty results array throws
                            // JSONException and ends in the generic error.
                            JSONObject jsonObject = results.getJSONObject(0);

                            lat = jsonObject.getJSONObject("geometry").getJSONObject("location").getString("lat");
                            lng = jsonObject.getJSONObject("geometry").getJSONObject("location").getString("lng");

                            // Reset so a street from an earlier postcode is not kept. The first
                            // component whose first type is "route" wins; with none, null is
                            // cached.
                            addressSave = null;
                            JSONArray jsonArray = jsonObject.getJSONArray("address_components");
                            for (int i=0;i<jsonArray.length();i++) {
                                if (jsonArray.getJSONObject(i).getJSONArray("types").getString(0).equals("route")) {
                                    addressSave = jsonArray.getJSONObject(i).getString("long_name");
                                    break;
                                }
                            }

                            LatLng latLng = null;
                            // A LatLng is built only when both strings are non-empty and
                            // Util.convertToDouble gives a value for each; otherwise latLng stays
                            // null and the error branch below runs.
                            if (lat != null && lng != null && !lat.equals("") && !lng.equals("") && Util.convertToDouble(lat) != null && Util.convertToDouble(lng) != null) {
                                latLng = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
                            }

                            if (company != null && company.getCompanyType() != null && latLng != null) {
                                // Valid location, proceed to the store lookup
                                latLngPicker = latLng;
                                // Stored uppercase with its spaces; the Find comparison strips
                                // spaces, so both forms match later.
                                postCodeSave = mAutocompleteView.getText().toString().toUpperCase();

                                // Store Postcode - LatLong cached in Preferences
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor edited = prefs.edit();
                                // Serialized with Gson here and read back with Gson in
                                // setupZipcode2Address, so both sides must stay in the same
                                // format.
                                edited.putString("LAT_LONG", new Gson().toJson(latLng));
                                edited.putString("POST_CODE", postCodeSave);
                                edited.putString("ADDRESS_SAVE", addressSave);
                                // apply writes in the background, so the in-memory fields above
                                // are what the next Find tap on this screen uses.
                                edited.apply();

                                // Called only once a new postcode and location are cached, and
                                // before the branch lookup starts.
                                ChangeSectionDataListener.getIntance().resetSectionDataZipcode2NoGeo();

                                gotoStoreScreen(latLng);
                            } else {
                                Toast.makeText(getApplicationContext(), "RESPONSE ERROR", Toast.LENGTH_SHORT).show();
                                cancelProgressDialog();
                            }
                        } else if (status.equalsIgnoreCase("ZERO_RESULTS")) {
                            Toast.makeText(getApplicationContext(), getString(R.string.postcode_invalid), Toast.LENGTH_LONG).show();
                            cancelProgressDialog();
                        } else {
                            Toast.makeText(getApplicationContext(), googleGeo.getString("error_message"), Toast.LENGTH_LONG).show();
                            cancelProgressDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "RESPONSE ERROR", Toast.LENGTH_LONG).show();
                        cancelProgressDialog();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "RESPONSE ERROR", Toast.LENGTH_LONG).show();
                    cancelProgressDialog();
                }
            }
        }.execute();
    }

    private void gotoStoreScreen(LatLng latLng) {
        // Both the cached path and the fresh geocode path end here.
        getBranchesGeoLocation(latLng);
    }

    /**
     * Final step of the postcode chain: finds branches for the company around the given
     * coordinates.
     */
    private void getBranchesGeoLocation(final LatLng latLng) {
        // GetBranch by GEOLOCATION
        final BranchService branchService = new BranchService();
        branchService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, Collection<Branch>>() {
            @Override
            protected Collection<Branch> doInBackground(Void... voids) {
                try {
                    return branchService.getBranchesWithGeoLocation(company.getDeliveryZoneType(),
                            latLng.latitude, latLng.longitude, company.getId());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Collection<Branch> branches) {
                if(isFinishing())
                    return; //Activity is not valid anymore.
                if(branches != null) {
                    // One branch is refetched and opened for delivery (false); several open a
                    // listing centred on latLng and close this screen; zero keep the screen open
                    // with a dialog.
                    if (branches.size() > 0) {
                        if (branches.size() == 1) {
                            Branch branch = (Branch) branches.toArray()[0];
                            findBranchByID(branch, false);
                        } else {
                            cancelProgressDialog();
                            // go to store screen
                            OrderCollectionListener.getIntance().openStoreListing(latLng);
                            finish();
                        }
                    } else {
                        cancelProgressDialog();
                        showNoStores();
                    }
                } else {
                    cancelProgressDialog();
                    Toast.makeText(getApplicationContext(), "RESPONSE ERROR", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * The dialog can only be dismissed with OK, and this screen stays open so another postcode can
     * be tried.
     */
    private void showNoStores() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SearchPlaceNoGeoActivity.this);
        builder.setMessage(getResources().getString(R.string.no_stores));
        builder.setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Refetches the branch by its id before opening its menu; the false first argument is passed
     * as given. isOrderCollection is carried through to openMenuScreen unchanged.
     */
    private void findBranchByID(final Branch fullBranch, final boolean isOrderCollection) {
        final BranchService newBranchService = new BranchService();
        newBranchService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, Branch>() {
            @Override
            protected Branch doInBackground(Void... voids) {
                try {
                    return newBranchService.findBranchByID(false, fullBranch.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Branch branch) {
                if(isFinishing())
                    return; //Activity is not valid anymore.
                if(branch != null) {
                    // Branches with reviews go through the metadata parsing; others open the menu
                    // with null review data.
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
     * Reads the review count and average score from the branch's metadata. A missing entry leaves
     * its value null, and with duplicates the last one wins. For example, values "12" and "4.5"
     * become 12 and 4.5. A non-numeric value makes valueOf throw.
     */
    private void moveToMenuScreenHasReview(Branch branch, boolean isOrderCollection) {
        cancelProgressDialog();
        Collection<LocationMetaData> locationMetaDatas = branch.getLocationMetaDatas();
        Integer reviewCount = null;
        Double ratings = null;
        if (locationMetaDatas != null) {
            for (LocationMetaData r: locationMetaDatas) {
                if (r.getParamName().equals("reviewCount")) {
                    reviewCount = Integer.valueOf(r.getParamValue());
                }
                if (r.getParamName().equals("averageReviewScore")) {
                    ratings = Double.valueOf(r.getParamValue());
                }
            }
        }
        OpenMenuListener.getIntance().openMenuScreen(branch, reviewCount, ratings, isOrderCollection);
        finish();
    }

    private void cancelProgressDialog() {
        // Several paths can reach here after the dialog was already cancelled or never replaced,
        // so both null and showing are checked.
        if (mProgressBar != null && mProgressBar.isShowing())
            mProgressBar.cancel();
    }
}
