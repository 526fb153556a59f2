/*
 * Tests native ads: FiNative across its per-network loaders, single loaders such as
 * DownloadLoader, and list loading through FiNativeManager. setUp starts a FiServer, points the
 * native-ad and stats URLs at it, clears four singletons and loads CONFIG. The listener stores the
 * last loaded FiNative, the last error and a click count, and tests assert on these after waitFor
 * returns. waitFor is shared with the banner and interstitial tests.
 */
package com.prilatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.prilatra.entity.Data;
import com.prilatra.entity.strategy.Native;
import com.prilatra.list.FiNativeManager;
import com.prilatra.list.ListArrivalListener;
import com.prilatra.stats.ToolStatsCore;
import com.prilatra.stump.FiAudience;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.FiServer;
import unnamed.AdConfigManager;
import unnamed.AdServerClient;
import unnamed.DownloadLoader;
import unnamed.NativePullController;
import unnamed.PrefsStore;

/** Native ads: FiNative over the per-network loaders, and the native list FiNativeManager. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class FiNativeTest {
    /**
     * Placements 2001 to 2003 are single natives; 2004 and 2005 are lists. 2001 has a Facebook id
     * while 2002 has none, so 2002 must fall back to AppLovin. fbids is an array in 2001 but a
     * plain string in 2005.
     */
    static final String CONFIG = "{\"native\": ["
            + "{\"pid\": 2001, \"ad_type\": 0, \"defPri\": \"facebook#applovin\", \"fbids\": [\"fb-native-2001\"]},"
            + "{\"pid\": 2002, \"ad_type\": 0, \"defPri\": \"facebook#applovin\"},"
            + "{\"pid\": 2003, \"ad_type\": 4, \"defPri\": \"download\"}],"
            + "\"list\": [{\"pid\": 2004, \"defPri\": \"facebook#download\"},"
            + "{\"pid\": 2005, \"defPri\": \"facebook\", \"fbids\": \"fb-list-2005\"}]}";

    FiServer server;
    Application app;
    /**
     * Holds the last FiNative passed to onLoaded; tests set it back to null before waiting for a
     * new load.
     */
    FiNative loaded;
    /**
     * Holds the last error delivered; a load that succeeds leaves it null.
     */
    SfError error;
    int clicks;

    final FiListener listener = new FiListener() {
        @Override
        public void onLoaded(FiNative fiNative) {
            loaded = fiNative;
        }

        @Override
        public void onError(FiNative fiNative, SfError sfError) {
            error = sfError;
        }

        @Override
        public void onClick(FiNative fiNative) {
            clicks++;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = FiServer.start();
        AdServerClient.nativeUrl = server.url() + "/nova/slot/getNative";
        ToolStatsCore.STATS_URL = server.url() + "/stats";
        PrefsStore.instance = null;
        AdConfigManager.instance = null;
        PullRequestController.instance = null;
        AdServerClient.instance = null;
        app = RuntimeEnvironment.getApplication();
        FiAudience.initWithJsonInAssets(app);
        AdConfigManager.getInstance(app).loadConfig(new JSONObject(CONFIG));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each of up to 1000 rounds advances the main looper's clock by 10 ms and runs what is due,
     * then sleeps 10 ms of real time so worker threads progress. Running out of rounds does not
     * fail, so callers must assert afterwards; the final idle runs whatever is still queued.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    FiNative fiNative(int pid) {
        FiNative fiNative = new FiNative(app, pid);
        fiNative.setMobulaAdListener(listener);
        return fiNative;
    }

    /** fill() stocks every source; the next load() serves the first source in priority order, whose view reports a tap. */
    @Test
    public void fillThenLoadServesFirstSourceInPriority() throws Exception {
        FiNative fiNative = fiNative(2001);
        fiNative.fill();
        // Total 2 means both sources, Facebook and AppLovin, hold an ad.
        waitFor(() -> fiNative.getTotal() == 2);
        fiNative.load();
        waitFor(() -> loaded != null);
        assertSame(fiNative, loaded);
        assertEquals("facebook", fiNative.getSource());
        // The title equals the configured Facebook id, which shows the Facebook ad was served.
        assertEquals("fb-native-2001", fiNative.getTitle());
        // Serving takes one ad out of stock, so 2 becomes 1.
        assertEquals(1, fiNative.getTotal());
        View view = new View(app);
        fiNative.registerViewForInteraction(view);
        // Counted without idling, so the click reaches the listener synchronously.
        view.performClick();
        assertEquals(1, clicks);
    }

    /** Facebook has no id and fails: the load falls back to the next network, AppLovin. */
    @Test
    public void loadFallsBackToNextNetwork() throws Exception {
        FiNative fiNative = fiNative(2002);
        fiNative.load();
        // Waiting on either outcome ends the wait early if the fallback fails too.
        waitFor(() -> loaded != null || error != null);
        assertNull(error);
        assertEquals("alis", fiNative.getSource());
        // Source "alis" with channel type 27 is what the AppLovin fallback reports.
        assertEquals(27, fiNative.getAdChannelType());
    }

    /** A stocked lower source waits until the higher one has had its time, then serves. */
    @Test
    public void loadWaitsForHigherSourceBeforeServingLowerOne() throws Exception {
        FiNative fiNative = fiNative(2001);
        fiNative.fill();
        waitFor(() -> fiNative.getTotal() == 2);
        fiNative.load();
        waitFor(() -> loaded != null);
        // Cleared so the next wait sees only the second load's callback.
        loaded = null;
        // Captured before the second load so the remaining stock can be counted after it.
        NativePullController controller = fiNative.pullController;
        fiNative.load();
        // Facebook reloads while AppLovin's ad waits for Facebook's share of the time: Facebook wins.
        waitFor(() -> loaded != null);
        assertEquals("facebook", fiNative.getSource());
        // The AppLovin ad stays cached because Facebook served this load.
        assertEquals(1, controller.countCachedAds());
    }

    /** A load with no callback set ends once a source is stocked, so a later load still runs and serves. */
    @Test
    public void loadWithoutCallbackLetsLaterLoadRun() throws Exception {
        FiNative fiNative = fiNative(2001);
        NativePullController controller = fiNative.pullController;
        // Called directly on the controller, so no FiNative callback is attached to this load.
        controller.load();
        // loading clearing is the signal that the callback-less load has finished.
        waitFor(() -> !controller.loading);
        fiNative.load();
        waitFor(() -> loaded != null);
        assertEquals("facebook", fiNative.getSource());
    }

    /** The own server's source skips entries that can't be shown; with none left it gives no ad. */
    @Test
    public void downloadSourceWithOnlyInvalidEntriesGivesNoAd() {
        // Built directly with no network; the empty Data entry is one that cannot be shown.
        DownloadLoader loader = new DownloadLoader(app, 2003, 1000);
        loader.dataList.add(new Data());
        // The only entry is skipped, so null is returned instead of a broken ad.
        assertNull(loader.nextNative());
    }

    /** The own server's ads: texts from the served data; a registered view reports its show and clicks. */
    @Test
    public void downloadSourceServesServedAdAndReportsClick() throws Exception {
        FiNative fiNative = fiNative(2003);
        fiNative.load();
        waitFor(() -> loaded != null || error != null);
        assertEquals("Ski Rivals", fiNative.getTitle());
        assertEquals("Race friends down the slopes", fiNative.getShortDesc());
        // The icon URL sits under the server's URL, so it comes from the data the server returned.
        assertEquals(server.url() + "/nova/img/ad_icon.png", fiNative.getIconUrl());
        assertEquals("download", fiNative.getSource());
        // Confirms the load requested the native endpoint with sid equal to the placement id.
        assertTrue(server.received("/nova/slot/getNative?sid=2003").size() > 0);
        View view = new View(app);
        fiNative.registerViewForInteraction(view);
        view.performClick();
        // The test idles the looper before counting, so the click may arrive through posted work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks);
    }

    @Test
    public void offlineLoadReportsNetworkError() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        fiNative(2001).load();
        waitFor(() -> error != null);
        // Offline, every source is skipped and the network error is reported.
        assertSame(SfError.NETWORK_ZC_ERROR, error);
    }

    @Test
    public void sixtyLoadsInFiveMinutesAreTooFrequent() throws Exception {
        for (int i = 0; i < 60; i++) {
            // Sixty attempts are recorded at once under FiNative's frequency key, so the next load
            // is refused before any source runs.
            PrefsStore.getInstance(app).recordAttempt("apsf_frequently_times");
        }
        fiNative(2001).load();
        waitFor(() -> error != null);
        assertSame(SfError.LOAD_TOO_FREQUENTLY, error);
    }

    /** No source can fill (the server has no ads for this path): the load times out. */
    @Test
    public void everySourceFailingTimesOut() throws Exception {
        // This path returns no ads, and 2003 has only the download source, so nothing can fill
        // before the timeout.
        AdServerClient.nativeUrl = server.url() + "/nova/slot/none";
        fiNative(2003).load();
        waitFor(() -> error != null || loaded != null);
        assertSame(SfError.TIME_OUT_ZC_ERROR, error);
    }

    /** Loads the list of the placement and waits for it; an error goes to failure[0]. */
    List<?> loadList(int pid, SfError[] failure) throws InterruptedException {
        // A one-element array lets the listener write the result; it stays null on error or when
        // waitFor runs out.
        final List<?>[] ads = new List<?>[1];
        FiNativeManager manager = new FiNativeManager(app, pid, 20);
        manager.setListener(new ListArrivalListener() {
            @Override
            public void onLoaded(List<Native> natives) {
                ads[0] = natives;
            }

            @Override
            public void onError(SfError sfError) {
                failure[0] = sfError;
            }
        });
        manager.load();
        // Returns null if the list failed or never arrived; the error, if any, is in failure[0].
        waitFor(() -> ads[0] != null || failure[0] != null);
        return ads[0];
    }

    /** The list: the own server's ads arrive as one list (Facebook, first in order, has no id here). */
    @Test
    public void nativeListDeliversServedAds() throws Exception {
        SfError[] failure = new SfError[1];
        List<?> ads = loadList(2004, failure);
        assertNull(failure[0]);
        // Four ads arrive because Facebook, which has no id, contributes none.
        assertEquals(4, ads.size());
        assertEquals("Mountain Tycoon", ((Native) ads.get(2)).getAdTitle());
        // Ads from the own server report the source "online".
        assertEquals("online", ((Native) ads.get(2)).getAdSource());
    }

    /** An Audience Network row of the list: a tap on its registered view is its click. */
    @Test
    public void nativeListAudienceNetworkRowReportsClick() throws Exception {
        // Placement 2005 has only Facebook, with a list id, so row 0 is an Audience Network ad.
        Native row = (Native) loadList(2005, new SfError[1]).get(0);
        row.setMobulaAdListener(new FiDataCallBack() {
            public void onLoaded(Native ad) {}

            public void onError(SfError error) {}

            // Only clicks are counted here; the other callbacks are not expected on a row already
            // loaded.
            public void onClick() { clicks++; }
        });
        View view = new View(app);
        row.registerViewForInteraction(view);
        view.performClick();
        assertEquals(1, clicks);
    }

    @Test
    public void destroyedListManagerEndsItsThread() throws Exception {
        FiNativeManager manager = new FiNativeManager(app, 2004, 20);
        manager.destroy();
        // The join is bounded to one second so a thread that never ends fails the test instead of
        // hanging it.
        manager.requestThread.join(1000);
        assertFalse(manager.requestThread.isAlive());
    }

    @Test
    public void nativeListErrors() throws Exception {
        final SfError[] failure = new SfError[1];
        FiNativeManager manager = new FiNativeManager(app, 2004, 20);
        manager.setListener(new ListArrivalListener() {
            @Override
            public void onLoaded(List<Native> natives) {
            }

            @Override
            public void onError(SfError sfError) {
                failure[0] = sfError;
            }
        });
        // Set after construction, so the list load also reads the native URL at load time.
        AdServerClient.nativeUrl = server.url() + "/nova/slot/none";
        manager.load();
        waitFor(() -> failure[0] != null);
        assertSame(SfError.TIME_OUT_ZC_ERROR, failure[0]);
        for (int i = 0; i < 60; i++) {
            // The list has its own frequency key, separate from FiNative's.
            PrefsStore.getInstance(app).recordAttempt("sfs_apsf_frequently_times");
        }
        manager.load();
        // A single idle is enough because this refusal needs no network round trip.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(SfError.LOAD_TOO_FREQUENTLY, failure[0]);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // The sixty recorded attempts are still there, yet the offline load reports the network
        // error, so that check comes first.
        manager.load();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(SfError.NETWORK_ZC_ERROR, failure[0]);
    }
}
