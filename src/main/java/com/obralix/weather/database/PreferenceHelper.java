package com.obralix.weather.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Settings and small objects kept in one SharedPreferences file. Writes use commit, so a read
 * right after a save sees the new value.
 */
public class PreferenceHelper {
    public static final String PREFS_NAME = "com.obralix.weather.SETTINGS";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns false when the key was never saved.
     */
    public static boolean getBooleanSPR(String key, Context context) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void saveBooleanSPR(String key, boolean value, Context context) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    /**
     * Returns null when the key was never saved.
     */
    public static String getStringKey(String key, Context context) {
        return getPreferences(context).getString(key, null);
    }

    public static void saveStringSPR(String key, String value, Context context) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    /**
     * Reads an object saved as Gson JSON. Returns null when the key was never saved.
     */
    public static Object getObjectSPR(String key, Type type, Context context) {
        String json = getPreferences(context).getString(key, null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, type);
    }

    public static void saveObjectSPR(Object object, String key, Context context) {
        getPreferences(context).edit().putString(key, new Gson().toJson(object)).commit();
    }
}
