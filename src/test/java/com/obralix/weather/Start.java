package com.obralix.weather;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import standin.WeatherApiServer;

/**
 * The README's start command: starts the stand-in web server, points the app at it and runs
 * {@link LaunchHost}, which starts the app as Android would and renders its first screen.
 */
public class Start {
    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        if (System.getProperty("maven.repo.local") == null) {
            System.setProperty("maven.repo.local", System.getProperty("user.home") + "/.m2/repository");
        }
        WeatherApiServer server = WeatherApiServer.start(0);
        System.setProperty("weather.api.base", server.getBase());
        System.out.println("Stand-in server at " + server.getBase());
        Result result = new JUnitCore().run(LaunchHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
