/*
 * Runs the home screen of a weather app: a swipeable pager with one page per address, a navigation
 * drawer, a toolbar title, a lock-screen toggle and two interstitial ads. onCreate starts or stops
 * the lock-screen service from a stored flag, then calls init(), which loads saved addresses into
 * arrAddress, appends one ad entry and, when online with current location on, requests the
 * location by IP. That list instance is shared with the pager adapter and the ViewPagerHandler.
 * Each rebuild clears or refills it, then notifies the adapter and resets the handler. IP results
 * come back through the onSuccess, onFailure, onError and onErrorResponse overrides, each checking
 * TaskType.CURRENT_LOCATION_IP.
 */
package com.obralix.weather;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.banana.lib.AppSelfLib;
import com.banana.lib.CoreService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obralix.weather.activities.BaseActivity;
import com.obralix.weather.activities.MyLocationActivity;
import com.obralix.weather.adapters.AdapterPagerWeather;
import com.obralix.weather.adapters.ViewPagerHandler;
import com.obralix.weather.database.Preference;
import com.obralix.weather.database.PreferenceHelper;
import com.obralix.weather.fragments.HomeFragment;
import com.obralix.weather.fragments.NavigationDrawerFragment;
import com.obralix.weather.models.Location.Address;
import com.obralix.weather.models.Location.Geometry;
import com.obralix.weather.models.Location.Location;
import com.obralix.weather.models.LocationNetwork;
import com.obralix.weather.network.BaseApplication;
import com.obralix.weather.network.BaseRequestQueue;
import com.obralix.weather.network.GsonRequest;
import com.obralix.weather.network.TaskType;
import com.obralix.weather.service.ServiceLockScreen;
import com.obralix.weather.utils.Utils;
import com.obralix.weather.weather.CirclePageIndicator;
import com.obralix.weather.weather.Const;
import com.obralix.weather.weather.OnSingleClickListener;
import com.obralix.weather.weather.OnStateLockScreenListener;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Receives drawer item selections and lock-state changes from the drawer fragment, which init
 * registers through addListenerSateLockScreen(this).
 */
