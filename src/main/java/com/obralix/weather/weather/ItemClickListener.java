package com.obralix.weather.weather;

import android.view.View;

/**
 * A click on a list row, with the row's position.
 */
public interface ItemClickListener {
    void onClick(View view, int position, boolean isLongClick);
}
