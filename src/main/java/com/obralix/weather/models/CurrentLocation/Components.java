/*
 * Holds two name strings and a list of type tags, none null by default.
 */
package com.obralix.weather.models.CurrentLocation;

import java.util.ArrayList;

public class Components {
    public String long_name = "";
    public String short_name = "";
    public ArrayList<String> types = new ArrayList<String>();
}
