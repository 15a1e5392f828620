/*
 * Shows the weather for one address as a scrollable page with pull-to-refresh, or an ad page
 * instead when the address is marked as an ad slot. newIntances packs the address and a load flag,
 * and onCreateView or reLoadData then picks between a DataCache entry and a network fetch through
 * request. The response comes back in onSuccess, is parsed by parseJsonData and drawn by updateUI,
 * which also writes the cache when shouldUpdateCache is set. The last drawn values (current
 * conditions, today, hour and day lists, time zone) stay in fields. updateTemperature and
 * updateDistance use them to redraw in other units, and the list screens are opened from them. A
 * static list of address names, shared by all instances, makes the next reLoadData for that name
 * redraw from a fresh cache entry.
 */
package com.obralix.weather.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obralix.weather.R;
import com.obralix.weather.adapters.AdapterWeatherDay;
import com.obralix.weather.adapters.AdapterWeatherHour;
import com.obralix.weather.database.DataCache;
import com.obralix.weather.database.Preference;
import com.obralix.weather.models.Location.Address;
import com.obralix.weather.models.Weather.Currently;
import com.obralix.weather.models.Weather.DataDay;
import com.obralix.weather.models.Weather.DataHour;
import com.obralix.weather.models.Weather.WeatherEntity;
import com.obralix.weather.models.WeatherUpdate;
import com.obralix.weather.network.BaseRequestQueue;
import com.obralix.weather.network.GsonRequest;
import com.obralix.weather.network.TaskType;
import com.obralix.weather.utils.Utils;
import com.obralix.weather.weather.Const;
import com.obralix.weather.weather.OnMenuClickListener;
import com.obralix.weather.weather.OnMenuTouchListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;

public class HomeFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnMenuClickListener, OnMenuTouchListener {
    /**
     * Shared by every HomeFragment instance and holds formatted address strings, compared with
     * String equality. Each redraw from a fresh cache entry in reLoadData removes one matching
     * entry. A name added twice therefore forces two such redraws.
     */
    private static List<String> locationToRefresh = new ArrayList<>();

    /**
     * Packs the address and the load flag that onCreateView reads back under "Address" and "Load".
     * With the flag true, onCreateView draws nothing and the page waits for reLoadData. With it
     * false, the page fetches at once unless the address is an ad slot.
     */
    public static HomeFragment newIntances(Address address, boolean isLoadata) {
        HomeFragment f = new HomeFragment();
        Bundle b = new Bundle();
        b.putBoolean("Load", isLoadata);
        b.putSerializable("Address", address);
        f.setArguments(b);
        return f;
    }

