/*
 * Keeps weak references to the most recently created and most recently resumed activities, and
 * passes every activity lifecycle event on to the callbacks registered in lifecycleCallbacks. The
 * enum's single constant holds this state. Its lifecycleCallback field is the listener that does
 * both jobs: it updates the references first and then forwards the event. Callers reach the
 * tracker through get() and read activities with getResumedActivity() or getCreatedActivity(),
 * which can return null because weak references do not keep activities alive. The static getters
 * and setters take the tracker as an argument, and the anonymous listener uses them to reach the
 * enum's fields.
 */
package com.prilatra.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public enum ActivityTracker {

    /**
     * The sole enum constant, so there is one tracker per process.
     */
    instance;

    public static final String tag = ActivityTracker.class.getSimpleName();

    /**
     * Only get() reads this flag; while it is false, get() logs an error but still returns the
     * tracker.
     */
    public static boolean initialized = false;

    /**
     * These listeners receive each forwarded lifecycle event. Because this is a HashSet, a
     * duplicate is held once and forwarding order is not defined; null entries are skipped.
     */
    public final Set<Application.ActivityLifecycleCallbacks> lifecycleCallbacks;

    /**
     * Null before the first resume and again after any pause, so it names an activity only between
     * onActivityResumed and the next onActivityPaused.
     */
    public WeakReference<Activity> resumedActivityRef;

    /**
     * Replaced on each onActivityCreated. onActivityDestroyed leaves it untouched, so it can still
     * refer to a destroyed activity until the next create or until garbage collection.
     */
    public WeakReference<Activity> createdActivityRef;

    public final Application.ActivityLifecycleCallbacks lifecycleCallback;

    ActivityTracker() {
        this.lifecycleCallbacks = new HashSet<>();
        this.resumedActivityRef = null;
        this.createdActivityRef = null;
        this.lifecycleCallback = new Application.ActivityLifecycleCallbacks() {

            public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Clearing the old reference before replacing it means any caller still holding
                // that WeakReference object sees null rather than the previous activity.
                if (getCreatedActivityRef(ActivityTracker.this) != null) {
                    getCreatedActivityRef(ActivityTracker.this).clear();
                    setCreatedActivityRef(ActivityTracker.this, null);
                }

                setCreatedActivityRef(ActivityTracker.this, new WeakReference<>(activity));

                for (Application.ActivityLifecycleCallbacks callbacks : getCallbacks(ActivityTracker.this)) {
                    if (callbacks == null) {
                        continue;
                    }
                    callbacks.onActivityCreated(activity, savedInstanceState);
                }
            }

            public final void onActivityDestroyed(Activity activity) {
                if (activity != null) {
                    getTag();
                    activity.getClass().getSimpleName();
                }

                for (Application.ActivityLifecycleCallbacks callbacks : getCallbacks(ActivityTracker.this)) {
                    if (callbacks == null) {
                        continue;
                    }
                    callbacks.onActivityDestroyed(activity);
                }
            }

            public final void onActivityPaused(Activity activity) {
                // A pause always ends the resumed state, even when the paused activity is not the
                // stored one; the next resume sets it again.
                if (getResumedActivityRef(ActivityTracker.this) != null) {
                    getResumedActivityRef(ActivityTracker.this).clear();
                }

                setResumedActivityRef(ActivityTracker.this, null);

                if (activity != null) {
                    getTag();
                    activity.getClass().getSimpleName();
                }

                for (Application.ActivityLifecycleCallbacks callbacks : getCallbacks(ActivityTracker.this)) {
                    if (callbacks == null) {
                        continue;
                    }
                    callbacks.onActivityPaused(activity);
                }
            }

            public final void onActivityResumed(Activity activity) {
                if (getResumedActivityRef(ActivityTracker.this) != null) {
                    getResumedActivityRef(ActivityTracker.this).clear();
                    setResumedActivityRef(ActivityTracker.this, null);
                }

                // Stored before forwarding, so registered callbacks that call getResumedActivity()
                // inside onActivityResumed already see this activity.
                setResumedActivityRef(ActivityTracker.this, new WeakReference<>(activity));

                if (activity != null) {
                    getTag();
                    activity.getClass().getSimpleName();
                }

                for (Application.ActivityLifecycleCallbacks callbacks : getCallbacks(ActivityTracker.this)) {
                    if (callbacks == null) {
                        continue;
                    }
                    callbacks.onActivityResumed(activity);
                }
            }

            public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                for (Application.ActivityLifecycleCallbacks callbacks : getCallbacks(ActivityTracker.this)) {
                    if (callbacks == null) {
                        continue;
                    }
                    callbacks.onActivitySaveInstanceState(activity, outState);
                }
            }

            public final void onActivityStarted(Activity activity) {
                for (Application.ActivityLifecycleCallbacks callbacks : getCallbacks(ActivityTracker.this)) {
                    if (callbacks == null) {
                        continue;
                    }
                    callbacks.onActivityStarted(activity);
                }
            }

            public final void onActivityStopped(Activity activity) {
                for (Application.ActivityLifecycleCallbacks callbacks : getCallbacks(ActivityTracker.this)) {
                    if (callbacks == null) {
                        continue;
                    }
                    callbacks.onActivityStopped(activity);
                }
            }
        };
    }

    /**
     * Returns the singleton in every case; the uninitialized state only adds an error log entry.
     */
    public static ActivityTracker get() {
        if (!ActivityTracker.initialized) {
            Log.e(tag, "no life cycle callbacks available, malfunction of some mediation SDK may be found");
        }

        return instance;
    }

    public static String getTag() {
        return tag;
    }

    public static WeakReference<Activity> getCreatedActivityRef(ActivityTracker tracker) {
        return tracker.createdActivityRef;
    }

    public static WeakReference<Activity> setCreatedActivityRef(ActivityTracker tracker, WeakReference<Activity> ref) {
        tracker.createdActivityRef = ref;
        return ref;
    }

    public static Set<Application.ActivityLifecycleCallbacks> getCallbacks(ActivityTracker tracker) {
        return tracker.lifecycleCallbacks;
    }

    public static WeakReference<Activity> getResumedActivityRef(ActivityTracker tracker) {
        return tracker.resumedActivityRef;
    }

    public static WeakReference<Activity> setResumedActivityRef(ActivityTracker tracker, WeakReference<Activity> ref) {
        tracker.resumedActivityRef = ref;
        return ref;
    }

    /**
     * Null when no activity is resumed or when the referenced activity has been garbage collected.
     */
    public final Activity getResumedActivity() {
        if (this.resumedActivityRef == null) {
            return null;
        }

        return this.resumedActivityRef.get();
    }

    public final Activity getCreatedActivity() {
        if (this.createdActivityRef == null) {
            return null;
        }

        return this.createdActivityRef.get();
    }

}
