/*
 * Tests BannerView and BannerWrapper under Robolectric. Each test starts a local FiServer for
 * stats posts and clears the PrefsStore, AdConfigManager and PullRequestController singletons and
 * the static carousel settings, so nothing one test stores reaches the next. It then adds
 * placement 1005 to the assets config. Loads run on other threads and refreshes are delayed
 * handler messages, so tests wait with FiNativeTest.waitFor, which advances the main looper and
 * also sleeps real time. The shared listener counts loads and collects error messages.
 */
package com.prilatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.prilatra.stats.ToolStatsCore;
import com.prilatra.stump.FiAudience;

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
import java.util.List;

import standin.FiServer;
import unnamed.AdCacheEntry;
import unnamed.AdConfigManager;
import unnamed.NativePullController;
import unnamed.PrefsStore;

/** The banner: BannerView loads the "admobb" AdMob banner of pid 1002 (assets config) and refreshes it; BannerWrapper pops it up. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class BannerViewTest {
    FiServer server;
    Application app;
    /**
     * Incremented once per onLoaded, so a carousel refresh shows up as a second load.
     */
    int loaded;
    /**
     * Kept in arrival order so a test can assert the exact sequence of failures.
     */
    final List<String> errors = new ArrayList<>();
    final BannerListener listener = new BannerListener() {
        @Override
        public void onLoaded() {
            loaded++;
        }

        @Override
        public void onError(String message) {
            errors.add(message);
        }

        @Override
        public void onClick() {
        }
    };

    @Before
    public void setUp() throws Exception {
        server = FiServer.start();
        ToolStatsCore.STATS_URL = server.url() + "/stats";
        // With the singletons nulled, getInstance rebuilds them for this test's app; otherwise
        // prefs such as a stored almondb_config would leak across tests.
        PrefsStore.instance = null;
        AdConfigManager.instance = null;
        PullRequestController.instance = null;
        // Static fields are reset to carousel off (0) and the 30-second default, which
        // carouselWithoutIntervalKeepsDefault checks against.
        BannerView.carouselMode = 0;
        BannerView.interval = 30;
        app = RuntimeEnvironment.getApplication();
        FiAudience.initWithJsonInAssets(app);
        // 1005: a banner placement with no AdMob banner id, and a short load time.
        AdConfigManager.getInstance(app).loadConfig(new JSONObject("{\"native\": [{\"pid\": 1005, \"ad_type\": 1, \"defPri\": \"admobb\"}]}"));
        // errorsAfterTwoRetries waits for three timeouts of this placement, so a long value here
        // could outlast waitFor's 1000 rounds.
        PrefsStore.getInstance(app).putIntValue("almondb_1005", 300);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Setting the placement alone already fills the loader cache:
     * refreshAfterCachedBannerRegistersNewAd waits for that cache before it ever calls load().
     */
    BannerView banner(int pid) {
        BannerView bannerView = new BannerView(app);
        bannerView.setBannerListener(listener);
        bannerView.setPlacementIdAndLoad(pid);
        return bannerView;
    }

    /** The AdMob banner's view is shown inside the BannerView; its first draw registers the impression. */
    @Test
    public void loadShowsAdViewInside() throws Exception {
        BannerView bannerView = banner(1002);
        bannerView.load();
        FiNativeTest.waitFor(() -> loaded > 0);
        assertEquals(1, loaded);
        assertTrue(bannerView.getChildAt(0) instanceof AdView);
        // 50 is the banner height reported by getSize() once the AdMob banner is in place.
        assertEquals(50, bannerView.getSize().getHeight());
        // The 320x50 bitmap matches the banner, and this draw is what the hasShown check depends
        // on.
        bannerView.draw(new Canvas(Bitmap.createBitmap(320, 50, Bitmap.Config.ARGB_8888)));
        assertTrue(bannerView.fiNative.hasShown());
    }

    /** In carousel mode the banner is replaced by a fresh one every interval seconds. */
    @Test
    public void carouselRefreshesEveryInterval() throws Exception {
        // Switch 3 with interval 1 turns the carousel on with a one-second refresh, short enough
        // for the second load to arrive inside waitFor.
        PrefsStore.getInstance(app).putStringValue("almondb_config", "{\"switch\": 3, \"interval\": 1}");
        BannerView bannerView = banner(1002);
        bannerView.load();
        FiNativeTest.waitFor(() -> loaded > 0);
        // Held so the test can prove the refresh put in a new child view instead of reusing the
        // old one.
        View first = bannerView.getChildAt(0);
        FiNativeTest.waitFor(() -> loaded > 1);
        assertEquals(2, loaded);
        assertNotSame(first, bannerView.getChildAt(0));
        // Ends the banner so its scheduled refresh does not keep running after the test.
        bannerView.destroy();
    }

    /** A stored carousel config without an interval keeps the default one: no refresh before 30 s. */
    @Test
    public void carouselWithoutIntervalKeepsDefault() throws Exception {
        PrefsStore.getInstance(app).putStringValue("almondb_config", "{\"switch\": 3}");
        BannerView bannerView = banner(1002);
        bannerView.load();
        FiNativeTest.waitFor(() -> loaded > 0);
        // Advances simulated time 29 s, one short of the 30 s default, so the load count must
        // still be 1 while the refresh message (what 1) stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(1, loaded);
        assertTrue(bannerView.handler.hasMessages(1));
        bannerView.destroy();
    }

    /** First shown from the loader's cache, then refreshed from the network: the draw registers the ad now shown. */
    @Test
    public void refreshAfterCachedBannerRegistersNewAd() throws Exception {
        PrefsStore.getInstance(app).putStringValue("almondb_config", "{\"switch\": 3, \"interval\": 1}");
        BannerView bannerView = banner(1002);
        // The cast assumes pid 1002's pull controller is a NativePullController, whose per-source
        // caches are keyed by source name.
        AdCacheEntry<?> cache = ((NativePullController) PullRequestController.getInstance(app).getPullController(1002)).adCache.get("admobb");
        FiNativeTest.waitFor(() -> cache.size() > 0);
        bannerView.load();
        // Two loads are needed: the first is served from the cache, the second comes from the
        // one-second refresh over the network.
        FiNativeTest.waitFor(() -> loaded > 1);
        // Drawn after the refresh, so hasShown must reflect the newer ad rather than the cached
        // one.
        bannerView.draw(new Canvas(Bitmap.createBitmap(320, 50, Bitmap.Config.ARGB_8888)));
        assertTrue(bannerView.fiNative.hasShown());
        bannerView.destroy();
    }

    /** Nothing fills: two retries, then the errors (the first one 3 s late), and no more loads. */
    @Test
    public void errorsAfterTwoRetries() throws Exception {
        PrefsStore.getInstance(app).putStringValue("almondb_config", "{\"switch\": 3, \"interval\": 1}");
        BannerView bannerView = banner(1005);
        bannerView.load();
        // Three errors: the first attempt plus two retries, which also leaves retryCount at 3.
        FiNativeTest.waitFor(() -> errors.size() == 3);
        assertEquals(List.of("Time Out", "Time Out", "Time Out"), errors);
        assertEquals(3, bannerView.retryCount.get());
        assertEquals(0, loaded);
    }

    @Test
    public void offlineLoadReportsNetworkError() {
        BannerView bannerView = banner(1002);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device counts as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        bannerView.load();
        // Checked without waiting, so load() must report the error before it returns.
        assertEquals(List.of("Network Error"), errors);
    }

    /** The popup banner keeps the x/y it was made with, shows, hides and goes. */
    @Test
    public void bannerWrapperShowsAtItsPosition() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built with x 40 and y 300 and no gravity, which is why gravity reads -1 below.
        BannerWrapper wrapper = new BannerWrapper(activity, 1002, 40, 300);
        final int[] wrapperLoaded = {0};
        wrapper.setBannerListener(new BannerListener() {
            @Override
            public void onLoaded() {
                wrapperLoaded[0]++;
            }

            @Override
            public void onError(String message) {
            }

            @Override
            public void onClick() {
            }
        });
        // Runs the UI work the wrapper posted while being created before load() is called.
        shadowOf(Looper.getMainLooper()).idle();
        wrapper.load();
        FiNativeTest.waitFor(() -> wrapperLoaded[0] > 0);
        wrapper.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wrapper.popupWindow.isShowing());
        assertEquals(40, wrapper.positionX);
        assertEquals(300, wrapper.positionY);
        assertEquals(-1, wrapper.gravity);
        wrapper.hide();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, wrapper.bannerView.getVisibility());
        wrapper.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Only after destroy() and an idle is the popup window dismissed.
        assertTrue(!wrapper.popupWindow.isShowing());
    }

    /** A popup banner made and destroyed at once on a worker thread is torn down on the UI thread, after its creation. */
    @Test
    public void bannerWrapperDestroyedFromWorkerRightAway() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final BannerWrapper[] wrapper = {null};
        final Throwable[] thrown = {null};
        // JUnit does not see a throw on another thread, so any failure is captured in thrown and
        // asserted after join.
        Thread worker = new Thread(() -> {
            try {
                wrapper[0] = new BannerWrapper(activity, 1002, 40, 300);
                wrapper[0].destroy();
            } catch (Throwable e) {
                thrown[0] = e;
            }
        });
        worker.start();
        worker.join();
        // The teardown runs on the main looper, so destroyed only becomes true after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(thrown[0]);
        assertTrue(wrapper[0].bannerView.destroyed);
    }
}
