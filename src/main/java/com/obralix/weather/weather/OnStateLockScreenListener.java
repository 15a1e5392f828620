package com.obralix.weather.weather;

/**
 * The lock-screen setting changed; TAG names the screen that changed it.
 */
public interface OnStateLockScreenListener {
    void onStateLock(boolean isState, String TAG);
}
