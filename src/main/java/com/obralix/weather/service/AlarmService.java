/*
 * Fetches a forecast for the user's saved address in the background and posts the current
 * temperature as a notification. Each start runs onHandleIntent, which calls request(). request()
 * picks an address from preferences, builds the forecast URL from its latitude and longitude, and
 * queues a Volley request with this service as both error listener and callback. onSuccess then
 * parses the body into weatherEntity, and setupNotification reads that field, so the two must run
 * in that order. mTitle, set in request(), carries the address through to the notification title.
 */
package com.obralix.weather.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.NotificationCompat;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obralix.weather.MainActivity;
import com.obralix.weather.R;
import com.obralix.weather.database.Preference;
import com.obralix.weather.database.PreferenceHelper;
import com.obralix.weather.models.Location.Address;
import com.obralix.weather.models.Weather.Currently;
import com.obralix.weather.models.Weather.WeatherEntity;
import com.obralix.weather.network.BaseRequestQueue;
import com.obralix.weather.network.GsonRequest;
import com.obralix.weather.network.RequestCallback;
import com.obralix.weather.network.TaskType;
import com.obralix.weather.utils.Utils;

import java.lang.reflect.Type;

public class AlarmService extends IntentService implements Response.ErrorListener, RequestCallback {
    /**
     * Last parsed forecast; onSuccess writes it and setupNotification reads it straight after.
     */
    private WeatherEntity weatherEntity;
    private Address mAddress = new Address();
    /**
     * Formatted address of the chosen location, used as the notification title.
     */
    private String mTitle;

    public AlarmService() {
        super("AlarmService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The method returns once the request is queued; the result arrives later through the
        // callbacks below.
        request();
    }

    /**
     * Reads weatherEntity, so it is only reached from onSuccess after a response has been parsed.
     */
    private void setupNotification() {
        Intent i = new Intent(this, MainActivity.class);
        Currently currently = weatherEntity.getCurrently();
        // Rounds the converted temperature to a whole number: a converted value of 21.6 with
        // summary "Clear" gives the text "22oC (Clear)".
        String text = Math.round(Utils.convertFtoC(currently.getTemperature())) + "oC (" + currently.getSummary() + ")";
        int icon = Utils.getIconWeatherDay(currently.getIcon());
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping the notification opens MainActivity; FLAG_CANCEL_CURRENT drops any earlier
        // PendingIntent with request code 0 before this one is made.
        Notification notification = new NotificationCompat.Builder(this)
                .setContentIntent(PendingIntent.getActivity(this, 0,
                        i, PendingIntent.FLAG_CANCEL_CURRENT))
                .setContentTitle(mTitle)
                .setContentText(text)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(icon).build();

        // The fixed id 0 means each new forecast replaces the previous notification instead of
        // adding another.
        notificationManager.notify(0, notification);
    }

    private void request() {
        Type type = new TypeToken<Address>() {
        }.getType();
        // The address stored under KEY_OBJECT_ADDRESS wins; the first entry of the saved address
        // list is used only when it is absent.
        mAddress = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, this);
        if (mAddress == null) {
            if (Preference.getAndress(this) != null && Preference.getAndress(this).size() != 0) {
                mAddress = Preference.getAndress(this).get(0);
            }
        }
        // The request is made only when address, geometry and location are all present; otherwise
        // no notification is posted.
        if (mAddress != null) {
            if (mAddress.getGeometry() != null) {
                if (mAddress.getGeometry().getLocation() != null) {
                    mTitle = mAddress.getFormatted_address();
                    double sLongitude = mAddress.getGeometry().getLocation().getLng();
                    double sLatitude = mAddress.getGeometry().getLocation().getLat();
                    // Latitude comes before longitude in the path.
                    String url = "https://api.forecast.io/forecast/YOUR_FORECAST_API_KEY/" + sLatitude + "," + sLongitude;
                    GsonRequest gsonRequest = new GsonRequest<>(Request.Method.GET, url, WeatherEntity.class, this, TaskType.NOTIFI_WEATHER, this);
                    //Add request to RequestQueue
                    if (Utils.isNetworkConnected(this)) {
                        BaseRequestQueue.getInstance().clearCache();
                        BaseRequestQueue.getInstance().addToRequestQueue(gsonRequest);
                    } else {
                        // Shown from the main looper: this worker thread's looper quits once
                        // onHandleIntent returns, and the toast would be left on it.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AlarmService.this, getString(R.string.network), Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                }
            }
        }
    }

    /**
     * Error callbacks do nothing, so a failed request leaves any earlier notification as it was.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onSuccess(TaskType task, String respones) {
        // Only responses tagged NOTIFI_WEATHER, the tag request() gives its request, lead to a
        // notification.
        if (task.equals(TaskType.NOTIFI_WEATHER)) {
            weatherEntity = parseJsonData(respones);
            setupNotification();
        }
    }

    /**
     * Parses the body first into a generic JsonObject, then maps that onto WeatherEntity; any
     * parse exception is printed and null is returned.
     */
    private WeatherEntity parseJsonData(String reponse) {
        Gson gson = null;
        Type type;
        WeatherEntity entity = null;

        try {
            gson = new Gson();
            JsonObject jsonObject = gson.fromJson(reponse, JsonObject.class);
            type = new TypeToken<WeatherEntity>() {
            }.getType();
            entity = gson.fromJson(jsonObject, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    @Override
    public void onProgress(TaskType task, long transfered, int progress) {

    }

    @Override
    public void onFailure(TaskType task, int errorCode, String message) {

    }

    @Override
    public void onError(TaskType task, int code, String msg) {

    }
}
