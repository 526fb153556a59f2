/* Stand-in for Facebook Audience Network (not the real SDK): a native ad handed out by NativeAdsManager. */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A native ad for one placement; registering views fills the media view with the placement id on indigo,
 * a tap on a registered view or the media view is a click, and the first attached registration its impression.
 */
public final class NativeAd implements Ad {
    private static final int COLOR = 0xFF3F51B5;

    private final Context context;
    private final String placementId;
    private MediaView mediaView;
    private AdIconView iconView;
    private TextView mediaLabel;
    private List<View> clickViews;
    private NativeAdListener listener;
    private boolean impressionLogged;

    NativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    /** The texts of the ad: here the placement id. */
    public String getAdHeadline() {
        return placementId;
    }

    public String getAdBodyText() {
        return placementId;
    }

    public String getAdCallToAction() {
        return placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * Fills mediaView with a placeholder naming the placement and paints iconView; a tap on mediaView or one of
     * clickableViews is reported as a click, and once container is attached the ad's single impression.
     */
    public void registerViewForInteraction(View container, MediaView mediaView, AdIconView iconView, List<View> clickableViews) {
        unregisterView();
        View.OnClickListener click = v -> {
            if (listener != null) {
                listener.onAdClicked(this);
            }
        };
        for (View v : clickableViews) {
            v.setOnClickListener(click);
        }
        clickViews = clickableViews;
        // This logs the impression on the container's first queued pass, whether or not the ad is
        // visible. The real SDK waits until the ad is on screen.
        container.post(() -> {
            if (listener != null && !impressionLogged) {
                impressionLogged = true;
                listener.onLoggingImpression(this);
            }
        });
        if (mediaView != null) {
            TextView label = new TextView(mediaView.getContext());
            label.setText("Audience Network native\n" + placementId);
            label.setTextColor(Color.WHITE);
            label.setGravity(Gravity.CENTER);
            label.setBackgroundColor(COLOR);
            mediaView.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            mediaView.setOnClickListener(click);
            this.mediaView = mediaView;
            this.mediaLabel = label;
        }
        if (iconView != null) {
            iconView.setBackgroundColor(COLOR);
            this.iconView = iconView;
        }
    }

    /** Takes back what registerViewForInteraction put in the views. */
    public void unregisterView() {
        if (clickViews != null) {
            for (View v : clickViews) {
                v.setOnClickListener(null);
            }
        }
        if (mediaView != null) {
            mediaView.removeView(mediaLabel);
            mediaView.setOnClickListener(null);
        }
        if (iconView != null) {
            iconView.setBackgroundColor(Color.TRANSPARENT);
        }
        clickViews = null;
        mediaView = null;
        mediaLabel = null;
        iconView = null;
    }
}
