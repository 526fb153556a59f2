package com.prilatra.ads;

/**
 * Receives countdown updates, the percent and the whole seconds still to go.
 */
public interface CountdownListener {

    void onTick(int percent, int secondsLeft);
}
