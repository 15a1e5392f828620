/*
 * Gives the shared list screen the daily key, tag and title. Opening the screen raises
 * Const.isDay.
 */
package com.obralix.weather.fragments;

import com.obralix.weather.R;
import com.obralix.weather.weather.Const;

/**
 * The full daily list (KEY_DAY).
 */
public class WeatherListDayFragment extends WeatherListFragment {

    public WeatherListDayFragment() {
        super("KEY_DAY", Const.TAG_WeatherListDayFragment, R.string.txt_daily);
    }

    @Override
    protected void markOpened() {
        Const.isDay = true;
    }
}
