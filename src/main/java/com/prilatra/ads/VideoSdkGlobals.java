/*
 * Process-wide static state shared by the SDK: the application context, callback, test flag,
 * registered pids and per-pid native managers. It also holds dataSource, whose methods read ad
 * parameters and sid priority lists from Prefs, create and load managers, and report stats gated
 * by the stored log level. FiVideoSDK.init fills appContext, activePids and dataSource.prefs, and
 * VideoInitTask sets initialized.
 */
package com.prilatra.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.prilatra.list.FiNativeManager;
import com.prilatra.list.ListArrivalListener;
import com.prilatra.stats.ToolStatsCore;
import com.prilatra.video.FiVideoSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoSdkGlobals {
    /**
     * Keyed by pid and filled lazily by dataSource.loadList.
     */
    public static final Map<Integer, FiNativeManager> nativeManagers;
    public static final String logTag = "w";
    public static boolean testMode;
    public static FiVideoSDK.Callback callback;
    public static PrefsBackedStore dataSource;
    public static HashSet<Integer> activePids;
    /**
     * Set by VideoInitTask after its first full run; later runs return early.
     */
    public static boolean initialized;
    public static Context appContext;
    /**
     * Cache for getAdInfos; stays null until a parse succeeds with at least one entry.
     */
    public static List<NameValuePair> cachedParams;

    static {
        VideoSdkGlobals.activePids = new HashSet<Integer>();
        VideoSdkGlobals.initialized = false;
        nativeManagers = new ConcurrentHashMap<Integer, FiNativeManager>();
    }

    public static String getVgid(final int pid) {
        // Reads the id FiVideoSDK.init stored under "vgid" plus the pid, e.g. key vgid7 for pid 7;
        // returns null when none was stored.
        return Prefs.getStringPref("vgid" + pid, null);
    }

    public static List<String> getSidList(final int pid) {
        // The literal string is the fallback passed when no sid list is stored for the pid.
        return dataSource.getIdsForSid(pid, "admobv");
    }

    public static void recordVideoClientTime() {
        Prefs.putLongPref("ls_video_client", System.currentTimeMillis());
    }

    /**
     * Joins with "#" and drops the last separator, so ["a", "b"] becomes "a#b"; expects at least
     * one element, which init checks before calling.
     */
    public static void saveAllVgids(final List<String> vgids) {
        final StringBuilder sb = new StringBuilder();
        for (final String i : vgids) {
            sb.append(i);
            sb.append("#");
        }
        sb.setLength(sb.length() - 1);
        Prefs.putStringPref("all_vgid", sb.toString());
    }

    static {
        VideoSdkGlobals.dataSource = new PrefsBackedStore() {
            @Override
            public final List<NameValuePair> getAdInfos() {
                // Parses the stored params once; later calls return the cached list.
                parse:
                while (VideoSdkGlobals.cachedParams == null) {
                    try {
                        final String params = Prefs.getStringPref("key_vsdk_params", null);
                        if (TextUtils.isEmpty(params)) {
                            // Nothing is cached for an empty setting or an empty array, so the
                            // next call reads Prefs again.
                            return null;
                        }
                        final JSONArray array = new JSONArray(params);
                        final int count = array.length();
                        if (count <= 0) {
                            return null;
                        }
                        final List<NameValuePair> list = new ArrayList<NameValuePair>();
                        int j = 0;
                        while (true) {
                            while (j < count) {
                                final JSONObject param = array.optJSONObject(j);
                                list.add(new NameValuePair(param.optString("name"), param.optString("value")));
                                ++j;
                            }
                            VideoSdkGlobals.cachedParams = Collections.unmodifiableList(list);
                            // Jumps back to the outer condition, which is now false, so the loop
                            // ends and the cached list is returned.
                            continue parse;
                        }
                    } catch (Exception e) {
                        Log.e("FI-vSDK",
                                DebugLog.format("params ERROR", "no params available!\nno params available!" + e.getMessage()));
                    }
                    // After an exception the cache stays null and null is returned, so the next
                    // call parses again.
                    break;
                }
                return VideoSdkGlobals.cachedParams;
            }

            @Override
            public final List<String> getIdsForSid(final int pid, final String def) {
                final String key = "key_vsdk_sid_" + pid;
                return AdPriorityConfig.createOrDefault(pid, Prefs.getStringPref(key, def)).priorityList;
            }

            @Override
            public final void loadList(final Context context, final int pid, final ListArrivalListener listener) {
                // Double-checked creation: the unlocked read skips locking once a manager exists,
                // and the second read under the lock keeps two threads from each creating one for
                // the same pid.
                if (VideoSdkGlobals.nativeManagers.get(pid) == null) {
                    synchronized (VideoSdkGlobals.nativeManagers) {
                        if (VideoSdkGlobals.nativeManagers.get(pid) == null) {
                            VideoSdkGlobals.nativeManagers.put(pid, new FiNativeManager(context, pid, 20));
                        }
                    }
                }
                final FiNativeManager nativeManager = VideoSdkGlobals.nativeManagers.get(pid);
                // The listener is replaced on every call, so the most recent caller's listener is
                // the one set before load.
                nativeManager.setListener(listener);
                nativeManager.load();
            }

            @Override
            public final void prefetch(final Context context, final String sid) {
                // Reported only at log level 3 or higher, while events and errors need only 1; at
                // level 2 prefetches are dropped but the others are still sent.
                if (Prefs.getLogLevel() < 3) {
                    return;
                }
                ToolStatsCore.getInstance(context).reportEvent("behavior", sid, 1);
            }

            @Override
            public final void trackEvent(final Context context, final String event, final String sid) {
                if (Prefs.getLogLevel() < 1) {
                    return;
                }
                ToolStatsCore.getInstance(context).reportEvent(event, sid, 0);
            }

            @Override
            public final void trackError(final Context context, final String reason, final String sid) {
                if (Prefs.getLogLevel() < 1) {
                    return;
                }
                ToolStatsCore.getInstance(context).reportEvent(reason, sid, 1);
            }
        };
    }
}
