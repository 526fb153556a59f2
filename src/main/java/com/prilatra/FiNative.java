/*
 * Wraps one ad placement: it holds the loaded ad, forwards the loader's events to a FiListener,
 * and exposes the ad's fields. The constructor gets a loader from PullRequestController that is
 * shared per placement. load() or fill() then points that loader's callback at this object's
 * dataCallback. When the loader reports onLoaded, dataCallback swaps in the new ad, resets shown,
 * and calls the listener on the main thread. The getters read from the current ad, or return a
 * default while none is loaded. Set the listener before load() or fill(); destroy() releases the
 * ad, any pending posts and the loader.
 */
package com.prilatra;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.prilatra.entity.strategy.Native;

import java.util.List;

import unnamed.NativePullController;
import unnamed.PrefsStore;

public class FiNative
{
    /**
     * Channel type codes compared with the value from ad.getAdChannelType();
     * Interstitial.showCachedNative shows only ads whose type is in a fixed subset of these.
     */
    public static final int CHANNEL_TYPE_ADX = 13; //adx
    public static final int CHANNEL_TYPE_ADX_CONTENT = 25; //adx家内容流
    public static final int CHANNEL_TYPE_ADX_INSTALL = 24; //adx家应用流
    public static final int CHANNEL_TYPE_AM = 4;
    public static final int CHANNEL_TYPE_AM1 = 8;
    public static final int CHANNEL_TYPE_AMB = 11;
    public static final int CHANNEL_TYPE_AM_CONTENT = 23; // am 流
    public static final int CHANNEL_TYPE_AM_INSTALL = 22;
    public static final int CHANNEL_TYPE_BT = 15; //bt
    public static final int CHANNEL_TYPE_BZ = 6; //bz
    public static final int CHANNEL_TYPE_CMB = 12;
    public static final int CHANNEL_TYPE_DL = 1;
    public static final int CHANNEL_TYPE_FB = 2;
    public static final int CHANNEL_TYPE_FB1 = 10;
    public static final int CHANNEL_TYPE_IM = 3;
    public static final int CHANNEL_TYPE_MP = 5;
    public static final int CHANNEL_TYPE_MPB = 9;
    public static final int CHANNEL_TYPE_OG = 16;
    public static final int CHANNEL_TYPE_TB = 7;
    public static final int CHANNEL_TYPE_AMIS = 14;
    public static final int CHANNEL_TYPE_FBIS = 17;
    public static final int CHANNEL_TYPE_TBW = 18;
    public static final int CHANNEL_TYPE_DURTB = 20;
    public static final int CHANNEL_TYPE_UNIS = 21;
    public static final int CHANNEL_TYPE_ALIS = 27;
    public static final int CHANNEL_TYPE_AVOC = 19;
    public static final int CHANNEL_TYPE_ISIS = 26;
    public static final int ChANNEL_TYPE_PNIS = 30;
    public static final int ChANNEL_TYPE_ADXIS = 28;    //ADX
    public static final int ChANNEL_TYPE_ADXB50 = 31;  //ADX b50
    public static final int ChANNEL_TYPE_MULIS = 33;
    public static final int ChANNEL_TYPE_UNITYIS = 34;
    public static final int ChANNEL_TYPE_VUNGLEIS = 35;

    /**
     * The four impression types; the short constructors pass IMPRESSION_TYPE_NATIVE.
     */
    public static final String IMPRESSION_TYPE_INTERSTITIAL = "interstitial";
    public static final String IMPRESSION_TYPE_INTERSTITIAL_SCREEN = "interstitial_screen";
    public static final String IMPRESSION_TYPE_OFFERWALL = "offerwall";
    public static final String IMPRESSION_TYPE_NATIVE = "native";

    /**
     * The current ad; null means nothing is loaded, and every getter guarded by isAdLoaded() then
     * returns its default.
     */
    public Native ad;
    public FiListener listener;
    public NativePullController pullController;
    public Context context;
    public int placementId;
    public String impressionType;
    public View adView;
    /**
     * Volatile because registerViewForInteraction sets it and dataCallback.onLoaded clears it, and
     * onLoaded may run on a loader thread.
     */
    public volatile boolean shown;
    /**
     * Used to move listener calls onto the main thread; destroy() drops whatever it still has
     * queued.
     */
    public Handler mainHandler;

    /**
     * Defaults to one ad and the native impression type.
     */
    public FiNative(Context context, int placementId) {
        this(context, placementId, 1);
    }


    public FiNative(Context context, int placementId, int adCount) {
        this(context, placementId, adCount, IMPRESSION_TYPE_NATIVE);
    }

