/*
 * Keeps a status-bar notification showing the current temperature for one address. Each handled
 * intent runs refreshWeather, which picks the stored current-location address when that flag is
 * set, or else the first saved address. If the device is online, it requests weather for that
 * address's coordinates with this service as listener. onRequestSuccess parses the reply and hands
 * it to showNotification, which reads the unit and notification preferences and posts or cancels
 * notification 1122. The formattedAddress field carries the chosen address text from the request
 * step to the display step.
 */
package com.obralix.weather.service;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.obralix.weather.MainActivity;
import com.obralix.weather.R;
import com.obralix.weather.utils.WeatherUtils;
import com.obralix.weather.database.Preference;
import com.obralix.weather.database.PreferenceHelper;
import com.obralix.weather.models.Location.Address;
import com.obralix.weather.models.Weather.Currently;
import com.obralix.weather.models.Weather.WeatherEntity;
import com.obralix.weather.network.WeatherListener;
import com.obralix.weather.network.RequestType;
import com.obralix.weather.network.WeatherRequest;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NotificationService extends IntentService implements Response.ErrorListener, WeatherListener {
    /**
     * Replaced on every refreshWeather call, which sets it to null before choosing an address, so
     * this initial empty Address is never read.
     */
    private Address address = new Address();
    /**
     * Set in refreshWeather just before the request and shown by showNotification, so the
     * notification names the address of the most recent request.
     */
    private String formattedAddress;

    public NotificationService() {
        super("NotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Every intent triggers one refresh, whatever it carries; its extras are not read.
        refreshWeather();
    }


    public void refreshWeather() {
        boolean currentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        // The TypeToken supplies the full Address type that getObjectSPR uses to rebuild the
        // stored object.
        Type type = new TypeToken<Address>() {
        }.getType();
        // Cleared first so that an address chosen by an earlier call cannot carry over into this
        // one.
        address = null;
        if (currentLocation) {
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, this);
        } else {
            // A null or empty saved list leaves address null, which cancels the notification
            // below.
            if (Preference.getAndress(this) != null)
                if (Preference.getAndress(this).size() > 0) {
                    address = Preference.getAndress(this).get(0);
                }
        }

        if (address == null) {
            // Same id 1122 that showNotification posts under, so this removes the temperature
            // notification when no address can be chosen.
            NotificationManagerCompat.from(this).cancel(1122);
        }
        if (address != null) {
            // An address without geometry or location sends no request and leaves any posted
            // notification as it is.
            if (address.getGeometry() != null && address.getGeometry().getLocation() != null) {
                formattedAddress = address.getFormatted_address();
                double lng = address.getGeometry().getLocation().getLng();
                double lat = address.getGeometry().getLocation().getLat();
                // When offline, nothing is sent and the existing notification stays unchanged.
                if (WeatherUtils.isNetworkAvailable(this)) {
                    // NOTIFI_TEMP_WEATHER is the type that onRequestSuccess checks before calling
                    // showNotification.
                    new WeatherRequest(RequestType.NOTIFI_TEMP_WEATHER, this).requestWeather(lat, lng, -1L);
                }
            }
        }
    }


    /**
     * Posts or cancels notification 1122 from a parsed weather reply. It cancels when the
     * KEY_NOTIFICATION_SECOND preference is false. It does nothing when the entity or its current
     * conditions are null, which leaves the previous notification in place. Otherwise it formats
     * the rounded temperature with the translated summary, turns the temperature into an icon
     * level and fills a custom RemoteViews layout.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showNotification(WeatherEntity entity) {
        String infoWeather;
        int temp;
        boolean isTemperature = PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_SECOND", this);
        if (!isTemperature) {
            NotificationManagerCompat.from(this).cancel(1122);
        } else {
            if (entity != null) {
                Currently currently = entity.getCurrently();
                if (currently != null) {
                    //format infoWeather
                    boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", this));
                    // KEY_TEMPERATURE is stored as text: only "true", in any letter case, selects
                    // Fahrenheit, while any other value or a missing one parses to false and
                    // selects Celsius.
                    if (isFahrenheit) {
                        // The reported temperature is used as Fahrenheit here and converted for
                        // Celsius below. For example, 71.6 rounds to 72 and gives "72°F
                        // (summary)".
                        temp = (int) Math.round(currently.getTemperature());
                        infoWeather = temp + "°F" + " ("
                                + WeatherUtils.translateSummary(currently.getSummary(), this) + ")";
                        // negative values are shifted to a separate range of icon levels
                        if (-130 <= temp && temp <= -1) {
                            // For example, -5 becomes 145. Zero and positive readings keep their
                            // own value, and readings below -130 stay negative.
                            temp = 140 - temp;
                        }
                    } else {
                        // Converted before rounding, so the shown Celsius text and the icon level
                        // come from the same rounded integer.
                        temp = (int) Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()));
                        infoWeather = temp + "°C" + " ("
                                + WeatherUtils.translateSummary(currently.getSummary(), this) + ")";
                        // negative values are shifted to a separate range of icon levels
                        if (-60 <= temp && temp <= -1) {
                            // For example, -5 becomes 65; readings below -60 stay negative.
                            temp = 60 - temp;
                        }
                    }

                    //connect View
                    RemoteViews views = new RemoteViews(getPackageName(), R.layout.custom_layout_notification);
                    //create intent
                    Intent intent = new Intent(this, MainActivity.class);
                    // NEW_TASK is needed to start an activity from a service context, and
                    // CLEAR_TOP brings an existing MainActivity forward instead of stacking
                    // another.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);

                    Notification.Builder notificationBuilder = new Notification.Builder(this);
                    if (isFahrenheit) {
                        // temp is passed as the drawable level, so the level-list drawable picks
                        // the image matching the shifted temperature.
                        notificationBuilder.setSmallIcon(R.drawable.temp_image_f, temp);
                    } else {
                        notificationBuilder.setSmallIcon(R.drawable.temp_image_c, temp);
                    }
                    notificationBuilder.setAutoCancel(true);
                    notificationBuilder.setContentIntent(pIntent);
                    notificationBuilder.setContent(views);
                    notificationBuilder.setOngoing(true);

                    // Uses a 24-hour clock with leading zeros, for example 09:05, to record when
                    // the notification was built.
                    String time = new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime());

                    views.setTextViewText(R.id.tv_temperature_second, infoWeather);
                    views.setTextViewText(R.id.tv_address_second, formattedAddress);
                    views.setImageViewResource(R.id.iv_large_weather, WeatherUtils.getLargeIcon(currently.getIcon()));
                    views.setImageViewResource(R.id.iv_small_weather, WeatherUtils.getSmallIcon(currently.getIcon()));
                    views.setTextViewText(R.id.tv_time_system, time);

                    Notification mNotification = notificationBuilder.build();
                    // Plain assignment leaves FLAG_NO_CLEAR as the only flag bit, replacing the
                    // bits build() derived from setOngoing and setAutoCancel.
                    mNotification.flags = Notification.FLAG_NO_CLEAR;

                    NotificationManager manager = (NotificationManager)
                            getSystemService(Context.NOTIFICATION_SERVICE);
                    // Posting under the fixed id 1122 replaces the previous temperature
                    // notification rather than adding another.
                    manager.notify(1122, mNotification);


                }
            }
        }
    }

    @Override
    public void onRequestError(RequestType requestType, int status, String message) {


    }

    @Override
    public void onRequestSuccess(RequestType requestType, String result) {
        // Only replies to the request sent by refreshWeather reach the notification.
        if (requestType.equals(RequestType.NOTIFI_TEMP_WEATHER)) {
            // A null parse result still reaches showNotification, which then leaves an enabled
            // notification as it is.
            WeatherEntity weatherEntity = WeatherUtils.parseWeatherEntity(result);
            showNotification(weatherEntity);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }
}
