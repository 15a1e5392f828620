/*
 * Holds one set of forecast readings, with getters only. The field names match the forecast JSON
 * keys, so Gson fills them by name. DataHour and DataDay inherit every field.
 */
package com.obralix.weather.models.Weather;

import java.io.Serializable;

/**
 * The conditions now ("currently"); the hourly and daily entries extend it.
 */
public class Currently implements Serializable {
    /**
     * There are no setters because Gson writes the private fields directly through reflection.
     */
    private long time;
    private String summary;
    /**
     * The list screens pass this icon key to Utils.getBackground to pick the screen background.
     */
    private String icon;
    private double temperature;
    private double apparentTemperature;
    private double dewPoint;
    private double humidity;
    private double pressure;
    private double windSpeed;
    private int windBearing;
    private double visibility;
    private double precipIntensity;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public int getWindBearing() {
        return windBearing;
    }

    public double getVisibility() {
        return visibility;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }
}
