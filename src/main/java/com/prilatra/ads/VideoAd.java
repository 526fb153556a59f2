package com.prilatra.ads;

import android.content.Context;

/**
 * One cached video ad from a channel; the queue removes and releases it once isValid turns false.
 */
public interface VideoAd {

    /**
     * load ad for the given slot
     *
     * @param context
     * @param slotId
     */
    void load(Context context, int slotId);


    boolean isAvailable();

    /**
     * 检测视频是否过期
     */
    boolean isValid();

    /**
     * 提供一个可接触的角度让缓存数据都可以被释放
     */
    boolean release();

    /**
     * Name of the channel queue this ad is stored under in VideoAdQueue.
     */
    String getCacheKey();
}
