/*
 * A two-page PagerAdapter for a lock screen that runs inside a Service and fills both pages from
 * one WeatherEntity. Page 0 shows the clock, current conditions, an hourly strip, an unlock bar
 * and settings and camera buttons. Page 1 shows extended conditions, hourly and daily strips, and
 * banner and native ads. Each page reads the temperature and distance preferences once, when it is
 * built, and converts values through Utils as those preferences choose. Clicks go out through
 * OnMenuClickListener, ad opens through OpenListener, and unlock and touch events through
 * OnTouchEventLockScreen. The settings dialog starts or stops the lock-screen service and
 * schedules or cancels three daily AlarmManager alarms.
 */
package com.obralix.weather.adapters;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.obralix.weather.R;
import com.obralix.weather.database.PreferenceHelper;
import com.obralix.weather.models.Weather.Currently;
import com.obralix.weather.models.Weather.DataDay;
import com.obralix.weather.models.Weather.DataHour;
import com.obralix.weather.models.Weather.WeatherEntity;
import com.obralix.weather.service.AlarmService;
import com.obralix.weather.service.ServiceLockScreen;
import com.obralix.weather.utils.NotificationUtils;
import com.obralix.weather.utils.Utils;
import com.obralix.weather.weather.Const;
import com.obralix.weather.weather.OnMenuClickListener;
import com.obralix.weather.weather.OnMenuTouchListener;
import com.obralix.weather.weather.OnTouchEventLockScreen;
import com.obralix.weather.weather.UnlockBar;
import com.obralix.weather.weather.UpdateDistance;
import com.obralix.weather.weather.UpdateTemperature;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The constructor registers the adapter with the temperature and distance publishers in Const, and
 * destroyItem removes it again. updateTemperature and updateDistance are empty, so a unit change
 * made while a page is shown only appears on pages inflated after the change.
 */
public class AdapterLockScreen extends PagerAdapter implements UpdateTemperature,UpdateDistance,OnMenuTouchListener {
    /**
     * Holds the Service passed to the constructor. It is used for inflating layouts, reading and
     * writing preferences, starting services, creating alarms and building the settings dialog.
     */
    private Context context;
    private OnMenuClickListener onMenuClickListener;
    private OpenListener onOpenListener;
    private String textLocation;
    private WeatherEntity weatherEntity;
    private NotificationUtils notificationUtils;
    /**
     * Used only by onTouch, to stop the pager from turning a gesture inside a page into a page
     * swipe.
     */
    private ViewPager viewPager;
    private OnTouchEventLockScreen onTouchEventLockScreen;

    /**
     * Both publishers keep a reference to this adapter from here until destroyItem unregisters it.
     */
    public AdapterLockScreen(Service service, WeatherEntity mWeatherEntity, String textLocation, OnMenuClickListener onMenuClickListener,
                             OpenListener onOpenListener, OnTouchEventLockScreen onTouchEventLockScreen,
                             NotificationUtils notificationUtils, ViewPager viewPager) {
        this.context = service;
        this.weatherEntity = mWeatherEntity;
        this.onMenuClickListener = onMenuClickListener;
        this.onOpenListener = onOpenListener;
        this.onTouchEventLockScreen = onTouchEventLockScreen;
        this.textLocation = textLocation;
        Const.publisherTemPerature.registerObserver(this);
        Const.publisherDistance.registerObserver(this);
        this.notificationUtils = notificationUtils;
        this.viewPager = viewPager;
    }

    @Override
    public int getCount() {
        // Fixed at two pages. Position 0 inflates fragment_lock_screen_banner and fills it as the
        // home page. Position 1 inflates fragment_lock_screen_home and fills it as the detail
        // page.
        return 2;
    }

    @Override
    public void updateTemperature() {

    }

    @Override
    public void updateDistance() {

    }

