package com.obralix.weather.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Runs while the lock screen is on. It keeps a ReceiverLockScreen registered for screen-off,
 * which then opens the LockScreen overlay.
 */
public class ServiceLockScreen extends Service {
    private ReceiverLockScreen receiverLockScreen;

    @Override
    public void onCreate() {
        super.onCreate();
        receiverLockScreen = new ReceiverLockScreen();
        registerReceiver(receiverLockScreen, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Restarted by the system after being killed, so the receiver comes back.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiverLockScreen);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
