/*
 * Turns each ad event into one stats report. Network and slot events go through BehaviorReporter
 * as a group name, a state and the sid. Own-ad events go through TkEventReporter as a tk name with
 * the ad's AdData. The tracking helpers request an own ad's show or click URLs directly. Group
 * names are reused across methods: "show" carries start, a state or a network, "tctc" marks a
 * network click, and "clz" a network close.
 */
package unnamed;

import android.content.Context;

import com.prilatra.entity.Data;

/**
 * The ad event reports (fill, show state, show, click, close per network, and the own ads' clicks and
 * tracking URLs), sent through ToolStatsCore in the forms of BehaviorReporter's group events and
 * TkEventReporter's tk events.
 */
public final class AdEvents {
    /**
     * Only static helpers live here, so the class is never instantiated.
     */
    private AdEvents() {
    }

    /** A load refused because the device is offline. */
    public static void reportNe(Context context, int sid) {
        // "0" is the state used by events that carry no state of their own, as in dismiss and
        // click below.
        BehaviorReporter.reportGroupEvent(context, "ne", "0", sid);
    }

    /**
     * Pairs with reportFill, which reports the load's outcome under the same "fill" group with the
     * caller's state.
     */
    public static void reportFillStart(Context context, int sid) {
        BehaviorReporter.reportGroupEvent(context, "fill", "start", sid);
    }

    public static void reportFill(Context context, int sid, String state) {
        BehaviorReporter.reportGroupEvent(context, "fill", state, sid);
    }

    public static void reportShowStart(Context context, int sid) {
        BehaviorReporter.reportGroupEvent(context, "show", "start", sid);
    }

    /**
     * The state string comes from the caller, so this group can hold any value beside "start" and
     * the network names sent by showAdx, showIsis and showAlis.
     */
    public static void reportShowState(Context context, int sid, String state) {
        BehaviorReporter.reportGroupEvent(context, "show", state, sid);
    }

    public static void reportShowBehavior(Context context, String behavior, int sid) {
        BehaviorReporter.reportGroupEvent(context, "behavior", behavior, sid);
    }

    public static void reportDismiss(Context context, int sid) {
        BehaviorReporter.reportGroupEvent(context, "dismiss", "0", sid);
    }

    public static void reportClick(Context context, int sid) {
        BehaviorReporter.reportGroupEvent(context, "click", "0", sid);
    }

    /**
     * These show reports carry the network's short source name as the state instead of an outcome.
     */
    public static void showAdx(Context context, int sid) {
        BehaviorReporter.reportGroupEvent(context, "show", "adx", sid);
    }

    public static void showIsis(Context context, int sid) {
        BehaviorReporter.reportGroupEvent(context, "show", "isis", sid);
    }

    public static void showAlis(Context context, int sid) {
        BehaviorReporter.reportGroupEvent(context, "show", "alis", sid);
    }

    /**
     * "adxb50" is a separate adx state from "adx"; the tctc reports otherwise use the source names
     * of the networks.
     */
    public static void reportTctcAdx(Context context, int sid) {
        BehaviorReporter.reportGroupEvent(context, "tctc", "adx", sid);
    }

    public static void reportTctcAdxb50(Context context, int sid) {
        BehaviorReporter.reportGroupEvent(context, "tctc", "adxb50", sid);
    }

    public static void reportTctcAdmobis(Context context, int sid) {
        BehaviorReporter.reportGroupEvent(context, "tctc", "admobis", sid);
    }

    public static void reportTctcFbis(Context context, int sid) {
        BehaviorReporter.reportGroupEvent(context, "tctc", "fbis", sid);
    }

    public static void reportTctcAlis(Context context, int sid) {
        BehaviorReporter.reportGroupEvent(context, "tctc", "alis", sid);
    }

    public static void reportTctcIsis(Context context, int sid) {
        BehaviorReporter.reportGroupEvent(context, "tctc", "isis", sid);
    }

    /**
     * The method name says "Unis", but the state sent is "unityis", which must match what the
     * stats side expects.
     */
    public static void reportTctcUnis(Context context, int sid) {
        BehaviorReporter.reportGroupEvent(context, "tctc", "unityis", sid);
    }

    public static void reportClzAdmobis(Context context, int sid) {
        BehaviorReporter.reportGroupEvent(context, "clz", "admobis", sid);
    }

    public static void reportClzFbis(Context context, int sid) {
        BehaviorReporter.reportGroupEvent(context, "clz", "fbis", sid);
    }

    public static void reportClzAlis(Context context, int sid) {
        BehaviorReporter.reportGroupEvent(context, "clz", "alis", sid);
    }

    public static void reportClzIsis(Context context, int sid) {
        BehaviorReporter.reportGroupEvent(context, "clz", "isis", sid);
    }

    /**
     * Same "unityis" state as reportTctcUnis, under the close group.
     */
    public static void reportClzUnis(Context context, int sid) {
        BehaviorReporter.reportGroupEvent(context, "clz", "unityis", sid);
    }

    /** An own ad shown. */
    public static void reportShowAd(Context context, AdData adData) {
        // Own ads use the tk reporter, which takes the whole AdData rather than only a slot id.
        TkEventReporter.reportTctEvent(context, "show", adData);
    }

    /** An own ad clicked. */
    public static void reportClick(Context context, AdData adData) {
        // This overload shares its name with the sid-based reportClick above; the AdData argument
        // selects the own-ad tk event "tctc".
        TkEventReporter.reportTctEvent(context, "tctc", adData);
    }

    /** A clicked own ad's link opened as it is. */
    public static void reportTctAd(Context context, AdData adData) {
        TkEventReporter.reportTctEvent(context, "tct", adData);
    }

    /** A clicked own ad's app was installed, so it was launched. */
    public static void reportTctaAd(Context context, AdData adData) {
        TkEventReporter.reportTctEvent(context, "tcta", adData);
    }

    /** A clicked own ad's link opened in a browser. */
    public static void reportTctbAd(Context context, AdData adData) {
        TkEventReporter.reportTctEvent(context, "tctb", adData);
    }

    /** A clicked own ad's link opened in the Play Store. */
    public static void reportTctpAd(Context context, AdData adData) {
        TkEventReporter.reportTctEvent(context, "tctp", adData);
    }

    /**
     * Only the Data's showTrackUrls are used; the context parameter is not read.
     */
    public static void preloadShowTracking(Context context, Data data) {
        track(data.showTrackUrls);
    }

    public static void preloadClickTracking(Context context, Data data) {
        track(data.clickTrackUrls);
    }

    /** Requests each tracking URL from a worker thread; a failed one is dropped. */
    private static void track(final String[] urls) {
        // Posted to a worker because HTTP requests are not allowed on Android's main thread; the
        // caller returns before any request is sent.
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    // The try sits inside the loop, so one failing URL does not stop the requests
                    // to the URLs after it.
                    try {
                        new HttpRequest(url, HttpRequest.Method.GET.name(), null).execute();
                    } catch (Throwable e) {
                    }
                }
            }
        });
    }
}
