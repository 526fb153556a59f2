/*
 * Plays a cached ad video full screen in a black overlay, then slides the overlay away to show a
 * page with the ad's image on a blurred copy of itself and a panel with icon, title, text and
 * call-to-action button. onCreate looks up the ad by the key from the intent or saved state,
 * builds the overlay in code and starts loading the cover image. When the player reports PREPARED,
 * onPlayerPrepared seeks, starts playback and builds the progress thresholds; if there is no cover
 * it captures a video frame instead. Either image goes through prepareBlurBackground, which takes
 * button colors from a Palette and blurs a scaled copy on a TaskChain before layoutAdImage sizes
 * the views. Shown time counts only while the activity is resumed and gates the back key, and
 * playback ticks drive the skip countdown, the progress line and the threshold events sent through
 * EventCenter.
 */
package com.prilatra.video;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.palette.graphics.Palette;

import com.prilatra.ads.CacheDownloader;
import com.prilatra.ads.ChannelRegistry;
import com.prilatra.ads.CountdownListener;
import com.prilatra.ads.CountdownView;
import com.prilatra.ads.DebugLog;
import com.prilatra.ads.EventCenter;
import com.prilatra.ads.NativeAdData;
import com.prilatra.ads.NetworkUtils;
import com.prilatra.ads.PaletteHelper;
import com.prilatra.ads.PlaybackState;
import com.prilatra.ads.PlaybackStateListener;
import com.prilatra.ads.Prefs;
import com.prilatra.ads.ProgressLineView;
import com.prilatra.ads.TaskChain;
import com.prilatra.ads.VideoPlayer;
import com.prilatra.interstitial.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.DisplayOptions;
import unnamed.FailReason;
import unnamed.ImageFetcher;
import unnamed.ImageLoadingListener;

public class VideoFullScreenActivity extends Activity {

    public static final String TAG = VideoFullScreenActivity.class.getSimpleName();
    /**
     * Fractions of the duration at which a "PKP" progress event is sent; onPlayerPrepared copies
     * into positionRules the ones not already passed, and dispatchProgress consumes them in this
     * order.
     */
    public static final float[] POSITION_THRESHOLDS = new float[] {0.25f, 0.5f, 0.75f };
    
    /**
     * Keys read from the saved bundle in onCreate and written in onSaveInstanceState; several are
     * also read from the intent extras on a fresh start.
     */
    private static final String SHOW_TIME_SNAPSHOT = "SHOW_TIME";

    private static final String PREDEFINE_ORIENTATION = "predefinedOrientation";
    
    private static final String UNIQUE_ID = "uniqueId";

    private static final String RESUMED_POSITION = "resumedPos";

    private static final String VIDEO_FINISHED_ONE_TIME = "VIDEO_FINISHED_ONE_TIME";

    private static final String FORCE_WATCHING = "FORCE_WATCHING";

    private static final String MUTE_DEFAULT = "MUTE_DEFAULT";

    private static final String INTENT_DATA = "adData";

    private static final String POS_RULES_INITED = "POS_RULES_INITED";

    private static final String POS_RULES = "POS_RULES";

    /**
     * Defaults for the button text and fill colors, replaced by Palette swatches in
     * prepareBlurBackground; buildButtonBackground reads normalColor and pressedColor on each
     * call, so a rebuilt background uses the latest values.
     */
    public int textColor = Color.WHITE;
    
    public int normalColor = 0xFF44DB5E;
    
    public int pressedColor = 0xFF33DD4F;
    
    public static String getTag() {
        return TAG;
    }
    
    public Intent intent;

    public boolean portrait;

    public boolean imageOnly;

    /**
     * Position in milliseconds to seek to once the player is prepared; the default of 1 is above
     * zero, so onPlayerPrepared seeks even on a fresh start, and onPause overwrites it while the
     * overlay is visible.
     */
    public int resumePos = 1;

    /**
     * Set to 3dp in pixels in onCreate and used as the stack-blur radius; zero or less skips the
     * blur and leaves blurBitmap null.
     */
    public int cornerRadiusPx;

    /**
     * Lets onResume send the "RAC" track and event only on the first resume of this instance.
     */
    public boolean firstResume = true;

    /**
     * updateVolumeIcon maps this to the button drawable and a requested volume of 0 or 1.
     */
    public boolean muted;

    public VideoPlayer videoPlayer;

    public CountdownView skipButton;

    public RelativeLayout overlay, container;

    public ImageView cornerImage, adImage, blurBg;

    public NativeAdData adInfo;

    /**
     * A pending progress threshold as a fraction of the duration; it is Parcelable so the
     * remaining list can go into the saved bundle and come back through getParcelableArrayList.
     */
    public static final class PositionRule implements Parcelable {

        public PositionRule(float threshold) {
            this.threshold = threshold;
        }
        
        public PositionRule(Parcel in) {
            threshold = in.readFloat();
        }

        public static final Creator<PositionRule> CREATOR = new Creator<PositionRule>() {

            @Override
            public PositionRule createFromParcel(Parcel in) {
                            return new PositionRule(in);
            }

            @Override
            public PositionRule[] newArray(int size) {
                            return new PositionRule[size];
            }
        };

        @Override
        public final int describeContents() {
                        return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
                        dest.writeFloat(threshold);
        }

        public float threshold;
    }
    
    /**
     * Orientation from the intent or bundle; -1, the value of SCREEN_ORIENTATION_UNSPECIFIED,
     * means onCreate leaves the orientation alone.
     */
    public int predefinedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * The panels are inflated lazily, one per orientation, and kept, so a rotation only swaps
     * which one is attached to the container.
     */
    public LinearLayout landscapeInfo;

    public LinearLayout portraitInfo;

    public FrameLayout mediaLayout, rootContainer;

    /**
     * Set by onReplayClicked; once true, the tick handler stops updating the skip countdown.
     */
    public boolean replayed;

    /**
     * The blur result; once it is non-null, prepareBlurBackground ignores every later image.
     */
    public Bitmap blurBitmap;

    public Button muteButton;
    /** accumulated time the activity has been shown **/
    public long shownTime;

    /**
     * Shown time in milliseconds that back presses must wait for: 2000 by default, or the video
     * duration plus 500 under forceWatching.
     */
    public int hideDelay;

    public boolean videoFinished;
    /**
     * When true, the replay view and progress line are not shown, the skip button only counts down
     * the remaining time, and back is ignored until the video has finished.
     */
    public boolean forceWatching;
    /**
     * True between onResume and onPause; gates shown-time accumulation and sendAdEvent.
     */
    public boolean resumed;
    /**
     * Start of the current shown-time interval; moved forward on each accumulation and on resume.
     */
    public long lastTick = SystemClock.elapsedRealtime();

