// Part of the stand-in for the Google Mobile Ads SDK (not the real library): a request for an ad.
package com.google.android.gms.ads;

/** Carries nothing; every load made with it ends in ERROR_CODE_NO_FILL. */
public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
