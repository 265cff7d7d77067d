// Stand-in for the Places SDK compatibility library (places-compat, not served by Maven Central): only the members this app calls.
package com.google.android.libraries.places.compat;

import android.text.style.CharacterStyle;

import com.google.android.gms.common.data.Freezable;

/**
 * One suggested place. The style argument would mark the part matching the query; the answers
 * used here carry no match offsets, so the text is returned plain.
 */
public class AutocompletePrediction implements Freezable<AutocompletePrediction> {

    private final String placeId;
    private final String fullText;

    AutocompletePrediction(String placeId, String fullText) {
        this.placeId = placeId;
        this.fullText = fullText;
    }

    public String getPlaceId() {
        return placeId;
    }

    public CharSequence getFullText(CharacterStyle matchStyle) {
        return fullText;
    }

    @Override
    public AutocompletePrediction freeze() {
        return this;
    }

    @Override
    public boolean isDataValid() {
        return true;
    }
}
