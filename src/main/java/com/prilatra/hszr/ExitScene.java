/*
 * Shows an exit-confirmation popup with a native ad inside. A FiNative loader, started as soon as
 * the object is built, fills a queue of ads and warms each cover image into the memory or disk
 * cache. show() moves to the main thread, takes one queued ad, builds the popup, binds the ad and
 * displays it. The close, exit and cancel buttons dismiss the popup and report an event. Each
 * dismissal drops the popup, and when a listener is set and the queue is empty it starts a new
 * load, so the next show() has an ad ready.
 */
package com.prilatra.hszr;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilatra.FiDataCallBack;
import com.prilatra.FiListener;
import com.prilatra.FiNative;
import com.prilatra.SfError;
import com.prilatra.common.tough.R;
import com.prilatra.entity.strategy.Native;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

import unnamed.AdEvents;
import unnamed.AdUtils;
import unnamed.NativeAdWrapper;
import unnamed.DiskCache;
import unnamed.DismissablePopup;
import unnamed.DisplayCallback;
import unnamed.ImageLoader;
import unnamed.MainThreadRunner;
import unnamed.PreloadCallback;

public class ExitScene {

    /**
     * Number of ads requested per load by the two-argument constructor; it is static, so changing
     * it affects every scene built afterwards.
     */
    public static int defaultAdCount = 2;

    /**
     * Ads loaded but not yet shown. Adds and removals from callbacks happen under this list's own
     * monitor.
     */
    public List<Native> adQueue = new ArrayList();
    public ExitSceneListener listener;
    public FiNative nativeLoader;
    public int placement;
    public Activity activity;
    public DismissablePopup popup;
    public View closeButton;
    public View exitButton;
    public View cancelButton;
    /**
     * Ad chosen for the next show. show() takes from the queue only while this is null, and
     * renderAd resets it after binding, so each queued ad is displayed once.
     */
    public Native currentAd;
    /**
     * -1 means no custom placeholder; renderAd then falls back to fi_image_bg.
     */
    public int defaultImageResId = -1;
    /**
     * True while a request is in flight; load() returns early when it is set.
     */
    public boolean loading = false;
    /**
     * Permits one automatic retry after a timeout; load() re-arms it for each new request.
     */
    public boolean retryAllowed = true;
    public boolean showPending = false;

