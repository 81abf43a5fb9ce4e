/*
 * Stand-in for the Places SDK's AutocompleteSessionToken, which answers from Google's servers and
 * is not served here. Sessions only group requests for billing, which the stand-in has none of.
 */
package com.google.android.libraries.places.api.model;

public final class AutocompleteSessionToken {
    private AutocompleteSessionToken() {
    }

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken();
    }
}
