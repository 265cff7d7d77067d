/*
 * Lets the user choose a place by typing an address or postcode, then geocodes it. onCreate reads
 * the caller's extras and, when a start position is given, fills the field with that position's
 * address. Each click on the button builds a Company that carries the country code and a service
 * with its own RestTemplate, and geocodes the text on a background task. The result comes back on
 * the main thread: a found position is returned to the caller and ends the screen, and a missing
 * one shows a message and leaves the screen open.
 */
package evnelia.com.evnelia.placepicker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.ordertiger.R;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.CompanyLocale;
import com.selnenix.core.service.PostCodeAnywhereService;

import org.json.JSONObject;
import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.BaseActivity;
import evnelia.com.evnelia.util.Util;

/**
 * Place picker started for a result with the extras LATLNG (start position, may be null),
 * COUNTRY_CODE and TYPE; answers RESULT_OK with the chosen LatLng under "DATA". No map can be
 * drawn here, so the place is chosen by geocoding a typed address or postcode, as
 * SearchPlaceNoGeoActivity does.
 */
public class SearchPlaceOnMapActivity extends BaseActivity implements View.OnClickListener {

    private AutoCompleteTextView mAutocompleteView;
    private Button btnFind;
    private String countryCode;
    /**
     * A new dialog is made for each search and cancelled in onPostExecute, so this field holds
     * only the latest one.
     */
    private ProgressDialog mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_place_no_geo);

        btnFind = findViewById(R.id.btn_find);
        mAutocompleteView = findViewById(R.id.googleplacesearch);
        btnFind.setOnClickListener(this);

        Intent i = getIntent();
        LatLng latLng = i.getParcelableExtra("LATLNG");
        countryCode = i.getStringExtra("COUNTRY_CODE");
        String type = i.getStringExtra("TYPE");
        // PORTAL and RESTAURANT get confirm_your_address and any other type gets confirm_address;
        // a null TYPE keeps the layout's label.
        if (type != null)
            btnFind.setText(getString(type.equals("PORTAL") || type.equals("RESTAURANT") ? R.string.confirm_your_address : R.string.confirm_address));
        // With no start position the field stays empty until the user types.
        if (latLng != null)
            mAutocompleteView.setText(Util.getCompleteAddressString(this, latLng.latitude, latLng.longitude));
    }

    @Override
    public void onClick(View v) {
        // Trimming makes input of only spaces count as empty, so it is refused below before any
        // request is made.
        final String address = mAutocompleteView.getText().toString().trim();
        if (address.length() == 0) {
            Toast.makeText(this, getString(R.string.enter_postcode), Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog can't be cancelled, so the screen stays blocked until the result arrives.
        mProgressBar = new ProgressDialog(this);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getString(R.string.alert_waiting));
        mProgressBar.show();

        // The geocoding call reads the country from the company's locale.
        final Company company = new Company();
        // A null or empty code leaves the Company without any CompanyLocale.
        if (countryCode != null && !countryCode.equals("")) {
            CompanyLocale companyLocale = new CompanyLocale();
            companyLocale.setCountry(countryCode);
            company.setCompanyLocale(companyLocale);
        }
        final PostCodeAnywhereService postCodeAnywhereService = new PostCodeAnywhereService();
        postCodeAnywhereService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, LatLng>() {
            @Override
            protected LatLng doInBackground(Void... voids) {
                try {
                    // This runs on a worker thread; any exception, whether from the network or the
                    // JSON, is caught below and gives null.
                    JSONObject googleGeo = new JSONObject(postCodeAnywhereService.hitGoogleMapAPI(address, getString(R.string.google_api_key), company));
                    // Any status other than OK, compared ignoring case, means there is no usable
                    // position.
                    if (!googleGeo.getString("status").equalsIgnoreCase("OK"))
                        return null;
                    // Only the first result is used; an empty results array throws here, is
                    // caught, and also gives null.
                    JSONObject location = googleGeo.getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
                    return new LatLng(location.getDouble("lat"), location.getDouble("lng"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(LatLng latLng) {
                // The result is dropped if the screen is already closing, so no dialog, toast or
                // result touches it.
                if (isFinishing())
                    return;
                mProgressBar.cancel();
                // Null covers a failed request, a status other than OK and an unreadable response,
                // and the user can then correct the text.
                if (latLng == null) {
                    Toast.makeText(SearchPlaceOnMapActivity.this, getString(R.string.postcode_invalid), Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent();
                // The caller reads the Parcelable LatLng back from the "DATA" extra.
                intent.putExtra("DATA", latLng);
                setResult(RESULT_OK, intent);
                finish();
            }
        }.execute();
    }
}
