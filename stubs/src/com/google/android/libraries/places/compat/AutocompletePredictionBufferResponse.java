// Stand-in for the Places SDK compatibility library (places-compat, not served by Maven Central): only the members this app calls.
package com.google.android.libraries.places.compat;

import java.util.List;

/** The predictions answered for getAutocompletePredictions, best first. */
public class AutocompletePredictionBufferResponse extends ListDataBuffer<AutocompletePrediction> {

    AutocompletePredictionBufferResponse(List<AutocompletePrediction> predictions) {
        super(predictions);
    }
}
