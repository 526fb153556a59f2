/*
 * Shows one banner ad inside a FrameLayout and can refresh it on a timer. setPlacementIdAndLoad
 * creates the FiNative loader with fiListener. load() then either pops a ready ad from the
 * placement's native cache or asks FiNative to load one. Ads that arrive go through renderNative.
 * It swaps in the AdView, resets retry state and may schedule the handler's refresh message. The
 * next dispatchDraw registers the shown ad for interaction. The static fields isOrgUser,
 * carouselMode and interval are shared by every instance and are overwritten from preferences by
 * each constructor.
 */
package com.prilatra;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.prilatra.entity.strategy.Native;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdCacheEntry;
import unnamed.AdEvents;
import unnamed.AdUtils;
import unnamed.AdmobNative;
import unnamed.MainThreadRunner;
import unnamed.NativePullController;
import unnamed.PrefsStore;

public class BannerView extends FrameLayout {
    public static final String TAG = BannerView.class.getSimpleName();
    /**
     * Shared by all instances; each constructor reloads it from the "org_user" preference,
     * defaulting to true when the key is absent.
     */
    public static boolean isOrgUser = false;
    public BannerListener listener;
    public Size size;
    public AdSize adSize;
    public FiNative fiNative;
    public com.google.android.gms.ads.AdView adView;
    public Context context;
    public boolean destroyed = false;
    /**
     * Refresh is on when the mode is 1 and the user is an org user, when it is 2 and the user is
     * not, or whenever it is 3. Mode 0, which is also what a config without "switch" yields, never
     * refreshes.
     */
    public static int carouselMode = 0;
    /**
     * Refresh delay in seconds; scheduleRefresh multiplies by 1000, so 30 gives 30000 ms. A stored
     * config without "interval" keeps the current value.
     */
    public static int interval = 30;
    /**
     * The first error after a render or carousel load is held back 3000 ms through handler message
     * 0. Errors after that go to the listener at once.
     */
    public boolean retryOnError = true;
    /**
     * Caps how many refreshes errors can schedule: getAndIncrement() < 2 allows two in a row. A
     * render or a carousel load() resets it.
     */
    public AtomicInteger retryCount = new AtomicInteger(0);
    /**
     * 0 means no placement yet; setPlacementIdAndLoad accepts the first positive id and ignores
     * any later one.
     */
    public int placementId = 0;
    public int adCount = 1;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        PrefsStore prefsStore = PrefsStore.getInstance(context);
        isOrgUser = prefsStore.getBooleanValue("org_user", true);
        String almondbConfig = prefsStore.getStringValue("almondb_config", null);

