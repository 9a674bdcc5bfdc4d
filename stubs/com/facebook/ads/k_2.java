// Stand-in for the Facebook Audience Network interstitial listener.
package com.facebook.ads;

/** Callbacks of an {@link h_2}; the stand-in only ever calls {@link #a(a_2, c_2)}. */
public interface k_2 {
    void b(a_2 ad);

    /** Loading failed. */
    void a(a_2 ad, c_2 error);

    /** An ad was loaded. */
    void a(a_2 ad);

    void c(a_2 ad);

    void d(a_2 ad);

    void e(a_2 ad);
}
