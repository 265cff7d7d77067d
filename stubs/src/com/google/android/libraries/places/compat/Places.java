// Stand-in for the Places SDK compatibility library (places-compat, not served by Maven Central): only the members this app calls.
package com.google.android.libraries.places.compat;

import android.content.Context;

/** Entry point: a GeoDataClient using the app's google_api_key string resource as its key. */
public final class Places {

    private Places() {
    }

    public static GeoDataClient getGeoDataClient(Context context) {
        int keyId = context.getResources().getIdentifier("google_api_key", "string", context.getPackageName());
        // A missing resource gives a null key.
        return new GeoDataClient(keyId != 0 ? context.getString(keyId) : null);
    }
}
