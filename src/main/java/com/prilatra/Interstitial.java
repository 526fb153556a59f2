/*
 * Shows interstitial ads for a placement, switching between a video player and cached native ads
 * along a configured rotation of channel ids. The constructor decides once whether video may be
 * used and wraps a FiNative whose nativeListener forwards only display, click and dismiss events.
 * fill() preloads for the current rotation entry. show() runs on the main thread, serves the entry
 * at the persisted show index and then advances that index. Results reach an InterstitialListener
 * as onPresent, onClicked, onDismissed or onShowFail with a numeric code. Call fill() before
 * show() so the caches have something to serve.
 */
package com.prilatra;

import android.content.Context;
import android.text.TextUtils;

import com.prilatra.entity.strategy.Native;
import com.prilatra.video.FiVideo;
import com.prilatra.video.FiVideoListener;
import com.prilatra.video.FiVideoManager;
import com.prilatra.video.Result;

import java.util.HashMap;
import java.util.Map;

import unnamed.AdEvents;
import unnamed.AdUtils;
import unnamed.InterstitialCache;
import unnamed.MainThreadRunner;
import unnamed.PlacementConfig;
import unnamed.PrefsStore;
import unnamed.ShowPrefs;
import unnamed.BehaviorReporter;

public class Interstitial
{

    /**
     * Maps interstitial channel ids to the keys passed to getCacheForSpecifiedChannel; an id
     * missing from the map yields a null key. isSupported accepts exactly these ids.
     */
    public static final Map<String, String> channelAliases;

    static {
        channelAliases = new HashMap<>();
        channelAliases.put("gi", "admobis");   //admob
        channelAliases.put("ali", "alis");

        channelAliases.put("fi", "fbis");
        channelAliases.put("ii", "isis");

        channelAliases.put("di", "adxis");
        channelAliases.put("ui", "unityis");
        channelAliases.put("vi", "vungleis");
    }

    /**
     * Rotation of channel ids read from placement config and indexed through the show index kept
     * in ShowPrefs.
     */
    public String[] channelIds;
    public FiVideo video;
    public InterstitialListener listener;
    public Context context;
    public Native cachedAd;
    public int placementId;
    public FiNative nativeAd;
    /**
     * Decided once in the constructor; it can be true while video stays null, which happens when
     * the configured video id is not positive.
     */
    public volatile boolean videoEnabled;

    public Interstitial(Context context, int placementId) {
        this(context, placementId, 1);
    }

    public Interstitial(Context context, int placementId, int adCount) {
        // Only the application context is kept here, but FiNative receives the caller's context as
        // passed.
        this.context = context.getApplicationContext();
        this.placementId = placementId;
        this.nativeAd = new FiNative(context, placementId, adCount);
        this.nativeAd.setMobulaAdListener(this.nativeListener);

        int showVideo = PlacementConfig.getShowVideo(context, placementId);
        int videoType = PlacementConfig.getVideoType(context, placementId);
        boolean usingWifi = ShowPrefs.isWifiConnected(this.context);

        this.channelIds = PlacementConfig.getChannelIds(context, placementId);
        // Video is off when showVideo or videoType is 0, when type 1 has no wifi, or when type 2
        // has wifi. It is also off when the first channel id is empty, so channelIds must hold at
        // least one entry once those checks pass. For example, type 2 on mobile data passes, as
        // does any type above 2 on any network.
        if (showVideo == 0 || videoType == 0 ||
                videoType == 1 && !usingWifi) {
            videoEnabled = false;
        } else if (videoType == 2 && usingWifi) {
            videoEnabled = false;
        } else if (TextUtils.isEmpty(channelIds[0])) {
            videoEnabled = false;
        } else {

            videoEnabled = true;
            int videoId = PlacementConfig.getVideoId(context, placementId);
            if (videoId > 0) {
                video = FiVideoManager.getVideo(context, videoId);
                // Video start reports a show state and calls onPresent, close maps to onDismissed
                // and click to onClicked; end, playable, error and completion events are ignored.
                video.setListener(new FiVideoListener() {
                    @Override
                    public void onStart() {

                        AdEvents.reportShowState(Interstitial.this.context, Interstitial.this.placementId, "660");
                        if (listener != null) {
                            listener.onPresent();
                        }
                    }

                    @Override
                    public void onEnd(Result result) {

                    }

                    @Override
                    public void onClose() {
                        if (listener != null) {
                            listener.onDismissed();
                        }
                    }

                    @Override
                    public void onPlayable() {

                    }

                    @Override
                    public void onError(SfError error) {

                    }

                    @Override
                    public void onClick() {
                        if (listener != null) {
                            listener.onClicked();
                        }
                    }

                    @Override
                    public void onVideoCompleted() {

                    }
                });
            }
        }
    }

