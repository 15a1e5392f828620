/*
 * Collects stateless static helpers used by the screens of an Android weather app. It builds AdMob
 * native and banner ad views, attaches them to container layouts, and plans where native ad
 * placeholders go among a list's items; addNativeAds and isNativeAds must keep producing the same
 * positions. It also maps weather condition keys to drawables and localized text, converts units,
 * formats Unix timestamps in a given time zone, and turns wind bearings into compass names. Thin
 * wrappers cover connectivity, the soft keyboard, geocoding, sharing and process checks. The class
 * has no fields, so calls share no state.
 */
package com.obralix.weather.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obralix.weather.R;
import com.obralix.weather.models.CurrentLocation.CurrentLocation;
import com.obralix.weather.weather.Const;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Utils{

    /**
     * Creates a small native ad of 335×110 dp and starts its request at once. The view is returned
     * unattached, so the caller must still place it, for example with addNativeAdsToContainer.
     */
    public static NativeExpressAdView getIntancesNativeAdView(final Context activity) {
        AdSize adSize = new AdSize(335, 110);
        final NativeExpressAdView nativeAdView = new NativeExpressAdView(activity);
        nativeAdView.setAdSize(adSize);
        nativeAdView.setAdUnitId(activity.getResources().getString(R.string.native_ads_id_small));
        nativeAdView.loadAd(Const.AD_REQUEST);
        return nativeAdView;
    }

    /**
     * Same pattern as getIntancesNativeAdView, but with a 290×250 dp size and the exit-dialog ad
     * unit.
     */
    public static NativeExpressAdView getIntancesNativeAdViewDialogExit(final Context activity) {
        AdSize adSize = new AdSize(290, 250);
        final NativeExpressAdView nativeAdView = new NativeExpressAdView(activity);
        nativeAdView.setAdSize(adSize);
        nativeAdView.setAdUnitId(activity.getResources().getString(R.string.native_ads_id_exit_app));
        nativeAdView.loadAd(Const.AD_REQUEST);
        return nativeAdView;
    }

    /**
     * Same pattern with the largest size, 330×360 dp, and the large ad unit used on the home
     * screen.
     */
    public static NativeExpressAdView getIntancesNativeAdViewHome(final Context activity) {
        AdSize adSize = new AdSize(330, 360);
        final NativeExpressAdView nativeAdView = new NativeExpressAdView(activity);
        nativeAdView.setAdSize(adSize);
        nativeAdView.setAdUnitId(activity.getResources().getString(R.string.native_ads_id_large));
        nativeAdView.loadAd(Const.AD_REQUEST);
        return nativeAdView;
    }

    /**
     * Returns the banner before anything is decided. Visibility and loading happen 500 ms later on
     * a Handler bound to the calling thread's Looper, so this must be called on a thread that has
     * one, normally the main thread.
     */
    public static AdView getIntancesAdView(final Context activity) {
        final AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(activity.getResources().getString(R.string.admob_banner_id));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The banner is shown and loaded only once the current time has reached the given
                // date. If that date is still ahead or fails to parse, the banner is set to GONE
                // and no request is sent.
                if (willDisplayAds("20/12/2016")) {
                    adView.setVisibility(View.VISIBLE);
                    adView.loadAd(Const.AD_REQUEST);
                } else {
                    adView.setVisibility(View.GONE);
                }
            }
        }, 500);
        return adView;
    }

    /**
     * Empties the container, then detaches the ad from any former parent, because a view can have
     * only one parent and addView would throw otherwise. The listener hides the whole container
     * when loading fails and shows it on success, so a failed ad leaves no empty gap.
     */
    public static void addNativeAdsToContainer(final ViewGroup container, NativeExpressAdView nativeAds) {
        container.removeAllViews();
        if(nativeAds.getParent()!=null) {
            ((ViewGroup)nativeAds.getParent()).removeView(nativeAds);
        }
        nativeAds.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                container.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                container.setVisibility(View.VISIBLE);
            }
        });
        container.addView(nativeAds);
    }

    /**
     * Unlike addNativeAdsToContainer, no listener is set and the container's own visibility is
     * left as it is; only the ad view itself is forced visible.
     */
    public static void addNativeAdsToContainerBotton(ViewGroup container, NativeExpressAdView nativeAds) {
        container.removeAllViews();
        if(nativeAds.getParent()!=null) {
            ((ViewGroup)nativeAds.getParent()).removeView(nativeAds);
        }
        nativeAds.setVisibility(View.VISIBLE);
        container.addView(nativeAds);
    }

    /**
     * Uses the same detach-then-add order as the native helpers, so a banner can be moved between
     * containers without an exception.
     */
    public static void addBannerAdsToContainer(ViewGroup container, AdView adView) {
        container.removeAllViews();
        if(adView.getParent()!=null) {
            ((ViewGroup)adView.getParent()).removeView(adView);
        }
        adView.setVisibility(View.VISIBLE);
        container.addView(adView);
    }

    /**
     * Returns true only when an active network exists and reports itself connected. With no active
     * network the first check fails, so the second call is never made.
     */
    public static boolean isNetworkConnected(Context activity) {
        ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Sizes a view as a percentage of the screen in pixels, and -1 leaves that dimension
     * untouched. Integer math truncates, so 50% of a 1080-pixel width gives 540. The view must
     * already have layout params, because they are changed in place.
     */
    public static void setAutoWidthHeight(Context activity, View container, int withPercent, int heightPercent) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        if (heightPercent != -1)
            container.getLayoutParams().height = height * heightPercent / 100;
        if (withPercent != -1)
            container.getLayoutParams().width = width * withPercent / 100;
    }

    /**
     * Parses the date as dd/MM/yyyy, which is midnight at its start in the default time zone, and
     * returns true once the current time is at or past it. Any parse error is printed and gives
     * false.
     */
    public static boolean willDisplayAds(String willDisplayAdsDate) {
        boolean willDisplay = false;
        SimpleDateFormat sdf;
        Date date;
        long fromMillis;
        try {
            sdf = new SimpleDateFormat("dd/MM/yyyy");
            date = sdf.parse(willDisplayAdsDate);

            fromMillis = date.getTime();
            if (System.currentTimeMillis() >= fromMillis) {
                willDisplay = true;
            } else {
                willDisplay = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return willDisplay;
    }
    /**
     * Maps a condition key such as clear-day or partly-cloudy-night to a small background
     * drawable, with any other key falling back to the search-location background. The key must
     * not be null, because switching on a null String throws.
     */
    public static int getBackGroundItemDetailsWeather(String weather) {
        int backgroundItem;
        switch (weather) {
            case "clear-day":
                backgroundItem = R.drawable.bg_clear_day_min;
                break;
            case "clear-night":
                backgroundItem = R.drawable.bg_clear_night_min;
                break;
            case "rain":
                backgroundItem = R.drawable.bg_rain_min;
                break;
            case "snow":
                backgroundItem = R.drawable.bg_snow_min;
                break;
            case "sleet":
                backgroundItem = R.drawable.bg_sleet_min;
                break;
            case "wind":
                backgroundItem = R.drawable.bg_wind_min;
                break;
            case "fog":
                backgroundItem = R.drawable.bg_fog_min;
                break;
            case "cloudy":
                backgroundItem = R.drawable.bg_cloudy_min;
                break;
            case "partly-cloudy-day":
                backgroundItem = R.drawable.bg_partly_cloudy_night_min;
                break;
            case "partly-cloudy-night":
                backgroundItem = R.drawable.bg_partly_cloudy_night2_min;
                break;
            case "night":
                backgroundItem = R.drawable.bg_night_min;
                break;
            default:
                backgroundItem = R.drawable.bg_search_location;
                break;
        }
        return backgroundItem;
    }

    /**
     * Small icon for the same keys, except that sleet and night have no case here. Those two fall
     * through to the cloudy icon, as any unknown key does.
     */
    public static int getIconWeatherMin(String weather) {
        int icon;
        switch (weather) {
            case "clear-day":
                icon = R.drawable.ic_sun_min;
                break;
            case "clear-night":
                icon = R.drawable.sleep_min;
                break;
            case "rain":
                icon = R.drawable.rain_min;
                break;
            case "snow":
                icon = R.drawable.snow_min;
                break;
            case "wind":
                icon = R.drawable.wind_min;
                break;
            case "fog":
                icon = R.drawable.ic_fog_min;
                break;
            case "cloudy":
                icon = R.drawable.ic_cloudy_min;
                break;
            case "partly-cloudy-day":
                icon = R.drawable.partly_day_min;
                break;
            case "partly-cloudy-night":
                icon = R.drawable.partly_night_min;
                break;
            default:
                icon = R.drawable.ic_cloudy_min;
                break;
        }
        return icon;
    }

    /**
     * Full-size screen background. It takes the same eleven keys as
     * getBackGroundItemDetailsWeather, and unknown keys get bg1.
     */
    public static int getBackground(String weather) {
        int background;
        switch (weather) {
            case "clear-day":
                background = R.drawable.clear_day_bg;
                break;
            case "clear-night":
                background = R.drawable.clear_night_bg;
                break;
            case "rain":
                background = R.drawable.rain_bg;
                break;
            case "snow":
                background = R.drawable.snow_bg;
                break;
            case "sleet":
                background = R.drawable.sleet_bg;
                break;
            case "wind":
                background = R.drawable.wind_bg;
                break;
            case "fog":
                background = R.drawable.fog_bg;
                break;
            case "cloudy":
                background = R.drawable.cloudy_bg;
                break;
            case "partly-cloudy-day":
                background = R.drawable.partly_cloudy_day_bg;
                break;
            case "partly-cloudy-night":
                background = R.drawable.partly_cloudy_night_bg;
                break;
            case "night":
                background = R.drawable.night_bg;
                break;
            default:
                background = R.drawable.bg1;
                break;
        }
        return background;
    }

    /**
     * Translates the nine listed English summary phrases into localized strings by exact,
     * case-sensitive match. Any other text is returned unchanged, so new phrases appear as
     * received instead of failing.
     */
    public static String getTextWeather(String text, Context context) {
        String textWeather;
        switch (text) {
            case "Partly Cloudy":
                textWeather = context.getString(R.string.txt_partly_cloudy);
                break;
            case "Overcast":
                textWeather = context.getString(R.string.txt_overcast);
                break;
            case "Clear":
                textWeather = context.getString(R.string.txt_clear);
                break;
            case "Mostly Cloudy":
                textWeather = context.getString(R.string.txt_mostly_cloudy);
                break;
            case "Drizzle":
                textWeather = context.getString(R.string.txt_dizzle);
                break;
            case "Light Rain":
                textWeather = context.getString(R.string.txt_light_rain);
                break;
            case "Heavy Rain":
                textWeather = context.getString(R.string.heavy_rain);
                break;
            case "Rain and Breezy":
                textWeather = context.getString(R.string.txt_rain_breezy);
                break;
            case "Rain":
                textWeather = context.getString(R.string.txt_rain);
                break;
            default:
                textWeather = text;
                break;
        }
        return textWeather;
    }

    /**
     * Large icon counterpart of getIconWeatherMin, with the same key set and the same cloudy
     * fallback.
     */
    public static int getIconWeatherDay(String weather) {
        int icon;
        switch (weather) {
            case "clear-day":
                icon = R.drawable.ic_sun_max;
                break;
            case "clear-night":
                icon = R.drawable.ic_sleep_max;
                break;
            case "rain":
                icon = R.drawable.ic_rain_max;
                break;
            case "snow":
                icon = R.drawable.ic_snow_max;
                break;
            case "wind":
                icon = R.drawable.ic_wind_max;
                break;
            case "fog":
                icon = R.drawable.ic_fog_max;
                break;
            case "cloudy":
                icon = R.drawable.ic_cloudy_max;
                break;
            case "partly-cloudy-day":
                icon = R.drawable.ic_partly_cloudy_day_max;
                break;
            case "partly-cloudy-night":
                icon = R.drawable.ic_partly_cloudy_night_max;
                break;
            default:
                icon = R.drawable.ic_cloudy_max;
                break;
        }
        return icon;
    }

    /**
     * Does nothing when no view in the activity has focus. Hiding uses the focused view's window
     * token. Showing uses a toggle, not an explicit show, so the result depends on whether the
     * keyboard is already up.
     */
    public static void showOrHideKeyboard(Activity activity, boolean isShow) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            if (isShow) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * Divides by 0.62137 miles per kilometre, so 10 mi gives about 16.09 km.
     */
    public static double convertMitoKm(double fMi) {
        return fMi / 0.62137;
    }

    /**
     * Subtracts 32 and divides by 1.8, so 212 °F gives 100 °C and 32 °F gives 0 °C.
     */
    public static double convertFtoC(double fTemp) {
        return (fTemp - 32.0) / 1.8;
    }

    /**
     * Expects timeStamp in seconds, which the formatter receives multiplied by 1000. The output
     * hour comes from the formatter's time zone; an unrecognized zone ID resolves to GMT. For
     * example, 3600 seconds in UTC gives 01:00.
     */
    public static String getHourAndMutine(long timeStamp, String strTimeZone){
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone(strTimeZone));
        calendar.setTimeInMillis(timeStamp);
        java.text.SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone(strTimeZone));
        return sdf.format(timeStamp*1000);
    }

    /**
     * Also expects seconds, and gives month/day in the named zone, so the day can differ from the
     * device's local day near midnight.
     */
    public static String getDayAndMonth(long timeStamp, String strTimeZone){
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone(strTimeZone));
        calendar.setTimeInMillis(timeStamp);
        java.text.SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
        sdf.setTimeZone(TimeZone.getTimeZone(strTimeZone));
        return sdf.format(timeStamp * 1000);
    }

    /**
     * Unlike the two helpers above, passes timeStamp to the formatter as milliseconds without
     * multiplying. The weekday abbreviation follows the device's default locale.
     */
    public static String getDayOfWeekStringForDetailWeather(long timeStamp, String strTimeZone) {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone(strTimeZone));
        calendar.setTimeInMillis(timeStamp);
        java.text.SimpleDateFormat sdf = new SimpleDateFormat("EEE.MM/dd/yyyy");
        sdf.setTimeZone(TimeZone.getTimeZone(strTimeZone));
        return sdf.format(timeStamp);
    }

    /**
     * Converts seconds to milliseconds and reads the weekday in the named zone, so a moment just
     * after midnight UTC can still be the previous day in a zone west of UTC. The name comes from
     * string resources, not from the locale's formatter.
     */
    public static String getDayOfWeekString(long timeStamp, String strTimeZone, Context mContext) {
        String weekDay = "";
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone(strTimeZone));
        calendar.setTimeInMillis(1000 * timeStamp);
        int mDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        switch (mDayOfWeek) {
            case Calendar.SUNDAY:
                weekDay = mContext.getString(R.string.day_sunday);
                break;

            case Calendar.MONDAY:
                weekDay = mContext.getString(R.string.day_monday);
                break;

            case Calendar.TUESDAY:
                weekDay = mContext.getString(R.string.day_tuesday);
                break;

            case Calendar.WEDNESDAY:
                weekDay = mContext.getString(R.string.day_wednesday);
                break;

            case Calendar.THURSDAY:
                weekDay = mContext.getString(R.string.day_thursday);
                break;

            case Calendar.FRIDAY:
                weekDay = mContext.getString(R.string.day_friday);
                break;

            case Calendar.SATURDAY:
                weekDay = mContext.getString(R.string.day_saturday);
                break;
        }
        return weekDay;
    }

    /**
     * Splits the circle into 16 sectors of 22.5°, ordered clockwise from north, so the array order
     * matters.
     */
    public static String windDirectionFromDegress(double windBearing, Context context) {
        String[] directions = {
                context.getString(R.string.direction_north),
                context.getString(R.string.direction_north_north_east),
                context.getString(R.string.direction_north_east),
                context.getString(R.string.direction_east_north_east),
                context.getString(R.string.direction_east),
                context.getString(R.string.direction_east_south_east),
                context.getString(R.string.direction_south_east),
                context.getString(R.string.direction_south_south_east),
                context.getString(R.string.direction_south),
                context.getString(R.string.direction_south_south_west),
                context.getString(R.string.direction_south_west),
                context.getString(R.string.direction_west_south_west),
                context.getString(R.string.direction_west),
                context.getString(R.string.direction_west_north_west),
                context.getString(R.string.direction_north_west),
                context.getString(R.string.direction_north_norh_west)
        };
        // Adding 11.25 centres each sector on its direction. For example, 100° gives 111.25/22.5 =
        // 4.94, which truncates to 4, east. 350° gives 16.05, which truncates to 16 and wraps by
        // the modulo to 0, north.
        int sectorIndex = (int)((windBearing + 11.25) / 22.5);
        return directions[(sectorIndex % directions.length)];
    }

    /**
     * Sets the platform sans-serif typeface; no asset file is read.
     */
    public static void setFontsFromAsset(TextView tv) {
        tv.setTypeface(Typeface.SANS_SERIF);
    }

    /**
     * Parses the text into a generic JsonObject first, then maps that tree onto CurrentLocation
     * through its TypeToken. Malformed JSON is printed and gives null, so callers must null-check
     * the result.
     */
    public static CurrentLocation parseJson(String strJson) {
        CurrentLocation currentLocation = null;
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(strJson, JsonObject.class);
            Type type = new TypeToken<CurrentLocation>() {
            }.getType();
            currentLocation = gson.fromJson(jsonObject, type);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentLocation;
    }

    /**
     * Reverse-geocodes at most one address and joins its address lines, each followed by a
     * newline. Any failure gives null, including a service I/O error or an empty result list,
     * whose get(0) throws inside the try. getFromLocation blocks, so call this off the main
     * thread.
     */
    public static String getAddressString(final double LAT, final double LONG, Context activity) {
        String address = null;
        Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
        List<Address> addresses;
        try {
            addresses = geocoder.getFromLocation(LAT, LONG, 1);
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                address = strReturnedAddress.toString();
            }
        } catch (final Exception err) {
        }
        return address;
    }

    /**
     * Medium native ad, 360×160 dp. It follows the same create-and-load pattern as the other
     * native builders but takes an Activity.
     */
    public static NativeExpressAdView initAdView(Activity activity) {
        AdSize adSize = new AdSize(360, 160);
        final NativeExpressAdView nativeAdView = new NativeExpressAdView(activity);
        nativeAdView.setAdSize(adSize);
        nativeAdView.setAdUnitId(activity.getResources().getString(R.string.native_ads_id_medium));
        nativeAdView.loadAd(Const.AD_REQUEST);
        return nativeAdView;
    }

    /**
     * Mutates the list in place, inserting placeholder markers that alternate between
     * NATIVE_ADS_LIST_1 and NATIVE_ADS_LIST_2. The loop bound re-reads the size, which grows with
     * each insert. Tracing six items a0..a5 gives a0 a1 AD1 a2 a3 AD2 a4 a5 AD1, with markers at
     * 2, 5 and 8. A list of two items or fewer gets one LIST_1 marker appended instead.
     */
    public static void addNativeAds(List<Object> mListItems) {
        if(mListItems.size() > 2) {
            int curAdsObj = 1;
            int addedAdsItem = 0;
            for(int i = 2; i < mListItems.size() ; i = i + 2) {
                // Keeps the shifted index within what List.add accepts, where an index equal to
                // size appends at the end. In the six-item trace, i=8 gives 11, which is more than
                // 9 and so is skipped.
                if(i + addedAdsItem <= mListItems.size()) {
                    if(curAdsObj == 1) {
                        mListItems.add(i + addedAdsItem, Const.NATIVE_ADS_LIST_1);
                        addedAdsItem++;
                        curAdsObj = 2;
                    }
                    else if(curAdsObj == 2) {
                        mListItems.add(i + addedAdsItem, Const.NATIVE_ADS_LIST_2);
                        addedAdsItem++;
                        curAdsObj = 1;
                    }
                }
            }
        }
        else
            mListItems.add(Const.NATIVE_ADS_LIST_1);
    }

    /**
     * Recomputes the marker positions from the list size after insertion, mirroring addNativeAds,
     * so both methods must change together. For size 9, tempCount cycles 1, 2, then records the
     * index, which yields 2, 5 and 8. Lists of two items or fewer treat only the last position as
     * an ad.
     */
    public static boolean isNativeAds(int position, int mListItemsSize) {
        if(mListItemsSize > 2) {

            int tempCount = 0;
            List<Integer> ads = new ArrayList<>();
            for(int i = 0; i < mListItemsSize; i ++ ) {
                if(tempCount > 0 && tempCount % 2 == 0) {
                    ads.add(i);
                    tempCount =0;
                }
                else
                    tempCount ++;
            }

            for(int adIndex : ads) {
                if(position == adIndex)
                    return true;
            }
            return false;
        }
        else
            return position == mListItemsSize - 1;
    }

    /**
     * Builds one targeted send intent per keyword that matches an installed app, in array order.
     * The first becomes the chooser's main target and the rest are offered through
     * EXTRA_INITIAL_INTENTS. FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an
     * Activity.
     */
    public static void shareApps(Context context) {
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        String[] strShareApps = new String[]{
                "facebook", "twitter", "plus", "line", "zalo", "gmail"
        };
        for (String appShare : strShareApps) {
            Intent share = getShareIntent(appShare, context);
            if (share != null) {
                targetedShareIntents.add(share);
            }
        }
        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share app");
        chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
        context.startActivity(chooserIntent);
    }

    /**
     * Queries the activities that handle ACTION_SEND for the chosen MIME type. It picks the first
     * whose package or activity name, lowercased, contains the keyword, fills in a subject and a
     * store link, and pins the intent to that package so no further chooser appears for it.
     */
    public static Intent getShareIntent(String appKeyword, Context context) {
        boolean found = false;
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        if (appKeyword.equals("gmail")) {
            // Gmail gets a wildcard type and, when matched, an image stream extra, while every
            // other app is queried as plain text.
            share.setType("*/*");
        } else {
            share.setType("text/plain");
        }
        // gets the list of intents that can be loaded.
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                if (info.activityInfo.packageName.toLowerCase().contains(appKeyword) ||
                        info.activityInfo.name.toLowerCase().contains(appKeyword)) {
                    share.putExtra(Intent.EXTRA_SUBJECT, "Android Weather app");
                    share.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + "com.obralix.weather");
                    if (appKeyword.equals("gmail")) {
                        share.putExtra(Intent.EXTRA_STREAM, Const.SHARE_IMG);
                    }
                    share.setPackage(info.activityInfo.packageName);
                    found = true;
                    break;
                }
            }
            // Returns null when no installed activity matches appKeyword, so callers must skip it.
            if (!found) {
                return null;
            }
            return share;
        }
        return null;
    }

    /**
     * Compares process names with the package name, which for an app's default process are the
     * same. It returns true on the first match and false after checking the whole list.
     */
    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        for (int i = 0; i < procInfos.size(); i++) {
            if (procInfos.get(i).processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
