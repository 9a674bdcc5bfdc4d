// Stand-in for the Facebook Audience Network interstitial: no ad is ever shown.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * An interstitial that never has an ad: each load reports a no-fill error to the listener, posted
 * on the main looper so it arrives after loadAd() returns, as an SDK callback would.
 */
public class InterstitialAd implements Ad {
    private static final int NO_FILL_CODE = 1001;
    private static final String NO_FILL_MESSAGE = "No fill";

    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener l) {
        this.listener = l;
    }

    /** Loads: reports no fill through the listener. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(InterstitialAd.this, new AdError(NO_FILL_CODE, NO_FILL_MESSAGE));
                }
            }
        });
    }

    /** Whether an ad is loaded: never. */
    public boolean isAdLoaded() {
        return false;
    }

    /** Shows the ad: there is none, so nothing happens. */
    public void show() {
    }
}
