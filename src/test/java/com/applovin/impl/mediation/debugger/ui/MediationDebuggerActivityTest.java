/*
 * Checks the MAX mediation debugger screen in two ways. The first test opens it through
 * AppLovinSdk.showMediationDebugger after the config is read from assets, and checks the networks
 * it lists. The second builds the activity directly and sets an adapter by hand, to see the
 * spinner give way to rows. Each test ends by taking the activity through pause, stop and destroy.
 */
package com.applovin.impl.mediation.debugger.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.applovin.sdk.AppLovinSdk;
import com.prilatra.ads.VideoSdkGlobals;
import com.prilatra.stump.FiAudience;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import unnamed.AdConfigManager;
import unnamed.DebuggerListAdapter;
import unnamed.PrefsStore;

/** The MAX mediation debugger screen: opened by the AppLovin SDK with the config's networks; a spinner until its adapter has rows. */
@RunWith(RobolectricTestRunner.class)
public class MediationDebuggerActivityTest {
    @Test
    public void sdkOpensItWithTheConfigsNetworks() {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing these static singletons makes the config and SDK objects rebuild from the
        // assets config, rather than reuse objects left by an earlier test in the same sandbox.
        AdConfigManager.instance = null;
        PrefsStore.instance = null;
        AppLovinSdk.instance = null;
        VideoSdkGlobals.dataSource.prefs = null;
        FiAudience.initWithJsonInAssets(app);
        AppLovinSdk.getInstance(app).showMediationDebugger();
        // Under Robolectric, starting an activity only records its intent. The test takes that
        // intent and builds the activity from it, so the activity gets what the SDK put in the
        // intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<MediationDebuggerActivity> controller =
                Robolectric.buildActivity(MediationDebuggerActivity.class, intent).setup();
        MediationDebuggerActivity activity = controller.get();
        // A null loadingView means the spinner was already removed, so the adapter had rows by the
        // end of setup.
        assertNull(activity.loadingView);
        // The assets config: video 1001, banner 1002, interstitial 1003, video 1004 (AdMob until the server answers).
        assertEquals(Arrays.asList("admobv", "admobb", "admobis", "fbis"), activity.adapter.networks);
        assertEquals(4, activity.listView.getCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void showsSpinnerUntilAdapterHasRows() {
        ActivityController<MediationDebuggerActivity> controller =
                Robolectric.buildActivity(MediationDebuggerActivity.class).create();
        MediationDebuggerActivity activity = controller.get();
        // The adapter is set after create and before start, so the screen first becomes visible
        // with an adapter that has no rows.
        DebuggerListAdapter adapter = new DebuggerListAdapter(activity);
        activity.setListAdapter(adapter);
        controller.start().resume().visible();

        assertEquals("MAX Mediation Debugger", activity.getTitle().toString());
        assertSame(adapter, activity.listView.getAdapter());
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        assertSame(activity.contentFrame, activity.loadingView.getParent());

        // Giving the adapter rows must drop the spinner: loadingView becomes null and the list
        // shows one row per network, two here.
        adapter.setNetworks(Arrays.asList("AppLovin", "Facebook"));
        assertNull(activity.loadingView);
        assertEquals(2, activity.listView.getCount());

        controller.pause().stop().destroy();
    }
}