    /**
     * Set once onPlayerPrepared returns, so a cover-image failure that arrives later captures a
     * frame itself.
     */
    public boolean prepared = false;

    /**
     * The unblurred image, cover or video frame, that layoutAdImage places; kept so a rotation can
     * redo the layout.
     */
    public Bitmap sourceBitmap;
    
    /**
     * onBackPressed runs every handler in backHandlers and treats the press as handled whenever at
     * least one is registered, whatever handleBack returns.
     */
    public interface BackHandler {
        
        boolean handleBack();
    }
    
    public List<BackHandler> backHandlers = new ArrayList<BackHandler>();

    public boolean paused;
    
    public String uniqueId;

    /**
     * Thresholds not yet reported, in ascending order; dispatchProgress looks only at the head and
     * removes it once passed.
     */
    public ArrayList<PositionRule> positionRules = new ArrayList<PositionRule>();

    /**
     * Set once the rules are built from a known duration, and saved, so a re-prepare or recreation
     * keeps the partly consumed list rather than rebuilding it.
     */
    public boolean rulesInited;

    public boolean muteDefault = true;
    
    /**
     * Light grey shown while the icon loads or when it fails, and used as the icon's background.
     */
    public final ColorDrawable placeholder = new ColorDrawable(0xFFE3E3E3);

    /**
     * Images are cached in memory only, not on disk.
     */
    public DisplayOptions imageOptions = new DisplayOptions.Builder().showImageOnLoading(placeholder).showImageOnFail(placeholder).cacheInMemory(true).cacheOnDisk(false).build();
    
    /**
     * Key into ChannelRegistry.channels for this ad; an empty key or a missing entry makes
     * onCreate finish at once.
     */
    public String adData;

