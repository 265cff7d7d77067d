package evnelia.com.evnelia.placepicker;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.AutocompletePrediction;
import com.google.android.libraries.places.compat.AutocompletePredictionBufferResponse;
import com.google.android.libraries.places.compat.GeoDataClient;
import com.google.android.libraries.places.compat.Places;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Rows of the address field's drop-down: the typed text is sent to the Places GeoDataClient on
 * the filter's background thread, and each prediction becomes a row showing its full text. The
 * layout's root must be a TextView.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<PlaceAutocompleteAdapter.PlaceAutocomplete> implements Filterable {

    /**
     * Replaced whole, never changed in place, and only in publishResults on the main thread;
     * getCount and getItem read it.
     */
    private List<PlaceAutocomplete> resultList = new ArrayList<>();
    private GeoDataClient geoDataClient;
    private LatLngBounds bounds;
    private AutocompleteFilter placeFilter;

    /**
     * bounds (may be null) biases the predictions; filter (may be null) limits them to a country.
     * The GoogleApiClient only keeps the legacy Places API connected; the predictions come from
     * the GeoDataClient.
     */
    public PlaceAutocompleteAdapter(Context context, int resource, GoogleApiClient googleApiClient, LatLngBounds bounds, AutocompleteFilter filter) {
        super(context, resource);
        this.geoDataClient = Places.getGeoDataClient(context);
        this.bounds = bounds;
        this.placeFilter = filter;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public PlaceAutocomplete getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public Filter getFilter() {
        // Replaces ArrayAdapter's own filter, which would only filter the adapter's own items,
        // with one that asks Places.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint gives empty results, which clears the drop-down.
                if (constraint != null) {
                    List<PlaceAutocomplete> list = getAutocomplete(constraint);
                    // A failed or late request returns null, so the count stays 0.
                    if (list != null) {
                        results.values = list;
                        results.count = list.size();
                    }
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A count of 0 also covers a query with no predictions. notifyDataSetInvalidated
                // then drops the old rows.
                if (results != null && results.count > 0) {
                    resultList = (List<PlaceAutocomplete>) results.values;
                    notifyDataSetChanged();
                } else {
                    resultList = new ArrayList<>();
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // When a row is picked, the field receives the prediction's full text.
                if (resultValue instanceof PlaceAutocomplete) {
                    return ((PlaceAutocomplete) resultValue).description;
                }
                return super.convertResultToString(resultValue);
            }
        };
    }

    /**
     * Waits for the predictions on the calling thread, the filter's worker (or the main thread
     * where filtering runs synchronously, so not Tasks.await, which refuses it). A failed or late
     * answer gives null, which leaves the drop-down empty.
     */
    private List<PlaceAutocomplete> getAutocomplete(CharSequence constraint) {
        Task<AutocompletePredictionBufferResponse> task = geoDataClient.getAutocompletePredictions(constraint.toString(), bounds, placeFilter);
        final CountDownLatch done = new CountDownLatch(1);
        // The direct executor runs the listener on whichever thread completes the task, so
        // countDown never waits on the main looper. That looper is blocked when filtering runs on
        // the main thread.
        task.addOnCompleteListener(new Executor() {
            @Override
            public void execute(Runnable runnable) {
                runnable.run();
            }
        }, new OnCompleteListener<AutocompletePredictionBufferResponse>() {
            @Override
            public void onComplete(Task<AutocompletePredictionBufferResponse> completed) {
                done.countDown();
            }
        });
        try {
            // Waits up to 60 seconds. Text typed meanwhile is filtered only after this call
            // returns.
            if (!done.await(60, TimeUnit.SECONDS) || !task.isSuccessful()) {
                return null;
            }
        } catch (InterruptedException e) {
            return null;
        }
        // The task has completed successfully here, so getResult returns the predictions.
        AutocompletePredictionBufferResponse predictions = task.getResult();
        List<PlaceAutocomplete> list = new ArrayList<>();
        for (AutocompletePrediction prediction : predictions) {
            // getFullText(null) gives the text without highlight spans.
            list.add(new PlaceAutocomplete(prediction.getPlaceId(), prediction.getFullText(null)));
        }
        // The buffer must be released after use; every row has been built by this point.
        predictions.release();
        return list;
    }

    /**
     * One row: the place id to look up and the text shown.
     */
    public class PlaceAutocomplete {

        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            // ArrayAdapter shows each item's toString in the row's TextView.
            return description.toString();
        }
    }
}
