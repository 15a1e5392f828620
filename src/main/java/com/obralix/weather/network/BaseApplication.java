/*
 * Application subclass holding a process-wide Volley request queue and a static reference to
 * itself, both set in onCreate. Other code reaches the queue through
 * getInstance().addToRequestQueue, so getInstance and getRequestQueue return null until onCreate
 * has run. A static active flag is changed only by enable and disable and read through isActive.
 */
package com.obralix.weather.network;

import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class BaseApplication extends MultiDexApplication {

    public static final String TAG = BaseApplication.class
            .getSimpleName();
    private static boolean active;
    private static BaseApplication instance;

    private RequestQueue requestQueue;

    public static boolean isActive() {
        return active;
    }

    public static void enable() {
        active = true;
    }

    public static void disable() {
        active = false;
    }

    public static synchronized BaseApplication getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The HTTP stack passes each request URL through the rewriter below before opening the
        // connection.
        requestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                // The system property weather.api.base (e.g. http://127.0.0.1:8089) replaces
                // scheme://host of every request; unset, URLs go out as written.
                String base = System.getProperty("weather.api.base");
                // The pattern matches only a lowercase scheme plus host and optional port, up to
                // the first slash, so the path and query string are kept unchanged.
                return base == null ? originalUrl : originalUrl.replaceFirst("^[a-z]+://[^/]+", base);
            }
        }));
        MultiDex.install(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // When the system reports low memory, a garbage collection is requested as a hint to the
        // runtime.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

    }

}
