/*
 * Per-slot store of ready video ads, with one LinkedList per channel key in a concurrent map and
 * totalCount tracking the ads across all lists. Callers poll or peek the head of the first
 * non-empty channel in a given preference order. They can also purge ads that fail isValid or
 * isAvailable and post a check message for the slot to the manager's handler. Each list is locked
 * while it is iterated or changed.
 */
package com.prilatra.ads;

import android.os.Handler;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 视频缓存进行业务处理的核心队列
 * <p>
 * 这里提供视频的检测，清除，获取业务方法
 */
public class VideoAdQueue {
    public static final String TAG = "al";
    /**
     * Keys are channel cache keys from VideoAd.getCacheKey. VideoCacheManager creates a list when
     * the first ad for a key arrives.
     */
    public final Map<String, LinkedList<VideoAd>> queues = new ConcurrentHashMap<>();
    public final int slotId;
    public final Handler handler;
    /**
     * This slot's check request; the handler is shared by all slots.
     */
    public final StatusResult checkRequest;
    /**
     * VideoCacheManager increments it when it adds an ad; poll and both purges decrement it.
     */
    public int totalCount;

    public VideoAdQueue(final int slotId, Handler hdl) {
        this.slotId = slotId;
        this.handler = hdl;
        this.checkRequest = new StatusResult(slotId, null, null);
    }

    /**
     * 获得每个队列里面的视频数量
     *
     * @param name
     */
    public final int count(String name) {
        LinkedList<VideoAd> que = queues.get(name);
        // A missing channel and an empty list both count as 0.
        return (que == null || que.isEmpty()) ? 0 : que.size();
    }

    /**
     * 获取List里面渠道的名称，从队列中获取渠道数据
     *
     * @param names
     */
    public final VideoAd poll(List<String> names) {
        VideoAd ad;
        // Names are tried in order, so list order sets channel priority; with ["a", "b"] and only
        // "b" filled, the head of "b" is returned.
        for (String name : names) {
            LinkedList<VideoAd> que = queues.get(name);
            if (que != null && que.size() > 0) {
                synchronized (que) {
                    // Another poll may have emptied the channel since the size check.
                    if (que.isEmpty()) {
                        continue;
                    }
                    totalCount -= 1;
                    ad = que.poll();
                    return ad;
                }
            }
        }

        // Null when every named channel is absent or empty.
        return null;
    }

    /**
     * 发布检查消息给manager，进行队列管理
     *
     * @param name
     */
    public final void requestCheck(String name) {
        // This slot's pending check is dropped first, so a burst of calls collapses into one check.
        handler.removeMessages(256, checkRequest);
        // The same request object is reused, so the check sees the channel name from the most
        // recent call.
        checkRequest.channel = name;
        handler.obtainMessage(256, checkRequest).sendToTarget();
    }

    /**
     * 检测过期的视频并进行清除
     *
     * @param channel
     */
    public final boolean purgeExpired(String channel) {
        Iterator<VideoAd> it;
        try {
            LinkedList<VideoAd> que = queues.get(channel);
            if (que == null || que.isEmpty()) {
                // True means the channel holds no ads, which checkChannel uses to post an event;
                // an absent channel also counts as empty.
                return true;
            }
            VideoAd ad;
            synchronized (que) {
                it = que.iterator();
                while (it.hasNext()) {
                    ad = it.next();
                    // Null entries are kept and not counted; only ads whose isValid is false are
                    // removed, released and subtracted from totalCount.
                    if (ad != null && !ad.isValid()) {
                        try {
                            it.remove();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ad.release();
                        totalCount -= 1;
                    }
                }
            }
            return que.size() <= 0;
        } catch (Exception e) {

        }
        // Any exception during the purge makes the channel count as non-empty.
        return false;
    }

    /**
     * 清除所有队列中不可用的视频，遇到仍有视频的队列时返回true
     */
    public final boolean purgeAll(boolean force) {
        Iterator<VideoAd> it;
        VideoAd ad;
        // Channels are visited in map iteration order, and purging stops at the first channel that
        // still has ads, so channels after it are left unpurged.
        for (Map.Entry<String, LinkedList<VideoAd>> entry :
                queues.entrySet()) {
            LinkedList<VideoAd> que = entry.getValue();
            if (que == null || que.size() <= 0) {
                continue;
            }
            synchronized (que) {
                it = que.iterator();
                while (it.hasNext()) {
                    ad = it.next();
                    // Unlike purgeExpired, this also removes null entries and subtracts them from
                    // totalCount.
                    if (ad != null && ad.isAvailable()) {
                        continue;
                    }
                    try {
                        it.remove();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (ad != null) {
                        ad.release();
                    }
                    totalCount -= 1;
                }
                if (que.size() > 0) {
                    // With force, a check for that channel is posted so the manager can tell the
                    // listener an ad is playable.
                    if (force) {
                        requestCheck(entry.getKey());
                    }
                    return true;
                }
            }
        }
        // False means every channel is now absent or empty.
        return false;
    }

    /**
     * return the first AD of the first non-empty channel without removing it
     */
    public final VideoAd peek(List<String> names) {
        VideoAd ad;
        for (String name : names) {
            LinkedList<VideoAd> ads = queues.get(name);
            if (ads != null && ads.size() > 0) {
                synchronized (ads) {
                    if (ads.isEmpty()) {
                        continue;
                    }
                    // The ad stays queued and totalCount is unchanged.
                    ad = ads.peek();
                    return ad;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        String text = "VideoCache " + this.slotId + " : [";
        for (Map.Entry<String, LinkedList<VideoAd>> e :
                queues.entrySet()) {
            text += e.getKey();
            text += e.getValue() == null ? " -> null" :
                    (" -> size:" + e.getValue().size());
            text += "\t";
        }
        text += (" ," + "totalCount: " + totalCount + " ]");
        return text;
    }
}
