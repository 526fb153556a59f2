/*
 * Enum singleton holding one concurrent map from string keys to NativeAdData, shared process-wide
 * through INSTANCE or getInstance.
 */
package com.prilatra.ads;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum ChannelRegistry {

    INSTANCE;

    public static final String TAG = ChannelRegistry.class.getSimpleName();

    public final Map<String, NativeAdData> channels = new ConcurrentHashMap<>();

    public static ChannelRegistry getInstance() {
        return INSTANCE;
    }


}
