// Stand-in for the Places SDK compatibility library (places-compat, not served by Maven Central): only the members this app calls.
package com.google.android.libraries.places.compat;

import java.util.List;

/** The places answered for getPlaceById, in the order asked. */
public class PlaceBufferResponse extends ListDataBuffer<Place> {

    PlaceBufferResponse(List<Place> places) {
        super(places);
    }
}
