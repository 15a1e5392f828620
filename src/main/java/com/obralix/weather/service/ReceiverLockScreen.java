package com.obralix.weather.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obralix.weather.utils.Utils;

/**
 * Starts LockScreen on screen off or boot, but only while the network is connected. Otherwise the
 * broadcast is ignored.
 */
public class ReceiverLockScreen extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (Utils.isNetworkConnected(context)) {
            if (action.equals(Intent.ACTION_SCREEN_OFF) || action.equals(Intent.ACTION_BOOT_COMPLETED)) { //Sử dụng cú pháp này để đảm bảo bật lên khi máy được khởi động lại
                Intent i = new Intent(context, LockScreen.class);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startService(i);
            }
        }
    }
}
