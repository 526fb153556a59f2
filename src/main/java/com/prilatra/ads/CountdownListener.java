package com.prilatra.ads;

/**
 * Receives playback ticks, the position and the duration of the video in ms.
 */
public interface CountdownListener {

    void onTick(int positionMs, int durationMs);
}
