/*
 * Covers the place list saved by Preference and the ViewPager that MainActivity fills from it. The
 * first test adds three places, removes one by index and reads the rest back two ways: through
 * Preference.getAndress, and as the raw JSON array under WEATHER_LIST in the PREFS_NAME shared
 * preferences. The second test builds MainActivity over an empty list and over a list holding a
 * stored ad entry. assertPages then checks that the pager ends with a single ad page, however
 * often addAdsToListAddress runs.
 */
package com.obralix.weather;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.obralix.weather.adapters.AdapterPagerWeather;
import com.obralix.weather.database.Preference;
import com.obralix.weather.fragments.HomeFragment;
import com.obralix.weather.models.Location.Address;
import com.obralix.weather.models.Location.Geometry;
import com.obralix.weather.models.Location.Location;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The saved place list (Preference) and the pager list MainActivity builds from it. */
public class StorageTest extends AppTestBase {
    /**
     * This is the application context used by the code under test, so what Preference writes here
     * is what MainActivity reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void resetStatics() {
        // MainActivity.instances is static and outlives any one activity, so it is cleared before
        // each test.
        MainActivity.instances = null;
    }

    /**
     * Builds an Address with only a name and coordinates, which is all the storage and pager
     * checks read.
     */
    private static Address place(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    @Test
    public void savedPlacesAreAddedRemovedAndReadBackFromJson() {
        // Before anything is saved, getAndress returns null rather than an empty list.
        assertNull(Preference.getAndress(context));
        Preference.addDataBase(context, place("Paris, France", 48.8667, 2.3333));
        Preference.addDataBase(context, place("Tokyo, Japan", 35.6544, 139.7447));
        Preference.addDataBase(context, place("Lima, Peru", -12.05, -77.05));
        // Removal is by index. Index 1 drops Tokyo, the second place added, which leaves Paris at
        // 0 and Lima at 1.
        Preference.removeDataBase(context, 1);

        List<Address> saved = Preference.getAndress(context);
        assertEquals(2, saved.size());
        assertEquals("Paris, France", saved.get(0).getFormatted_address());
        assertEquals("Lima, Peru", saved.get(1).getFormatted_address());
        // Negative coordinates must come back exactly, so the delta is 0.
        assertEquals(-12.05, saved.get(1).getGeometry().getLocation().getLat(), 0);
        assertEquals(-77.05, saved.get(1).getGeometry().getLocation().getLng(), 0);
        // The raw string is read to check the stored form: a JSON array whose items keep the
        // geometry.location.lat nesting.
        String json = context.getSharedPreferences(Preference.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(Preference.WEATHER_LIST, null);
        JsonArray stored = JsonParser.parseString(json).getAsJsonArray();
        assertEquals(2, stored.size());
        assertEquals(48.8667, stored.get(0).getAsJsonObject().getAsJsonObject("geometry")
                .getAsJsonObject("location").get("lat").getAsDouble(), 0);
    }

    @Test
    public void pagerKeepsExactlyOneAdPageAndItComesLast() {
        saveSettings(false);
        MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no saved place the pager still holds the ad page alone, and a second call to
        // addAdsToListAddress must not add another.
        assertPages(empty, "ad");
        empty.addAdsToListAddress();
        assertPages(empty, "ad");

        Preference.addDataBase(context, place("Paris, France", 48.8667, 2.3333));
        // An ad entry is saved between the two places, but the pager does not show it there. It
        // lists Paris and Tokyo and then a single ad page at the end.
        Preference.addDataBase(context, new Address(context.getString(R.string.txt_advertisement), true));
        Preference.addDataBase(context, place("Tokyo, Japan", 35.6544, 139.7447));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertPages(activity, "Paris, France", "Tokyo, Japan", "ad");
        activity.addAdsToListAddress();
        // Calling addAdsToListAddress again leaves the pager at three pages.
        assertEquals(3, activity.getViewpager().getAdapter().getCount());
    }


    /** Reads each page's place from the pager; "ad" stands for the ad page. */
    private static void assertPages(MainActivity activity, String... expected) {
        // Each page is a HomeFragment whose Address marks the ad page with isAdView, so names and
        // "ad" are compared as one ordered list.
        AdapterPagerWeather adapter = (AdapterPagerWeather) activity.getViewpager().getAdapter();
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Address address = ((HomeFragment) adapter.getItem(i)).getAddress();
            pages.add(address.isAdView() ? "ad" : address.getFormatted_address());
        }
        assertEquals(List.of(expected), pages);
    }
}
