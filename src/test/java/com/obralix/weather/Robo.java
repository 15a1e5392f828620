package com.obralix.weather;

import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

/** Idles the main looper, on which Volley and the ad stand-ins deliver, while their threads work. */
public class Robo {
    public interface Condition {
        boolean met();
    }

    /** Idles until the condition holds; fails after ten seconds. */
    public static void idleUntil(Condition condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met within 10 s");
            }
            sleep();
        }
    }

    /** Idles for the given time, so that pending requests are answered and delivered. */
    public static void idleFor(long millis) {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
