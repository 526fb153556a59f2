/*
 * Process-wide coordinator that keeps one VideoAdQueue per slot, caches one loader per slot and
 * channel, and passes loader results to the slot's listener. Loaders report through
 * managerHandler, and handleMessage runs on the "vcMgr-m" thread. There, code 3 enqueues a ready
 * ad, 256 checks whether an ad is playable, and the other codes update the slot's playing channel
 * and call the listener. Message 11 on callbackHandler is handled on "vcMgr-r" and starts the
 * listed loaders. init must set the application context before preloadChannels can create any
 * loader.
 */
package com.prilatra.ads;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.SparseArray;

import com.prilatra.SfError;
import com.prilatra.video.Result;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 视频缓存管理器：在后台线程上维护各广告位的视频队列并分发广告事件
 */
public class VideoCacheManager extends Observable implements Handler.Callback {
    public static final String TAG = VideoCacheManager.class.getSimpleName();

    /**
     * One listener per slot; handleMessage ignores every message for a slot that has none.
     */
    public SparseArray<AdEventListener> listeners;

    public Map<String, VideoAdLoader<VideoAd>> loaders;

    /**
     * The channel currently playing on each slot. Code 1 sets it and codes 5, 2 and 7 clear it;
     * while it is set, codes 256 and 4 do not reach the listener.
     */
    public SparseArray<String> channelNames;

