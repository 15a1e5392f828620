/*
 * Exercises the home-screen widget through Robolectric's AppWidgetManager shadow. It creates
 * widgets, sends update and custom broadcasts to WidgetsProvider, and reads the rendered views
 * back. WeatherState is static and holds the shown index and the last fetched weather, so it is
 * reset before each test and polled by awaitPlace until the weather for the expected place has
 * arrived. Pages are built through WidgetService's RemoteViewsFactory, as a widget host would
 * build them. Places fetches places and forecasts from the server at weather.api.base so the shown
 * temperature can be checked.
 */
package com.obralix.weather;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obralix.weather.database.Preference;
import com.obralix.weather.database.PreferenceHelper;
import com.obralix.weather.models.Location.Address;
import com.obralix.weather.weather.WeatherState;
import com.obralix.weather.widgets.WidgetService;
import com.obralix.weather.widgets.WidgetsProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widget shows the saved places' weather and pages over them. */
public class WidgetsProviderTest extends AppTestBase {
    /**
     * Custom actions are this prefix followed by a name such as ACTION_NEXT, which send appends.
     */
    private static final String ACTION = "obralix.com.widgetsexample.intent.action.";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void resetStatics() {
        // The position and weather are static and would otherwise carry over from an earlier test.
        WeatherState.currentPosition = 0;
        WeatherState.currentWeather = null;
    }

    @Test
    public void widgetShowsNoLocationThenPlaceWeatherAndWrapsOverPlaces() throws Exception {
        // KEY_TEMPERATURE "false" matches the °C value the page is compared with, derived through
        // Places.celsius.
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "false", context);
        // With KEY_CURRENT_LOCATION off and nothing saved, the new widget must show the
        // no-location layout.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, context);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(WidgetsProvider.class, R.layout.widget_viewpager);
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.rl_no_location_widget).getVisibility());
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.rl_widgets).getVisibility());

        // Places.find takes the first geocode result.
        Address first = Places.find("Lisbon");
        Address second = Places.find("Vienna");
        Preference.addDataBase(context, first);
        // The forecast is sampled before the update and again afterwards, because it changes with
        // the clock.
        JsonObject before = Places.currently(first);
        // An explicit ACTION_APPWIDGET_UPDATE carrying the widget id makes the provider reload
        // from the saved list.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(context, WidgetsProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        awaitPlace(first);
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.rl_widgets).getVisibility());
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.rl_no_location_widget).getVisibility());
        View page = page();
        assertEquals(first.getFormatted_address(), text(page, R.id.tv_address_widget));
        Places.assertOneOf(text(page, R.id.tv_temperature_widget), Places.celsius(before) + "°C",
                Places.celsius(Places.currently(first)) + "°C");

        // Once a second place is added, NEXT moves currentPosition to 1. Another NEXT wraps it to
        // 0, and PREVIEW from 0 wraps back to 1, the last index.
        Preference.addDataBase(context, second);
        send("ACTION_NEXT");
        assertEquals(1, WeatherState.currentPosition);
        awaitPlace(second);
        assertEquals(second.getFormatted_address(), text(page(), R.id.tv_address_widget));
        send("ACTION_NEXT");
        assertEquals(0, WeatherState.currentPosition);
        awaitPlace(first);
        send("ACTION_PREVIEW");
        assertEquals(1, WeatherState.currentPosition);
        awaitPlace(second);
    }

    @Test
    public void refreshWithNoSavedPlaceKeepsTheNoLocationView() {
        // ACTION_REFRESH with no saved place and the current location off must keep the
        // no-location layout visible.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, context);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(WidgetsProvider.class, R.layout.widget_viewpager);
        send("ACTION_REFRESH");
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.rl_no_location_widget).getVisibility());
    }

    @Test
    public void nextAfterTheShownPlacesWereRemovedStartsAgainAtTheFirst() throws Exception {
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, context);
        // Three places are saved and NEXT is sent twice, so currentPosition reaches 2, the last
        // index.
        for (String name : new String[] {"Lisbon", "Vienna", "Tokyo"}) {
            Preference.addDataBase(context, Places.find(name));
        }
        shadowOf(AppWidgetManager.getInstance(context)).createWidget(WidgetsProvider.class, R.layout.widget_viewpager);
        send("ACTION_NEXT");
        send("ACTION_NEXT");
        // Indexes 2 and then 1 are removed, highest first so the lower index still names the
        // intended entry, which leaves one place. NEXT from the now out-of-range position must
        // land on 0.
        Preference.removeDataBase(context, 2);
        Preference.removeDataBase(context, 1);
        send("ACTION_NEXT");
        assertEquals(0, WeatherState.currentPosition);
    }

    private void send(String action) {
        context.sendBroadcast(new Intent(ACTION + action).setComponent(new ComponentName(context, WidgetsProvider.class)));
        // A single idle is enough for the broadcast to reach the provider and set currentPosition.
        // Weather answers are waited for separately by awaitPlace.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitPlace(Address place) {
        // Waits until the weather in WeatherState has a currently block and belongs to the given
        // place, so a late answer for the previous place is not taken for it.
        Robo.idleUntil(() -> WeatherState.currentWeather != null && WeatherState.currentWeather.getCurrently() != null
                && place.getFormatted_address().equals(WeatherState.currentWeather.getAddressFormatted()));
    }

    /** The flipper's page, as the widget host gets it from the app's WidgetService. */
    private View page() {
        // A fresh service and factory are built each time. onDataSetChanged runs before getCount,
        // which must report exactly one page.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(WidgetService.class).create().get()
                .onGetViewFactory(new Intent(context, WidgetService.class));
        factory.onDataSetChanged();
        assertEquals(1, factory.getCount());
        // apply inflates the RemoteViews into a real View under a throwaway parent so that its
        // TextViews can be read.
        return factory.getViewAt(0).apply(context, new FrameLayout(context));
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
