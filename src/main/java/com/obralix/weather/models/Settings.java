package com.obralix.weather.models;

/**
 * The first-run choices, saved as JSON under KEY_SETTINGS. True means °F, km, lock screen on and
 * daily notifications on.
 */
public class Settings {
    public boolean isTemperature;
    public boolean isDistance;
    public boolean isLockScreen;
    public boolean isNotifi;
}
