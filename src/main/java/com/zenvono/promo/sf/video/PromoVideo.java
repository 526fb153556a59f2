/*
 * Implements the Sf contract for a promotional video or image slot. Both constructors take the
 * manager from VideoPlayerManager.getInstance() and init it with this object, so the loader,
 * callback, context and views live there rather than here. load requests data only when nothing is
 * ready, the sid is set, the network is up, and no load or download is running. show applies a
 * display policy kept in DlConfigStore, then inflates the layout and plays the cached video or
 * shows the image. destroy releases the player, clears the container and drops pending handler
 * messages.
 */
package com.zenvono.promo.sf.video;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvono.promo.sf.stump.Data;
import com.zenvono.promo.sf.stump.Sf;
import com.prilatra.SfError;
import com.prilatra.ads.VideoPlayer;
import com.prilatra.common.tough.R;

import java.lang.ref.SoftReference;

import unnamed.AdUtils;
import unnamed.DataLoader;
import unnamed.DlConfigStore;
import unnamed.ImageFetcher;
import unnamed.InterstitialBatchLoader;
import unnamed.CacheCallback;
import unnamed.PrefsStore;
import unnamed.TkEventReporter;
import unnamed.VideoCache;
import unnamed.VideoPlayerManager;
import unnamed.VideoPlayerManager.ClickListener;
import unnamed.VideoPlayerManager.VideoStateListener;

public class PromoVideo implements Sf {
    public VideoPlayerManager manager;

    public PromoVideo(Activity activity) {
        SoftReference<Activity> activityRef = new SoftReference<>(activity);
        manager = VideoPlayerManager.getInstance();
        manager.init(activityRef.get(), this);
    }

    public PromoVideo(Context context) {
        manager = VideoPlayerManager.getInstance();
        manager.init(context.getApplicationContext(), this);
    }

    @Override
    public boolean isReadyToShow() {
        // An item counts as ready when the loader has data to show now; load and show make the
        // same check.
        return manager.loader.getReadyData() != null;
    }

    @Override
    public void load() {
        VideoPlayerManager videoManager = manager;
        // A zero sid fails at once with DL_SID_ZC_ERROR, before the ready and network checks.
        if (videoManager.sid == 0) {
            videoManager.callback.onError(SfError.DL_SID_ZC_ERROR);
            return;
        }
        // Data that is already ready is reported as loaded straight away, even without network.
        if (videoManager.loader.getReadyData() != null) {
            videoManager.callback.onLoaded();
            return;
        }
        if (!AdUtils.isNetworkAvailable(videoManager.context)) {
            videoManager.callback.onError(SfError.NETWORK_ZC_ERROR);
            return;
        }
        InterstitialBatchLoader loader = videoManager.loader;
        // only start a request when nothing is loading or caching yet
        if (!loader.loaded && !loader.downloading) {
            DataLoader.load(loader.context, loader.placementId, loader);
        }
    }

