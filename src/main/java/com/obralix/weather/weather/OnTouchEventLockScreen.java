package com.obralix.weather.weather;

/**
 * Touches on the lock screen's unlock bar.
 */
public interface OnTouchEventLockScreen {
    void onTouch();

    void onUnLock();
}
