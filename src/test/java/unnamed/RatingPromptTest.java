/*
 * Checks the rating prompt for each rating path. request() stores a rate_config JSON in
 * PrefsStore, resets RatingPrompt's state to 0, asks for a prompt, and returns the dialog only if
 * a new one was shown. Five stars open the store and stop later prompts. Two stars and a send go
 * to the feedback dialog, and its text is posted to the stats server. The plain dialog is shown
 * when new_rating_dialog is absent and takes the gp_stars value as its threshold. A second prompt
 * is checked to still run its highlight animation.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.prilatra.common.tough.R;
import com.prilatra.stats.ToolStatsCore;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.FiServer;

/** The rating prompt the page asks for: the dialog, the store, the feedback dialog, the wait between prompts. */
@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {
    Activity activity;
    FiServer server;

    @Before
    public void setUp() throws Exception {
        // The hand hint restarts itself forever: frames run only as the clock is moved, not on every idle.
        ShadowChoreographer.setPaused(true);
        server = FiServer.start();
        ToolStatsCore.STATS_URL = server.url() + "/stats";
        ToolStatsCore.instance = null;
        PrefsStore.instance = null;
        // These statics are reset so no prompt state or cached prefs carry over between tests.
        AppRater.newRatingDialog = 0;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** What the page's showRatingDialogUntilPermit does; returns the dialog it showed, or null. */
    Dialog request(String rateConfig) {
        PrefsStore.getInstance(activity).putStringValue("rate_config", rateConfig);
        int shown = ShadowDialog.getShownDialogs().size();
        RatingPrompt.setState(0);
        RatingPrompt.show(activity);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        return ShadowDialog.getShownDialogs().size() > shown ? ShadowDialog.getLatestDialog() : null;
    }

    @Test
    public void fiveStarsOpenTheStoreAndStopAsking() {
        Dialog dialog = request("{\"switch\":3,\"interval\":24,\"new_rating_dialog\":1}");
        assertTrue(dialog instanceof RatingDialog && dialog.isShowing());
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(5);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.prilarel.ski", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        assertFalse(dialog.isShowing());
        // Even with interval 0, no prompt is shown after a five-star rating.
        assertEquals(null, request("{\"switch\":3,\"interval\":0,\"new_rating_dialog\":1}"));
    }

    @Test
    public void twoStarsOpenFeedbackAndWaitTheInterval() throws Exception {
        Dialog dialog = request("{\"switch\":3,\"interval\":24,\"new_rating_dialog\":1}");
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(2);
        // Two stars and the encourage button open ReRateDialog in place of the store, so no
        // activity is started.
        dialog.findViewById(R.id.encourage_button).performClick();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertFalse(dialog.isShowing());
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback instanceof ReRateDialog && feedback.isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        ((EditText) feedback.findViewById(R.id.rerate_content)).setText("too hard");
        // Send closes the dialog and posts the typed text to the stats server. The text is polled
        // for up to 50 × 100 ms because the post completes on another thread.
        feedback.findViewById(R.id.rerate_send).performClick();
        assertFalse(feedback.isShowing());
        for (int i = 0; i < 50 && !received("too hard"); i++) {
            Thread.sleep(100);
        }
        assertTrue(received("too hard"));
        // After the feedback, the same config with interval 24 shows no prompt.
        assertEquals(null, request("{\"switch\":3,\"interval\":24,\"new_rating_dialog\":1}"));
    }

    @Test
    public void plainDialogTakesStarsAtTheServerThreshold() {
        // Without new_rating_dialog, the base dialog is used; with gp_stars 4, a rating of 4 plus
        // the button is enough to open the store.
        Dialog dialog = request("{\"switch\":3,\"interval\":24,\"gp_stars\":4}");
        assertTrue(dialog instanceof RatingDialogBase && !(dialog instanceof RatingDialog));
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
        dialog.findViewById(R.id.encourage_button).performClick();
        assertEquals("market://details?id=com.prilarel.ski", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void secondPromptStillBlinks() throws Exception {
        Dialog first = request("{\"switch\":3,\"interval\":0,\"new_rating_dialog\":1}");
        // Closing the first prompt still allows another one when the interval is 0.
        first.findViewById(R.id.close).performClick();
        assertFalse(first.isShowing());
        Dialog second = request("{\"switch\":3,\"interval\":0,\"new_rating_dialog\":1}");
        assertTrue(second instanceof RatingDialog && second.isShowing());
        View highlight = second.findViewById(R.id.ratingBar_animation_yellow);
        // The Choreographer is paused, so the animation advances only as idleMainLooper moves the
        // clock; each round moves it 50 ms, for up to 30 rounds.
        for (int i = 0; i < 30 && highlight.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(View.VISIBLE, highlight.getVisibility());
    }

    /**
     * True if the body of any stats post received so far contains the text.
     */
    boolean received(String text) {
        for (FiServer.Request r : server.received("/stats")) {
            if (r.body.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
