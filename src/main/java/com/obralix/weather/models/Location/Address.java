package com.obralix.weather.models.Location;

import java.io.Serializable;

/**
 * One place of the geocode answer ("formatted_address", "geometry"). The pager also holds one
 * Address with isAdView set: the page that shows ads instead of weather.
 */
public class Address implements Serializable {
    private String formatted_address;
    private Geometry geometry;
    private boolean isAdView;

    public Address() {
    }

    public Address(String formatted_address, boolean isAdView) {
        this.formatted_address = formatted_address;
        this.isAdView = isAdView;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public boolean isAdView() {
        return isAdView;
    }
}
