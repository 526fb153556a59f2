/*
 * Drives PromoInterstitial from load to show and InterstitialActivity through display, click and
 * close, against a local server. setUp points DataLoader.promoUrl and the stats URL at the server
 * and clears the static singletons so none carries over from an earlier test. It also stores slot
 * 3001 under "pid_dl_is". A listener appends each callback to events, and tests compare that list
 * or its last entry. show only records an activity intent carrying the ad as the "ad_data" extra,
 * so each test builds InterstitialActivity from that intent and clicks its views.
 */
package com.zenvono.promo.sf.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;

import com.prilatra.SfError;
import com.prilatra.common.tough.R;
import com.prilatra.stats.ToolStatsCore;
import com.zenvono.promo.sf.stump.Data;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.FiServer;
import unnamed.DataLoader;
import unnamed.DlConfigStore;
import unnamed.ImageFetcher;
import unnamed.InterstitialManager;
import unnamed.PrefsStore;

/** The promo interstitial: PromoInterstitial loads its slot's ads, InterstitialActivity shows one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PromoInterstitialTest {
    FiServer server;
    Application app;
    /**
     * Ordered record of listener callbacks; error callbacks are stored as "error <code>" so
     * refusals can be checked by their code.
     */
    final List<String> events = new ArrayList<>();

    final InterstitialPromoListener listener = new InterstitialPromoListener() {
        public void onLoaded() { events.add("loaded"); }

        public void onError(SfError error) { events.add("error " + error.getErrorCode()); }

        public void onClicked() { events.add("clicked"); }

        public void onInterstitialDisplayed() { events.add("displayed"); }

        public void onInterstitialDismissed() { events.add("dismissed"); }
    };

    @Before
    public void setUp() throws Exception {
        server = FiServer.start();
        DataLoader.promoUrl = server.url() + "/promo/slot/getPromo";
        ToolStatsCore.STATS_URL = server.url() + "/stats";
        // These instances are static and would otherwise be reused by later tests, keeping an
        // earlier test's app, URLs and queue of ads.
        ToolStatsCore.instance = null;
        PrefsStore.instance = null;
        ImageFetcher.instance = null;
        InterstitialManager.destroyInstance();
        app = RuntimeEnvironment.getApplication();
        // load reads the slot from this key; the first test checks that it shows up as sid=3001 in
        // the request.
        DlConfigStore.putInt(app, "pid_dl_is", 3001);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each round idles the main looper so posted callbacks run, then sleeps 10 ms for background
     * work, for at most about 5 s. It does not assert; if the condition never holds, the caller's
     * next assertion fails. The last idle runs work posted after the condition became true.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    PromoInterstitial loaded() throws InterruptedException {
        PromoInterstitial ad = new PromoInterstitial(app);
        ad.setListener(listener);
        ad.load();
        waitFor(() -> events.contains("loaded"));
        return ad;
    }

    @Test
    public void loadsShowsAndOpensTheLink() throws Exception {
        PromoInterstitial ad = loaded();
        // Exactly one getPromo request for slot 3001 is made by a single load.
        assertEquals(1, server.received("/promo/slot/getPromo?sid=3001").size());
        assertTrue(ad.isReadyToShow());

        ad.show();
        // Under Robolectric, show only records the intent; nothing runs until the test builds the
        // activity below.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, which is where "displayed"
        // is reported.
        ActivityController<InterstitialActivity> controller = Robolectric.buildActivity(InterstitialActivity.class, intent).setup();
        InterstitialActivity activity = controller.get();
        waitFor(() -> events.contains("displayed"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_close).getVisibility());
        // The ad image arrives asynchronously; the click is made only once it is on the view.
        waitFor(() -> activity.actionView.getDrawable() != null);

        // A click anywhere on the parent layout counts as the ad click and opens the ad's store
        // link with ACTION_VIEW.
        activity.findViewById(R.id.rl_parent).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.snowrush", open.getDataString());

        activity.findViewById(R.id.iv_close).performClick();
        // Closing finishes the activity; the lifecycle is then run to destroy before the full
        // callback order is checked.
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(List.of("loaded", "displayed", "clicked", "dismissed"), events);
        // the ad shown is used up; the next one is ready
        assertEquals(702, InterstitialManager.getInstance().loader.nextReadyData().adId);
    }

    /** An install ad whose link is an ordinary web page opens that page, with the Play Store installed too. */
    @Test
    public void installAdWithWebLinkOpensIt() throws Exception {
        // Installing com.android.vending makes sure the web-link path is taken even when the store
        // app is present.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        loaded().show();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The ad is taken from the intent, changed to openType 1 with a web URL, and put back, so
        // the activity is created with the changed ad.
        Data data = intent.getParcelableExtra("ad_data");
        data.entity.openType = 1;
        data.entity.adUrl = "https://example.com/snowrush";
        intent.putExtra("ad_data", data);
        InterstitialActivity activity = Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
        activity.findViewById(R.id.rl_parent).performClick();
        assertEquals("https://example.com/snowrush", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void refusals() throws Exception {
        // an installed app's ad is skipped
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.snowrush";
        // With the first ad's app installed, show skips it and hands the activity the ad with adId
        // 702, the one that comes second in the first test.
        shadowOf(app.getPackageManager()).installPackage(info);
        PromoInterstitial ad = loaded();
        ad.show();
        Data shown = shadowOf(app).getNextStartedActivity().getParcelableExtra("ad_data");
        assertEquals(702, shown.adId);
        // nothing left to show
        ad.show();
        // The listener appends, so the last entry is the result of this show call.
        assertEquals("error 1001", events.get(events.size() - 1));
        // no network
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A load with no active network is refused with code 1000.
        ad.load();
        assertEquals("error 1000", events.get(events.size() - 1));
        // no slot in the config
        DlConfigStore.putInt(app, "pid_dl_is", 0);
        // A new instance reads slot 0 from the config and is refused with 3004.
        new PromoInterstitial(app).load();
        assertEquals("error 3004", events.get(events.size() - 1));
        // Neither refused load is expected to add a getPromo request, so the count stays at the
        // single request made by loaded().
        assertEquals(1, server.received("/promo/slot/getPromo").size());
    }
}
