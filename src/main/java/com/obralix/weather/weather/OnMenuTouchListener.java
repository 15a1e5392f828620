package com.obralix.weather.weather;

import android.view.View;

/**
 * A touch on a row, with the row's position.
 */
public interface OnMenuTouchListener {
    void onTouch(View view, int position);
}