    //收到开始加载消息时启动对应渠道的加载器
    public Handler.Callback workerCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Message 11 starts the slot's loaders for each channel listed in the payload.
            if (11 == msg.what) {
                // Pending 11 messages for any slot are discarded when this one is handled.
                callbackHandler.removeMessages(11);
                StatusResult res = (StatusResult) msg.obj;
                List<String> channels = (List<String>) res.payload;
                VideoAdLoader<VideoAd> loader;
                int slotId = res.slotId;
                for (String name : channels) {
                    // A channel with no cached loader, for example one the factory could not
                    // create, is skipped.
                    loader = loaders.get(makeKey(slotId, name));
                    if (loader != null) loader.startLoad();
                }
            }
            return false;
        }
    };

    public final Handler callbackHandler;
    public final Handler managerHandler;
    public Context appContext;
    public final SparseArray<VideoAdQueue> queues;
    public static VideoCacheManager instance = null;

    /**
     * getInstance
     */
    public static VideoCacheManager getInstance() {
        // Created lazily under the class lock; the constructor starts two background threads.
        if (instance == null) {
            synchronized (VideoCacheManager.class) {
                if (instance == null) {
                    instance = new VideoCacheManager();
                }
            }
        }
        return instance;
    }

    public VideoCacheManager() {
        channelNames = new SparseArray<>();
        loaders = new ConcurrentHashMap<>();
        listeners = new SparseArray<>();

        //创建Worker Thread的消息机制处理，主要用两个
        HandlerThread manHt = new HandlerThread("vcMgr-m", 10);
        HandlerThread cbHt = new HandlerThread("vcMgr-r", 10);
        manHt.start();
        cbHt.start();
        // The manager is its own callback, so messages sent to managerHandler run handleMessage
        // below on "vcMgr-m".
        managerHandler = new Handler(manHt.getLooper(), this);
        queues = new SparseArray<>();
        callbackHandler = new Handler(cbHt.getLooper(), workerCallback);
    }

    private boolean hasChannel(int slotId) {
        // True while a channel is recorded as playing for the slot.
        return channelNames.get(slotId) != null;
    }

    public static String makeKey(int slotId, String name) {
        return buildKey(slotId, name);
    }

    public static String buildKey(int slotId, String name) {
        // For example, slot 5 and "unity" give "unity:5".
        return name + ":" + slotId;
    }

    //投递结果
    public static void postEvent(int slotId, String name) {
        // The event id is offset by the slot, so slot 3 dispatches event 244, passing the channel
        // name and the slot.
        EventCenter.instance.dispatch(slotId + 241, name, slotId);
    }

    public final VideoAdQueue getQueue(int slotId) {
        // Created and stored on first request, so every caller for a slot shares one queue bound
        // to managerHandler.
        VideoAdQueue que = queues.get(slotId);
        if (que == null) {
            que = new VideoAdQueue(slotId, managerHandler);
            queues.put(slotId, que);
        }
        return que;
    }

    public static Map getLoaders(VideoCacheManager videoCacheManager) {
        return videoCacheManager.loaders;
    }

    public static Handler getCallbackHandler(VideoCacheManager videoCacheManager) {
        return videoCacheManager.callbackHandler;
    }

    public final int getCount(int slotId, String name) {
        return getQueue(slotId).count(name);
    }

    public final long preloadChannels(int slotId, List<String> names) {
        // Returns 0 and prepares nothing when init has not run or no names are given.
        if (appContext == null ||
                names == null || names.size() == 0 || loaders == null) {
            return 0;
        }
        String key;
        VideoAdLoader<VideoAd> loader;
        long checkTime = 0;
        int index = 0;
        for (String name : names) {
            key = buildKey(slotId, name);
            loader = loaders.get(key);
            if (loader == null) {
                // The factory returns null for unknown vendors or a missing SDK; such channels are
                // not cached and get no delay.
                loader = VideoLoaderFactory.createLoader(slotId, name, appContext);
                if (loader != null) {
                    loaders.put(key, loader);
                }
            }
            if (loader != null) {
                // Each usable loader starts 2 s after the previous one and gets its position:
                // three loaders get 0, 2000 and 4000 ms, and the method returns 6000.
                checkTime += 2000L;
                loader.startDelay = (checkTime - 2000L);
                loader.index = index++;

            }
        }
        return checkTime;
    }

    public final VideoAd pollAd(int slotId, List<String> names) {
        return getQueue(slotId).poll(names);
    }

    public final void setListener(int slotId, AdEventListener listener) {
        if (listener != null) {
            // A null listener is ignored, so any earlier listener for the slot stays in place.
            listeners.put(slotId, listener);
        }
    }

    public final void checkChannel(int slotId, String name) {
        VideoAdQueue que = getQueue(slotId);
        // Purges invalid ads and posts the slot event only when the channel ends up empty.
        if (que.purgeExpired(name)) {
            postEvent(slotId, name);
        }
    }

    //为该广告位的各渠道加载器应用本地缓存的配置
    public final void updateConfigs(int slotId, List<String> names) {
        VideoAdLoader<VideoAd> loader;
        VideoConfig config;
        for (String name : names) {
            loader = loaders.get(buildKey(slotId, name));
            if (loader != null) {
                // Read from preferences again for each loader, so each loader gets its own
                // VideoConfig object.
                config = VideoConfig.loadFromStorage(slotId);
                loader.applyConfig(appContext, config);
            }
        }
    }

    public final void init(Context c) {
        if (this.appContext == null) {
            // Only the first context is kept; later calls have no effect.
            this.appContext = c.getApplicationContext();
        }
    }

    /**
     * main message handler
     *
     * @param msg
     */
    @Override
    public boolean handleMessage(Message msg) {
        int code = msg.what;
        StatusResult result;
        result = (StatusResult) msg.obj;
        // Messages whose object is not a StatusResult carry nothing to route and are ignored.
        if (result == null) return false;

        String name = result.channel;
        AdEventListener listener;
        int slotId = result.slotId;
        Object payload;
        VideoAdQueue que = getQueue(slotId);
        VideoAd ad;
        Result res;
        LinkedList<VideoAd> ads;
        String key;

        payload = result.payload;
        listener = listeners.get(slotId);
        if (listener == null) {
            return false;
        }
        switch (code) {
            case 256:
                // A check tells the listener an ad is playable only when no channel is playing on
                // the slot.
                if (!hasChannel(slotId)) {
                    listener.onAdPlayable();
                }
                break;
            case 3:
                ad = (VideoAd) payload;
                if (ad == null || ad == null) {
                    break;
                }
                // The ad's cache key selects its channel list, and the list is created when the
                // key is first seen.
                key = ad.getCacheKey();//渠道名称

                //插入队列
                ads = que.queues.get(key);
                if (ads == null) {
                    ads = new LinkedList<>();
                    que.queues.put(key, ads);
                }
                synchronized (ads) {
                    ads.add(ad);
                }
                que.totalCount += 1;
                // Only while the slot's count is 1 or 2 does an added ad post a check; for
                // example, the third ad posts none.
                if (que.totalCount <= 2) {
                    que.requestCheck(ad.getCacheKey());
                }

                break;
            case 1:
                // Recording the playing channel holds back checks and failure reports until
                // playback ends.
                channelNames.put(slotId, name);
                listener.onAdStarted();
                break;
            case 5:
                channelNames.remove(slotId);
                listener.onAdRewarded();
                break;
            case 2:
                channelNames.remove(slotId);
                res = (Result) payload;
                listener.onAdComplete(res);
                // After completion, unavailable ads are purged; if a channel still has ads, a
                // check is posted so the listener can learn another ad is playable.
                que.purgeAll(true);
                break;
            case 6:
                listener.onAdClicked();
                break;
            case 4:
                // A failure reaches the listener only when nothing is playing and every channel is
                // empty after purging; a payload that is not an SfError is reported as NO_FILL.
                if (!hasChannel(slotId) && !que.purgeAll(false)) {
                    listener.onAdFailed(payload instanceof SfError ? (SfError) payload : SfError.NO_FILL);
                }
                break;
            case 7:
                channelNames.remove(slotId);
                listener.onAdClosed();
                que.purgeAll(true);
                break;
            default:
                break;
        }
        return false;
    }

    public final VideoAd peekAd(int slotId, List<String> names) {
        return getQueue(slotId).peek(names);
    }

}
