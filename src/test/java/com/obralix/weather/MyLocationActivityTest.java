/*
 * Robolectric tests for the saved-places screen. The first test starts MainActivity with two saved
 * places, opens MyLocationActivity from the toolbar title and deletes the first place in edit
 * mode. It then checks the list and the stored places, returns the result with back and feeds it
 * to MainActivity, whose pages must be rebuilt around the one remaining place. The second test
 * hands MyLocationActivity to the shared uncaught-error check.
 */
package com.obralix.weather;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;

import com.obralix.weather.activities.MyLocationActivity;
import com.obralix.weather.adapters.AdapterPagerWeather;
import com.obralix.weather.database.Preference;
import com.obralix.weather.fragments.HomeFragment;
import com.obralix.weather.models.Location.Address;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My places, opened from the home title; deleting a place rebuilds the home pages. */
public class MyLocationActivityTest extends AppTestBase {

    @Test
    public void deletingAPlaceRemovesItAndHomeRebuildsItsPages() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Address first = Places.find("Lisbon");
        Address second = Places.find("Vienna");
        // The current place is off, so the home pages hold only the saved places and an ad page.
        saveSettings(false);
        Preference.addDataBase(context, first);
        Preference.addDataBase(context, second);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = (TextView) main.findViewById(R.id.tvTitle);
        // Waiting for the first place's title means the home pages have been built.
        Robo.idleUntil(() -> first.getFormatted_address().equals(title.getText().toString()));
        main.findViewById(R.id.llTitleToolbar).performClick();
        // This intent is reused to build MyLocationActivity and, later, to route its result back
        // to MainActivity.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MyLocationActivity.class.getName(), started.getComponent().getClassName());

        MyLocationActivity places = Robolectric.buildActivity(MyLocationActivity.class, started).setup().get();
        RecyclerView list = (RecyclerView) places.findViewById(R.id.rv_my_location);
        // Edit mode is switched on before the delete icon in row 0 is tapped.
        places.findViewById(R.id.iv_edit_location).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivDelete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the deletion and the list update finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(second.getFormatted_address(), ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tvInfoLocation)).getText().toString());
        // The stored places must also hold only the second place, not just the list on screen.
        List<Address> stored = Preference.getAndress(context);
        assertEquals(1, stored.size());
        assertEquals(second.getFormatted_address(), stored.get(0).getFormatted_address());

        // Back must finish the screen with RESULT_OK and position 0 in KEY_POSITION_LOCATION.
        places.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(places.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(places).getResultCode());
        Intent result = shadowOf(places).getResultIntent();
        assertEquals(0, result.getIntExtra("KEY_POSITION_LOCATION", -1));

        // The result reaches MainActivity as if MyLocationActivity had returned it for the
        // captured intent.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, result);
        Robo.idleUntil(() -> second.getFormatted_address().equals(title.getText().toString()));
        ViewPager pager = main.getViewpager();
        // Two pages: the remaining place and the ad page, with the pager reset to 0.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        AdapterPagerWeather pages = (AdapterPagerWeather) pager.getAdapter();
        assertEquals(second.getFormatted_address(), ((HomeFragment) pages.getItem(0)).getAddress().getFormatted_address());
        // No smooth scroll, so the page changes at once and one idle is enough.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((HomeFragment) pages.getItem(1)).getAddress().isAdView());
        assertEquals(main.getString(R.string.txt_advertisement), title.getText().toString());
    }

    @Test
    public void uncaughtErrorsStillReachTheHandlerBefore() throws Exception {
        assertHandsOnUncaughtErrors(MyLocationActivity.class);
    }
}
