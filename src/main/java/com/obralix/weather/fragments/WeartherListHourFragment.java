/*
 * Gives the shared list screen the hourly key, tag and title. Opening the screen raises
 * Const.isHour for MainActivity.onBack.
 */
package com.obralix.weather.fragments;

import com.obralix.weather.R;
import com.obralix.weather.weather.Const;

/**
 * The full hourly list (KEY_HOURLY).
 */
public class WeartherListHourFragment extends WeatherListFragment {

    public WeartherListHourFragment() {
        super("KEY_HOURLY", Const.TAG_WeartherListHourFragment, R.string.txt_hourly);
    }

    @Override
    protected void markOpened() {
        Const.isHour = true;
    }
}
