package com.obralix.weather.weather;

import android.view.View;

/**
 * A click on a row or button, identified by the view's id.
 */
public interface OnMenuClickListener {
    void onClick(View view, boolean isLongClick);
}
