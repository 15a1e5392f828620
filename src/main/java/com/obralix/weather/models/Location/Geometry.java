package com.obralix.weather.models.Location;

import java.io.Serializable;

/**
 * The "geometry" object of a geocode result.
 */
public class Geometry implements Serializable {
    private Location location;

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
