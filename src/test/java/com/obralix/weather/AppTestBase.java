/*
 * Base for these Robolectric tests. Each test class starts one WeatherApiServer before its tests
 * and stops it after them, and the app reaches that server through the "weather.api.base" system
 * property. After each test the app's request queue is stopped. Two helpers write the saved
 * settings and check that screens pass uncaught errors on.
 */
package com.obralix.weather;

import android.app.Activity;
import android.content.Context;

import com.obralix.weather.database.PreferenceHelper;
import com.obralix.weather.models.Settings;
import com.obralix.weather.network.BaseApplication;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.WeatherApiServer;

import static org.junit.Assert.assertEquals;

/** Runs each test class against its own stand-in server, with the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {
    protected static WeatherApiServer server;

    @BeforeClass
    public static void startServer() {
        // Port 0 lets the system pick a free port; getBase then gives the address to publish.
        server = WeatherApiServer.start(0);
        System.setProperty("weather.api.base", server.getBase());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Clearing the property keeps a later class from aiming at a server that has already
        // stopped.
        System.clearProperty("weather.api.base");
    }

    @After
    public void stopQueue() {
        // The app object may not exist if the test never started it.
        if (BaseApplication.getInstance() != null) {
            // Stops the queue so that no request from this test answers into the next one.
            BaseApplication.getInstance().getRequestQueue().stop();
        }
    }

    /** Saves what SettingActivity's Done saves with its toggles off, and the current place as given. */
    protected static void saveSettings(boolean currentPlace) {
        Context context = RuntimeEnvironment.getApplication();
        // Most flags are saved as the strings "true" or "false" and two as booleans; the widget
        // parses KEY_TEMPERATURE from its string, so "false" there means °C.
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", context);
        PreferenceHelper.saveObjectSPR(new Settings(), "KEY_SETTINGS", context);
        PreferenceHelper.saveStringSPR("KEY_DISTANCE", "false", context);
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "false", context);
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
        PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "false", context);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", currentPlace, context);
    }

    /** Opens the screen; an error left uncaught on another thread must still reach the handler in place before. */
    protected static void assertHandsOnUncaughtErrors(Class<? extends Activity> screen) throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> received = new CopyOnWriteArrayList<>();
        // Records errors instead of crashing, so the assertion can see what arrived; the list is
        // written from the other thread.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> received.add(error));
        try {
            // Building the screen may replace the default handler; the error thrown below must
            // still reach the recording one.
            Robolectric.buildActivity(screen).setup();
            RuntimeException error = new RuntimeException("uncaught");
            Thread thread = new Thread(() -> {
                throw error;
            });
            thread.start();
            // The uncaught handler runs on the dying thread before it ends, so after join the list
            // is complete.
            thread.join();
            assertEquals(Collections.singletonList(error), received);
        } finally {
            // Restored even when the test fails, so later tests keep the usual handler.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
