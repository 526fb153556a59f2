/*
 * Fetches a batch of native video ads for one slot, caches their videos one at a time and hands
 * each cached ad to the caller through sendResult. A load request (message 10) runs on a private
 * HandlerThread and calls the data source. The listener keeps up to ten ads that have a video
 * controller and posts MSG_UNIQ, which marks already-cached videos ready and queues the rest.
 * processPendingQueue downloads the queue head only when no download is running and the network
 * gate allows it; otherwise it waits for event 8 or 9 to resume. Playback events, coded as slotId
 * plus a fixed offset, update item state, report results and ask for a new batch when this one
 * runs low.
 */
package com.prilatra.ads;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.prilatra.SfError;
import com.prilatra.entity.strategy.Native;
import com.prilatra.list.ListArrivalListener;
import com.prilatra.video.FiVideoSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Serves as its own Handler.Callback for the download thread and as its own EventCenter listener;
 * applyConfig does the listener registration.
 */
public class VideoCacheLoader extends VideoAdLoader<VideoAd> implements Handler.Callback, EventCenter.EventListener {
    /**
     * scheduleRequest and the handleMessage switch use the literal 10 for this same message, so
     * removeMessages(MSG_LOAD) also cancels delayed retry requests.
     */
    private static final int MSG_LOAD = 10;
    /**
     * Sorts a freshly loaded batch into ads that are already cached and ads still to download.
     */
    private static final int MSG_UNIQ = 152;
    public static final String TAG = VideoCacheLoader.class.getSimpleName();
    public final Handler handler;
    /**
     * Items whose videos still need caching. processPendingQueue takes the head, and
     * downloadIfAllowed puts a gated retry back at index 0.
     */
    public final List<NativeAdData> pendingQueue;
    /**
     * The current batch, at most ten items. It is cleared and refilled under the itemsById lock
     * each time a batch arrives.
     */
    public final List<NativeAdData> allItems;
    /**
     * Items by unique key, mirrored into ChannelRegistry. A new batch adds to it without clearing
     * it, and RAD events remove entries.
     */
    public final Map<String, NativeAdData> itemsById;
    public ListArrivalListener loadListener;
    /**
     * Batch-load retries since the last usable batch; handleLoadFailure compares it with
     * maxRetries().
     */
    public int noAdRetryCount = 0;
    /**
     * startedCount and failedCount count batch items that started playing or failed for good. With
     * allItems.size() they give how many items are still waiting.
     */
    public int startedCount;
    public int failedCount;
    /**
     * resumeOnWifi, resumeOnNetwork and pendingCacheResume record which of events 8 and 9 should
     * restart queue work or a load; each is cleared when its event is handled.
     */
    public boolean resumeOnWifi;
    public boolean resumeOnNetwork;
    public boolean pendingCacheResume;
    /**
     * True from a loadList call until the listener answers. While set, load messages are skipped
     * and applyConfig does not register listeners.
     */
    public boolean loading;
    /**
     * The item being downloaded, or null. A new download starts only while it is null, so one
     * video downloads at a time.
     */
    public NativeAdData downloadingItem;
    /**
     * Counts failures that left the queue empty with at most one ad ready. A success resets it,
     * and retry requests stop once it reaches 10.
     */
    public int downloadErrorRetryCount;

