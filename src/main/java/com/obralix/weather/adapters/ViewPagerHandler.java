package com.obralix.weather.adapters;

import android.support.v4.view.ViewPager;

import com.obralix.weather.models.Location.Address;

import java.util.ArrayList;

/**
 * Page-change listener of the home pager: the page that comes into view loads its address.
 */
public class ViewPagerHandler implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private AdapterPagerWeather adapterPagerWeather;
    private ArrayList<Address> arrAddress;

    public ViewPagerHandler(ViewPager viewPager, AdapterPagerWeather adapterPagerWeather, ArrayList<Address> arrAddress) {
        this.viewPager = viewPager;
        this.adapterPagerWeather = adapterPagerWeather;
        this.arrAddress = arrAddress;
    }

    /**
     * Must be called whenever the pager's list is rebuilt, before the page changes.
     */
    public void setArrAddress(ArrayList<Address> arrAddress) {
        this.arrAddress = arrAddress;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        adapterPagerWeather.loadData(position, arrAddress);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
