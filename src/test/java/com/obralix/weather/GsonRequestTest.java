/*
 * Sends GsonRequests through the app's request queue to the test server and records which
 * RequestCallback method each one reaches. The cases are a weather answer, an unknown path, JSON
 * of the wrong shape and a port that nothing listens on.
 */
package com.obralix.weather;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.obralix.weather.models.LocationNetwork;
import com.obralix.weather.models.Weather.WeatherEntity;
import com.obralix.weather.network.BaseRequestQueue;
import com.obralix.weather.network.GsonRequest;
import com.obralix.weather.network.RequestCallback;
import com.obralix.weather.network.TaskType;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** GsonRequest tells an answer (onSuccess), an HTTP error (onError) and no usable answer (onFailure) apart. */
public class GsonRequestTest extends AppTestBase {

    /** Records each callback as "kind status" and the last success text. */
    private static class Recorder implements RequestCallback {
        final List<String> calls = new ArrayList<>();
        /**
         * Raw body of the last onSuccess, which the test parses again.
         */
        String text;

        @Override
        public void onSuccess(TaskType task, String response) {
            calls.add("success");
            text = response;
        }

        @Override
        public void onError(TaskType task, int statusCode, String message) {
            calls.add("error " + statusCode);
        }

        @Override
        public void onFailure(TaskType task, int statusCode, String message) {
            calls.add("failure");
        }

        @Override
        public void onProgress(TaskType task, long transferred, int percent) {
        }
    }

    /**
     * Waits for the first callback, then checks the request's extra error listener: it must have
     * had exactly one call unless the request succeeded.
     */
    private static <T> Recorder send(String url, Class<T> type) {
        Recorder recorder = new Recorder();
        List<Object> errors = new ArrayList<>();
        BaseRequestQueue.getInstance().addToRequestQueue(new GsonRequest<>(Request.Method.GET, url, type,
                recorder, TaskType.WEATHER_REQUEST, errors::add));
        Robo.idleUntil(() -> !recorder.calls.isEmpty());
        // "error 404" or "failure" needs errors.size() == 1, and "success" needs 0.
        assertEquals(recorder.calls.get(0).equals("success") ? 0 : 1, errors.size());
        return recorder;
    }

    @Test
    public void successHttpErrorsAndUnusableAnswersReachTheirCallbacks() throws Exception {
        Recorder ok = send("https://api.forecast.io/forecast/KEY/48.85,2.35", WeatherEntity.class);
        assertEquals(List.of("success"), ok.calls);
        // The body must parse as a WeatherEntity that has current conditions.
        assertNotNull(new Gson().fromJson(ok.text, WeatherEntity.class).getCurrently());

        assertEquals(List.of("error 404"), send("https://api.forecast.io/no/such/path", WeatherEntity.class).calls);
        // A JSON object where a JSON string is expected.
        assertEquals(List.of("failure"), send("https://ipfind.co/me?auth=KEY", String.class).calls);

        int closedPort;
        // Closing the socket at once frees a port that nothing listens on, so the connection is
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("weather.api.base", "http://127.0.0.1:" + closedPort);
        try {
            // Even a type that fits the answer fails when no server answers.
            assertEquals(List.of("failure"), send("https://ipfind.co/me?auth=KEY", LocationNetwork.class).calls);
        } finally {
            // Restores the running server's base for any later test in this class.
            System.setProperty("weather.api.base", server.getBase());
        }
    }
}
