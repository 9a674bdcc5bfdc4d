// Stand-in for the Google Mobile Ads request: carries nothing.
package com.google.android.gms.ads;

/** An ad request, made with {@code new AdRequest.Builder().build()}. */
public class AdRequest {
    private AdRequest() {
    }

    /** Builds an {@link AdRequest}. */
    public static class Builder {
        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
