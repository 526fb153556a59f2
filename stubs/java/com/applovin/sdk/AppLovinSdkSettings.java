/*
 * Stand-in for the AppLovin SDK (com.applovin.sdk), not the real SDK.
 */
package com.applovin.sdk;

/** The settings returned by {@link AppLovinSdk#getSettings()}; only muting is used. */
public final class AppLovinSdkSettings {
    private boolean muted;

    AppLovinSdkSettings() {
    }

    /**
     * The value is only stored here. The real SDK mutes ad audio with it.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
