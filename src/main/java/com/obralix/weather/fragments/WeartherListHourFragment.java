package com.obralix.weather.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obralix.weather.R;
import com.obralix.weather.adapters.AdapterWeatherRootList;
import com.obralix.weather.models.Weather.DataHour;
import com.obralix.weather.utils.Utils;
import com.obralix.weather.weather.Const;

import java.util.ArrayList;

/**
 * The full hourly list pushed from HomeFragment (KEY_HOURLY, KEY_TIMEZONE), with ad rows. It
 * hides the home pages while shown; MainActivity.onBack brings them back.
 */
public class WeartherListHourFragment extends BaseFragment {
    private ListView lvWeatherList;
    private ArrayList<DataHour> arrDataHour = new ArrayList<>();
    private String mTimezone;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arrDataHour = (ArrayList<DataHour>) getArguments().getSerializable("KEY_HOURLY");
        mTimezone = getArguments().getString("KEY_TIMEZONE");
        // Every 4th opening of a list, starting with the first, shows the interstitial.
        Const.countAds++;
        Const.isHour = true;
        if (Const.countAds > 4 && Const.countAds % 4 == 1 || Const.countAds == 1 || Const.countAds == 5) {
            mainActivity.showAds();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weather_list, container, false);
        lvWeatherList = (ListView) view.findViewById(R.id.lv_weather_list);
        mainActivity.setBackground(arrDataHour.isEmpty() ? R.drawable.bg1 : Utils.getBackground(arrDataHour.get(0).getIcon()));
        mainActivity.changeToobarIcon(getResources().getDrawable(R.drawable.ic_back));
        mainActivity.changeTitleToolbar(getString(R.string.txt_hourly));
        showList();
        return view;
    }

    /**
     * Rebuilds the adapter, so the rows use the current units.
     */
    private void showList() {
        ArrayList<Object> arrItems = new ArrayList<Object>(arrDataHour);
        if (!arrItems.isEmpty()) {
            Utils.addNativeAds(arrItems);
        }
        lvWeatherList.setAdapter(new AdapterWeatherRootList(getContext(), arrItems, new ArrayList<Object>(),
                mTimezone, Const.TAG_WeartherListHourFragment, isStatusTemperature(), isStatusDistance()));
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
