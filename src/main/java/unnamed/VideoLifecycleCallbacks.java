package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Resumes, pauses and releases the shared video player to follow the activity that shows it.
 */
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
        final VideoPlayer player = mgr.player;
        if (player != null) {
            // The player counts as belonging to an activity if that activity contains the player
            // view's id, or if it is the activity recorded as attached.
            if (activity.findViewById(mgr.playerView.getId()) != null) {
                final VideoState state = player.getState();
                // Only paused or idle players are restarted; other states are left alone.
                if (state == VideoState.PAUSED
                        || state == VideoState.IDLE) {
                    player.start();
                }
            } else {
                Activity attachActivity = mgr.attachedActivity;
                if (attachActivity == activity) {
                    final VideoState state = player.getState();
                    if (state == VideoState.PAUSED || state == VideoState.IDLE) {
                        player.start();
                    }
                }
            }
        }
    }

    @Override
    public final void onActivityPaused(final Activity activity) {
        final VideoPlayerManager mgr = VideoPlayerManager.getInstance();
        final VideoPlayer player = mgr.player;
        if (player != null) {
            if (activity.findViewById(mgr.playerView.getId()) != null) {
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
        VideoPlayer player = mgr.player;
        // Only the view id is checked here, not the attached activity.
        if (player != null && activity.findViewById(mgr.playerView.getId()) != null) {
            // Stop the player shown in the destroyed activity.
            player.setVideoState(VideoState.PLAYBACK_COMPLETED);
            player.release();
            // The position is reset, so a later start plays from the beginning.
            player.playPosition = 0;
        }
    }
}