    @Override
    public void onTouch(View v, int id) {
        // The hour and day adapters receive this adapter as their last argument. When onTouch
        // fires, the pager stops intercepting the current gesture, so a horizontal scroll in a
        // strip stays with the strip.
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Called whenever one of the native ad views on either page reports that its ad was opened.
     */
    public interface OpenListener {
        void clickAds();
    }


    /**
     * Each layout is inflated with no parent and then added to the container at index 0. The
     * returned view is the key object that isViewFromObject matches and destroyItem removes. Any
     * position other than 0 or 1 returns a bare View that is never added to the container.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertview = new View(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (position) {
            case 0:
                convertview = inflater.inflate(R.layout.fragment_lock_screen_banner, null);
                // The container must be a ViewPager, or this cast throws ClassCastException.
                ViewPager vp = (ViewPager) container;
                assert convertview != null;
                vp.addView(convertview, 0);
                // Each page gets its own Viewholder, so the settings dialog cached in it belongs
                // to that page instance.
                final Viewholder viewholder = new Viewholder();
                updateUILockHome(convertview,viewholder);
                break;
            case 1:
                convertview = inflater.inflate(R.layout.fragment_lock_screen_home, null);
                ViewPager vp1 = (ViewPager) container;
                assert convertview != null;
                vp1.addView(convertview, 0);
                final Viewholder viewholderLockDetails = new Viewholder();
                ScrollView scrollView = (ScrollView) convertview.findViewById(R.id.scroll_lock_screen);
                updateUILockDetails(convertview, viewholderLockDetails);
                break;
            default:
                break;
        }
        return convertview;
    }

    /**
     * Does nothing when weatherEntity is null, which leaves the layout defaults in place and loads
     * none of this page's ads. Otherwise the daily data must hold at least one entry, because
     * element 0 supplies min/max and sunrise/sunset. Otherwise get(0) throws.
     */
    private void updateUILockDetails(View convertView, Viewholder viewholder) {
        if (weatherEntity != null) {
            // The units are stored as strings. Boolean.parseBoolean returns true only for "true"
            // in any letter case, so a missing or null value reads as false, which means Celsius
            // and miles.
            final boolean isTemperature = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", context));
            final boolean isDistance = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DISTANCE", context));

            final AdView mAdview = (AdView) convertView.findViewById(R.id.adview_lock);
            // The banner decision runs 500 ms later on the Handler of the current thread's looper.
            // The banner is shown and loaded only when Utils.willDisplayAds accepts its argument;
            // otherwise it is set to GONE and takes no space.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Utils.willDisplayAds("20/12/2016")) {
                        mAdview.setVisibility(View.VISIBLE);
                        mAdview.loadAd(Const.AD_REQUEST);
                    } else {
                        mAdview.setVisibility(View.GONE);
                    }
                }
            }, 500);

            // Both native ads load at once, unlike the delayed banner. The ad listeners for them
            // are attached further down.
            viewholder.nativeAdViewLockDetails = (NativeExpressAdView) convertView.findViewById(R.id.nav_ads_lock_home);
            viewholder.nativeAdViewLockDetails.loadAd(Const.AD_REQUEST);

            viewholder.nativeAdViewLockDetailsBotton = (NativeExpressAdView) convertView.findViewById(R.id.nav_ads_lock_btton);
            viewholder.nativeAdViewLockDetailsBotton.loadAd(Const.AD_REQUEST);

            viewholder.tvDate = (TextView) convertView.findViewById(R.id.tv_date_lock_details);
            viewholder.tvHour = (TextView) convertView.findViewById(R.id.tv_hour_lock_details);
            viewholder.tvTemperrature = (TextView) convertView.findViewById(R.id.tv_temperature_lock_details);
            viewholder.tvTypeTemperrature = (TextView) convertView.findViewById(R.id.tv_type_temperature_details);
            viewholder.tvMaxTemperature = (TextView) convertView.findViewById(R.id.tv_temperature_max_lock_details);
            viewholder.tvMinTemperature = (TextView) convertView.findViewById(R.id.tv_temperature_min_lock_details);
            viewholder.tvWind = (TextView) convertView.findViewById(R.id.tv_wind_details);
            viewholder.tvSpeed = (TextView) convertView.findViewById(R.id.tv_wind_speed_details);
            viewholder.tvSummary = (TextView) convertView.findViewById(R.id.tv_summary_details);
            viewholder.ivPrecipType = (ImageView) convertView.findViewById(R.id.iv_precip_type_lock_details);
            viewholder.recyclerViewDay = (RecyclerView) convertView.findViewById(R.id.rv_day_lock_details);
            viewholder.recyclerViewHour = (RecyclerView) convertView.findViewById(R.id.rv_hour_lock_details);

            viewholder.tvNameLock = (TextView) convertView.findViewById(R.id.tv_name_lock);
            viewholder.tvHumidityLock = (TextView) convertView.findViewById(R.id.tvHumidityLock);
            viewholder.tvPrecipitationLock = (TextView) convertView.findViewById(R.id.tvPrecipitationLock);
            viewholder.tvWindChillLock = (TextView) convertView.findViewById(R.id.tvWindChillLock);
            viewholder.tvSunriseLock = (TextView) convertView.findViewById(R.id.tvSunriseLock);
            viewholder.tvDewPointLock = (TextView) convertView.findViewById(R.id.tvDewPointLock);
            viewholder.tvVisibilityLock = (TextView) convertView.findViewById(R.id.tvVisibilityLock);
            viewholder.tvPressureLock = (TextView) convertView.findViewById(R.id.tvPressureLock);
            viewholder.tvSunsetLock = (TextView) convertView.findViewById(R.id.tvSunsetLock);

            viewholder.ivWeatherLock = (ImageView) convertView.findViewById(R.id.iv_weather_details_lock);
            viewholder.ivShareLock = (ImageView) convertView.findViewById(R.id.iv_share_details_lock);
            viewholder.ivRateLock = (ImageView) convertView.findViewById(R.id.iv_rate_details_lock);

            // The date comes from the device's current moment, while the hour label comes from
            // mCurrently's own time. Both are formatted in the entity's timezone.
            Calendar calendar = Calendar.getInstance();
            final Currently mCurrently = weatherEntity.getCurrently();
            final ArrayList<DataDay> arrDataDay = weatherEntity.getDaily().getData();
            final ArrayList<DataHour> arrDataHour = weatherEntity.getHourly().getData();
            final DataDay dataDay = weatherEntity.getDaily().getData().get(0);
            final String mTimezone = weatherEntity.getTimezone();
            final String mDate = Utils.getDayOfWeekStringForDetailWeather(calendar.getTimeInMillis(), mTimezone);
            final String mHour = Utils.getHourAndMutine(mCurrently.getTime(), mTimezone);

            viewholder.tvNameLock.setText(textLocation);
            // Selecting the TextView is what lets a marquee-ellipsized label scroll, if the layout
            // sets that ellipsize mode.
            viewholder.tvNameLock.setSelected(true);

            // The banner, share and rate views all forward to the same listener with the flag
            // true, so the listener must tell them apart by the view it receives.
            mAdview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuClickListener.onClick(v, true);
                }
            });

            viewholder.ivShareLock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuClickListener.onClick(v, true);
                }
            });
            viewholder.ivRateLock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuClickListener.onClick(v, true);
                }
            });
            viewholder.nativeAdViewLockDetails.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    onOpenListener.clickAds();

                }
            });
            viewholder.nativeAdViewLockDetailsBotton.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    onOpenListener.clickAds();
                }
            });
            viewholder.tvHour.setText(mHour);
            viewholder.tvDate.setText(mDate);

            viewholder.ivPrecipType.setImageResource(Utils.getIconWeatherDay(mCurrently.getIcon()));
            viewholder.ivWeatherLock.setImageResource(Utils.getIconWeatherDay(mCurrently.getIcon()));

            // Humidity arrives as a fraction and is turned into a rounded percentage. For example,
            // 0.734 × 100 = 73.4, which rounds to 73 and shows as "73%".
            viewholder.tvHumidityLock.setText((Math.round(mCurrently.getHumidity() * 100)) + "%");
            // The intensity is printed as the raw double, so 0.0 shows as "0.0 in".
            viewholder.tvPrecipitationLock.setText(mCurrently.getPrecipIntensity() + " in");
            viewholder.tvSunriseLock.setText("" + Utils.getHourAndMutine(weatherEntity.getDaily().getData().get(0).getSunriseTime(), mTimezone));
            viewholder.tvPressureLock.setText(Math.round(mCurrently.getPressure()) + " mbar");
            viewholder.tvSunsetLock.setText("" + Utils.getHourAndMutine(weatherEntity.getDaily().getData().get(0).getSunsetTime(), mTimezone));
            viewholder.tvDewPointLock.setText("" + Math.round(mCurrently.getDewPoint()));
            viewholder.tvWind.setText(Utils.windDirectionFromDegress(mCurrently.getWindBearing(), context));

            // With the distance flag set, miles go through Utils.convertMitoKm and are rounded.
            // Otherwise visibility is printed unrounded (for example "10.0 mi") while wind speed
            // is rounded.
            if (isDistance) {
                viewholder.tvVisibilityLock.setText(Math.round(Utils.convertMitoKm(mCurrently.getVisibility())) + " km");
                viewholder.tvSpeed.setText(Math.round(Utils.convertMitoKm(mCurrently.getWindSpeed())) + " km/h");
            } else {
                viewholder.tvVisibilityLock.setText((mCurrently.getVisibility()) + " mi");
                viewholder.tvSpeed.setText((Math.round(mCurrently.getWindSpeed())) + " mi/h");
            }
            // With the flag set, the values are shown as stored and labelled "f". Otherwise each
            // one goes through Utils.convertFtoC before rounding and is labelled "c".
            if (isTemperature == true) {
                viewholder.tvWindChillLock.setText("" + Math.round(mCurrently.getApparentTemperature()));
                viewholder.tvTypeTemperrature.setText("f");
                viewholder.tvTemperrature.setText("" + Math.round(mCurrently.getTemperature()));
                viewholder.tvMinTemperature.setText("" + Math.round(dataDay.getTemperatureMin()));
                viewholder.tvMaxTemperature.setText("" + Math.round(dataDay.getTemperatureMax()));
            } else {
                viewholder.tvWindChillLock.setText("" + Math.round(Utils.convertFtoC(mCurrently.getApparentTemperature())));
                viewholder.tvTypeTemperrature.setText("c");
                // A rounded Celsius value from 1 to 9 gets a leading zero. For example, 5.4 rounds
                // to 5 and shows as "05". Values of 0, negatives such as -3, and 10 or more are
                // shown as they are. The single & evaluates both comparisons.
                if ((Math.round(Utils.convertFtoC(mCurrently.getTemperature())) < 10) & (Math.round(Utils.convertFtoC(mCurrently.getTemperature())) > 0)) {
                    viewholder.tvTemperrature.setText("0" + Math.round(Utils.convertFtoC(mCurrently.getTemperature())));
                } else {
                    viewholder.tvTemperrature.setText("" + Math.round(Utils.convertFtoC(mCurrently.getTemperature())));
                }

                viewholder.tvMinTemperature.setText("" + Math.round(Utils.convertFtoC(dataDay.getTemperatureMin())));
                viewholder.tvMaxTemperature.setText("" + Math.round(Utils.convertFtoC(dataDay.getTemperatureMax())));
            }
            // The unit flag is passed along so the hourly rows use the same unit choice as this
            // page. The adapter's fifth argument is null, and its last argument is this adapter,
            // which receives strip touches in onTouch.
            AdapterWeatherHour adapterWeatherHour = new AdapterWeatherHour(context, arrDataHour, mTimezone, isTemperature, null,this);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            viewholder.recyclerViewHour.setLayoutManager(mLayoutManager);
            viewholder.recyclerViewHour.setItemAnimator(new DefaultItemAnimator());
            viewholder.recyclerViewHour.setAdapter(adapterWeatherHour);
            adapterWeatherHour.notifyDataSetChanged();

            // The daily strip is built the same way as the hourly one, over every DataDay in the
            // entity.
            AdapterWeatherDay adapterWeatherDay = new AdapterWeatherDay(context, arrDataDay, mTimezone, isTemperature, null,this);
            RecyclerView.LayoutManager mDayLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            viewholder.recyclerViewDay.setLayoutManager(mDayLayoutManager);
            viewholder.recyclerViewDay.setItemAnimator(new DefaultItemAnimator());
            viewholder.recyclerViewDay.setAdapter(adapterWeatherDay);
            adapterWeatherDay.notifyDataSetChanged();


        }
    }

    /**
     * Unlike the detail page, this method binds the views, loads the native ad, and wires the
     * unlock, settings and camera listeners before the null check. Those controls therefore work
     * even without weather data. Only the texts, the icon, the hourly strip and the ad-open
     * listener depend on weatherEntity.
     */
    private void updateUILockHome(View convertView, final Viewholder viewholder) {
        final boolean isTemperature = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", context));
        final boolean isDistance = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DISTANCE", context));

        viewholder.nativeAdViewLock = (NativeExpressAdView) convertView.findViewById(R.id.nav_ads_lock);
        viewholder.nativeAdViewLock.loadAd(Const.AD_REQUEST);

        viewholder.tvTypeTemperratureLock = (TextView) convertView.findViewById(R.id.tv_type_temperate_lock);
        viewholder.tvTimeHourLock = (TextView) convertView.findViewById(R.id.tv_time_hour_lock);
        viewholder.tvTimeDayLock = (TextView) convertView.findViewById(R.id.tv_time_day_lock);
        viewholder.tvTempratureLock = (TextView) convertView.findViewById(R.id.tv_temperature_lock);
        viewholder.tvTempratureMaxLock = (TextView) convertView.findViewById(R.id.tv_temperature_max_lock);
        viewholder.tvTempratureMinLock = (TextView) convertView.findViewById(R.id.tv_temperature_min_lock);
        viewholder.tvWinSpeedLock = (TextView) convertView.findViewById(R.id.tv_wind_speed);
        viewholder.ivThumbnailLock = (ImageView) convertView.findViewById(R.id.iv_thumbnail_weather);
        viewholder.rvHourWeatherLock = (RecyclerView) convertView.findViewById(R.id.rv_hour_weather);
        viewholder.ivSettingLock = (ImageView) convertView.findViewById(R.id.iv_setting_lock);
        viewholder.ivCameraLock = (ImageView) convertView.findViewById(R.id.iv_camera_lock);
        viewholder.tvAddressLock = (TextView) convertView.findViewById(R.id.tv_address_lock);

        viewholder.unlockBar = (UnlockBar) convertView.findViewById(R.id.iv_unlock);
        viewholder.unlockBar.setAnimationImage();
        // Completing the unlock gesture is reported to the lock-screen owner through onUnLock.
        viewholder.unlockBar.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
            @Override
            public void onUnlock() {
                onTouchEventLockScreen.onUnLock();
            }
        });
        // Returning false leaves the event unconsumed, so UnlockBar's own touch handling still
        // runs after the owner is notified.
        viewholder.unlockBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouchEventLockScreen.onTouch();
                return false;
            }
        });
        // The listener is notified first, and then the settings dialog opens over the lock screen.
        viewholder.ivSettingLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuClickListener.onClick(v, true);
                showMenuSettings(viewholder, v);
            }
        });
        viewholder.ivCameraLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuClickListener.onClick(v, true);
            }
        });
        if (weatherEntity != null) {
            Calendar calendar = Calendar.getInstance();
            final Currently mCurrently = weatherEntity.getCurrently();
            // Element 0 of the daily data must exist. It supplies the min/max values below.
            final DataDay dataDay = weatherEntity.getDaily().getData().get(0);
            final String mTimezone = weatherEntity.getTimezone();
            final String mDate = Utils.getDayOfWeekStringForDetailWeather(calendar.getTimeInMillis(), mTimezone);
            final String mHour = Utils.getHourAndMutine(mCurrently.getTime(), mTimezone);

            viewholder.unlockBar.setContentDescription("Gif");
            viewholder.tvAddressLock.setText(textLocation);
            viewholder.tvTimeHourLock.setText(mHour);
            viewholder.tvTimeDayLock.setText(mDate);
            viewholder.ivThumbnailLock.setImageResource(Utils.getIconWeatherDay(mCurrently.getIcon()));
            if (isDistance) {
                viewholder.tvWinSpeedLock.setText(Math.round(Utils.convertMitoKm(mCurrently.getWindSpeed())) + " km/h");
            } else {
                viewholder.tvWinSpeedLock.setText(Math.round(mCurrently.getWindSpeed()) + " mi/h");
            }

            if (isTemperature == true) {
                viewholder.tvTempratureLock.setText("" + Math.round(mCurrently.getTemperature()));
                viewholder.tvTempratureMinLock.setText(context.getString(R.string.max_temperature) + Math.round(dataDay.getTemperatureMax()));
                viewholder.tvTempratureMaxLock.setText(context.getString(R.string.min_temperature) + Math.round(dataDay.getTemperatureMin()));
                viewholder.tvTypeTemperratureLock.setText("f");
            } else {
                viewholder.tvTypeTemperratureLock.setText("c");
                if ((Math.round(Utils.convertFtoC(mCurrently.getTemperature())) < 10) & (Math.round(Utils.convertFtoC(mCurrently.getTemperature())) > 0)) {
                    viewholder.tvTempratureLock.setText("0" + Math.round(Utils.convertFtoC(mCurrently.getTemperature())));
                } else {
                    viewholder.tvTempratureLock.setText("" + Math.round(Utils.convertFtoC(mCurrently.getTemperature())));
                }

                viewholder.tvTempratureMinLock.setText(context.getString(R.string.max_temperature) + Math.round(Utils.convertFtoC(dataDay.getTemperatureMax())));
                viewholder.tvTempratureMaxLock.setText(context.getString(R.string.min_temperature) + Math.round(Utils.convertFtoC(dataDay.getTemperatureMin())));
            }
            // The hourly strip on this page uses the same hourly list and unit flag as the strip
            // on the detail page.
            ArrayList<DataHour> arrDataHour = weatherEntity.getHourly().getData();
            AdapterWeatherHour adapterWeatherHour = new AdapterWeatherHour(context, arrDataHour, mTimezone, isTemperature, null,this);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            viewholder.rvHourWeatherLock.setLayoutManager(mLayoutManager);
            viewholder.rvHourWeatherLock.setItemAnimator(new DefaultItemAnimator());
            viewholder.rvHourWeatherLock.setAdapter(adapterWeatherHour);
            adapterWeatherHour.notifyDataSetChanged();

            viewholder.nativeAdViewLock.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    onOpenListener.clickAds();
                }
            });
        }
    }

    /**
     * The dialog is built once per Viewholder and then reused. On every call the toggles are
     * re-read from preferences and their listeners are attached again, replacing the ones set on
     * the previous open.
     */
    private void showMenuSettings(final Viewholder viewholder, View v) {
        if (viewholder.dialog == null) {
            viewholder.dialog = new Dialog(context);
            viewholder.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_rename, null);
            // requestFeature must come before setContentView. Calling it after content has been
            // added throws AndroidRuntimeException.
            viewholder.dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // TYPE_PHONE makes this a system-level window. That lets the dialog appear from a
            // Service context, which has no activity window token, as long as the app holds
            // overlay-window permission.
            viewholder.dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
            viewholder.dialog.setContentView(layout);
            viewholder.dialog.setCancelable(true);
            Utils.setAutoWidthHeight(context, layout, 90, -1);
        }
        ToggleButton tgLockScreenMenu = (ToggleButton) viewholder.dialog.findViewById(R.id.tg_lock_screen_menu);
        ToggleButton tgNotifiScreenMenu = (ToggleButton) viewholder.dialog.findViewById(R.id.tg_notifi_screen_menu);
        TextView tvDoneLock = (TextView) viewholder.dialog.findViewById(R.id.tvDoneLock);
        // The notification setting is read as a string and the lock-screen setting as a boolean.
        // These must match the saveStringSPR and saveBooleanSPR calls below. On first open the
        // states are set before any listener is attached, so they do not fire.
        tgNotifiScreenMenu.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", context)));
        tgLockScreenMenu.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        // While system notifications are off for the app, the notification toggle cannot be
        // clicked.
        if (notificationUtils.isNotificationEnabled()) {
            tgNotifiScreenMenu.setClickable(true);
        } else {
            tgNotifiScreenMenu.setClickable(false);
        }

        tgLockScreenMenu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The service is started or stopped first, and then the new state is saved.
                if (isChecked) {
                    startLockScreenOn();
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, context);
                } else {
                    stopLockScreenOff();
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
                }
            }
        });
        tgNotifiScreenMenu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The enabled state is checked again at the moment of change. If notifications are
                // disabled, only a toast appears, and no alarm or preference is changed.
                if (notificationUtils.isNotificationEnabled()) {
                    if (isChecked) {
                        startNotification();
                        PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", context);
                    } else {
                        cancelNotification();
                        PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "false", context);
                    }
                } else {
                    Toast.makeText(context, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });
        tvDoneLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done reports the flag false, unlike the other menu clicks, and then hides the
                // dialog. The dialog stays cached in the Viewholder for the next open.
                onMenuClickListener.onClick(v, false);
                viewholder.dialog.dismiss();
            }
        });

        viewholder.dialog.show();
    }

    /**
     * Uses an explicit intent to ServiceLockScreen. Starting it while it already runs delivers the
     * intent to the running instance instead of creating a second one.
     */
    private void startLockScreenOn() {
        Intent intent = new Intent(context, ServiceLockScreen.class);
        context.startService(intent);
    }

    /**
     * Calling stopService when the service is not running simply returns false.
     */
    private void stopLockScreenOff() {
        Intent intent = new Intent(context, ServiceLockScreen.class);
        context.stopService(intent);
    }


    /**
     * Removing the view reverses the addView in instantiateItem. The observer removal pairs with
     * the registration in the constructor.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager vp = (ViewPager) container;
        View v = (View) object;
        vp.removeView(v);
        Const.publisherTemPerature.removeObserver(this);
        Const.publisherDistance.removeObserver(this);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches by identity, because instantiateItem returns the page view itself as the key.
        return view == ((View) object);
    }

    // Daily notifications at 6:00, 12:00 and 18:00
    private void startNotification() {
        // The request codes 111, 112 and 113 must match those in cancelNotification. Since the
        // intents are otherwise identical, the request code is what makes each PendingIntent, and
        // so each alarm, distinct.
        startANotif(111, 6, 0, 0);
        startANotif(112, 12, 0, 0);
        startANotif(113, 18, 0, 0);
    }

    /**
     * Schedules one daily repeating alarm that starts AlarmService at hour:minute:second local
     * time, under request code idNotif.
     */
    private void startANotif(int idNotif,int hour,int minute,int second) {
        Intent myIntent = new Intent(context, AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT replaces any PendingIntent with the same request code. Together with
        // setRepeating replacing a matching alarm, calling startNotification again reschedules the
        // alarms instead of adding duplicates.
        PendingIntent pendingIntent = PendingIntent.getService(context, idNotif, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar calendar = Calendar.getInstance();
        // This sets today's date at the given hour, or tomorrow's if that hour has already
        // passed, so the first alarm never lies in the past. The milliseconds of the current time
        // are kept.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        // For example, called at 14:30 with hour 12, today's 12:00:00 is already past, so the
        // first alarm moves to tomorrow at 12:00. With hour 18 it stays today at 18:00.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        long timeFirstNotif = calendar.getTimeInMillis();

        // RTC_WAKEUP uses wall-clock time and wakes the device. The alarm then repeats every
        // INTERVAL_DAY and starts AlarmService each time; on newer Android versions repeating
        // alarms are inexact.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeFirstNotif, AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Each cancel call rebuilds a PendingIntent for the same AlarmService intent and the same
     * request code used in startNotification. AlarmManager matches on the intent and that code, so
     * a code changed in only one of the two places leaves its alarm running.
     */
    private void cancelNotification() {
        Intent intent = new Intent(context, AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getService(context, 111, intent, PendingIntent.FLAG_CANCEL_CURRENT));

        alarmManager.cancel(PendingIntent.getService(context, 112, intent, PendingIntent.FLAG_CANCEL_CURRENT));

        alarmManager.cancel(PendingIntent.getService(context, 113, intent, PendingIntent.FLAG_CANCEL_CURRENT));

    }

    /**
     * Holds the view references for one page. Most fields are used by only one of the two layouts.
     * The dialog field caches that page's settings dialog between opens.
     */
    private class Viewholder {
        TextView tvTimeHourLock, tvTimeDayLock, tvTypeTemperratureLock,
                tvTempratureLock, tvTempratureMaxLock, tvTempratureMinLock,
                tvWinSpeedLock, tvTemperrature, tvMinTemperature, tvMaxTemperature,
                tvAddressLock, tvDate, tvHour, tvWind, tvSpeed, tvHumidityLock, tvPrecipitationLock,
                tvWindChillLock, tvSunriseLock, tvVisibilityLock,tvPressureLock,tvDewPointLock,tvSunsetLock,tvNameLock,
                tvSummary, tvTypeTemperrature, tvWindSpeed;
        ImageView ivThumbnailLock, ivSettingLock, ivCameraLock, ivPrecipType,ivWeatherLock,ivRateLock,ivShareLock;
        NativeExpressAdView nativeAdViewLockDetails, nativeAdViewLockDetailsBotton, nativeAdViewLock;
        RecyclerView recyclerViewDay, recyclerViewHour, rvHourWeatherLock;
        UnlockBar unlockBar;
        private Dialog dialog;
    }
}
