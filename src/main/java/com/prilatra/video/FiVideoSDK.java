/*
 * Public entry point of the video SDK, where init must run first. init stores the application
 * context and attaches the video_pref_def preferences to the data source and Prefs. It copies
 * per-network ids from the video array of pidsJson into Prefs, registers a connectivity receiver
 * and activity lifecycle callbacks, then submits VideoInitTask to the shared executor. The
 * remaining static methods read or set flags that other classes consult: consent in NetworkUtils,
 * the callback and test mode in VideoSdkGlobals, and the debug-log and test-device settings held
 * here.
 */
package com.prilatra.video;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.prilatra.ads.ActivityTracker;
import com.prilatra.ads.ConfigFetcher;
import com.prilatra.ads.NetworkUtils;
import com.prilatra.ads.PrefsBackedStore;
import com.prilatra.ads.Prefs;
import com.prilatra.ads.TaskExecutor;
import com.prilatra.ads.VideoSdkGlobals;
import com.prilatra.ads.VideoInitTask;
import com.prilatra.ads.VideoManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FiVideoSDK {

    public static final String admobTestUnitId = "ca-app-pub-3940256099942544/5224354917"; // Admob 测试广告源
    public static final String adxTestUnitId = "/6499/example/rewarded-video"; // adx 测试广告源
    /**
     * Starts from whether the FI_VIDEO tag is loggable at DEBUG; setDebugLogEnable overrides it.
     */
    public static boolean logDebug = Log.isLoggable("FI_VIDEO", Log.DEBUG);

    public static String admobTestDeviceId = "";
    public static Boolean admobIsTest = Boolean.FALSE;

    public static String getAdmobTestDeviceId() {
        return admobTestDeviceId;
    }

    public static boolean getConsentStatus(Context context) {
        // The context is not read; the value is whatever setConsentStatus last stored in
        // NetworkUtils.enabled.
        return NetworkUtils.enabled;
    }

    public static String getVersionName() {
        return "cpTmOffGAME-1.2.9";
    }

    public static void init(Context appCtx, String pidsJson) {
        final Context context = appCtx.getApplicationContext();
        VideoSdkGlobals.appContext = context;

        final PrefsBackedStore dataSource = VideoSdkGlobals.dataSource;
        // The preferences are opened once; a repeated init reuses the instance already attached.
        if (dataSource.prefs == null) {
            dataSource.prefs = context.getSharedPreferences("video_pref_def", Context.MODE_PRIVATE);
        }
        // Must come before the parsing below, whose Prefs writes would otherwise throw
        // IllegalStateException.
        Prefs.setPrefs(dataSource.prefs);
        try {
            if (TextUtils.isEmpty(pidsJson)) {
                // This is not a JSONException, so it leaves init entirely: the receiver, lifecycle
                // callbacks and VideoInitTask are not set up, though Prefs is already attached.
                throw new IllegalArgumentException("pidsJson cannot be null");
            }
            final JSONObject json_obj = new JSONObject(pidsJson);
            JSONArray json_video = json_obj.optJSONArray("video");
            ArrayList<String> allVgids = new ArrayList<String>();
            if (json_video != null) {
                int len = json_video.length();
                for (int i = 0; i < len; i++) {
                    // getJSONObject throws on a non-object entry; the catch below then logs it and
                    // drops that entry and all the ones after it, but init still continues.
                    JSONObject videoConfig = json_video.getJSONObject(i);
                    // optInt gives -1 when pid is missing; the shared keys below are still stored
                    // for such an entry, but its per-pid ids are skipped.
                    int pid = videoConfig.optInt("pid", -1);
                    String utGid = videoConfig.optString("ut_gid");
                    String ironSourceAppKey = videoConfig.optString("ironsource_appkey");
                    String utId = videoConfig.optString("ut_pid");
                    String vgId = videoConfig.optString("vungle_pid");
                    String vgAppId = videoConfig.optString("vg_app_id");
                    String fbId = videoConfig.optString("fbid");
                    String amId = videoConfig.optString("amid");
                    String iwId = videoConfig.optString("intowow_id");
                    String alId = videoConfig.optString("applovin_zone_id");
                    String isId = videoConfig.optString("ironsource_id");
                    // These keys carry no pid, so with several entries the last non-empty value
                    // wins.
                    if (!TextUtils.isEmpty(utGid))
                        Prefs.putStringPref("ut_gid", utGid);
                    if (!TextUtils.isEmpty(vgAppId))
                        Prefs.putStringPref("vg_app_id", vgAppId);
                    if (!TextUtils.isEmpty(ironSourceAppKey))
                        Prefs.putStringPref("ironsource_appkey", ironSourceAppKey);

                    // Per-pid keys append the pid to the name, e.g. fbid "x" for pid 5 is stored
                    // under fbid5. optString yields an empty string for absent fields, and empty
                    // values leave earlier stored ones in place.
                    if (pid > 0) {
                        if (!TextUtils.isEmpty(fbId))
                            Prefs.putStringPref("fbid" + pid, fbId);
                        if (!TextUtils.isEmpty(amId))
                            Prefs.putStringPref("amid" + pid, amId);
                        if (!TextUtils.isEmpty(iwId))
                            Prefs.putStringPref("intowow_id" + pid, iwId);
                        if (!TextUtils.isEmpty(alId))
                            Prefs.putStringPref("applovin_zone_id" + pid, alId);
                        if (!TextUtils.isEmpty(isId))
                            Prefs.putStringPref("ironsource_id" + pid, isId);
                        if (!TextUtils.isEmpty(utId))
                            Prefs.putStringPref("utid" + pid, utId);
                        if (!TextUtils.isEmpty(vgId)) {
                            Prefs.putStringPref("vgid" + pid, vgId);
                            allVgids.add(vgId);
                        }
                        // activePids is a HashSet, so a pid listed twice is recorded once.
                        VideoSdkGlobals.activePids.add(pid);
                    }
                }
            }

            // saveAllVgids needs at least one element; entries with ids "a" and "b" are saved as
            // "a#b" under all_vgid.
            if (!allVgids.isEmpty()) {
                VideoSdkGlobals.saveAllVgids(allVgids);
            }
        } catch (JSONException e) {
            Log.e("FI_VIDEO", "invalid pidsJson, pids after the error are not registered", e);
        }

        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        // A new receiver is registered on each call to init.
        context.registerReceiver(new NetworkStateReceiver(), filter);

        final ActivityTracker tracker = ActivityTracker.get();
        Application application = null;
        try {
            // context already comes from getApplicationContext above, so the first branch is the
            // usual one; the fallback covers a context that is not an Application.
            if (context instanceof Application) {
                application = (Application) context;
            } else {
                final Context applicationContext = context.getApplicationContext();
                if (applicationContext instanceof Application) {
                    application = (Application) applicationContext;
                }
            }
            if (application == null) {
                Log.e(ActivityTracker.tag, "not Application instance is achieved, malfunction of some mediation SDK may be found");
            } else {
                // The lifecycle callbacks are registered only through an Application; otherwise an
                // error is logged and initialized stays false.
                application.registerActivityLifecycleCallbacks(tracker.lifecycleCallback);
                ActivityTracker.initialized = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs asynchronously; init returns before the disk cache and config fetch are set up.
        TaskExecutor.getInstance().execute(new VideoInitTask(context));
    }

    public static boolean isRainbowPriority(String plcId) {
        // True only when plcId is a key of VideoManager.networkAliases.
        return VideoManager.networkAliases.keySet().contains(plcId);
    }

    public static void setAdmobTestDeviceId(String deviceId) {
        admobTestDeviceId = deviceId;
    }

    public static void setAdmobTestUnitId(Boolean isTest) {
        // Only stores the flag in admobIsTest; no unit id is passed or changed here.
        admobIsTest = isTest;
    }

    public static void setCallback(Callback callback) {
        VideoSdkGlobals.callback = callback;
    }

   public static void setConsentStatus(Context context, boolean enabled)
    {
        NetworkUtils.enabled = enabled;
    }

    public static void setDebugLogEnable(boolean enable) {
        logDebug = enable;
    }

    public static void setEnvironment(String env) {
        // The config URL is reset for every value; "prod" clears testMode, "dev" and "test" set
        // it, and any other string leaves testMode as it was.
        ConfigFetcher.resetConfigUrl();
        if ("prod".equals(env)) {
            VideoSdkGlobals.testMode = false;
        } else if ("dev".equals(env) || "test".equals(env)) {
            VideoSdkGlobals.testMode = true;
        }
    }

    public interface Callback {
        void onClick(int pid, String plcId);

        void onStartShow();
    }
}
