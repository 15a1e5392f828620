/*
 * Wraps the hour entries. The list starts empty, so an absent "data" field leaves no null.
 */
package com.obralix.weather.models.Weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The "hourly" block.
 */
public class Hourly implements Serializable {
    private ArrayList<DataHour> data = new ArrayList<>();

    public ArrayList<DataHour> getData() {
        return data;
    }
}
