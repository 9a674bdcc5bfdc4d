// Stand-in for the Google Mobile Ads listener: every callback does nothing until overridden.
package com.google.android.gms.ads;

/** Callbacks of an {@link InterstitialAd}; the stand-in only ever calls onAdFailedToLoad. */
public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    /** Loading failed with the given error code. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
