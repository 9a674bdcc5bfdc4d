// Stand-in for the Facebook Audience Network ad type: what the listener's callbacks receive.
package com.facebook.ads;

/** An ad, as passed to the {@link InterstitialAdListener} callbacks; {@link InterstitialAd} is one. */
public interface Ad {
}
