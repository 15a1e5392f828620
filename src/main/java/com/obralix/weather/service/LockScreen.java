/*
 * Shows a full-screen weather overlay drawn over other apps, started by the screen-off and boot
 * receiver. onCreate inflates the layout, adds the overlay windows when the permission allows,
 * binds the views, shows an empty pager and issues the first forecast request; each later start
 * runs onStart, which requests again. Responses come back through onSuccess, which parses them and
 * rebuilds the pager adapter through upDateUI, while every error callback only stops the refresh
 * spinner. The pager's buttons and gestures call back into onClick, clickAds and onUnLock, which
 * stop the service and remove both windows through onDestroy.
 */
package com.obralix.weather.service;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obralix.weather.MainActivity;
import com.obralix.weather.R;
import com.obralix.weather.adapters.AdapterLockScreen;
import com.obralix.weather.database.Preference;
import com.obralix.weather.database.PreferenceHelper;
import com.obralix.weather.models.Location.Address;
import com.obralix.weather.models.Weather.WeatherEntity;
import com.obralix.weather.network.BaseApplication;
import com.obralix.weather.network.BaseRequestQueue;
import com.obralix.weather.network.GsonRequest;
import com.obralix.weather.network.RequestCallback;
import com.obralix.weather.network.TaskType;
import com.obralix.weather.utils.NotificationUtils;
import com.obralix.weather.utils.Utils;
import com.obralix.weather.weather.CirclePageIndicator;
import com.obralix.weather.weather.OnMenuClickListener;
import com.obralix.weather.weather.OnTouchEventLockScreen;
import com.obralix.weather.weather.kenburnsview.KenBurnsView;

import java.lang.reflect.Type;

public class LockScreen extends Service implements Response.ErrorListener, RequestCallback, OnMenuClickListener, AdapterLockScreen.OpenListener, OnTouchEventLockScreen {


    /**
     * view is the full-screen lock layout; emptyOverlayView is a bare zero-size view that
     * displayOverdraw adds first. onDestroy removes both together.
     */
    private View view, emptyOverlayView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ViewPager viewPager;
    /**
     * Address the last request used; upDateUI reads its formatted address as the location label.
     */
    private Address mAddress = new Address();
    private WindowManager windowManager;
    private KenBurnsView ivBackgroundLock;
    private Context context;
    private NotificationUtils notificationsUtils;
    /**
     * Rebuilt on every upDateUI call, so each response gets a fresh adapter.
     */
    private AdapterLockScreen adapterLockScreen;
    private CirclePageIndicator circleIndicatorLockScreen;

