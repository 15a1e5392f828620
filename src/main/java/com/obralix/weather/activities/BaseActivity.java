/*
 * Base screen that the other activities extend. It records the most recently created or resumed
 * screen in a static field. It routes the hardware back key through a guarded back(), which
 * finishes the screen at most once until onStop clears the transitting flag. It also supplies
 * empty network and Volley error callbacks that subclasses override when they need them.
 */
package com.obralix.weather.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obralix.weather.network.RequestCallback;
import com.obralix.weather.network.TaskType;

public class BaseActivity extends AppCompatActivity implements RequestCallback, Response.ErrorListener {

    /**
     * Holds whichever screen last ran onCreate or onResume, until that screen is destroyed.
     */
    private static BaseActivity instances;
    private boolean transitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved bundle is not handed to the framework, so subclasses start without restored
        // state even when they are recreated.
        super.onCreate(null);
        instances=this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        instances=this;
    }



    @Override
    protected void onStop() {
        super.onStop();
        transitting = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instances == this) {
            instances = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onFailure(TaskType task, int errorcode, String errorMsg) {

    }

    @Override
    public void onError(TaskType task, int errocode, String errorMsg) {

    }

    @Override
    public void onProgress(TaskType task, long totalSize, int percent) {

    }

    @Override
    public void onSuccess(TaskType task, String response) {

    }


    @Override
    public void onErrorResponse(VolleyError error) {

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key is taken over; every other key goes to the default handling.
        if (KeyEvent.KEYCODE_BACK != keyCode) {
            return super.onKeyDown(keyCode, event);
        }
        back();
        // super.onKeyDown is skipped for the back key, so its default handling does not run and
        // back() alone decides what happens.
        return false;

    }

    public Context getContext() {
        return this;
    }

    /**
     * This may return null once the last registered screen has been destroyed.
     */
    public static BaseActivity getInstances() {
        return instances;
    }

    protected synchronized void back() {

        if (!transitting) {
            transitting = true;
            super.finish();
        }
    }

}
