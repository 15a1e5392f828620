/*
 * Keeps the saved address list as one Gson JSON array under WEATHER_LIST in a private
 * SharedPreferences file. addDataBase and removeDataBase read the whole list with getAndress,
 * change it in memory and write it all back through saveDataBase, so every change rewrites the
 * stored list.
 */
package com.obralix.weather.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.obralix.weather.models.Location.Address;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// nơi  lưu một số cài đặt
// hiện tại lưu address ở đây

public class Preference {
    public static final String PREFS_NAME = "com.obralix.weather.WEATHER_APP";
    public static final String WEATHER_LIST = "WEATHER_LIST";


    public Preference() {
        super();
    }

    public static void saveDataBase(Context context, List<Address> arrayAddres) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        Gson gson = new Gson();
        String jsonAddress = gson.toJson(arrayAddres);
        editor.putString(WEATHER_LIST, jsonAddress);
        // commit writes synchronously, and its boolean success result is ignored here.
        editor.commit();
    }

    //add address item vao pre
    public static void addDataBase(Context context, Address addressMode) {
        List<Address> arrAndress = getAndress(context);
        // getAndress returns null when no list was ever saved, so the first address starts a new
        // list.
        if (arrAndress == null) {
            arrAndress = new ArrayList<>();
        }
        arrAndress.add(addressMode);
        saveDataBase(context, arrAndress);
    }

    //remove address item khoi prf
    public static void removeDataBase(Context context, int position) {
        List<Address> arrAndres = getAndress(context);
        if (arrAndres != null) {
            // position must lie within the stored list or remove throws IndexOutOfBoundsException;
            // when no list was saved, nothing happens.
            arrAndres.remove(position);
            saveDataBase(context, arrAndres);
        }
    }

    public static ArrayList<Address> getAndress(Context context) {
        SharedPreferences settings;
        List<Address> arrayAndres = null;
        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings.contains(WEATHER_LIST)) {
            String jsonAndress = settings.getString(WEATHER_LIST, null);
            Gson gson = new Gson();
            Address[] addresses = gson.fromJson(jsonAndress,
                    Address[].class);

            arrayAndres = Arrays.asList(addresses);

            // Arrays.asList gives a fixed-size view, so it is copied into an ArrayList that
            // callers can add to and remove from.
            arrayAndres = new ArrayList<>(arrayAndres);
            return (ArrayList<Address>) arrayAndres;

        }
        // Reached only when the key is absent, so the result is null.
        return (ArrayList<Address>) arrayAndres;
    }
}
