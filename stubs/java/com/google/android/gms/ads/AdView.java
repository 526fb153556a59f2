/* Stand-in for Google Mobile Ads (not the real SDK): an AdMob banner view that shows a solid placeholder once loaded. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import standin.AdScreen;

/** An AdMob banner; a load answers on the main looper, and a loaded banner draws its unit id on a dark blue block. */
public class AdView extends FrameLayout {
    private static final int COLOR = 0xFF0D47A1;

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Loaded when the unit id is non-empty and a size is set, else onAdFailedToLoad(1). */
    public void loadAd(AdRequest request) {
        final String unitId = adUnitId;
        final AdSize size = adSize;
        AdScreen.post(() -> {
            if (destroyed) {
                return;
            }
            AdListener listener = adListener;
            // A missing unit id or size is reported here as a failed load with code 1. The real
            // AdView throws IllegalStateException when loadAd is called without both set.
            if (unitId == null || unitId.isEmpty() || size == null) {
                if (listener != null) {
                    listener.onAdFailedToLoad(1);
                }
                return;
            }
            showPlaceholder(unitId, size);
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
        removeAllViews();
    }

    private void showPlaceholder(String unitId, AdSize size) {
        removeAllViews();
        TextView label = new TextView(getContext());
        label.setText("AdMob banner\n" + unitId);
        label.setTextColor(Color.WHITE);
        label.setTextSize(11);
        label.setGravity(Gravity.CENTER);
        label.setBackgroundColor(COLOR);
        // A tap is a click: the SDK opens the landing page, the user leaves the app and comes back.
        label.setOnClickListener(v -> {
            AdListener listener = adListener;
            if (listener != null) {
                listener.onAdOpened();
                listener.onAdLeftApplication();
                AdScreen.post(() -> {
                    if (adListener != null) {
                        adListener.onAdClosed();
                    }
                });
            }
        });
        addView(label, new LayoutParams(size.getWidthInPixels(getContext()), size.getHeightInPixels(getContext()), Gravity.CENTER));
    }
}