public class MainActivity extends BaseActivity implements
        NavigationDrawerFragment.NavigationDrawerCallbacks,
        ActivityCompat.OnRequestPermissionsResultCallback, OnStateLockScreenListener {

    /**
     * Request codes that tell the two startActivityForResult callers apart in onActivityResult:
     * the location picker uses this one, the Wi-Fi settings screen the next.
     */
    private final static int REQUEST_MY_LOCATION = 110;
    private final static int REQUEST_WIFI_SETTINGS = 115;
    /**
     * Set to the running activity in onCreate, before init, so static callers reach the live
     * instance.
     */
    public static MainActivity instances;
    public static NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Holds a single listener, and addLockHomeListener replaces any earlier one. It must be set
     * before the lock row is tapped, since both the turn-on path and the turn-off dialog call it
     * without a null check.
     */
    private OnStateLockScreenListener onStateLockScreenListener;
    /**
     * The same list object goes to AdapterPagerWeather and ViewPagerHandler, so clear/addAll here
     * change their data directly. After each rebuild, addAdsToListAddress leaves the ad entry
     * last, and the current-location entry, when present, sits at index 0.
     */
    private ArrayList<Address> arrAddress = new ArrayList<>();
    private ConnectivityManager mConnectivityManager;
    private RelativeLayout rlOptionHome;
    private CirclePageIndicator indicatorHome;
    private ProgressDialog progressDialog;
    private String mTitle;
    private AdapterPagerWeather adapterPagerWeather;
    private ViewPager viewPager;
    private InterstitialAd mInterstitialAd;
    private InterstitialAd mInterstitialAdGift;
    private ImageView ivBackGroundHome, ivLocation, ivGiftHome, ivLockHome;
    private LinearLayout llLocation, llLockHome;
    private ViewPagerHandler viewPagerHandler;
    /**
     * Zero means no weather background has been stored yet; chageUIToolbar(false) then falls back
     * to bg1.
     */
    private int backGroundHome;
    private Dialog dialogExitApp;
    private LinearLayout llTitleToolbar;
    private boolean isLockScreenOn = false;
    private Address address = new Address();
    /**
     * Counts consecutive failed loads of the gift interstitial; it is reset to 0 only when that ad
     * is closed.
     */
    private int tryToReloadAds = 0;
    private boolean isStateCurrentLocation;
    /**
     * Page index returned by the location picker under KEY_POSITION_LOCATION, defaulting to 0.
     */
    private int positionLocation = 0;
    private Toolbar mToolbar;
    private TextView tvTitle, tvLockHome;

    public void addLockHomeListener(OnStateLockScreenListener onStateLockScreenListener) {
        this.onStateLockScreenListener = onStateLockScreenListener;
    }

    /**
     * Returns the activity stored by onCreate; it constructs one with new only when nothing has
     * been stored yet.
     */
    public static MainActivity getIntances() {
        if (instances == null) {
            instances = new MainActivity();
        }

        return instances;
    }

    @Override
    protected void onResume() {
        // BaseApplication.enable() here pairs with disable() in both onPause and onStop.
        super.onResume();
        BaseApplication.enable();
        // Re-reads the lock preference on each return, so a change made by the drawer or elsewhere
        // while paused shows on the icon.
        stateIconLockHome();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.disable();
    }

    @Override
    protected void onStop() {
        // Hides the soft keyboard before the activity stops so it is not left open over the next
        // screen.
        Utils.showOrHideKeyboard(this, false);
        super.onStop();
        BaseApplication.disable();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means the support fragment manager does not
        // restore fragments from a previous instance; the screen is always rebuilt from
        // preferences.
        super.onCreate(null);
        // requestWindowFeature must run before setContentView, or the platform throws; the
        // fullscreen flag also hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_home);
        // Logs the error, then hands it on to the handler that was in place, which ends the process.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Log.e("ERROR zzz: " + Thread.currentThread().getStackTrace()[2], throwable.getLocalizedMessage());
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, throwable);
                }
            }
        });

        // Runs before init so the lock-screen service state matches the stored KEY_LOCK_SCREEN
        // flag from the start.
        lockScreen();
        // Stored before init() so anything reached during init through getIntances() sees this
        // instance.
        instances = this;
        // Kept for goToWifiSettingsIfDisconnected, which checks the active network before opening
        // Wi-Fi settings.
        mConnectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        init();

        // initRateLib is skipped offline; it is not retried later in this class when the network
        // comes back.
        if (Utils.isNetworkConnected(this)) {
            initRateLib();
        }

        // Ad views are built once here into static Const fields; onActivityResult rebuilds the
        // same set after returning from Wi-Fi settings with a connection.
        Const.NATIVE_ADS_LIST_1 = Utils.initAdView(this);
        Const.NATIVE_ADS_LIST_2 = Utils.initAdView(this);
        Const.NATIVE_ADS = Utils.getIntancesNativeAdView(this);

        Const.NATIVE_ADS_BOTTON = Utils.getIntancesNativeAdView(this);
        Const.NATIVE_INFO_HOME = Utils.getIntancesNativeAdViewHome(this);

        Const.BANNER_ADS = Utils.getIntancesAdView(this);
        Const.NATIVE_ADS_DIALOG_EXITS = Utils.getIntancesNativeAdViewDialogExit(this);

        addFullSreenAds();
        addFullSreenAdsGift();
    }

    /**
     * A null NetworkInfo means there is no active network at all, which counts as disconnected.
     * When it returns true, the settings screen's result arrives in onActivityResult under
     * REQUEST_WIFI_SETTINGS, where ads and the address list are rebuilt.
     */
    public boolean goToWifiSettingsIfDisconnected() {
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            Intent intentWifi = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivityForResult(intentWifi, REQUEST_WIFI_SETTINGS);
            return true;
        }
        return false;
    }

    /**
     * The main interstitial reloads itself each time it is closed, so showAds normally finds one
     * ready; no retry is made when a load fails.
     */
    private void addFullSreenAds() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(Const.AD_REQUEST);
            }
        });

        mInterstitialAd.loadAd(Const.AD_REQUEST);
    }

    /**
     * Retries a failed gift-ad load at most three times. Trace: first load fails, count 0 so
     * reload and count becomes 1; fails again, count 2; again, count 3; the fourth failure sees 3
     * and stops. That makes four attempts until the ad is closed and the count resets.
     */
    private void addFullSreenAdsGift() {
        mInterstitialAdGift = new InterstitialAd(this);
        mInterstitialAdGift.setAdUnitId("YOUR_GIFT_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAdGift.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                tryToReloadAds = 0;
                mInterstitialAdGift.loadAd(Const.AD_REQUEST);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (tryToReloadAds < 3) {
                    mInterstitialAdGift.loadAd(Const.AD_REQUEST);
                    tryToReloadAds++;
                }
            }
        });

        mInterstitialAdGift.loadAd(Const.AD_REQUEST);
    }

    /**
     * A missing KEY_LOCK_SCREEN reads as whatever PreferenceHelper.getBooleanSPR returns by
     * default. When it is false the service is stopped explicitly, so one left running from an
     * earlier session is ended.
     */
    private void lockScreen() {
        boolean isLockScreen = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this);

        if (isLockScreen) {
            startLockScreenOn();
        } else {
            stopLockScreenOff();
        }
    }

    private void startLockScreenOn() {
        Intent intent = new Intent(this, ServiceLockScreen.class);
        startService(intent);
    }

    private void stopLockScreenOff() {
        Intent intent = new Intent(this, ServiceLockScreen.class);
        stopService(intent);

    }

    /**
     * CoreService.initPackageName runs on a plain background thread so it never blocks onCreate.
     * Exceptions inside run() are printed and swallowed, and the outer catch only covers creating
     * or starting the thread.
     */
    private void initRateLib() {
        try {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        CoreService.initPackageName(MainActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ViewPager getViewpager() {
        return viewPager;
    }

    /**
     * Shows at most one spinner: a non-null progressDialog means one is already up, and
     * closeLoadingView sets it back to null so the next call can show another. The default content
     * is swapped for dialog_location, and its own TextView gets the text. It cannot be cancelled,
     * so it stays up until closeLoadingView runs.
     */
    private void showLoadingView(String text) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "", text);
            progressDialog.setContentView(R.layout.dialog_location);
            TextView tv = (TextView) progressDialog.findViewById(R.id.tv_Loadding_Location);
            tv.setText(text);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Builds the first page list from saved addresses plus one trailing ad entry, so the pager
     * always has at least one page; for example saved [A, B] gives [A, B, Ad]. The IP request that
     * later puts the current location first starts only when online and the flag is set. Offline,
     * the network dialog shows whatever the flag is.
     */
    private void setListAddressLocation() {
        isStateCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        if (Preference.getAndress(this) != null && Preference.getAndress(this).size() != 0) {
            arrAddress.addAll(Preference.getAndress(this));
            addAdsToListAddress();
        } else {
            addAdsToListAddress();
        }

        if (Utils.isNetworkConnected(this)) {
            if (isStateCurrentLocation) {
                requestLocationIP(true);
            }
        } else {
            showSettingsNetwork();
        }
    }

    /**
     * isLoading only controls the spinner; the request is sent either way when online. The queue
     * cache is cleared first so the lookup is not answered from an earlier cached response. When
     * offline, the spinner just shown is closed again and nothing is sent.
     */
    private void requestLocationIP(boolean isLoading) {
        if (isLoading) {
            showLoadingView(getString(R.string.alert_detecting_data));
        }
        String url = "https://ipfind.co/me?auth=YOUR_IPFIND_API_KEY";
        GsonRequest<LocationNetwork> gsonRequest = new GsonRequest<LocationNetwork>
                (Request.Method.GET, url, LocationNetwork.class, this, TaskType.CURRENT_LOCATION_IP, this);

        if (Utils.isNetworkConnected(this)) {
            BaseRequestQueue.getInstance().clearCache();
            BaseRequestQueue.getInstance().addToRequestQueue(gsonRequest);
        } else {
            closeLoadingView();
        }
    }

    /**
     * Not cancellable, so the user must choose. Settings opens the Wi-Fi screen only if the device
     * is still disconnected when tapped; Cancel just closes.
     */
    private void showSettingsNetwork() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.network);
        alertDialog.setMessage(R.string.msg_network_setttings);
        alertDialog.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goToWifiSettingsIfDisconnected();
                dialog.dismiss();
            }
        });

        alertDialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void init() {

        // Must run before the adapter is built below, because the adapter and handler are given
        // arrAddress as filled here.
        setListAddressLocation();

        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // Keeps every page alive offscreen: with 3 entries the limit becomes 2. With a single
        // entry the pager's default limit is left unchanged.
        if (arrAddress.size() > 1) {
            viewPager.setOffscreenPageLimit(arrAddress.size() - 1);
        }
        adapterPagerWeather = new AdapterPagerWeather(getSupportFragmentManager(), arrAddress);

        viewPager.setAdapter(adapterPagerWeather);

        indicatorHome = (CirclePageIndicator) findViewById(R.id.indicatorHome);

        indicatorHome.setViewPager(viewPager);
        final float density = getResources().getDisplayMetrics().density;
        // Converts a 5dp radius to pixels: at density 2.0 the dots get a 10px radius.
        indicatorHome.setRadius(5 * density);

        // The handler receives the same list instance and listens to page changes on the pager.
        viewPagerHandler = new ViewPagerHandler(viewPager, adapterPagerWeather, arrAddress);
        viewPager.addOnPageChangeListener(viewPagerHandler);

        llLocation = (LinearLayout) findViewById(R.id.llLocation);

        // Navigation Drawer
        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        View navigationDrawerView = findViewById(R.id.navigation_drawer);
        rlOptionHome = (RelativeLayout) findViewById(R.id.rl_option_home);
        llTitleToolbar = (LinearLayout) findViewById(R.id.llTitleToolbar);
        ivBackGroundHome = (ImageView) findViewById(R.id.ivHome);
        ivLocation = ((ImageView) findViewById(R.id.ivLocation));
        ivGiftHome = ((ImageView) findViewById(R.id.iv_gift_home));
        ivLockHome = (ImageView) findViewById(R.id.iv_lock_home);

        llLockHome = (LinearLayout) findViewById(R.id.ll_lock_home);
        tvLockHome = (TextView) findViewById(R.id.tv_lock_home);

        //Toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        assert mToolbar != null;
        mToolbar.setNavigationIcon(R.drawable.ic_menu);
        tvTitle = (TextView) mToolbar.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.txt_advertisement));
        tvTitle.setSelected(true);

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        // Lets the drawer's lock-screen toggle call back into onStateLock, so the home lock icon
        // follows it.
        mNavigationDrawerFragment.addListenerSateLockScreen(this);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        assert navigationDrawerView != null;

        // The drawer takes 80% of the screen width
        navigationDrawerView.getLayoutParams().width = width * 8 / 10;

        // The location icon appears only when current location is enabled; later code toggles it
        // again when the list is rebuilt.
        if (isCurrentLocation) {
            ivLocation.setVisibility(View.VISIBLE);
        } else {
            ivLocation.setVisibility(View.GONE);
        }

        mNavigationDrawerFragment.setUpNavigationDrawer(R.id.navigation_drawer, mDrawerLayout, mToolbar);

        // Use the toolbar as the action bar
        setSupportActionBar(mToolbar);

        // Hide the default action bar title; the custom title view is used instead
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // Drawer open/close listener
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            public void onDrawerOpened(View drawerView) {
                // The pager loses focus while the drawer is open and gets it back once it closes.
                viewPager.setFocusable(false);
            }

            public void onDrawerClosed(View drawerView) {
                viewPager.setFocusable(true);
            }

            public void onDrawerStateChanged(int newState) {
            }
        });

        // The navigation icon acts as back on pushed screens and as the drawer toggle at the root;
        // onNavigationDrawClick decides which.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationDrawClick();
            }
        });

        llTitleToolbar.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Opening the picker locks the drawer closed; onBack and onNavigationDrawClick
                // unlock it when returning to the root screen.
                if (Utils.isNetworkConnected(MainActivity.this)) {
                    Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
                    startActivityForResult(intent, REQUEST_MY_LOCATION);
                    NavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showSettingsNetwork();
                }
            }
        });

        assert llLocation != null;

        ivLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkConnected(MainActivity.this)) {
                    // The list holds saved addresses plus the ad entry, plus one more only if the
                    // current-location entry is already in it. Saved [A, B] with list [Loc, A, B,
                    // Ad]: 4 - 1 = 3 > 2, so it just jumps to page 0. With [A, B, Ad]: 2 > 2 is
                    // false, so a fresh IP lookup starts.
                    if (Preference.getAndress(getContext()) != null && arrAddress.size() - 1 > Preference.getAndress(getContext()).size()) {
                        viewPagerHandler.setArrAddress(arrAddress);

                        viewPager.setCurrentItem(0);
                        indicatorHome.setCurrentItem(0);
                    } else {
                        requestLocationIP(true);
                    }

                } else {
                    showSettingsNetwork();
                }
            }
        });

        ivGiftHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdsGift();
            }
        });

        llLockHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the preference fresh instead of trusting the cached field, since the
                // drawer may have changed it.
                isLockScreenOn = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getContext());
                Const.isCheckTgLockScreen = false;

                // Turning on takes effect at once: preference, icon, listener, toast, then the
                // service. Turning off goes through a confirmation dialog.
                if (!isLockScreenOn) {
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getContext());
                    ivLockHome.setImageResource(R.drawable.ic_lock_home);
                    onStateLockScreenListener.onStateLock(true, "LOCK_HOME");
                    Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG)
                            .show();

                    startLockScreenOn();
                } else {
                    showMenuKeepLock();
                }
            }
        });

        stateIconLockHome();
    }

    public TextView getTvLockHome() {
        return tvLockHome;
    }

    /**
     * Only Turn off changes anything: it clears the preference, swaps the icon, notifies the
     * listener and stops the service. Keep just dismisses, and the dialog cannot be cancelled any
     * other way.
     */
    private void showMenuKeepLock() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setMessage(R.string.txt_off_lock_screen);

        alertDialog.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getContext());

                ivLockHome.setImageResource(R.drawable.ic_unlock_home);
                onStateLockScreenListener.onStateLock(false, "LOCK_HOME");

                stopLockScreenOff();
            }
        });

        alertDialog.setNegativeButton(getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Called from init and onResume, so the icon always reflects the stored flag rather than the
     * isLockScreenOn field from an earlier tap.
     */
    private void stateIconLockHome() {
        isLockScreenOn = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getContext());

        if (isLockScreenOn) {
            ivLockHome.setImageResource(R.drawable.ic_lock_home);
        } else {
            ivLockHome.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    /**
     * Equivalent to enableTextTitle(!value): clickLocation(true) and enableTextTitle(false) both
     * make the two rows clickable.
     */
    public void clickLocation(boolean value) {
        llLocation.setClickable(value);
        llTitleToolbar.setClickable(value);
    }

    public void changeToobarIcon(Drawable icon) {
        mToolbar.setNavigationIcon(icon);
    }

    /**
     * mTitle is what onBack and onNavigationDrawClick restore when the back stack returns to the
     * root. changeTitleToolbar does not update it, so titles set that way are temporary.
     */
    public void setTitleToolbar(String title) {
        tvTitle.setText(title);
        mTitle = title;
    }

    public void changeTitleToolbar(String name) {
        tvTitle.setText(name);
        ivLocation.setVisibility(View.GONE);
    }

    /**
     * Hides the pager, options bar and location icon for a pushed screen; back navigation to the
     * root makes the pager and options visible again.
     */
    public void setBackground(int idBackground) {
        ivBackGroundHome.setBackground(getResources().getDrawable(idBackground));
        ivLocation.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        rlOptionHome.setVisibility(View.GONE);
    }

    /**
     * false restores the stored weather background, or bg1 while none is stored (0); true shows
     * the search background.
     */
    public void chageUIToolbar(boolean isSeach) {
        if (!isSeach) {
            if (backGroundHome != 0) {
                ivBackGroundHome.setBackgroundResource(backGroundHome);
            } else {
                ivBackGroundHome.setBackgroundResource(R.drawable.bg1);
            }
        } else {
            ivBackGroundHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_search_location));
        }
    }

    /**
     * Stored so chageUIToolbar and onNavigationDrawClick can put the weather background back after
     * a pushed screen changes it.
     */
    public void setBackGroundHomeWeather(int resId) {
        backGroundHome = resId;
        ivBackGroundHome.setBackgroundResource(resId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        // This branch runs whatever resultCode the settings screen returns; only the connection
        // state after returning matters.
        if (requestCode == REQUEST_WIFI_SETTINGS) {
            if (Utils.isNetworkConnected(this)) {
                Const.NATIVE_ADS_LIST_1 = Utils.initAdView(this);
                Const.NATIVE_ADS_LIST_2 = Utils.initAdView(this);
                Const.NATIVE_ADS = Utils.getIntancesNativeAdView(this);
                Const.NATIVE_ADS_BOTTON = Utils.getIntancesNativeAdView(this);
                Const.NATIVE_INFO_HOME = Utils.getIntancesNativeAdViewHome(this);

                Const.BANNER_ADS = Utils.getIntancesAdView(this);
                Const.NATIVE_ADS_DIALOG_EXITS = Utils.getIntancesNativeAdViewDialogExit(this);

                // Only the gift interstitial is recreated here; the main one from onCreate is
                // kept.
                addFullSreenAdsGift();

                // Clear and notify before refilling, so the adapter never shows pages for entries
                // that are about to change. With current location on, the list stays empty until
                // onSuccess or the failure fallback refills it.
                arrAddress.clear();
                adapterPagerWeather.notifyDataSetChanged();
                if (isCurrentLocation) {
                    requestLocationIP(true);
                } else {
                    if (Preference.getAndress(this) != null && Preference.getAndress(this).size() != 0) {
                        arrAddress.addAll(Preference.getAndress(this));
                        addAdsToListAddress();
                    } else {
                        addAdsToListAddress();
                    }
                    adapterPagerWeather.notifyDataSetChanged();

                }
            } else {
                showSettingsNetwork();
            }
        }
        // With RESULT_OK the picker must return a non-null Intent, since getIntExtra is called on
        // it directly.
        if (resultCode == RESULT_OK && requestCode == REQUEST_MY_LOCATION) {

            arrAddress.clear();

            positionLocation = data.getIntExtra("KEY_POSITION_LOCATION", 0);

            // Reuses the address saved by the last successful IP lookup as page 0 instead of
            // asking again. Only when none is saved does it start a new request, whose callbacks
            // rebuild the list.
            if (isCurrentLocation && Utils.isNetworkConnected(this)) {
                ivLocation.setVisibility(View.VISIBLE);
                Type type = new TypeToken<Address>() {
                }.getType();
                address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, this);
                if (address == null) {
                    requestLocationIP(true);
                } else {
                    arrAddress.add(address);
                    setListAddressResult();

                    viewPagerHandler.setArrAddress(arrAddress);

                    // positionLocation indexes the rebuilt list, so it counts the current-location
                    // entry at 0 when one is present.
                    viewPager.setCurrentItem(positionLocation);
                    indicatorHome.setCurrentItem(positionLocation);
                    adapterPagerWeather.loadData(positionLocation, arrAddress);
                }
            } else {
                ivLocation.setVisibility(View.GONE);
                setListAddressResult();
                viewPagerHandler.setArrAddress(arrAddress);

                viewPager.setCurrentItem(positionLocation);
                indicatorHome.setCurrentItem(positionLocation);
                adapterPagerWeather.loadData(positionLocation, arrAddress);
            }
        }
        // Passes every result on to each attached fragment; the null check is needed because the
        // support fragment manager's list can contain null slots.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {

            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }

        }
    }

    /**
     * Appends saved addresses after whatever is already in the list, such as the cached location
     * entry, then moves the ad last. For example [Loc] plus saved [A, B] becomes [Loc, A, B, Ad].
     * Each address name, not the ad, is passed to HomeFragment.addLocationsToRefresh.
     */
    private void setListAddressResult() {
        if (Preference.getAndress(this) != null) {
            arrAddress.addAll(Preference.getAndress(this));
        }

        for (int i = 0; i < arrAddress.size(); i++) {
            HomeFragment.addLocationsToRefresh(arrAddress.get(i).getFormatted_address());
        }
        addAdsToListAddress();
        adapterPagerWeather.notifyDataSetChanged();
        if (viewPager != null && arrAddress != null) {
            if (arrAddress.size() > 1)
                viewPager.setOffscreenPageLimit(arrAddress.size() - 1);
        }
    }

    /**
     * Safe to call when no spinner is showing, which onError relies on by closing it before the
     * fallback closes it again.
     */
    private void closeLoadingView() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Fallback when the IP lookup fails: the list drops any location entry and becomes saved
     * addresses plus the ad, and the pager returns to page 0.
     */
    private void showSreenHomeCurrentLocationIPOff() {

        closeLoadingView();

        arrAddress.clear();

        if (Preference.getAndress(this) != null) {
            arrAddress.addAll(Preference.getAndress(this));
        }

        for (int i = 0; i < arrAddress.size(); i++) {
            HomeFragment.addLocationsToRefresh(arrAddress.get(i).getFormatted_address());
        }
        addAdsToListAddress();
        adapterPagerWeather.notifyDataSetChanged();
        if (viewPager != null && arrAddress != null) {
            if (arrAddress.size() > 1)
                viewPager.setOffscreenPageLimit(arrAddress.size() - 1);
        }

        viewPagerHandler.setArrAddress(arrAddress);

        viewPager.setCurrentItem(0);
        indicatorHome.setCurrentItem(0);
        adapterPagerWeather.loadData(0, arrAddress);
    }

    /**
     * A transport-level error only closes the spinner. The list keeps what it held, for example
     * the saved addresses and ad from setListAddressLocation.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        super.onErrorResponse(volleyError);
        closeLoadingView();
    }

    @Override
    public void onFailure(TaskType task, int statusCode, String message) {
        super.onFailure(task, statusCode, message);
        if (task.equals(TaskType.CURRENT_LOCATION_IP)) {
            showSreenHomeCurrentLocationIPOff();
        }
    }

    @Override
    public void onError(TaskType task, int statusCode, String message) {
        super.onError(task, statusCode, message);
        if (task.equals(TaskType.CURRENT_LOCATION_IP)) {
            closeLoadingView();
            showSreenHomeCurrentLocationIPOff();
        }
    }

    /**
     * Rebuilds the list as [current location, saved addresses..., Ad] and resets the pager to page
     * 0. The location name joins city and country with a bare comma: city Paris and country France
     * give "Paris,France". The entry is saved under KEY_OBJECT_ADDRESS for reuse by
     * onActivityResult, and the current-location flag is stored as true. This path relies on the
     * response parsing into a LocationNetwork, since its getters are called without a check.
     */
    @Override
    public void onSuccess(TaskType task, String response) {
        super.onSuccess(task, response);
        if (task.equals(TaskType.CURRENT_LOCATION_IP)) {
            ivLocation.setVisibility(View.VISIBLE);
            arrAddress.clear();
            LocationNetwork locationNetwork = parseJsonLocationNetwork(response);

            Address addressResults = new Address();
            addressResults.setFormatted_address(locationNetwork.getCity() + "," + locationNetwork.getCountry());
            addressResults.setGeometry(new Geometry(new Location(locationNetwork.getLatitude(), locationNetwork.getLongitude())));
            arrAddress.add(0, addressResults);

            PreferenceHelper.saveObjectSPR(addressResults, "KEY_OBJECT_ADDRESS", getContext());

            PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);

            if (Preference.getAndress(this) != null) {
                arrAddress.addAll(Preference.getAndress(this));
            }

            // Runs before addAdsToListAddress(), so the ad entry is never passed to
            // addLocationsToRefresh.
            for (int i = 0; i < arrAddress.size(); i++) {
                HomeFragment.addLocationsToRefresh(arrAddress.get(i).getFormatted_address());
            }
            addAdsToListAddress();
            adapterPagerWeather.notifyDataSetChanged();
            if (viewPager != null && arrAddress != null) {
                if (arrAddress.size() > 1)
                    viewPager.setOffscreenPageLimit(arrAddress.size() - 1);
            }

            viewPagerHandler.setArrAddress(arrAddress);

            viewPager.setCurrentItem(0);
            indicatorHome.setCurrentItem(0);
            adapterPagerWeather.loadData(0, arrAddress);
            closeLoadingView();
        }
    }

    /**
     * Parses in two steps, text to JsonObject and then to LocationNetwork; any exception in either
     * step is printed and turns into a null result.
     */
    private LocationNetwork parseJsonLocationNetwork(String response) {

        LocationNetwork locationNetwork;

        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(response, JsonObject.class);

            Type type = (new TypeToken<LocationNetwork>() {
            }.getType());
            locationNetwork = gson.fromJson(jsonObject, type);
        } catch (Exception e) {
            e.printStackTrace();
            locationNetwork = null;
        }

        return locationNetwork;
    }

    /**
     * Stacks the fragment over the container. Without back-stack entry, the existing stack is
     * cleared first, so back then leaves the root screen instead of returning.
     */
    public void addFragment(Fragment fragment, Boolean addToBackStack) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.add(R.id.container, fragment);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        } else {
            clearBackStack();
        }
        fragmentTransaction.commit();
    }

    /**
     * Like addFragment but replaces the container's content, with fade animations for both forward
     * and pop transitions.
     */
    public void pushFragment(Fragment fragment, Boolean addToBackStack) {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out, R.animator.fade_in, R.animator.fade_out);
        fragmentTransaction.replace(R.id.container, fragment);

        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        } else {
            clearBackStack();
        }
        fragmentTransaction.commit();
    }

    /**
     * Pops back to and including the first entry, which empties the whole stack; it does nothing
     * when the stack is already empty.
     */
    private void clearBackStack() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(0);
            manager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

    }

    @Override
    public synchronized void back() {
        onBack();
    }

    /**
     * With no network and zero saved addresses, only a toast is shown and nothing is popped. A
     * null saved list takes the normal path.
     */
    public void onBack() {

        try {
            if (!Utils.isNetworkConnected(this) && Preference.getAndress(getContext()) != null
                    && Preference.getAndress(getContext()).size() == 0) {
                Toast.makeText(getContext(), R.string.txt_detele_back, Toast.LENGTH_LONG).show();
            } else {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    // Clears the flag when countAds is 1, 5, or above 4 with remainder 1 after
                    // dividing by 4: 9 and 13 match, 3 and 6 do not.
                    if (Const.isDay && (Const.countAds > 4 && Const.countAds % 4 == 1 || Const.countAds == 1 || Const.countAds == 5)) {
                        Const.isDay = false;
                    }
                    if (Const.isHour && (Const.countAds > 4 && Const.countAds % 4 == 1 || Const.countAds == 1 || Const.countAds == 5)) {
                        Const.isHour = false;
                    }
                    // popBackStack is asynchronous, so the count read just below is still the
                    // count before this pop. Above 1 means an entry will remain and the back icon
                    // stays; otherwise the root toolbar, drawer and title are restored.
                    getSupportFragmentManager().popBackStack();
                    viewPager.setVisibility(View.VISIBLE);
                    rlOptionHome.setVisibility(View.VISIBLE);
                    Utils.showOrHideKeyboard(this, false);
                    if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                        changeToobarIcon(getResources().getDrawable(R.drawable.ic_back));
                    } else {
                        NavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                        chageUIToolbar(false);
                        setTitleToolbar(mTitle);
                        changeToobarIcon(getResources().getDrawable(R.drawable.ic_menu));
                        ivLocation.setVisibility(View.VISIBLE);
                        rlOptionHome.setVisibility(View.VISIBLE);
                        enableTextTitle(false);

                    }
                } else {
                    // At the root, back first closes an open drawer. Otherwise the rate prompt is
                    // offered, and only when it is not shown does the exit dialog appear.
                    if (NavigationDrawerFragment.mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                        NavigationDrawerFragment.mDrawerLayout.closeDrawer(NavigationDrawerFragment.mFragmentContainerView);
                    } else {
                        boolean isRate = AppSelfLib.showRateActivityNewStyleHighScore(this, 1, Const.FEEDBACK_MAIL,
                                getString(R.string.app_name));

                        if (!isRate) {
                            dialogBack();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When no ad is ready this only starts a load, so that tap shows nothing; a later call shows
     * the loaded ad.
     */
    public void showAds() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            mInterstitialAd.loadAd(Const.AD_REQUEST);
        }
    }

    public void showAdsGift() {
        if (mInterstitialAdGift.isLoaded()) {
            mInterstitialAdGift.show();
        } else {
            mInterstitialAdGift.loadAd(Const.AD_REQUEST);
        }
    }

    /**
     * The dialog is built once and reused. The native ad container is refilled and the button
     * listeners reattached on every show. Yes closes the dialog and finishes the activity; No only
     * closes it.
     */
    private void dialogBack() {
        if (dialogExitApp == null) {
            dialogExitApp = new Dialog(this);
            dialogExitApp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.dialog_exit_app, null);
            dialogExitApp.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialogExitApp.setContentView(v);
        }

        LinearLayout llAdsDialogExits = (LinearLayout) dialogExitApp.findViewById(R.id.ll_ads_dialog_exits);

        Utils.addNativeAdsToContainer(llAdsDialogExits, Const.NATIVE_ADS_DIALOG_EXITS);

        final TextView tvNo = (TextView) dialogExitApp.findViewById(R.id.tv_no);
        final TextView tvYes = (TextView) dialogExitApp.findViewById(R.id.tv_yes);

        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvNo.startAnimation(Const.ANIM_BTN_CLICKED);
                dialogExitApp.dismiss();
            }
        });

        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvYes.startAnimation(Const.ANIM_BTN_CLICKED);
                dialogExitApp.dismiss();
                finish();
            }
        });

        dialogExitApp.show();
    }

    /**
     * Same back-stack handling as onBack, also restoring the stored weather background. At the
     * root it toggles the drawer open or closed instead of offering exit.
     */
    public void onNavigationDrawClick() {
        try {
            if (!Utils.isNetworkConnected(this) && Preference.getAndress(getContext()) != null
                    && Preference.getAndress(getContext()).size() == 0) {
                Toast.makeText(getContext(), R.string.txt_detele_back, Toast.LENGTH_LONG).show();
            } else {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    if (Const.isDay && (Const.countAds > 4 && Const.countAds % 4 == 1 || Const.countAds == 1 || Const.countAds == 5)) {
                        Const.isDay = false;
                    }
                    if (Const.isHour && (Const.countAds > 4 && Const.countAds % 4 == 1 || Const.countAds == 1 || Const.countAds == 5)) {
                        Const.isHour = false;
                    }
                    getSupportFragmentManager().popBackStack();
                    viewPager.setVisibility(View.VISIBLE);
                    rlOptionHome.setVisibility(View.VISIBLE);
                    ivBackGroundHome.setBackgroundResource(backGroundHome);
                    Utils.showOrHideKeyboard(this, false);
                    if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                        changeToobarIcon(getResources().getDrawable(R.drawable.ic_back));
                    } else {
                        NavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                        chageUIToolbar(false);
                        changeToobarIcon(getResources().getDrawable(R.drawable.ic_menu));
                        setTitleToolbar(mTitle);
                        ivLocation.setVisibility(View.VISIBLE);
                        enableTextTitle(false);
                        rlOptionHome.setVisibility(View.VISIBLE);

                    }
                } else {
                    if (NavigationDrawerFragment.mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                        NavigationDrawerFragment.mDrawerLayout.closeDrawer(NavigationDrawerFragment.mFragmentContainerView);
                    } else {
                        NavigationDrawerFragment.mDrawerLayout.openDrawer(NavigationDrawerFragment.mFragmentContainerView);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {

        // Item 0 opens the location picker when online, else the network dialog; item 1 jumps to
        // the first page. Other positions are ignored.
        switch (position) {
            case 0: {
                if (Utils.isNetworkConnected(this)) {
                    Intent intent = new Intent(this, MyLocationActivity.class);
                    startActivityForResult(intent, REQUEST_MY_LOCATION);
                    NavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showSettingsNetwork();
                }
                break;
            }

            case 1: {
                viewPager.setCurrentItem(0);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Unlike the drawer and title paths, this opens the picker without checking the network first.
     */
    public void startMyLocationActivity() {
        Intent intent = new Intent(this, MyLocationActivity.class);
        startActivityForResult(intent, REQUEST_MY_LOCATION);
        NavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Passing true makes the location row and title unclickable, and false makes them clickable.
     */
    public void enableTextTitle(boolean disableClicks) {
        if (disableClicks) {
            llLocation.setClickable(false);
            llTitleToolbar.setClickable(false);
        } else {
            llLocation.setClickable(true);
            llTitleToolbar.setClickable(true);
        }
    }

    // Keeps a single ad entry at the end of the list, creating one if missing
    public void addAdsToListAddress() {
        // Moves only the first ad entry found and stops, so removing it cannot skip elements. For
        // example [Ad, A, B] becomes [A, B, Ad], and [A, B] gains a new ad entry titled with
        // txt_advertisement.
        Address ads = null;
        for (int i = 0; i < arrAddress.size(); i++) {
            Address object = arrAddress.get(i);
            if (object.isAdView()) {
                ads = object;
                arrAddress.remove(i);
                break;
            }
        }
        if (ads != null) {
            arrAddress.add(ads);
        } else {
            arrAddress.add(new Address(getString(R.string.txt_advertisement), true));
        }
    }

    /**
     * Only updates the icon; the caller is the one that writes the preference and starts or stops
     * the service.
     */
    @Override
    public void onStateLock(boolean isState, String TAG) {
        if (isState) {
            ivLockHome.setImageResource(R.drawable.ic_lock_home);
        } else {
            ivLockHome.setImageResource(R.drawable.ic_unlock_home);
        }
    }
}
