// Stand-in for the Google Mobile Ads interstitial: no ad is ever shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * An interstitial that never has an ad: each load reports onAdFailedToLoad with a no-fill code,
 * posted on the main looper so it arrives after loadAd returns, as an SDK callback would.
 */
public class InterstitialAd {
    /** The error code reported for every load. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    /** Takes the ad unit id; unused, since nothing is requested. */
    public void setAdUnitId(String adUnitId) {
    }

    /** Sets the listener. */
    public void setAdListener(AdListener l) {
        this.listener = l;
    }

    /** Loads: reports no fill through the listener. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Whether an ad is loaded: never. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the ad: there is none, so nothing happens. */
    public void show() {
    }
}
