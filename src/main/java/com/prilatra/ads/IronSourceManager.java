/*
 * Routes IronSource rewarded video events to IronSourceVideoLoader objects kept in a static map
 * keyed by placement id. The first registerListener call adds activity lifecycle callbacks. These
 * start the IronSource SDK on a created activity once an app key is stored in preferences, and
 * forward resume and pause to the SDK. One static RewardedVideoListener is built at class load and
 * handed to the SDK. For each event it forwards to the loader for the relevant placement or, when
 * there is none, fans the event out to every registered loader. All state here is static and
 * shared by every caller.
 */
package com.prilatra.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ironsource.sdk.controller.ControllerActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class IronSourceManager {

    public static final String TAG= "i";

    /**
     * Guards registerListener so that the lifecycle callbacks are added to the activity tracker
     * only once.
     */
    public static boolean isLifecycleRegistered = false;
    /**
     * Set once IronSource.init has been called, and never cleared in this class.
     */
    public static boolean isInitialized = false;
    /**
     * The current placement chosen through setPlacementId, which routes the opened, closed,
     * started and ended events.
     */
    public static String placementId;
    public static RewardedVideoListener rewardedVideoListener;

    /**
     * Holds one loader per placement id, so registering an id again replaces the earlier loader.
     * Fan-out follows HashMap order, which is unspecified.
     */
    public static Map<String, IronSourceVideoLoader> placementListeners = new HashMap<>();

    public static final Application.ActivityLifecycleCallbacks lifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Initialization is attempted on every activity creation until it has run.
                    // With no stored key the callback returns early, so a key stored after the
                    // first activity still takes effect on a later one.
                    if (!isInitialized()) {
                        activity.getApplicationContext();
                        String appKey = Prefs.getStringPref("ironsource_appkey", null);
                        if (TextUtils.isEmpty(appKey)) {
                            return;
                        }

                        // The empty log listener discards all SDK log output.
                        IronSource.setLogListener(new LogListener() {
                            @Override
                            public void onLog(IronSourceLogger.IronSourceTag tag, String message, int level) {
                            }
                        });

                        // The key is trimmed so that surrounding whitespace in the stored
                        // preference does not reach the SDK. The listener is set right after init
                        // and before the flag marks the SDK as started.
                        IronSource.init(activity, appKey.trim(), IronSource.AD_UNIT.REWARDED_VIDEO);
                        IronSource.setRewardedVideoListener(getRewardedVideoListener());
                        markInitialized();
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // IronSource's own ControllerActivity is excluded, and every other activity
                    // reports its resume to the SDK.
                    if (!(activity instanceof ControllerActivity)) {
                        IronSource.onResume(activity);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    // Applies the same exclusion as onActivityResumed, this time to pauses.
                    if (!(activity instanceof ControllerActivity)) {
                        IronSource.onPause(activity);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            };

    /**
     * Returns the one shared listener built in the static block, which is the instance handed to
     * IronSource at initialization.
     */
    public static RewardedVideoListener getRewardedVideoListener() {
        return rewardedVideoListener;
    }

    static {
        // Each callback does nothing while no loader is registered. Most callbacks then try a
        // targeted loader and fall back to all loaders. For example, with loaders under "a" and
        // "b" and placementId "b", an open event reaches only the "b" loader; with placementId "c"
        // or empty, it reaches both.
        rewardedVideoListener = new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdOpened() {
                if(placementListeners==null){
                    return;
                }
                if(placementListeners.isEmpty()){
                    return;
                }

                // Targeted delivery returns at once, so the broadcast below runs only when no
                // current placement is set or no loader is registered under it.
                if (!TextUtils.isEmpty(getPlacementId())) {
                    IronSourceVideoLoader loader = placementListeners.get(getPlacementId());
                    if (loader != null) {
                        loader.listener.onRewardedVideoAdOpened();
                        return;
                    }
                }

                Iterator<Map.Entry<String, IronSourceVideoLoader>> iterator = placementListeners.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, IronSourceVideoLoader> entry = iterator.next();
                    IronSourceVideoLoader loader = entry.getValue();
                    if (loader != null) {
                        loader.listener.onRewardedVideoAdOpened();
                    }
                }
            }

            @Override
            public void onRewardedVideoAdClosed() {
                if(placementListeners==null){
                    return;
                }
                if(placementListeners.isEmpty()){
                    return;
                }

                // Uses the same routing as onRewardedVideoAdOpened: the current placement's loader
                // first, otherwise every loader.
                if (!TextUtils.isEmpty(getPlacementId())) {
                    IronSourceVideoLoader loader = placementListeners.get(getPlacementId());
                    if (loader != null) {
                        loader.listener.onRewardedVideoAdClosed();

                        return;
                    }
                }

                Iterator<Map.Entry<String, IronSourceVideoLoader>> iterator = placementListeners.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, IronSourceVideoLoader> entry = iterator.next();
                    IronSourceVideoLoader loader = entry.getValue();
                    if (loader != null) {
                        loader.listener.onRewardedVideoAdClosed();
                    }
                }
            }

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean isAvailable) {
                if(placementListeners==null){
                    return;
                }
                if(placementListeners.isEmpty()){
                    return;
                }

                Iterator<Map.Entry<String, IronSourceVideoLoader>> iterator = placementListeners.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, IronSourceVideoLoader> entry = iterator.next();
                    IronSourceVideoLoader loader = entry.getValue();
                    if (loader != null) {
                        loader.listener.onRewardedVideoAvailabilityChanged(isAvailable);
                    }
                }
            }

            @Override
            public void onRewardedVideoAdStarted() {
                if(placementListeners==null){
                    return;
                }
                if(placementListeners.isEmpty()){
                    return;
                }

                // Started events use the current placement first, with all loaders as the
                // fallback.
                if (!TextUtils.isEmpty(getPlacementId())) {
                    IronSourceVideoLoader loader = placementListeners.get(getPlacementId());
                    if (loader != null) {
                        loader.listener.onRewardedVideoAdStarted();
                        return;
                    }
                }

                Iterator<Map.Entry<String, IronSourceVideoLoader>> iterator = placementListeners.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, IronSourceVideoLoader> entry = iterator.next();
                    IronSourceVideoLoader loader = entry.getValue();
                    if (loader != null) {
                        loader.listener.onRewardedVideoAdStarted();
                    }
                }
            }

            @Override
            public void onRewardedVideoAdEnded() {
                if(placementListeners==null){
                    return;
                }
                if(placementListeners.isEmpty()){
                    return;
                }

                if (!TextUtils.isEmpty(getPlacementId())) {
                    IronSourceVideoLoader loader = placementListeners.get(getPlacementId());
                    if (loader != null) {
                        loader.listener.onRewardedVideoAdEnded();
                        return;
                    }
                }

                Iterator<Map.Entry<String, IronSourceVideoLoader>> iterator = placementListeners.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, IronSourceVideoLoader> entry = iterator.next();
                    IronSourceVideoLoader loader = entry.getValue();
                    if (loader != null) {
                        loader.listener.onRewardedVideoAdEnded();
                    }
                }
            }

            @Override
            public void onRewardedVideoAdRewarded(final Placement placement) {
                // Rewards route by the placement name carried in the event rather than by the
                // stored placementId. The name is read before the map checks, so a null placement
                // throws a NullPointerException even when no loader is registered.
                String placementName = placement.getPlacementName();

                if(placementListeners==null){
                    return;
                }
                if(placementListeners.isEmpty()){
                    return;
                }

                // If no loader is registered under that name, the reward is broadcast, and every
                // loader receives onRewardedVideoAdRewarded.
                IronSourceVideoLoader loader = placementListeners.get(placementName);
                if (loader != null) {
                    loader.listener.onRewardedVideoAdRewarded(placement);
                    return;
                }

                Iterator<Map.Entry<String, IronSourceVideoLoader>> iterator = placementListeners.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, IronSourceVideoLoader> entry = iterator.next();
                    IronSourceVideoLoader entryItem = entry.getValue();
                    if (entryItem != null) {
                        entryItem.listener.onRewardedVideoAdRewarded(placement);
                    }
                }
            }

            @Override
            public void onRewardedVideoAdShowFailed(final IronSourceError error) {
                if(placementListeners==null){
                    return;
                }
                if(placementListeners.isEmpty()){
                    return;
                }

                // Show failures carry no placement, so every registered loader receives the error.
                Iterator<Map.Entry<String, IronSourceVideoLoader>> iterator = placementListeners.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, IronSourceVideoLoader> entry = iterator.next();
                    IronSourceVideoLoader loader = entry.getValue();
                    if (loader != null) {
                        loader.listener.onRewardedVideoAdShowFailed(error);
                    }
                }

            }

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
                final String placementName = placement.getPlacementName();

                if(placementListeners==null){
                    return;
                }
                if(placementListeners.isEmpty()){
                    return;
                }

                // Clicks route like rewards: by the event's placement name, with every loader as
                // the fallback.
                IronSourceVideoLoader loader = placementListeners.get(placementName);
                if (loader != null) {
                    loader.listener.onRewardedVideoAdClicked(placement);
                    return;
                }

                Iterator<Map.Entry<String, IronSourceVideoLoader>> iterator = placementListeners.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, IronSourceVideoLoader> entry = iterator.next();
                    IronSourceVideoLoader loader1 = entry.getValue();
                    if (loader1 != null ){
                        loader1.listener.onRewardedVideoAdClicked(placement);
                    }
                }
            }

        };

    }


    /**
     * Returns the live map itself, not a copy, so changes made through it alter event routing. The
     * raw type drops the key and value types.
     */
    public static Map getPlacementListeners() {
        return placementListeners;
    }

    public static boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Always returns true after setting the flag.
     */
    public static boolean markInitialized() {
        isInitialized = true;
        return isInitialized;
    }

    public static String getPlacementId() {
        return placementId;
    }

    /**
     * Changing this switches which loader receives the opened, closed, started and ended events. A
     * null or empty value falls back to broadcasting.
     */
    public static void setPlacementId(String placementId) {
        IronSourceManager.placementId = placementId;
    }

    /**
     * The lifecycle callbacks are registered on the first call even when placementId is empty. An
     * empty or null id then returns without storing the loader, so that loader receives no events.
     */
    public static void registerListener(IronSourceVideoLoader ironSourceVideoLoader, String placementId) {
        if (!isLifecycleRegistered) {
            ActivityTracker.get().lifecycleCallbacks.add(lifecycleCallbacks);
            isLifecycleRegistered = true;
        }
        if (TextUtils.isEmpty(placementId))
            return;

        if (!TextUtils.isEmpty(placementId)) {
            placementListeners.put(placementId, ironSourceVideoLoader);
        }

    }

}
