package com.prilatra.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.prilatra.SfError;
import com.prilatra.video.FiVideo;
import com.prilatra.video.FiVideoListener;
import com.prilatra.video.FiVideoManager;
import com.prilatra.video.FiVideoSDK;
import com.prilatra.video.Result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Rewarded video over the ad networks: FiVideo, VideoManager and the network channels, on the SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest {
    Activity activity;

    /** Records what a FiVideo tells its listener, in order. */
    static class Events implements FiVideoListener {
        final List<String> seen = new ArrayList<>();

        /**
         * Recording isSuccessfulView tells a rewarded end (end:true) from an unrewarded one
         * (end:false).
         */
        public void onEnd(Result result) { seen.add("end:" + result.isSuccessfulView()); }
        public void onPlayable() { seen.add("playable"); }
        public void onError(SfError e) { seen.add("error:" + e.getErrorMessage()); }
        public void onVideoCompleted() { seen.add("completed"); }
        public void onStart() { seen.add("start"); }
        public void onClose() { seen.add("close"); }
        public void onClick() { seen.add("click"); }
    }

    @Before
    public void startSdk() {
        // A device on Wi-Fi that granted the manifest's install-time permissions.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // Resetting the cache singleton and clearing the video map keeps loaders and videos from
        // an earlier test out of this one.
        VideoCacheManager.instance = null;
        FiVideoManager.videos.clear();
        FiVideoSDK.init(app, "{\"video\":["
                + "{\"pid\":101,\"amid\":\"am-101\"},"
                + "{\"pid\":102,\"amid\":\"am-102\",\"vungle_pid\":\"vg-102\",\"fbid\":\"fb-102\",\"applovin_zone_id\":\"al-102\"},"
                + "{\"pid\":103},"
                + "{\"pid\":105,\"ironsource_id\":\"is-105\",\"ironsource_appkey\":\"is-key\",\"ut_pid\":\"ut-105\",\"ut_gid\":\"ut-game\"}]}");
        // Stored priorities give pids 102, 103 and 105 their channel order; pid 101 gets no stored
        // entry.
        Prefs.putStringPref("key_vsdk_sid_102", "{\"sid\":102,\"priority\":[\"vungle\",\"admobv\",\"facebook\",\"applovinvideo\"]}");
        Prefs.putStringPref("key_vsdk_sid_103", "{\"sid\":103,\"priority\":[\"vungle\"]}");
        Prefs.putStringPref("key_vsdk_sid_105", "{\"sid\":105,\"priority\":[\"ironsource\",\"unity\"]}");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    static final List<String> VIEW = Arrays.asList("start", "completed", "end:true", "close");

    /** What the listener saw besides playable (a check may report it again before the close). */
    static List<String> viewOf(Events events) {
        List<String> view = new ArrayList<>(events.seen);
        view.removeIf("playable"::equals);
        return view;
    }

    /** Runs the main looper (the ad screens' 3 s included) until the condition holds. */
    static void until(String what, BooleanSupplier done) throws InterruptedException {
        // 300 rounds of 10 ms real sleep and 100 ms of looper time give background loads about 3 s
        // of wall time and 30 s of looper time before the assertion fails.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(what, done.getAsBoolean());
    }

    static void waitFor(Events events, String event) throws InterruptedException {
        until(event, () -> events.seen.contains(event));
    }

    /**
     * Channels are awaited one after another, each with its own time budget from until.
     */
    static void waitPlayable(FiVideo video, String... channels) throws InterruptedException {
        for (String channel : channels) {
            until(channel, () -> video.isPlayable(channel));
        }
    }

    FiVideo load(int pid, Events events) {
        FiVideo video = FiVideoManager.getVideo(activity, pid);
        video.setListener(events);
        video.load();
        return video;
    }

    @Test
    public void loadsPlaysAndReportsTheWholeView() throws Exception {
        Events events = new Events();
        FiVideo video = load(101, events);
        waitFor(events, "playable");
        assertTrue(video.isPlayable());
        video.play(activity);
        waitFor(events, "close");
        assertEquals(VIEW, viewOf(events));
    }

    @Test
    public void pidWithoutIdsReportsTheNetworkError() throws Exception {
        Events events = new Events();
        load(103, events);
        // Pid 103 has no ids and a stored priority of only "vungle", so its load must fail with
        // that channel's empty-placement error.
        waitFor(events, "error:Vungle: placement id is empty");
    }

    @Test
    public void rainbowOrderPicksChannelsInTurn() throws Exception {
        Events events = new Events();
        FiVideo video = load(102, events);
        video.setRainbowPriority(Arrays.asList("vv", "gv", "fv", "av"));
        // The fifth turn is Vungle's again, so Vungle must have loaded again after its show.
        for (String code : new String[]{"vv", "gv", "fv", "av", "vv"}) {
            // All four channels must be playable before each play, so the channel shown follows
            // the rainbow order and not the order in which they finished loading.
            waitPlayable(video, "vv", "gv", "fv", "av");
            // Cleared before each play so every turn's events are compared with VIEW on their own.
            events.seen.clear();
            video.play(activity);
            // Right after play the played channel's cached count for pid 102 is 0, so the next
            // turn can only pass waitPlayable once that channel has loaded again.
            assertEquals(code, 0, VideoCacheManager.getInstance().getCount(102, VideoManager.resolveNetwork(code)));
            waitFor(events, "close");
            assertEquals(code, VIEW, viewOf(events));
        }
    }

    @Test
    public void rainbowPlayReportsTheShowOnce() throws Exception {
        Events events = new Events();
        FiVideo video = load(101, events);
        video.setRainbowPriority(Arrays.asList("gv"));
        waitPlayable(video, "gv");
        List<String> shows = new ArrayList<>();
        FiVideoSDK.setCallback(new FiVideoSDK.Callback() {
            public void onClick(int pid, String plcId) { }
            public void onStartShow() { shows.add("show"); }
        });
        try {
            video.play(activity);
        } finally {
            // Cleared in finally so a failing play does not leave this callback collecting shows
            // in later tests.
            FiVideoSDK.setCallback(null);
        }
        // The show must be recorded during play() itself, before any looper run, and exactly once.
        assertEquals(Arrays.asList("show"), shows);
        waitFor(events, "close");
    }

    @Test
    public void ironSourceAndUnityChannelsPlayInTurn() throws Exception {
        Events events = new Events();
        FiVideo video = load(105, events);
        // ironSource starts on the first activity created after its loader registered.
        Robolectric.buildActivity(Activity.class).setup();
        video.setRainbowPriority(Arrays.asList("iv", "uv"));
        for (String channel : new String[]{"iv", "uv"}) {
            waitPlayable(video, channel);
            events.seen.clear();
            video.play(activity);
            waitFor(events, "close");
            assertEquals(channel, VIEW, viewOf(events));
        }
    }

    @Test
    public void adMobShowFailureEndsTheViewUnrewarded() throws Exception {
        Events events = new Events();
        load(101, events);
        waitFor(events, "playable");
        // Loaders are keyed by channel and pid, here the "admobv" channel of pid 101.
        AdMobRewardedAd loader = (AdMobRewardedAd) VideoCacheManager.getInstance().loaders.get("admobv:101");
        // Calls the AdMob loader's reward callback directly with a show failure, so the view must
        // end with end:false without any show having started.
        loader.rewardCallback.onRewardedAdFailedToShow(1);
        waitFor(events, "end:false");
    }
}