    public VideoCacheLoader(Context context, int slotIndex) {
        super(context, slotIndex, "download");
        // The lists are synchronized and the map concurrent, so each single call is atomic;
        // multi-step scans and rebuilds also lock itemsById.
        pendingQueue = Collections.synchronizedList(new LinkedList<NativeAdData>());
        itemsById = new ConcurrentHashMap<>();
        startedCount = 0;
        failedCount = 0;
        resumeOnWifi = false;
        resumeOnNetwork = false;
        pendingCacheResume = false;
        allItems = Collections.synchronizedList(new LinkedList<NativeAdData>());
        // Receives each loadList result. A non-empty usable batch replaces the current one and
        // posts MSG_UNIQ; anything else goes to handleLoadFailure.
        loadListener = new ListArrivalListener() {
            @Override
            public final void onLoaded(List<Native> natives) {
                // Cleared first so that a retry request from the failure path is not skipped by
                // the loading check in handleMessage.
                clearLoadingFlag(VideoCacheLoader.this);
                if (natives == null || natives.size() <= 0) {
                    handleLoadFailure(VideoCacheLoader.this, null);
                    return;
                }

                // Only natives with a video controller survive, so a non-empty response can still
                // yield nothing and fail below.
                List<NativeAdData> wrapped = wrapNatives(VideoCacheLoader.this, natives);
                int totalItems = wrapped.size();
                // Caps the batch at ten. For example, 14 usable ads keep the first 10, and 6 keep
                // all 6.
                int pickCount = 10 > totalItems ? totalItems : 10;

                if (totalItems <= 0) {
                    handleLoadFailure(VideoCacheLoader.this, null);
                    return;
                }

                // Rebuilt under the same lock that MSG_UNIQ scans with. The counters are reset
                // because they describe the batch just replaced.
                synchronized (getItemsById(VideoCacheLoader.this)) {
                    getAllItems(VideoCacheLoader.this).clear();
                    resetStartedCount(VideoCacheLoader.this);
                    resetFailedCount(VideoCacheLoader.this);
                    resetNoAdRetryCount(VideoCacheLoader.this);

                    for (int idx = 0; idx < pickCount; idx++) {
                        NativeAdData item = wrapped.get(idx);
                        getItemsById(VideoCacheLoader.this).put(item.getUniqueKey(), item);
                        ChannelRegistry.getInstance().channels.put(item.getUniqueKey(), item);
                        getAllItems(VideoCacheLoader.this).add(item);
                    }
                }

                // Now that a batch is in hand, drops any pending or delayed load request (they
                // share what 10), then sorts the batch on the handler thread.
                getHandler(VideoCacheLoader.this).removeMessages(MSG_LOAD);
                getHandler(VideoCacheLoader.this).sendEmptyMessage(MSG_UNIQ);
            }

            @Override
            public final void onError(SfError error) {
                clearLoadingFlag(VideoCacheLoader.this);
                Log.w("AD_LOAD_ERROR", getSlotIdForFailure(VideoCacheLoader.this) + "->" + error.getErrorCode()
                    + " ---> sf load error:" + error.getErrorMessage());
                // Takes the same retry path as an empty batch, but a final failure reports this
                // error instead of the generic 1001 one.
                handleLoadFailure(VideoCacheLoader.this, error);
            }
        };

        // Every handler message runs in order on this dedicated thread, away from the thread that
        // calls startLoad.
        HandlerThread thread = new HandlerThread("dlVideo:" + slotIndex);
        thread.start();
        handler = new Handler(thread.getLooper(), this);
    }

    @Override
    public final void scheduleLoad(long delayMs) {
    }

    @Override
    public final void startLoad() {
        // handleMessage skips this request if a load is already running.
        handler.sendEmptyMessage(MSG_LOAD);
    }

    @Override
    public final void applyConfig(Context context, VideoConfig config) {
        // A null config keeps the current one.
        if (config != null) {
            this.config = config;
            this.config.needsConnectEvi("download");
        }

        // Registers the three slot-offset listeners once; ready stays true afterwards, so later
        // calls only update the config.
        if (!ready && !loading) {
            // Registered codes are slotId plus an offset, so each loader hears only its own slot's
            // codes; onEvent subtracts slotId to get the offset back.
            EventCenter.instance.addListener(slotId + 65281, this);
            EventCenter.instance.addListener(slotId + 1048563, this);
            EventCenter.instance.addListener(slotId + 241, this);
            ready = true;
        }
    }