    /**
     * Runs again on every later start, such as each screen-off broadcast, so the data is
     * refreshed. onCreate has already issued the first request. An overlay that onCreate could
     * not draw for lack of permission is drawn here once the permission is granted.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A null parent means the view has not been added yet. This check keeps addView from being
        // called a second time for the same view, which the window manager rejects.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && view.getParent() == null && Settings.canDrawOverlays(this)) {
            displayOverdraw();
        }
        request();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * On API 23 and later without overlay permission, this only opens the settings screen and
     * draws nothing. The overlay appears on a later start (onStart), once permission is granted.
     */
    public void checkdrawPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//Nếu mà là android M thì check xem đã cấp quyền chưa
            if (!Settings.canDrawOverlays(this)) {//Nếu ở đây không có quyền
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else { //Nếu mà có quyền thì hiện hiệu ứng
                displayOverdraw();
            }
        } else {//Nếu ở dưới android M thì không cần quyền luôn luôn hiện
            displayOverdraw();
        }
    }

    public void displayOverdraw() {
        // A zero-size, non-focusable system overlay that shows nothing; its only setting of note
        // is the sensor-portrait orientation below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                0, // Width, 0 pixels wide
                0, // Height, 0 pixels tall
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT
        );

        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

        WindowManager wm = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
        wm.addView(emptyOverlayView, params);

        // The visible layer: a full-screen TYPE_SYSTEM_ALERT window holding the inflated layout.
        WindowManager.LayoutParams viewParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        // Throws if view is already attached, so this method must not run twice without a removal
        // in between; onStart's parent check guards this.
        windowManager.addView(view, viewParams);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        notificationsUtils = new NotificationUtils(context);
        emptyOverlayView = new View(this);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because it becomes the root of its own window.
        view = layoutInflater.inflate(R.layout.activity_lock_screen, null);
        // This may add the windows now or only open the permission screen. init and upDateUI run
        // either way, so the views are ready when the overlay is drawn later from onStart.
        checkdrawPermission();
        init();
        // Shows an empty adapter until the first response arrives.
        upDateUI(null);
        request();
        // Hides the status bar on API 11 to 13. From API 14 it sets the layout and immersive flags
        // that hide the navigation bar and lay the view out full screen.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            view.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }


    private void init() {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_lock_screen);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager_lock_screen);
        ivBackgroundLock = (KenBurnsView) view.findViewById(R.id.iv_bg_lock_screen);
        circleIndicatorLockScreen = (CirclePageIndicator) view.findViewById(R.id.indicator_lock);
        float density = getResources().getDisplayMetrics().density;
        // Radius of 5 dp in pixels: at a density of 2.0 this is 10 pixels.
        circleIndicatorLockScreen.setRadius(5 * density);
        // Pull-to-refresh is off, so the user cannot trigger the listener below by pulling; the
        // layout still shows its spinner when request() sets it refreshing.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                request();
            }
        });

        circleIndicatorLockScreen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch, so the indicator's own touch handling never runs and pages
                // change only through the pager.
                return true;
            }
        });


    }

    private void request() {
        Type type = new TypeToken<Address>() {
        }.getType();

        //Get lat, lng
        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context);
        if (isCurrentLocation) {
            mAddress = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, this);
        } else {
            if (Preference.getAndress(context) != null && Preference.getAndress(context).size() != 0) {
                mAddress = Preference.getAndress(context).get(0);
            } else {
                mAddress = new Address();
            }
        }


        // Nothing is requested unless address, geometry and location are all present; the spinner
        // then stays off.
        if (mAddress != null) {
            if (mAddress.getGeometry() != null) {
                if (mAddress.getGeometry().getLocation() != null) {
                    //Truy vấn api
                    double sLongitude = mAddress.getGeometry().getLocation().getLng();
                    double sLatitude = mAddress.getGeometry().getLocation().getLat();
                    // Latitude first, then longitude, in the path.
                    String url = "https://api.forecast.io/forecast/YOUR_FORECAST_API_KEY/" + sLatitude + "," + sLongitude;
                    GsonRequest gsonRequest = new GsonRequest<>(Request.Method.GET, url, WeatherEntity.class, this, TaskType.LOCK_WEATHER, this);
                    //Add request to RequestQueue
                    if (Utils.isNetworkConnected(this)) {
                        //show progressbar, only while a request is out
                        swipeRefreshLayout.setRefreshing(true);
                        BaseRequestQueue.getInstance().clearCache();
                        BaseRequestQueue.getInstance().addToRequestQueue(gsonRequest);
                    } else {
                        // A Service runs on the main thread, so the toast can be shown directly
                        // here.
                        Toast.makeText(this, getString(R.string.network), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view, boolean isLongClick) {
        // Every branch except tvDoneLock and default closes the overlay. stopSelf asks the system
        // to stop the service, and the direct onDestroy call removes the windows at once.
        switch (view.getId()) {
            case R.id.iv_rate_details_lock:
                stopSelf();
                onDestroy();
                rateApps();
                break;
            case R.id.iv_share_details_lock:
                stopSelf();
                onDestroy();
                Utils.shareApps(context);
                break;
            case R.id.tvDoneLock:
                boolean isOpenLock = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context);
                // The overlay stays up while KEY_LOCK_SCREEN is still true; it closes only when
                // the lock screen has been turned off.
                if (!isOpenLock) { // Nghĩa là tắt hẳn,  Khi tắt hẳn thì phải tắt service
                    stopSelf();
                    onDestroy();
                }
                break;
            case R.id.nav_ads_lock:
                stopSelf();
                onDestroy();
                break;
            case R.id.iv_camera_lock:
                // If the app's process is not running, its launch intent starts it. If it runs but
                // BaseApplication.isActive() is false, the current MainActivity is finished and a
                // new one is started. Either way the overlay closes afterwards.
                if (!Utils.isAppRunning(context, "com.obralix.weather")) {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.obralix.weather");
                    if (launchIntent != null) {
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(launchIntent);
                    }
                } else if (!BaseApplication.isActive()) {
                    MainActivity.getIntances().finish();
                    Intent i = new Intent(this, MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
                stopSelf();
                onDestroy();
                break;
            case R.id.iv_unlock:
                stopSelf();
                onDestroy();
                break;
            default:
                break;
        }


    }

    private void rateApps() {
        try {
            // Opens the store app link first; if no activity handles it, the fallback opens the
            // same listing as a web page.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obralix.weather"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.obralix.weather"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reached again when the system destroys the service after stopSelf. removeView on a view
        // that is no longer attached throws, and the catch absorbs that. The same happens when the
        // windows were never added for lack of permission.
        try {
            if (view != null && windowManager != null) {
                windowManager.removeView(view);
                windowManager.removeView(emptyOverlayView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Every failure path only turns the spinner off; the pages keep their last content.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onSuccess(TaskType task, String response) {
        if (task.equals(TaskType.LOCK_WEATHER)) {
            // A failed parse passes null, which puts the pager back into the empty state.
            upDateUI(parseJsonData(response));
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    private void upDateUI(WeatherEntity weatherEntity) {
        if (weatherEntity != null) {
            // The background image follows the current-conditions icon.
            ivBackgroundLock.setImageResource(Utils.getBackground(weatherEntity.getCurrently().getIcon()));
            String location = mAddress.getFormatted_address();
            adapterLockScreen = new AdapterLockScreen(this, weatherEntity, location, this, this, this, notificationsUtils, viewPager);
            viewPager.setAdapter(adapterLockScreen);
            circleIndicatorLockScreen.setViewPager(viewPager);
        } else {
            // Empty state, with no forecast and no location label; onCreate uses it before the
            // first response.
            adapterLockScreen = new AdapterLockScreen(this, null, null, this, this, this, notificationsUtils, viewPager);
            viewPager.setAdapter(adapterLockScreen);
            circleIndicatorLockScreen.setViewPager(viewPager);
        }
    }

    /**
     * Parses the body into a JsonObject and then into WeatherEntity; any exception is printed and
     * null is returned.
     */
    private WeatherEntity parseJsonData(String reponse) {
        Gson gson = null;
        Type type;
        WeatherEntity weatherEntity = null;

        try {
            gson = new Gson();
            JsonObject jsonObject = gson.fromJson(reponse, JsonObject.class);
            type = new TypeToken<WeatherEntity>() {
            }.getType();
            weatherEntity = gson.fromJson(jsonObject, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return weatherEntity;
    }


    @Override
    public void onProgress(TaskType task, long transfered, int progress) {
        // A progress report also stops the spinner.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onFailure(TaskType taskType, int code, String msg) {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onError(TaskType task, int code, String msg) {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void clickAds() {
        // Uses the same launch rules as the camera button in onClick, then closes the overlay.
        if (!Utils.isAppRunning(context, "com.obralix.weather")) {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.obralix.weather");
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);
            }
        } else if (!BaseApplication.isActive()) {
            MainActivity.getIntances().finish();
            Intent i = new Intent(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
        stopSelf();
        onDestroy();
    }

    @Override
    public void onTouch() {
        // Asks the pager's parents not to intercept the current gesture, so an ancestor such as
        // the refresh layout cannot take it over.
        viewPager.requestDisallowInterceptTouchEvent(true);
    }


    @Override
    public void onUnLock() {
        // Closes the overlay the same way as the unlock button.
        stopSelf();
        onDestroy();
    }
}