    /**
     * Load results and errors from the native path are dropped, so a failed preload only shows up
     * later as onShowFail from show().
     */
    public FiListener nativeListener = new FiListener() {
        @Override
        public void onLoaded(FiNative mobulaAdNative) {
            //no callback
        }

        @Override
        public void onError(FiNative mobulaAdNative, SfError error) {
            //no callback
        }

        @Override
        public void onDisplayed(FiNative mobulaAdNative) {
            if (Interstitial.this.listener != null) {
                listener.onPresent();
            }
        }

        @Override
        public void onClick(FiNative mobulaAdNative) {
            if (Interstitial.this.listener != null) {
                listener.onClicked();
            }
        }

        @Override
        public void onDismissed(FiNative mobulaAdNative) {
            if (Interstitial.this.listener != null) {
                listener.onDismissed();
            }
        }
    };


    /**
     * 销毁广告对象
     */
    public void destroy() {
        // Clears every entry of the cache returned by InterstitialCache.getInstance(), not only
        // this placement's, under a lock on that class.
        nativeAd.destroy();
        if (video != null) {
            video.clearListener();
        }
        InterstitialCache cache = InterstitialCache.getInstance();
        synchronized (InterstitialCache.class) {
            cache.entries.clear();
        }
        if (listener != null) {
            listener = null;
        }
    }