    @Override
    public final boolean onEvent(int eventCode, String eventName, Object payload) {
        // Codes 8 and 9 are shared, not offset by slotId. Code 8 carries connectivity names, and 9
        // resumes a download deferred under a default config.
        switch (eventCode) {
            case 8:
                if ("CW_AVAILABLE".equals(eventName)) {
                    if (resumeOnWifi) {
                        resumeOnWifi = false;
                        processPendingQueue();
                    }
                } else if ("CN_AVAILABLE".equals(eventName) && resumeOnNetwork) {
                    resumeOnNetwork = false;
                    // Reruns the load that handleMessage postponed for lack of a network.
                    scheduleRequest(0L, "network coming");
                }
                break;

            case 9:
                if (pendingCacheResume) {
                    pendingCacheResume = false;
                    processPendingQueue();
                }
                break;

            default:
                // Slot-specific events are registered as slotId + offset
                NativeAdData adItem;
                int offset;
                int slotOfPayload;
                adItem = null;
                // Offset 241 asks for another batch, 65281 carries a NativeAdData with lifecycle
                // names, and 1048563 carries EventData for reporting only.
                offset = eventCode - slotId;
                if (offset != 241) {
                    if (offset != 65281) {
                        if (offset == 1048563) {
                            if (payload == null) {
                                break;
                            }
                            EventCenter.EventData eventData = (EventCenter.EventData) payload;
                            adItem = (NativeAdData) eventData.payload;
                            if (adItem == null) {
                                break;
                            } else if (adItem.index != slotId) {
                                break;
                            } else {
                                // Each name maps to a fixed logDownloadEvent type: RVS 1, PKP 100
                                // to 102, RVE 2, RVCC 3 and RVR 4.
                                if ("RVS".equals(eventName)) {
                                    reportAdEvent(1, adItem, eventData.muted, eventData.portrait);
                                }
                                if ("PKP".equals(eventName)) {
                                    // The threshold is counted in quarter steps. For example, 0.25
                                    // maps to 100, 0.5 to 101, and anything else, such as 0.75, to
                                    // 102.
                                    slotOfPayload = Math.round(eventData.threshold / 0.25F);
                                    int progressType = 102;
                                    if (slotOfPayload == 1) {
                                        progressType = 100;
                                    } else if (slotOfPayload == 2) {
                                        progressType = 101;
                                    }
                                    reportAdEvent(progressType, adItem, eventData.muted, eventData.portrait);
                                }
                                if ("RVE".equals(eventName)) {
                                    reportAdEvent(2, adItem, eventData.muted, eventData.portrait);
                                }
                                if ("RVCC".equals(eventName)) {
                                    reportAdEvent(3, adItem, eventData.muted, eventData.portrait);
                                }
                                if ("RVR".equals(eventName)) {
                                    reportAdEvent(4, adItem, eventData.muted, eventData.portrait);
                                }
                            }
                        }
                    } else {
                        NativeAdData adData = (NativeAdData) payload;
                        // Only items belonging to this slot are handled.
                        if (adData.index != slotId) {
                            break;
                        }

                        if ("RAC".equals(eventName)) {
                            sendResult(1, null);
                        }

                        if ("RVS".equals(eventName)) {
                            // With fewer than three ads ready, caching goes on while this ad
                            // plays.
                            int currentCount = VideoCacheManager.getInstance().getCount(slotId, "download");
                            if (currentCount < 3) {
                                processPendingQueue();
                            }
                            NativeAdData current = itemsById.get(adData.getUniqueKey());
                            if (current != null) {
                                current.choiceType = NativeAdData.ChoiceType.TYPE_4;
                            }

                            startedCount = startedCount + 1;
                            // Counts items neither started nor failed. For example, 10 items with
                            // 6 started and 4 failed give 0, which asks for a new batch.
                            int startWaiting = allItems.size() - startedCount - failedCount;
                            // && binds before ||, so a batch is requested either when nothing is
                            // ready and nothing is downloading, or when no batch items are left
                            // waiting.
                            if (currentCount <= 0 && downloadingItem == null || startWaiting <= 0) {
                                scheduleRequest(0L, slotId
                                    + "->triggerRequestAd by start event, remain count->" + startWaiting
                                    + ",readyCount->" + currentCount + ",downloading:" + (downloadingItem != null));
                            }
                        }

                        if ("RVE".equals(eventName)) {
                            NativeAdData current = itemsById.get(adData.getUniqueKey());
                            if (current != null) {
                                current.choiceType = NativeAdData.ChoiceType.TYPE_5;
                            }
                            sendResult(5, null);
                        }

                        if ("RVC".equals(eventName)) {
                            NativeAdData current = itemsById.get(adData.getUniqueKey());
                            if (current != null) {
                                current.hasVideo = true;
                            }
                            // Marks the item as having video and tells the client callback;
                            // exceptions from the callback are caught so that result 6 is still
                            // sent.
                            FiVideoSDK.Callback callback = VideoSdkGlobals.callback;
                            if (callback != null) {
                                try {
                                    callback.onClick(slotId, "download");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            sendResult(6, null);
                        }

                        if ("RAD".equals(eventName)) {
                            // Removes the item from both lookup maps; allItems keeps it.
                            String key = adData.getUniqueKey();
                            NativeAdData current = itemsById.get(key);
                            if (current != null) {
                                itemsById.remove(key);
                                ChannelRegistry.getInstance().channels.remove(key);
                            }
                            sendResult(7, null);
                        }
                    }
                } else {
                    if (!"download".equals(eventName)) {
                        break;
                    }
                    // The payload for 241 is an Integer slot id, and the request fires only for
                    // this slot.
                    slotOfPayload = ((Integer) payload).intValue();
                    if (slotOfPayload != slotId) {
                        break;
                    }
                    scheduleRequest(1000L, slotId + "->cache empty , trigger next");
                }
                break;
        }

        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 10:
                // Drops any other queued or delayed load messages, so several requests collapse
                // into this one.
                handler.removeMessages(MSG_LOAD);
                if (loading) { break;
                }
                // Without a network it retries in 30 seconds and also arms a restart on event 8
                // with CN_AVAILABLE.
                if (!NetworkUtils.isNetworkAvailable(appContext)) { handler.sendEmptyMessageDelayed(MSG_LOAD, 30000L); resumeOnNetwork = true; EventCenter.instance.addListener(8, this);
                    break;
                }
                Object mediationSource = msg.obj;
                // Set before the call, so requests that arrive before the listener answers are
                // skipped.
                loading = true;
                VideoSdkGlobals.dataSource.loadList(appContext, slotId, loadListener);
                break;

            case MSG_UNIQ:
                handler.removeMessages(MSG_UNIQ);
                if (allItems == null || allItems.size() <= 0) {
                    break;
                }

                int precachedCount = 0;
                // The scan holds the lock the batch is rebuilt under, so a new batch can't clear
                // the list in mid-scan.
                synchronized (itemsById) {
                    for (NativeAdData item : allItems) {
                        // Only items still at TYPE_1 are sorted; downloading (TYPE_2) and ready
                        // (TYPE_3) items are skipped.
                        if (item.choiceType == NativeAdData.ChoiceType.TYPE_1) {
                            // A non-empty key means the video is already in the download cache, so
                            // the item is ready without a download.
                            String cachedKey = CacheDownloader.getInstance().findCachedKey(item.videoUrl);
                            if (!TextUtils.isEmpty(cachedKey)) {
                                item.extra = cachedKey;
                                item.choiceType = NativeAdData.ChoiceType.TYPE_3;
                                dispatchReadyEvent(item);
                                precachedCount++;
                            } else {
                                // Not cached yet, so it is queued in batch order.
                                pendingQueue.add(item);
                            }
                        }
                    }
                }

                // Downloads start here only when at most three ads were already cached. For
                // example, 5 cached items leave the queue until a playback event drives it.
                if (precachedCount <= 3) {
                    processPendingQueue();
                }
                break;

            default:
                break;
        }

        return false;
    }

    /**
     * The booleans are sent as 1 or 0.
     */
    private void reportAdEvent(int eventType, NativeAdData item, boolean muted, boolean portrait) {
        String videoId = item.videoId;
        long adId = item.adId;
        int muteFlag = muted ? 1 : 0;
        int portraitFlag = portrait ? 1 : 0;
        AdEventLogger.logDownloadEvent(appContext, slotId, eventType, videoId, adId, muteFlag, portraitFlag);
    }

    /**
     * Uses what 10, so the request goes through the same load path and duplicate dropping as
     * startLoad; the reason travels as msg.obj.
     */
    private void scheduleRequest(long delayMs, String reason) {
        Handler targetHandler = handler;
        Message msg = handler.obtainMessage(10, reason);
        targetHandler.sendMessageDelayed(msg, delayMs);
    }

    /**
     * Retries while noAdRetryCount <= maxRetries(). A limit of 2 allows three retries 25 seconds
     * apart (counts 0, 1 and 2) before result 4 is sent. A usable batch resets the count.
     */
    public static void handleLoadFailure(VideoCacheLoader loader, SfError error) {
        if (error != null) {
            error.getErrorMessage();
        }
        if (loader.noAdRetryCount <= loader.maxRetries()) {
            loader.scheduleRequest(25000L, "--> noAdsLoaded");
            loader.noAdRetryCount = loader.noAdRetryCount + 1;
        } else if (error != null) {
            loader.sendResult(4, error);
        } else {
            loader.sendResult(4, new SfError(1001,
                loader.slotId + "->No video sf available, please check your config."));
        }
    }

    public static void dispatchItem(VideoCacheLoader loader, NativeAdData item) {
        loader.dispatchReadyEvent(item);
    }

    /**
     * Asks for a new batch after 3 seconds; the download error path uses this when few ads are
     * ready.
     */
    public static void scheduleRetry(VideoCacheLoader loader, String reason) {
        loader.scheduleRequest(3000L, reason);
    }

    private void dispatchReadyEvent(NativeAdData item) {
        // Result 3 hands a cached item to the caller, wrapped in a DownloadVideoAdapter for this
        // slot.
        sendResult(3, new DownloadVideoAdapter(item, slotId));
    }

    /**
     * Returns true when a download started or a wait on event 8 was armed. Returns false when the
     * queue is empty, a download is running, or a wait on event 9 was armed.
     */
    private boolean processPendingQueue() {
        if (pendingQueue.size() <= 0) {
            return false;
        }

        // A closed gate leaves the item queued. A default config resumes on event 9, any other
        // config on event 8.
        if (!canDownload()) {
            if (config.isDefault) {
                EventCenter.instance.addListener(9, this);
                pendingCacheResume = true;
                return false;
            }
            EventCenter.instance.addListener(8, this);
            resumeOnWifi = true;
            return true;
        }

        // The running download's callbacks pull the next item when they finish.
        if (downloadingItem != null) {
            return false;
        }

        startDownload(pendingQueue.remove(0));
        return true;
    }

    private void startDownload(NativeAdData item) {
        if (item == null) return;

        downloadingItem = item;
        // TYPE_2 marks the item as downloading, which keeps MSG_UNIQ from queueing it again.
        item.choiceType = NativeAdData.ChoiceType.TYPE_2;

        final NativeAdData capturedItem = item;
        // Start of the duration reported on success.
        final long startTime = SystemClock.elapsedRealtime();

        CacheDownloader.getInstance().downloadAsync(item.videoUrl, new CacheDownloader.DownloadListener() {
            @Override
            public final void onProgress(int progress) {
                // Logs only at multiples of 20.
                if (progress % 20 == 0) {
                    DebugLog.debug("cache res downloading progress: " + progress);
                }
            }

            @Override
            public final void onError(Object error) {
                // Cleared first so that the retry or the next queued item can start.
                downloadingItem = null;

                NativeAdData failedItem = capturedItem;

                // height serves as the retry count here: an item at 0 or below is bumped and
                // retried once through the same gate. For example, height 0 retries with 1, and a
                // second failure is final.
                if (failedItem.height <= 0) {
                    failedItem.height = failedItem.height + 1;
                    downloadIfAllowed(VideoCacheLoader.this, failedItem);
                } else {
                    // A final failure marks the item TYPE_6 and lowers startWaiting in the RVS
                    // handler.
                    failedCount = failedCount + 1;
                    failedItem.choiceType = NativeAdData.ChoiceType.TYPE_6;

                    // With nothing left to download and at most one ad ready, a new batch is
                    // requested, up to ten times in a row.
                    if (getPendingQueue(VideoCacheLoader.this).size() <= 0) {
                        int readyCount = VideoCacheManager.getInstance().getCount(getSlotIdForReady(VideoCacheLoader.this), "download");

                        if (readyCount <= 1) {
                            if (getDownloadErrorRetryCount(VideoCacheLoader.this) < 10) {
                                scheduleRetry(VideoCacheLoader.this, "onError, downloadErrorRetryCount :"
                                    + getDownloadErrorRetryCount(VideoCacheLoader.this) + ",readyAdCount :" + readyCount);
                            }
                            // Still incremented after requests stop; only a success resets it.
                            incrementDownloadErrorRetryCount(VideoCacheLoader.this);
                        }
                    } else {
                        processPendingQueueOf(VideoCacheLoader.this);
                    }
                }

                if (error instanceof RuntimeException) {
                    RuntimeException sourceException = (RuntimeException) error;
                    DebugLog.debug("cache download error: " + sourceException + "\n" + sourceException.getMessage());
                }
            }

            @Override
            public final void onSuccess(String cachedKey, int size, boolean isCache) {
                downloadingItem = null;
                // A success ends the failure streak, so a later run of errors may again retry up
                // to ten times.
                resetDownloadErrorRetryCount(VideoCacheLoader.this);

                NativeAdData completedItem = capturedItem;
                // extra holds the cache key of the stored video, and TYPE_3 marks the item ready.
                completedItem.extra = cachedKey;
                completedItem.choiceType = NativeAdData.ChoiceType.TYPE_3;

                dispatchItem(VideoCacheLoader.this, completedItem);
                // Caching goes on with the next queued item while fewer than three are ready.
                if (VideoCacheManager.getInstance().getCount(getSlotIdForReady(VideoCacheLoader.this), "download") < 3) {
                    processPendingQueueOf(VideoCacheLoader.this);
                }

                // Measured from startDownload, so it covers the whole asynchronous download.
                long cachedDuration = SystemClock.elapsedRealtime() - startTime;
                // Timing is reported only for real downloads, not files already in the cache.
                if (!isCache) {
                    String localVideoId = completedItem.videoId;
                    long adId = completedItem.adId;
                    // Builds a JSON event with the fixed key "vde", the ad id, video id, duration
                    // in ms, size and a wall-clock timestamp. A JSONException drops the event.
                    String evtJson; try { evtJson = new JSONStringer().object()
                            .key("key").value("vde")
                            .key("id").value(adId)
                            .key("logid").value(localVideoId)
                            .key("tsi").value(cachedDuration)
                            .key("len").value(size)
                            .key("ts").value(System.currentTimeMillis())
                            .endObject().toString();
                            Context evtCtx = VideoSdkGlobals.appContext;

                            AdEventLogger.dispatchEvent(evtCtx, evtJson);
                    } catch (JSONException e) {
                    }
                }
            }
        });
    }

    /**
     * The gate for every download: it needs a network, plus network type 1 when the stored config
     * asks for it on "download". It reloads config from storage on each call, replacing any config
     * set by applyConfig.
     */
    private boolean canDownload() {
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            return false;
        }
        config = VideoConfig.loadFromStorage(slotId);
        if (config.needsConnectEvi("download")) {
            return NetworkUtils.getNetworkType(appContext) == 1;
        }
        return true;
    }

