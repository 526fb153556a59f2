/*
 * Serializes ad and video events as JSON with JSONStringer and hands the string to
 * VideoSdkGlobals.dataSource by one of three routes. Show events go to trackError with the network
 * name as key, keyed events go to prefetch, and click reports go to trackEvent with the caller's
 * key. The per-network helpers only choose the route and the network string or short event code,
 * then delegate to logEventWithParams or logEventWithKey. Every record carries a millisecond
 * timestamp under "ts". A JSONException, or in the show and click paths any exception, is
 * swallowed and the event is dropped silently.
 */
package com.prilatra.ads;

import android.content.Context;

import com.prilatra.video.FiVideoSDK;

import org.json.JSONException;
import org.json.JSONStringer;

public final class AdEventLogger {

    /**
     * Passing -1 as the duration keeps "vpt" out of the show event, because buildShowEvent writes
     * it only for positive durations.
     */
    public static void logAdMobEvent(Context context, int slotId, int eventCode) {
        AdEventLogger.logEventWithParams(context, "admobv", slotId, eventCode, -1L);
    }

    public static void logUnityAd(Context context, int slotId, int eventCode) {
        AdEventLogger.logEventWithParams(context, "unity", slotId, eventCode, -1L);
    }

    public static void logIronSourceAd(Context context, int slotId, int eventCode) {
        AdEventLogger.logEventWithParams(context, "ironsource", slotId, eventCode, -1L);
    }

    public static void logVungleAd(Context context, int slotId, int eventCode) {
        AdEventLogger.logEventWithParams(context, "vungle", slotId, eventCode, -1L);
    }

    public static void logFacebookEvent(Context context, int slotId, int eventCode) {
        AdEventLogger.logEventWithParams(context, "facebook", slotId, eventCode, -1L);
    }

    public static void logApplovinEvent(Context context, int slotId, int eventCode) {
        AdEventLogger.logEventWithParams(context, "applovinvideo", slotId, eventCode, -1L);
    }

    /**
     * A keyed event: the short code goes in the "key" field and the payload is sent through
     * prefetch, unlike the show events sent for the same network.
     */
    public static void logUnityEvent(Context context, int slotId, int eventCode) {
        AdEventLogger.logEventWithKey(context, slotId, eventCode, "ute");
    }

    public static void logUnityVideoEvent(Context context, int slotId, int eventCode, long duration) {
        AdEventLogger.logEventWithParams(context, "unity", slotId, eventCode, duration);
    }

    public static void logVungleEvent(Context context, int slotId, int eventCode) {
        AdEventLogger.logEventWithKey(context, slotId, eventCode, "vge");
    }

    public static void logIronSourceEvent(Context context, int slotId, int eventCode) {
        AdEventLogger.logEventWithKey(context, slotId, eventCode, "ise");
    }

    public static void logIronSourceVideoEvent(Context context, int slotId, int eventCode, long duration) {
        AdEventLogger.logEventWithParams(context, "ironsource", slotId, eventCode, duration);
    }

    /**
     * Uses VideoSdkGlobals.appContext because no context is passed in; the duration is written as
     * "tsi" whatever its sign.
     */
    public static void logApplovinVideoEvent(int slotId, int eventCode, long duration) {
        try {
            JSONStringer stringer = new JSONStringer();
            stringer = stringer.object().key("key").value("aplve").key("sid").value(slotId).key("co").value(eventCode).key("tsi").value(duration).key("ts").value(System.currentTimeMillis()).endObject();

            String eventData = stringer.toString();
            AdEventLogger.dispatchEvent(VideoSdkGlobals.appContext, eventData);
            return;
        } catch (JSONException ignored) {
        }
    }

    public static void logFbVideoEvent(int slotId, int eventCode, long duration) {
        try {
            JSONStringer stringer = new JSONStringer();
            stringer = stringer.object().key("key").value("fbve").key("sid").value(slotId).key("co").value(eventCode).key("tsi").value(duration).key("ts").value(System.currentTimeMillis()).endObject();

            String eventData = stringer.toString();
            AdEventLogger.dispatchEvent(VideoSdkGlobals.appContext, eventData);
            return;
        } catch (JSONException ignored) {
            return;
        }
    }

    /**
     * mute and portrait are boxed to Integer and written as numbers; a null videoId drops only the
     * "logid" field.
     */
    public static void logDownloadEvent(Context context, int slotId, int eventCode, String videoId, long adId, int mute, int portrait) {
        // The ad id is sent as a one-element array, which buildShowEvent writes as a JSON array.
        AdEventLogger.logEventWithParams(context, "download", slotId, eventCode, -1L, new KeyValue("logid", videoId), new KeyValue("ids", new long[]{adId}), new KeyValue("mute", mute), new KeyValue("ot", portrait));
    }

    /**
     * A click report with the fixed "tctc" key inside the JSON; the caller's key is passed to
     * trackEvent alongside the payload.
     */
    public static void logClick(Context context, String key, int slotId) {
        try {
            JSONStringer stringer = new JSONStringer();
            stringer = stringer.object().key("key").value("tctc").key("sid").value(slotId).key("ts").value(System.currentTimeMillis()).endObject();

            String eventData = stringer.toString();
            AdEventLogger.dispatchEventPayload(context, key, eventData);
            return;
        } catch (Exception ignored) {
        }
    }

