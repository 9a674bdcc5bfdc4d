// Stand-in for the Facebook Audience Network ad type: what the listener's callbacks receive.
package com.facebook.ads;

/** An ad, as passed to the {@link k_2} callbacks; {@link h_2} is one. */
public interface a_2 {
}
