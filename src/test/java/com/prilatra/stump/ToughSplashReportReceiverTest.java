/*
 * Checks that the splash-report broadcasts turn into stats posts and that a click also opens a
 * page. Each test points ToolStatsCore.STATS_URL at a fresh local server and sends one broadcast
 * carrying pkg, tag and url extras. The main looper is then idled so the receiver runs, and the
 * server is polled until the expected number of posts arrive. The click tests also read the
 * activity intent the receiver started: it targets the store package for a store URL and is a
 * plain ACTION_VIEW otherwise.
 */
package com.prilatra.stump;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.prilatra.stats.ToolStatsCore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.FiServer;

/** The splash-report broadcasts: a show is reported; a click is reported and opens the store or the link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToughSplashReportReceiverTest {
    FiServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        server = FiServer.start();
        // STATS_URL is static, so it is set again before each test to send every stats post to
        // this test's server.
        ToolStatsCore.STATS_URL = server.url() + "/stats";
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Sends the broadcast and returns the "key" of each stats event posted, once n have arrived. */
    List<String> send(String action, String url, int n) throws Exception {
        // Only the action and the url differ between tests; pkg and tag are always the same
        // values.
        app.sendBroadcast(new Intent(action).putExtra("pkg", "com.example.game").putExtra("tag", "splash").putExtra("url", url));
        // Idling delivers the broadcast to the receiver; the posts it causes can arrive later,
        // hence the polling loop below.
        shadowOf(Looper.getMainLooper()).idle();
        // Polls at most 500 × 10 ms, about 5 s, and stops as soon as n posts are in; if fewer
        // arrive, the caller's assertEquals fails showing the keys that did.
        for (int i = 0; i < 500 && server.received("/stats").size() < n; i++) {
            Thread.sleep(10);
        }
        List<String> keys = new ArrayList<>();
        for (FiServer.Request r : server.received("/stats")) {
            // The body's "value" field is itself a JSON string, so it is parsed twice: a body of
            // {"value":"{\"key\":\"show\"}"} yields "show".
            keys.add(new JSONObject(new JSONObject(r.body).getString("value")).getString("key"));
        }
        // Posts can arrive in any order, so keys are sorted into natural order before they are
        // compared with the fixed lists below.
        keys.sort(null);
        return keys;
    }

    @Test
    public void showIsReported() throws Exception {
        assertEquals(List.of("show"), send("com.fi.action.ACTION_TOUGH_SHOW", "https://example.com/a", 1));
    }

    @Test
    public void clickOnStoreLinkOpensPlayStore() throws Exception {
        String url = "https://play.google.com/store/apps/details?id=com.example.game";
        // A store URL gives two posts, tctc and tctp, after sorting.
        assertEquals(List.of("tctc", "tctp"), send("com.fi.action.ACTION_TOUGH_HANDLE_CLICK", url, 2));
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The opened intent is bound to com.android.vending and keeps the URL unchanged as its
        // data.
        assertEquals("com.android.vending", opened.getPackage());
        assertEquals(url, opened.getDataString());
    }

    @Test
    public void clickOnOtherLinkOpensIt() throws Exception {
        String url = "https://example.com/landing";
        // Any other URL gives tctb and tctc instead of tctp.
        assertEquals(List.of("tctb", "tctc"), send("com.fi.action.ACTION_TOUGH_HANDLE_CLICK", url, 2));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // With no package set, the system is left to pick the app that handles the link.
        assertEquals(null, opened.getPackage());
        assertEquals(url, opened.getDataString());
    }
}
