/*
 * Stand-in for the ironSource SDK (com.ironsource.mediationsdk), not the real SDK.
 */
package com.ironsource.mediationsdk.logger;

/** Receives ironSource's log lines. */
public interface LogListener {
    void onLog(IronSourceLogger.IronSourceTag tag, String message, int logLevel);
}
