package com.obralix.weather.models.Weather;

import java.io.Serializable;

/**
 * The forecast answer. Temperatures are °F, distances miles, times unix seconds. addressFormatted
 * and updatedTime are not part of the answer; the widget fills them.
 */
public class WeatherEntity implements Serializable {
    // "" rather than null, so the widget's getLongitude().equals(...) works on an entity it built.
    private String latitude = "";
    private String longitude = "";
    private String timezone;
    private Currently currently;
    private Hourly hourly;
    private Daily daily;
    private String addressFormatted;
    private long updatedTime;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getTimezone() {
        return timezone;
    }

    public Currently getCurrently() {
        return currently;
    }

    public void setCurrently(Currently currently) {
        this.currently = currently;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public Daily getDaily() {
        return daily;
    }

    public String getAddressFormatted() {
        return addressFormatted;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }
}
