/*
 * Stand-in for the ironSource SDK (com.ironsource.mediationsdk), not the real SDK.
 */
package com.ironsource.mediationsdk.logger;

/** Holds the tag type of ironSource log lines. */
public final class IronSourceLogger {
    private IronSourceLogger() {
    }

    /** Where an ironSource log line comes from. */
    public enum IronSourceTag {
        API
    }
}
