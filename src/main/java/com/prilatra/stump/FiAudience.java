package com.prilatra.stump;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.prilatra.ads.NameValuePair;
import com.prilatra.video.FiVideoSDK;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActivityTracker;
import unnamed.AdConfigManager;
import unnamed.AdUtils;
import unnamed.BaseParamsBuilder;
import unnamed.SrcPrioHandler;

/**
 * The Fi SDK's entry point: starts it from the config JSON in assets and holds its process-wide state
 * (test settings, the slot being shown, the Unity player).
 */
public final class FiAudience {
    public static final String TAG = "FiAudience";
    /** The SDK config in assets, in the form FiConfig builds. */
    public static String configFile = "fi_config.json";
    public static final FiAudience instance = new FiAudience();
    /** Per-slot network lists that replace the configured ones. */
    public static SparseArray<String[]> slotNetworks = new SparseArray<String[]>();
    /** The slot whose interstitial is shown now, and the one handed to ironSource's show. */
    public static int mCurShowSid;
    public static int ironSourceShowSid;
    public static Activity currentActivity;
    public UnityPlayer unityPlayer;
    /** Whether UnityActivity pauses its player when it is paused. */
    public boolean apple = true;

    public static FiAudience getInstance() {
        return instance;
    }

    /** The AdMob test switches, set through FiVideoSDK.setAdmobTestUnitId/setAdmobTestDeviceId. */
    public static Boolean getIsAdmobTestUnitId() {
        return FiVideoSDK.admobIsTest;
    }

    public static String getAdmobTestDeviceId() {
        return FiVideoSDK.getAdmobTestDeviceId();
    }

    /** Outside China, where the Play Store can open an ad's app page. */
    public static boolean isOversea() {
        // Decided by the default locale's country, not by where the device is. A locale with no
        // country counts as oversea.
        return !"CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    public void setUnityPlayer(UnityPlayer player) {
        unityPlayer = player;
    }

    public boolean getApple() {
        return apple;
    }

    /**
     * Reads the config from assets and starts the SDK: the placements (AdConfigManager), the video SDK
     * (with its request parameters and start flag), the lifecycle tracker and the source-priority fetch.
     * A missing or malformed file leaves the SDK unstarted (logged).
     */
    public static void initWithJsonInAssets(Context ctx) {
        // The application context, so static state and the lifecycle callbacks never hold an
        // activity.
        Context context = ctx.getApplicationContext();
        AdUtils.initAppContext(context);
        String json = AdUtils.readAsset(context, configFile);
        AdConfigManager config = AdConfigManager.getInstance(context);
        // Any exception while parsing or loading the config, including a null or malformed string,
        // ends init at the catch. The video SDK, the tracker and the priority fetch then do not
        // start.
        try {
            config.loadConfig(new JSONObject(json));
            JSONArray params = new JSONArray();
            for (NameValuePair param : BaseParamsBuilder.buildParams(context, config.getAppLicense())) {
                params.put(new JSONObject().put("name", param.name).put("value", param.value));
            }
            // The video SDK parameters and the init flag are stored before FiVideoSDK.init runs.
            // apply makes them readable in memory at once, even before the disk write.
            context.getSharedPreferences("video_pref_def", Context.MODE_PRIVATE).edit().putString("key_vsdk_params", params.toString())
                    .putInt("fi_sf_nucleus_init", 1).apply();
        } catch (Exception e) {
            Log.e(TAG, "bad or missing config assets/" + configFile, e);
            return;
        }
        // Gets the raw config string, not the parsed JSONObject.
        FiVideoSDK.init(context, json);
        // Lifecycle callbacks can only be registered on an Application. If the application context
        // is some other wrapper, activities are not tracked.
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(ActivityTracker.instance.lifecycleCallbacks);
        }
        // Message 5 starts the source-priority fetch.
        new SrcPrioHandler(context).sendEmptyMessage(5);
    }
}
