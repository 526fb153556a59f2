/*
 * Contract for the ad data source: per-slot id lists and ad info pairs, list loading that reports
 * to a ListArrivalListener, and three sinks for serialized event data.
 */
package com.prilatra.ads;

import android.content.Context;

import com.prilatra.list.ListArrivalListener;

import java.util.List;

public interface AdListProvider {

    List<NameValuePair> getAdInfos();

    List<String> getIdsForSid(int sid, String key);

    void loadList(Context context, int sid, ListArrivalListener listener);

    void prefetch(Context context, String data);

    /**
     * Used for keyed payloads such as the click report.
     */
    void trackEvent(Context context, String key, String data);

    void trackError(Context context, String key, String data);
}
