package com.obralix.weather.network;

import com.android.volley.Request;

/**
 * Entry point to the application's Volley queue. The queue is looked up on each call, so it is
 * always the one of the running BaseApplication.
 */
public class BaseRequestQueue {
    private static BaseRequestQueue instance;

    private BaseRequestQueue() {
    }

    public static synchronized BaseRequestQueue getInstance() {
        if (instance == null) {
            instance = new BaseRequestQueue();
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        BaseApplication.getInstance().addToRequestQueue(request, BaseApplication.TAG);
    }

    /**
     * Drops every cached response, so the next request goes to the network.
     */
    public void clearCache() {
        BaseApplication.getInstance().getRequestQueue().getCache().clear();
    }
}
