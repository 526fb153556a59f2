/*
 * Starts the SDK through FiAudience.initWithJsonInAssets, using an assets config file and a local
 * FiServer that answers the config, source-priority and stats endpoints. setUp grants network
 * permissions and blocks the advertising-id service. It also points the fetch URLs at the server
 * and clears the static state of the config, prefs and video SDK classes. Tests check what the
 * assets file puts into AdConfigManager and preferences at once, then poll for what the server
 * fetches store later. They also cover no network, a failed config fetch and a config file that
 * isn't JSON.
 */
package com.prilatra.stump;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.prilatra.ads.ConfigFetcher;
import com.prilatra.ads.Prefs;
import com.prilatra.ads.VideoConfig;
import com.prilatra.ads.VideoSdkGlobals;
import com.prilatra.stats.ToolStatsCore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.FiServer;
import unnamed.ActivityTracker;
import unnamed.AdConfigManager;
import unnamed.PrefsStore;
import unnamed.SrcPrioHandler;

/** The Fi SDK's start from assets/fi_config.json, with the Fi servers' stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FiAudienceTest {
    private FiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted at install on a device.
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        // No Play services: their advertising-id service can't be bound.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        server = FiServer.start();
        ConfigFetcher.CONFIG_URL = server.url() + "/nova/slot/fetchConfig?";
        SrcPrioHandler.srcPrioUrl = server.url() + "/nova/slot/getSrcPrio?";
        ToolStatsCore.STATS_URL = server.url() + "/nova/stats/report";
        // The SDK's singletons outlive a test in the same sandbox.
        AdConfigManager.instance = null;
        PrefsStore.instance = null;
        ToolStatsCore.instance = null;
        Prefs.prefs = null;
        // Clears the video SDK's prefs, initialized flag, cached params and active pids, so that
        // init runs in full again.
        VideoSdkGlobals.dataSource.prefs = null;
        VideoSdkGlobals.initialized = false;
        VideoSdkGlobals.cachedParams = null;
        VideoSdkGlobals.activePids.clear();
        // Restored here because one test switches it to another assets file.
        FiAudience.configFile = "fi_config.json";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startsFromAssetsConfigAndFetchesServerConfig() throws Exception {
        // The assets config is applied before this call returns, so the assertions that follow
        // need no waiting.
        FiAudience.initWithJsonInAssets(app);

        AdConfigManager config = AdConfigManager.getInstance(app);
        assertEquals(Arrays.asList("ca-app-pub-3940256099942544/6300978111"), config.ambIds.get(1002));
        assertEquals(Arrays.asList("ca-app-pub-3940256099942544/1033173712"), config.amisIds.get(1003));
        assertEquals(Arrays.asList("fb-demo-is-1003"), config.fbisIds.get(1003));
        assertTrue(config.videoPids.contains(1001));
        // The empty-string default makes a missing app key fail the check.
        assertEquals("is-demo-app", PrefsStore.getInstance(app).getPrefs().getString("key_is_appkey_set", ""));
        SharedPreferences video = app.getSharedPreferences("video_pref_def", Context.MODE_PRIVATE);
        assertEquals("ca-app-pub-3940256099942544/5224354917", video.getString("amid1001", null));
        assertEquals("vg-demo-rv-1001", VideoSdkGlobals.getVgid(1001));

        // The lifecycle tracker now sees the activities.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // After init, a newly resumed activity becomes ActivityTracker.resumedActivity.
        assertSame(activity, ActivityTracker.resumedActivity);

        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = PrefsStore.getInstance(app).getPrefs();
        // Three fetched results are stored from other threads: the video sid and video config for
        // 1001, and the priority for 1003.
        waitFor(() -> video.contains("key_vsdk_sid_1001") && video.contains("video_config_1001") && prefs.contains("priotity_1003"));
        // The server's priority for 1003 is admobis then fbis; "none" is only the default when
        // nothing is stored.
        assertArrayEquals(new String[]{"admobis", "fbis"}, PrefsStore.getInstance(app).getPriorityArray(1003, "none"));
        assertEquals(Arrays.asList("admobv", "facebook", "unity", "applovinvideo"), VideoSdkGlobals.dataSource.getIdsForSid(1001, "admobv"));
        assertTrue(VideoConfig.loadFromStorage(1001).isForced("download"));
        // The first getSrcPrio request carries the license and a sid parameter in its query.
        String query = server.received("/nova/slot/getSrcPrio").get(0).uri;
        assertTrue(query, query.contains("lc=fi-demo-license") && query.contains("sid="));

        // The source-priority fetch reports its result code as a stats event.
        waitFor(() -> server.received("/nova/stats/report").size() >= 2);
        JSONObject event = null;
        for (FiServer.Request request : server.received("/nova/stats/report")) {
            JSONObject sent = new JSONObject(request.body);
            if (sent.getString("value").contains("srce")) {
                event = sent;
            }
        }
        assertEquals("behavior", event.getString("key"));
        // The event's value is itself JSON text, so it is parsed again to read its co field, 200
        // here.
        assertEquals(200, new JSONObject(event.getString("value")).getInt("co"));
    }

    @Test
    public void withoutNetworkKeepsAssetsConfigAndRetriesLater() throws Exception {
        // With the server stopped and no active network info, the device looks offline to the SDK.
        server.stop();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        FiAudience.initWithJsonInAssets(app);
        shadowOf(Looper.getMainLooper()).idle();

        // The assets config still loads without network.
        assertEquals(Arrays.asList("ca-app-pub-3940256099942544/1033173712"), AdConfigManager.getInstance(app).amisIds.get(1003));
        // A positive ls_priotity_client time shows that the priority attempt was recorded even
        // though it couldn't reach the server.
        waitFor(() -> PrefsStore.getInstance(app).getPrefs().getLong("ls_priotity_client", 0) > 0);
        SharedPreferences video = app.getSharedPreferences("video_pref_def", Context.MODE_PRIVATE);
        assertTrue(video.contains("amid1001"));
        // Only the assets value is stored; nothing from a server fetch is.
        assertTrue(!video.contains("key_vsdk_sid_1001") && !video.contains("video_config_1001"));
    }

    @Test
    public void serverTimesOfLastConfigsAreKeptForTheNextFetch() throws Exception {
        // A stored priority server time for 1003 reads back unchanged.
        PrefsStore.getInstance(app).savePriorityServerTime(1003, 1700000000000L);
        assertEquals(1700000000000L, PrefsStore.getInstance(app).getPriorityServerTime(1003));

        // A config fetch that fails leaves the time of the last config received.
        ConfigFetcher.CONFIG_URL = server.url() + "/nova/slot/down?";
        FiAudience.initWithJsonInAssets(app);
        Prefs.putLongPref("ls_video_server", 1700000000000L);
        // Runs one ConfigFetchTask directly on the test thread. The "down" path fails, so
        // ls_video_server keeps the time set just before.
        new ConfigFetcher(app, Looper.getMainLooper()).new ConfigFetchTask(app).run();
        assertEquals(1700000000000L, Prefs.getLongPref("ls_video_server"));
    }

    @Test
    public void badConfigFileLeavesSdkUnstarted() {
        // An HTML file in place of the JSON config, which init can't parse.
        FiAudience.configFile = "web/index.html";

        FiAudience.initWithJsonInAssets(app);

        // Nothing was set up: the pid set is empty, no work is posted to the main looper and no
        // video id is stored.
        assertTrue(AdConfigManager.getInstance(app).pidSet.isEmpty());
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        assertNull(app.getSharedPreferences("video_pref_def", Context.MODE_PRIVATE).getString("amid1001", null));
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s), then asserts, so a time-out fails the test.
     * Unlike ExitSceneTest.waitFor, it never runs the main looper.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }
}
