package com.obralix.weather;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obralix.weather.models.Location.Address;
import com.obralix.weather.models.Location.ResultSearch;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertTrue;

/** Places and forecasts asked of the stand-in server (weather.api.base) as the app asks for them. */
final class Places {
    private Places() {
    }

    static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("weather.api.base") + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The search answers for the text, as SearchLocationActivity receives them. */
    static ResultSearch search(String text) throws Exception {
        return new Gson().fromJson(get("/maps/api/geocode/json?address=" + URLEncoder.encode(text, "UTF-8")),
                ResultSearch.class);
    }

    /** The first place found for the text, as SearchLocationActivity saves it. */
    static Address find(String text) throws Exception {
        return search(text).getResults().get(0);
    }

    /** The forecast's "currently" for the place, from the same URL the app builds. */
    static JsonObject currently(Address a) throws Exception {
        String json = get("/forecast/KEY/" + a.getGeometry().getLocation().getLat() + ","
                + a.getGeometry().getLocation().getLng());
        return new Gson().fromJson(json, JsonObject.class).getAsJsonObject("currently");
    }

    static long celsius(JsonObject currently) {
        return Math.round((currently.get("temperature").getAsDouble() - 32) / 1.8);
    }

    /** The forecast moves with the clock: the shown value must be the one from before or after. */
    static void assertOneOf(Object shown, Object before, Object after) {
        assertTrue(shown + " is neither " + before + " nor " + after, shown.equals(before) || shown.equals(after));
    }
}
