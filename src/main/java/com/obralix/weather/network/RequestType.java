package com.obralix.weather.network;

/**
 * Tells a WeatherListener which WeatherRequest answered.
 */
public enum RequestType {
    WIDGET_WEATHER
}
