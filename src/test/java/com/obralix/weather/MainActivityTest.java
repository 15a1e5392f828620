/*
 * Robolectric tests that drive MainActivity against the local test server. They cover the home
 * pages (IP place, two saved places, ad page), switching units, storing the IP place and the
 * fallback when the server can't be reached, the full hourly and daily lists with ad rows, the
 * drawer's lock-screen and notification toggles, and the exit dialog. Before each test,
 * resetStatics clears static state the app keeps and hooks a Volley listener into the shared
 * request queue, so settle can wait until no request is in flight. Because the server computes
 * forecasts from the clock, each expected value comes from a forecast fetched before launch and
 * one fetched after, and assertOneOf accepts either.
 */
package com.obralix.weather;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obralix.weather.adapters.AdapterPagerWeather;
import com.obralix.weather.database.DataCache;
import com.obralix.weather.database.Preference;
import com.obralix.weather.database.PreferenceHelper;
import com.obralix.weather.fragments.HomeFragment;
import com.obralix.weather.fragments.WeartherListHourFragment;
import com.obralix.weather.fragments.WeatherListDayFragment;
import com.obralix.weather.models.Location.Address;
import com.obralix.weather.network.BaseApplication;
import com.obralix.weather.service.AlarmService;
import com.obralix.weather.service.ServiceLockScreen;
import com.obralix.weather.utils.Utils;
import com.obralix.weather.weather.Const;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home pages, current place by IP, full lists, drawer and exit dialog: all through MainActivity. */
public class MainActivityTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Raised when a request is queued and lowered when it finishes; zero means nothing is in
     * flight.
     */
    private final AtomicInteger pending = new AtomicInteger();
    private Address place1, place2;
    private MainActivity activity;

    /**
     * Clears static state the app keeps, so one test's pages, counters and flags can't carry into
     * the next.
     */
    @Before
    public void resetStatics() throws Exception {
        MainActivity.instances = null;
        Const.countAds = 0;
        Const.isDay = false;
        Const.isHour = false;
        Const.isCheckTgLockScreen = false;
        // DataCache's instance field is not public, so it is set to null through reflection.
        Field cache = DataCache.class.getDeclaredField("instance");
        cache.setAccessible(true);
        cache.set(null, null);
        // locationToRefresh is a static list, so it is emptied in place; the list object itself is
        // not replaced.
        Field refresh = HomeFragment.class.getDeclaredField("locationToRefresh");
        refresh.setAccessible(true);
        ((List<?>) refresh.get(null)).clear();
        // Counts the app's requests that are queued and not yet delivered.
        BaseApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                pending.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                pending.decrementAndGet();
            }
        });
        // The two places that launch saves, in this order; place1 becomes the first saved page.
        place1 = Places.find("Tokyo");
        place2 = Places.find("Sydney");
    }

    /**
     * The pager holds four pages: the IP place at 0, place1, place2 and the ad page at 3, as the
     * title loop below confirms.
     */
    @Test
    public void homePagesShowPlacesWeatherAndSwitchUnits() throws Exception {
        // /me is the server's IP lookup, giving the city, country and coordinates the app should
        // pick as its current place.
        JsonObject me = get("/me");
        JsonObject ipBefore = forecast(me.get("latitude").getAsDouble(), me.get("longitude").getAsDouble());
        JsonObject p1Before = forecast(place1);
        launch(true);
        JsonObject ipAfter = forecast(me.get("latitude").getAsDouble(), me.get("longitude").getAsDouble());
        JsonObject p1After = forecast(place1);
        // The title joins city and country with a comma and no space.
        String ipName = me.get("city").getAsString() + "," + me.get("country").getAsString();

        ViewPager pager = activity.getViewpager();
        assertEquals(4, pager.getAdapter().getCount());
        View page = page(0);
        // Celsius is what the page shows with the settings saveSettings stores.
        assertEquals("C", text(page, R.id.tvTypeTemperature));
        // Math.round returns a long and Long.parseLong gives one too, so both sides box to Long
        // and equals can match them.
        assertOneOf(Long.parseLong(text(page, R.id.tvTemperature)),
                j -> Math.round(celsius(current(j, "temperature"))), ipBefore, ipAfter);
        assertOneOf(text(page, R.id.tvSummary),
                j -> Utils.getTextWeather(j.getAsJsonObject("currently").get("summary").getAsString(), activity),
                ipBefore, ipAfter);
        // Every hourly row's text is compared, in order, with every hourly point of one forecast,
        // not just the first one.
        assertOneOf(strip(page, R.id.rvHour, R.id.tvTemperature),
                j -> list(j, "hourly", "temperature"), ipBefore, ipAfter);
        assertOneOf(strip(page, R.id.rvDay, R.id.tvMinTemperature),
                j -> list(j, "daily", "temperatureMin"), ipBefore, ipAfter);
        assertOneOf(strip(page, R.id.rvDay, R.id.tvMaxTemperature),
                j -> list(j, "daily", "temperatureMax"), ipBefore, ipAfter);

        pager.setCurrentItem(1);
        // Waits for all requests and for page 1 to show a temperature, since the page may load its
        // forecast only when it is selected.
        settle(() -> !text(page(1), R.id.tvTemperature).isEmpty());
        assertEquals(place1.getFormatted_address(), title());
        assertOneOf(Long.parseLong(text(page(1), R.id.tvTemperature)),
                j -> Math.round(celsius(current(j, "temperature"))), p1Before, p1After);
        List<String> titles = new ArrayList<>();
        // Visits place2, then the ad page, then back to the IP page, reading the toolbar title at
        // each stop.
        for (int i : new int[] {2, 3, 0}) {
            pager.setCurrentItem(i);
            // A condition of true still waits for the request count to reach zero.
            settle(() -> true);
            titles.add(title());
        }
        assertEquals(Arrays.asList(place2.getFormatted_address(), activity.getString(R.string.txt_advertisement),
                ipName), titles);
        // Back on page 0 it still shows the IP place's weather, not another page's.
        assertOneOf(strip(page(0), R.id.rvDay, R.id.tvMaxTemperature),
                j -> list(j, "daily", "temperatureMax"), ipBefore, ipAfter);

        // The unit switch sits in the drawer, which is reached through MainActivity's static
        // field.
        MainActivity.mNavigationDrawerFragment.getView().findViewById(R.id.tgTemperature).performClick();
        Robo.idleFor(100);
        assertEquals("F", text(page(0), R.id.tvTypeTemperature));
        // In Fahrenheit the forecast value is only rounded, not converted; 68.4 shows as 68.
        assertOneOf(Long.parseLong(text(page(0), R.id.tvTemperature)),
                j -> Math.round(current(j, "temperature")), ipBefore, ipAfter);
    }

    @Test
    public void pullToRefreshWithoutNetworkLeavesTheLocationClickable() {
        // The network goes away after the pages have loaded, so the refresh is the first call that
        // finds no connection.
        launch(false);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((HomeFragment) pages().getItem(0)).onRefresh();
        assertTrue(activity.findViewById(R.id.llLocation).isClickable());
        assertTrue(activity.findViewById(R.id.llTitleToolbar).isClickable());
    }

    @Test
    public void uncaughtErrorsStillReachTheHandlerBefore() throws Exception {
        // Settings go in before the shared helper starts MainActivity; here the IP place is off.
        saveSettings(false);
        assertHandsOnUncaughtErrors(MainActivity.class);
    }

    /**
     * On the first launch the IP place becomes page 0 and is saved under KEY_OBJECT_ADDRESS. On a
     * second launch with the server unreachable, only the saved places are shown and no error
     * dialog is left open.
     */
    @Test
    public void currentPlaceFromIpIsStoredAndItsFailureLeavesSavedPlaces() throws Exception {
        JsonObject me = get("/me");
        launch(true);
        String name = me.get("city").getAsString() + "," + me.get("country").getAsString();
        assertEquals(name, title());
        assertEquals(name, ((HomeFragment) pages().getItem(0)).getAddress().getFormatted_address());
        Address stored = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS",
                new TypeToken<Address>() {
                }.getType(), app);
        assertEquals(name, stored.getFormatted_address());
        assertEquals(me.get("latitude").getAsDouble(), stored.getGeometry().getLocation().getLat(), 1e-9);
        assertEquals(me.get("longitude").getAsDouble(), stored.getGeometry().getLocation().getLng(), 1e-9);

        // Binding port 0 and closing the socket gives a local port with nothing listening, so the
        // app's requests to it fail.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // The weather.api.base property points the app's base URL at the dead port; the finally
        // block puts it back even if the build throws.
        System.setProperty("weather.api.base", "http://127.0.0.1:" + closed.getLocalPort());
        try {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            settle(() -> true);
        } finally {
            System.setProperty("weather.api.base", server.getBase());
        }
        // A dialog shown during this launch must have been closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Three pages: place1, place2 and the ad page, with no IP page, so place1 is now at 0.
        assertEquals(3, pages().getCount());
        assertEquals(place1.getFormatted_address(), title());
        activity.getViewpager().setCurrentItem(1);
        settle(() -> true);
        assertEquals(place2.getFormatted_address(), title());
    }

    @Test
    public void moreOpensFullListsWithAdRowsAndBackReturnsToPages() throws Exception {
        JsonObject before = forecast(place1);
        launch(false);
        JsonObject after = forecast(place1);

        openListAndBack(R.id.llMoreHour, WeartherListHourFragment.class, R.id.tvTemperature,
                j -> list(j, "hourly", "temperature"), before, after);
        openListAndBack(R.id.llMoreDay, WeatherListDayFragment.class, R.id.tvMaxTemperature,
                j -> list(j, "daily", "temperatureMax"), before, after);
    }

    /**
     * Opens a full list from page 0's "more" link, where a list fragment must replace the hidden
     * pager. Each row must be an ad exactly where Utils.isNativeAds says so, and the other rows
     * must match one forecast. Back must then bring the pager back with nothing left on the stack.
     */
    private void openListAndBack(int more, Class<? extends Fragment> type, int valueId,
                                 Function<JsonObject, Object> expected, JsonObject... forecasts) {
        page(0).findViewById(more).performClick();
        Robo.idleFor(100);
        Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(type.isInstance(list));
        assertEquals(View.GONE, activity.getViewpager().getVisibility());
        ListView lv = (ListView) list.getView().findViewById(R.id.lv_weather_list);
        Adapter adapter = lv.getAdapter();
        List<String> values = new ArrayList<>();
        for (int p = 0; p < adapter.getCount(); p++) {
            // Each row is built by the adapter directly, so rows a ListView would not lay out on a
            // small screen are checked too.
            View row = adapter.getView(p, null, lv);
            // Utils.isNativeAds picks ad rows from the position and total count; the adapter's
            // items must agree row for row.
            boolean ad = Utils.isNativeAds(p, adapter.getCount());
            assertEquals("row " + p, ad, adapter.getItem(p) instanceof NativeExpressAdView);
            if (ad) {
                assertTrue(((android.view.ViewGroup) row.findViewById(R.id.ll_ads_container)).getChildAt(0)
                        instanceof NativeExpressAdView);
            } else {
                // Ad rows are skipped, so the collected texts are compared with the forecast
                // points alone.
                values.add(text(row, valueId));
            }
        }
        assertOneOf(values, expected, forecasts);

        // Back is sent through onKeyDown, the same path the exit test uses at the home screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Robo.idleFor(100);
        assertEquals(View.VISIBLE, activity.getViewpager().getVisibility());
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(null, activity.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    /**
     * One tap turns the lock screen on and a confirmed second tap turns it off, each with its
     * service, setting and home icon. The alarm toggle then schedules and cancels the notification
     * alarms.
     */
    @Test
    public void drawerTogglesLockScreenAndNotifications() {
        launch(false);
        View drawer = MainActivity.mNavigationDrawerFragment.getView();
        View lock = drawer.findViewById(R.id.tg_lock_screen);
        ImageView lockHome = (ImageView) activity.findViewById(R.id.iv_lock_home);

        // The first tap starts ServiceLockScreen, saves the setting as true and switches the home
        // icon to the locked drawable.
        touch(lock);
        assertEquals(ServiceLockScreen.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        assertEquals(R.drawable.ic_lock_home, shadowOf(lockHome.getDrawable()).getCreatedFromResId());

        while (shadowOf(app).getNextStoppedService() != null) {
            // drops the stop MainActivity made at launch, when the setting was off
        }
        // Turning the lock screen off asks first; only the positive button stops the service and
        // clears the setting.
        touch(lock);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Robo.idleFor(100);
        assertEquals(ServiceLockScreen.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        assertEquals(R.drawable.ic_unlock_home, shadowOf(lockHome.getDrawable()).getCreatedFromResId());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        drawer.findViewById(R.id.tg_alarm).performClick();
        // Three alarms are scheduled, and the loop checks that each one starts AlarmService.
        assertEquals(3, alarms.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            assertEquals(AlarmService.class.getName(),
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        assertEquals("true", PreferenceHelper.getStringKey("KEY_NOTIFICATION", app));
        drawer.findViewById(R.id.tg_alarm).performClick();
        // The second tap cancels all three alarms and stores "false" as a string.
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals("false", PreferenceHelper.getStringKey("KEY_NOTIFICATION", app));
    }

    @Test
    public void backAtHomeAsksToExitAndYesFinishes() {
        // No current place, so the activity opens straight onto the saved places.
        launch(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Robo.idleFor(100);
        Dialog exit = ShadowDialog.getLatestDialog();
        // The first back only shows the exit dialog; the activity keeps running until "yes" is
        // tapped.
        assertTrue(exit.isShowing());
        assertFalse(activity.isFinishing());
        exit.findViewById(R.id.tv_yes).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Stores settings and two places as SettingActivity and the search screen leave them, starts MainActivity. */
    private void launch(boolean currentPlace) {
        // Settings and places are stored before the activity is built, because it reads them when
        // it is created.
        saveSettings(currentPlace);
        Preference.addDataBase(app, place1);
        Preference.addDataBase(app, place2);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Launch is done when page 0 shows a temperature and no request is still pending.
        settle(() -> !text(page(0), R.id.tvTemperature).isEmpty());
    }

    /** Idles until every queued request is delivered and the condition holds. */
    private void settle(Robo.Condition condition) {
        // Both must hold in the same check; a request queued later during idling makes the count
        // non-zero again and the wait goes on.
        Robo.idleUntil(() -> pending.get() == 0 && condition.met());
    }

    private AdapterPagerWeather pages() {
        return (AdapterPagerWeather) activity.getViewpager().getAdapter();
    }

    private View page(int i) {
        return pages().getItem(i).getView();
    }

    private String title() {
        return text(activity.findViewById(R.id.toolbar), R.id.tvTitle);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void touch(View view) {
        // A down and an up at (1, 1), 10 ms apart, then 100 ms of idling to let the toggle's work
        // run.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        Robo.idleFor(100);
    }

    /** The texts a horizontal strip shows in the given view of each row. */
    @SuppressWarnings("unchecked")
    private static List<String> strip(View page, int recycler, int id) {
        // Each position is bound into a fresh holder instead of reading the visible children, so
        // rows scrolled out of view are included.
        RecyclerView rv = (RecyclerView) page.findViewById(recycler);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rv.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.add(text(holder.itemView, id));
        }
        return texts;
    }

    /** A forecast field of each hourly or daily point, rounded as the screen shows it. */
    private static List<String> list(JsonObject forecast, String block, String field) {
        List<String> values = new ArrayList<>();
        for (JsonElement point : forecast.getAsJsonObject(block).getAsJsonArray("data")) {
            double f = point.getAsJsonObject().get(field).getAsDouble();
            // Each point is converted and rounded like the screen does; 50.0 becomes "10" and 33.8
            // becomes "1".
            values.add(String.valueOf(Math.round(celsius(f))));
        }
        return values;
    }

    private static double current(JsonObject forecast, String field) {
        return forecast.getAsJsonObject("currently").get(field).getAsDouble();
    }

    private static double celsius(double f) {
        // Fahrenheit to Celsius; 212 gives 100 and 68 gives 20.
        return (f - 32) / 1.8;
    }

    /**
     * The server computes from the clock, so the app's answer lies between one fetched before and
     * one fetched after it: the shown value must be what one of them gives.
     */
    private static void assertOneOf(Object actual, Function<JsonObject, Object> expected, JsonObject... forecasts) {
        List<Object> values = new ArrayList<>();
        for (JsonObject forecast : forecasts) {
            values.add(expected.apply(forecast));
        }
        // The failure message lists every candidate. The check uses equals, so actual and expected
        // values must share a type, such as Long with Long or a list of Strings with a list of
        // Strings.
        assertTrue(actual + " is none of " + values, values.contains(actual));
    }

    private JsonObject forecast(Address place) throws Exception {
        return forecast(place.getGeometry().getLocation().getLat(), place.getGeometry().getLocation().getLng());
    }

    private JsonObject forecast(double lat, double lng) throws Exception {
        // The point is formatted with Double.toString, so 35.68 and 139.76 give
        // /forecast/key/35.68,139.76.
        return get("/forecast/key/" + lat + "," + lng);
    }

    private static JsonObject get(String path) throws Exception {
        // Places.get returns the raw response body, which Gson parses into a tree.
        return new Gson().fromJson(Places.get(path), JsonObject.class);
    }
}
