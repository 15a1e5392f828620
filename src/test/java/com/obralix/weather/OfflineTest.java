/*
 * Robolectric tests of behaviour with no network. Before each test, settings with the current
 * place on and one saved place are stored, the active network is removed, and every queued request
 * URL is recorded. Each test then drives the search screen, MainActivity or AlarmService. Each
 * checks that the network message appears and that no request URL was recorded, and the
 * AlarmService test also checks that no notification was posted.
 */
package com.obralix.weather;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.obralix.weather.activities.SearchLocationActivity;
import com.obralix.weather.database.Preference;
import com.obralix.weather.models.Location.Address;
import com.obralix.weather.models.Location.Geometry;
import com.obralix.weather.models.Location.Location;
import com.obralix.weather.models.Settings;
import com.obralix.weather.network.BaseApplication;
import com.obralix.weather.service.AlarmService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Without a network the screens and the notification service say so and send no request. */
public class OfflineTest extends AppTestBase {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Collects the URL of every queued request; each test requires it to stay empty.
     */
    private final List<String> queued = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void savedSettingsAndNoNetwork() {
        // MainActivity.instances is static, so it is reset before the activity is built.
        MainActivity.instances = null;
        saveSettings(true);
        Address paris = new Address();
        paris.setFormatted_address("Paris, France");
        paris.setGeometry(new Geometry(new Location(48.8667, 2.3333)));
        Preference.addDataBase(context, paris);

        // With no active network info the app sees no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        BaseApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                queued.add(request.getUrl());
            }
        });
    }

    @Test
    public void searchSaysNoNetworkAndSendsNothing() {
        SearchLocationActivity activity = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_search_location)).setText("Par");
        // The 200 ms of idling covers any delay before a search would be sent.
        Robo.idleFor(200);
        assertEquals(context.getString(R.string.network), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) activity.findViewById(R.id.lv_search_location)).getAdapter().getCount());
        // List.of() equals any empty list, so this fails if any request was queued, even one the
        // search screen did not make.
        assertEquals(List.of(), queued);
    }

    @Test
    public void mainOffersNetworkSettingsInsteadOfAskingForTheIpPlace() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robo.idleFor(200);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // MainActivity asks about the network instead of requesting the IP place.
        assertEquals(context.getString(R.string.network), shadowOf(dialog).getTitle().toString());
        assertEquals(List.of(), queued);

        // The positive button leads to the system Wi-Fi settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void notificationServiceSaysNoNetworkAndPostsNothing() {
        // An explicit intent starts AlarmService as an alarm would.
        Robolectric.buildService(AlarmService.class, new Intent(context, AlarmService.class)).create().startCommand(0, 1);
        Robo.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The 200 ms after the toast catches any request or notification the service sends late.
        Robo.idleFor(200);
        assertEquals(context.getString(R.string.network), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), queued);
        // Without a network the service must post no notification.
        assertTrue(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
    }
}
