/*
 * Ties the single VideoPlayerManager player to the activity lifecycle. It starts playback when its
 * activity resumes, pauses it when that activity pauses and releases it when that activity is
 * destroyed. An activity counts as the player's own when it holds a view with the manager's root
 * view id, or, for resume and pause only, when it is the manager's attached activity. The other
 * callbacks do nothing.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.prilatra.ads.PlaybackState;
import com.prilatra.ads.VideoPlayer;

public final class VideoLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public final void onActivityCreated(final Activity activity,
                                        final Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityStarted(final Activity activity) {

    }

    @Override
    public final void onActivityResumed(final Activity activity) {
        final VideoPlayerManager mgr = VideoPlayerManager.getInstance();
        final VideoPlayer player = mgr.videoPlayer;
        if (player != null) {
            // The view-id lookup comes first; the attachedActivity check is used only when that id
            // is not found.
            if (activity.findViewById(mgr.rootView.getId()) != null) {
                final PlaybackState state = player.getState();
                // Only paused or idle players are started, so a player that is playing or in any
                // other state is left alone.
                if (state == PlaybackState.PAUSED
                        || state == PlaybackState.IDLE) {
                    player.start();
                }
            } else {
                Activity attachActivity = mgr.attachedActivity;
                if (attachActivity == activity) {
                    final PlaybackState state = player.getState();
                    if (state == PlaybackState.PAUSED || state == PlaybackState.IDLE) {
                        player.start();
                    }
                }
            }
        }
    }

    @Override
    public final void onActivityPaused(final Activity activity) {
        final VideoPlayerManager mgr = VideoPlayerManager.getInstance();
        final VideoPlayer player = mgr.videoPlayer;
        if (player != null) {
            if (activity.findViewById(mgr.rootView.getId()) != null) {
                player.pause();
            } else {
                final Activity attachActivity = mgr.attachedActivity;
                if (attachActivity == activity) {
                    player.pause();
                }
            }
        }
    }

    @Override
    public final void onActivityStopped(final Activity activity) {

    }

    @Override
    public final void onActivitySaveInstanceState(final Activity activity, final Bundle outState) {

    }

    @Override
    public final void onActivityDestroyed(final Activity activity) {
        final VideoPlayerManager mgr = VideoPlayerManager.getInstance();
        VideoPlayer player = mgr.videoPlayer;
        // Only the view-id lookup is used here, so an activity matched only as attachedActivity
        // does not release the player.
        if (player != null && activity.findViewById(mgr.rootView.getId()) != null) {
            // Stop the player shown in the destroyed activity.
            player.setState(PlaybackState.PLAYBACK_COMPLETED);
            player.release();
            player.seekWhenPrepared = 0;
        }
    }
}
