package com.obralix.weather.utils;

import com.google.gson.Gson;
import com.obralix.weather.models.Weather.WeatherEntity;

/**
 * Forecast helpers for the widget.
 */
public class WeatherUtils {

    /**
     * Returns null when the text is not forecast JSON.
     */
    public static WeatherEntity parseWeatherEntity(String json) {
        try {
            return new Gson().fromJson(json, WeatherEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
