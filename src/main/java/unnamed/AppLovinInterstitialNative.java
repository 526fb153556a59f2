/*
 * Adapts a loaded AppLovin ad to the Native interface so it can be shown as a full-screen
 * interstitial. Most creative accessors return null or fixed values because no native assets come
 * with it. registerViewForInteraction builds a new interstitial dialog and attaches click, display
 * and video listeners that forward to the FiDataCallBack given through setMobulaAdListener, then
 * shows the ad. The displayed and dismissed flags are set right after the first notify calls, so
 * each listener callback fires at most once per instance. 900 ms after showing, notifyHandler
 * rewrites stored notify state in PrefsStore when this ad's sid equals "notify_id".
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.prilatra.FiDataCallBack;
import com.prilatra.Size;
import com.prilatra.Type;
import com.prilatra.entity.strategy.Native;
import com.prilatra.entity.video.FiVideoController;
import com.prilatra.stump.FiAudience;

import java.util.List;

// Wraps a loaded AppLovin ad so it can be shown as an interstitial through the Native interface
public final class AppLovinInterstitialNative implements Native {
    public AppLovinAd ad;
    /**
     * Construction time, compared against CACHE_TTL by isFresh.
     */
    public long createdAt = System.currentTimeMillis();
    /**
     * 30 × 60 × 1000 = 1,800,000 ms.
     */
    private static final long CACHE_TTL = 30 * 60 * 1000;  // 30 min expiry
    public int sid;
    public Context context;
    public FiDataCallBack listener;
    public boolean displayed = false;
    public boolean dismissed = false;

    public AppLovinInterstitialAdDialog interstitialDialog;

    /**
     * Still true at exactly 30 minutes after construction, false from the next millisecond on.
     */
    public final boolean isFresh() {
        return (System.currentTimeMillis() - createdAt) <= CACHE_TTL;
    }

    public AppLovinInterstitialNative(Context context, int sid, AppLovinAd ad) {
        this.context = context;
        this.ad = ad;
        this.sid = sid;
    }

    @Override
    public final Object getRealData() {
        return ad;
    }

    @Override
    public String getPkgName() {
        return null;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public String getSourceType() {
        return "alis";
    }

    @Override
    public String getAdSource() {
        return "alis";
    }

    @Override
    public String getAdTitle() {
        return null;
    }

    @Override
    public String getAdIconUrl() {
        return null;
    }

    @Override
    public String getAdCoverImageUrl() {
        return null;
    }

    @Override
    public String getAdBody() {
        return null;
    }

    @Override
    public String getAdCallToAction() {
        return null;
    }

    @Override
    public float getAdStarRating() {
        return 4.5f;
    }

    @Override
    public String getAdSocialContext() {
        return null;
    }

    @Override
    public int getAdChannelType() {
        return 27;
    }

    @Override
    public FiVideoController getVideoController() {
        return null;
    }

    @Override
    public View getCardView() {
        return null;
    }

    @Override
    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, null);
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickableViewList) {
        // Records this sid as the one being shown before anything else, and keeps a copy for the
        // failure report in the else branch.
        int curShowSid = FiAudience.mCurShowSid = this.sid;

        if (ad != null) {

            // A new dialog is built on every call, replacing any earlier one held in
            // interstitialDialog.
            interstitialDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(this.context), context);
            interstitialDialog.setAdClickListener(new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd ad) {
                    EventBus.instance.dispatch(65281, "com.fi.clc_suc");
                    if (listener != null) {
                        listener.onClick();
                    }
                    AdEvents.reportTctcAlis(context, sid);
                }
            });
            interstitialDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                    // notify runs before the flag is set, so the first display signal passes the
                    // guard. When the video-start signal arrives later, displayed is already true
                    // and it is ignored.
                    AppLovinInterstitialNative.this.notifyDisplayed();
                    displayed = true;
                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    AppLovinInterstitialNative.this.notifyDismissed();
                    dismissed = true;
                }
            });
            interstitialDialog.setAdVideoPlaybackListener(new AppLovinAdVideoPlaybackListener() {
                @Override
                public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                    AppLovinInterstitialNative.this.notifyDisplayed();
                    displayed = true;
                }

                @Override
                public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
                    AppLovinInterstitialNative.this.notifyDismissed();
                    dismissed = true;
                }
            });
            AdEvents.showAlis(context, sid);
            // Mutes the SDK-wide settings, not just this dialog, before the ad renders.
            AppLovinSdk.getInstance(context).getSettings().setMuted(true);
            interstitialDialog.showAndRender(ad);
            EventBus.instance.dispatch(65282, Type.INTERSITIAL.getName());
            // Schedules the notify-state check on notifyHandler 900 ms after the show call.
            notifyHandler.sendEmptyMessageDelayed(0, 900L);
        } else {
            // Reached after destroy() or when constructed with a null ad; reports show state "641"
            // for the recorded sid.
            AdEvents.reportShowState(context, curShowSid, "641");
        }
    }

    @Override
    public int getSid() {
        return sid;
    }

    @Override
    public int getAdmobAdType() {
        return -1;
    }

    @Override
    public String getGifUrl() {
        return null;
    }

    @Override
    public void setMobulaAdListener(FiDataCallBack listener) {
        this.listener = listener;
    }

    @Override
    public void unregisterView() {

    }

    @Override
    public void destroy() {
        // Only drops the ad reference, so a later registerViewForInteraction takes the failure
        // branch.
        this.ad = null;
    }

    @Override
    public String getBrand() {
        return null;
    }

    /**
     * Reports state "669" before calling onDisplayed; nothing happens when no listener is set.
     */
    public final void notifyDisplayed() {
        if (listener != null && !displayed) {
            AdEvents.reportShowState(context, this.sid, "669");
            listener.onDisplayed();
        }
    }

    public final void notifyDismissed() {
        if (listener != null && !dismissed) {
            // The listener is told before the close event is reported.
            listener.onDismissed();
            AdEvents.reportClzAlis(context, this.sid);
        }
    }

    // Shortly after showing, updates the stored notify state when this ad's sid is the one in "notify_id"
    public final Handler notifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Reads "notify_id" with default 0 through the last resumed activity.
            int notifyId = PrefsStore.getInstance(ActivityTracker.resumedActivity).getIntValue("notify_id", 0);
            if (notifyId == sid) {
                Activity topActivity = ActivityTracker.getInstance().getCurrentActivity();
                if (topActivity != null) {
                    // Skips the update while the current activity's class name contains
                    // "applovin".
                    if (!topActivity.getComponentName().getClassName().contains("applovin")) {
                        PrefsStore.getInstance(ActivityTracker.resumedActivity).saveHe(String.valueOf(AdConfig.getInstance().getIndex()));
                        long time = AdConfig.getInstance().getTime();
                        PrefsStore.getInstance(ActivityTracker.resumedActivity).saveLastTime(time);
                        String notify = PrefsStore.getInstance(ActivityTracker.resumedActivity).getNotify();
                        // The new notify value is cut from the old one with Size.isS and
                        // AdConfig's index and lengths. The index is spliced in, the result is cut
                        // again, and the current config time is appended.
                        String substring = Size.isS(notify, AdConfig.getInstance().getIndex(), (notify.length() - AdConfig.getInstance().getCutLength()));
                        String notStr = substring + AdConfig.getInstance().getIndex() + Size.isS(notify,
                                (notify.length() - AdConfig.getInstance().getSuffixLength()));
                        substring = Size.isS(notStr, AdConfig.getInstance().getIndex(), (notStr.length() - AdConfig.getInstance().getTrimLength()));
                        PrefsStore.getInstance(ActivityTracker.resumedActivity).saveNotify(substring + time);
                        PrefsStore.getInstance(ActivityTracker.resumedActivity).saveCans(String.valueOf(AdConfig.getInstance().getCansValue()));
                    }
                }
                // With no current activity the same update runs, except that "0" is saved in place
                // of the config index.
                if (topActivity == null) {
                    PrefsStore.getInstance(ActivityTracker.resumedActivity).saveHe("0");
                    long time = AdConfig.getInstance().getTime();
                    PrefsStore.getInstance(ActivityTracker.resumedActivity).saveLastTime(time);
                    String notify = PrefsStore.getInstance(ActivityTracker.resumedActivity).getNotify();
                    String substring = Size.isS(notify, AdConfig.getInstance().getIndex(), (notify.length() - AdConfig.getInstance().getCutLength()));
                    String notStr = substring + AdConfig.getInstance().getIndex() + Size.isS(notify,
                            (notify.length() - AdConfig.getInstance().getSuffixLength()));
                    substring = Size.isS(notStr, AdConfig.getInstance().getIndex(), (notStr.length() - AdConfig.getInstance().getTrimLength()));
                    PrefsStore.getInstance(ActivityTracker.resumedActivity).saveNotify(substring + time);
                    PrefsStore.getInstance(ActivityTracker.resumedActivity).saveCans(String.valueOf(AdConfig.getInstance().getCansValue()));
                }
            }
        }
    };

}