    /**
     * Receives results from nativeLoader, queues usable ads and reports to the listener.
     */
    public FiListener adListener = new FiListener() {
        public void onLoaded(FiNative nativeAd) {
            Native ad = nativeAd.getRealSource();
            ExitScene.this.loading = false;

            // Only ads with a non-empty cover URL are queued; others are dropped silently.
            if (ad != null && !TextUtils.isEmpty(ad.getAdCoverImageUrl())) {
                synchronized (ExitScene.this.adQueue) {
                    ExitScene.this.adQueue.add(ad);
                }

                // preload the cover image: memory cache, then disk cache, then download
                ImageLoader imageLoader = ImageLoader.getInstance();
                String coverUrl = ad.getAdCoverImageUrl();
                PreloadCallback preloadCallback = imageLoader.defaultCallback;
                // executeOnExecutor only exists from API 11, so older devices skip the warm-up.
                if (!TextUtils.isEmpty(coverUrl) && Build.VERSION.SDK_INT >= 11) {
                    imageLoader.initCache();
                    // A memory-cache hit needs no further work here.
                    Bitmap bitmap = ImageLoader.getBitmapFromMemCache(coverUrl);
                    if (bitmap == null) {
                        String fileName = ImageLoader.hashKeyForDisk(coverUrl);
                        boolean needsDownload;
                        // A disk file that fails to decode is deleted and treated as missing, so a
                        // corrupt entry is downloaded again.
                        if (DiskCache.exists(imageLoader.diskCacheDir, fileName)) {
                            bitmap = DiskCache.decodeBitmap(imageLoader.diskCacheDir + fileName);
                            if (bitmap != null) {
                                needsDownload = false;
                            } else {
                                DiskCache.delete(imageLoader.diskCacheDir, fileName);
                                needsDownload = true;
                            }
                        } else {
                            needsDownload = true;
                        }
                        if (needsDownload) {
                            AsyncTask task = null;
                            try {
                                // Any failure while building the task leaves task null, and the
                                // warm-up is skipped.
                                task = imageLoader.new PreloadTask(preloadCallback);
                            } catch (Throwable e) {
                            }
                            if (task != null) {
                                ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
                                // A full shared AsyncTask pool rejects this warm-up, which is then
                                // skipped; the pool's own policy and queued tasks are left alone.
                                try {
                                    task.executeOnExecutor(executor, new String[]{coverUrl});
                                } catch (RejectedExecutionException e) {
                                }
                            }
                        } else {
                            // A disk hit is promoted to the memory cache, so renderAd later finds
                            // the bitmap there.
                            ImageLoader.putMemoryCache(coverUrl, bitmap);
                        }
                    }
                }
            }

            // The result depends on the whole queue, not on this ad. For example, an ad with no
            // cover URL that arrives while an earlier ad is queued still yields onLoaded; with an
            // empty queue it yields onFail(1001).
            if (ExitScene.this.listener != null) {
                if (!ExitScene.this.adQueue.isEmpty()) {
                    ExitScene.this.listener.onLoaded();
                } else {
                    ExitScene.this.listener.onFail(1001);
                }
            }

        }

        public void onError(FiNative nativeAd, SfError error) {
            // The first timeout after load() triggers one reload and leaves loading set. A second
            // timeout, or any other error, ends loading and passes the SfError code to onFail.
            if ((SfError.TIME_OUT_ZC_ERROR == error) && ExitScene.this.retryAllowed) {
                ExitScene.this.nativeLoader.load();
                ExitScene.this.retryAllowed = false;
            } else {
                ExitScene.this.loading = false;

                if (ExitScene.this.listener != null) {
                    ExitScene.this.listener.onFail(error.getErrorCode());
                }
            }
        }


        // Clicks are handled per ad through the callback that renderAd installs.
        public void onClick(FiNative nativeAd) {

        }
    };

    public ExitScene(Activity activity, int adSlot) {
        this(activity, adSlot, defaultAdCount);
    }

    public ExitScene(Activity activity, int adSlot, int adCount) {

        this.activity = activity;
        this.placement = adSlot;
        // The loader gets the application context; the activity is kept only for the popup.
        this.nativeLoader = new FiNative(AdUtils.getAppContext(), adSlot,
                adCount);

        this.nativeLoader.setMobulaAdListener(this.adListener);

        // Fetching starts before any listener can be set, so early results are queued but not
        // reported. fill() does not set loading, so a load() call made meanwhile is not held back
        // by it.
        fill();

    }

    /**
     * Returns and removes the head of the queue, or null when it is empty. Only a null first
     * element is discarded beforehand, so a null further back can still come out.
     */
    private Native takeQueuedAd() {
        dropNullHead();

        synchronized (this.adQueue) {
            return !this.adQueue.isEmpty() ? this.adQueue
                    .remove(0) : null;
        }
    }

