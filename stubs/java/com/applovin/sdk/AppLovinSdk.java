/*
 * Stand-in for the AppLovin SDK (com.applovin.sdk), not the real SDK.
 */
package com.applovin.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.impl.mediation.debugger.ui.MediationDebuggerActivity;
import com.prilatra.ads.VideoSdkGlobals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

import unnamed.AdConfigManager;
import unnamed.DebuggerListAdapter;
import unnamed.PrefsStore;

/** The AppLovin SDK singleton, holding the ad service and the settings; it opens the mediation debugger. */
public final class AppLovinSdk {
    private static final String TAG = "AppLovinSdk";
    public static AppLovinSdk instance;

    private final Context context;
    private final AppLovinAdService adService = new AppLovinAdService();
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

    private AppLovinSdk(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void initializeSdk(Context context) {
        getInstance(context);
        Log.i(TAG, "initializeSdk (stand-in)");
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk(context);
        }
        return instance;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    /**
     * Opens the mediation debugger as the SDK does: once the screen is created it gets its list adapter, then
     * the networks of every placement in the app's Fi config, which replace its spinner.
     */
    public void showMediationDebugger() {
        final Application app = (Application) context;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {
                if (activity instanceof MediationDebuggerActivity) {
                    app.unregisterActivityLifecycleCallbacks(this);
                    final DebuggerListAdapter adapter = new DebuggerListAdapter(activity);
                    ((MediationDebuggerActivity) activity).setListAdapter(adapter);
                    new Handler(Looper.getMainLooper()).post(() -> adapter.setNetworks(new ArrayList<>(mediatedNetworks())));
                }
            }

            public void onActivityStarted(Activity activity) {}

            public void onActivityResumed(Activity activity) {}

            public void onActivityPaused(Activity activity) {}

            public void onActivityStopped(Activity activity) {}

            public void onActivitySaveInstanceState(Activity activity, Bundle state) {}

            public void onActivityDestroyed(Activity activity) {}
        });
        context.startActivity(new Intent(context, MediationDebuggerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The channels of each placement the Fi config holds, in placement order: video ones as the video SDK reads them. */
    private Set<String> mediatedNetworks() {
        // The real debugger lists the networks the SDK itself has adapters for; this stub reads
        // them from the app's config instead.
        AdConfigManager config = AdConfigManager.getInstance(context);
        Set<String> networks = new LinkedHashSet<>();
        for (int pid : new TreeSet<>(config.pidSet)) {
            networks.addAll(config.videoPids.contains(pid) ? VideoSdkGlobals.getSidList(pid) : Arrays.asList(
                    PrefsStore.getInstance(context).getPriorityArray(pid, config.defaultPriorities.get(pid, "facebook#download"))));
        }
        return networks;
    }
}
