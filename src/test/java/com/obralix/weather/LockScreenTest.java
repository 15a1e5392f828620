/*
 * Robolectric tests for the lock-screen path. ServiceLockScreen answers a screen-off broadcast by
 * starting LockScreen, and LockScreen adds an overlay window that shows the stored place's address
 * and temperature. The first test follows that path and then drags the overlay's unlock bar.
 * Settings go in through PreferenceHelper before any service is built, and overlays are found
 * through the shadow window manager. The other two tests check that destroying LockScreen leaves
 * the window list as it was, and that a start made after overlay permission is granted adds the
 * overlay.
 */
package com.obralix.weather;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obralix.weather.database.PreferenceHelper;
import com.obralix.weather.models.Location.Address;
import com.obralix.weather.service.LockScreen;
import com.obralix.weather.service.ServiceLockScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screen off brings up the lock-screen overlay with the place's weather; a full slide unlocks. */
public class LockScreenTest extends AppTestBase {

    /**
     * Covers the whole chain from screen-off to unlock; a drag to half the bar's width must leave
     * the overlay in place, and only a drag to the bar's right end may remove it.
     */
    @Test
    public void screenOffShowsWeatherOverlayAndOnlyAFullSlideUnlocks() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Address place = Places.find("Lisbon");
        // The settings are written before either service exists, so when the services start they
        // find the lock screen on and a place to show.
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "false", context);
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, context);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        PreferenceHelper.saveObjectSPR(place, "KEY_OBJECT_ADDRESS", context);
        // With overlay permission denied LockScreen adds no window at first start, as the third
        // test shows, so it is granted here first.
        ShadowSettings.setCanDrawOverlays(true);

        // ServiceLockScreen is created and started before the broadcast is sent, because it is
        // what is expected to answer screen-off by starting LockScreen.
        Robolectric.buildService(ServiceLockScreen.class).create().startCommand(0, 1);
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling runs the broadcast and its handling on the main looper, so the started-service
        // queue holds LockScreen by the next line.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LockScreen.class.getName(), started.getComponent().getClassName());

        // Paired with the forecast fetched after the overlay fills, since the server's values
        // change with the clock.
        JsonObject before = Places.currently(place);
        // Built with the captured intent, so LockScreen gets whatever ServiceLockScreen put into
        // it.
        Robolectric.buildService(LockScreen.class, started).create().startCommand(0, 1);
        ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        // Picks the overlay out of all added windows by a view only it holds; get() fails the test
        // if none was added.
        View overlay = windows.getViews().stream().filter(v -> v.findViewById(R.id.viewpager_lock_screen) != null)
                .findFirst().get();
        // A matching address means the overlay has been filled with this place's data, so the
        // temperature read next is final.
        Robo.idleUntil(() -> {
            TextView address = (TextView) overlay.findViewById(R.id.tv_address_lock);
            return address != null && place.getFormatted_address().equals(address.getText().toString());
        });
        String shown = ((TextView) overlay.findViewById(R.id.tv_temperature_lock)).getText().toString();
        // The shown value is a whole number and must equal the rounded Celsius value from one of
        // the two forecasts.
        Places.assertOneOf(Long.parseLong(shown), Places.celsius(before), Places.celsius(Places.currently(place)));

        View bar = overlay.findViewById(R.id.iv_unlock);
        // The drag runs along the bar's vertical centre so every event lands on the bar.
        float y = bar.getHeight() / 2f;
        slide(bar, bar.getWidth() / 2f, y);
        // The 400 ms of idling lets any delayed unlock or snap-back run, so the check after it
        // proves a half slide does not unlock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(windows.getViews().contains(overlay));
        // The full slide must remove the overlay right away; no idling comes between the drag and
        // the check.
        slide(bar, bar.getWidth(), y);
        assertFalse(windows.getViews().contains(overlay));
    }

    /**
     * A snapshot of the window list is taken before the service exists, so a start followed by
     * destroy must leave exactly that list.
     */
    @Test
    public void stoppedServiceLeavesNoOverlayWindow() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        List<View> before = new ArrayList<>(windows.getViews());
        Robolectric.buildService(LockScreen.class).create().startCommand(0, 1).destroy();
        assertEquals(before, windows.getViews());
    }

    /**
     * The first start sees the permission denied; the second start, with start id 2 on the same
     * service, must add the overlay once it is granted.
     */
    @Test
    public void overlayShowsOnTheNextStartOncePermissionIsGranted() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(false);
        ServiceController<LockScreen> lock = Robolectric.buildService(LockScreen.class).create().startCommand(0, 1);
        ShadowSettings.setCanDrawOverlays(true);
        lock.startCommand(0, 2);
        ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        assertTrue(windows.getViews().stream().anyMatch(v -> v.findViewById(R.id.viewpager_lock_screen) != null));
    }

    /** Drags the thumb from the left end of the bar to x and lets go. */
    private static void slide(View bar, float x, float y) {
        // All events share down time t; moves follow every 20 ms and the release at t + 100.
        long t = SystemClock.uptimeMillis();
        // The drag starts a quarter of the bar's height in from its left padding; with padding 8
        // and height 40 that is x = 18.
        float start = bar.getPaddingLeft() + bar.getHeight() / 4f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, start, y, 0));
        for (int i = 1; i <= 4; i++) {
            // Four evenly spaced moves end at x; for start 18 and x 200 they fall at 63.5, 109,
            // 154.5 and 200.
            float at = start + (x - start) * i / 4;
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, at, y, 0));
        }
        // The release is at x, the same point as the last move, so the thumb is let go where the
        // drag ended.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }
}