    /**
     * Binds an ad into the popup built by buildPopup. The popup must already exist, because its
     * content view is read without a check. The method does nothing when the activity is gone or
     * finishing, or when the ad is null.
     */
    public static void renderAd(final ExitScene scene, Native ad) {
        if (scene.activity == null || scene.activity.isFinishing()
                || ad == null) {
            return;
        }

        final ViewGroup layout = (ViewGroup) scene.popup.getContentView();

        final ImageView img = (ImageView) layout.findViewById(R.id.image);
        final ViewGroup mediaLayout = (ViewGroup) layout.findViewById(R.id.media_layout);
        final ImageView iconView = (ImageView) layout
                .findViewById(R.id.ad_corner_image);
        // Channel type 23 wraps the media layout in a content ad view and 22 in an app install ad
        // view; any other type keeps the plain layout.
        if (ad.getAdChannelType() == 23) {
            // google Ad
            NativeContentAdView googleAdView = new NativeContentAdView(
                    AdUtils.getAppContext()
            );
            bindNativeAdView(mediaLayout, googleAdView, ad, true);
        } else if (ad.getAdChannelType() == 22) {
            // google Ad
            NativeAppInstallAdView googleAdView = new NativeAppInstallAdView(
                    AdUtils.getAppContext()
            );
            bindNativeAdView(mediaLayout, googleAdView, ad, false);
        }


        // The corner icon and image view are made visible before the bitmap is known.
        iconView.setVisibility(View.VISIBLE);
        img.setVisibility(View.VISIBLE);

        try {
            // The placeholder background shows until a bitmap arrives. Once it does, it is swapped
            // for transparent.
            img.setBackgroundResource(scene.defaultImageResId != -1 ? scene.defaultImageResId : R.drawable.fi_image_bg);
        } catch (Exception e) {

        }

        // A failure hides the whole media layout. A success sizes the image to the screen and
        // shows the layout.
        DisplayCallback displayCallback = new DisplayCallback() {

            private void loadFailed() {
                if (mediaLayout != null) {
                    mediaLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadFailed() {
                loadFailed();
            }

            @Override
            public void onLoaded(Bitmap bitmap) {
                // A null activity means the scene was destroyed before the download finished.
                if (scene.activity == null) {
                    return;
                }

                int width = AdUtils.getAppContext().getResources()
                        .getDisplayMetrics().widthPixels;
                int orientation = AdUtils.getAppContext().getResources()
                        .getConfiguration().orientation;

                // In landscape, wide images get a third of the screen width and others width/3.6,
                // with height following the aspect ratio. For example, a 1200x600 bitmap on a
                // 1920-pixel-wide screen has ratio 2, giving 640x320.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // landscape
                    float ratio = ((float) bitmap.getWidth())
                            / bitmap.getHeight();
                    int w = ratio > 1.0F ? (int) (width / 3.0F)
                            : (int) (width / 3.6F);
                    resizeImageView(w, (int) (w / ratio), img);
                } else {
                    // portrait
                    int w = (int) ((double) width * 0.68d);
                    float ratio = ((float) bitmap.getWidth())
                            / bitmap.getHeight();
                    if (ratio > 1.0F) {
                        w = (int) ((double) width * 0.8d);
                    }
                    resizeImageView(w, (int) (w / ratio), img);
                }

                if (mediaLayout != null) {
                    mediaLayout.setVisibility(View.VISIBLE);
                }
            }

        };

        // show the cover image: memory cache, then disk cache, then download
        ImageLoader imageLoader = ImageLoader.getInstance();
        String coverUrl = ad.getAdCoverImageUrl();
        // The labelled block lets the download path leave early; the task's callback then sets the
        // bitmap and calls onLoaded later.
        display:
        {
            if (!TextUtils.isEmpty(coverUrl) && img != null && Build.VERSION.SDK_INT >= 11) {
                imageLoader.initCache();
                Bitmap bitmap = ImageLoader.getBitmapFromMemCache(coverUrl);
                if (bitmap == null) {
                    String fileName = ImageLoader.hashKeyForDisk(coverUrl);
                    boolean needsDownload;
                    if (DiskCache.exists(imageLoader.diskCacheDir, fileName)) {
                        bitmap = DiskCache.decodeBitmap(imageLoader.diskCacheDir + fileName);
                        if (bitmap != null) {
                            needsDownload = false;
                        } else {
                            DiskCache.delete(imageLoader.diskCacheDir, fileName);
                            needsDownload = true;
                        }
                    } else {
                        needsDownload = true;
                    }
                    if (needsDownload) {
                        // When cancelPotentialWork returns false, no task is started and the code
                        // drops to onLoadFailed, hiding the media layout.
                        if (ImageLoader.cancelPotentialWork(coverUrl, img)) {
                            ImageLoader.ImageTask task = null;
                            try {
                                task = imageLoader.new ImageTask(img, displayCallback);
                            } catch (Throwable e) {
                            }
                            if (task != null) {
                                // While the download runs, the image view holds a drawable that
                                // wraps the task.
                                ImageLoader.TaskDrawable asyncDrawable = new ImageLoader.TaskDrawable(task);
                                if (img != null) {
                                    img.setImageDrawable(asyncDrawable);
                                }
                                ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
                                // A rejected download, from a full shared pool, falls through to
                                // onLoadFailed.
                                try {
                                    task.executeOnExecutor(executor, new String[]{coverUrl});
                                    // Execution was accepted, so displaying is left to the task.
                                    break display;
                                } catch (RejectedExecutionException e) {
                                }
                            }
                        }
                        displayCallback.onLoadFailed();
                        break display;
                    }
                    // A disk hit is cached in memory and then shown by the same steps as a memory
                    // hit.
                    ImageLoader.putMemoryCache(coverUrl, bitmap);
                }
                img.setImageBitmap(bitmap);
                // The placeholder background is replaced once a real bitmap is displayed.
                img.setBackgroundResource(android.R.color.transparent);
                img.setVisibility(View.VISIBLE);
                displayCallback.onLoaded(bitmap);
            } else {
                // Reached with an empty URL, a missing image view or a pre-API-11 device; the
                // media layout is hidden.
                displayCallback.onLoadFailed();
            }
        }

        // For the Google channel types, mediaLayout now sits inside the ad view that
        // bindNativeAdView inserted.
        ad.registerViewForInteraction(mediaLayout);

        // Only clicks are forwarded, as onClicked on the scene listener; load and error events for
        // the ad are ignored.
        ad.setMobulaAdListener(new FiDataCallBack() {
            public void onClick() {
                if (scene.listener != null) {
                    scene.listener.onClicked();
                }

            }

            public void onLoaded(Native loadedAd) {

            }

            public void onError(SfError error) {
            }
        });


        // Cleared so the next show() takes a fresh ad from the queue.
        scene.currentAd = null;
    }

    /**
     * Reuses the view's existing layout params when present, otherwise creates RelativeLayout
     * params. The margins are raw pixels, not dp.
     */
    public static void resizeImageView(int width, int height, ImageView img) {
        ViewGroup.LayoutParams params = img.getLayoutParams();

        if (params != null) {
            params.height = height;
            params.width = width;

            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).setMargins(8, 8, 8, 8);
            }

            img.setLayoutParams(params);
        } else {
            params = new RelativeLayout.LayoutParams(width, height);
            ((RelativeLayout.LayoutParams) params).setMargins(8, 8, 8, 8);
            img.setLayoutParams(params);
        }
    }

    /**
     * Swaps mediaLayout out of its parent for the ad view, at the same child index and with
     * mediaLayout's layout params, then nests mediaLayout centred inside the ad view. The index
     * stays 0 if the layout is not found among the children.
     */
    public static void bindNativeAdView(ViewGroup mediaLayout, NativeAdView mNativeAdView, Native ad, boolean isContent) {

        mNativeAdView.setLayoutParams(mediaLayout.getLayoutParams());

        ViewParent parent = mediaLayout.getParent();

        if (parent instanceof ViewGroup) {

            // index mediaLayout
            int index = 0;
            ViewGroup parentView = (ViewGroup) parent;
            for (int i = 0; i < parentView.getChildCount(); i++) {
                if (mediaLayout == parentView.getChildAt(i)) {
                    index = i;
                    break;
                }
            }

            // replace mediaLayout with mNativeAdView
            parentView.removeView(mediaLayout);
            parentView.addView(mNativeAdView, index);

            // center
            FrameLayout.LayoutParams parentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            parentParams.gravity = Gravity.CENTER;
            mediaLayout.setLayoutParams(parentParams);

            // add mediaLayout to mNativeAdView
            mNativeAdView.addView(mediaLayout);

            // fill mNativeAdView
            NativeAdWrapper data = (NativeAdWrapper) ad.getRealData();
            if (data != null) {
                // isContent picks the content or app install ad. Null wrapped data leaves the ad
                // view unbound.
                mNativeAdView.setNativeAd(isContent ? data.contentAd : data.appInstallAd);
            }

            // 将父视图设置 click
            View titleView = mediaLayout.findViewById(R.id.ad_title);
            // The whole media layout becomes the call-to-action view, so a tap anywhere in it
            // counts as an ad click; the title is registered as the headline.
            if (mNativeAdView instanceof NativeAppInstallAdView) {
                ((NativeAppInstallAdView) mNativeAdView).setCallToActionView(mediaLayout);
                ((NativeAppInstallAdView) mNativeAdView).setHeadlineView(titleView);
            } else if (mNativeAdView instanceof NativeContentAdView) {
                ((NativeContentAdView) mNativeAdView).setCallToActionView(mediaLayout);
                ((NativeContentAdView) mNativeAdView).setHeadlineView(titleView);
            }

        }

        // Runs on every path, including when the parent is not a ViewGroup. ad_title must exist in
        // the media layout, because the result is used without a null check.
        TextView titleTV = (TextView) mediaLayout.findViewById(R.id.ad_title);
        titleTV.setText(ad.getAdTitle());
        titleTV.setVisibility(View.VISIBLE);

    }

    /**
     * Removes the first element only when it is null; the rest of the queue is not inspected.
     */
    private void dropNullHead() {
        synchronized (this.adQueue) {
            Iterator<Native> iterator = this
                    .adQueue
                    .iterator();

            if (iterator.hasNext()) {
                Native ad = iterator.next();
                if (ad == null) {
                    iterator.remove();
                }
            }

        }
    }

    /**
     * Builds the popup only when an activity is present and no popup exists yet; otherwise it does
     * nothing.
     */
    public static void buildPopup(final ExitScene scene) {
        if (scene.activity != null && scene.popup == null) {
            scene.popup = new DismissablePopup(scene.activity,
                    R.layout.exit_scene_ad);
            ViewGroup layout = (ViewGroup) scene.popup
                    .getContentView();
            scene.closeButton = layout.findViewById(R.id.exit_close);
            scene.exitButton = layout.findViewById(R.id.exit);
            scene.cancelButton = layout.findViewById(R.id.cancel);
            Rect rectangle = new Rect();
            scene.activity.getWindow().getDecorView()
                    .getWindowVisibleDisplayFrame(rectangle);

            // The top padding equals the top of the window's visible frame, so the content starts
            // below the status bar area.
            layout.setPadding(0, rectangle.top, 0, 0);

            View media = layout.findViewById(R.id.media_layout);

            // The media area starts hidden when there is no ad; on an image success, renderAd's
            // callback makes it visible again.
            if (scene.currentAd == null) {
                media.setVisibility(View.GONE);
            } else {
                media.setVisibility(View.VISIBLE);
            }

            // The close button only dismisses and reports. The listener still hears about it
            // through onDismissed in the dismiss listener.
            scene.closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (scene.popup != null) {
                        scene.popup.dismiss();
                    }

                    AdEvents.reportShowBehavior(
                            AdUtils.getAppContext(),
                            "game_exit_close",
                            scene.placement);
                }
            });
            // Beyond dismissing, the exit button acts only when a listener is set. It tears the
            // scene down at once but calls onExit 100 ms later, so by then the activity reference
            // and queue are already cleared.
            scene.exitButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    if (scene.popup != null) {
                        scene.popup.dismiss();
                    }

                    if (scene.listener != null) {
                        AdEvents.reportShowBehavior(
                                AdUtils.getAppContext(),
                                "game_exit_yes",
                                scene.placement);
                        (new Handler()).postDelayed(new Runnable() {
                            public void run() {
                                scene.listener.onExit();
                            }
                        }, 100L);
                        scene.destory();
                    }

                }
            });
            scene.cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (scene.popup != null) {
                        scene.popup.dismiss();
                    }

                    if (scene.listener != null) {
                        scene.listener.onCancel();
                    }

                    AdEvents.reportShowBehavior(
                            AdUtils.getAppContext(),
                            "game_exit_cancel",
                            scene.placement);
                }
            });
            // Runs on every dismissal. With a listener set, it reports onDismissed and refills the
            // queue if it is empty. It always drops the popup, so the next show() builds a new
            // one.
            scene.popup
                    .setOnDismissListener(new PopupWindow.OnDismissListener() {
                        public void onDismiss() {
                            if (scene.listener != null) {
                                scene.listener.onDismissed();
                                if (scene.adQueue.isEmpty()) {
                                    scene.load();
                                }
                            }

                            if (scene.popup != null) {
                                scene.popup = null;
                            }

                        }
                    });
            // update() applies the touchable, focusable and outside-touch settings to the popup
            // window.
            scene.popup.setTouchable(true);
            scene.popup.setFocusable(true);
            scene.popup.setOutsideTouchable(false);
            scene.popup.update();
        }
    }

    /**
     * Dismisses only a popup that is showing, but always drops the reference; the queue and loader
     * are kept for reuse.
     */
    public void close() {
        if (this.popup != null && this.popup.isShowing()) {
            this.popup.dismiss();
        }

        this.popup = null;
    }

    /**
     * Releases the loader, queued ads, popup and activity. show() afterwards only calls close(),
     * since the activity is null.
     */
    public void destory() {
        this.nativeLoader.destroy();
        this.adQueue.clear();

        if (this.popup != null) {
            this.popup.dismiss();
            this.popup.activityRef.clear();
            this.popup = null;
        }

        this.activity = null;
    }

    /**
     * Starts a request without touching the loading or retryAllowed flags.
     */
    public void fill() {
        if (this.nativeLoader != null) {
            this.nativeLoader.load();
        }
    }

    /**
     * If an ad is already queued, reports onLoaded at once without fetching. Otherwise it starts
     * one request, unless one is already marked in flight, and allows one timeout retry for it.
     */
    public void load() {
        this.dropNullHead();

        if (!this.adQueue.isEmpty()) {
            if (this.listener != null) {
                this.listener.onLoaded();
            }
        } else {
            if (this.loading) {
                return;
            }

            this.adQueue.clear();
            this.loading = true;
            this.retryAllowed = true;
            this.nativeLoader.load();
        }

    }

    /**
     * Takes effect the next time renderAd binds an ad.
     */
    public void setDefaultImageResourceId(int resId) {
        this.defaultImageResId = resId;
    }

    /**
     * The listener must be set before results arrive to hear onLoaded or onFail, and dismissals
     * trigger reloads only while a listener is set.
     */
    public void setListener(ExitSceneListener listener) {
        this.listener = listener;
    }

    /**
     * Any exception inside the posted task, such as a null popup because no activity was
     * available, becomes onFail(1001). onPresent is reported even when the host is finishing and
     * the popup is not shown.
     */
    public void show() {
        if (this.activity != null && !this.activity.isFinishing()) {
            MainThreadRunner.post(new Runnable() {
                public void run() {
                    try {
                        ExitScene.this.showPending = false;

                        // An ad left over from a renderAd call that returned early is reused
                        // instead of taking a new one.
                        if (ExitScene.this.currentAd == null) {
                            ExitScene.this.currentAd = ExitScene.this
                                    .takeQueuedAd();
                        }

                        ExitScene.buildPopup(ExitScene.this);

                        if (ExitScene.this.currentAd != null) {
                            ExitScene.renderAd(ExitScene.this,
                                    ExitScene.this.currentAd);
                        }

                        DismissablePopup popupWindow = ExitScene.this.popup;
                        // The popup keeps its own reference to the host; a cleared or finishing
                        // host skips display.
                        Activity host = popupWindow.activityRef.get();
                        if (host != null && !host.isFinishing()) {
                            popupWindow.showAtLocation(host.getWindow().getDecorView(), Gravity.CENTER_VERTICAL, 0, 0);
                            popupWindow.shown = true;
                        }

                        if (ExitScene.this.listener != null) {
                            ExitScene.this.listener.onPresent();
                        }

                    } catch (Exception e) {
                        if (ExitScene.this.listener != null) {
                            ExitScene.this.listener.onFail(1001);
                        }

                    }
                }
            });
        } else {
            this.close();
        }
    }

    /**
     * onLoaded and onFail(code) report load results, with 1001 when nothing usable was queued or
     * showing failed. onPresent follows each show attempt and onClicked an ad click. onCancel and
     * onExit come from the buttons, and onDismissed from every dismissal.
     */
    public static abstract interface ExitSceneListener {
        abstract void onCancel();

        abstract void onExit();

        abstract void onLoaded();

        abstract void onFail(int error);

        abstract void onDismissed();

        abstract void onPresent();

        abstract void onClicked();
    }
}