    private SwipeRefreshLayout swipeRefreshLayout;
    private View view;
    private RecyclerView recyclerViewHour, recyclerViewDay;
    private TextView tvDate, tvTemperrature, tvTypeTemperrature, tvMaxTemperature, tvMinTemperature,
            tvWindSpeed, tvWind, tvSummary, tvSpeed, tvPrecipitationHome, tvHumidityHome, tvWillHome, tvSunriseHome, tvSunsetHome, tvPressureHome, tvDewPoint, tvVisibilityHome;
    private TextView tvHour;
    private ImageView ivWeatherHome, ivPrecipType, ivShareHome, ivRateHome;
    private AdapterWeatherHour hourAdapter;
    private AdapterWeatherDay dayAdapter;
    private LinearLayout llHomeWeather, llAddToLocation, llNativeAdView, llNativeHome, llNativeBotton, llAdViewBotton, llNativeAdTwo;
    private RelativeLayout llAdview;
    private ScrollView scrollWeather, scrollPageAds;
    /**
     * Replaced from the arguments in onCreateView and on each reLoadData. Its formatted address is
     * the toolbar title, the DataCache key and the locationToRefresh key.
     */
    private Address mAddress = new Address();
    /**
     * Captured once when the fragment object is built. updateUI formats its time for the date
     * line, so the date is that moment shown in the forecast's time zone, not the fetch time.
     */
    private Calendar calendar = Calendar.getInstance();
    private String mTimezone;
    /**
     * These are default-constructed objects until updateUI replaces them. updateTemperature and
     * updateDistance read whatever these fields hold at the time.
     */
    private Currently mCurrently = new Currently();
    private DataDay dataDay = new DataDay();
    private WeatherEntity weatherEntity = new WeatherEntity();
    private ArrayList<DataHour> arrDataHour = new ArrayList<>();
    private ArrayList<DataDay> arrDataDay = new ArrayList<>();
    /**
     * Lives on the instance, so once onCreateView has started a fetch, a later onCreateView for
     * the same fragment does not start another.
     */
    private boolean isDataLoaded = false;
    /**
     * Set after a request that should refresh DataCache. updateUI pushes one entry and clears it,
     * and reLoadData clears it when it cancels a pending request.
     */
    private boolean shouldUpdateCache = false;
    /**
     * Start time of the latest fetch. updateUI stores it as the cache entry's time, so the
     * five-minute freshness counts from when the request began, not from when the answer arrived.
     */
    private long fetchStartMillis = 0;
    /**
     * new Timer() starts a background thread that cancel ends. After any cancel, as in reLoadData,
     * onSuccess and onDestroy, scheduling on this timer throws IllegalStateException.
     */
    private Timer timer = new Timer();
    /**
     * Last request built by request, kept so reLoadData can cancel it when the page moves to
     * another address. It is assigned even when no network was found and nothing was queued.
     */
    private GsonRequest pendingRequest;
    /**
     * Kept so the next updateUI can remove the listener added by the previous one before adding
     * its own.
     */
    private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_home, container, false);

        init();

        // The lock label is hidden only when more than three addresses are saved. A null list or
        // one to three entries keeps it visible; four entries hide it.
        if (Preference.getAndress(getContext()) != null && Preference.getAndress(getContext()).size() > 3) {
            mainActivity.getTvLockHome().setVisibility(View.GONE);
        } else {
            mainActivity.getTvLockHome().setVisibility(View.VISIBLE);
        }

        // Reads the values packed by newIntances, so the fragment must have been created through
        // that method.
        mAddress = (Address) getArguments().getSerializable("Address");
        boolean isLoaData = getArguments().getBoolean("Load");
        // Both must be false: the caller asked for an immediate load and this instance has not
        // started one.
        if (!isLoaData && !isDataLoaded) {
            // An ad-slot address gets the ad page: the title comes from the address, ads fill the
            // two containers, and the ad scroll view returns to its top.
            if (mAddress.isAdView()) {
                mainActivity.setTitleToolbar(mAddress.getFormatted_address());
                llHomeWeather.setVisibility(View.GONE);
                llAdview.setVisibility(View.VISIBLE);

                Utils.addBannerAdsToContainer(llNativeAdTwo, Const.BANNER_ADS);

                Utils.addNativeAdsToContainer(llNativeHome, Const.NATIVE_INFO_HOME);

                scrollPageAds.fullScroll(ScrollView.FOCUS_UP);

            } else {
                llHomeWeather.setVisibility(View.VISIBLE);
                llAdview.setVisibility(View.GONE);

                // Taken before the request so that the cache entry written later by updateUI
                // carries the start time.
                fetchStartMillis = System.currentTimeMillis();
                request(true);
                // Set after request returns. The answer arrives later through onSuccess, so
                // updateUI still finds the flag set.
                shouldUpdateCache = true;
                isDataLoaded = true;
            }
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the timer's thread together with the fragment.
        timer.cancel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Appends each name in order, duplicates included; an empty call changes nothing. Because the
     * list is static, a name queued from anywhere reaches whichever page next reloads that
     * address.
     */
    public static void addLocationsToRefresh(String... locations) {
        for (int i = 0; i < locations.length; i++) {
            locationToRefresh.add(locations[i]);
        }
    }

    /**
     * Moves this page to another address, reusing cache where it can. The steps run in order:
     * cancel the old request, update the lock label, then show either the ad page or the weather
     * page. On the weather page, a missing or stale cache entry starts a fetch. A fresh entry only
     * changes the title and background unless the name was queued.
     */
    public void reLoadData(Address address) {

        mAddress = address;
        // An answer still due for the page's previous address must not land on the new one, and
        // its spinner and location lock end with it.
        if (pendingRequest != null) {
            pendingRequest.cancel();
            shouldUpdateCache = false;
            swipeRefreshLayout.setRefreshing(false);
            mainActivity.clickLocation(true);
        }

        boolean isAddView = mAddress.isAdView();

        assert mainActivity != null;
        if (Preference.getAndress(getContext()) != null && Preference.getAndress(getContext()).size() > 3) {
            mainActivity.getTvLockHome().setVisibility(View.GONE);
        } else {
            mainActivity.getTvLockHome().setVisibility(View.VISIBLE);
        }

        // Same ad-page steps as in onCreateView.
        if (isAddView) {

            mainActivity.setTitleToolbar(mAddress.getFormatted_address());
            llHomeWeather.setVisibility(View.GONE);
            llAdview.setVisibility(View.VISIBLE);

            Utils.addBannerAdsToContainer(llNativeAdTwo, Const.BANNER_ADS);

            Utils.addNativeAdsToContainer(llNativeHome, Const.NATIVE_INFO_HOME);

            scrollPageAds.fullScroll(ScrollView.FOCUS_UP);

        } else {

            // The weather page refills its three ad containers and scrolls back to the top before
            // any data is chosen.
            llHomeWeather.setVisibility(View.VISIBLE);
            llAdview.setVisibility(View.GONE);

            Utils.addNativeAdsToContainer(llNativeAdView, Const.NATIVE_ADS_BOTTON);

            Utils.addNativeAdsToContainerBotton(llNativeBotton, Const.NATIVE_ADS);

            Utils.addBannerAdsToContainer(llAdViewBotton, Const.BANNER_ADS);

            scrollWeather.fullScroll(ScrollView.FOCUS_UP);

            timer.cancel();

            WeatherUpdate weatherInDb = null;

            // Any exception from the cache read is swallowed and treated as a miss, which leads to
            // a fetch. That includes a ClassCastException when the stored value is not a
            // WeatherUpdate.
            try {
                weatherInDb = (WeatherUpdate) DataCache.getInstance().get(mAddress.getFormatted_address());
            } catch (Exception e) {
            }


            // Serves both as "now" for the freshness test and as the start time of a fetch that
            // may follow.
            fetchStartMillis = System.currentTimeMillis();

            if (weatherInDb != null) {
                // getTime holds the fetchStartMillis of the request that produced the entry.
                // Example: an entry stored at 1,000,000 ms, checked at 1,250,000, differs by
                // 250,000, which is not over 300,000, so it is kept. Checked at 1,350,000 the gap
                // is 350,000 and a fetch starts.
                long timeMillisDatabase = weatherInDb.getTime();

                // Cached data older than five minutes is fetched again
                if (fetchStartMillis - timeMillisDatabase > 5 * 60 * 1000) {
                    request(true);
                    shouldUpdateCache = true;
                } else {
                    mainActivity.setTitleToolbar(mAddress.getFormatted_address());
                    // With a fresh cache entry, only the title and background change. The weather
                    // views keep their last content unless this address was queued through
                    // addLocationsToRefresh.
                    mainActivity.setBackGroundHomeWeather(Utils.getBackground(weatherInDb.getWeatherData().getCurrently().getIcon()));

                    // remove takes out a single occurrence. This updateUI rewrites the cache only
                    // if shouldUpdateCache is still set from an earlier request.
                    if (locationToRefresh.contains(mAddress.getFormatted_address())) {
                        updateUI(weatherInDb.getWeatherData());
                        locationToRefresh.remove(mAddress.getFormatted_address());
                    }
                }
            } else {
                request(true);
                shouldUpdateCache = true;
            }
        }
    }

    /**
     * The address last read in onCreateView or passed to reLoadData.
     */
    public Address getAddress() {
        return mAddress;
    }

    /**
     * Does nothing when the address has no geometry location: no title change, no spinner, no
     * request. Otherwise it builds a GET whose success and error callbacks both go to this
     * fragment.
     */
    private void request(boolean isCheck) {
        if (mAddress != null && mAddress.getGeometry() != null && mAddress.getGeometry().getLocation() != null) {
            mainActivity.setTitleToolbar(mAddress.getFormatted_address());

            double sLongitude = mAddress.getGeometry().getLocation().getLng();
            double sLatitude = mAddress.getGeometry().getLocation().getLat();

            // Latitude comes first in the path, then longitude, joined by a comma.
            String url = "https://api.forecast.io/forecast/YOUR_FORECAST_API_KEY/" + sLatitude + "," + sLongitude;

            GsonRequest gsonRequest = new GsonRequest<>(Request.Method.GET, url, WeatherEntity.class, this, TaskType.WEATHER_REQUEST, this);
            pendingRequest = gsonRequest;
            // When online, the spinner turns on, the queue's cache is cleared and the request is
            // queued. When offline, a toast appears, the spinner stops and the default background
            // is set.
            if (Utils.isNetworkConnected(getActivity())) {

                swipeRefreshLayout.setRefreshing(true);

                BaseRequestQueue.getInstance().clearCache();
                BaseRequestQueue.getInstance().addToRequestQueue(gsonRequest);

            } else {
                Toast.makeText(getContext(), getString(R.string.network), Toast.LENGTH_LONG).show();

                swipeRefreshLayout.setRefreshing(false);
                mainActivity.setBackGroundHomeWeather(R.drawable.bg1);
            }
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped first; request turns it back on only when it sends a fetch.
        // Only then is the location click disabled, paired with clickLocation(true) in onSuccess,
        // onFailure and onError.
        swipeRefreshLayout.setRefreshing(false);
        fetchStartMillis = System.currentTimeMillis();
        request(true);
        shouldUpdateCache = true;
        mainActivity.clickLocation(!swipeRefreshLayout.isRefreshing());
    }

    /**
     * Binds the view fields and wires their listeners. onCreateView runs it before anything else
     * touches those fields. The three weather-page ad containers are filled here once per view.
     */
    public void init() {

        llAddToLocation = (LinearLayout) view.findViewById(R.id.ll_click_location);
        llAddToLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.startMyLocationActivity();
            }
        });
        llNativeHome = (LinearLayout) view.findViewById(R.id.ll_native_home_page);
        llNativeAdTwo = (LinearLayout) view.findViewById(R.id.ll_ads_two);
        llNativeAdView = (LinearLayout) view.findViewById(R.id.ll_native_adview);
        llAdViewBotton = (LinearLayout) view.findViewById(R.id.ll_AdView_Botton);
        llNativeBotton = (LinearLayout) view.findViewById(R.id.ll_native_adview_bottom);

        Utils.addNativeAdsToContainer(llNativeAdView, Const.NATIVE_ADS);

        Utils.addNativeAdsToContainerBotton(llNativeBotton, Const.NATIVE_ADS_BOTTON);

        Utils.addBannerAdsToContainer(llAdViewBotton, Const.BANNER_ADS);

        llHomeWeather = (LinearLayout) view.findViewById(R.id.ll_home_weather);
        llAdview = (RelativeLayout) view.findViewById(R.id.ll_adsview);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // A pull on this layout calls onRefresh on this fragment.
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.red_strip);

        scrollWeather = (ScrollView) view.findViewById(R.id.scrollWeather);
        scrollPageAds = (ScrollView) view.findViewById(R.id.scroll_page_ads);

        assert mainActivity != null;

        tvDate = (TextView) view.findViewById(R.id.tvDate);
        tvHour = (TextView) view.findViewById(R.id.tvHour);
        tvTemperrature = (TextView) view.findViewById(R.id.tvTemperature);
        tvTypeTemperrature = (TextView) view.findViewById(R.id.tvTypeTemperature);
        tvMaxTemperature = (TextView) view.findViewById(R.id.tvMaxTemperature);
        tvMinTemperature = (TextView) view.findViewById(R.id.tvMinTemperature);
        tvWindSpeed = (TextView) view.findViewById(R.id.tvWindSpeed);
        tvWind = (TextView) view.findViewById(R.id.tvWind);
        tvSpeed = (TextView) view.findViewById(R.id.tvSpeed);
        tvSummary = (TextView) view.findViewById(R.id.tvSummary);
        ivPrecipType = (ImageView) view.findViewById(R.id.ivPrecipType);

        ivRateHome = (ImageView) view.findViewById(R.id.iv_rate_home);
        ivShareHome = (ImageView) view.findViewById(R.id.iv_share_home);

        tvHumidityHome = (TextView) view.findViewById(R.id.tvHumidity);
        tvPrecipitationHome = (TextView) view.findViewById(R.id.tvPrecipitation);
        tvWillHome = (TextView) view.findViewById(R.id.tvWillHome);
        tvSunriseHome = (TextView) view.findViewById(R.id.tvSunrise);
        tvDewPoint = (TextView) view.findViewById(R.id.tvDewPoint);
        tvVisibilityHome = (TextView) view.findViewById(R.id.tvVisibility);
        tvPressureHome = (TextView) view.findViewById(R.id.tvPressure);
        tvSunsetHome = (TextView) view.findViewById(R.id.tvSunset);

        ivWeatherHome = (ImageView) view.findViewById(R.id.ivWeatherHome);

        recyclerViewDay = (RecyclerView) view.findViewById(R.id.rvDay);
        recyclerViewHour = (RecyclerView) view.findViewById(R.id.rvHour);

        TextView tvMoreHour = (TextView) view.findViewById(R.id.llMoreHour);
        TextView tvMoreDay = (TextView) view.findViewById(R.id.llMoreDay);

        tvMoreHour.setOnClickListener(this);
        tvMoreDay.setOnClickListener(this);

        recyclerViewHour.setOnClickListener(this);
        recyclerViewDay.setOnClickListener(this);

        scrollWeather.fullScroll(ScrollView.FOCUS_UP);
        scrollPageAds.fullScroll(ScrollView.FOCUS_UP);

        // Returning false leaves the touch to the ScrollView for scrolling. The call only lifts
        // any earlier disallow so SwipeRefreshLayout may intercept again.
        scrollWeather.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipeRefreshLayout.requestDisallowInterceptTouchEvent(false);

                return false;
            }
        });

        // Pull-to-refresh is only enabled while the weather page is scrolled to the top
        scrollWeather.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // getScrollY is 0 only at the very top; even one pixel down disables the pull.
                int y = scrollWeather.getScrollY();

                if (y == 0) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });

        ivShareHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares through a helper given the hosting activity.
                Utils.shareApps(getActivity());
            }
        });

        ivRateHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateApps();
            }
        });
    }

    /**
     * Opens the store listing through a market: link. If no app handles that scheme, startActivity
     * throws ActivityNotFoundException and the web page of the same listing opens instead.
     */
    private void rateApps() {

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obralix.weather")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.obralix.weather")));
        }
    }

    @Override
    public void onSuccess(TaskType task, String respones) {
        // Receives the raw response body. It is parsed and drawn, then the spinner stops and
        // location clicks are enabled again, which ends the lock set in onRefresh.
        super.onSuccess(task, respones);

        weatherEntity = parseJsonData(respones);

        timer.cancel();
        updateUI(weatherEntity);

        swipeRefreshLayout.setRefreshing(false);
        mainActivity.clickLocation(true);

    }

    /**
     * Parses in two steps: the text into a generic JsonObject, then that tree into WeatherEntity
     * through a TypeToken. Any exception, such as malformed JSON, is printed and gives null.
     */
    private WeatherEntity parseJsonData(String reponse) {

        WeatherEntity entity = null;

        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(reponse, JsonObject.class);
            Type type = new TypeToken<WeatherEntity>() {
            }.getType();
            entity = gson.fromJson(jsonObject, type);

        } catch (Exception e) {
            e.printStackTrace();
            entity = null;
        }


        return entity;
    }

    /**
     * Draws a parsed forecast and records it. It scrolls both pages up, keeps the current
     * conditions and time zone for later redraws, and pushes to DataCache once if flagged. It then
     * fills the texts, rebuilds both lists, sets the background and replaces the touch and scroll
     * listeners. It needs hourly and daily lists, and the daily list needs at least one entry.
     */
    private void updateUI(WeatherEntity weatherEntity) {

        scrollWeather.fullScroll(ScrollView.FOCUS_UP);
        scrollPageAds.fullScroll(ScrollView.FOCUS_UP);

        mCurrently = weatherEntity.getCurrently();
        mTimezone = weatherEntity.getTimezone();

        // The entry is keyed and named by the formatted address and timed with fetchStartMillis,
        // which reLoadData compares against the five-minute limit.
        WeatherUpdate weatherUpdate = new WeatherUpdate();
        weatherUpdate.setWeatherData(weatherEntity);
        weatherUpdate.setTime(fetchStartMillis);
        weatherUpdate.setLocation_name(mAddress.getFormatted_address());

        if (shouldUpdateCache) {
            DataCache.getInstance().push(mAddress.getFormatted_address(), weatherUpdate);
            shouldUpdateCache = false;
        }

        tvDate.setText(Utils.getDayOfWeekStringForDetailWeather(calendar.getTimeInMillis(), mTimezone));

        tvHour.setText(Utils.getHourAndMutine(mCurrently.getTime(), mTimezone));

        tvSummary.setText(Utils.getTextWeather(mCurrently.getSummary(), getContext()));

        arrDataHour = weatherEntity.getHourly().getData();
        arrDataDay = weatherEntity.getDaily().getData();
        // The first daily entry is today and supplies min, max, sunrise and sunset. get(0) throws
        // IndexOutOfBoundsException on an empty list.
        dataDay = arrDataDay.get(0);

        // When isStatusTemperature is true, the stored values are shown unchanged with "F". When
        // false, each value goes through convertFtoC and is shown with "C".
        if (isStatusTemperature()) {
            tvTemperrature.setText(Math.round(mCurrently.getTemperature()) + "");
            tvMinTemperature.setText(Math.round(dataDay.getTemperatureMin()) + "");
            tvMaxTemperature.setText(Math.round(dataDay.getTemperatureMax()) + "");
            tvTypeTemperrature.setText("F");

        } else {
            // Rounded Celsius values from 1 to 9 get a leading zero, so 7 shows as "07". Values of
            // 0, -3 and 12 show as they are.
            if (Math.round(Utils.convertFtoC(mCurrently.getTemperature())) < 10 & Math.round(Utils.convertFtoC(mCurrently.getTemperature())) > 0) {
                tvTemperrature.setText("0" + Math.round(Utils.convertFtoC(mCurrently.getTemperature())));
            } else {
                tvTemperrature.setText(Math.round(Utils.convertFtoC(mCurrently.getTemperature())) + "");
            }
            tvMinTemperature.setText(Math.round(Utils.convertFtoC(dataDay.getTemperatureMin())) + "");
            tvMaxTemperature.setText(Math.round(Utils.convertFtoC(dataDay.getTemperatureMax())) + "");
            tvTypeTemperrature.setText("C");
        }

        // When isStatusDistance is true, wind speed is converted with convertMitoKm and labelled
        // in km. Otherwise the raw value is labelled in miles.
        if (isStatusDistance()) {
            tvWindSpeed.setText(Math.round(Utils.convertMitoKm(mCurrently.getWindSpeed())) + "");
            tvSpeed.setText(R.string.distance_km);
        } else {
            tvWindSpeed.setText(Math.round(mCurrently.getWindSpeed()) + "");
            tvSpeed.setText(R.string.distance_mi);
        }

        ivWeatherHome.setImageResource(Utils.getIconWeatherDay(mCurrently.getIcon()));

        // Humidity is a fraction, so 0.63 becomes "63%". Precipitation intensity is printed
        // unrounded with " in".
        tvHumidityHome.setText(Math.round(mCurrently.getHumidity() * 100.0) + "%");
        tvPrecipitationHome.setText(mCurrently.getPrecipIntensity() + " in");
        // Sunrise and sunset come from today's entry and are formatted in the forecast's time
        // zone.
        tvSunriseHome.setText(Utils.getHourAndMutine(weatherEntity.getDaily().getData().get(0).getSunriseTime(), mTimezone) + "");

        tvPressureHome.setText(Math.round(mCurrently.getPressure()) + " mbar");
        tvSunsetHome.setText(Utils.getHourAndMutine(weatherEntity.getDaily().getData().get(0).getSunsetTime(), mTimezone) + "");

        tvDewPoint.setText(Math.round(mCurrently.getDewPoint()) + "");

        if (isStatusTemperature()) {
            tvWillHome.setText(Math.round(mCurrently.getApparentTemperature()) + "");
        } else {
            tvWillHome.setText(Math.round(Utils.convertFtoC(mCurrently.getApparentTemperature())) + "");
        }

        if (isStatusDistance()) {
            // The km form is rounded, while the miles form prints the raw value, so 9.5 shows as
            // "9.5 mi".
            tvVisibilityHome.setText(Math.round(Utils.convertMitoKm(mCurrently.getVisibility())) + " km");
        } else {
            tvVisibilityHome.setText(mCurrently.getVisibility() + " mi");
        }

        // Each adapter receives the temperature flag when it is built, so a unit change needs new
        // adapters, as updateTemperature does. Both lists scroll horizontally and report item
        // clicks and touches to this fragment.
        hourAdapter = new AdapterWeatherHour(getContext(), arrDataHour, mTimezone, isStatusTemperature(), this, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        recyclerViewHour.setLayoutManager(mLayoutManager);
        recyclerViewHour.setItemAnimator(new DefaultItemAnimator());
        recyclerViewHour.setAdapter(hourAdapter);
        hourAdapter.notifyDataSetChanged();

        dayAdapter = new AdapterWeatherDay(getContext(), arrDataDay, mTimezone, isStatusTemperature(), this, this);
        RecyclerView.LayoutManager mLayoutManager2 = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        recyclerViewDay.setLayoutManager(mLayoutManager2);
        recyclerViewDay.setItemAnimator(new DefaultItemAnimator());
        recyclerViewDay.setAdapter(dayAdapter);
        dayAdapter.notifyDataSetChanged();

        tvWind.setText(Utils.windDirectionFromDegress(mCurrently.getWindBearing(), getContext()));
        ivPrecipType.setImageResource(Utils.getIconWeatherDay(mCurrently.getIcon()));

        // The page background follows the current icon, as it does in reLoadData's fresh-cache
        // branch.
        mainActivity.setBackGroundHomeWeather(Utils.getBackground(mCurrently.getIcon()));

        // A View holds only one touch listener, so the next call replaces this one. Like the one set
        // in init, it lets SwipeRefreshLayout intercept again on every touch.
        scrollWeather.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipeRefreshLayout.requestDisallowInterceptTouchEvent(false);

                return false;
            }
        });

        scrollWeather.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipeRefreshLayout.requestDisallowInterceptTouchEvent(false);

                return false;
            }
        });

        // ViewTreeObserver keeps every listener added, so the one from the previous call is removed
        // first. Like the one from init, it allows pull-to-refresh only at scroll position 0.
        scrollWeather.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
        onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int y = scrollWeather.getScrollY();

                if (y == 0) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        };
        scrollWeather.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
    }

    @Override
    public void updateTemperature() {
        super.updateTemperature();

        if (isStatusTemperature()) {
            tvWillHome.setText(Math.round(mCurrently.getApparentTemperature()) + "");
            tvTemperrature.setText(Math.round(mCurrently.getTemperature()) + "");
            tvMinTemperature.setText(Math.round(dataDay.getTemperatureMin()) + "");
            tvMaxTemperature.setText(Math.round(dataDay.getTemperatureMax()) + "");
            tvTypeTemperrature.setText("F");

        } else {
            tvWillHome.setText(Math.round(Utils.convertFtoC(mCurrently.getApparentTemperature())) + "");
            tvMinTemperature.setText(Math.round(Utils.convertFtoC(dataDay.getTemperatureMin())) + "");
            tvMaxTemperature.setText(Math.round(Utils.convertFtoC(dataDay.getTemperatureMax())) + "");
            tvTypeTemperrature.setText("C");

            if (Math.round(Utils.convertFtoC(mCurrently.getTemperature())) < 10 & Math.round(Utils.convertFtoC(mCurrently.getTemperature())) > 0) {
                tvTemperrature.setText("0" + Math.round(Utils.convertFtoC(mCurrently.getTemperature())));
            } else {
                tvTemperrature.setText(Math.round(Utils.convertFtoC(mCurrently.getTemperature())) + "");
            }
        }

        hourAdapter = new AdapterWeatherHour(getContext(), arrDataHour, mTimezone, isStatusTemperature(), this, this);
        dayAdapter = new AdapterWeatherDay(getContext(), arrDataDay, mTimezone, isStatusTemperature(), this, this);
        recyclerViewHour.setAdapter(hourAdapter);
        recyclerViewDay.setAdapter(dayAdapter);
        hourAdapter.notifyDataSetChanged();
        dayAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateDistance() {
        super.updateDistance();
        if (isStatusDistance()) {
            tvVisibilityHome.setText(Math.round(Utils.convertMitoKm(mCurrently.getVisibility())) + " km");
            tvWindSpeed.setText(Math.round(Utils.convertMitoKm(mCurrently.getWindSpeed())) + "");
            tvSpeed.setText(R.string.distance_km);

        } else {
            tvWindSpeed.setText(Math.round(mCurrently.getWindSpeed()) + "");
            tvSpeed.setText(R.string.distance_mi);
            tvVisibilityHome.setText(mCurrently.getVisibility() + " mi");
        }
    }

    @Override
    public void onFailure(TaskType task, int code, String msg) {
        super.onFailure(task, code, msg);
        mainActivity.clickLocation(true);
        mainActivity.setBackGroundHomeWeather(R.drawable.bg1);
        swipeRefreshLayout.setRefreshing(false);
        showToast(msg);
    }

    @Override
    public void onError(TaskType task, int code, String msg) {
        super.onError(task, code, msg);
        if (task.equals(TaskType.WEATHER_REQUEST)) {
            showToast(msg);
            mainActivity.clickLocation(true);
            mainActivity.setBackGroundHomeWeather(R.drawable.bg1);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        mainActivity.setBackGroundHomeWeather(R.drawable.bg1);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.llMoreHour:

                // arrDataHour starts as an empty list and is filled by updateUI, so before any
                // forecast is drawn the link does nothing.
                if (arrDataHour.size() != 0) {

                    WeartherListHourFragment weartherListHourFragment = new WeartherListHourFragment();

                    Bundle b = new Bundle();
                    b.putSerializable("KEY_HOURLY", arrDataHour);
                    b.putString("KEY_TIMEZONE", mTimezone);
                    weartherListHourFragment.setArguments(b);

                    mainActivity.enableTextTitle(true);
                    NavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(
                            DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                    mainActivity.pushFragment(weartherListHourFragment, true);

                }
                break;

            case R.id.llMoreDay:

                if (arrDataHour.size() != 0) {

                    WeatherListDayFragment weatherListDayFragment = new WeatherListDayFragment();

                    Bundle b = new Bundle();

                    b.putSerializable("KEY_DAY", arrDataDay);
                    b.putString("KEY_TIMEZONE", mTimezone);

                    weatherListDayFragment.setArguments(b);

                    mainActivity.enableTextTitle(true);
                    NavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(
                            DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                    mainActivity.pushFragment(weatherListDayFragment, true);

                }

                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View view, boolean isLongClick) {


        switch (view.getId()) {

            case R.id.ll_day:
                WeatherListDayFragment weatherListDayFragment = new WeatherListDayFragment();

                Bundle dayArgs = new Bundle();
                dayArgs.putSerializable("KEY_DAY", arrDataDay);
                dayArgs.putString("KEY_TIMEZONE", mTimezone);

                weatherListDayFragment.setArguments(dayArgs);

                mainActivity.enableTextTitle(true);
                NavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(
                        DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                mainActivity.pushFragment(weatherListDayFragment, true);
                break;
            case R.id.ll_hour:
                WeartherListHourFragment weartherListHourFragment = new WeartherListHourFragment();

                Bundle hourArgs = new Bundle();
                hourArgs.putSerializable("KEY_HOURLY", arrDataHour);
                hourArgs.putString("KEY_TIMEZONE", mTimezone);
                weartherListHourFragment.setArguments(hourArgs);

                mainActivity.enableTextTitle(true);
                NavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(
                        DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                mainActivity.pushFragment(weartherListHourFragment, true);
                break;
        }
    }

    @Override
    public void onTouch(View view, int position) {

        switch (view.getId()) {
            case R.id.ll_day:
                mainActivity.getViewpager().requestDisallowInterceptTouchEvent(true);
                break;
            case R.id.ll_hour:
                mainActivity.getViewpager().requestDisallowInterceptTouchEvent(true);
                break;
        }
    }


}
