/*
 * Gives subclasses empty default handlers for network results, Volley errors and unit changes,
 * plus a back-press delegate and helpers that read the unit preferences and show toasts. In
 * onCreate each instance registers itself with the shared temperature and distance publishers in
 * Const, and it removes itself in onDestroy, so an overridden updateTemperature or updateDistance
 * can only be called between those two lifecycle points. Context for these helpers comes from
 * BaseActivity's static instance, not from the attached activity.
 */
package com.obralix.weather.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obralix.weather.MainActivity;
import com.obralix.weather.activities.BaseActivity;
import com.obralix.weather.database.PreferenceHelper;
import com.obralix.weather.network.RequestCallback;
import com.obralix.weather.network.TaskType;
import com.obralix.weather.weather.BackPressListener;
import com.obralix.weather.weather.Const;
import com.obralix.weather.weather.OnBackPressListener;
import com.obralix.weather.weather.UpdateDistance;
import com.obralix.weather.weather.UpdateTemperature;

public class BaseFragment extends Fragment implements OnBackPressListener, RequestCallback, Response.ErrorListener, UpdateTemperature, UpdateDistance {

    private BackPressListener backPressListener;

    public MainActivity mainActivity;

    {
        // Runs at construction, before the fragment is attached, so it holds whatever MainActivity
        // instance the static accessor returns at that moment.
        mainActivity = MainActivity.getIntances();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onBackPressed delegates to this object, so it must not be called before onCreate has
        // run.
        backPressListener = new BackPressListener(this);

        // Paired with the removals in onDestroy; without them the publishers would keep notifying
        // fragments that are already destroyed.
        Const.publisherTemPerature.registerObserver(this);
        Const.publisherDistance.registerObserver(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        Const.publisherTemPerature.removeObserver(this);
        Const.publisherDistance.removeObserver(this);
    }

    @Override
    public Context getContext() {
        return BaseActivity.getInstances();
    }

    /**
     * Empty defaults; subclasses override only the callbacks they need.
     */
    @Override
    public void onSuccess(TaskType task, String respones) {

    }

    @Override
    public void onProgress(TaskType task, long transfered, int progress) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onFailure(TaskType task, int code, String msg) {

    }

    @Override
    public void onError(TaskType task, int code, String msg) {

    }

    @Override
    public void updateTemperature() {

    }

    @Override
    public void updateDistance() {
    }

    public boolean isStatusTemperature() {
        // Boolean.parseBoolean is true only for "true", ignoring case, so a missing or null stored
        // value reads as false.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", getContext()));
    }

    public boolean isStatusDistance() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DISTANCE", getContext()));
    }

    @Override
    public boolean onBackPressed() {
        return backPressListener.onBackPressed();
    }


    public void showToast(final String message) {
        // Posted to the UI thread so that it can be called from network callback threads; a null
        // message shows nothing.
        MainActivity.getIntances().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (message != null) {
                    Toast.makeText(MainActivity.getIntances(), "" + message,
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
