/*
 * Supplies the widget's remote collection with a WidgetViewsFactory built on the application
 * context and the binding intent.
 */
package com.obralix.weather.widgets;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {

        return (new WidgetViewsFactory(this.getApplicationContext(),
                intent));

    }
}
