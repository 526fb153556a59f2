/*
 * Plays one video file on a TextureView through MediaPlayer. setup starts an asynchronous prepare;
 * calls to start or seekTo made before preparation finishes are stored and applied in onPrepared.
 * Every state change passes through setState, which keeps the screen on while the video plays and
 * informs the state listener. While the video plays, a main-thread runnable reports position and
 * duration every TICK_MS and stops itself once the state leaves STARTED. The surface is attached
 * in setup if the texture already exists, or in onSurfaceTextureAvailable when it arrives later.
 */
package com.prilatra.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

/**
 * A view that plays one video file through MediaPlayer, reports its PlaybackState changes and
 * ticks the position to a CountdownListener while it plays.
 */
public class VideoPlayer extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * 250 ms gives four position callbacks per second.
     */
    public static final int TICK_MS = 250;

    public MediaPlayer mediaPlayer;
    public Uri uri;
    public PlaybackState state = PlaybackState.IDLE;
    public PlaybackStateListener stateListener;
    public CountdownListener positionCallback;
    public View controlsAnchor;
    /**
     * Set when start is called before the player is prepared; onPrepared clears it and starts
     * playback.
     */
    public boolean startWhenPrepared;
    /**
     * A seek requested before preparation finishes; only the last one is kept, and 0 means none.
     */
    public int seekWhenPrepared;
    /**
     * Kept as a float so onPrepared can apply it to a player created after the volume was set.
     */
    public float volume = 1;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Read once per run, so a callback cleared midway does not cause a null call.
            CountdownListener callback = positionCallback;
            if (state == PlaybackState.STARTED) {
                if (callback != null) {
                    callback.onTick(getCurrentPosition(), getDuration());
                }
                // Reschedules itself only while STARTED, so a pause, completion or error ends the
                // loop at its next run.
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public VideoPlayer(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    /** Opens the video and prepares it; start() plays it once prepared. */
    public void setup(Uri uri) {
        this.uri = uri;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(getContext(), uri);
            // If the texture does not exist yet, onSurfaceTextureAvailable attaches it later.
            if (isAvailable()) {
                mediaPlayer.setSurface(new Surface(getSurfaceTexture()));
            }
            setState(PlaybackState.PREPARING);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            setState(PlaybackState.ERROR);
        }
    }

    public void setVideoStateChangeListener(PlaybackStateListener listener) {
        stateListener = listener;
    }

    /** Gets (position ms, duration ms) every TICK_MS while the video plays. */
    public void setPositionCallback(CountdownListener callback) {
        positionCallback = callback;
    }

    /** The view holding the controls over the video; it keeps the screen on while the video plays. */
    public void setControlsAnchorView(View anchor) {
        controlsAnchor = anchor;
    }

    /** 0 mutes, 1 plays at full volume. */
    public void setRequestedVolume(int volume) {
        // The int 0 or 1 is stored as a float and also applied to the player if it exists.
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(this.volume, this.volume);
        }
    }

    public PlaybackState getState() {
        return state;
    }

    /**
     * These are the states in which MediaPlayer accepts start, seek and position queries; any
     * other state defers or returns 0.
     */
    private boolean isPlayable() {
        return mediaPlayer != null && (state == PlaybackState.PREPARED || state == PlaybackState.STARTED
                || state == PlaybackState.PAUSED || state == PlaybackState.PLAYBACK_COMPLETED);
    }

    public void start() {
        if (!isPlayable()) {
            // The request is deferred rather than dropped; onPrepared calls start again.
            startWhenPrepared = true;
            return;
        }
        mediaPlayer.start();
        setState(PlaybackState.STARTED);
        // Removing the tick before posting it keeps repeated start calls from running two tick
        // loops.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void pause() {
        // Clearing the deferred start means that a pause before preparation cancels a pending
        // start.
        startWhenPrepared = false;
        if (state == PlaybackState.STARTED) {
            mediaPlayer.pause();
            setState(PlaybackState.PAUSED);
        }
    }

    public void seekTo(int ms) {
        if (isPlayable()) {
            mediaPlayer.seekTo(ms);
        } else {
            // Applied in onPrepared only when greater than 0, so a seek to 0 before preparation
            // has no effect.
            seekWhenPrepared = ms;
        }
    }

    public int getCurrentPosition() {
        return isPlayable() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return isPlayable() ? mediaPlayer.getDuration() : 0;
    }

    public void release() {
        // The ticks stop before the player is released, and with mediaPlayer null afterwards,
        // isPlayable is false and the position queries return 0.
        handler.removeCallbacks(tick);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        setState(PlaybackState.IDLE);
    }

    /** The frame at timeUs (microseconds) of the video, by a MediaMetadataRetriever option; null if none. */
    public Bitmap captureFrame(long timeUs, int option) {
        // Uses its own retriever on the stored uri, so it works without the player being prepared
        // but needs setup to have run first.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), uri);
            return retriever.getFrameAtTime(timeUs, option);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public void setState(PlaybackState newState) {
        PlaybackState oldState = state;
        state = newState;
        if (controlsAnchor != null) {
            // The screen is kept on only in STARTED; every other state turns keep-screen-on off.
            controlsAnchor.setKeepScreenOn(newState == PlaybackState.STARTED);
        }
        if (oldState != newState && stateListener != null) {
            stateListener.onStateChanged(oldState, newState);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.setVolume(volume, volume);
        // The video size is known from this point, so a new layout lets onMeasure fit it.
        requestLayout();
        setState(PlaybackState.PREPARED);
        if (seekWhenPrepared > 0) {
            mp.seekTo(seekWhenPrepared);
            seekWhenPrepared = 0;
        }
        // Checked after setState because the state listener may have changed the state, for
        // example by releasing the player.
        if (startWhenPrepared && state == PlaybackState.PREPARED) {
            startWhenPrepared = false;
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(tick);
        setState(PlaybackState.PLAYBACK_COMPLETED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.removeCallbacks(tick);
        setState(PlaybackState.ERROR);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    /** Keeps the video's aspect ratio inside the space given. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        int videoWidth = isPlayable() ? mediaPlayer.getVideoWidth() : 0;
        int videoHeight = isPlayable() ? mediaPlayer.getVideoHeight() : 0;
        if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            // Long products avoid int overflow. For example, a 1280x720 video in a 1080x1920 space
            // gives 2,457,600 > 777,600, so the height becomes 1080*720/1280 = 607.
            if ((long) videoWidth * height > (long) width * videoHeight) {
                height = (int) ((long) width * videoHeight / videoWidth);
            } else {
                width = (int) ((long) height * videoWidth / videoHeight);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(new Surface(surface));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
