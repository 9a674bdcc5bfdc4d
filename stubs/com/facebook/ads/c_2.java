// Stand-in for the Facebook Audience Network ad error: a code and a message.
package com.facebook.ads;

/** An ad error, passed to {@link k_2#a(a_2, c_2)}. */
public class c_2 {
    private final int code;
    private final String message;

    public c_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The error code. */
    public int a() {
        return code;
    }

    /** The error message. */
    public String b() {
        return message;
    }
}
