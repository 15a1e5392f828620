package com.obralix.weather.weather;

import android.net.Uri;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide state: the shared ad views (built in MainActivity.onCreate), the unit-change
 * publishers, the ad counters of the list screens and a few constants.
 */
public class Const {
    public static NativeExpressAdView NATIVE_ADS_LIST_1;
    public static NativeExpressAdView NATIVE_ADS_LIST_2;
    public static NativeExpressAdView NATIVE_ADS;
    public static NativeExpressAdView NATIVE_ADS_BOTTON;
    public static NativeExpressAdView NATIVE_INFO_HOME;
    public static NativeExpressAdView NATIVE_ADS_DIALOG_EXITS;
    public static AdView BANNER_ADS;
    public static final AdRequest AD_REQUEST = new AdRequest.Builder().build();

    /**
     * Tell their observers that the temperature or the distance unit changed.
     */
    public static final TemperaturePublisher publisherTemPerature = new TemperaturePublisher();
    public static final DistancePublisher publisherDistance = new DistancePublisher();

    /**
     * Set when a daily or hourly list opens; MainActivity.onBack clears them.
     */
    public static boolean isDay = false;
    public static boolean isHour = false;
    /**
     * Number of list screens opened; the interstitial shows on counts 1, 5, 9, 13 and so on.
     */
    public static int countAds = 0;
    /**
     * Raised by a touch on the drawer's lock toggle, so only user changes start or stop the
     * lock screen.
     */
    public static boolean isCheckTgLockScreen = false;

    public static final String FEEDBACK_MAIL = "YOUR_FEEDBACK_MAIL";

    /**
     * A short fade played on buttons when they are tapped.
     */
    public static final Animation ANIM_BTN_CLICKED = new AlphaAnimation(1f, 0.4f);

    static {
        ANIM_BTN_CLICKED.setDuration(150);
    }

    /**
     * The image attached when the app is shared by mail.
     */
    public static final Uri SHARE_IMG = Uri.parse("android.resource://com.obralix.weather/drawable/ic_launcher");

    public static final String TAG_WeatherListDayFragment = "WeatherListDayFragment";
    public static final String TAG_WeartherListHourFragment = "WeartherListHourFragment";

    /**
     * Keeps the registered observers; notifyObservers works on a copy, so an observer may
     * unregister while it is notified.
     */
    public static class Publisher<T> {
        private List<T> observers = new ArrayList<>();

        public void registerObserver(T observer) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }

        public void removeObserver(T observer) {
            observers.remove(observer);
        }

        protected List<T> copyObservers() {
            return new ArrayList<>(observers);
        }
    }

    public static class TemperaturePublisher extends Publisher<UpdateTemperature> {
        public void notifyObservers() {
            for (UpdateTemperature observer : copyObservers()) {
                observer.updateTemperature();
            }
        }
    }

    public static class DistancePublisher extends Publisher<UpdateDistance> {
        public void notifyObservers() {
            for (UpdateDistance observer : copyObservers()) {
                observer.updateDistance();
            }
        }
    }
}
