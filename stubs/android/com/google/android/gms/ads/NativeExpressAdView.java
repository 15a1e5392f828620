// Stand-in for the Google Mobile Ads SDK view of the same name (not the real library): a native ad view.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** An empty frame; a load never fills and reports onAdFailedToLoad later on the main looper. */
public class NativeExpressAdView extends FrameLayout {
    private AdListener mAdListener;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        NoFill.report(mAdListener);
    }
}
