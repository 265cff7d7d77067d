// Stand-in for the Places SDK compatibility library (places-compat, not served by Maven Central): only the members this app calls.
package com.google.android.libraries.places.compat;

/** Limits autocomplete predictions to one country (a two-letter code); null or empty means no limit. */
public class AutocompleteFilter {

    private final String country;

    private AutocompleteFilter(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    public static class Builder {
        private String country;

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(country);
        }
    }
}
