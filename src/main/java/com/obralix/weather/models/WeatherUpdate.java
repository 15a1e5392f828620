package com.obralix.weather.models;

import com.obralix.weather.models.Weather.WeatherEntity;

/**
 * A cached forecast with the time (ms) it was fetched and the place it is for.
 */
public class WeatherUpdate {
    private WeatherEntity weatherData;
    private long time;
    private String location_name;

    public WeatherEntity getWeatherData() {
        return weatherData;
    }

    public void setWeatherData(WeatherEntity weatherData) {
        this.weatherData = weatherData;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }
}
