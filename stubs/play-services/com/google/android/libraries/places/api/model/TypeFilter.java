/*
 * Stand-in for the Places SDK's TypeFilter, which answers from Google's servers and is not served
 * here. It names the kinds of place in PlacesClient's list.
 */
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    ADDRESS, CITIES, ESTABLISHMENT
}
