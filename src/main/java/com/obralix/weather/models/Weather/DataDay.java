/*
 * Adds a day's low, high, apparent high and sun times to the inherited readings. Gson fills them
 * by name from each "daily" entry.
 */
package com.obralix.weather.models.Weather;

/**
 * One day of the "daily" block; sunriseTime and sunsetTime are unix seconds.
 */
public class DataDay extends Currently {
    /**
     * The day's low and high, in the same unit as the inherited temperature.
     */
    private double temperatureMin;
    private double temperatureMax;
    private double apparentTemperatureMax;
    private long sunriseTime;
    private long sunsetTime;

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
    }

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }
}
