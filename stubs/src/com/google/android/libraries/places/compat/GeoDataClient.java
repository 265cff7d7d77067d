// Stand-in for the Places SDK compatibility library (places-compat, not served by Maven Central): only the members this app calls.
package com.google.android.libraries.places.compat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Predictions and place details from the Google Places web service (place/autocomplete/json and
 * place/details/json), fetched on a background thread. The Tasks complete there, so listeners
 * added without an executor run on the main thread; failures are ApiExceptions.
 */
public class GeoDataClient {

    private static final String PLACE_URL = "https://maps.googleapis.com/maps/api/place/";
    private static final int TIMEOUT_MS = 15000;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "GeoDataClient");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final String apiKey;

    GeoDataClient(String apiKey) {
        this.apiKey = apiKey;
    }

    /** bounds (may be null) biases the results; filter (may be null) limits them to a country. */
    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(final String query, final LatLngBounds bounds, final AutocompleteFilter filter) {
        final TaskCompletionSource<AutocompletePredictionBufferResponse> source = new TaskCompletionSource<>();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder url = new StringBuilder(PLACE_URL).append("autocomplete/json?input=").append(encode(query == null ? "" : query));
                    if (filter != null && filter.getCountry() != null && !filter.getCountry().isEmpty()) {
                        url.append("&components=").append(encode("country:" + filter.getCountry().toLowerCase()));
                    }
                    if (bounds != null) {
                        url.append("&locationbias=").append(encode("rectangle:" + bounds.southwest.latitude + "," + bounds.southwest.longitude
                                + "|" + bounds.northeast.latitude + "," + bounds.northeast.longitude));
                    }
                    JSONObject answer = get(url);
                    List<AutocompletePrediction> predictions = new ArrayList<>();
                    if (!"ZERO_RESULTS".equals(answer.optString("status"))) {
                        checkStatus(answer);
                        JSONArray items = answer.getJSONArray("predictions");
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            String description = item.optString("description", "");
                            // Only place_id and description are kept, while the library's
                            // prediction also gives primary and secondary text and place types.
                            predictions.add(new AutocompletePrediction(item.getString("place_id"), description));
                        }
                    }
                    source.setResult(new AutocompletePredictionBufferResponse(predictions));
                } catch (Exception e) {
                    source.setException(asApiException(e));
                }
            }
        });
        return source.getTask();
    }

    public Task<PlaceBufferResponse> getPlaceById(final String... placeIds) {
        final TaskCompletionSource<PlaceBufferResponse> source = new TaskCompletionSource<>();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Place> places = new ArrayList<>();
                    for (String placeId : placeIds) {
                        JSONObject answer = get(new StringBuilder(PLACE_URL).append("details/json?place_id=").append(encode(placeId)));
                        checkStatus(answer);
                        JSONObject location = answer.getJSONObject("result").getJSONObject("geometry").getJSONObject("location");
                        // Only the location is read from the details answer, while the library's
                        // Place also carries the name, address, id and other fields.
                        places.add(new Place(new LatLng(location.getDouble("lat"), location.getDouble("lng"))));
                    }
                    source.setResult(new PlaceBufferResponse(places));
                } catch (Exception e) {
                    source.setException(asApiException(e));
                }
            }
        });
        return source.getTask();
    }

    private JSONObject get(StringBuilder url) throws IOException, JSONException, ApiException {
        if (apiKey != null) {
            url.append("&key=").append(encode(apiKey));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, "HTTP " + code));
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    private static void checkStatus(JSONObject answer) throws ApiException {
        String status = answer.optString("status");
        if (!"OK".equals(status)) {
            String message = answer.optString("error_message", "");
            throw new ApiException(new Status(CommonStatusCodes.ERROR, message.isEmpty() ? status : status + ": " + message));
        }
    }

    private static ApiException asApiException(Exception e) {
        if (e instanceof ApiException) {
            return (ApiException) e;
        }
        int code = e instanceof IOException ? CommonStatusCodes.NETWORK_ERROR : CommonStatusCodes.INTERNAL_ERROR;
        return new ApiException(new Status(code, e.toString()));
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }

}