    /**
     * The reset helpers return the new value, always 0.
     */
    public static int resetNoAdRetryCount(VideoCacheLoader instance) {
        instance.noAdRetryCount = 0;
        return instance.noAdRetryCount;
    }

    public static int resetFailedCount(VideoCacheLoader instance) {
        instance.failedCount = 0;
        return instance.failedCount;
    }

    public static int resetStartedCount(VideoCacheLoader instance) {
        instance.startedCount = 0;
        return instance.startedCount;
    }

    public static Handler getHandler(VideoCacheLoader l) { return l.handler; }

    public static int resetDownloadErrorRetryCount(VideoCacheLoader instance) {
        instance.downloadErrorRetryCount = 0;
        return instance.downloadErrorRetryCount;
    }

    /**
     * Post-increment: returns the count before it was raised.
     */
    public static int incrementDownloadErrorRetryCount(VideoCacheLoader instance) {
        return instance.downloadErrorRetryCount++;
    }

    /**
     * These getters all return slotId and differ only in name.
     */
    public static int getSlotIdForCount(VideoCacheLoader instance) { return instance.slotId; }

    public static int getSlotIdForFailure(VideoCacheLoader instance) { return instance.slotId; }

    public static int getSlotIdForRetry(VideoCacheLoader instance) { return instance.slotId; }

