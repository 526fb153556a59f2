/* Stand-in for Facebook Audience Network (not the real SDK): global ad settings. */
package com.facebook.ads;

/** Global settings; the stand-in serves the same placeholder ads to every device. */
public final class AdSettings {
    private AdSettings() {
    }

    /** Accepted and ignored. */
    public static void addTestDevice(String deviceIdHash) {
    }
}
