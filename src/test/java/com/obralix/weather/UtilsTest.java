/*
 * Calls Utils directly with fixed inputs and checks the values the pages show. Conversions are
 * compared within a tolerance, and wind bearings are probed on both sides of sector boundaries.
 * addNativeAds is run over lists of several lengths, and every resulting position is matched
 * against isNativeAds. Date and time formatting is checked for single instants in two zones that
 * put them on different days.
 */
package com.obralix.weather;

import android.content.Context;

import com.obralix.weather.utils.Utils;
import com.obralix.weather.weather.Const;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Rules of Utils the pages rest on: units, wind sectors, ad rows in the lists, dates in a zone. */
public class UtilsTest extends AppTestBase {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void convertsFahrenheitAndMiles() {
        // These follow C = (F − 32) / 1.8. 212 gives 100, and −40 is the point where both scales
        // agree.
        assertEquals(100.0, Utils.convertFtoC(212), 1e-9);
        assertEquals(0.0, Utils.convertFtoC(32), 1e-9);
        assertEquals(-40.0, Utils.convertFtoC(-40), 1e-9);
        // 0.62137 mi is one kilometre, and 10 mi is about 16.09 km, checked to within 0.01.
        assertEquals(1.0, Utils.convertMitoKm(0.62137), 1e-9);
        assertEquals(16.09, Utils.convertMitoKm(10), 0.01);
    }

    @Test
    public void windBearingFallsInItsSixteenthOfTheCircle() {
        // Sixteen sectors of 22.5° centred on the compass points put the north to north-north-east
        // boundary at 11.25°. So 11.24 stays north and 11.25 moves on.
        assertEquals(context.getString(R.string.direction_north), Utils.windDirectionFromDegress(11.24, context));
        assertEquals(context.getString(R.string.direction_north_north_east), Utils.windDirectionFromDegress(11.25, context));
        assertEquals(context.getString(R.string.direction_east), Utils.windDirectionFromDegress(90, context));
        // The last boundary is 348.75° (360 − 11.25). 348.74 is still north-north-west, while
        // 348.75 and 360 both wrap back to north.
        assertEquals(context.getString(R.string.direction_north_norh_west), Utils.windDirectionFromDegress(348.74, context));
        assertEquals(context.getString(R.string.direction_north), Utils.windDirectionFromDegress(348.75, context));
        assertEquals(context.getString(R.string.direction_north), Utils.windDirectionFromDegress(360, context));
    }

    @Test
    public void insertedAdRowsSitExactlyWhereIsNativeAdsSaysSo() {
        // Two ad views are stored in Const so that inserted rows can be recognised by identity
        // (==) rather than by equality.
        Const.NATIVE_ADS_LIST_1 = Utils.getIntancesNativeAdView(context);
        Const.NATIVE_ADS_LIST_2 = Utils.getIntancesNativeAdView(context);
        // Sizes from a single row up to 48 probe the short-list edge cases and several insertion
        // positions.
        for (int n : new int[] {1, 2, 3, 8, 48}) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                list.add("row " + i);
            }
            Utils.addNativeAds(list);
            int ads = 0;
            for (int i = 0; i < list.size(); i++) {
                Object item = list.get(i);
                boolean isAd = item == Const.NATIVE_ADS_LIST_1 || item == Const.NATIVE_ADS_LIST_2;
                // For every position after insertion, ad or not, isNativeAds(position, size) must
                // agree with what the list actually holds.
                assertEquals("size " + n + " position " + i, isAd, Utils.isNativeAds(i, list.size()));
                if (isAd) {
                    // Inserted ads alternate, starting with NATIVE_ADS_LIST_1 and then
                    // NATIVE_ADS_LIST_2.
                    assertSame("ads alternate", ads % 2 == 0 ? Const.NATIVE_ADS_LIST_1 : Const.NATIVE_ADS_LIST_2, item);
                    ads++;
                }
            }
            // Even a one-row list gets at least one ad, and none of the original rows is lost.
            assertTrue(ads > 0);
            assertEquals(n, list.size() - ads);
        }
    }

    @Test
    public void formatsTimesInThePlacesZone() {
        long seconds = 1700000000L; // 2023-11-14 22:13:20 UTC
        // Tokyo is UTC+9 and New York is UTC−5 in November, so the instant is 07:13 on the next
        // day in one and 17:13 on the same day in the other. Both the hour and the date differ.
        assertEquals("07:13", Utils.getHourAndMutine(seconds, "Asia/Tokyo"));
        assertEquals("17:13", Utils.getHourAndMutine(seconds, "America/New_York"));
        assertEquals("11/15", Utils.getDayAndMonth(seconds, "Asia/Tokyo"));
        assertEquals("11/14", Utils.getDayAndMonth(seconds, "America/New_York"));
        // getDayOfWeekStringForDetailWeather takes milliseconds, unlike the other calls here,
        // hence seconds * 1000.
        assertEquals("Wed.11/15/2023", Utils.getDayOfWeekStringForDetailWeather(seconds * 1000, "Asia/Tokyo"));
        assertEquals("Tue.11/14/2023", Utils.getDayOfWeekStringForDetailWeather(seconds * 1000, "America/New_York"));

        long saturdayEvening = 1700337600L; // 2023-11-18 20:00 UTC
        // 20:00 UTC on Saturday is 05:00 Sunday in Tokyo and 15:00 Saturday in New York.
        assertEquals(context.getString(R.string.day_sunday), Utils.getDayOfWeekString(saturdayEvening, "Asia/Tokyo", context));
        assertEquals(context.getString(R.string.day_saturday), Utils.getDayOfWeekString(saturdayEvening, "America/New_York", context));
    }
}
