// Stand-in for the Places SDK compatibility library (places-compat, not served by Maven Central): only the members this app calls.
package com.google.android.libraries.places.compat;

import android.text.style.CharacterStyle;

import com.google.android.gms.common.data.Freezable;

/**
 * One suggested place. The style arguments would mark the part matching the query; the answers
 * used here carry no match offsets, so the texts are returned plain.
 */
public class AutocompletePrediction implements Freezable<AutocompletePrediction> {

    private final String placeId;
    private final String fullText;
    private final String primaryText;
    private final String secondaryText;

    AutocompletePrediction(String placeId, String fullText, String primaryText, String secondaryText) {
        this.placeId = placeId;
        this.fullText = fullText;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    public String getPlaceId() {
        return placeId;
    }

    public CharSequence getFullText(CharacterStyle matchStyle) {
        return fullText;
    }

    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return primaryText;
    }

    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        return secondaryText;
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
