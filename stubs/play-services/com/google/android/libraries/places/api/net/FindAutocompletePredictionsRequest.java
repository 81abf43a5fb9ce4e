/*
 * Stand-in for the Places SDK's FindAutocompletePredictionsRequest, which answers from Google's
 * servers and is not served here.
 */
package com.google.android.libraries.places.api.net;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.TypeFilter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class FindAutocompletePredictionsRequest {
    /**
     * Only PlacesClient in this package reads these fields: this stub has no getters, unlike the
     * Places SDK's request, which exposes its query, origin, countries and type filter through get
     * methods.
     */
    final LatLng origin;
    final List<String> countries;
    final TypeFilter typeFilter;
    final String query;

    private FindAutocompletePredictionsRequest(Builder builder) {
        origin = builder.origin;
        countries = builder.countries;
        typeFilter = builder.typeFilter;
        query = builder.query;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private LatLng origin;
        private List<String> countries = Collections.emptyList();
        private TypeFilter typeFilter;
        private String query;

        public Builder setOrigin(LatLng origin) {
            this.origin = origin;
            return this;
        }

        public Builder setCountries(String... countries) {
            this.countries = Arrays.asList(countries);
            return this;
        }

        public Builder setTypeFilter(TypeFilter typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        /** Sessions only group requests for billing, which the stand-in has none of. */
        public Builder setSessionToken(AutocompleteSessionToken token) {
            return this;
        }

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest(this);
        }
    }
}
