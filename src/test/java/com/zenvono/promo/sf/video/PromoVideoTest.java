/*
 * Drives PromoVideo through load, caching, playback and click inside a FrameLayout in a
 * Robolectric activity, and through each gate that refuses a show. setUp clears the static
 * singletons and the cache-initialized flag. It then stores slot 4001 and the switch and new-user
 * values that let a show pass. loaded() waits for the video cache to initialize, calls load, and
 * waits for "loaded". The listener appends each callback to events, and the error code of a
 * refusal is read from the last entry. The player is then followed through pause and resume of the
 * activity, and ShadowMediaPlayer is given a duration so playback can finish.
 */
package com.zenvono.promo.sf.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prilatra.SfError;
import com.prilatra.ads.PlaybackState;
import com.prilatra.common.tough.R;
import com.prilatra.stats.ToolStatsCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.FiServer;
import unnamed.DataLoader;
import unnamed.DlConfigStore;
import unnamed.ImageFetcher;
import unnamed.PrefsStore;
import unnamed.VideoCache;
import unnamed.VideoCacheInitializer;
import unnamed.VideoPlayerManager;

/** The promo video: PromoVideo loads its slot's ads, caches the video and plays it in the app's container. */
@RunWith(RobolectricTestRunner.class)
public class PromoVideoTest {
    FiServer server;
    ActivityController<Activity> controller;
    Activity activity;
    FrameLayout container;
    /**
     * Ordered record of listener callbacks, with errors stored as "error <code>".
     */
    final List<String> events = new ArrayList<>();

    final VideoListener listener = new VideoListener() {
        public void onLoaded() { events.add("loaded"); }

        public void onError(SfError error) { events.add("error " + error.getErrorCode()); }

        public void onClicked() { events.add("clicked"); }

        public void onVideoStarted() { events.add("started"); }

        public void onVideoCompleted() { events.add("completed"); }
    };

    @Before
    public void setUp() throws Exception {
        server = FiServer.start();
        DataLoader.promoUrl = server.url() + "/promo/slot/getPromo";
        ToolStatsCore.STATS_URL = server.url() + "/stats";
        ToolStatsCore.instance = null;
        PrefsStore.instance = null;
        ImageFetcher.instance = null;
        // Clearing these statics gives each test a new player manager and makes loaded() wait for
        // a fresh cache initialization.
        VideoPlayerManager.instance = null;
        VideoCacheInitializer.initialized = false;
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        DlConfigStore.putInt(activity, "pid_dl_vd", 4001);
        // With these values stored, shows pass the switch and new-user gates; gatesRefuse changes
        // each one to see the refusal.
        DlConfigStore.putInt(activity, "key_dl_vd_switch", 3);
        DlConfigStore.putInt(activity, "key_dl_vd_new_user", 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Idles the main looper and sleeps 10 ms per round, for at most 500 rounds; it does not
     * assert, so a missed condition surfaces at the next assertion.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    PromoVideo loaded() throws InterruptedException {
        PromoVideo video = new PromoVideo(activity);
        video.setListener(listener);
        // load is called only after VideoCacheInitializer.initialized, reset in setUp, has become
        // true.
        waitFor(() -> VideoCacheInitializer.initialized);
        video.load();
        waitFor(() -> events.contains("loaded"));
        return video;
    }

    String last() {
        return events.get(events.size() - 1);
    }

    @Test
    public void loadsCachesAndPlays() throws Exception {
        PromoVideo video = loaded();
        assertEquals(1, server.received("/promo/slot/getPromo?sid=4001").size());
        // One load makes one promo request and downloads the video once.
        assertEquals(1, server.received("/video/demo.mp4").size());
        assertTrue(video.isReadyToShow());
        VideoCache cache = VideoCache.getInstance();
        // The cached file is found through the key the cache keeps for the video's server URL.
        File file = cache.getCachedFile(cache.findCachedKey(server.url() + "/video/demo.mp4"));
        assertTrue(file.exists());
        // ShadowMediaPlayer needs media info for a data source before it can play it; this one
        // gets a 6000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.fromFile(file)), new ShadowMediaPlayer.MediaInfo(6000, 0));

        // show inflates the ad views into the container; the title and action text come from the
        // loaded ad.
        video.show(container);
        waitFor(() -> events.contains("started"));
        assertEquals("Snow Rush", ((TextView) container.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Install", ((TextView) container.findViewById(R.id.tv_action)).getText().toString());
        // the player follows the activity (VideoLifecycleCallbacks)
        controller.pause();
        assertEquals(PlaybackState.PAUSED, VideoPlayerManager.getInstance().videoPlayer.getState());
        controller.resume();
        // After resume, moving the clock 7 s passes the 6000 ms duration, so playback completes.
        // "started" appears twice, once for show and once for the resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(List.of("loaded", "started", "started", "completed"), events);

        // A click on the container reports "clicked" and opens the ad's store link.
        container.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("clicked", last());
        Intent open = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.snowrush", open.getDataString());
        // The show count was never stored before and defaults to 0, so 1 means this single show
        // was counted once.
        assertEquals(1, DlConfigStore.getInt(activity, "key_dl_vd_show_num", 0));
    }

    @Test
    public void gatesRefuse() throws Exception {
        PromoVideo video = loaded();
        // With the switch set to 0, show is refused with 3005.
        DlConfigStore.putInt(activity, "key_dl_vd_switch", 0);
        video.show(container);
        ShadowLooper.idleMainLooper();
        assertEquals("error 3005", last());
        // the first request of a new user is refused, the flag flips
        DlConfigStore.putInt(activity, "key_dl_vd_switch", 3);
        DlConfigStore.putInt(activity, "key_dl_vd_new_user", 0);
        video.show(container);
        ShadowLooper.idleMainLooper();
        assertEquals("error 3005", last());
        assertEquals(1, DlConfigStore.getInt(activity, "key_dl_vd_new_user", 0));
        // the show total reached
        DlConfigStore.putInt(activity, "key_dl_vd_show_total", 2);
        DlConfigStore.putInt(activity, "key_dl_vd_show_num", 2);
        video.show(container);
        ShadowLooper.idleMainLooper();
        assertEquals("error 3005", last());
        // the interval not yet passed
        DlConfigStore.putInt(activity, "key_dl_vd_show_total", 0);
        DlConfigStore.putLong(activity, "key_dl_vd_show_time", System.currentTimeMillis());
        DlConfigStore.putInt(activity, "key_dl_vd_time_interval", 60000);
        video.show(container);
        ShadowLooper.idleMainLooper();
        assertEquals("error 3005", last());
        // None of the refusals adds a view or uses up the ad, so it is still ready.
        assertEquals(0, container.getChildCount());
        assertTrue(video.isReadyToShow());
        // no slot in the config
        DlConfigStore.putInt(activity, "pid_dl_vd", 0);
        new PromoVideo(activity).load();
        ShadowLooper.idleMainLooper();
        assertEquals("error 3004", last());
    }
}
