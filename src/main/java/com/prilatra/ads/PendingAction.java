/*
 * A single no-argument action, such as CacheDownloader's cleanupAction.
 */
package com.prilatra.ads;

public interface PendingAction {

    void execute();
}