    /**
     * Each GradientDrawable gets two equal colors, which gives a solid fill with 20px corners. The
     * pressed state is added first because StateListDrawable uses the first matching entry and the
     * empty state set matches any state; in the other order the pressed color would never show. A
     * new drawable is built on each call so the current palette colors apply.
     */
    @SuppressWarnings("deprecation")
    private Drawable buildButtonBackground() {
        int c1 = normalColor;
        GradientDrawable nd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { c1, c1 });
        nd.setCornerRadius(20.0f);
        c1 = pressedColor;
        GradientDrawable pd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { c1, c1 });
        pd.setCornerRadius(20.0f);
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[] { android.R.attr.state_pressed }, pd);
        bg.addState(new int[] {}, nd);
        return bg;
    }


    /** captures a frame of the video to use as the UI background **/
    private void pickFrame() {
        // The step captures at adInfo.keyMillis, clamped into the video, and retries at nearby
        // times with other MediaMetadataRetriever options when the result is missing or, on the
        // first try, dark. Example: keyMillis 8000 tries 8000 (closest sync), then 7000 (closest),
        // then 5000 (next sync). The result, even null, goes to prepareBlurBackground, which
        // ignores null.
        TaskChain<Object> chain = new TaskChain<Object>();
        chain.addStep(new TaskChain.TaskFunction<Object>() {

            @Override
            public Object apply(Object input) {
                // A key time past the end moves to one second before the end, and a zero or
                // negative time, including that clamp on a video under a second, becomes 1000.
                // Example: keyMillis 5000 with duration 3000 gives 2000; with duration 800 it
                // gives -200 and then 1000.
                int i = adInfo.keyMillis;
                int duration = videoPlayer.getDuration();
                getTag();
                if(i > duration) {
                    i = duration - 1000;
                }

                if(i <= 0) { 
                    i = 1000;
                }

                Bitmap frame_image = videoPlayer.captureFrame(i * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

                // The darkness test runs only when the Palette class is present, and only on this
                // first capture; the later retry checks only for a missing or recycled bitmap.
                if (isBitmapInvalid(frame_image) ||
                    (NetworkUtils.isClassAvailable("androidx.palette.graphics.Palette") && isDarkPalette(frame_image))) {
                    getTag();
                    // Steps back one second when there is room, else forward: 2000 becomes 3000,
                    // 2500 becomes 1500.
                    if(i > 2000) {
                        i = i - 1000;
                    } else {
                        i = i + 1000;
                    }

                    frame_image = videoPlayer.captureFrame(i * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
                }

                if(isBitmapInvalid(frame_image)) {
                    getTag();
                    // Moves two seconds the same way: 3000 becomes 5000, 7000 becomes 5000.
                    if(i > 3000) {
                        i = i - 2000;
                    } else {
                        i = i + 2000;
                    }

                    frame_image = videoPlayer.captureFrame(i * 1000, MediaMetadataRetriever.OPTION_NEXT_SYNC);
                }

                getTag();
                isBitmapInvalid(frame_image);
                prepareBlurBackground(VideoFullScreenActivity.this, frame_image);
                return null;
            }
        }).start();
    }

    /**
     * Sizes adImage to the visible area under the window's top inset, keeping the image's aspect
     * ratio except that in portrait an image narrower than 1.5:1 gets a 1.8:1 box, then pins the
     * media block to the top in portrait or centers it in landscape.
     */
    private void layoutAdImage(Bitmap imageBitmap, Bitmap blurredBitmap, boolean portrait) {
        // The guard reads the blurBitmap field; when it is null or recycled only the corner image
        // is hidden and the rest of the layout is left as it is.
        if(blurBitmap == null || blurBitmap.isRecycled())  {
            cornerImage.setVisibility(View.GONE);
            return;
        } 

        blurBg.setImageBitmap(blurredBitmap);
        adImage.setImageBitmap(imageBitmap);

        cornerImage.setVisibility(View.VISIBLE);
        adImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        Rect rect = new Rect();

        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        int width = displayMetrics.widthPixels;
        // rect.top is the top of the visible frame, so the height leaves out the area above it,
        // such as a status bar.
        int height = displayMetrics.heightPixels - rect.top;


        if(height <= 0) {
            return;
        }

        float ww = width;
        float hh = height;
        float screen_ratio = ww / hh;

        if(imageBitmap.getHeight() <= 0) {
            return;
        }

        float img_ratio = (float) imageBitmap.getWidth() / imageBitmap.getHeight();
        FrameLayout.LayoutParams media_params;

        // The screen is relatively wider than the image, so the height is kept and the width
        // scaled. Example: landscape 1920x1017 (1.888) with a 1280x720 image (1.778) gives width
        // 1808 and height 1017; in portrait, a ratio under 1.5 then resets the height to
        // width/1.8.
        if(screen_ratio > img_ratio) {
            width = (int) (hh * img_ratio);

            
            if(portrait && img_ratio < 1.5f) {
                height = (int) (width * 1.0f / 1.8f);
            }

            media_params = new FrameLayout.LayoutParams(width, height);
        } else {

            if(img_ratio == 0.0f) {
                return;
            }

            // Here the width is kept. Example: portrait 1080x1857 with a 1280x720 image gives
            // height 1080/1.778 = 607, while a square image gives 1080/1.8 = 600.
            if(portrait && img_ratio < 1.5f) {
                height = (int) (ww * 1.0f / 1.8f);
            } else {
                height = (int) (ww / img_ratio);
            }

            media_params = new FrameLayout.LayoutParams(width, height);
        }

        adImage.setLayoutParams(media_params);

        RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        
        // In portrait the media block sits 60dp below the top and setupInfoView's portrait panel
        // is laid out below it; in landscape the block is centered.
        if(portrait) {
            int dpToPx = NetworkUtils.dpToPx(this, 60.0f);
            layout_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layout_params.setMargins(0, dpToPx, 0, 0);
        } else {
            layout_params.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout_params.setMargins(0, 0, 0, 0);
        }

        mediaLayout.setLayoutParams(layout_params);
    }

    /**
     * Fills an inflated panel from adInfo: icon (hidden when there is no URL), call-to-action text
     * with colored background, title and body. It then applies the given layout params and gives
     * the panel the app_info id, which setupInfoView uses to find and detach it on its next call.
     */
    private void bindInfoView(View info_view, RelativeLayout.LayoutParams layout_params) {
        RoundImageView app_icon = (RoundImageView)info_view.findViewById(R.id.icon);

        String icon_url = adInfo.iconUrl;

        if(TextUtils.isEmpty(icon_url)) {
            app_icon.setVisibility(View.GONE);
        } else {
            app_icon.setBackgroundDrawable(placeholder);
            ImageFetcher.getInstance(this).display(icon_url, app_icon, imageOptions);
        }

        TextView ctaButton = (TextView) info_view.findViewById(R.id.button);
        ctaButton.setText(adInfo.callToAction);
        ctaButton.setTextColor(textColor);
        ctaButton.setBackgroundDrawable(buildButtonBackground());

        ((TextView)info_view.findViewById(R.id.title)).setText(adInfo.adTitle);
        ((TextView)info_view.findViewById(R.id.desc)).setText(adInfo.body);

        info_view.setLayoutParams(layout_params);
        info_view.setId(R.id.app_info);
    }

    /**
     * Sends the event with the bare adInfo under the ad's index offset by 65281; unlike
     * sendAdEvent it is sent even while the activity is not resumed.
     */
    private void sendTrack(String event) {
        EventCenter instance = EventCenter.instance;
        int index = adInfo.index + 65281;
        instance.dispatchAsync(index, event, adInfo);
    }

    /**
     * Returns false while the video still has to be watched: without forceWatching while the
     * overlay is visible and the video unfinished, with it until the video has finished once.
     * Otherwise it adds the current interval to shownTime and compares shownTime plus bias with
     * hideDelay. Example: hideDelay 2000 and shownTime 1800 give false for bias 0 and true for
     * bias 2500. Each call also moves shownTime and lastTick.
     */
    private boolean isHideDelayElapsed(int bias) {
        if(!forceWatching) {
            if (overlay != null && overlay.getVisibility() == View.VISIBLE && !videoFinished) {
                return false;
            }
        } else if(!videoFinished) {
            return false;
        }

        accumulateShownTime();
        lastTick = SystemClock.elapsedRealtime();
        return shownTime + bias > hideDelay;
    }

    public static boolean isBitmapInvalid(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }

    private void accumulateShownTime() {
        long now = SystemClock.elapsedRealtime();
        // Only resumed time counts, and lastTick moves on so no interval is counted twice.
        if (resumed) {
            shownTime += now - lastTick;
        }
        lastTick = now;
    }

    /**
     * Turns the countdown into a skip control whose click pauses playback and slides the overlay
     * away. The tick handler calls it on every tick once the countdown is below zero, so the
     * listener is set again each time.
     */
    public static void enableSkip(final VideoFullScreenActivity activity) {
        activity.skipButton.setSkip(true);
        activity.skipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.videoPlayer.pause();
                hideOverlay(activity);
            }
        });
    }

    /**
     * Dropped unless resumed, which is why onResume sets resumed before its first-resume events.
     * The data carries the mute and orientation state with adInfo, under the ad's index offset by
     * 1048563.
     */
    private void sendAdEvent(String event) {
        if(!resumed) return;
        EventCenter instance = EventCenter.instance;
        int index = adInfo.index + 1048563;
        instance.dispatchAsync(index, event, new EventCenter.EventData(muted, portrait, adInfo));
    }

    /** see if a palette is visually dark  **/
    public static boolean isDarkPalette(Bitmap bitmap) {
        Palette palette = androidx.palette.graphics.Palette.from(bitmap).generate();
        int pixel = palette.getLightVibrantColor(Color.RED);
        return pixel == 0xFF000000 || pixel == 0;
    }

    private void updateVolumeIcon() {
        muteButton.setBackgroundResource(muted ? R.drawable.vol_close : R.drawable.vol_open);
        videoPlayer.setRequestedVolume(muted ? 0 : 1);
    }

    /**
     * Detaches whatever view has the app_info id, attaches the panel for the current orientation,
     * inflating and binding it on first use, and registers the container as the ad's clickable
     * view with an "RVC" track on click. Runs from onCreate and on each configuration change, so
     * the container is registered again after every rotation.
     */
    private void setupInfoView() {
        View app_info_view = findViewById(R.id.app_info);

        if(app_info_view != null) {
            container.removeView(app_info_view);
        }

        // views created earlier need the current button colors again
        boolean styled = true;

        if(portrait) {
            if(portraitInfo == null) {
                portraitInfo = (LinearLayout) View.inflate(this, R.layout.v_port, null);
                RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layout_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // BELOW the media layout makes the portrait panel fill the space between the media
                // block and the bottom.
                layout_params.addRule(RelativeLayout.BELOW, R.id.media_layout);
                bindInfoView(portraitInfo, layout_params);
                styled = false;
            }

        } else {

            if(landscapeInfo == null) {
                landscapeInfo = (LinearLayout) View.inflate(this, R.layout.v_land, null);
                // The landscape panel has a fixed height from a dimension resource and is pinned
                // to the bottom.
                int screen_height = getResources().getDimensionPixelSize(R.dimen.v_screen_land_content_height);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screen_height);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bindInfoView(landscapeInfo, params);
                styled = false;
            }

        }

        container.addView(portrait ? portraitInfo : landscapeInfo);

        // Only reused panels reach this; a newly inflated one was already styled in bindInfoView.
        if(styled) {
            View info_view = portrait ? portraitInfo : landscapeInfo;
            TextView ctaButton = (TextView) info_view.findViewById(R.id.button);
            ctaButton.setBackgroundDrawable(buildButtonBackground());
        }
        
        adInfo.registerClickableView(container, new NativeAdData.ClickAction() {

            @Override
            public void onAction() {
                sendTrack("RVC");
            }
        });
    }

    /**
     * Restarts the video with the overlay shown again. Setting replayed stops the skip countdown
     * updates, and the back handlers are replaced by one that pauses and hides the overlay, so a
     * back press that isHideDelayElapsed allows during a replay returns to the info page instead
     * of closing. The seek to 1 follows start.
     */
    public static void onReplayClicked(final VideoFullScreenActivity activity) {
        activity.replayed = true;
        activity.backHandlers.clear();
        activity.backHandlers.add(new BackHandler() {
            @Override
            public boolean handleBack() {
                activity.videoPlayer.pause();
                hideOverlay(activity);
                return true;
            }
        });

        activity.sendAdEvent("RVR");
        activity.overlay.setVisibility(View.VISIBLE);
        activity.videoPlayer.start();
        activity.videoPlayer.seekTo(1);
    }

    /**
     * Slides the overlay left by its own width over 250 ms and sets it GONE only when the
     * animation ends, so it stays VISIBLE during the slide. Clearing backHandlers lets the next
     * allowed back press reach the default handling. Returns at once when there is no overlay or
     * it is already GONE.
     */
    public static void hideOverlay(final VideoFullScreenActivity activity) {
        if(activity.overlay == null || activity.overlay.getVisibility() == View.GONE) {
            return;
        }

        activity.backHandlers.clear();
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                activity.overlay.setVisibility(View.GONE);
            }
        });

        animation.setDuration(250);
        animation.setInterpolator(new AccelerateInterpolator());
        activity.overlay.startAnimation(animation);

        // The check runs while the overlay is still VISIBLE, so without forceWatching an
        // unfinished video gives false and "RVCC" is sent, as on a skip. After completion the 2500
        // bias passes at once against the default 2000; under forceWatching a 30000 ms video
        // (hideDelay 30500) needs over 28000 ms shown.
        if(!activity.isHideDelayElapsed(2500)) {
            activity.sendAdEvent("RVCC");
        }
    }

    /**
     * Looks only at the head rule, so at most one threshold is reported per tick. Example: with
     * rules 0.25, 0.5, 0.75 a tick at 8000 of 30000 (0.267) removes 0.25 and sends "PKP" with
     * position, duration and threshold; a jump straight to 0.8 reports the three over three ticks.
     * It is called from onTick directly, outside the runOnUiThread block.
     */
    public static void dispatchProgress(VideoFullScreenActivity activity, int position_ms, int duration_ms) {
        int number = 0;

        if(activity.positionRules == null || activity.positionRules.size() <= 0) {
            return;
        }

        PositionRule rule = activity.positionRules.get(0);

        // A zero or negative duration never passes, so no ratio is formed from it.
        if (duration_ms > 0 && (position_ms * 1.0f / duration_ms) > rule.threshold) {
            number = 1;
        }

        if(number == 0) {
            return;
        }

        activity.positionRules.remove(0);
        float threshold = rule.threshold;
        EventCenter instance = EventCenter.instance;
        EventCenter.EventData data = new EventCenter.EventData(activity.muted, activity.portrait, position_ms, duration_ms, threshold, activity.adInfo);
        NativeAdData adInfo = activity.adInfo;
        instance.dispatchAsync(adInfo.index + 1048563, "PKP", data);
    }

    // picks the button colors from the image and builds the blurred background
    public static void prepareBlurBackground(final VideoFullScreenActivity activity, final Bitmap bitmap) {
        // A null or recycled image is ignored, and once blurBitmap is set every later image, such
        // as a frame after a cover, is dropped. sourceBitmap is stored now so the layout step can
        // pair it with the blurred copy.
        if(bitmap == null 
                || bitmap.isRecycled()
                || activity.blurBitmap != null) {
            return;
        }

        activity.sourceBitmap = bitmap;

        // Without the Palette class the default colors stay and only a debug line is logged.
        if(NetworkUtils.isClassAvailable("androidx.palette.graphics.Palette")) {
            Palette.from(activity.sourceBitmap).generate(new PaletteHelper.PaletteAdapter(new PaletteHelper.PaletteCallback() {

                @Override
                public void onPalette(PaletteHelper.SwatchInfo swatch, PaletteHelper.SwatchInfo altSwatch, PaletteHelper.SwatchInfo defaultVibrant, PaletteHelper.SwatchInfo darkVibrant) {
                    // The first swatch wins, and when it is null the third is used instead; the
                    // pressed color comes from the matching companion, the second or the fourth,
                    // and keeps its value when that is null. With both main swatches null nothing
                    // changes.
                    if(swatch != null) {
                        activity.normalColor = swatch.rgb;
                        activity.textColor = swatch.titleTextColor;
                        if(altSwatch != null) {
                            activity.pressedColor = altSwatch.rgb;
                        }
                    } else if(defaultVibrant != null) {
                        activity.normalColor = defaultVibrant.rgb;
                        activity.textColor = defaultVibrant.titleTextColor;
                        if(darkVibrant != null) {
                            activity.pressedColor = darkVibrant.rgb;
                        }
                    }


                    // findViewById finds the button of the attached panel only; it is restyled in
                    // place with the new colors.
                    TextView  button = (TextView) activity.findViewById(R.id.button);
                    if(button != null) {
                        button.setBackgroundDrawable(activity.buildButtonBackground());
                        button.setTextColor(activity.textColor);
                    }
                }
            }));
        } else {
            DebugLog.debug("no Palette API is detected, please add:\n compile \'com.android.support:palette-v7:${versionCode}\'\n to gain better UI performance.");
        }

        // The first step makes the blur; the second expects that step's returned bitmap as its
        // input and does the layout.
        TaskChain asyncChain = new TaskChain<Object>().addStep(new TaskChain.TaskFunction<Object>() {

            @Override
            public Object apply(Object input) {

                SystemClock.uptimeMillis();
                int radius = activity.cornerRadiusPx;

                // Scaling by 1/2.5 cuts the work, for example 1280x720 to 512x288; the false flag
                // turns off filtering.
                Bitmap sampled = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / 2.5f), (int) (bitmap.getHeight() / 2.5f), false);

                // With no radius no blur is made and blurBitmap stays null, so layoutAdImage hides
                // the corner image and returns.
                if (radius <= 0) {
                    sampled = null;
                } else {
                    // stack blur of the scaled down image

                    int radius_w = sampled.getWidth(), radius_h = sampled.getHeight();
                    // Pixels are read once into an ARGB array; the horizontal pass writes averaged
                    // channels to r, g and b, and the vertical pass reads those and writes back
                    // into pixels.
                    int pixels_len = radius_w * radius_h;
                    int[] pixels = new int[pixels_len];
                    sampled.getPixels(pixels, 0, radius_w, 0, 0, radius_w, radius_h);
                    int wm = radius_w - 1;
                    int hm = radius_h - 1;
                    // div is the window width of 2r+1 pixels. Each pixel in the window is weighted
                    // r+1 minus its distance from the center, so the weights add up to (r+1)^2;
                    // with r = 9, div is 19 and the weights total 100.
                    int div = radius + radius + 1;

                    int[] r = new int[pixels_len];
                    int[] g = new int[pixels_len];
                    int[] b = new int[pixels_len];
                    int rsum, gsum, bsum, x, y, i, p, yp, yi, yw;

                    // div_plus_one_half equals r+1, so dv turns a weighted sum into an average by
                    // dividing by (r+1)^2. With r = 9 the table has 25600 entries, dv[12750] is
                    // 127, and the largest sum, 255*100, still falls inside.
                    int div_plus_one_half = (((div + 1) >> 1));

                    int[] dv = new int[256 * div_plus_one_half * div_plus_one_half];

                    for (i = 0; i < dv.length; i++) {
                        dv[i] = (i / (div_plus_one_half * div_plus_one_half));
                    }

                    // A ring of div entries holding the RGB of each pixel in the window;
                    // stackpointer marks the center slot.
                    int[][] stack = new int[div][3];

                    int radiusPlus1 = radius + 1, stackpointer, stackstart, rbs;

                    int r1 = radius + 1;
                    // The in-sums hold the pixels right of the center and the out-sums the center
                    // and those left of it; each slide adds the in-sum and subtracts the out-sum,
                    // which keeps the triangular weights without summing the window again.
                    rsum = gsum = bsum = yi = yw = 0;
                    int max_side = Math.max(radius_w, radius_h);
                    int[] rinsum = new int[max_side];
                    int[] ginsum = new int[max_side];

                    int[] binsum = new int[max_side];
                    int[] routsum = new int[max_side];

                    int[] goutsum = new int[max_side];
                    int[] boutsum = new int[max_side];
                    int stackIndex;

                    int[] stackRed;
                    // Cached neighbor offsets: column indices in the horizontal pass and row
                    // offsets in the vertical pass, each filled on the first row or column and
                    // reused.
                    int[] xp = new int[max_side];

                    // Horizontal pass: yi walks the output index and yw the start of the current
                    // row.
                    for (y = 0; y < radius_h; y++) {

                        rinsum[y] = ginsum[y] = binsum[y] = routsum[y] = goutsum[y] = boutsum[y] = 0;
                        rsum = gsum = bsum = 0;

                        // Primes the window with offsets -r..r; offsets before the row start or
                        // past its end are clamped to the edge pixel, so edges blur against
                        // repeated edge colors.
                        for (i = -radius; i <= radius; i++) {
                            p = pixels[yi + (Math.min(wm, Math.max(i, 0)))];
                            stackRed = stack[i + radius];
                            stackRed[0] = (p & 0xff0000) >> 16;
                            stackRed[1] = (p & 0x00ff00) >> 8;
                            stackRed[2] = (p & 0x0000ff);
                            rbs = r1 - Math.abs(i);
                            rsum += stackRed[0] * rbs;
                            gsum += stackRed[1] * rbs;
                            bsum += stackRed[2] * rbs;
                            if (i > 0) {
                                rinsum[y] += stackRed[0];
                                ginsum[y] += stackRed[1];
                                binsum[y] += stackRed[2];
                            } else {
                                routsum[y] += stackRed[0];
                                goutsum[y] += stackRed[1];
                                boutsum[y] += stackRed[2];
                            }
                        }
                        stackpointer = radius;

                        // Each step writes the average, removes the out-sum, overwrites the
                        // leaving slot with the pixel r+1 ahead (clamped to the last column), then
                        // moves the center so its values pass from the in-sum to the out-sum.
                        for (x = 0; x < radius_w; x++) {

                            r[yi] = dv[rsum];
                            g[yi] = dv[gsum];
                            b[yi] = dv[bsum];

                            rsum -= routsum[y];
                            gsum -= goutsum[y];
                            bsum -= boutsum[y];

                            stackstart = stackpointer - radius + div;
                            stackRed = stack[stackstart % div];

                            routsum[y] -= stackRed[0];
                            goutsum[y] -= stackRed[1];
                            boutsum[y] -= stackRed[2];

                            if (y == 0) {
                                // Filled only on row 0, since the column offsets are the same on
                                // every row.
                                xp[x] = Math.min(x + radiusPlus1, wm);
                            }

                            p = pixels[yw + xp[x]];

                            stackRed[0] = (p & 0xff0000) >> 16;
                            stackRed[1] = (p & 0x00ff00) >> 8;
                            stackRed[2] = (p & 0x0000ff);

                            rinsum[y] += stackRed[0];
                            ginsum[y] += stackRed[1];
                            binsum[y] += stackRed[2];

                            rsum += rinsum[y];
                            gsum += ginsum[y];
                            bsum += binsum[y];

                            stackpointer = (stackpointer + 1) % div;
                            stackRed = stack[(stackpointer) % div];

                            routsum[y] += stackRed[0];
                            goutsum[y] += stackRed[1];
                            boutsum[y] += stackRed[2];

                            rinsum[y] -= stackRed[0];
                            ginsum[y] -= stackRed[1];
                            binsum[y] -= stackRed[2];

                            yi++;
                        }
                        yw += radius_w;
                    }
                    // Vertical pass over the horizontal results, one column at a time, with the
                    // same sliding scheme stepping by whole rows.
                    for (x = 0; x < radius_w; x++) {
                        rinsum[x] = ginsum[x] = binsum[x] = routsum[x] = goutsum[x] = boutsum[x] = 0;
                        rsum = gsum = bsum = 0;

                        yp = -radius * radius_w;
                        for (i = -radius; i <= radius; i++) {
                            yi = Math.max(0, yp) + x;

                            stackRed = stack[i + radius];

                            stackRed[0] = r[yi];
                            stackRed[1] = g[yi];
                            stackRed[2] = b[yi];

                            rbs = r1 - Math.abs(i);

                            rsum += r[yi] * rbs;
                            gsum += g[yi] * rbs;
                            bsum += b[yi] * rbs;

                            if (i > 0) {
                                rinsum[x] += stackRed[0];
                                ginsum[x] += stackRed[1];
                                binsum[x] += stackRed[2];
                            } else {
                                routsum[x] += stackRed[0];
                                goutsum[x] += stackRed[1];
                                boutsum[x] += stackRed[2];
                            }

                            // yp starts r rows above the top and is clamped to row 0 by max(0,
                            // yp); it stops advancing once i reaches hm, the last row index.
                            if (i < hm) {
                                yp += radius_w;
                            }
                        }
                        yi = x;
                        stackpointer = radius;

                        for (y = 0; y < radius_h; y++) {
                            // The original alpha is kept and only the RGB channels are replaced.
                            pixels[yi] = (0xff000000 & pixels[yi]) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];

                            rsum -= routsum[x];
                            gsum -= goutsum[x];
                            bsum -= boutsum[x];
                            stackstart = stackpointer - radius + div;

                            stackIndex = stackstart % div;
                            stackRed = stack[stackIndex];

                            routsum[x] -= stackRed[0];
                            goutsum[x] -= stackRed[1];
                            boutsum[x] -= stackRed[2];

                            if (x == 0) {
                                // Row offsets are computed for column 0 and reused by every
                                // column; min with hm repeats the last row at the bottom edge.
                                xp[y] = Math.min(y + r1, hm) * radius_w;
                            }

                            p = x + xp[y];

                            stackRed[0] = r[p];
                            stackRed[1] = g[p];
                            stackRed[2] = b[p];

                            rinsum[x] += stackRed[0];
                            ginsum[x] += stackRed[1];
                            binsum[x] += stackRed[2];

                            rsum += rinsum[x];
                            gsum += ginsum[x];
                            bsum += binsum[x];

                            stackpointer = (stackpointer + 1) % div;
                            stackRed = stack[stackpointer];

                            routsum[x] += stackRed[0];
                            goutsum[x] += stackRed[1];
                            boutsum[x] += stackRed[2];

                            rinsum[x] -= stackRed[0];
                            ginsum[x] -= stackRed[1];
                            binsum[x] -= stackRed[2];

                            yi += radius_w;
                        }
                    }

                    sampled.setPixels(pixels, 0, radius_w, 0, 0, radius_w, radius_h);
                }

                // Stored on the activity before being returned, so later calls to
                // prepareBlurBackground and onConfigurationChanged see it.
                activity.blurBitmap = sampled;
                getTag();
                SystemClock.uptimeMillis();
                return activity.blurBitmap;

            }
        });

        // Appended straight to the step list; it lays out the stored source image with the blurred
        // copy for the current orientation.
        asyncChain.steps.add(new TaskChain.TaskStep(0, new TaskChain.TaskFunction<Object>() {

            @Override
            public Object apply(Object input) {
                Bitmap blurred_image = (Bitmap) input;
                getTag();
                activity.layoutAdImage(activity.sourceBitmap, blurred_image, activity.portrait);
                return null;
            }
        }));

        asyncChain.start();
    }

    @Override
    public void onBackPressed() {
        // Back presses are swallowed until isHideDelayElapsed allows them: without forceWatching
        // they are ignored while the overlay plays, and after a skip or the end they need over
        // 2000 ms of shown time. Once allowed, any registered handler takes the press; with none,
        // the default closes the activity.
        if(!isHideDelayElapsed(0)) {
            return;
        }

        boolean hasHandled = false;
        // a handler may clear the list while it runs
        List<BackHandler> backHandlers = new ArrayList<BackHandler>(this.backHandlers);

        for (BackHandler handler : backHandlers) {
            handler.handleBack();
            hasHandled = true;
        }

        if (!hasHandled) {
            super.onBackPressed();
        }
    } 

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // portrait is recomputed, the image layout redone only when a blur exists, and the info
        // panel swapped for the new orientation.
        this.portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;

        if(blurBitmap != null) {
            layoutAdImage(sourceBitmap, blurBitmap, portrait);
        }

        setupInfoView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.intent = getIntent();
        this.videoFinished = false;
        
        // A saved bundle wins over the intent and also brings back shown time, the finished flag
        // and the remaining rules; on a fresh start those keep their field defaults. Mute comes
        // from MUTE_DEFAULT, which onSaveInstanceState writes from the current muted state.
        if(savedInstanceState != null) {
            predefinedOrientation = savedInstanceState.getInt(PREDEFINE_ORIENTATION, -1);
            uniqueId = savedInstanceState.getString(UNIQUE_ID);
            adData = savedInstanceState.getString(INTENT_DATA);
            forceWatching = savedInstanceState.getBoolean(FORCE_WATCHING, false);
            resumePos = savedInstanceState.getInt(RESUMED_POSITION, 1);
            muteDefault = savedInstanceState.getBoolean(MUTE_DEFAULT, true);
            shownTime = savedInstanceState.getLong(SHOW_TIME_SNAPSHOT, 1);
            videoFinished = savedInstanceState.getBoolean(VIDEO_FINISHED_ONE_TIME);
            rulesInited = savedInstanceState.getBoolean(POS_RULES_INITED);
            positionRules = savedInstanceState.getParcelableArrayList(POS_RULES);
        } else {    
            predefinedOrientation = intent.getIntExtra(PREDEFINE_ORIENTATION, -1);
            uniqueId = intent.getStringExtra(UNIQUE_ID);
            forceWatching = intent.getBooleanExtra(FORCE_WATCHING, false);
            muteDefault = intent.getBooleanExtra(MUTE_DEFAULT, true);
            adData = intent.getStringExtra(INTENT_DATA);
            resumePos = intent.getIntExtra(RESUMED_POSITION, 1);
        }

        // Without the ad nothing can be shown, so an empty or unregistered key ends the activity
        // before any view is built.
        if(TextUtils.isEmpty(adData)) {
            finish();
            return;
        }
        
        ChannelRegistry registry = ChannelRegistry.getInstance();
        adInfo = registry.channels.get(adData);

        if(adInfo == null) {
            finish();
            return;
        }
        
        // Base delay for back presses; onPlayerPrepared raises it to the video length plus 500
        // under forceWatching.
        hideDelay = 2000;

        if(predefinedOrientation != -1) {
            setRequestedOrientation(predefinedOrientation);
        }
        
        // Read after the orientation request and updated again on each onConfigurationChanged.
        portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        setContentView(R.layout.v_full);
        mediaLayout = (FrameLayout) findViewById(R.id.media_layout);
        container = (RelativeLayout) findViewById(R.id.container);
        cornerImage = (ImageView) findViewById(R.id.ad_corner_image);

        cornerRadiusPx = NetworkUtils.dpToPx(this, 3.0f);
        rootContainer = (FrameLayout) findViewById(R.id.root_container);

        try {

            if (!isFinishing()) {

                blurBg = (ImageView)findViewById(R.id.blur_bg);
                if(blurBg  != null) {
                    // Empty BitmapDrawables act as a blank background and image until
                    // layoutAdImage sets the blurred bitmap.
                    BitmapDrawable drawable = new BitmapDrawable();
                    blurBg.setBackgroundDrawable(drawable);
                    blurBg.setImageDrawable(new BitmapDrawable());
                }

                View replay = findViewById(R.id.replay);
                replay.setVisibility(forceWatching ? View.GONE : View.VISIBLE);
                replay.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onReplayClicked(VideoFullScreenActivity.this);
                    }
                });
                adImage = (ImageView) findViewById(R.id.image);


                // With a cover URL the cover becomes the main image; without one imageOnly is set
                // and onPlayerPrepared captures a frame instead.
                if(!TextUtils.isEmpty(adInfo.coverImageUrl)) {
                    imageOnly = false;
                    ImageFetcher.getInstance(this).loadImage(adInfo.coverImageUrl, imageOptions, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // A failed cover load falls back to a video frame: at once when the
                            // player is prepared, else when it prepares.
                            imageOnly = true;
                            if(prepared) {
                                pickFrame();
                            }
                        }
                        
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            prepareBlurBackground(VideoFullScreenActivity.this, loadedImage);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            
                        }
                        
                    });

                } else {
                    imageOnly = true;
                }

                setupInfoView();

            }

            View close = findViewById(R.id.close);
            close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // A black full-screen layer built in code holding the player, the optional progress
            // line, the mute button and the skip button; it is added last to rootContainer so it
            // covers the info page until hideOverlay slides it away.
            overlay = new RelativeLayout(this);
            overlay.setBackgroundColor(Color.BLACK);
            overlay.setClipChildren(false);
            RelativeLayout.LayoutParams overlay_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            overlay_params.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoPlayer = new VideoPlayer(this);        
            int margin = NetworkUtils.dpToPx(this, 10.0f);
            int icon_size = NetworkUtils.dpToPx(this, 32.0f);
            muteButton = new Button(this);

            RelativeLayout.LayoutParams icon_params = new RelativeLayout.LayoutParams(icon_size, icon_size);
            icon_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            icon_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            icon_params.setMargins(margin, margin, margin, margin);
            // muted starts from the intent or saved default; each toggle updates the icon and
            // player volume and stores the new value in Prefs under the same MUTE_DEFAULT key.
            muted = muteDefault;
            updateVolumeIcon();
            muteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    muted = !muted;
                    updateVolumeIcon();
                    Prefs.putBooleanPref(MUTE_DEFAULT, muted);
                }
            });
            muteButton.setLayoutParams(icon_params);
            videoPlayer.setLayoutParams(overlay_params);
            // The video must already be in the download cache, looked up by adInfo.extra; without
            // it the activity finishes.
            File video_file = CacheDownloader.getInstance().getCachedFile(adInfo.extra);

            if(video_file == null) {
                finish();
                return;
            }

            String s = Uri.fromFile(video_file).toString();
            videoPlayer.setup(Uri.parse(s));
            videoPlayer.setVideoStateChangeListener(new PlaybackStateListener() {

                @Override
                public void onStateChanged(PlaybackState oldState, PlaybackState newState) {
                    // The switch is on the state entered: prepared handling runs on PREPARED, and
                    // the end handling on PLAYBACK_COMPLETED.
                    switch (newState) {
                        case PREPARED:
                            onPlayerPrepared(VideoFullScreenActivity.this, newState);
                            prepared = true;
                            break;

                        case PLAYBACK_COMPLETED:
                            // The end events go out once per instance; a replay that completes
                            // again only hides the overlay. videoFinished is saved, so a recreated
                            // activity does not send them again.
                            if(!videoFinished) {
                                sendAdEvent("RVE");
                                sendTrack("RVE");
                                videoFinished = true;
                            }

                            hideOverlay(VideoFullScreenActivity.this);
                            break;

                        default:
                            break;
                    }

                }
            });
            skipButton = new CountdownView(this);
            // Three icon widths wide, in the top right corner.
            RelativeLayout.LayoutParams skip_params = new RelativeLayout.LayoutParams((int)(icon_size * 3.0f), icon_size);
            skip_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            skip_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            skip_params.setMargins(margin, margin, margin, margin);
            skipButton.setLayoutParams(skip_params);
            overlay.addView(videoPlayer);
            // Without forceWatching a 2dp progress line sits at the bottom of the overlay and the
            // skip countdown runs for the first seconds.
            if(!forceWatching) {
                final ProgressLineView progressLine = new ProgressLineView(this);
                RelativeLayout.LayoutParams progLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, NetworkUtils.dpToPx(VideoFullScreenActivity.this, 2.0f));
                progLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                progressLine.setLayoutParams(progLayout);
                overlay.addView(progressLine);

                videoPlayer.setPositionCallback(new CountdownListener() {

                    @Override
                    public void onTick(final int position_ms, final int duration_ms) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                if(duration_ms <= 0) {
                                    return;
                                }
                                // Example: 15000 of 30000 gives 50.
                                float scaledPosition = position_ms * 100.0f;
                                int percentage = (int) (scaledPosition / duration_ms);
                                progressLine.setProgress(percentage);

                                if(!replayed) {
                                    // Three-second countdown: position 1500 gives 2 seconds and
                                    // progress 33, position 3500 gives 0 and progress 100, and
                                    // from 4000 on skip_seconds is -1 and the button becomes a
                                    // skip control.
                                    int skip_seconds = 3 - position_ms / 1000;
                                    int skip_progress = (int) (100.0f - ((skip_seconds * 100.0f) / 3.0f));

                                    if(skip_seconds < 0) {
                                        enableSkip(VideoFullScreenActivity.this);
                                    } else {
                                        VideoFullScreenActivity.getTag();
                                        skipButton.setCountdown(skip_progress, skip_seconds);
                                    }

                                }
                            }
                        });

                        dispatchProgress(VideoFullScreenActivity.this, position_ms, duration_ms);
                    }
                });

            } else {

                videoPlayer.setPositionCallback(new CountdownListener() {

                    @Override
                    public void onTick(final int position_ms, final int duration_ms) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                // Under forceWatching the button shows overall progress and whole
                                // seconds left: 12000 of 30000 gives 40 and 18. enableSkip is not
                                // called in this branch.
                                int diff = duration_ms - position_ms;

                                if(duration_ms <= 0) return;

                                int value = (int) (position_ms * 100.0f / duration_ms);

                                skipButton.setCountdown(value, diff / 1000);
                            }
                        });

                        dispatchProgress(VideoFullScreenActivity.this, position_ms, duration_ms);
                    }
                });

            }

            overlay.addView(muteButton);
            overlay.addView(skipButton);

            videoPlayer.setControlsAnchorView(overlay);
            FrameLayout.LayoutParams layout_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            rootContainer.addView(overlay, layout_params);

            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    @Override
    public void onDestroy() {

        // Player ticks reach this activity through the callback, so it is detached before the
        // player is released.
        if (videoPlayer != null) {
            videoPlayer.setPositionCallback(null);
            videoPlayer.release();
            videoPlayer = null;
        }

        if (landscapeInfo != null) {
            landscapeInfo.removeAllViews();
        }

        if (adInfo != null) {
            // The ad's views are unregistered, then the wrapper's stored callBack is written back
            // into the native ad through the reflected callbackField; errors from the reflection
            // are caught and ignored.
            adInfo.nativeAd.unregisterView();

            try {

                if (NativeAdData.callbackField != null) {
                    NativeAdData.callbackField.setAccessible(true);

                    if (adInfo.callbackWrapper != null) {
                        NativeAdData.callbackField.set(adInfo.nativeAd, adInfo.callbackWrapper.callBack);
                    }
                }

            } catch (Exception e) {
                e.getMessage();
            }

            // The wrapper's references are cleared before the ad is destroyed.
            if (adInfo.callbackWrapper != null) {
                adInfo.callbackWrapper.clickAction = null;
                adInfo.callbackWrapper.callBack = null;
                adInfo.callbackWrapper = null;
            }

            adInfo.nativeAd.destroy();
        }

        landscapeInfo = null;
        if (portraitInfo != null) {
            portraitInfo.removeAllViews();
        }

        portraitInfo = null;

        if (rootContainer != null) {
            rootContainer.removeAllViews();
        }

        // Both bitmaps are recycled here, so nothing may use them after destroy.
        if (blurBitmap != null) {
            blurBitmap.recycle();
            blurBitmap = null;
        }

        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }

        // "RAD" is tracked last, after the ad is destroyed; it needs adInfo only for its index and
        // payload.
        if (adInfo != null) {
            sendTrack("RAD");
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The interval is added to shownTime before resumed goes false; in the other order it
        // would be lost. Position is saved and playback paused only while the overlay shows.
        accumulateShownTime();
        resumed = false;
        paused = true;
        if(videoPlayer != null && (overlay != null && overlay.getVisibility() == View.VISIBLE)) {
            resumePos = videoPlayer.getCurrentPosition();
            videoPlayer.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        // resumed is set and lastTick reset first, so paused time is not counted and sendAdEvent's
        // guard lets the first-resume "RAC" event through.
        resumed = true;
        lastTick = SystemClock.elapsedRealtime();

        if(firstResume) {
            sendTrack("RAC");
            sendAdEvent("RAC");
            firstResume = false;
        }

        // Playback resumes only while the overlay shows and the player is PAUSED or IDLE.
        if(videoPlayer != null && (overlay != null && overlay.getVisibility() == View.VISIBLE)) {
            PlaybackState state = videoPlayer.getState();
            if(state == PlaybackState.PAUSED || state == PlaybackState.IDLE) {
                videoPlayer.start();
            }
        }

        super.onResume();
        paused = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Brings shownTime up to date so the snapshot includes the current interval.
        accumulateShownTime();
        
        outState.putLong(SHOW_TIME_SNAPSHOT, shownTime);
        outState.putInt(PREDEFINE_ORIENTATION, predefinedOrientation);
        outState.putString(UNIQUE_ID, uniqueId);
        outState.putBoolean(FORCE_WATCHING, forceWatching);
        outState.putString(INTENT_DATA, adData);
        // The current mute state is saved as MUTE_DEFAULT, so onCreate restores it as the default
        // after recreation.
        outState.putBoolean(MUTE_DEFAULT, muted);
        outState.putInt(RESUMED_POSITION, resumePos);
        outState.putBoolean(VIDEO_FINISHED_ONE_TIME, videoFinished);
        outState.putBoolean(POS_RULES_INITED, rulesInited);
        // Only the remaining rules are saved, so thresholds already reported stay consumed.
        outState.putParcelableArrayList(POS_RULES, positionRules);
    }

    public static void onPlayerPrepared(VideoFullScreenActivity activity, PlaybackState newState) {
        // Seeks to resumePos, starts playback with its "RVS" events unless the state is STARTED,
        // and builds the position rules once. From the state listener the state is PREPARED, so
        // playback starts there.
        if(activity.resumePos > 0) {
            activity.videoPlayer.seekTo(activity.resumePos);
        }

        if(newState != PlaybackState.STARTED) {
            activity.videoPlayer.start();
            activity.sendAdEvent("RVS");
            activity.sendTrack("RVS");
            if(activity.forceWatching) {
                // Example: a 30000 ms video gives a hideDelay of 30500.
                activity.hideDelay = activity.videoPlayer.getDuration() + 500;
            }
            // The capture needs the duration, so a missing cover is handled only now.
            if(activity.imageOnly) {
                activity.pickFrame();
            }
        }

        int position_ms = activity.resumePos;
        int duration_ms = activity.videoPlayer.getDuration();
        if(!activity.rulesInited) {
            activity.positionRules.clear();

            if(duration_ms > 0) {
                // Thresholds already behind the resume point are skipped, with the position scaled
                // by 0.9. Example: resuming at 12000 of 30000 gives 0.36, so only 0.5 and 0.75 are
                // kept; a fresh start at position 1 keeps all three.
                float pos_ratio = (position_ms * 0.9f) / duration_ms;
                float[] thresholds = POSITION_THRESHOLDS;
                for (float threshold : thresholds) {

                    if (pos_ratio < threshold) {
                        activity.positionRules.add(new PositionRule(threshold));
                    }

                }
                activity.positionRules.size();
                // Marked built only when the duration is known; with a zero duration the list
                // stays empty and the next prepare tries again.
                activity.rulesInited = true;
            }
        }
    }
}
