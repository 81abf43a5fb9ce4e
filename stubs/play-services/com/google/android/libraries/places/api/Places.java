/*
 * Stand-in for the Places SDK's Places, which answers from Google's servers and is not served
 * here. Its client searches a small address list of its own.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    private static boolean initialized;

    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static PlacesClient createClient(Context context) {
        if (!initialized)
            throw new IllegalStateException("Places must be initialized first.");
        return new PlacesClient();
    }
}
