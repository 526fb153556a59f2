/* Stand-in for Google Mobile Ads (not the real SDK): an Ad Manager banner view that shows a solid placeholder once loaded. */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

import standin.AdScreen;

/** An Ad Manager banner; a load answers on the main looper, and a loaded banner draws its unit id on a dark blue block. */
public class PublisherAdView extends FrameLayout {
    private static final int COLOR = 0xFF0D47A1;

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Only the first size is used. */
    public void setAdSizes(AdSize... adSizes) {
        this.adSize = adSizes != null && adSizes.length > 0 ? adSizes[0] : null;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** May be called off the main thread. Loaded when the unit id is non-empty and a size is set, else onAdFailedToLoad(1). */
    public void loadAd(PublisherAdRequest request) {
        final String unitId = adUnitId;
        final AdSize size = adSize;
        AdScreen.post(() -> {
            AdListener listener = adListener;
            // A missing unit id or size fails the load with code 1 here. The real PublisherAdView
            // throws IllegalStateException instead.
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

    private void showPlaceholder(String unitId, AdSize size) {
        removeAllViews();
        TextView label = new TextView(getContext());
        label.setText("Ad Manager banner\n" + unitId);
        label.setTextColor(Color.WHITE);
        label.setTextSize(11);
        label.setGravity(Gravity.CENTER);
        label.setBackgroundColor(COLOR);
        // A tap is a click: the SDK opens the landing page, the user leaves the app and comes back.
        label.setOnClickListener(v -> {
            final AdListener listener = adListener;
            if (listener != null) {
                listener.onAdOpened();
                listener.onAdLeftApplication();
                AdScreen.post(listener::onAdClosed);
            }
        });
        addView(label, new LayoutParams(size.getWidthInPixels(getContext()), size.getHeightInPixels(getContext()), Gravity.CENTER));
    }
}
