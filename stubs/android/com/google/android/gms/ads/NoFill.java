// Part of the stand-in for the Google Mobile Ads SDK (not the real library): how a load ends.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** A load never fills: the listener hears so later, on the main looper, never inside loadAd. */
final class NoFill {
    private NoFill() {
    }

    static void report(final AdListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