    /**
     * 拉广告
     */
    public void fill() {

        AdEvents.reportFillStart(context, placementId);

        // Uses the current rotation entry without advancing it; only show() advances. With
        // channelIds {"gv","gi"}, index 0 loads video and index 1 fills native ads.
        if (videoEnabled) {
            String channelId = nextChannelId();
            if (channelId.endsWith("v") &&
                    video != null) {

                // Counted under its own frequency key, separate from the key FiNative.load uses.
                PrefsStore.getInstance(context).recordAttempt("goaa_frequently_times");

                BehaviorReporter.reportHighLevelValue(context, channelId);

                AdEvents.reportFill(context, placementId, "905");

                video.load();
            } else {
                nativeAd.fill();
            }
        } else {
            nativeAd.fill();
        }
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * The start is reported on the calling thread; everything else runs later on the main thread.
     */
    public void show() {

        AdEvents.reportShowStart(context, placementId);

        MainThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                // Without a network it fails with 1000 and leaves the show index unchanged.
                if (!AdUtils.isNetworkAvailable(context)) {
                    AdEvents.reportShowState(context, placementId, "909");

                    if (listener != null) {
                        listener.onShowFail(1000);
                    }
                    return;
                }

                if (videoEnabled) {
                    //show ad by index
                    String channelId = nextChannelId();
                    String aid = channelAliases.get(channelId);

                    if (channelId.endsWith("v")) {
                        // Tries a video for this exact channel first, then any playable video, and
                        // otherwise fails with 1001.
                        if (video != null && video.isPlayable(channelId)) {

                            reportVideoEvent(channelId);
                            video.play(context, channelId);
                        } else if (video != null && video.isPlayable()) {

                            AdEvents.reportShowState(context, placementId, "647");
                            video.play(context);
                        } else {

                            AdEvents.reportShowState(context, placementId, "639");
                            if (listener != null) {
                                listener.onShowFail(1001);
                            }
                        }
                    } else if (channelId.endsWith("i")) {
                        // Takes a cached ad for this channel's key and shows it by registering a
                        // null view. Without one it falls back to any cached native ad.
                        cachedAd = nativeAd.getCacheForSpecifiedChannel(aid);
                        if (cachedAd != null) {
                            cachedAd.registerViewForInteraction(null);
                            cachedAd = null;
                        } else {
                            showCachedNative();
                        }
                    } else if (channelId.equalsIgnoreCase("n")) {

                        AdEvents.reportShowState(context, placementId, "622");

                        if (listener != null) {
                            listener.onShowFail(2001);
                        }
                    }
                    // Runs after every branch, including failures and ids matching none of the
                    // suffixes, which produce no listener call; so each show moves to the next
                    // entry.
                    ShowPrefs.setShowIndex(context, ShowPrefs.getShowIndex(context) + 1);
                } else {
                    showCachedNative();
                }

            }
        });

    }

    /**
     * Reports the channel key, then a show-state code chosen by video channel; other ids report
     * only the key.
     */
    private void reportVideoEvent(String channelId) {
        BehaviorReporter.reportHsvKey(context, channelId);
        switch (channelId) {
            case "gv":

                AdEvents.reportShowState(context, placementId, "601");
                break;
            case "fv":

                AdEvents.reportShowState(context, placementId, "634");
                break;
            case "uv":

                AdEvents.reportShowState(context, placementId, "603");
                break;
            case "iv":

                AdEvents.reportShowState(context, placementId, "635");
                break;
            case "av":

                AdEvents.reportShowState(context, placementId, "640");
                break;
            case "vv":

                AdEvents.reportShowState(context, placementId, "604");
                break;
        }
    }

    /**
     * Wraps an index past the end back to 0 and stores it, so a shortened rotation cannot read out
     * of bounds through a too-large index.
     */
    private String nextChannelId() {
        int index = ShowPrefs.getShowIndex(context);
        if (index > channelIds.length - 1) {
            index = 0;
            ShowPrefs.setShowIndex(context, index);
        }
        return channelIds[index];
    }


    /**
     * Takes any cached native ad. With none, it reports a code for fill states 0, 1 or 2 (no
     * report for other states) and fails with 1001. A cached ad whose channel type is outside the
     * listed set fails with 2001 instead of being shown.
     */
    private void showCachedNative() {
        Native ad = nativeAd.getCache();
        if (ad == null) {

            int fillState = PrefsStore.getInstance(context).getFillState(placementId);
            if (fillState == 0) {

                AdEvents.reportShowState(context, placementId, "600");
            } else if (fillState == 1) {

                AdEvents.reportShowState(context, placementId, "672");
            } else if (fillState == 2) {

                AdEvents.reportShowState(context, placementId, "673");
            }
            if (listener != null) {
                listener.onShowFail(1001);
            }
        } else {
            boolean showable = true;
            int adChannelType = ad.getAdChannelType();
            switch (adChannelType) {
                case FiNative.ChANNEL_TYPE_ADXIS:
                case FiNative.CHANNEL_TYPE_FBIS:
                case FiNative.CHANNEL_TYPE_ISIS:
                case FiNative.CHANNEL_TYPE_AMIS:
                case FiNative.CHANNEL_TYPE_ALIS:
                case FiNative.CHANNEL_TYPE_AM:
                case FiNative.CHANNEL_TYPE_AM1:
                case FiNative.CHANNEL_TYPE_AM_INSTALL:
                case FiNative.CHANNEL_TYPE_AM_CONTENT:

                case FiNative.ChANNEL_TYPE_PNIS:
                case FiNative.ChANNEL_TYPE_MULIS:
                case FiNative.ChANNEL_TYPE_UNITYIS:
                case FiNative.ChANNEL_TYPE_VUNGLEIS:
                    break;
                default:
                    showable = false;
                    break;
            }

            if (showable) {
                // A null view is registered; for these channel types that call is what displays
                // the ad.
                ad.registerViewForInteraction(null);
            } else {

                AdEvents.reportShowState(context, placementId, "650");
                if (listener != null) {
                    listener.onShowFail(2001);
                }
            }
        }
    }

    /**
     * Only ids in channelAliases count, so video ids ending in "v" return false.
     */
    public static boolean isSupported(String channel) {
        return channelAliases.containsKey(channel);
    }


}