    public FiNative(Context context, int placementId, int adCount, String impressionType) {
        this.context = context;
        this.placementId = placementId;
        this.impressionType = impressionType;
        // The loader is shared per placement id: a second FiNative for the same placement gets the
        // same loader, and the ad count is used only when the loader is first created. The cast
        // assumes that loader is a NativePullController.
        this.pullController = (NativePullController) PullRequestController.getInstance(context.getApplicationContext()).getPullController(this.placementId, adCount);
        // Bound to the main looper explicitly, so the object may be constructed on any thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }


    /**
     * 清除缓存
     */
    public void clearCache() {
        // The loader is shared per placement, so this clears the cache for every FiNative on the
        // same placement.
        pullController.clearCache();
    }

    /**
     * 销毁广告对象
     */
    public void destroy() {
        // The ad is released first. Then the queued posts are removed, so an onLoaded or onError
        // already posted never reaches the listener after destroy. Last, the loader is shut down
        // and unhooked from dataCallback.
        if (isAdLoaded()) {
            ad.destroy();
            ad = null;
        }
        mainHandler.removeCallbacksAndMessages(null);
        pullController.destroy();
        pullController.callback = null;
    }

    /**
     * 拉广告
     */
    public void fill() {
        // The shared loader holds a single callback, so the FiNative that most recently called
        // fill() or load() receives the events for the placement.
        pullController.callback = null;
        pullController.callback = dataCallback;
        pullController.fill();
    }

    /**
     * 获取广告渠道类型
     */
    public int getAdChannelType() {
        // Returns -1 while no ad is loaded; getAdmobADType uses the same fallback.
        return isAdLoaded() ? ad.getAdChannelType() : -1;
    }

    /**
     * 获取admob调用的原生模板广告类型
     */
    public int getAdmobADType() {
        return isAdLoaded() ? ad.getAdmobAdType() : -1;
    }

    /**
     * 返回广告品牌名称
     */
    public String getBrand() {
        return isAdLoaded() ? ad.getBrand() : null;
    }


    /**
     * 获取缓存广告
     */
    public Native getCache() {
        return pullController.takeAnyCachedAd();
    }

    /**
     * 获取指定第三方渠道广告缓存
     */
    public Native getCacheForSpecifiedChannel(String aid) {
        return pullController.takeCachedAd(aid);
    }

    /**
     * 返回广告的操作按钮
     */
    public String getCallToAction() {
        return isAdLoaded() ? ad.getAdCallToAction() : null;
    }



    /**
     * Unlike the other getters this is not guarded, so it throws NullPointerException unless an ad
     * is loaded.
     */
    public View getCardView() {
        return ad.getCardView();
    }

    /**
     * 返回当前对象
     * 仅在取值时使用
     */
    public Native getDuData() {
        // May return null; it gives the same result as getRealSource.
        return ad;
    }

    /**
     * 返回广告图标链接
     */
    public String getIconUrl() {

        return isAdLoaded() ? ad.getAdIconUrl() : null;
    }

    /**
     * 返回广告大图连接
     */
    public String getImageUrl() {
        return isAdLoaded() ? ad.getAdCoverImageUrl() : null;
    }

    /**
     * 获取广告展现类型标识
     *
     * @return interstitial、interstitial_screen、offerwall、native 之一，否则为空字符串
     */
    public String getImpressionType() {
        // TextUtils.equals accepts null, so a null or unrecognised impressionType falls through to
        // the empty string.
        if (TextUtils.equals(impressionType, IMPRESSION_TYPE_INTERSTITIAL))
            return IMPRESSION_TYPE_INTERSTITIAL;
        else if (TextUtils.equals(impressionType, IMPRESSION_TYPE_INTERSTITIAL_SCREEN))
            return IMPRESSION_TYPE_INTERSTITIAL_SCREEN;
        else if (TextUtils.equals(impressionType, IMPRESSION_TYPE_OFFERWALL))
            return IMPRESSION_TYPE_OFFERWALL;
        else if(TextUtils.equals(impressionType, IMPRESSION_TYPE_NATIVE))
            return IMPRESSION_TYPE_NATIVE;
        return "";
    }

    /**
     * 返回广告评分
     */
    public float getRatings() {
        // Returns 4.5 while no ad is loaded, rather than a zero rating.
        return isAdLoaded() ? ad.getAdStarRating() : 4.5f;
    }


    public Native getRealSource() {
        return isAdLoaded() ? ad : null;
    }

    /**
     * 返回广告描述文本
     */
    public String getShortDesc() {
        return isAdLoaded() ? ad.getAdBody() : null;
    }

    /**
     * 返回广告商
     */
    public String getSource() {
        return isAdLoaded() ? ad.getAdSource() : null;
    }


    /**
     * 返回广告标题
     */
    public String getTitle() {
        return isAdLoaded() ? ad.getAdTitle() : null;
    }

    /**
     * 获取缓存广告总数量
     */
    public int getTotal() {
        // Counts the loader's cache, which is independent of whether this object holds an ad.
        return pullController.countCachedAds();
    }

    /**
     * 查询本次广告是否已经注册展现视图
     *
     * @return true表示已经注册展现视图，false表示这次广告尚未注册
     */
    public boolean hasShown() {
        // True only after a view was registered with a loaded ad, and reset to false by each new
        // onLoaded.
        return shown;
    }

    /**
     * 广告是否已经装载完毕
     *
     * @return true已经装载完毕，可以显示广告, false未装载完毕
     */
    public boolean isAdLoaded() {
        return ad != null;
    }

    /**
     * 加载一条广告数据
     */
    public void load() {
        PrefsStore prefs = PrefsStore.getInstance(context);
        // Example with game_sf_limit set to 2: the first call moves the counter 0→1 and returns,
        // and the second moves it 1→2 and returns. The third finds 2 not below 2 and loads.
        // Nothing here resets the counter, so later calls keep loading. With the default limit of
        // 0, the first call already loads.
        int cnt = prefs.getIntValue("game_sf_limit_c", 0) ;
        // 计数未达到上限时只累加计数，不加载
        if (cnt < prefs.getIntValue("game_sf_limit",0)) {
            prefs.putIntValue("game_sf_limit_c", cnt + 1);
            return;
        }

        // A refused pull is reported through dataCallback, so the listener gets
        // LOAD_TOO_FREQUENTLY on the main thread like any other error.
        if (!PrefsStore.getInstance(context).isPullAllowed("apsf_frequently_times")) {
            dataCallback.onError(SfError.LOAD_TOO_FREQUENTLY);
            return;
        }

        pullController.callback = null;
        pullController.callback = dataCallback;
        pullController.load();
        // The attempt is recorded only after the loader was started, so calls stopped by either
        // gate are not counted.
        PrefsStore.getInstance(context).recordAttempt("apsf_frequently_times");
    }

    /**
     * 注册展现视图跟广告
     */
    public void registerViewForInteraction(View view) {
        // Does nothing while no ad is loaded, and shown then stays false. A previously registered
        // view is unregistered first so the ad is never bound to two views.
        if (isAdLoaded()) {
            if (adView != null) {
                unregisterView();
            }
            this.adView = view;
            ad.registerViewForInteraction(view);
            shown = true;
        }
    }

    /**
     * 注册展现视图跟广告，并且同时注册点击视图，比如广告大图和Icon
     */
    public void registerViewForInteraction(View view, List<View> clickViews) {
        // Same as the single-view overload, but it also passes the views that should react to
        // clicks.
        if (isAdLoaded()) {
            if (adView != null) {
                unregisterView();
            }
            this.adView = view;
            ad.registerViewForInteraction(view, clickViews);
            shown = true;
        }
    }

    /**
     * 设置广告监听
     */
    public void setMobulaAdListener(FiListener listener) {
        // The field is read on every event, so replacing or clearing it takes effect for the next
        // callback.
        this.listener = listener;
    }

    /**
     * 解注册展现视图跟广告
     */
    public void unregisterView() {
        // Leaves adView and shown as they are; only the ad drops its binding.
        if (isAdLoaded()) {
            ad.unregisterView();
        }
    }

    /**
     * Click, dismiss and display are forwarded on whatever thread the loader uses, while errors
     * and loads are moved to the main thread. The main thread is detected by its thread name
     * rather than by its looper.
     */
    public FiDataCallBack dataCallback = new FiDataCallBack() {
        @Override
        public void onClick() {
            if (listener != null) {
                listener.onClick(FiNative.this);
            }
        }

        @Override
        public void onDismissed() {
            if (listener != null) {
                listener.onDismissed(FiNative.this);
            }
        }

        @Override
        public void onDisplayed() {
            if (listener != null) {
                listener.onDisplayed(FiNative.this);
            }
        }

        @Override
        public void onError(final SfError error) {
            if (listener != null) {
                if ("main".equals(Thread.currentThread().getName())) {
                    listener.onError(FiNative.this, error);
                } else {
                    // The posted task checks the listener again because it may be cleared before
                    // the task runs.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onError(FiNative.this, error);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onLoaded(Native state) {
            // The old ad's view is released and the ad destroyed before the reference is replaced,
            // because nothing else can reach it afterwards.
            if (FiNative.this.ad != null) {
                FiNative.this.ad.unregisterView();
                FiNative.this.ad.destroy();
            }
            // The new ad is stored before the listener is notified, so getters called from
            // onLoaded already see it.
            FiNative.this.ad = state;
            shown = false;
            if (listener != null) {
                if ("main".equals(Thread.currentThread().getName())) {
                    listener.onLoaded(FiNative.this);
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onLoaded(FiNative.this);
                            }
                        }
                    });
                }
            }
        }
    };


}
