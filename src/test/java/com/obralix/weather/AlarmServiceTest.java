/*
 * Checks the notification path from start to end. It saves a place, turns on the notification
 * toggle in SettingActivity and presses Done. It then fires the scheduled alarm, checks that the
 * alarm starts AlarmService, runs that service and reads the one notification it posts. The
 * expected text is built from the server's current weather, read just before and just after the
 * service runs, and either reading may match.
 */
package com.obralix.weather;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.obralix.weather.activities.SettingActivity;
import com.obralix.weather.database.Preference;
import com.obralix.weather.models.Location.Address;
import com.obralix.weather.service.AlarmService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A daily alarm scheduled by the settings posts the saved place's current weather. */
public class AlarmServiceTest extends AppTestBase {

    @Test
    public void firedAlarmPostsPlaceTemperatureAndSummary() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Address place = Places.find("Tokyo");
        Preference.addDataBase(context, place);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((ToggleButton) settings.findViewById(R.id.tgNotifi_settings)).performClick();
        settings.findViewById(R.id.tvDone).performClick();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // The alarm's intent must start AlarmService; getNextStartedService reads the start that
        // it caused.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());

        JsonObject before = Places.currently(place);
        // Flags 0 and start id 1, as for the first start of the service.
        Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        Robo.idleUntil(() -> notifications.size() == 1);
        JsonObject after = Places.currently(place);
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals(place.getFormatted_address(), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The service's fetch falls between the two reads, so its text has to match one of them.
        Places.assertOneOf(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString(), text(before), text(after));
    }

    private static String text(JsonObject currently) {
        // For example, 21 and "Clear" give "21oC (Clear)".
        return Places.celsius(currently) + "oC (" + currently.get("summary").getAsString() + ")";
    }
}
