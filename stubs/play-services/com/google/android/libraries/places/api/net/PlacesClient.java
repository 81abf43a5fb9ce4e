/*
 * Stand-in for the Places SDK's PlacesClient, which answers from Google's servers and is not
 * served here. It searches its own small list of places: a prediction matches when each word of
 * the query starts a word of the place's name or address, ignoring case and accents, within the
 * request's countries and type; with an origin the nearest come first. Answers come through Tasks.
 */
package com.google.android.libraries.places.api.net;

import android.location.Location;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PlacesClient {
    /** Id, name, rest of the address, country, TypeFilter name, latitude, longitude. */
    private static final String[][] PLACES = {
            {"pt-lisboa-1", "Rua Augusta", "Lisboa, Portugal", "PT", "ADDRESS", "38.7105", "-9.1366"},
            {"pt-lisboa-2", "Avenida da Liberdade", "Lisboa, Portugal", "PT", "ADDRESS", "38.7195", "-9.1440"},
            {"pt-porto-1", "Rua de Santa Catarina", "Porto, Portugal", "PT", "ADDRESS", "41.1496", "-8.6063"},
            {"pt-porto-2", "Avenida dos Aliados", "Porto, Portugal", "PT", "ADDRESS", "41.1488", "-8.6110"},
            {"pt-porto-3", "Estação de São Bento", "Praça Almeida Garrett, Porto, Portugal", "PT", "ESTABLISHMENT", "41.1457", "-8.6105"},
            {"pt-coimbra-1", "Rua Ferreira Borges", "Coimbra, Portugal", "PT", "ADDRESS", "40.2092", "-8.4292"},
            {"pt-setubal-1", "Avenida Luísa Todi", "Setúbal, Portugal", "PT", "ADDRESS", "38.5230", "-8.8915"},
            {"pt-setubal-2", "Praça do Bocage", "Setúbal, Portugal", "PT", "ADDRESS", "38.5245", "-8.8920"},
            {"pt-evora-1", "Rua de Avis", "Évora, Portugal", "PT", "ADDRESS", "38.5745", "-7.9087"},
            {"pt-braga", "Braga", "Portugal", "PT", "CITIES", "41.5454", "-8.4265"},
            {"es-madrid-1", "Calle Mayor", "Madrid, España", "ES", "ADDRESS", "40.4153", "-3.7089"},
    };

    /** Made by Places.createClient. */
    public PlacesClient() {
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        List<String> words = words(request.query == null ? "" : request.query);
        List<String[]> found = new ArrayList<>();
        for (String[] place : PLACES)
            if ((request.countries.isEmpty() || request.countries.contains(place[3]))
                    && (request.typeFilter == null || request.typeFilter.name().equals(place[4]))
                    && !words.isEmpty() && matches(words, words(place[1] + " " + place[2])))
                found.add(place);
        if (request.origin != null)
            found.sort(Comparator.comparingDouble(place -> distance(request.origin, latLng(place))));
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (String[] place : found)
            predictions.add(new AutocompletePrediction(place[0], place[1], place[2]));
        return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
    }

    /** An unknown id fails the Task with an ApiException. */
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        for (String[] place : PLACES)
            if (place[0].equals(request.placeId)) {
                List<Place.Field> fields = request.placeFields;
                return Tasks.forResult(new FetchPlaceResponse(new Place(
                        fields.contains(Place.Field.ID) ? place[0] : null,
                        fields.contains(Place.Field.NAME) ? place[1] : null,
                        fields.contains(Place.Field.LAT_LNG) ? latLng(place) : null,
                        fields.contains(Place.Field.ADDRESS) ? place[1] + ", " + place[2] : null)));
            }
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "NOT_FOUND: " + request.placeId)));
    }

    /** Each query word starts some word of the place. */
    private static boolean matches(List<String> query, List<String> place) {
        for (String word : query)
            if (place.stream().noneMatch(w -> w.startsWith(word)))
                return false;
        return true;
    }

    /** Lower case words without accents. */
    private static List<String> words(String text) {
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
        List<String> words = new ArrayList<>(Arrays.asList(plain.split("[^\\p{L}\\p{N}]+")));
        words.remove("");
        return words;
    }

    private static LatLng latLng(String[] place) {
        return new LatLng(Double.parseDouble(place[5]), Double.parseDouble(place[6]));
    }

    private static float distance(LatLng from, LatLng to) {
        float[] result = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, result);
        return result[0];
    }
}
