/*
 * Lists the states a video player moves through, including completion and error.
 */
package com.prilatra.ads;

public enum PlaybackState {
    IDLE, PREPARING, PREPARED, STARTED, PAUSED, BUFFERING, PLAYBACK_COMPLETED, ERROR
}
