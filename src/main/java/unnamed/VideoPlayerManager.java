package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.prilatra.SfError;
import com.prilatra.ads.PlaybackState;
import com.prilatra.ads.PlaybackStateListener;
import com.prilatra.ads.VideoPlayer;
import com.zenvono.promo.sf.stump.Data;
import com.zenvono.promo.sf.stump.Sf;
import com.zenvono.promo.sf.video.VideoListener;

/** The promo video's shared state (slot, loader, views, player, listeners); the app's listener is told on the main thread. */
public final class VideoPlayerManager {
    /**
     * On the main looper, so the app's listener always runs on the UI thread, whatever thread the
     * loader or player reports from.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static VideoPlayerManager instance;

    public Context context;
    public Activity attachedActivity;
    public int sid;
    public InterstitialBatchLoader loader;
    public VideoListener listener;
    public final Callback callback = new Callback();
    public ViewGroup container;
    public View rootView;
    public VideoPlayer videoPlayer;

    /**
     * Synchronized so that two threads can't each create an instance.
     */
    public static synchronized VideoPlayerManager getInstance() {
        if (instance == null) {
            instance = new VideoPlayerManager();
        }
        return instance;
    }

    /** Takes the slot the config gave ("pid_dl_vd"), a new loader for it, and sets up the video cache. */
    public void init(Context context, Sf sf) {
        this.context = context;
        // Null when given an application or any other non-activity context.
        attachedActivity = context instanceof Activity ? (Activity) context : null;
        // 0 when the config has no pid_dl_vd; the loader is made for that slot anyway.
        sid = DlConfigStore.getInt(context, "pid_dl_vd", 0);
        // Each init makes a new loader, replacing the one from an earlier call.
        loader = new InterstitialBatchLoader(context, sid, callback);
        // Takes the application context, which outlives any activity passed in.
        VideoCacheInitializer.init(context.getApplicationContext());
    }

    /** Hears the loader and the player, and passes their events on to the app's listener when it set one. */
    public final class Callback implements PromoListener, VideoListener {
        @Override
        public void onAdLoaded() {
            // Loader events go through the same main-thread posting as the player's.
            onLoaded();
        }

        @Override
        public void onAdFailed(SfError error) {
            onError(error);
        }

        @Override
        public void onLoaded() {
            // listener is read when the post runs, not when the event came, so a listener set or
            // cleared in between is the one that counts.
            handler.post(() -> { if (listener != null) listener.onLoaded(); });
        }

        @Override
        public void onError(final SfError error) {
            handler.post(() -> { if (listener != null) listener.onError(error); });
        }

        @Override
        public void onClicked() {
            handler.post(() -> { if (listener != null) listener.onClicked(); });
        }

        @Override
        public void onVideoStarted() {
            handler.post(() -> { if (listener != null) listener.onVideoStarted(); });
        }

        @Override
        public void onVideoCompleted() {
            handler.post(() -> { if (listener != null) listener.onVideoCompleted(); });
        }
    }

    /** A click on the shown ad: reported, the ad's link opened (or its app launched), the app told. */
    public static final class ClickListener implements View.OnClickListener {
        public final VideoPlayerManager manager;
        public final Data data;

        public ClickListener(VideoPlayerManager manager, Data data) {
            this.manager = manager;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            AdData adData = new AdData(data.entity);
            // The click is reported before the link is handled and before the app is told.
            TkEventReporter.reportTctEvent(manager.context, "tctc", adData);
            new UrlClickHandler(manager.context).handleClick(adData, false);
            manager.callback.onClicked();
        }
    }

    /** Starts the video once it is prepared and tells the app when it starts, ends or fails. */
    public static final class VideoStateListener implements PlaybackStateListener {
        public final VideoPlayerManager manager;

        public VideoStateListener(VideoPlayerManager manager) {
            this.manager = manager;
        }

        @Override
        public void onStateChanged(PlaybackState oldState, PlaybackState newState) {
            // A prepared video starts at once; the app doesn't have to start it.
            if (newState == PlaybackState.PREPARED) {
                // Needs manager.videoPlayer to be the player this listener watches.
                manager.videoPlayer.start();
            } else if (newState == PlaybackState.STARTED) {
                manager.callback.onVideoStarted();
            } else if (newState == PlaybackState.PLAYBACK_COMPLETED) {
                manager.callback.onVideoCompleted();
            } else if (newState == PlaybackState.ERROR) {
                // Every player error reaches the app as the same SfError, and the cause is not
                // passed on. Other states, such as pauses, tell the app nothing.
                manager.callback.onError(SfError.INTERNAL_ZC_ERROR);
            }
        }
    }
}
