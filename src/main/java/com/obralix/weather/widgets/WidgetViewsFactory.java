/*
 * Builds the widget's only page from the static WeatherState.currentWeather. That value is read
 * again on every getViewAt, so the constructor only keeps the context and the lifecycle callbacks
 * have nothing to load. With no weather getCount is 0, and with weather but no current conditions
 * the page shows only the address.
 */
package com.obralix.weather.widgets;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.obralix.weather.R;
import com.obralix.weather.database.PreferenceHelper;
import com.obralix.weather.models.Weather.Currently;
import com.obralix.weather.models.Weather.WeatherEntity;
import com.obralix.weather.utils.Utils;
import com.obralix.weather.weather.WeatherState;

/**
 * Fills the widget's flipper with one page: WeatherState.currentWeather (address, and the current
 * conditions when there are any).
 */
public class WidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private Context mContext;

    public WidgetViewsFactory(Context context, Intent intent) {
        this.mContext = context;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return WeatherState.currentWeather != null ? 1 : 0;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.widget_item);
        WeatherEntity weather = WeatherState.currentWeather;
        if (weather == null) {
            // Reached only if the weather was cleared after getCount ran; the bare layout is
            // returned.
            return views;
        }
        views.setTextViewText(R.id.tv_address_widget, weather.getAddressFormatted());
        Currently currently = weather.getCurrently();
        if (currently != null) {
            // The saved unit is a string: "true" means °F; the forecast itself is in °F.
            boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", mContext));
            // Boolean.parseBoolean is true only for "true", ignoring case, so any other saved
            // value gives °C; 68.4 °F shows as "68°F".
            String temperature = isFahrenheit
                    ? Math.round(currently.getTemperature()) + "°F"
                    : Math.round(Utils.convertFtoC(currently.getTemperature())) + "°C";
            views.setTextViewText(R.id.tv_temperature_widget, temperature);
            views.setImageViewResource(R.id.iv_icon_widget, Utils.getIconWeatherDay(currently.getIcon()));
            views.setViewVisibility(R.id.iv_icon_widget, View.VISIBLE);
            views.setTextViewText(R.id.tv_summary_widget, currently.getSummary());
        } else {
            // Blanks the other fields and hides the icon so that only the address shows.
            views.setTextViewText(R.id.tv_temperature_widget, "");
            views.setViewVisibility(R.id.iv_icon_widget, View.GONE);
            views.setTextViewText(R.id.tv_summary_widget, "");
        }
        // The provider sets the click template on the flipper; these views fill it in.
        Intent fillInIntent = new Intent();
        // All four views get the same empty fill-in, so a tap on any of them fires the flipper's
        // template unchanged.
        int[] clickableIds = {R.id.tv_address_widget, R.id.tv_temperature_widget, R.id.iv_icon_widget, R.id.tv_summary_widget};
        for (int id : clickableIds) {
            views.setOnClickFillInIntent(id, fillInIntent);
        }
        return views;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // With at most one page the only id is 0, which matches hasStableIds.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