    public static int getDownloadErrorRetryCount(VideoCacheLoader instance) { return instance.downloadErrorRetryCount; }

    public static int getSlotIdForStart(VideoCacheLoader instance) { return instance.slotId; }

    /**
     * Post-increment: returns the count before it was raised.
     */
    public static int incrementFailedCount(VideoCacheLoader instance) {
        return instance.failedCount++;
    }

    public static String getTag() { return TAG; }

    public static int getSlotIdForReady(VideoCacheLoader instance) { return instance.slotId; }

    public static List<NativeAdData> getAllItems(VideoCacheLoader instance) { return instance.allItems; }

    public static List<NativeAdData> getPendingQueue(VideoCacheLoader instance) { return instance.pendingQueue; }

    public static Map<String, NativeAdData> getItemsById(VideoCacheLoader instance) { return instance.itemsById; }

    public static int getSlotIdForEvent(VideoCacheLoader instance) { return instance.slotId; }

    public static int getSlotIdForDownload(VideoCacheLoader instance) { return instance.slotId; }

    /**
     * This applies the same network gate as processPendingQueue, but downloads the given item
     * directly instead of taking one from the queue. A closed gate puts the item back at the
     * queue's head, so the resume downloads it.
     */
    public static void downloadIfAllowed(VideoCacheLoader instance, NativeAdData item) {
        if (!instance.canDownload()) {
            instance.pendingQueue.add(0, item);
            if (instance.config.isDefault) {
                EventCenter.instance.addListener(9, instance);
                instance.pendingCacheResume = true;
                return;
            }
            EventCenter.instance.addListener(8, instance);
            instance.resumeOnWifi = true;
            return;
        }
        instance.startDownload(item);
    }

    public static boolean processPendingQueueOf(VideoCacheLoader instance) {
        return instance.processPendingQueue();
    }

    /**
     * Keeps only natives with a video controller, wrapped with this loader's slot id, in response
     * order.
     */
    public static List<NativeAdData> wrapNatives(VideoCacheLoader loader, List<Native> natives) {
        List<NativeAdData> result = new ArrayList<>();
        for (Native ad : natives) {
            if (ad.getVideoController() != null) {
                result.add(new NativeAdData(ad, loader.slotId));
            }
        }
        return result;
    }

    public static boolean clearLoadingFlag(VideoCacheLoader instance) {
        instance.loading = false;
        return instance.loading;
    }

    public static NativeAdData clearDownloadingItem(VideoCacheLoader instance) {
        instance.downloadingItem = null;
        return instance.downloadingItem;
    }
}
