/*
 * Unit tests for the game app's start-up, its JsBridge and its receivers, each run as a fresh
 * install. setUp clears the static singletons, starts FiServer and points the app's URLs at it
 * through AppStart.prepare, and tearDown stops the server. Tests build MainActivity with start,
 * inspect the web view through ShadowWebView and move app time with idle. Where work runs on
 * background threads, they poll with short real sleeps, and answer pulls out the value the page's
 * callback received from the last evaluated script.
 */
package com.prilarel.minigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.prilatra.PullRequestController;
import com.prilatra.RealSleepClock;
import com.prilatra.ads.Prefs;
import com.prilatra.ads.VideoCacheManager;
import com.prilatra.ads.VideoSdkGlobals;
import com.prilatra.stats.ToolStatsCore;
import com.prilatra.video.FiVideoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import standin.FiServer;
import unnamed.AdConfigManager;
import unnamed.PrefsStore;
import unnamed.SplashDialog;

/** The game app as it starts: Application, MainActivity, the page in the web view, the bridge and the page events. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = RealSleepClock.class)
public class GameAppTest {
    /**
     * The entry page MainActivity loads. Its content comes from the app's own WebViewClient, which
     * the first test checks.
     */
    static final String ENTRY = "https://games.example/ski/web/index.html";
    FiServer server;

    @Before
    public void setUp() throws Exception {
        // The SDK's singletons outlive a test in the same sandbox; each test is a new install.
        AdConfigManager.instance = null;
        PrefsStore.instance = null;
        ToolStatsCore.instance = null;
        PullRequestController.instance = null;
        VideoCacheManager.instance = null;
        FiVideoManager.videos.clear();
        Prefs.prefs = null;
        VideoSdkGlobals.dataSource.prefs = null;
        VideoSdkGlobals.initialized = false;
        VideoSdkGlobals.cachedParams = null;
        VideoSdkGlobals.activePids.clear();
        server = FiServer.start();
        // prepare also grants the install-time permissions, so it must run before any activity is
        // built.
        AppStart.prepare(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    ActivityController<MainActivity> start() {
        // setup takes the activity through create to visible, so the splash and the first page
        // load happen within this call.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    ShadowWebView page(MainActivity activity) {
        return shadowOf(activity.webView);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void startShowsSplashLoadsThePageFromAssetsAndChecksItInited() throws Exception {
        MainActivity activity = start().get();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SplashDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(ENTRY, page(activity).getLastLoadedUrl());
        // The client is asked directly for the entry URL, to check that the app itself serves it
        // as HTML containing the page's bridge object.
        WebResourceResponse served = page(activity).getWebViewClient().shouldInterceptRequest(activity.webView, AppStart.request(ENTRY));
        assertEquals("text/html", served.getMimeType());
        assertTrue(new String(served.getData().readAllBytes(), "UTF-8").contains("window.wkbridge"));
        assertSame(activity.jsBridge, page(activity).getJavascriptInterface("JsBridge"));
        // 30 s of app time is enough to reach the init check, which evaluates
        // window.wkbridge.inited().
        idle(30000);
        assertTrue(page(activity).getLastEvaluatedJavascript().contains("window.wkbridge.inited()"));
        // ShadowWebView runs no script, so the callback is invoked by hand; "true" means the page
        // inited, so no alert follows.
        page(activity).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pageThatNeverInitsGetsTheTimeOutDialog() {
        MainActivity activity = start().get();
        idle(30000);
        // Answering "false" makes the init check fail, which brings up the time-out alert.
        page(activity).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertEquals("加载超时", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void screenClosedBeforeTheTimeOutChecksNothingAfterwards() {
        // The activity is destroyed before the 30 s pass, so the delayed check must show nothing
        // when the time comes.
        start().pause().stop().destroy();
        idle(30000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void startedOfflineShowsTheReloadDialogWhichLoadsThePageOnceOnline() {
        AppStart.network(false);
        MainActivity activity = start().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络问题，点击重新加载", shadowOf(dialog).getMessage().toString());
        assertNull(page(activity).getLastLoadedUrl());
        // The network returns before the click, so the negative button's reload reaches the page;
        // idle(0) runs the work it posted.
        AppStart.network(true);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(ENTRY, page(activity).getLastLoadedUrl());
    }

    @Test
    public void httpErrorOnThePageShowsTheReloadDialog() {
        MainActivity activity = start().get();
        WebViewClient client = page(activity).getWebViewClient();
        // A 404 on the entry page gives the reload message with the error kind and the status code
        // appended.
        client.onReceivedHttpError(activity.webView, AppStart.request(ENTRY), new WebResourceResponse("text/html", "UTF-8", 404, "Not Found", null, null));
        assertEquals("网络问题，点击重新加载(RECEIVED_HTTP_ERROR: 404)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void bridgeControlsTheSplashAndAnswersSystemInfoAndLogin() {
        MainActivity activity = start().get();
        SplashDialog splash = MainActivity.mSplashDialog;
        activity.jsBridge.bgColor("#1d3557");
        // loading takes a double. 42.7 shows as progress 42, so the value is truncated, not
        // rounded.
        activity.jsBridge.loading(42.7);
        activity.jsBridge.setFontColor("#ffd700");
        activity.jsBridge.setTips("Loading the slopes");
        idle(0);
        // Hex colours become opaque ARGB: #1d3557 reads back as 0xff1d3557.
        assertEquals(0xff1d3557, ((ColorDrawable) splash.root.getBackground()).getColor());
        assertEquals(42, splash.progressBar.getProgress());
        assertEquals("Loading the slopes", splash.tips.getText().toString());
        assertEquals(0xffffd700, splash.tips.getCurrentTextColor());
        activity.jsBridge.getSystemInfo();
        idle(0);
        // Answers reach the page as a script call to responseCallbacks, keyed by the bridge
        // method's name, with a JSON string argument.
        assertTrue(page(activity).getLastEvaluatedJavascript().contains("responseCallbacks['getSystemInfo']('{\"memory\":"));
        activity.jsBridge.login();
        idle(0);
        // login answers with the activity's own device ID and success true.
        assertTrue(page(activity).getLastEvaluatedJavascript().contains("('{\"deviceId\":\"" + activity.getID() + "\",\"success\":true}')"));
        activity.jsBridge.hideSplash();
        idle(0);
        assertFalse(splash.isShowing());
    }

    @Test
    public void levelEventsGoToTheStatsServer() throws Exception {
        start().get().jsBridge.levelComplete(3, 120.5f);
        idle(0);
        // The fields appear with escaped quotes because the event JSON is sent as a string inside
        // the report body.
        String level = "\\\"key\\\":\\\"level_complete\\\",\\\"level\\\":3,\\\"score\\\":120.5";
        // The report leaves on a background thread, so the test polls up to 100 times at 50 ms of
        // real time, about 5 s.
        for (int i = 0; i < 100 && !server.received("/nova/stats/report").toString().contains(level); i++) {
            Thread.sleep(50);
        }
        assertTrue(server.received("/nova/stats/report").toString(), server.received("/nova/stats/report").toString().contains(level));
    }

    @Test
    public void pageEventsReachThePage() {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        controller.pause();
        assertTrue(page(activity).getLastEvaluatedJavascript().contains("responseCallbacks['onHide']('')"));
        controller.resume();
        assertTrue(page(activity).getLastEvaluatedJavascript().contains("responseCallbacks['onShow']('')"));
        RuntimeEnvironment.getApplication().onLowMemory();
        assertTrue(page(activity).getLastEvaluatedJavascript().contains("window.wkbridge.didReceiveMemoryWarning('onLowMemory')"));
        AppStart.network(false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
        assertTrue(page(activity).getLastEvaluatedJavascript().contains("window.wkbridge.onNetworkEvent('0')"));
        // The first back press only shows the toast; the second one finishes the activity.
        activity.onBackPressed();
        assertEquals("Press back again to quit", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedScreenRestoresThePageInsteadOfReloadingIt() {
        ActivityController<MainActivity> controller = start();
        // The history entry gives the web view a current URL with the level anchor. The saved
        // state carries it to the new activity, which loads that URL rather than ENTRY.
        page(controller.get()).pushEntryToHistory(ENTRY + "#level3");
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        assertEquals(ENTRY + "#level3", page(again).getLastLoadedUrl());
    }

    @Test
    public void notificationPublisherPostsTheNotificationItIsHanded() {
        Context app = RuntimeEnvironment.getApplication();
        Notification n = new Notification.Builder(app, "game").setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle("Waxed").build();
        // The ID extra, 7 here, is the ID the notification is posted under, and getNotification(7)
        // reads it back.
        app.sendBroadcast(new Intent(app, NotificationPublisher.class).putExtra(NotificationPublisher.NOTIFICATION_ID_EXTRA, 7)
                .putExtra(NotificationPublisher.NOTIFICATION_EXTRA, n));
        idle(0);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Waxed", shadowOf(nm).getNotification(7).extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void uncaughtExceptionIsSentToTheCrashServer() throws Exception {
        // Touching the application makes Robolectric create it under LazyApplication, so the app's
        // start-up runs before the thread throws.
        RuntimeEnvironment.getApplication();
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("crash for the reporter");
        });
        thread.start();
        thread.join();
        // Up to 200 polls of 50 ms, about 10 s of real time, for the crash report to reach
        // FiServer.
        for (int i = 0; i < 200 && server.received("/api/14/store/").isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("POST", server.received("/api/14/store/").get(0).method);
    }

    /** Runs the app (app time, with real time for its threads) until the page got an answer on callback. */
    static String answer(MainActivity activity, String callback, long ms) throws InterruptedException {
        // Checks every 100 ms of app time, with 10 ms of real time between checks, so ms = 20000
        // allows up to 201 checks. The result is the text between the last "('" and the closing
        // "')": for responseCallbacks['loadFiAd']('{"success":true}') it returns {"success":true}.
        // It returns null if no answer came.
        for (long t = 0; t <= ms; t += 100) {
            String js = shadowOf(activity.webView).getLastEvaluatedJavascript();
            if (js != null && js.contains("responseCallbacks['" + callback + "']('")) {
                return js.substring(js.lastIndexOf("('") + 2, js.length() - 2);
            }
            idle(100);
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void rewardedVideoLoadsAndPlays() throws Exception {
        MainActivity activity = start().get();
        activity.jsBridge.loadFiAd("1001");
        // Video slot 1001 must answer its load within 20 s of app time, and its play within 10 s
        // after that.
        assertEquals("{\"success\":true,\"expired\":false}", answer(activity, "loadFiAd", 20000));
        activity.jsBridge.playFiAd("1001");
        assertEquals("{\"success\":true,\"expired\":false}", answer(activity, "playFiAd", 10000));
    }

    @Test
    public void bannerLoadsAndShowsWhereThePageAsked() throws Exception {
        MainActivity activity = start().get();
        activity.jsBridge.loadFiBanner("1002", true);
        assertEquals("{\"success\":true,\"expired\":false}", answer(activity, "loadFiAd", 20000));
        activity.jsBridge.showFiBanner("1002", true);
        // The banner is added as the first child of the web view's parent. Hiding it removes it
        // again, leaving only the web view.
        assertEquals("{\"success\":true,\"expired\":true}", answer(activity, "playFiAd", 1000));
        ViewGroup page = (ViewGroup) activity.webView.getParent();
        assertSame(activity.bannerViews.get("1002"), page.getChildAt(0));
        activity.jsBridge.showFiBanner("1002", false);
        idle(0);
        assertEquals(1, page.getChildCount());
    }

    @Test
    public void interstitialLoadsAndShows() throws Exception {
        MainActivity activity = start().get();
        activity.jsBridge.loadFiInterstitial("1003");
        assertEquals("{\"success\":true}", answer(activity, "loadFiInterstitial", 1000));
        // A callback that never comes makes answer a plain wait: 5 s of app time pass before the
        // show.
        answer(activity, "none", 5000);
        activity.jsBridge.showFiInterstitial("1003");
        assertEquals("{\"success\":true}", answer(activity, "showFiInterstitial", 10000));
    }
}
