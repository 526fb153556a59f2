/*
 * Tests InterstitialMultipleActivity, the screen of the "mulis" interstitial, and FiMediaView
 * against a local FiServer. The config makes 3101 a mulis placement over natives 3102 (facebook
 * channel) and 3103 (download channel), and lists promo slot ids under dl_mul_is. showMulis loads
 * 3101 through FiNative and waits until MulisAdGroup holds both natives. It then builds the
 * activity from the Intent that registerViewForInteraction started. The other tests start the
 * activity directly with a pid extra or put ads straight into MulisAdGroup. Cards are read from
 * the li_all container, and their titles from text_des.
 */
package com.prilatra.mulnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.prilatra.hszr.ExitSceneTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.prilatra.FiListener;
import com.prilatra.FiMediaView;
import com.prilatra.FiNative;
import com.prilatra.PullRequestController;
import com.prilatra.RealSleepClock;
import com.prilatra.SfError;
import com.prilatra.common.tough.R;
import com.prilatra.entity.Data;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.FiServer;
import unnamed.AdConfigManager;
import unnamed.AdServerClient;
import unnamed.DataLoader;
import unnamed.MulisAdGroup;
import unnamed.DownloadNativeAd;
import unnamed.PrefsStore;

/** The "mulis" interstitial: its natives and promo cards in InterstitialMultipleActivity, and FiMediaView. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class InterstitialMultipleActivityTest {
    /**
     * The mulisids of 3101 name the two native placements that fill the native cards. The
     * dl_mul_is pid list holds the promo slot ids, one of which, 3204, the first test expects to
     * be requested.
     */
    static final String CONFIG = "{\"native\": ["
            + "{\"pid\": 3101, \"ad_type\": 2, \"defPri\": \"mulis\", \"mulisids\": [\"3102\", \"3103\"]},"
            + "{\"pid\": 3102, \"ad_type\": 0, \"defPri\": \"facebook\", \"fbids\": [\"fb-native-3102\"]},"
            + "{\"pid\": 3103, \"ad_type\": 4, \"defPri\": \"download\"}],"
            + "\"dl_mul_is\": {\"pid\": \"3201,3202,3203,3204\"}}";

    FiServer server;
    Application app;
    /**
     * Events recorded by each test's listener. Most tests check membership or counts, since
     * network answers can arrive in any order.
     */
    final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = FiServer.start();
        AdServerClient.nativeUrl = server.url() + "/nova/slot/getNative";
        DataLoader.promoUrl = server.url() + "/promo/slot/getPromo";
        ToolStatsCore.STATS_URL = server.url() + "/stats";
        // Nulled so that each getInstance builds the object anew with this test's URLs and config.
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

    /** Loads the mulis placement and shows it the way Interstitial.show does; returns the started screen. */
    ActivityController<InterstitialMultipleActivity> showMulis() throws Exception {
        FiNative mulis = new FiNative(app, 3101);
        mulis.setMobulaAdListener(new FiListener() {
            public void onLoaded(FiNative fiNative) { events.add("loaded"); }

            public void onError(FiNative fiNative, SfError error) { events.add("error"); }

            public void onClick(FiNative fiNative) { events.add("click"); }

            public void onDisplayed(FiNative fiNative) { events.add("displayed"); }

            public void onDismissed(FiNative fiNative) { events.add("dismissed"); }
        });
        mulis.load();
        // Waits for both the load callback and two stored ads for 3101 in MulisAdGroup, because
        // the activity reads its native cards from that group.
        waitFor(() -> events.contains("loaded") && MulisAdGroup.getAdsFor(3101).size() == 2);
        assertEquals(33, mulis.getAdChannelType());
        // With a null view this starts the activity, and the Intent it started is taken from the
        // shadow application.
        mulis.registerViewForInteraction(null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(InterstitialMultipleActivity.class.getName(), started.getComponent().getClassName());
        // setup runs create, start and resume, so the cards exist before the test reads them.
        return Robolectric.buildActivity(InterstitialMultipleActivity.class, started).setup();
    }

    static String title(View card) {
        return ((TextView) card.findViewById(R.id.text_des)).getText().toString();
    }

    /**
     * Two native cards (Audience Network in its MediaView, own server) and two promo cards; a tap on the Audience
     * Network card's button is the interstitial's click, a promo click opens its link.
     */
    @Test
    public void showsNativeAndPromoCardsAndPromoClickOpensLink() throws Exception {
        ActivityController<InterstitialMultipleActivity> controller = showMulis();
        InterstitialMultipleActivity activity = controller.get();
        ViewGroup cards = activity.findViewById(R.id.li_all);
        assertEquals(4, cards.getChildCount());
        // The last promo card's title comes from the network; once it has text, all four cards are
        // filled.
        waitFor(() -> title(cards.getChildAt(3)).length() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            titles.add(title(cards.getChildAt(i)));
        }
        // The order of the native cards isn't fixed, so both titles are looked for within the
        // first two cards. The message prints all titles if the check fails.
        assertTrue(titles.toString(), titles.subList(0, 2).contains("fb-native-3102"));
        assertTrue(titles.toString(), titles.subList(0, 2).contains("Ski Rivals"));
        // Both promo cards carry the same served title.
        assertEquals("[Snow Rush, Snow Rush]", titles.subList(2, 4).toString());
        View fbCard = cards.getChildAt(titles.indexOf("fb-native-3102"));
        assertEquals(View.VISIBLE, fbCard.findViewById(R.id.native_ad_media).getVisibility());
        assertTrue(server.received("/promo/slot/getPromo?sid=3204").size() > 0);
        assertTrue(events.contains("displayed"));
        // A tap on the install button of the facebook-channel card must give exactly one click
        // event.
        fbCard.findViewById(R.id.btn_install).performClick();
        assertEquals(1, Collections.frequency(events, "click"));

        cards.getChildAt(3).performClick();
        // A promo card click starts an ACTION_VIEW Intent whose data is the promo's link.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.snowrush", view.getDataString());

        activity.findViewById(R.id.img_close).performClick();
        // Closing and then driving the rest of the lifecycle empties the group for 3101 and sends
        // onDismissed.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(0, MulisAdGroup.getAdsFor(3101).size());
        assertTrue(events.contains("dismissed"));
    }

    /** No loaded natives and no promo answer: four blank cards, each promo failure reported with fail 6. */
    @Test
    public void noAdsAndFailedPromoLeaveBlankCards() throws Exception {
        // Promo requests go to a path with no answer, so every promo load fails.
        DataLoader.promoUrl = server.url() + "/promo/slot/none";
        // No ads are stored for pid 3999, so no card gets a native.
        InterstitialMultipleActivity activity = Robolectric.buildActivity(InterstitialMultipleActivity.class,
                new Intent(app, InterstitialMultipleActivity.class).putExtra("pid", 3999)).setup().get();
        ViewGroup cards = activity.findViewById(R.id.li_all);
        assertEquals(4, cards.getChildCount());
        // Splitting on "fail" gives one more piece than there are matches, for example four
        // matches in the middle give five pieces, so more than four pieces means at least four
        // failures.
        waitFor(() -> server.received("/stats").toString().split("fail").length > 4);
        // With no ad, the first card's image stays GONE.
        assertEquals(View.GONE, cards.getChildAt(0).findViewById(R.id.img_card).getVisibility());
        // The stats bodies appear with escaped quotes in the list's string form, so the regex
        // matches the literal \"fail\":6. Split length minus one counts these matches, and exactly
        // four are expected, one per card.
        assertEquals(4, server.received("/stats").toString().split("\\\\\"fail\\\\\":6").length - 1);
    }

    /** A cached own-server native with no source type gets its card like any other native. */
    @Test
    public void nativeWithoutSourceTypeGetsItsCard() {
        // A Data holding only a title gives a native that skips the network load. It is wrapped in
        // a DownloadNativeAd with a null third argument.
        Data data = new Data();
        data.title = "No Source";
        FiNative fiNative = new FiNative(app, 3998);
        fiNative.ad = new DownloadNativeAd(app, data, null);
        // Wrapped in an ArrayList so the stored list can be changed, which a list from List.of
        // can't be.
        MulisAdGroup.adsByPlacement.put(3998, new ArrayList<>(List.of(fiNative)));
        InterstitialMultipleActivity activity = Robolectric.buildActivity(InterstitialMultipleActivity.class,
                new Intent(app, InterstitialMultipleActivity.class).putExtra("pid", 3998)).setup().get();
        ViewGroup cards = activity.findViewById(R.id.li_all);
        assertEquals("No Source", title(cards.getChildAt(0)));
        assertEquals(View.VISIBLE, cards.getChildAt(0).findViewById(R.id.btn_install).getVisibility());
    }

    /**
     * FiMediaView holds the Audience Network MediaView (channel 2) and reports a tap on the registered media as a
     * click, also while it intercepts the touches itself.
     */
    @Test
    public void fiMediaViewHoldsAudienceNetworkMediaAndReportsClick() throws Exception {
        FiNative fb = new FiNative(app, 3102);
        fb.setMobulaAdListener(new FiListener() {
            public void onLoaded(FiNative fiNative) { events.add("loaded"); }

            public void onError(FiNative fiNative, SfError error) { events.add("error"); }

            public void onClick(FiNative fiNative) { }
        });
        fb.load();
        // Waits for the facebook-channel load, whose listener records either loaded or error.
        waitFor(() -> !events.isEmpty());
        FiMediaView view = new FiMediaView(app);
        // Records "media click" for each tap that FiMediaView reports through its callback.
        view.setFiMediaCallBack(() -> events.add("media click"));
        view.setFiData(fb.getRealSource());
        assertEquals(View.VISIBLE, view.getVisibility());
        // setFiData with the real source makes the view visible and adds the library's MediaView
        // as its first child.
        assertTrue(view.getChildAt(0) instanceof MediaView);
        // Registers the MediaView held by FiMediaView as the clickable view of the native.
        fb.registerViewForInteraction(view, Collections.singletonList(view.getFBMediaView(fb.getRealSource())));
        // An exact 100 by 100 measure and layout ensure that touches at (1, 1) land inside the
        // view.
        int size = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        view.measure(size, size);
        view.layout(0, 0, 100, 100);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("[loaded, media click]", events.toString());
        // With interception on, the view takes the touches before its child, and the second tap
        // must still reach the callback.
        view.setInterceptTouchEvent(true);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("[loaded, media click, media click]", events.toString());
    }
}
