package com.obralix.weather.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obralix.weather.R;
import com.obralix.weather.adapters.AdapterWeatherRootList;
import com.obralix.weather.models.Weather.Currently;
import com.obralix.weather.utils.Utils;
import com.obralix.weather.weather.Const;

import java.util.ArrayList;

/**
 * A full hourly or daily list pushed from HomeFragment (the list under its key, KEY_TIMEZONE),
 * with ad rows. It hides the home pages while shown; MainActivity.onBack brings them back.
 */
public abstract class WeatherListFragment extends BaseFragment {
    private final String mKey;
    private final String mTag;
    private final int mTitle;
    private ListView lvWeatherList;
    private ArrayList<? extends Currently> arrData;
    private String mTimezone;

    protected WeatherListFragment(String key, String tag, int title) {
        mKey = key;
        mTag = tag;
        mTitle = title;
    }

    /**
     * Sets Const.isHour or Const.isDay, which MainActivity.onBack clears.
     */
    protected abstract void markOpened();

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arrData = (ArrayList<? extends Currently>) getArguments().getSerializable(mKey);
        mTimezone = getArguments().getString("KEY_TIMEZONE");
        // The first and fifth opening of a list, then every fourth, show the interstitial.
        Const.countAds++;
        markOpened();
        if (Const.countAds > 4 && Const.countAds % 4 == 1 || Const.countAds == 1 || Const.countAds == 5) {
            mainActivity.showAds();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weather_list, container, false);
        lvWeatherList = (ListView) view.findViewById(R.id.lv_weather_list);
        mainActivity.setBackground(Utils.getBackground(arrData.get(0).getIcon()));
        mainActivity.changeToobarIcon(getResources().getDrawable(R.drawable.ic_back));
        mainActivity.changeTitleToolbar(getString(mTitle));
        showList();
        return view;
    }

    /**
     * Rebuilds the adapter, so the rows use the current units. The adapter reads the list that
     * its tag names, so the same list goes in both places.
     */
    private void showList() {
        ArrayList<Object> arrItems = new ArrayList<Object>(arrData);
        Utils.addNativeAds(arrItems);
        lvWeatherList.setAdapter(new AdapterWeatherRootList(getContext(), arrItems, arrItems,
                mTimezone, mTag, isStatusTemperature(), isStatusDistance()));
    }

    @Override
    public void updateTemperature() {
        super.updateTemperature();
        if (lvWeatherList != null) {
            showList();
        }
    }

    @Override
    public void updateDistance() {
        super.updateDistance();
        if (lvWeatherList != null) {
            showList();
        }
    }
}
