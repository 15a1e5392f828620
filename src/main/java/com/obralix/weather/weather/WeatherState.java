package com.obralix.weather.weather;

import com.obralix.weather.models.Weather.WeatherEntity;

/**
 * Widget state kept between broadcasts: the address shown and its weather.
 */
public class WeatherState {
    public static int currentPosition = 0;
    public static WeatherEntity currentWeather;
}
