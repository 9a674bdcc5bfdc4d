// Stand-in for the Facebook Audience Network interstitial listener.
package com.facebook.ads;

/** Callbacks of an {@link InterstitialAd}; the stand-in only ever calls {@link #onError}. */
public interface InterstitialAdListener {
    void onInterstitialDisplayed(Ad ad);

    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onInterstitialDismissed(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
