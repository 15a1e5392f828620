package com.obralix.weather.network;

/**
 * Results of a WeatherRequest, on the main thread.
 */
public interface WeatherListener {
    void onRequestSuccess(RequestType requestType, String result);

    /**
     * status is the HTTP status, or -1 when the server was not reached or the answer did not parse.
     */
    void onRequestError(RequestType requestType, int status, String message);
}
