package com.obralix.weather.models.Weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The "daily" block; entry 0 is today.
 */
public class Daily implements Serializable {
    private ArrayList<DataDay> data = new ArrayList<>();

    public ArrayList<DataDay> getData() {
        return data;
    }
}
