/* Stand-in for Facebook Audience Network (not the real SDK): a native ad handed out by NativeAdsManager. */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

/** A native ad for one placement; registering views fills the media view with the placement id on indigo. */
public final class NativeAd {
    private static final int COLOR = 0xFF3F51B5;

    private final Context context;
    private final String placementId;
    private MediaView mediaView;
    private AdIconView iconView;
    private TextView mediaLabel;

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

    /** Fills mediaView with a placeholder naming the placement and paints iconView; the other views are not used. */
    public void registerViewForInteraction(View container, MediaView mediaView, AdIconView iconView, List<View> clickableViews) {
        unregisterView();
        if (mediaView != null) {
            TextView label = new TextView(mediaView.getContext());
            label.setText("Audience Network native\n" + placementId);
            label.setTextColor(Color.WHITE);
            label.setGravity(Gravity.CENTER);
            label.setBackgroundColor(COLOR);
            mediaView.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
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
        if (mediaView != null) {
            mediaView.removeView(mediaLabel);
        }
        if (iconView != null) {
            iconView.setBackgroundColor(Color.TRANSPARENT);
        }
        mediaView = null;
        mediaLabel = null;
        iconView = null;
    }
}
