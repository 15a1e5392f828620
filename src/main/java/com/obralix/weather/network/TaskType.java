package com.obralix.weather.network;

/**
 * Tells the callbacks which request answered.
 */
public enum TaskType {
    CURRENT_LOCATION_IP,
    LOCATION_REQUEST,
    WEATHER_REQUEST,
    LOCK_WEATHER,
    NOTIFI_WEATHER
}
