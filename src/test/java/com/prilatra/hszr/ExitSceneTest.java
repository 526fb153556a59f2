/*
 * Drives ExitScene against a local FiServer. Each test resets the SDK singletons and points the
 * native-ad and stats URLs at the server. It then loads a config with one native placement, 3001,
 * and records every listener callback in events as a string. Tests load the scene, show it and
 * press a button or key, idling the main looper after each step. They then compare the order of
 * events and the stats behaviours the server received. waitFor links the network threads to
 * Robolectric's paused main looper, and other test classes import it.
 */
package com.prilatra.hszr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.prilatra.PullRequestController;
import com.prilatra.RealSleepClock;
import com.prilatra.SfError;
import com.prilatra.common.tough.R;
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
import java.util.function.BooleanSupplier;

import standin.FiServer;
import unnamed.AdConfigManager;
import unnamed.AdServerClient;
import unnamed.PrefsStore;

/** The exit scene: an own-server ad in the exit popup, its three buttons, and the no-ad paths. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class ExitSceneTest {
    /**
     * The only channel in placement 3001's default priority is download, so the ad comes from the
     * native URL that setUp sets.
     */
    static final String CONFIG = "{\"native\": [{\"pid\": 3001, \"ad_type\": 4, \"defPri\": \"download\"}]}";

    FiServer server;
    Activity activity;
    /**
     * Callback log in arrival order; loadedScene removes the first "loaded" entry so that each
     * test's assertions start from "present".
     */
    final List<String> events = new ArrayList<>();

    final ExitScene.ExitSceneListener listener = new ExitScene.ExitSceneListener() {
        public void onCancel() { events.add("cancel"); }

        public void onExit() { events.add("exit"); }

        public void onLoaded() { events.add("loaded"); }

        public void onFail(int error) { events.add("fail " + error); }

        public void onDismissed() { events.add("dismissed"); }

        public void onPresent() { events.add("present"); }

        public void onClicked() { events.add("clicked"); }
    };

    @Before
    public void setUp() throws Exception {
        server = FiServer.start();
        AdServerClient.nativeUrl = server.url() + "/nova/slot/getNative";
        ToolStatsCore.STATS_URL = server.url() + "/stats";
        // Nulled so that each getInstance builds the object anew with this test's server URLs and
        // config, not one left from an earlier test in the sandbox.
        PrefsStore.instance = null;
        AdConfigManager.instance = null;
        PullRequestController.instance = null;
        AdServerClient.instance = null;
        Application app = RuntimeEnvironment.getApplication();
        FiAudience.initWithJsonInAssets(app);
        AdConfigManager.getInstance(app).loadConfig(new JSONObject(CONFIG));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Each setUp starts a new server, so the request log seen by one test never holds another
        // test's requests.
        server.stop();
    }

    /** Runs the main looper until done holds (network answers arrive on other threads), at most about 20 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs up to 1000 rounds, each giving 10 ms of looper time and 10 ms of real sleep, about
        // 20 s in all, and stops early once done holds. It never fails on a time-out, so callers
        // assert afterwards.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // A final idle runs anything the last network answer posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Loads placement 3001 and waits for the first callback, which must be "loaded". Removing that
     * entry leaves events empty for the caller.
     */
    ExitScene loadedScene() throws Exception {
        ExitScene scene = new ExitScene(activity, 3001);
        scene.setListener(listener);
        scene.load();
        waitFor(() -> !events.isEmpty());
        assertEquals("loaded", events.remove(0));
        return scene;
    }

    void click(View button) throws Exception {
        button.performClick();
        // Gives 200 ms of looper time, which covers work the scene posts with a delay, such as the
        // onExit that comes 100 ms after the exit click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    boolean reported(String behavior) throws Exception {
        // Stats are sent from another thread, so this waits until the received bodies mention the
        // behaviour. It then checks once more, so a time-out returns false instead of throwing.
        waitFor(() -> server.received("/stats").toString().contains(behavior));
        return server.received("/stats").toString().contains(behavior);
    }

    /** show() puts the served ad's downloaded cover in the popup; cancel answers onCancel and reports. */
    @Test
    public void showsServedAdAndCancelAnswers() throws Exception {
        ExitScene scene = loadedScene();
        scene.show();
        // Runs the posted present callback and the popup work before the assertions read them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[present]", events.toString());
        assertTrue(scene.popup.isShowing());
        View content = scene.popup.getContentView();
        ImageView image = content.findViewById(R.id.image);
        // The cover downloads in the background, and a BitmapDrawable holding a bitmap shows that
        // it has arrived.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
        assertEquals(View.VISIBLE, content.findViewById(R.id.media_layout).getVisibility());

        click(scene.cancelButton);
        // Only the first three events are compared, since more callbacks can follow the dismissal.
        assertEquals("[present, cancel, dismissed]", events.subList(0, 3).toString());
        // Once dismissed, the scene has dropped its popup reference.
        assertNull(scene.popup);
        assertTrue(reported("game_exit_cancel"));
    }

    /** exit: the popup closes, onExit follows 100 ms later, and the scene is destroyed. */
    @Test
    public void exitAnswersOnExitAndDestroysScene() throws Exception {
        ExitScene scene = loadedScene();
        scene.show();
        shadowOf(Looper.getMainLooper()).idle();
        click(scene.exitButton);
        assertTrue(events.contains("exit"));
        // A null activity is how the test sees that the scene was destroyed.
        assertNull(scene.activity);
        assertTrue(reported("game_exit_yes"));
    }

    /** close only dismisses (no onExit/onCancel); the empty queue is then refilled. */
    @Test
    public void closeDismissesAndRefills() throws Exception {
        ExitScene scene = loadedScene();
        scene.show();
        shadowOf(Looper.getMainLooper()).idle();
        click(scene.closeButton);
        assertEquals("[present, dismissed]", events.subList(0, 2).toString());
        assertTrue(reported("game_exit_close"));
        // After close, the scene loads again by itself; this waits for the second "loaded".
        waitFor(() -> events.contains("loaded"));
        assertTrue(events.contains("loaded"));
    }

    /** The popup's key handler: a second menu key-up dismisses it, other keys are swallowed. */
    @Test
    public void secondMenuKeyDismissesPopup() throws Exception {
        ExitScene scene = loadedScene();
        scene.show();
        shadowOf(Looper.getMainLooper()).idle();
        View content = scene.popup.getContentView();
        // The popup's key handler consumes the volume key-up, so dispatchKeyEvent returns true.
        assertTrue(content.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
        // The first menu key-up leaves the popup showing, as the next assertion checks; only the
        // second one dismisses it.
        content.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(scene.popup.isShowing());
        content.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("[present, dismissed]", events.subList(0, 2).toString());
    }

    /** No ad served: after one retried time-out the scene fails; show() still opens the popup, without media. */
    @Test
    public void noAdFailsAfterRetryAndShowsPlainPopup() throws Exception {
        // The server has no ad at this path, so the load times out, retries once and then fails.
        AdServerClient.nativeUrl = server.url() + "/nova/slot/none";
        ExitScene scene = new ExitScene(activity, 3001);
        scene.setListener(listener);
        scene.load();
        waitFor(() -> !events.isEmpty());
        // The only event is the time-out error code, and a false retryAllowed shows that the one
        // retry has been used.
        assertEquals("[fail " + SfError.TIME_OUT_ZC_ERROR.getErrorCode() + "]", events.toString());
        assertFalse(scene.retryAllowed);
        scene.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scene.popup.isShowing());
        // Without an ad the popup still opens, but its media area is GONE.
        assertEquals(View.GONE, scene.popup.getContentView().findViewById(R.id.media_layout).getVisibility());
    }
}