    /**
     * Records a video-cache result: the count under "co", the SDK version from FiVideoSDK under
     * "v" and the duration under "tsi".
     */
    public static void logVideoCacheEvent(Context context, int count, long duration) {
        try {
            JSONStringer stringer = new JSONStringer();
            stringer = stringer.object().key("key").value("vce").key("co").value(count).key("v").value(FiVideoSDK.getVersionName()).key("tsi").value(duration).key("ts").value(System.currentTimeMillis()).endObject();

            String eventData = stringer.toString();
            AdEventLogger.dispatchEvent(context, eventData);
            return;
        } catch (JSONException ignored) {
        }
    }

    /**
     * Records which render channel name served a slot; it is sent through prefetch with the
     * application context.
     */
    public static void logRenderChannel(int slotId, String name) {
        try {
            JSONStringer stringer = new JSONStringer();
            stringer = stringer.object().key("key").value("rbh").key("sid").value(slotId).key("rch").value(name).key("ts").value(System.currentTimeMillis()).endObject();

            String eventData = stringer.toString();
            AdEventLogger.dispatchEvent(VideoSdkGlobals.appContext, eventData);
            return;
        } catch (JSONException ignored) {
        }
    }

    public static void logEventWithKey(Context context, int slotId, int eventCode, String event) {
        try {
            JSONStringer stringer = new JSONStringer();
            stringer = stringer.object().key("key").value(event).key("sid").value(slotId).key("co").value(eventCode).key("ts").value(System.currentTimeMillis()).endObject();
            String eventData = stringer.toString();
            AdEventLogger.dispatchEvent(context, eventData);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Entry point for show events. The key names the network and is passed to trackError rather
     * than written into the JSON, whose "key" field is always "show".
     */
    public static void logEventWithParams(Context context, String key, int slotId, int eventCode, long duration, KeyValue... params) {
        AdEventLogger.buildShowEvent(context, key, slotId, eventCode, duration, params);
    }

    /**
     * Success becomes event code 2 and failure 3, the same codes VungleRewardedAd uses for
     * completed and incomplete plays.
     */
    public static void logFacebookResult(Context context, int slotId, boolean succeeded) {
        AdEventLogger.logFacebookEvent(context, slotId, succeeded ? 2 : 3);
    }

    public static void logUnityResult(Context context, int slotId, boolean succeeded, long duration) {
        AdEventLogger.logUnityVideoEvent(context, slotId, succeeded ? 2 : 3, duration);
    }

    public static void logApplovinResult(Context context, int slotId, boolean succeeded) {
        AdEventLogger.logApplovinEvent(context, slotId, succeeded ? 2 : 3);
    }

    public static void logIronSourceResult(Context context, int slotId, boolean succeeded, long duration) {
        AdEventLogger.logIronSourceVideoEvent(context, slotId, succeeded ? 2 : 3, duration);
    }

    /**
     * Builds {"key":"show","sid":...,"vs":eventCode,"ts":...} and appends each param according to
     * its value type. A String or Integer is written as is, a long[] becomes a JSON array, and any
     * other type, including a null value, is skipped. For example, KeyValue("ids", new long[]{42})
     * with duration 1500 yields "ids":[42] and "vpt":1500. The event code goes under "vs" here,
     * not under "co" as in keyed events.
     */
    public static void buildShowEvent(Context context, String key, int slotId, int eventCode, long duration, KeyValue... params) {
        try {
            JSONStringer stringer = new JSONStringer();
            stringer = stringer.object().key("key").value("show").key("sid").value(slotId).key("vs").value(eventCode).key("ts").value(System.currentTimeMillis());
            if (params != null && params.length > 0) {
                // A null element in params throws inside the try, and the whole event is dropped.
                for (KeyValue param : params) {
                    if (!(param.value instanceof String) && !(param.value instanceof Integer)) {
                        if (param.value instanceof long[]) {
                            stringer = stringer.key(param.key).array();
                            long[] ids = (long[]) param.value;
                            for (long id : ids) {
                                stringer = stringer.value(id);
                            }
                            stringer.endArray();
                            continue;
                        }
                    } else {
                        stringer = stringer.key(param.key).value(param.value);
                    }
                }
            }
            // Zero and negative durations, such as the -1 that the network helpers pass, leave
            // "vpt" out.
            if (duration > 0) {
                stringer = stringer.key("vpt").value(duration);
            }

            stringer.endObject();
            String eventData = stringer.toString();
            VideoSdkGlobals.dataSource.trackError(context, key, eventData);
            return;
        } catch (Exception ignored) {
        }
    }

    /**
     * Route for keyed events, video-cache records and render-channel records.
     */
    public static void dispatchEvent(Context context, String eventData) {
        VideoSdkGlobals.dataSource.prefetch(context, eventData);
    }

    /**
     * The only route that passes a caller-chosen key; logClick uses it.
     */
    public static void dispatchEventPayload(Context context, String key, String eventData) {
        VideoSdkGlobals.dataSource.trackEvent(context, key, eventData);
    }

    /**
     * A mutable key-value pair for buildShowEvent; the runtime type of value decides whether and
     * how it is written.
     */
    public static final class KeyValue {

        public String key;

        public Object value;

        public KeyValue(String key, Object value) {
            this.key = key;
            this.value = value;
        }
    }
}
