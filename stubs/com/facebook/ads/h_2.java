// Stand-in for the Facebook Audience Network interstitial: no ad is ever shown.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * An interstitial that never has an ad: each load reports a no-fill error to the listener, posted
 * on the main looper so it arrives after a() returns, as an SDK callback would.
 */
public class h_2 implements a_2 {
    private static final int NO_FILL_CODE = 1001;
    private static final String NO_FILL_MESSAGE = "No fill";

    private k_2 listener;

    public h_2(Context context, String placementId) {
    }

    /** Sets the listener. */
    public void a(k_2 l) {
        this.listener = l;
    }

    /** Loads: reports no fill through the listener. */
    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(h_2.this, new c_2(NO_FILL_CODE, NO_FILL_MESSAGE));
                }
            }
        });
    }

    /** Whether an ad is loaded: never. */
    public boolean b() {
        return false;
    }

    /** Shows the ad: there is none, so nothing happens. */
    public void c() {
    }
}
