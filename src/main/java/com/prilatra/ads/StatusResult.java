package com.prilatra.ads;

/**
 * Pairs a slot id and channel name with an untyped payload of any kind.
 */
public final class StatusResult {
    public int slotId;
    public String channel;
    public Object payload;

    public StatusResult(int slotId, String channel, Object payload) {
        this.slotId = slotId;
        this.channel = channel;
        this.payload = payload;
    }
}
