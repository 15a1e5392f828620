package com.obralix.weather.weather;

/**
 * Returns true when the back press was handled.
 */
public interface OnBackPressListener {
    boolean onBackPressed();
}