    /**
     * Shows the ready item in container if the policy allows it. With nothing ready the callback
     * gets NO_FILL. A policy refusal reports a reason code through reportShow, then sends
     * DL_STRATEGY_ZC_ERROR.
     */
    public void show(ViewGroup container) {
        VideoPlayerManager videoManager = manager;
        // container is stored before any check, so destroy clears it even when nothing was shown.
        videoManager.container = container;
        Data data = videoManager.loader.getReadyData();
        if (data != null) {
            TkEventReporter.reportInvokeShow(videoManager.context, data);
            // org_user counts as true when it has never been stored.
            boolean orgUser = PrefsStore.getInstance(videoManager.context).getBooleanValue("org_user", true);
            int vdSwitch = DlConfigStore.getInt(videoManager.context, "key_dl_vd_switch", 0);
            boolean rejected;
            // the switch decides which user group may see the video at all
            if (vdSwitch == 1 && orgUser || vdSwitch == 2 && !orgUser || vdSwitch == 3) {
                // The flag is persisted, so this rejection with code 1 happens only until the
                // stored value is set.
                if (DlConfigStore.getInt(videoManager.context, "key_dl_vd_new_user", 0) == 0) {
                    // the very first request is never shown
                    DlConfigStore.putInt(videoManager.context, "key_dl_vd_new_user", 1);
                    TkEventReporter.reportShow(videoManager.context, data, 1);
                    rejected = true;
                } else {
                    int showTotal = DlConfigStore.getInt(videoManager.context, "key_dl_vd_show_total", 0);
                    // A total of 0 means no cap. Otherwise, reaching it rejects with code 3; for
                    // example, a total of 5 after 5 counted shows.
                    if (showTotal != 0 && DlConfigStore.getInt(videoManager.context, "key_dl_vd_show_num", 0) >= showTotal) {
                        TkEventReporter.reportShow(videoManager.context, data, 3);
                        rejected = true;
                    } else if (System.currentTimeMillis() - DlConfigStore.getLong(videoManager.context, "key_dl_vd_show_time")
                            >= DlConfigStore.getInt(videoManager.context, "key_dl_vd_time_interval", 0)) {
                        // Passes once at least key_dl_vd_time_interval milliseconds have elapsed
                        // since the stored show time. For example, an interval of 60000 with the
                        // last show 30 seconds ago rejects with code 2.
                        rejected = false;
                    } else {
                        TkEventReporter.reportShow(videoManager.context, data, 2);
                        rejected = true;
                    }
                }
            } else {
                TkEventReporter.reportShow(videoManager.context, data, 5);
                rejected = true;
            }
            if (rejected) {
                videoManager.callback.onError(SfError.DL_STRATEGY_ZC_ERROR);
                return;
            }
            // Counting this show and stamping its time feed the cap and interval checks on the
            // next call.
            int showNum = DlConfigStore.getInt(videoManager.context, "key_dl_vd_show_num", 0) + 1;
            DlConfigStore.putInt(videoManager.context, "key_dl_vd_show_num", showNum);
            DlConfigStore.putLong(videoManager.context, "key_dl_vd_show_time", System.currentTimeMillis());
            data.enabled = false;
            InterstitialBatchLoader loader = videoManager.loader;
            // start caching the next video that is not on disk yet
            if (!loader.downloading) {
                // Only the first item that has a video and is not rewardable is queued; the loop
                // stops there.
                for (Data item : loader.data) {
                    if (item.hasVideo && !item.rewardable) {
                        VideoCache.getInstance().download(item.videoUrl, new CacheCallback(loader));
                        break;
                    }
                }
            }
            videoManager.container.removeAllViews();
            // With container as the root, the layout is attached to it and the container itself is
            // returned, so rootView lookups search the whole container.
            videoManager.rootView = LayoutInflater.from(videoManager.context).inflate(R.layout.promo_video_layout, videoManager.container);
            ViewGroup frame = videoManager.rootView.findViewById(R.id.frame_container);
            TextView titleView = videoManager.rootView.findViewById(R.id.tv_title);
            TextView actionView = videoManager.rootView.findViewById(R.id.tv_action);
            titleView.setText(data.title);
            actionView.setText(data.buttonText);
            // The whole container handles clicks for this item.
            videoManager.container.setOnClickListener(new ClickListener(videoManager, data));
            if (data.hasVideo) {
                // A new player is created on each show; destroy releases whichever one is current.
                videoManager.videoPlayer = new VideoPlayer(videoManager.context);
                frame.removeAllViews();
                frame.addView(videoManager.videoPlayer);
                // addView gave the view default params, so getLayoutParams is non-null here.
                ViewGroup.LayoutParams layoutParams = videoManager.videoPlayer.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                videoManager.videoPlayer.setLayoutParams(layoutParams);
                VideoCache cache = VideoCache.getInstance();
                // The video plays from the local cache file found for its URL, not from the
                // network.
                String uri = Uri.fromFile(cache.getCachedFile(cache.findCachedKey(data.videoUrl))).toString();
                videoManager.videoPlayer.setup(Uri.parse(uri));
                videoManager.videoPlayer.setVideoStateChangeListener(new VideoStateListener(videoManager));
            } else {
                frame.removeAllViews();
                ImageView imageView = new ImageView(videoManager.context);
                frame.addView(imageView);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                imageView.setLayoutParams(layoutParams);
                // Items without a video show their iconUrl image stretched to fill the frame.
                ImageFetcher.getInstance(videoManager.context).display(data.iconUrl, imageView, ImageFetcher.defaultOptions());
            }
            // Code 0 marks a completed show, alongside codes 1, 2, 3 and 5 used for refusals
            // above.
            TkEventReporter.reportShow(videoManager.context, data, 0);
            return;
        }
        videoManager.callback.onError(SfError.NO_FILL);
    }

    @Override
    public void destroy() {
        VideoPlayerManager videoManager = manager;
        VideoPlayer player = videoManager.videoPlayer;
        if (player != null) {
            player.release();
            videoManager.videoPlayer = null;
        }
        ViewGroup container = videoManager.container;
        if (container != null) {
            container.removeAllViews();
        }
        // Passing null removes every pending callback and message on the static handler, not only
        // those from this slot.
        VideoPlayerManager.handler.removeCallbacksAndMessages(null);
    }

    public void setListener(VideoListener listener) {
        manager.listener = listener;
    }
}
