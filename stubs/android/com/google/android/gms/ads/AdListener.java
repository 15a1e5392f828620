// Part of the stand-in for the Google Mobile Ads SDK (not the real library): ad events.
package com.google.android.gms.ads;

/** Every event does nothing unless overridden. */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