        // The parsed values go into static fields, so one view's config affects every BannerView
        // in the process.
        if (almondbConfig != null && almondbConfig.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(almondbConfig);
                // optInt returns 0 when "switch" is missing, which turns the carousel off.
                int switch_config = jsonObject.optInt("switch");
                int interval_config = jsonObject.optInt("interval", interval);
                setCarouselMode(switch_config);
                setInterval(interval_config);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static int getCarouselMode() {
        return carouselMode;
    }

    public static void setCarouselMode(int carouselMode) {
        BannerView.carouselMode = carouselMode;
    }

    public static void setInterval(int interval) {
        BannerView.interval = interval;
    }


    /**
     * Handler that delivers delayed errors (0) and refreshes the banner (1)
     */
    public Handler handler = new Handler() {
        // Runs on the thread whose Looper was current when the view was built, normally the UI
        // thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    listener.onError(msg.obj.toString());
                    break;
                }
                case 1: {
                    // The old AdView is destroyed before the next one is fetched; renderNative
                    // later removes it from the layout and replaces it.
                    if (adView != null) {
                        adView.destroy();
                    }
                    setBackgroundColor(Color.TRANSPARENT);
                    // Uses the same "admobb" cache key as load(), so a refresh takes the next
                    // cached banner when one is queued.
                    loadFromCache("admobb");
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Pops one cached ad per call, so each refresh uses up one entry. When the cache for the key
     * is empty it calls fiNative.load(), and that result comes back through fiListener.onLoaded.
     */
    private void loadFromCache(String unitId) {
        // The cast assumes the pull controller for this placement is a NativePullController;
        // placementId must already be set, or the lookup uses 0.
        NativePullController nativeAdLoader = (NativePullController) PullRequestController.getInstance(context).getPullController(placementId);
        AdCacheEntry<Native> cachedAdEntry = nativeAdLoader.adCache.get(unitId);
        if (cachedAdEntry != null && cachedAdEntry.size() > 0) {
            // Kept so dispatchDraw registers this cached ad rather than fiNative.
            cachedNative = cachedAdEntry.pop();
            renderNative(cachedNative);
        } else {
            fiNative.load();
        }
    }

    /**
     * Only an AdmobNative whose real data is an AdView is shown. Anything else returns quietly,
     * with no listener callback and no refresh scheduled.
     */
    private void renderNative(Native nativeAd) {
        AdmobNative admobNativeAd = (AdmobNative) nativeAd;
        Object object = admobNativeAd.getRealData();
        if (!(object instanceof AdView)) {
            return;
        }
        // Together with registered = false below, this makes the next dispatchDraw register the
        // new ad exactly once.
        pendingRegister = true;
        AdView bannerView = (AdView) object;
        adSize = bannerView.getAdSize();
        // Derived from the ad's own AdSize; getBannerHeight and getBannerWidth read it.
        size = new Size(adSize);

        this.removeAllViews();

        if (this.adView != null)
            this.adView.destroy();

        this.registered = false;

        this.addView(bannerView);


        adView = bannerView;

        this.requestLayout();

        // Example: with carouselMode 2 and isOrgUser true, no refresh is scheduled; with mode 3
        // one is scheduled regardless of the user flag.
        if ((carouselMode == 1 && isOrgUser) || (carouselMode == 2 && !isOrgUser) || carouselMode == 3) {
            // A successful render restores the full retry budget and drops any delayed error still
            // in the queue, so a stale failure is not reported after the success.
            retryCount.set(0);
            retryOnError = true;
            handler.removeMessages(0);
            scheduleRefresh();
        }

        if (listener != null)
            listener.onLoaded();

        // Black while an ad is shown; the refresh message resets it to transparent before the next
        // ad is fetched.
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Destroy the BannerView
     */
    public void destroy() {
        // FiNative is released first. The AdView is destroyed through MainThreadRunner. Clearing
        // the handler last means no pending refresh or delayed error runs afterwards.
        if (fiNative != null) {
            fiNative.destroy();
            fiNative = null;
        }
        MainThreadRunner.run(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    adView.destroy();
                }
            }
        });


        this.listener = null;
        this.size = null;
        this.pendingRegister = false;
        this.registered = false;

        this.destroyed = true;

        try {
            this.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public FiListener fiListener = new FiListener() {

        @Override
        public void onLoaded(FiNative ad) {
            if (ad == null) {
                return;
            }
            // Only the first ad's source is considered; it is rendered only when it is an
            // AdmobNative from the AMB channel.
            Native groupFirstAdNative = ad.getRealSource();

            if (groupFirstAdNative == null) {
                return;
            }

            if (groupFirstAdNative instanceof AdmobNative) {
                if (FiNative.CHANNEL_TYPE_AMB == groupFirstAdNative.getAdChannelType()) {
                    // Cleared so dispatchDraw registers through fiNative, which produced this ad,
                    // instead of a stale cached one.
                    cachedNative = null;
                    renderNative(groupFirstAdNative);
                } else {
                    return;
                }
            }
        }

        @Override
        public void onError(FiNative ads, final SfError error) {
            // Example in mode 3: the first error sees 0 and the second sees 1, so both schedule a
            // refresh. The third sees 2 and stops until a render resets the count.
            if (((carouselMode == 1 && isOrgUser) || (carouselMode == 2 && !isOrgUser) || carouselMode == 3) && retryCount.getAndIncrement() < 2) {
                scheduleRefresh();
            }

            if (listener != null) {
                // The first error waits 3000 ms; if an ad renders in that window, renderNative
                // removes message 0 and the error is never delivered.
                if (retryOnError) {
                    retryOnError = false;
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = error.getErrorMessage();
                    handler.sendMessageDelayed(msg, 3000);
                } else {
                    listener.onError(error.getErrorMessage());
                }
            }
        }

        @Override
        public void onClick(FiNative ad) {
            if (listener != null) {
                listener.onClick();
            }
        }
    };

    /**
     * Schedules a banner refresh after the configured interval, unless destroyed
     */
    private void scheduleRefresh() {
        // Checked here because a refresh can be requested from callbacks that arrive after
        // destroy().
        if (destroyed) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = 1;
        // interval is in seconds; for example, 30 becomes a 30000 ms delay.
        handler.sendMessageDelayed(msg, interval * 1000);
    }

    /**
     * Registers the shown ad for interaction once it has been drawn
     *
     * @param canvas canvas
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (fiNative != null && pendingRegister && !registered) {
            // A cached ad is registered directly; otherwise registration goes through the FiNative
            // that loaded it.
            if (cachedNative != null) {
                cachedNative.registerViewForInteraction(this);
            } else {
                fiNative.registerViewForInteraction(this);
            }
            registered = true;
            pendingRegister = false;
        }
    }

    /**
     * Return the height of banner in pixels
     *
     * @return return height in pixels
     */
    public int getBannerHeight() {
        // Returns 0 until an ad has been rendered and again after destroy(), since both leave size
        // null.
        if (size != null) {
            return size.getHeightInPixels(context);
        }
        return 0;
    }

    /**
     * Returns the width of banner in pixels
     *
     * @return return width in pixels
     */
    public int getBannerWidth() {
        if (size != null) {
            return size.getWidthInPixels(context);
        }
        return 0;
    }

    /**
     * Returns size of banner
     */
    public com.google.android.gms.ads.AdSize getGAdSize() {

        return adSize;
    }


    public Size getSize() {
        return size;
    }

    /**
     * Load the ad
     */
    public void load() {
        // When offline, only a set listener hears of it, and the network event is reported only in
        // that case too.
        if (AdUtils.isNetworkAvailable(context)) {
            MainThreadRunner.run(new Runnable() {
                @Override
                public void run() {
                    // Carousel modes start from the cache with a fresh retry budget; other modes
                    // need a placement to have been set, or nothing loads.
                    if ((carouselMode == 1 && isOrgUser) || (carouselMode == 2 && !isOrgUser) || carouselMode == 3) {
                        retryCount.set(0);
                        retryOnError = true;
                        loadFromCache("admobb");
                        return;
                    }
                    if (fiNative != null) {
                        fiNative.load();
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onError(SfError.NETWORK_ZC_ERROR.getErrorMessage());
                AdEvents.reportNe(context, placementId);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setBannerListener(BannerListener bannerListener) {
        this.listener = bannerListener;
    }

    public void setPlacementIdAndLoad(int placementId, int adCount) {
        // Only the first positive placement id is taken; repeat calls and ids of 0 or less do
        // nothing.
        if (this.placementId > 0 || placementId <= 0) {
            return;
        }
        this.placementId = placementId;
        this.adCount = adCount;
        fiNative = new FiNative(context, this.placementId, this.adCount);
        // The listener is attached before fill() is called, so any result it produces reaches
        // fiListener.
        fiNative.setMobulaAdListener(fiListener);
        fiNative.fill();
    }


    public void setPlacementIdAndLoad(int placementId) {
        setPlacementIdAndLoad(placementId, 1);
    }

    /**
     * Non-null only when the shown ad came from the cache.
     */
    public Native cachedNative;

    public boolean registered;
    public boolean pendingRegister = false;
}
