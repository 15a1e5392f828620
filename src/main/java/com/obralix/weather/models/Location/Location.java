/*
 * Holds a latitude and longitude pair. The constructor sets it once, and afterwards it is only
 * read.
 */
package com.obralix.weather.models.Location;

import java.io.Serializable;

/**
 * Coordinates in degrees ("lat", "lng").
 */
public class Location implements Serializable {
    private double lat;
    private double lng;

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
