/*
 * Supplies one HomeFragment page per address, building each on first request and caching it in
 * registeredFragments by position so later calls return the same instance. loadData swaps in a new
 * address list and notifies the pager. If the page at the given position was already built, it
 * also hands that page the new address through reLoadData.
 */
package com.obralix.weather.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.obralix.weather.fragments.HomeFragment;
import com.obralix.weather.models.Location.Address;

import java.util.ArrayList;

public class AdapterPagerWeather extends FragmentPagerAdapter {
    private HomeFragment homeFragment;

    private ArrayList<Address> arrAddress = new ArrayList<>();

    /**
     * Cache of built pages keyed by position; nothing here ever removes an entry.
     */
    SparseArray<android.support.v4.app.Fragment> registeredFragments = new SparseArray<>();

    public AdapterPagerWeather(FragmentManager fm, ArrayList<Address> arrAddress) {
        super(fm);
        this.arrAddress = arrAddress;
    }

    @Override
    public Fragment getItem(int position) {
        if (registeredFragments.get(position) == null) {
            // The second argument is false only for the first page and true for all others.
            homeFragment = HomeFragment.newIntances(arrAddress.get(position), position != 0);
            registeredFragments.put(position, homeFragment);
        }
        return registeredFragments.get(position);
    }

    @Override
    public int getCount() {
        return arrAddress.size();
    }

    public void loadData(int position, ArrayList<Address> arrAddress){
        this.arrAddress = arrAddress;
        notifyDataSetChanged();
        // A page that was not built yet is skipped; getItem will build it later from the new list.
        if(registeredFragments.get(position) != null){
            HomeFragment homeFragment = (HomeFragment) registeredFragments.get(position);
            homeFragment.reLoadData(arrAddress.get(position));
        }
    }
}
