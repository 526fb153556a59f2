/*
 * Process-wide event bus: listeners register under an integer event id, and an event is delivered
 * either on the caller's thread or on one shared background worker, which TaskChain also uses. A
 * main-thread Handler is exposed for posting work to the UI thread. Registration and the copies
 * taken before delivery share the instance's monitor, so a listener added during delivery only
 * receives later events.
 */
package com.prilatra.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum EventCenter {
    instance;


    public Handler mainHandler;
    public ExecutorService executor;
    /**
     * Concurrent string-keyed store shared through the singleton; no method of this class reads or
     * writes it.
     */
    public Map<String, Object> values = new ConcurrentHashMap<>();
    /**
     * Each id maps to a set, so a listener added twice for one id is still called only once per
     * event.
     */
    public SparseArray<HashSet<EventListener>> listeners = new SparseArray<>();

    {
        mainHandler = new Handler(Looper.getMainLooper());
        // One thread, so async events and TaskChain's background steps run one after another in
        // submission order.
        executor = Executors.newFixedThreadPool(1);
    }

    public final synchronized void addListener(int eventid, EventListener listener) {
        HashSet<EventListener> eventListeners = listeners.get(eventid);
        if (eventListeners == null) {
            eventListeners = new HashSet<>();
            listeners.put(eventid, eventListeners);
        }
        eventListeners.add(listener);
    }

    /**
     * Calls listeners on the caller's thread, walking a copy taken under the lock used by
     * addListener.
     */
    public final void dispatch(final int eventid, final String id, final Object data) {
        HashSet<EventListener> eventListeners = listeners.get(eventid);
        if (eventListeners == null || eventListeners.size() <= 0) {
            return;
        }
        synchronized (this) {
            // The copy lets a listener register others during delivery without a
            // ConcurrentModificationException on the live set.
            eventListeners = new HashSet<>(eventListeners);
        }
        for (EventListener eventListener : eventListeners) {
            eventListener.onEvent(eventid, id, data);
        }
    }

    /**
     * Runs every listener of the event on the single background thread, in the order the set
     * yields them; their return values are ignored. The worker walks a copy taken under the lock
     * used by addListener.
     */
    public final void dispatchAsync(final int eventid, final String id, final Object data) {
        final HashSet<EventListener> eventListeners = listeners.get(eventid);
        if (eventListeners == null || eventListeners.size() <= 0) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HashSet<EventListener> snapshot;
                synchronized (EventCenter.this) {
                    snapshot = new HashSet<>(eventListeners);
                }
                for (EventListener eventListener : snapshot) {
                    eventListener.onEvent(eventid, id, data);
                }
            }
        });
    }

    public interface EventListener {
        /**
         * Both dispatch methods ignore the boolean result.
         */
        boolean onEvent(int eventid, String id, Object data);
    }

    /**
     * Carrier for event payloads; the short constructor leaves position and threshold at zero.
     */
    public static final class EventData {
        public EventData(boolean muted, boolean portrait, int positionMs, int durationMs, float threshold, Object data) {
            this.muted = muted;
            this.portrait = portrait;
            this.positionMs = positionMs;
            this.durationMs = durationMs;
            this.threshold = threshold;
            this.payload = data;
        }

        public EventData(boolean muted, boolean portrait, Object data) {
            this.muted = muted;
            this.portrait = portrait;
            // Both constructors leave extra null; only this one sets it explicitly.
            this.extra = null;
            this.payload = data;
        }

        public boolean muted;
        public boolean portrait;
        public int positionMs;
        public int durationMs;
        public float threshold;
        public Object payload;
        public Object extra;
    }

}
