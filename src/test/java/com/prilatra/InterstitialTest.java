/*
 * Tests interstitials: Interstitial's fill and show for pids 1003 and 1006, and single loaders for
 * AdMob, ad manager, Audience Network, Unity and ironSource. setUp resets state as the other tests
 * do and adds pids 1006, 1007 and 1008 with their channel orders and ids. The listener logs show
 * events in order, and provider logs loader outcomes tagged by source, so tests compare whole
 * sequences. Show failures are logged with their numeric code.
 */
package com.prilatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.prilatra.entity.strategy.Native;
import com.prilatra.stats.ToolStatsCore;
import com.prilatra.stump.FiAudience;
import com.unity3d.ads.UnityAds;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.FiServer;
import unnamed.ActivityTracker;
import unnamed.AdConfigManager;
import unnamed.AdProvider;
import unnamed.AdmobLoader;
import unnamed.FbisAdLoader;
import unnamed.InterstitialAdLoader;
import unnamed.IronSourceInterstitialLoader;
import unnamed.PrefsStore;
import unnamed.UnityIsAdLoader;

/** The interstitial of pid 1003 (assets config: admobis#fbis) and of 1006 (no AdMob id): fill, then show. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class InterstitialTest {
    FiServer server;
    Application app;
    /**
     * Events are logged in order, so each test asserts the exact sequence of callbacks.
     */
    final List<String> events = new ArrayList<>();
    final InterstitialListener listener = new InterstitialListener() {
        @Override
        public void onPresent() {
            events.add("present");
        }

        @Override
        public void onClicked() {
            events.add("clicked");
        }

        @Override
        public void onDismissed() {
            events.add("dismissed");
        }

        @Override
        public void onShowFail(int code) {
            events.add("fail " + code);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = FiServer.start();
        ToolStatsCore.STATS_URL = server.url() + "/stats";
        PrefsStore.instance = null;
        AdConfigManager.instance = null;
        PullRequestController.instance = null;
        app = RuntimeEnvironment.getApplication();
        FiAudience.initWithJsonInAssets(app);
        AdConfigManager.getInstance(app).loadConfig(new JSONObject("{\"native\": [{\"pid\": 1006, \"ad_type\": 2, "
                + "\"defPri\": \"admobis#fbis\", \"fbisids\": [\"fb-is-1006\"]},"
                + "{\"pid\": 1007, \"ad_type\": 2, \"defPri\": \"fbis#unityis\", \"fbisids\": [\"fb-is-a\", \"fb-is-b\"], \"unityisids\": [\"video\"]},"
                + "{\"pid\": 1008, \"ad_type\": 2, \"defPri\": \"adxis#unityis\", \"adxisids\": [\"adx-is-1008\"], \"unityisids\": [\"unity-a\", \"unity-b\"]}]}"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    Interstitial interstitial(int pid) {
        Interstitial interstitial = new Interstitial(app, pid);
        interstitial.setInterstitialListener(listener);
        return interstitial;
    }

    @Test
    public void fillThenShowPresentsAndDismisses() throws Exception {
        Interstitial interstitial = interstitial(1003);
        interstitial.fill();
        // Total 2 means both channels of 1003 are stocked before show().
        FiNativeTest.waitFor(() -> interstitial.nativeAd.getTotal() == 2);
        interstitial.show();
        FiNativeTest.waitFor(() -> events.contains("dismissed"));
        // No click event, since nothing taps the ad.
        assertEquals(List.of("present", "dismissed"), events);
        // One stocked ad is used by the show, leaving one.
        assertEquals(1, interstitial.nativeAd.getTotal());
    }

    /** Channels "gi#fi": the AdMob channel has nothing (no id), so the Audience Network one is shown. */
    @Test
    public void failedFirstChannelShowsTheNext() throws Exception {
        PrefsStore prefs = PrefsStore.getInstance(app);
        // Per-pid prefs read by the show: the video switch, a video type of 3 and the channel
        // order to try.
        prefs.putIntValue("is_show_video_1006", 1);
        prefs.putIntValue("is_video_type_1006", 3);
        prefs.putStringValue("is_channels_1006", "gi#fi");
        Interstitial interstitial = interstitial(1006);
        interstitial.fill();
        FiNativeTest.waitFor(() -> interstitial.nativeAd.getTotal() == 1);
        // The empty AdMob cache shows the one stocked ad is the Audience Network one.
        assertEquals(0, interstitial.nativeAd.pullController.adCache.get("admobis").size());
        interstitial.show();
        FiNativeTest.waitFor(() -> events.contains("dismissed"));
        assertEquals(List.of("present", "dismissed"), events);
        // Total 0 confirms the ad shown was that Audience Network one.
        assertEquals(0, interstitial.nativeAd.getTotal());
    }

    /** A video channel with no video made: nothing to play (not a crash). */
    @Test
    public void videoChannelWithoutVideoIsNothingReady() throws Exception {
        PrefsStore prefs = PrefsStore.getInstance(app);
        prefs.putIntValue("is_show_video_1006", 1);
        prefs.putIntValue("is_video_type_1006", 3);
        prefs.putStringValue("is_channels_1006", "gv#fi");
        // Called with no fill, so the channel order is tried against empty stock.
        interstitial(1006).show();
        shadowOf(Looper.getMainLooper()).idle();
        // Same code as an interstitial with nothing ready.
        assertEquals(List.of("fail 1001"), events);
    }

    @Test
    public void showWithNothingReadyOrOfflineFails() {
        Interstitial interstitial = interstitial(1003);
        interstitial.show();
        shadowOf(Looper.getMainLooper()).idle();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        interstitial.show();
        shadowOf(Looper.getMainLooper()).idle();
        // 1001 is logged while online with nothing stocked, 1000 once offline; the order follows
        // the two calls.
        assertEquals(List.of("fail 1001", "fail 1000"), events);
    }

    final List<String> provided = new ArrayList<>();
    /**
     * Records each loader outcome as "<kind> <source>", letting tests check which callback fired
     * and how often.
     */
    final AdProvider provider = new AdProvider() {
        @Override
        public void onLoaded(String source, boolean preload) {
            provided.add("loaded " + source);
        }

        @Override
        public void onFailed(String source, boolean preload) {
            provided.add("failed " + source);
        }

        @Override
        public void onTimeout(String source, boolean preload) {
            provided.add("timeout " + source);
        }
    };

    /** With two ads to keep, each cached ad wraps the interstitial that loaded, not the last one made. */
    @Test
    public void fbisWrapsEachLoadedInterstitial() throws Exception {
        FbisAdLoader loader = new FbisAdLoader(app, 1007, 2000);
        // The wait for two ads below depends on this priority of 2.
        loader.setPriority(2);
        loader.load();
        FiNativeTest.waitFor(() -> loader.size() == 2);
        // Both ads are popped and their wrapped objects compared by identity.
        assertNotSame(((Native) loader.pop()).getRealData(), ((Native) loader.pop()).getRealData());
    }

    /** The adxis loader with no ids fails at once and stays free to load again. */
    @Test
    public void adxisWithoutIdsFailsEachLoad() {
        // Pid 1007 has no adxis ids in its config.
        InterstitialAdLoader loader = new InterstitialAdLoader(app, 1007, 2000);
        loader.provider = provider;
        loader.load();
        shadowOf(Looper.getMainLooper()).idle();
        // A second load after the first failure must fail again rather than be ignored as still
        // busy.
        loader.load();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("failed adxis", "failed adxis"), provided);
    }

    /** An activity for the SDKs that start on one, with the game id that Unity Ads is started with. */
    Activity host() {
        // The game id is stored before the activity is built, since the SDK starts on the
        // activity.
        PrefsStore.getInstance(app).saveGid("unity-game");
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A Unity load that never becomes ready times out and no longer blocks the next load. */
    @Test
    public void unityisTimeOutFreesTheLoader() throws Exception {
        // The short third argument, 300 against 2000 elsewhere, lets the timeout fire inside
        // waitFor.
        UnityIsAdLoader loader = new UnityIsAdLoader(host(), 1007, 300);
        loader.provider = provider;
        loader.load();
        FiNativeTest.waitFor(() -> provided.contains("timeout unityis"));
        assertEquals(List.of("timeout unityis"), provided);
        // After the timeout the loader is no longer busy, so a new load can start.
        assertFalse(loader.loading);
    }

    /** Two Unity placements in one load: each is kept once it is ready, and the load ends. */
    @Test
    public void unityisKeepsEachPlacementOfOneLoad() throws Exception {
        UnityAds.isReady("unity-a");
        UnityAds.isReady("unity-b");
        UnityIsAdLoader loader = new UnityIsAdLoader(host(), 1008, 2000);
        loader.setPriority(2);
        loader.load();
        // Both conditions are required: two ads kept, and the load reported as finished.
        FiNativeTest.waitFor(() -> !loader.loading && loader.size() == 2);
        assertFalse(loader.loading);
        // Compared as a set because the order pop() returns them in is not asserted.
        assertEquals(Set.of("unity-a", "unity-b"), new HashSet<>(Arrays.asList(
                ((Native) loader.pop()).getRealData(), ((Native) loader.pop()).getRealData())));
    }

    /** With no activity to start ironSource on, the load fails at once and the loader is free again. */
    @Test
    public void isisWithoutActivityFailsAndFreesTheLoader() {
        // Permissions and an app key are supplied and both activity references cleared, so the
        // missing activity is the only reason to fail.
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        PrefsStore.getInstance(app).putStringValue("key_is_appkey_set", "is-app-key");
        FiAudience.currentActivity = null;
        ActivityTracker.resumedActivity = null;
        IronSourceInterstitialLoader loader = new IronSourceInterstitialLoader(app, 1007, 2000);
        loader.provider = provider;
        loader.load();
        // Only simulated time passes, so the failure is reported without waiting on the network.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(List.of("failed isis"), provided);
        assertFalse(loader.loading);
    }

    /** The loop switch on with no loop config stored: the AdMob and ad-manager loaders load their own ids. */
    @Test
    public void loopSwitchWithoutLoopConfigStillLoads() throws Exception {
        PrefsStore prefs = PrefsStore.getInstance(app);
        // Both loop switches are on while no loop config is stored.
        prefs.putBooleanValue("admobis_loop_switch", true);
        prefs.putBooleanValue("adxis_loop_switch", true);
        AdmobLoader admob = new AdmobLoader(app, 1003, 2000);
        InterstitialAdLoader adx = new InterstitialAdLoader(app, 1008, 2000);
        admob.load();
        adx.load();
        // Each loader must stock one ad from its own configured ids.
        FiNativeTest.waitFor(() -> admob.size() == 1 && adx.size() == 1);
        assertEquals(1, admob.size());
        assertEquals(1, adx.size());
    }
}
