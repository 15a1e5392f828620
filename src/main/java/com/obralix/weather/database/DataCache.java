package com.obralix.weather.database;

import java.util.HashMap;

/**
 * In-memory cache, e.g. the last weather per formatted address. It lives as long as the process.
 */
public class DataCache {
    private static DataCache instance;

    private HashMap<String, Object> mData = new HashMap<>();

    private DataCache() {
    }

    public static synchronized DataCache getInstance() {
        if (instance == null) {
            instance = new DataCache();
        }
        return instance;
    }

    /**
     * Replaces any earlier entry under the same key.
     */
    public void push(String key, Object value) {
        mData.put(key, value);
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public Object get(String key) {
        return mData.get(key);
    }
}
