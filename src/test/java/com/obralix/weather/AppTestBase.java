package com.obralix.weather;

import com.obralix.weather.network.BaseApplication;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.WeatherApiServer;

/** Runs each test class against its own stand-in server, with the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {
    protected static WeatherApiServer server;

    @BeforeClass
    public static void startServer() {
        server = WeatherApiServer.start(0);
        System.setProperty("weather.api.base", server.getBase());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("weather.api.base");
    }

    @After
    public void stopQueue() {
        if (BaseApplication.getInstance() != null) {
            BaseApplication.getInstance().getRequestQueue().stop();
        }
    }
}
