/*
 * Checks the first-run settings screen. Clicking toggles and then tvDone writes string flags
 * through PreferenceHelper, schedules repeating daily alarms aimed at AlarmService and starts
 * MainActivity. The started intent then builds the home screen, whose title and temperature are
 * compared with what the server at weather.api.base reports for the IP location. A later launch of
 * SettingActivity, with the settings saved, must forward straight to MainActivity. The second test
 * moves the default time zone so every alarm hour has passed today and checks that each trigger
 * lands within the next day.
 */
package com.obralix.weather;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.obralix.weather.activities.SettingActivity;
import com.obralix.weather.database.PreferenceHelper;
import com.obralix.weather.models.Location.Address;
import com.obralix.weather.models.Location.Geometry;
import com.obralix.weather.models.Location.Location;
import com.obralix.weather.service.AlarmService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First-run settings. */
public class SettingActivityTest extends AppTestBase {

    @Test
    public void doneSavesSettingsSchedulesAlarmsAndForwardsOnNextLaunch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((ToggleButton) activity.findViewById(R.id.tgTemperature_setting)).performClick();
        ((ToggleButton) activity.findViewById(R.id.tgNotifi_settings)).performClick();
        // After the temperature and notification toggles are clicked above, the checks below
        // expect KEY_TEMPERATURE and KEY_NOTIFICATION to be "true" and the untouched KEY_DISTANCE
        // to be "false".
        activity.findViewById(R.id.tvDone).performClick();

        // These flags are stored as the strings "true" and "false". KEY_CURRENT_LOCATION is the
        // exception and is read as a boolean.
        assertEquals("true", PreferenceHelper.getStringKey("KEY_REMEMBER", context));
        assertEquals("true", PreferenceHelper.getStringKey("KEY_TEMPERATURE", context));
        assertEquals("false", PreferenceHelper.getStringKey("KEY_DISTANCE", context));
        assertEquals("true", PreferenceHelper.getStringKey("KEY_NOTIFICATION", context));
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context));
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // Three alarms are expected, matching the 6:00, 12:00 and 18:00 hours of the next test.
        // Each repeats every INTERVAL_DAY and holds a PendingIntent whose saved intent names
        // AlarmService.
        assertEquals(3, alarms.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            assertEquals(AlarmService.class.getName(),
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        // getNextStartedActivity hands back the recorded start, and this intent is reused below to
        // build MainActivity exactly as it was launched.
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The home screen it opens shows the IP place's weather from the forecast, in °F as chosen.
        JsonObject me = new Gson().fromJson(Places.get("/me"), JsonObject.class);
        // An Address holding only coordinates is enough for Places.currently, which builds the
        // forecast path from lat and lng alone.
        Address ipPlace = new Address();
        ipPlace.setGeometry(new Geometry(new Location(me.get("latitude").getAsDouble(), me.get("longitude").getAsDouble())));
        // The temperature is rounded without conversion because °F was chosen. It is sampled
        // before and after the screen loads because the forecast changes with the clock, and
        // assertOneOf accepts either value.
        long before = Math.round(Places.currently(ipPlace).get("temperature").getAsDouble());
        // MainActivity.instances is static, so it is cleared to keep state from an earlier
        // activity out of this build.
        MainActivity.instances = null;
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        TextView temperature = (TextView) home.findViewById(R.id.tvTemperature);
        // The forecast arrives asynchronously, and the text view stays empty until it is delivered
        // on the main looper.
        Robo.idleUntil(() -> temperature.getText().length() > 0);
        long after = Math.round(Places.currently(ipPlace).get("temperature").getAsDouble());
        // The title is the city and country from /me, joined by a comma with no space.
        assertEquals(me.get("city").getAsString() + "," + me.get("country").getAsString(),
                ((TextView) home.findViewById(R.id.tvTitle)).getText().toString());
        Places.assertOneOf(Long.parseLong(temperature.getText().toString()), before, after);

        // With the settings from the first pass saved, setup alone forwards to MainActivity and
        // finishes, with no click on tvDone.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void alarmsWhoseHourHasPassedFirstFireTomorrow() {
        // TimeZone.setDefault is JVM-wide, so the old zone is kept here and restored in finally to
        // keep it from leaking into later tests.
        TimeZone original = TimeZone.getDefault();
        // A zone where it is now past 20:00, so 6:00, 12:00 and 18:00 have all passed today.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // (20 − utcHour + 36) % 24 − 12 gives the offset that makes local time 20:xx, within
        // −12..+11. The +36 keeps the dividend positive. For example, utcHour 3 gives 53 % 24 − 12
        // = −7, and in GMT-7 3:xx UTC is 20:xx.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (20 - utcHour + 36) % 24 - 12)));
        try {
            Context context = RuntimeEnvironment.getApplication();
            SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
            ((ToggleButton) activity.findViewById(R.id.tgNotifi_settings)).performClick();
            // now is taken before the click, so every trigger time computed during the click must
            // be later.
            long now = System.currentTimeMillis();
            activity.findViewById(R.id.tvDone).performClick();
            List<ShadowAlarmManager.ScheduledAlarm> alarms =
                    shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
            assertEquals(3, alarms.size());
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
                // Since every alarm hour has passed today, each trigger must be after now but less
                // than one day ahead, which means tomorrow.
                assertTrue(alarm.getTriggerAtMs() > now);
                assertTrue(alarm.getTriggerAtMs() < now + AlarmManager.INTERVAL_DAY);
            }
        } finally {
            TimeZone.setDefault(original);
        }
    }
}
