/*
 * Wraps the geocode matches. The list starts empty, so an answer without "results" leaves no null.
 */
package com.obralix.weather.models.Location;

import java.util.ArrayList;

/**
 * The geocode answer: {"results":[...],"status":"OK"}.
 */
public class ResultSearch {
    private ArrayList<Address> results = new ArrayList<>();

    public ArrayList<Address> getResults() {
        return results;
    }
}
