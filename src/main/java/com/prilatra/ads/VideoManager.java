/*
 * Exposes one video zone to the app: it tracks whether the cache holds a playable ad, picks which
 * network to show, and sends ad events to registered listeners. The AdNetworkInitializer built in
 * the constructor receives the callback field. Its onAdPlayable sets playable and play clears it,
 * so isPlayable stays false between a show and the next onAdPlayable. Ads are peeked and polled
 * from the shared VideoCacheManager by the initializer's placement and network list. Short network
 * codes in rainbowPriority are mapped to full names through networkAliases, and listener events
 * are delivered on the main thread.
 */
package com.prilatra.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.prilatra.SfError;
import com.prilatra.video.FiVideo;
import com.prilatra.video.FiVideoListener;
import com.prilatra.video.FiVideoSDK;
import com.prilatra.video.Result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class VideoManager implements FiVideo {

    public static final String TAG = "do";

    /**
     * Short network codes used in priority lists, mapped to the names that resolveNetwork passes
     * to the cache.
     */
    public static final Map<String, String> networkAliases = new HashMap<>();

    static {
        networkAliases.put("gv", "admobv");
        networkAliases.put("av", "applovinvideo");
        networkAliases.put("fv", "facebook");
        networkAliases.put("dv", "download");
        networkAliases.put("iv", "ironsource");
        networkAliases.put("uv", "unity");
        networkAliases.put("vv", "vungle");
    }
    /**
     * Short codes in the order play rotates through; null until setRainbowPriority receives a
     * non-empty list.
     */
    public List<String> rainbowPriority;
    public final Context context;
    public final Handler mainHandler;
    public final int zoneId;
    /**
     * Registered listeners; addListener refuses duplicates and null.
     */
    public final List<FiVideoListener> listeners = new LinkedList<>();
    public final AdNetworkInitializer loader;
    /**
     * Gate checked by isPlayable for every network except N.
     */
    public boolean playable = false;

    /**
     * Maps a short code to its network name: null stays null and N stays N. For example av becomes
     * applovinvideo, while a value with no alias, such as unity, comes back unchanged, so full
     * names pass through.
     */
    public static String resolveNetwork(String network) {
        if (network == null) {
            return null;
        } else if ("N".equals(network)) {
            return "N";
        }

        String name = networkAliases.get(network);
        return TextUtils.isEmpty(name) ? network : name;
    }

    public VideoManager(Context context, int zoneId) {
        this.zoneId = zoneId;
        this.context = context;
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Instance field initializers run before this body, so callback is already set when it is
        // handed to the initializer.
        this.loader = new AdNetworkInitializer(context, zoneId, callback);
    }

    @Override
    public final void setRainbowPriority(List<String> priority) {
        // A null or empty list keeps the previous priority.
        if (priority == null) {
            return;
        } else if (priority.isEmpty()) {
            return;
        }
        if (this.rainbowPriority == null) {
            this.rainbowPriority = new ArrayList<>();
        }
        this.rainbowPriority.clear();
        for (String net : priority) {
            // Entries are kept as short codes and only when networkAliases has them, e.g. [av, xx,
            // uv] is stored as [av, uv].
            String priorityNet = networkAliases.get(net);
            if (!TextUtils.isEmpty(priorityNet)) {
                this.rainbowPriority.add(net);
            }
        }
    }

    @Override
    public final void setListener(FiVideoListener listener) {
        // Replaces all listeners with this one, or with none when it is null.
        listeners.clear();
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public final void addListener(FiVideoListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public final void removeListener(FiVideoListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public final void clearListener() {
        DebugLog.debug(zoneId + " clearListener");
        listeners.clear();
    }

    @Override
    public final void load() {
        VideoCacheManager cacheManager = VideoCacheManager.getInstance();
        // Applies the stored config to each of this placement's network loaders that is not ready
        // yet, then purges the placement's queue.
        List<String> networks = loader.networks;
        int loaderZoneId = loader.placementId;
        for (String network : networks) {
            VideoAdLoader<VideoAd> adLoader = cacheManager.loaders.get(VideoCacheManager.makeKey(loaderZoneId, network));
            if (adLoader != null && !adLoader.isReady()) {
                VideoConfig config = VideoConfig.loadFromStorage(loaderZoneId);
                adLoader.applyConfig(cacheManager.appContext, config);
            }
        }
        // The boolean returned by purgeAll decides whether message 11 with a StatusResult for this
        // placement is sent.
        if (!cacheManager.getQueue(loader.placementId).purgeAll(true)) {
            cacheManager.callbackHandler.obtainMessage(11, new StatusResult(loader.placementId, null, loader.networks)).sendToTarget();
        }
    }

    /**
     * Rotation index into rainbowPriority; it advances only when the chosen network was playable,
     * so an unready network is tried again on the next call.
     */
    public int playIndex = 0;

    @Override
    public final void play(Context context) {
        if (rainbowPriority != null && !rainbowPriority.isEmpty()) {
            // Round robin by modulo, e.g. with [av, uv] the indexes 0, 1 and 2 pick av, uv and av.
            String network = rainbowPriority.get(playIndex % rainbowPriority.size());
            if (network == null) {
                play(context, null);
                return;
            } else if ("N".equals(network)) {
                AdEventLogger.logRenderChannel(zoneId, "N");
                return;
            } else if (isPlayable(network)) {
                playIndex++;
                // play(context, network) reports the show once it has an ad.
                play(context, network);
                AdEventLogger.logRenderChannel(zoneId, network);
            }
        }
        // Falls back to the zone's whole network list when the chosen network is not playable;
        // after a show above, this call returns at once because play cleared playable.
        play(context, null);
    }

    @Override
    public final void play(Context context, String network) {
        // Nothing is shown unless the zone as a whole is playable.
        if (!isPlayable(null)) {
            return;
        }

        VideoAd videoAd;
        if (network != null && isPlayable(network)) {
            if (network.equals("N")) {
                return;
            }
            // A named network polls only its resolved name, e.g. uv polls unity; otherwise the
            // initializer's list is searched.
            videoAd = VideoCacheManager.getInstance().pollAd(loader.placementId, Arrays.asList(resolveNetwork(network)));
        } else {
            videoAd = VideoCacheManager.getInstance().pollAd(loader.placementId, loader.networks);
        }

        if (videoAd != null) {
            FiVideoSDK.Callback sdkCallback = VideoSdkGlobals.callback;
            // An exception from the app callback is caught so that the ad's load call still runs.
            if (sdkCallback != null) {
                try {
                    sdkCallback.onStartShow();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Starts the ad with the zone id; for DownloadVideoAdapter this launches the
            // full-screen activity when the ad is valid.
            videoAd.load(context, zoneId);
        }

        // The flag is cleared even when no ad was found. Only onAdPlayable sets it again.
        playable = false;
    }

    @Override
    public final boolean isPlayable() {
        return isPlayable(null);
    }

    @Override
    public final boolean isPlayable(String network) {
        // N needs no ad and is playable even before onAdPlayable.
        if ("N".equals(network)) {
            return true;
        } else if (!playable) {
            return false;
        }

        VideoAd videoAd;
        if (network != null) {
            videoAd = VideoCacheManager.getInstance().peekAd(loader.placementId, Arrays.asList(resolveNetwork(network)));
        } else {
            videoAd = VideoCacheManager.getInstance().peekAd(loader.placementId, loader.networks);
        }

        // An ad that is found but no longer valid, e.g. a download whose cached file is gone, is
        // reported to checkChannel by its cache key and counts as not playable.
        if (videoAd != null) {
            if (videoAd.isValid()) {
                return true;
            }
            VideoCacheManager.getInstance().checkChannel(zoneId, videoAd.getCacheKey());
        }

        return false;
    }

    @Override
    public final boolean isRainbowPriority(String network) {
        // True only for the seven short codes, not for full names or N.
        return networkAliases.keySet().contains(network);
    }

    /**
     * Events from the initializer. Each handler checks the listener count before posting to the
     * main thread and again inside the Runnable, since the list may change in between. Each
     * handler iterates a snapshot array, so a listener can add or remove listeners while it is
     * being called.
     */
    public AdEventListener callback = new AdEventListener() {

        @Override
        public void onAdClosed() {
            DebugLog.debug(zoneId + " onClose " + listeners.size());
            if (listeners.size() > 0) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listeners.size() > 0) {
                            FiVideoListener[] snapshot = new FiVideoListener[listeners.size()];
                            listeners.toArray(snapshot);
                            for (final FiVideoListener listener : snapshot) {
                                if (listener != null) {
                                    listener.onClose();
                                }
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onAdClicked() {
            DebugLog.debug(zoneId + " onClick " + listeners.size());
            if (listeners.size() > 0) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listeners.size() > 0) {
                            FiVideoListener[] snapshot = new FiVideoListener[listeners.size()];
                            listeners.toArray(snapshot);
                            for (final FiVideoListener listener : snapshot) {
                                if (listener != null) {
                                    listener.onClick();
                                }
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onAdComplete(final Result result) {
            DebugLog.debug(zoneId + " onEnd invoke " + result + ", " + listeners.size());
            if (listeners.size() > 0) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listeners.size() > 0) {
                            FiVideoListener[] snapshot = new FiVideoListener[listeners.size()];
                            listeners.toArray(snapshot);
                            for (final FiVideoListener listener : snapshot) {
                                if (listener != null) {
                                    listener.onEnd(result);
                                }
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onAdFailed(final SfError error) {
            DebugLog.debug(zoneId + " onError " + listeners.size());
            if (listeners.size() > 0) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listeners.size() > 0) {
                            FiVideoListener[] snapshot = new FiVideoListener[listeners.size()];
                            listeners.toArray(snapshot);
                            for (final FiVideoListener listener : snapshot) {
                                if (listener != null) {
                                    listener.onError(error);
                                }
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onAdPlayable() {
            // Set before posting, so isPlayable can return true at once even with no listeners.
            playable = true;
            DebugLog.debug(zoneId + " onPlayable " + listeners.size());
            if (listeners.size() > 0) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listeners.size() > 0) {
                            FiVideoListener[] snapshot = new FiVideoListener[listeners.size()];
                            listeners.toArray(snapshot);
                            for (final FiVideoListener listener : snapshot) {
                                if (listener != null) {
                                    listener.onPlayable();
                                }
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onAdRewarded() {
            DebugLog.debug(zoneId + " onVideoCompleted " + listeners.size());
            if (listeners.size() > 0) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listeners.size() > 0) {
                            FiVideoListener[] snapshot = new FiVideoListener[listeners.size()];
                            listeners.toArray(snapshot);
                            for (final FiVideoListener listener : snapshot) {
                                if (listener != null) {
                                    listener.onVideoCompleted();
                                }
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onAdStarted() {
            DebugLog.debug(zoneId + " onStart " + listeners.size());
            if (listeners.size() > 0) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listeners.size() > 0) {
                            FiVideoListener[] snapshot = new FiVideoListener[listeners.size()];
                            listeners.toArray(snapshot);
                            for (final FiVideoListener listener : snapshot) {
                                if (listener != null) {
                                    listener.onStart();
                                }
                            }
                        }
                    }
                });
            }
        }
    };
}
