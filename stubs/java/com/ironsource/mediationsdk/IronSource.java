/*
 * Stand-in for the ironSource SDK (com.ironsource.mediationsdk), not the real SDK.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import standin.AdScreen;

/** ironSource's static entry point: init per ad unit with an app key, then interstitials and rewarded videos. */
public final class IronSource {
    private static final String TAG = "IronSource";
    private static final int COLOR = 0xFF6A1B9A;
    /** The stand-in's error code for an ad unit that was not initialised with a non-empty app key. */
    private static final int ERROR_NOT_INITIALIZED = 508;
    /** The stand-in's error code for a show with no ad ready. */
    private static final int ERROR_NO_ADS_TO_SHOW = 509;

    /** The ad units an app initialises ironSource for. */
    public enum AD_UNIT {
        REWARDED_VIDEO, INTERSTITIAL
    }

    private static final Set<AD_UNIT> initialized = EnumSet.noneOf(AD_UNIT.class);
    private static WeakReference<Activity> activity = new WeakReference<>(null);
    private static LogListener logListener;
    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedVideoListener;
    private static volatile boolean interstitialReady;
    private static volatile boolean rewardedVideoAvailable;

    private IronSource() {
    }

    public static void setLogListener(LogListener listener) {
        logListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    /**
     * Initialises the given ad units when the app key is non-empty. A rewarded-video init then reports the
     * video available; with an empty key it reports it unavailable.
     */
    public static void init(Activity hostActivity, String appKey, AD_UNIT... adUnits) {
        if (hostActivity != null) {
            activity = new WeakReference<>(hostActivity);
        }
        final boolean ok = !TextUtils.isEmpty(appKey);
        log(ok ? 1 : 3, (ok ? "init " : "init failed, empty app key, for ") + Arrays.toString(adUnits));
        boolean rewarded = Arrays.asList(adUnits).contains(AD_UNIT.REWARDED_VIDEO);
        boolean rewardedBefore = isInitialized(AD_UNIT.REWARDED_VIDEO);
        if (ok) {
            synchronized (initialized) {
                initialized.addAll(Arrays.asList(adUnits));
            }
        }
        if (rewarded && !rewardedBefore) {
            AdScreen.post(() -> setRewardedVideoAvailable(ok));
        }
    }

    public static void onResume(Activity hostActivity) {
        if (hostActivity != null) {
            activity = new WeakReference<>(hostActivity);
        }
    }

    public static void onPause(Activity hostActivity) {
        // The activity stays the host for ads until another one resumes.
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    /** Ready if the interstitial unit was initialised with a non-empty app key, else load failed. */
    public static void loadInterstitial() {
        AdScreen.post(() -> {
            // No ad is fetched here, while the real SDK loads one over the network before calling
            // onInterstitialAdReady.
            if (isInitialized(AD_UNIT.INTERSTITIAL)) {
                interstitialReady = true;
                InterstitialListener listener = interstitialListener;
                if (listener != null) {
                    listener.onInterstitialAdReady();
                }
            } else {
                IronSourceError error = error(ERROR_NOT_INITIALIZED, "Interstitial: init with a non-empty app key first");
                InterstitialListener listener = interstitialListener;
                if (listener != null) {
                    listener.onInterstitialAdLoadFailed(error);
                }
            }
        });
    }

    /** Opened and show succeeded, a tap is a click, then closed; with no ad ready, show failed. */
    public static void showInterstitial(final String placementName) {
        AdScreen.post(() -> {
            if (!interstitialReady) {
                IronSourceError error = error(ERROR_NO_ADS_TO_SHOW, "Interstitial: no ads to show");
                InterstitialListener listener = interstitialListener;
                if (listener != null) {
                    listener.onInterstitialAdShowFailed(error);
                }
                return;
            }
            interstitialReady = false;
            InterstitialListener listener = interstitialListener;
            if (listener != null) {
                listener.onInterstitialAdOpened();
                listener.onInterstitialAdShowSucceeded();
            }
            AdScreen.show(activity.get(), "ironSource interstitial\n" + nameOf(placementName), COLOR, () -> {
                InterstitialListener current = interstitialListener;
                if (current != null) {
                    current.onInterstitialAdClicked();
                }
            }, () -> {
                InterstitialListener current = interstitialListener;
                if (current != null) {
                    current.onInterstitialAdClosed();
                }
            });
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    /**
     * Opened and started, a tap is a click, then on close ended, rewarded and closed; the video is unavailable
     * while it plays and available again after. With no video available, show failed.
     */
    public static void showRewardedVideo(final String placementName) {
        AdScreen.post(() -> {
            RewardedVideoListener listener = rewardedVideoListener;
            if (!rewardedVideoAvailable) {
                IronSourceError error = error(ERROR_NO_ADS_TO_SHOW, "Rewarded video: no ads to show");
                if (listener != null) {
                    listener.onRewardedVideoAdShowFailed(error);
                }
                return;
            }
            final Placement placement = new Placement(nameOf(placementName));
            setRewardedVideoAvailable(false);
            if (listener != null) {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoAdStarted();
            }
            AdScreen.show(activity.get(), "ironSource rewarded video\n" + placement, COLOR, () -> {
                RewardedVideoListener current = rewardedVideoListener;
                if (current != null) {
                    current.onRewardedVideoAdClicked(placement);
                }
            }, () -> {
                RewardedVideoListener current = rewardedVideoListener;
                if (current != null) {
                    current.onRewardedVideoAdEnded();
                    current.onRewardedVideoAdRewarded(placement);
                    current.onRewardedVideoAdClosed();
                }
                setRewardedVideoAvailable(true);
            });
        });
    }

    private static void setRewardedVideoAvailable(boolean available) {
        rewardedVideoAvailable = available;
        RewardedVideoListener listener = rewardedVideoListener;
        if (listener != null) {
            listener.onRewardedVideoAvailabilityChanged(available);
        }
    }

    private static boolean isInitialized(AD_UNIT unit) {
        synchronized (initialized) {
            return initialized.contains(unit);
        }
    }

    private static String nameOf(String placementName) {
        return TextUtils.isEmpty(placementName) ? "DefaultPlacement" : placementName;
    }

    private static IronSourceError error(int code, String message) {
        log(3, message);
        return new IronSourceError(code, message);
    }

    private static void log(int level, String message) {
        Log.i(TAG, message);
        LogListener listener = logListener;
        if (listener != null) {
            listener.onLog(IronSourceLogger.IronSourceTag.API, message, level);
        }
    }
}
