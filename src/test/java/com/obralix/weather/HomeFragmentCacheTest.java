/*
 * Builds MainActivity with two saved places and watches the app's request queue to see when
 * HomeFragment fetches weather. The first test moves between pages while ageing A's cache entry
 * around the five-minute mark. The second makes A stale, then switches at once to the fresh B, and
 * checks that A's late answer changes neither B's entry, the title nor the spinner. Listeners are
 * added only after the first fetches, so their counts start from zero.
 */
package com.obralix.weather;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.obralix.weather.database.DataCache;
import com.obralix.weather.database.Preference;
import com.obralix.weather.fragments.HomeFragment;
import com.obralix.weather.models.Location.Address;
import com.obralix.weather.models.Location.Geometry;
import com.obralix.weather.models.Location.Location;
import com.obralix.weather.models.WeatherUpdate;
import com.obralix.weather.network.BaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** HomeFragment.reLoadData reuses a page's weather for five minutes, then fetches it again. */
public class HomeFragmentCacheTest extends AppTestBase {
    private static final String A = "Paris (cache test)";
    private static final String B = "Tokyo (cache test)";
    private static final long FIVE_MINUTES = 5 * 60 * 1000;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void resetStatics() {
        // Clears the static left by an earlier test's MainActivity so that each test starts with
        // none.
        MainActivity.instances = null;
    }

    @Test
    public void weatherYoungerThanFiveMinutesIsReusedOlderIsFetchedAgain() {
        saveSettings(false);
        Preference.addDataBase(context, place(A, 48.8667, 2.3333));
        Preference.addDataBase(context, place(B, 35.6544, 139.7447));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first page's fetch must finish before counting starts.
        Robo.idleUntil(() -> DataCache.getInstance().get(A) != null);

        List<String> queued = Collections.synchronizedList(new ArrayList<>());
        BaseApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                queued.add(request.getUrl());
            }
        });
        ViewPager pager = activity.getViewpager();
        SwipeRefreshLayout swipeA = ((HomeFragment) ((FragmentPagerAdapter) pager.getAdapter())
                .getItem(0)).getView().findViewById(R.id.swipe_refresh_layout);

        pager.setCurrentItem(1, false); // B has no weather yet
        // Exactly one request, for B, whose cache entry was empty.
        assertEquals(1, queued.size());
        Robo.idleUntil(() -> DataCache.getInstance().get(B) != null);

        WeatherUpdate cachedA = (WeatherUpdate) DataCache.getInstance().get(A);
        // 4 min 50 s old: ten seconds inside the limit, a margin for the time the test itself
        // takes.
        cachedA.setTime(System.currentTimeMillis() - FIVE_MINUTES + 10000);
        pager.setCurrentItem(0, false);
        assertEquals(1, queued.size());
        // A fresh entry must not start the refresh spinner either.
        assertFalse(swipeA.isRefreshing());
        assertEquals(A, ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());

        // 5 min 10 s old, ten seconds past the limit.
        cachedA.setTime(System.currentTimeMillis() - FIVE_MINUTES - 10000);
        pager.setCurrentItem(1, false); // B was fetched just now
        // Going back to B, fetched moments ago, queues nothing, so the next request can only be
        // for A.
        assertEquals(1, queued.size());
        long before = System.currentTimeMillis();
        pager.setCurrentItem(0, false);
        assertEquals(2, queued.size());
        assertTrue(queued.get(1), queued.get(1).endsWith("/48.8667,2.3333"));
        assertTrue(swipeA.isRefreshing());
        // The entry is replaced by a new object when the answer arrives.
        Robo.idleUntil(() -> DataCache.getInstance().get(A) != cachedA);
        // The new entry is stamped with a time taken after the request was queued.
        assertTrue(((WeatherUpdate) DataCache.getInstance().get(A)).getTime() >= before);
        assertFalse(swipeA.isRefreshing());
    }

    @Test
    public void switchingToAPlaceWithFreshWeatherDropsTheAnswerStillDueForTheOldOne() {
        saveSettings(false);
        Address a = place(A, 48.8667, 2.3333);
        Address b = place(B, 35.6544, 139.7447);
        Preference.addDataBase(context, a);
        Preference.addDataBase(context, b);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.getViewpager();
        // Showing B makes both pages fetch, so both have entries before the test proper.
        pager.setCurrentItem(1, false);
        Robo.idleUntil(() -> DataCache.getInstance().get(A) != null && DataCache.getInstance().get(B) != null);

        AtomicInteger finished = new AtomicInteger();
        BaseApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                finished.incrementAndGet();
            }
        });
        HomeFragment page = (HomeFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        ((WeatherUpdate) DataCache.getInstance().get(A)).setTime(System.currentTimeMillis() - FIVE_MINUTES - 10000);
        page.reLoadData(a); // A is fetched again
        Object cachedB = DataCache.getInstance().get(B);
        // The switch to B happens before A's answer can arrive.
        page.reLoadData(b); // B is fresh, so nothing is fetched for it
        // Waits for A's request to end, then a little longer so that its answer is fully handled.
        Robo.idleUntil(() -> finished.get() == 1);
        Robo.idleFor(100);
        // Same object: A's answer was not stored under B.
        assertTrue(DataCache.getInstance().get(B) == cachedB);
        assertEquals(B, ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        // The spinner that A's fetch started must be off while B is shown.
        assertFalse(((SwipeRefreshLayout) page.getView().findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }

    private static Address place(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }
}
