/*
 * Drives SearchLocationActivity the way a user would. The test first gets the matches for "new"
 * from the server at weather.api.base through Places.search. searchAndTap then builds the
 * activity, types the text, idles the main looper until rows appear, compares each visible row
 * with those matches and clicks one. Both passes share the place list saved by Preference, so the
 * second tap on the same row meets an entry that is already stored, and the count must stay at
 * one.
 */
package com.obralix.weather;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obralix.weather.activities.SearchLocationActivity;
import com.obralix.weather.database.Preference;
import com.obralix.weather.models.Location.Address;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Place search lists the server's matches; a tap saves a new place once. */
public class SearchLocationActivityTest extends AppTestBase {

    @Test
    public void typingListsMatchesAndTappingSavesANewPlaceOnlyOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The expected rows come from the same server query the activity makes. More than one is
        // required so that row 1 exists to tap.
        List<Address> expected = Places.search("new").getResults();
        assertTrue(expected.size() > 1);

        // Row 1 is tapped rather than row 0, so the check shows that the tapped row is what gets
        // saved, not simply the first one.
        SearchLocationActivity first = searchAndTap("new", expected, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        assertTrue(first.isFinishing());
        List<Address> stored = Preference.getAndress(context);
        assertEquals(1, stored.size());
        assertEquals(expected.get(1).getFormatted_address(), stored.get(0).getFormatted_address());
        // Latitude is compared with a 1e-9 tolerance because it is stored through Preference and
        // read back.
        assertEquals(expected.get(1).getGeometry().getLocation().getLat(),
                stored.get(0).getGeometry().getLocation().getLat(), 1e-9);

        // A second activity repeats the same search and tap. The place is already stored, so the
        // result code is not RESULT_OK, yet the activity still finishes and the list keeps one
        // entry.
        SearchLocationActivity again = searchAndTap("new", expected, 1);
        assertNotEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
        assertEquals(1, Preference.getAndress(context).size());
    }

    @Test
    public void uncaughtErrorsStillReachTheHandlerBefore() throws Exception {
        assertHandsOnUncaughtErrors(SearchLocationActivity.class);
    }

    /** Types the text, checks the listed rows against the server's answer and taps one. */
    private SearchLocationActivity searchAndTap(String text, List<Address> expected, int row) {
        SearchLocationActivity activity = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_search_location);
        ((EditText) activity.findViewById(R.id.et_search_location)).setText(text);
        // The search answer arrives asynchronously. The loop idles the main looper until the
        // adapter holds rows and the ListView has created child views to inspect and click.
        Robo.idleUntil(() -> list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
        assertEquals(expected.size(), list.getAdapter().getCount());
        // Only the children the ListView has laid out are compared. If there are more matches than
        // children, the adapter count still covers them all, but their text is not checked.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(expected.get(i).getFormatted_address(), ((TextView) list.getChildAt(i)
                    .findViewById(R.id.tv_info_location_search)).getText().toString());
        }
        // The click goes to the ll_item_search layout inside the row, not to the row view itself.
        list.getChildAt(row).findViewById(R.id.ll_item_search).performClick();
        return activity;
    }
}
