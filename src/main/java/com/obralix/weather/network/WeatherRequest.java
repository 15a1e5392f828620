/*
 * Builds a GET for the forecast at the given coordinates and queues it on the app's Volley queue.
 * Each GsonRequest outcome is passed on to the listener, tagged with the RequestType fixed at
 * construction.
 */
package com.obralix.weather.network;

import com.android.volley.Request;
import com.obralix.weather.models.Weather.WeatherEntity;

/**
 * The forecast request for the widget; the answer goes to the WeatherListener as text.
 */
public class WeatherRequest implements RequestCallback {
    private RequestType requestType;
    private WeatherListener listener;

    public WeatherRequest(RequestType requestType, WeatherListener listener) {
        this.requestType = requestType;
        this.listener = listener;
    }

    /**
     * time (the last update of the cached weather) is not part of the request.
     */
    public void requestWidgetWeather(double lat, double lng, long time) {
        String url = "https://api.forecast.io/forecast/YOUR_FORECAST_API_KEY/" + lat + "," + lng;
        // WeatherEntity.class only checks that the body parses. The listener still receives the
        // raw JSON text, not the parsed object.
        GsonRequest<WeatherEntity> request = new GsonRequest<>(Request.Method.GET, url,
                WeatherEntity.class, this, TaskType.WEATHER_REQUEST, null);
        BaseRequestQueue.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onSuccess(TaskType task, String response) {
        listener.onRequestSuccess(requestType, response);
    }

    @Override
    public void onError(TaskType task, int statusCode, String message) {
        listener.onRequestError(requestType, statusCode, message);
    }

    @Override
    public void onFailure(TaskType task, int errorCode, String message) {
        // The failure code (0 for a bad body, -1 when the server was not reached) is dropped. The
        // listener gets -1 for both.
        listener.onRequestError(requestType, -1, message);
    }

    @Override
    public void onProgress(TaskType task, long transfered, int progress) {
    }
}
