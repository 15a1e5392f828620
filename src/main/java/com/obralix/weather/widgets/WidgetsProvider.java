/*
 * Drives a home-screen weather widget that pages through a list of addresses in an adapter view
 * flipper. The list is rebuilt from preferences at each entry point: the stored current-location
 * address comes first when that flag is set, then every saved address follows. onUpdate builds
 * each widget's full layout and wires the next, previous and refresh buttons to broadcasts that
 * come back to onReceive. onReceive then moves the shared WeatherState.currentPosition, reloads or
 * rebuilds. loadWeather requests weather for the address at that position. The reply or failure
 * callback writes into WeatherState.currentWeather, tells the flipper's collection its data
 * changed and restores the refresh icon through a partial update.
 */
package com.obralix.weather.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.obralix.weather.R;
import com.obralix.weather.activities.SettingActivity;
import com.obralix.weather.utils.Utils;
import com.obralix.weather.utils.WeatherUtils;
import com.obralix.weather.database.Preference;
import com.obralix.weather.database.PreferenceHelper;
import com.obralix.weather.models.Location.Address;
import com.obralix.weather.models.Weather.WeatherEntity;
import com.obralix.weather.network.WeatherListener;
import com.obralix.weather.network.RequestType;
import com.obralix.weather.network.WeatherRequest;
import com.obralix.weather.weather.WeatherState;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WidgetsProvider extends AppWidgetProvider implements Response.ErrorListener, WeatherListener {
    /**
     * Kept from the last onUpdate call; the other methods ask AppWidgetManager for the provider's
     * ids instead.
     */
    int[] appWidgetIds;
    /**
     * Rebuilt in onReceive, showFallbackView and onRequestSuccess. updateWidget works on the copy
     * that onReceive created for the current broadcast.
     */
    private RemoteViews views;
    /**
     * Set in onReceive and read by the request callbacks, which receive no context of their own.
     */
    private Context context;
    /**
     * Cleared and refilled by each loadAddresses call, so its indexes line up with
     * WeatherState.currentPosition only after a fresh load.
     */
    private List<Address> addresses = new ArrayList<>();
    /**
     * Set to true in onUpdate and never set back in this class; while it is true, failures skip
     * showFallbackView.
     */
    private boolean fromOnUpdate;
    private Address currentAddress;
    /**
     * Address text of the last location requested, copied into the shared weather entity by both
     * the success path and the fallback path.
     */
    private String formattedAddress;


    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        this.appWidgetIds = appWidgetIds;
        fromOnUpdate = true;
        // Loaded once before the loop, because the list size decides which panel and arrows each
        // widget shows.
        loadAddresses(context);
        RemoteViews remoteViews;

        Log.e(getClass().getSimpleName(), "onUpdate: ");
        for (int i = 0; i < appWidgetIds.length; i++) {
            Intent serviceIntent = new Intent(context, WidgetService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // Intents that differ only in extras compare as equal, so the widget id is also
            // written into the data URI to make each widget bind its own collection.
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_viewpager);

            remoteViews.setRemoteAdapter(R.id.adapter_view_flipper, serviceIntent);

            // All three share request code 0 and differ only by action, which is what keeps them
            // separate PendingIntents.
            PendingIntent nextPendingIntent = createPendingIntent(context, "obralix.com.widgetsexample.intent.action.ACTION_NEXT");
            PendingIntent previousPendingIntent = createPendingIntent(context, "obralix.com.widgetsexample.intent.action.ACTION_PREVIEW");
            PendingIntent refreshPendingIntent = createPendingIntent(context, "obralix.com.widgetsexample.intent.action.ACTION_REFRESH");
            remoteViews.setOnClickPendingIntent(R.id.iv_right, nextPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.iv_left, previousPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.iv_refresh, refreshPendingIntent);
            int size = addresses.size();
            Intent intentClick = new Intent(context, SettingActivity.class);
            intentClick.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Using the widget id as request code gives each widget its own template, which the
            // flipper items fill in to open SettingActivity.
            PendingIntent piClick = PendingIntent.getActivity(context, appWidgetIds[i], intentClick, 0);
            remoteViews.setPendingIntentTemplate(R.id.adapter_view_flipper, piClick);

            if (size > 0) {
                // Runs once per widget id, so two widgets send two requests, each for position 0;
                // loadWeather also resets currentPosition to 0.
                loadWeather(context, 0);
                remoteViews.setViewVisibility(R.id.rl_widgets, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.rl_no_location_widget, View.GONE);

            } else {
                remoteViews.setViewVisibility(R.id.rl_widgets, View.GONE);
                remoteViews.setViewVisibility(R.id.rl_no_location_widget, View.VISIBLE);
                // H:mm has no leading zero on the hour, for example 9:05, and the date reads
                // day-month-year.
                String time = new SimpleDateFormat("H:mm").format(Calendar.getInstance().getTime());
                String date = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());


                remoteViews.setTextViewText(R.id.tv_day_widgets_no_location, date);
                remoteViews.setTextViewText(R.id.tv_date_time_widgets_no_location, time);
            }

            // Paging arrows appear only with two or more addresses, since with one they would
            // return to the same page.
            if (size > 1) {
                remoteViews.setViewVisibility(R.id.iv_left, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_right, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_left, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_right, View.GONE);
            }

            remoteViews.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
            remoteViews.setImageViewResource(R.id.iv_refresh, R.drawable.ic_refresh);

            // A full update replaces whatever layout this widget showed before, including the
            // refresh animation.
            appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Builds an explicit broadcast to this provider class; the action string is what onReceive
     * matches on.
     */
    private PendingIntent createPendingIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * Refills addresses from storage. Position 0 holds the stored current-location object when
     * that flag is on, and the saved addresses follow it.
     */
    private void loadAddresses(Context context) {
        boolean currentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context);
        Type type = new TypeToken<Address>() {
        }.getType();
        addresses.clear();
        // Read whatever the flag says, but added only when the flag is on, and without a null
        // check; loadWeather tolerates a null entry.
        Address address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, context);
        if (currentLocation) {
            addresses.add(address);
        }

        ArrayList<Address> list = Preference.getAndress(context);

        if (list != null) {
            // A null saved list adds nothing, so the list may stay empty.
            addresses.addAll(list);
        }
    }

    /**
     * Requests weather for the address at curPoss, which must be below the size of the freshly
     * loaded list, or get throws.
     */
    private void loadWeather(Context context, int curPoss) {

        loadAddresses(context);
        // Stored so that paging and reload continue from this address.
        WeatherState.currentPosition = curPoss;
        currentAddress = addresses.get(curPoss);

        if (currentAddress != null) {
            if (currentAddress.getGeometry() != null && currentAddress.getGeometry().getLocation() != null) {
                formattedAddress = currentAddress.getFormatted_address();
                double lng = currentAddress.getGeometry().getLocation().getLng();
                double lat = currentAddress.getGeometry().getLocation().getLat();
                if (Utils.isNetworkConnected(context)) {
                    // reuse the cached update time when the cached weather is for the same location
                    long time = 0L;
                    // Coordinates are compared as text, so lng 2.35 matches only a stored "2.35".
                    // Any other spelling counts as a new place and sends time 0.
                    if (WeatherState.currentWeather != null && WeatherState.currentWeather.getLongitude().equals(String.valueOf(lng))
                            && WeatherState.currentWeather.getLatitude().equals(String.valueOf(lat))) {
                        time = WeatherState.currentWeather.getUpdatedTime();
                    }
                    // The reply or failure arrives in onRequestSuccess, onRequestError or
                    // onErrorResponse of this same instance.
                    new WeatherRequest(RequestType.WIDGET_WEATHER, this).requestWidgetWeather(lat, lng, time);
                } else {
                    // When offline, a toast is shown and, outside onUpdate, the fallback view puts
                    // the refresh icon back.
                    Toast.makeText(context, context.getString(R.string.network), Toast.LENGTH_LONG).show();
                    if (!fromOnUpdate) {
                        showFallbackView(context);
                    }
                }
                // Returning here keeps the fallback below for entries that sent no request and
                // showed no toast.
                return;
            }
        }
        // A null entry or one without geometry sends no request, so the fallback view restores
        // the refresh icon here, likewise only outside onUpdate.
        if (!fromOnUpdate) {
            showFallbackView(context);
        }
    }

    /**
     * Rebuilds the widget after the stored addresses change. It restarts at the first address and
     * sets the panels and arrows from the new count.
     */
    private void updateWidget(Context context) {
        loadAddresses(context);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // This intent carries no widget id data, unlike the per-widget intents that onUpdate
        // builds.
        Intent intent = new Intent(context, WidgetService.class);
        views.setRemoteAdapter(R.id.adapter_view_flipper, intent);
        if (addresses.size() > 0) {
            // After an update, paging always starts again from the first address.
            WeatherState.currentPosition = 0;
            loadWeather(context, WeatherState.currentPosition);
            views.setViewVisibility(R.id.rl_widgets, View.VISIBLE);
            views.setViewVisibility(R.id.rl_no_location_widget, View.GONE);

        } else {
            views.setViewVisibility(R.id.rl_widgets, View.GONE);
            views.setViewVisibility(R.id.rl_no_location_widget, View.VISIBLE);
            String time = new SimpleDateFormat("H:mm").format(Calendar.getInstance().getTime());
            String date = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());


            views.setTextViewText(R.id.tv_day_widgets_no_location, date);
            views.setTextViewText(R.id.tv_date_time_widgets_no_location, time);
        }

        if (addresses.size() > 1) {
            views.setViewVisibility(R.id.iv_left, View.VISIBLE);
            views.setViewVisibility(R.id.iv_right, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_left, View.GONE);
            views.setViewVisibility(R.id.iv_right, View.GONE);
        }

        // One set of views is merged into every widget of this provider.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetsProvider.class)), views);
    }

    /**
     * Refetches weather for the page now shown, for the refresh button.
     */
    private void reloadWeather(Context context) {
        // A position past the end, left after addresses were removed, starts again at 0.
        loadWeather(context, WeatherState.currentPosition < addresses.size() ? WeatherState.currentPosition : 0);
    }

    private void showFallbackView(Context context) {
        // Created when absent, so the flipper's items have an entity to read.
        if(WeatherState.currentWeather == null) {
            WeatherState.currentWeather = new WeatherEntity();
        }
        WeatherState.currentWeather.setAddressFormatted(formattedAddress);
        // Dropping the current conditions clears weather fetched for an earlier address, while the
        // address text stays shown.
        WeatherState.currentWeather.setCurrently(null);
        // A fresh RemoteViews holds only the icon change, so the partial update touches nothing
        // else.
        views = new RemoteViews(context.getPackageName(), R.layout.widget_viewpager);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetsProvider.class));
        // Makes the flipper's collection reload its items from the shared state.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.adapter_view_flipper);
        views.setImageViewResource(R.id.iv_refresh, R.drawable.ic_refresh);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, views);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget broadcasts to onUpdate and the other
        // callbacks before the custom actions below are checked.
        super.onReceive(context, intent);
        // Saved for the request callbacks, which have no context parameter.
        this.context = context;
        loadAddresses(context);

        // One RemoteViews per broadcast, shared by the paging and update methods for their partial
        // updates.
        views = new RemoteViews(context.getPackageName(), R.layout.widget_viewpager);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);


        String action = intent.getAction();

        Log.e(getClass().getSimpleName(), "action: " + action);

        // Paging is skipped with no addresses, because both paging methods would then index
        // outside the empty list.
        if (action.equals("obralix.com.widgetsexample.intent.action.ACTION_NEXT") && addresses.size() > 0) {
            showNextPage(context, views);
        }

        if (action.equals("obralix.com.widgetsexample.intent.action.ACTION_PREVIEW") && addresses.size() > 0) {
            showPreviousPage(context, views);
        }

        // Refresh is ignored too when there are no addresses.
        if (action.equals("obralix.com.widgetsexample.intent.action.ACTION_REFRESH") && addresses.size() > 0) {
            // The animated icon stays until onRequestSuccess or showFallbackView sets ic_refresh
            // back.
            views.setImageViewResource(R.id.iv_refresh, R.drawable.ic_animation_refresh);
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetsProvider.class)), views);
            reloadWeather(context);
        }

        // Handled even with no addresses, since updateWidget switches to the no-location panel in
        // that case.
        if (action.equals("obralix.com.widgetsexample.intent.action.ACTION_UPDATE")) {
            updateWidget(context);
        }
    }

    /**
     * Moves to the previous address, fetches its weather and flips the view in every widget of
     * this provider.
     */
    public void showPreviousPage(Context context, RemoteViews remoteViews) {
        ComponentName componentName = new ComponentName(context, WidgetsProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int size = addresses.size();
        // Wraps around. With 3 addresses, 0 becomes 2, and a position past the end becomes 2.
        if (WeatherState.currentPosition > 0) {
            WeatherState.currentPosition = Math.min(WeatherState.currentPosition, size) - 1;
        } else {
            if (WeatherState.currentPosition == 0) {
                WeatherState.currentPosition = size - 1;
            }
        }
        loadWeather(context, WeatherState.currentPosition);
        // The flip is recorded in remoteViews and applied to every widget by the partial update
        // below.
        remoteViews.showPrevious(R.id.adapter_view_flipper);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), remoteViews);
    }

    /**
     * Moves to the next address, wrapping to the first, then fetches and flips the same way as
     * showPreviousPage.
     */
    public void showNextPage(Context context, RemoteViews remoteViews) {
        ComponentName componentName = new ComponentName(context, WidgetsProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int size = addresses.size();
        // Wraps around. With 3 addresses, 2 or a position past the end becomes 0.
        if (WeatherState.currentPosition < size - 1) {
            WeatherState.currentPosition++;
        } else {
            if (WeatherState.currentPosition >= size - 1) {
                WeatherState.currentPosition = 0;
            }
        }
        loadWeather(context, WeatherState.currentPosition);
        remoteViews.showNext(R.id.adapter_view_flipper);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), remoteViews);
    }


    @Override
    public void onRequestError(RequestType requestType, int status, String message) {
        // Only widget requests, and only outside onUpdate, restore the refresh icon through the
        // fallback view.
        if (requestType.equals(RequestType.WIDGET_WEATHER) && !fromOnUpdate) {
            showFallbackView(context);
        }
    }

    @Override
    public void onRequestSuccess(RequestType requestType, String result) {
        if (requestType.equals(RequestType.WIDGET_WEATHER)) {
            // A fresh RemoteViews, so the partial update carries only the icon change.
            views = new RemoteViews(context.getPackageName(), R.layout.widget_viewpager);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetsProvider.class));
            WeatherEntity weatherEntity = WeatherUtils.parseWeatherEntity(result);
            // A null parse result leaves the shared weather untouched, but the collection is still
            // refreshed and the icon restored.
            if (weatherEntity != null) {
                if(WeatherState.currentWeather == null) {
                    WeatherState.currentWeather = new WeatherEntity();
                }
                WeatherState.currentWeather.setAddressFormatted(formattedAddress);
                // Only the address text and current conditions are replaced here; other fields of
                // the shared entity keep their earlier values.
                WeatherState.currentWeather.setCurrently(weatherEntity.getCurrently());
            }
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.adapter_view_flipper);
            views.setImageViewResource(R.id.iv_refresh, R.drawable.ic_refresh);
            appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, views);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // A network failure from the request library falls back the same way as onRequestError.
        if (!fromOnUpdate) {
            showFallbackView(context);
        }
    }
}
