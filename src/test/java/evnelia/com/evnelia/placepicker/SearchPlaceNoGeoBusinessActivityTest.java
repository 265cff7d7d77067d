/*
 * Robolectric tests of the business address search, which MainActivity's find-stores button starts
 * for a result once the company is BUSINESS and isBusiness is true. The search is built from the
 * recorded Intent. Typed text fills the AutoCompleteTextView's adapter with predictions. Choosing
 * one through the item-click listener lets btn_find finish with RESULT_OK and the coordinates
 * under DATA, while text edited without a choice only raises a toast.
 */
package evnelia.com.evnelia.placepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;

import com.google.android.gms.maps.model.LatLng;
import com.ordertiger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import evnelia.com.evnelia.Screens;
import evnelia.com.evnelia.activity.MainActivity;

/**
 * The business address search: a typed address gives predictions, and the chosen one comes back
 * to the home screen as its coordinates.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchPlaceNoGeoBusinessActivityTest {

    @Test
    public void chosenPredictionReturnsItsCoordinates() {
        MainActivity activity = Screens.start();
        activity.company.setCompanyType("BUSINESS");
        activity.isBusiness = true;
        activity.findViewById(R.id.btn_find_stores).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        SearchPlaceNoGeoBusinessActivity search = Robolectric.buildActivity(SearchPlaceNoGeoBusinessActivity.class, intent).setup().get();

        AutoCompleteTextView field = search.findViewById(R.id.googleplacesearch);
        field.setText("Downing");
        Screens.waitFor(() -> field.getAdapter().getCount() > 0);
        assertEquals("Downing Street, London SW1A 2AA, UK", field.getAdapter().getItem(0).toString());
        // The listener is called directly, with a null parent and view and position 0, in place of
        // a tap on the first prediction.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // The click sits inside the condition, so it is made again each time the condition is
        // checked, until the search is finishing.
        Screens.waitFor(() -> {
            search.findViewById(R.id.btn_find).performClick();
            return search.isFinishing();
        });

        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        LatLng latLng = shadowOf(search).getResultIntent().getParcelableExtra("DATA");
        assertEquals(51.503396, latLng.latitude, 1e-6);
        assertEquals(-0.12764, latLng.longitude, 1e-6);
    }

    @Test
    public void anEditedAddressNeedsAPredictionChosenAgain() {
        MainActivity activity = Screens.start();
        activity.company.setCompanyType("BUSINESS");
        activity.isBusiness = true;
        // A point is already set on the home screen, yet the search still refuses text that was
        // not chosen from the predictions.
        activity.latLngPicker = new LatLng(51.501009, -0.141588);
        activity.findViewById(R.id.btn_find_stores).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        SearchPlaceNoGeoBusinessActivity search = Robolectric.buildActivity(SearchPlaceNoGeoBusinessActivity.class, intent).setup().get();

        ((AutoCompleteTextView) search.findViewById(R.id.googleplacesearch)).setText("Downing Street");
        search.findViewById(R.id.btn_find).performClick();
        assertFalse(search.isFinishing());
        assertEquals("Can't not find stores", ShadowToast.getTextOfLatestToast());
    }
}
