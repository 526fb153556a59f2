/*
 * Callback given the previous and the new PlaybackState on each change.
 */
package com.prilatra.ads;

public interface PlaybackStateListener {

    void onStateChanged(PlaybackState oldState, PlaybackState newState);
}
