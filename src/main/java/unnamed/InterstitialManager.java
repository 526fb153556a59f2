package unnamed;

import android.content.Context;

import com.prilatra.SfError;
import com.zenvono.promo.sf.interstitial.InterstitialActivity;
import com.zenvono.promo.sf.interstitial.InterstitialPithListener;
import com.zenvono.promo.sf.interstitial.InterstitialPromoListener;
import com.zenvono.promo.sf.stump.Data;
import com.zenvono.promo.sf.stump.Sf;

/** The promo interstitial's shared state: its slot, loader and listeners; show opens the next ready ad's screen. */
public final class InterstitialManager {
    /**
     * Created on first getInstance; after destroyInstance the next call builds a fresh manager,
     * with no loader until init runs.
     */
    public static InterstitialManager instance;

    public Context context;
    public int slotId;
    public InterstitialLoader loader;
    public InterstitialPromoListener listener;
    public final Callback callback = new Callback();

    public static synchronized InterstitialManager getInstance() {
        if (instance == null) {
            instance = new InterstitialManager();
        }
        return instance;
    }

    public static synchronized void destroyInstance() {
        instance = null;
    }

    /** Takes the slot the config gave ("pid_dl_is") and a new loader for it. */
    public void init(Context context, Sf sf) {
        // Keeps the application context, since the manager is process-wide and outlives any one
        // Activity.
        this.context = context.getApplicationContext();
        // The slot is 0 when the config has no "pid_dl_is" value.
        slotId = DlConfigStore.getInt(this.context, "pid_dl_is", 0);
        loader = new InterstitialLoader(this.context, slotId, callback);
    }

    /** Opens the screen of the next ready ad, which is then used up; with none ready, NO_FILL. */
    public void show(String placement) {
        // Takes the next ready ad; without a prior init there is no loader to ask.
        Data data = loader.nextReadyData();
        if (data == null) {
            callback.onError(SfError.NO_FILL);
            return;
        }
        // The show is reported before the ad is disabled and its screen started.
        TkEventReporter.reportInvokeShow(context, data);
        // Disabled before the screen opens, so this ad counts as used up from here on.
        data.enabled = false;
        InterstitialActivity.start(context, data);
    }

    /** Hears the loader and the screen, and passes their events on to the app's listener when it set one. */
    public final class Callback implements InterstitialPithListener, InterstitialPromoListener {
        /**
         * onAdLoaded and onAdFailed come from the loader and reuse onLoaded and onError, so the
         * app sees one set of events.
         */
        @Override
        public void onAdLoaded() {
            onLoaded();
        }

        @Override
        public void onAdFailed(SfError error) {
            onError(error);
        }

        @Override
        public void onLoaded() {
            if (listener != null) listener.onLoaded();
        }

        @Override
        public void onError(SfError error) {
            if (listener != null) listener.onError(error);
        }

        @Override
        public void onClicked() {
            if (listener != null) listener.onClicked();
        }

        @Override
        public void onInterstitialDisplayed() {
            if (listener != null) listener.onInterstitialDisplayed();
        }

        @Override
        public void onInterstitialDismissed() {
            if (listener != null) listener.onInterstitialDismissed();
        }
    }
}
