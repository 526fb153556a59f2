/*
 * Wraps a library Data record as a Native ad that can be attached to a view tree. Registering a
 * view puts one shared click-and-touch listener on every clickable view and records the root in a
 * static weak map, so a view belongs to at most one ad. It also reports the impression and
 * preloads show tracking. Clicks are collapsed into a single click action run four seconds later
 * on the main thread. Unregistering or destroying removes the listeners and the map entry.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.prilatra.FiDataCallBack;
import com.prilatra.entity.Data;
import com.prilatra.entity.strategy.Native;
import com.prilatra.entity.video.FiVideoController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public final class DownloadNativeAd implements Native {

    // All the views registered for a specific native ad view
    public List<View> clickableViews;

    /**
     * Maps each registered root view to the ad that owns it. Weak keys and weak values mean the
     * static map keeps neither the views nor the ads alive.
     */
    public static WeakHashMap<View, WeakReference<DownloadNativeAd>> nativeByView = new WeakHashMap<>();

    public ClickTouchListener clickListener;

    // The underlying data for the native ad
    public Data data;
    public FiDataCallBack callback;
    /**
     * True while a delayed click is posted and not yet run, so further clicks in that window post
     * nothing.
     */
    public boolean clickPending;
    public View registeredView;
    /**
     * The handler is bound to the main looper, so the delayed click runs on the UI thread.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    public UrlClickHandler adController;
    public Context context;
    public FiVideoController videoController;

    // OnTouchListener for a given native view
    public View.OnTouchListener touchListener;

    /**
     * Clears the pending flag before it acts, so the next click after this one runs can post
     * again.
     */
    public Runnable delayedClick = new Runnable() {
        @Override
        public void run() {
            clickPending = false;
            performClick();
        }
    };

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * A video controller is built only when the data has a non-empty video URL; otherwise
     * getVideoController returns null.
     */
    public DownloadNativeAd(Context context, Data data, FiDataCallBack callback) {
        this.data = data;
        this.context = context;
        this.callback = callback;

        if (!TextUtils.isEmpty(data.videoUrl)) {
            this.videoController = new FiVideoController(data.videoId, data.videoUrl, data.videoExtra);
        }
        clickableViews = new ArrayList<>();
    }


    /**
     * Adds the root first and then each descendant depth-first. A plain view adds only itself, and
     * a group with two leaf children adds three views.
     */
    public void collectViews(List<View> views, View root) {
        views.add(root);
        if (!(root instanceof ViewGroup)) {
            return;
        }
        ViewGroup container = (ViewGroup) root;
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            collectViews(views, container.getChildAt(i));
        }
    }

    public boolean hasData() {
        return data != null;
    }

    // Clear the click and touch listeners from the current registered views
    public void clearClickListeners() {
        for (View view : clickableViews) {
            view.setOnClickListener(null);
            view.setOnTouchListener(null);
        }
        clickableViews.clear();
    }

    /**
     * Does nothing until the first click has created adController. Click tracking is preloaded
     * only when there are click tracking URLs and the network is available.
     */
    private void performClick() {
        if (this.adController == null) return;

        if (data != null) {
            adController.handleClick(new AdData(data), true);
            if (data.clickTrackUrls != null && data.clickTrackUrls.length > 0 && AdUtils.isNetworkAvailable(context)) {
                AdEvents.preloadClickTracking(context, data);
            }
        }
    }

    /**
     * Drops the callback, then removes listeners and the map entry. Later clicks and the callback
     * are no longer delivered.
     */
    @Override
    public void destroy() {
        this.callback = null;
        clearClickListeners();
        if (registeredView != null) {
            nativeByView.remove(registeredView);
            registeredView = null;
        }
    }

    @Override
    public String getAdBody() {
        if (!hasData()) return null;
        return data.body;
    }

    @Override
    public String getAdCallToAction() {
        if (!hasData()) return null;
        return data.callToAction;
    }

    @Override
    public int getAdChannelType() {
        return 1;
    }

    @Override
    public String getAdCoverImageUrl() {
        if (!hasData()) return null;
        return data.coverImageUrl;
    }

    @Override
    public String getAdIconUrl() {
        if (!hasData()) return null;
        return data.iconUrl;
    }

    @Override
    public String getAdSocialContext() {
        if (!hasData()) return null;
        return data.socialContext;
    }

    @Override
    public String getAdSource() {
        if (!hasData()) {
            return null;
        }

        return data.source.equals("native") ? "download" : "online";
    }

    @Override
    public float getAdStarRating() {
        if (!hasData()) return 0;
        return data.starRating;
    }

    @Override
    public String getAdTitle() {
        if (!hasData()) return null;
        return data.title;
    }

    @Override
    public int getAdmobAdType() {
        return -1;
    }

    @Override
    public String getBrand() {
        return null;
    }

    @Override
    public View getCardView() {
        return null;
    }

    @Override
    public String getGifUrl() {
        if (!hasData()) return null;
        return data.gifUrl;
    }

    @Override
    public String getId() {
        if (!hasData()) return null;
        return String.valueOf(data.id);
    }

    @Override
    public String getPkgName() {
        if (!hasData()) return null;
        return data.packageName;
    }

    @Override
    public Object getRealData() {
        return data;
    }

    @Override
    public int getSid() {
        // Returns -1002 when there is no data.
        return data != null ? data.sid : -1002;
    }

    /**
     * Example: source "native" with subSource "a" gives "native_a"; an empty or null subSource
     * gives just "native".
     */
    @Override
    public String getSourceType() {
        if (!hasData()) return null;
        if (TextUtils.isEmpty(data.subSource)) {
            return data.source;
        }
        return data.source + "_" + data.subSource;
    }

    @Override
    public FiVideoController getVideoController() {
        return videoController;
    }

    /**
     * One instance is shared by every clickable view of a registration, so a click on any of them
     * follows the same delayed path.
     */
    public final class ClickTouchListener implements View.OnClickListener, View.OnTouchListener {

        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onClick();
            }

            // The handler is created lazily on the first click, which is what enables
            // performClick.
            if (adController == null) {
                adController = new UrlClickHandler(context);
            }

            if (hasData()) {
                // Example: a click at 0 s posts the action, a click at 1 s is ignored, and at 4 s
                // performClick runs once and clears the flag.
                if (!clickPending) {
                    clickPending = true;
                    getMainHandler().postDelayed(delayedClick, 4000);
                }
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (registeredView != null) {
                    // Touch position relative to the registered view; the results are not used
                    int ax = registeredView.getWidth();
                    int ay = registeredView.getHeight();

                    int[] location = new int[2];
                    registeredView.getLocationInWindow(location);
                    int ox = location[0];
                    int oy = location[1];

                    Rect rect = new Rect();
                    registeredView.getGlobalVisibleRect(rect);
                    ax = rect.width();
                    ay = rect.height();

                    int[] touchLocation = new int[2];
                    v.getLocationInWindow(touchLocation);
                    int bx = (int) event.getX() + touchLocation[0] - location[0];
                    int by = (int) event.getY() + touchLocation[1] - location[1];
                }
            }

            // The external touch listener, when set, decides whether the event is consumed.
            // Otherwise false is returned so the view's own click handling still fires.
            if (touchListener != null) {
                return touchListener.onTouch(v, event);
            }

            return false;
        }
    }

    /**
     * Registers the root and every descendant as clickable, so a touch anywhere in the tree counts
     * as a click.
     */
    @Override
    public void registerViewForInteraction(View view) {
        ArrayList<View> views = new ArrayList<>();
        collectViews(views, view);
        registerViewForInteraction(view, views);
    }

    @Override
    public void registerViewForInteraction(View clicker, List<View> clickableViews) {

        if (clicker == null) {
            throw new IllegalArgumentException("Must provide a view");
        }
        if (clickableViews == null || clickableViews.size() == 0) {
            throw new IllegalArgumentException("Invalid set of clickable views");
        }
        // Re-registering first releases this ad's previous view and listeners.
        if (this.registeredView != null) {
            unregisterView();
        }

        // If another live ad owns this view, that ad is unregistered first so two ads never share
        // the view.
        if (nativeByView.containsKey(clicker) && nativeByView.get(clicker).get() != null) {
            nativeByView.get(clicker).get().unregisterView();
        }

        this.clickListener = new ClickTouchListener();
        this.registeredView = clicker;

        for (View view : clickableViews) {
            this.clickableViews.add(view);
            view.setOnClickListener(clickListener);
            view.setOnTouchListener(clickListener);
        }

        nativeByView.put(clicker, new WeakReference<>(this));
        // The impression is reported only when the data is exactly Data, not a subclass.
        if (data.getClass() == Data.class) {
            AdEvents.reportShowAd(context, new AdData(data));

        }
        // Show tracking is preloaded only when there are URLs and the network is available.
        if (data.showTrackUrls != null && data.showTrackUrls.length > 0 && AdUtils.isNetworkAvailable(context)) {
            AdEvents.preloadShowTracking(context, data);
        }
    }

    @Override
    public void setMobulaAdListener(FiDataCallBack callBack) {
        this.callback = callBack;
    }

    @Override
    public void unregisterView() {
        // Calling this when nothing is registered does nothing, so repeated calls are harmless.
        if (registeredView == null) return;

        // Check whether the view is currently registered with this Native object
        if (!nativeByView.containsKey(registeredView)
                || nativeByView.get(registeredView).get() != this) {
            throw new IllegalArgumentException("View not regitered with this Native");
        }

        nativeByView.remove(registeredView);
        clearClickListeners();
        registeredView = null;
    }
}
