/*
 * Tracks the app's activities through one Application.ActivityLifecycleCallbacks object, held by a
 * single enum instance. The object must be registered with the Application before any state here
 * changes. On each lifecycle event it updates shared state and reports events through IPLLib, then
 * forwards the event to every listener in callbacks. Resume sets both resumedActivity and
 * currentActivityRef, but pause clears only currentActivityRef, so resumedActivity can still point
 * at a paused activity. activityCount rises on create and falls on destroy; reaching zero stores
 * an exit time when ReportFlags.limitValue is positive.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.prilatra.stump.SharedPreferencesCompat;
import com.ipl.iplclient.basic.IPLLib;
import com.tenjin.android.TenjinSDK;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public enum ActivityTracker {
    instance;

    public static final String TAG = ActivityTracker.class.getSimpleName();
    /**
     * Extra listeners that each lifecycle event is forwarded to after this tracker's own work. As
     * a HashSet it holds a given listener instance once, and forwarding order is not defined.
     */
    public final Set<Application.ActivityLifecycleCallbacks> callbacks = new HashSet<>();
    /**
     * Weak, so tracking the current activity does not keep it alive. It is null between a pause
     * and the next resume.
     */
    public WeakReference<Activity> currentActivityRef = null;
    /**
     * True while the interstitial-multiple activity is the resumed one, so its show event fires on
     * entering it rather than on every re-resume.
     */
    public boolean multipleShowing = false;
    /**
     * Strong static reference, set on every resume and never cleared in this class.
     */
    public static Activity resumedActivity = null;
    public static Activity activeActivity;
    public static boolean launchedFlag;
    /**
     * Number of activities created but not yet destroyed.
     */
    public AtomicInteger activityCount = new AtomicInteger();

    public final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        // Start time of the most recent launcher-intent activity, read back in onActivityStopped
        // to compute runtime.
        public long activityStartTime = 0;

        @Override
        public void onActivityStarted(Activity activity) {
            // Exceptions thrown by one listener are swallowed so the remaining listeners still
            // receive the event.
            for (Application.ActivityLifecycleCallbacks callback : callbacks) {
                if (callback != null) {
                    try {
                        callback.onActivityStarted(activity);
                    } catch (Exception e) {
                    }
                }
            }
            if (isLauncherActivity(activity)) {
                activityStartTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity != null) {
                // Connects the Tenjin SDK on every resume, using the key stored under "tenjin" in
                // the prefs, or an empty string if that key is absent.
                TenjinSDK.getInstance(activity, PrefsStore.getInstance(activity).getPrefs().getString("tenjin", "")).connect();
            }
            resumedActivity = activity;
            // Event 65283 "com.mulis.show" fires once per entry. For example: resume A sets false;
            // resume the multiple activity dispatches and sets true; a second resume of it does
            // not dispatch; resuming A again resets the flag to false.
            if (activity.getComponentName().getClassName().equals("com.prilatra.mulnative.InterstitialMultipleActivity")) {
                if (!multipleShowing) {
                    EventBus.instance.dispatch(65283, "com.mulis.show");
                }
                multipleShowing = true;
            } else {
                multipleShowing = false;
            }
            // The previous reference is cleared before a new one is made for this activity.
            if (currentActivityRef != null) {
                currentActivityRef.clear();
                currentActivityRef = null;
            }
            currentActivityRef = new WeakReference<Activity>(activity);
            for (Application.ActivityLifecycleCallbacks callback : callbacks) {
                if (callback != null) {
                    try {
                        callback.onActivityResumed(activity);
                    } catch (Exception e) {
                    }
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Dropping the reference makes getCurrentActivity return null until the next resume.
            if (currentActivityRef != null) {
                currentActivityRef.clear();
            }
            currentActivityRef = null;
            for (Application.ActivityLifecycleCallbacks callback : callbacks) {
                if (callback != null) {
                    try {
                        callback.onActivityPaused(activity);
                    } catch (Exception e) {
                        getTag();
                        e.getClass().getName();
                        e.getMessage();
                    }
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Runtime is reported in whole seconds, rounded down, with a floor of 1. For example,
            // 2500 ms sends "2", while 1000 ms or 800 ms take the else branch and send "1".
            if (isLauncherActivity(activity)) {
                long timeInMillis = System.currentTimeMillis() - activityStartTime;
                if (timeInMillis > 1000L) {
                    IPLLib.reportEvent("runtime", String.valueOf(timeInMillis / 1000L));
                } else {
                    IPLLib.reportEvent("runtime", String.valueOf(1L));
                }
            }
            for (Application.ActivityLifecycleCallbacks callback : callbacks) {
                if (callback != null) {
                    try {
                        callback.onActivityStopped(activity);
                    } catch (Exception e) {
                    }
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            for (Application.ActivityLifecycleCallbacks callback : callbacks) {
                if (callback != null) {
                    // Unlike the other forwarding loops, a listener exception here is not caught
                    // and propagates to the caller.
                    callback.onActivitySaveInstanceState(activity, outState);
                }
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activity.getComponentName().getClassName();
            if (activity.getComponentName().getClassName().equals("com.prilatra.mulnative.InterstitialMultipleActivity")) {
                EventBus.instance.dispatch(65283, "com.mulis.close");
            }
            // Decrement comes before the check, so the zero test sees the count after this
            // activity has gone.
            activityCount.decrementAndGet();
            // last activity gone: remember the exit time
            if (activityCount.get() == 0) {
                String tag = getTag();
                // The exit time is stored in "unware_sfs_limit_config" only when a positive limit
                // is configured. It is written asynchronously through
                // SharedPreferencesCompat.apply.
                if (ReportFlags.limitValue > 0) {
                    SharedPreferences dataSharedPrefs = activity.getApplicationContext().getSharedPreferences("unware_sfs_limit_config", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = dataSharedPrefs.edit();
                    editor.putLong("last_exit_time", System.currentTimeMillis());
                    SharedPreferencesCompat.apply(editor);
                }
            }
            for (Application.ActivityLifecycleCallbacks callback : callbacks) {
                if (callback != null) {
                    try {
                        callback.onActivityDestroyed(activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Every creation reports an active level: LEVEL_1 for a launcher-intent activity,
            // LEVEL_2 for any other.
            if (isLauncherActivity(activity)) {
                IPLLib.reportActive(StatsReporter.ActiveLevel.LEVEL_1);
            } else {
                IPLLib.reportActive(StatsReporter.ActiveLevel.LEVEL_2);
            }
            activityCount.incrementAndGet();
            for (Application.ActivityLifecycleCallbacks callback : callbacks) {
                if (callback != null) {
                    try {
                        callback.onActivityCreated(activity, savedInstanceState);
                    } catch (Exception e) {
                        String tag = getTag();
                        e.getClass().getName();
                        e.getMessage();
                    }
                }
            }
        }

    };

    public static ActivityTracker getInstance() {
        return instance;
    }

    public static String getTag() {
        return TAG;
    }

    public static boolean isLauncherActivity(Activity activity) {
        return isLauncherIntent(activity);
    }

    // true when the activity was started with the MAIN action and LAUNCHER category
    public static boolean isLauncherIntent(Activity activity) {
        // Null activity gives false. getCategories() returns null when the intent has no
        // categories, and the resulting exception is caught and also yields false.
        if (activity != null) {
            try {
                String action = activity.getIntent().getAction();
                boolean isMain = (action != null) && action.equals("android.intent.action.MAIN");
                Set<String> categories = activity.getIntent().getCategories();
                if (isMain && categories.contains("android.intent.category.LAUNCHER")) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Null when no activity is resumed or the referenced activity has been collected.
     */
    public final Activity getCurrentActivity() {
        return currentActivityRef == null ? null : currentActivityRef.get();
    }
}
