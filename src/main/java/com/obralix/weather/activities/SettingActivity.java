/*
 * Collects distance, temperature, lock-screen and notification preferences, then hands over to
 * MainActivity. Once KEY_REMEMBER has been saved as "true", onResume skips this screen and starts
 * MainActivity without animation. The toggles only update the in-memory Settings object, and
 * nothing is stored until Done is tapped. Done writes the settings, schedules or cancels the daily
 * AlarmService alarms, notifies the distance and temperature observers and closes the screen.
 */
package com.obralix.weather.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.obralix.weather.MainActivity;
import com.obralix.weather.R;
import com.obralix.weather.database.PreferenceHelper;
import com.obralix.weather.models.Settings;
import com.obralix.weather.service.AlarmService;
import com.obralix.weather.utils.NotificationUtils;
import com.obralix.weather.weather.Const;

import java.util.Calendar;

public class SettingActivity extends BaseActivity {

    /**
     * This holds the toggle states until Done, and fields keep their defaults for any toggle the
     * user never touches.
     */
    private Settings settings = new Settings();
    private NotificationUtils notificationsUtils;

    @Override
    protected void onResume() {
        super.onResume();
        // parseBoolean gives true only for "true" ignoring case, so a missing key keeps this
        // screen open.
        boolean isSettings = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", this));
        if (isSettings) {
            Intent i = new Intent(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // finish comes before startActivity, and each is followed by
            // overridePendingTransition(0, 0), so neither the closing nor the opening transition
            // animates.
            finish();
            overridePendingTransition(0, 0);
            startActivity(i);
            overridePendingTransition(0, 0);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        notificationsUtils = new NotificationUtils(getContext());
        TextView tvDone = (TextView) findViewById(R.id.tvDone);
        ToggleButton tgDistanceSetting,
                tgTemperatureSetting,
                tgLockScreenSettings,
                tgNotifiSettings;
        tgDistanceSetting = (ToggleButton) findViewById(R.id.tgDistance_setting);
        tgTemperatureSetting = (ToggleButton) findViewById(R.id.tgTemperature_setting);
        tgLockScreenSettings = (ToggleButton) findViewById(R.id.tgLock_settings);
        tgNotifiSettings = (ToggleButton) findViewById(R.id.tgNotifi_settings);
        assert tgTemperatureSetting != null;
        tgTemperatureSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isTemperature = isChecked;
            }
        });
        assert tgDistanceSetting != null;
        tgDistanceSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isDistance = isChecked;
            }
        });
        tgLockScreenSettings.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                settings.isLockScreen = isChecked;
            }
        });
        tgNotifiSettings.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isNotifi = isChecked;
            }
        });
        // The notification toggle can be changed only if notifications are enabled for the app
        // when this screen is created.
        if (notificationsUtils.isNotificationEnabled()) {
            tgNotifiSettings.setClickable(true);
        } else {
            tgNotifiSettings.setClickable(false);
        }


        //when clicked tvDone txt
        assert tvDone != null;
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), MainActivity.class);
                startActivity(i);
                overridePendingTransition(R.animator.slidein_left, R.animator.slideout_left);

                //Save when settings
                PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", BaseActivity.getInstances());
                // Settings are stored both as one object and as separate keys. Distance,
                // temperature and notification are saved as the strings "true" or "false", and
                // lock screen is saved as a boolean. Because KEY_REMEMBER is now "true", the next
                // onResume of this screen forwards straight to MainActivity.
                PreferenceHelper.saveObjectSPR(settings, "KEY_SETTINGS", getContext());
                // BaseActivity.getInstances() is the most recently created or resumed screen, and
                // here it serves only as the Context for the write.
                PreferenceHelper.saveStringSPR("KEY_DISTANCE", "" + settings.isDistance, BaseActivity.getInstances());
                PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "" + settings.isTemperature, BaseActivity.getInstances());
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", settings.isLockScreen, getContext());
                PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "" + settings.isNotifi, getContext());
                // The current-location switch that MyLocationActivity reads is turned on every
                // time settings are saved.
                PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, getContext());
                // Alarms change only when notifications are enabled for the app. Otherwise, a
                // toast asks the user to enable them and existing alarms are left as they are.
                if (notificationsUtils.isNotificationEnabled()) {
                    if (settings.isNotifi) {
                        startNotification();
                    } else {
                        cancelNotification();
                    }
                } else {
                    Toast.makeText(getContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
                // Observers are notified only after all the preferences above have been written.
                Const.publisherDistance.notifyObservers();
                Const.publisherTemPerature.notifyObservers();
                finish();
            }
        });
    }


    //schedule daily notifications at 6:00, 12:00 and 18:00
    private void startNotification() {

        startANotif(111, 6, 0, 0);
        startANotif(112, 12, 0, 0);
        startANotif(113, 18, 0, 0);
    }

    /**
     * Request codes 111, 112 and 113 keep the three alarms apart, and cancelNotification uses the
     * same codes with the same service intent.
     */
    private void startANotif(int requesCode, int hour, int min, int sec) {
        Intent myIntent = new Intent(getContext(), AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(SettingActivity.this, requesCode, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();
        // The trigger is today at the given hour, or tomorrow if that time has passed, then every
        // 24 hours. Example: saving at 14:00 first fires the 6:00 and 12:00 alarms tomorrow.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, sec);
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    private void cancelNotification() {
        Intent notificationIntent = new Intent(SettingActivity.this, AlarmService.class);
        AlarmManager am = (AlarmManager) getContext().getSystemService(ALARM_SERVICE);
        // Each cancel builds a PendingIntent from the same service intent and request code that
        // startANotif used for one of the three times.
        am.cancel(PendingIntent.getService(SettingActivity.this, 111, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));
        am.cancel(PendingIntent.getService(SettingActivity.this, 112, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));
        am.cancel(PendingIntent.getService(SettingActivity.this, 113, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));
    }


    @Override
    protected synchronized void back() {
        // super.back() finishes only on the first call before onStop, while the finish below runs
        // on every call.
        super.back();
        SettingActivity.this.finish();
    }
}
