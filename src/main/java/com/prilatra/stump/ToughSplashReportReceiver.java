/*
 * Handles two broadcast actions for package-tagged ads. A show action is reported through
 * AdEvents. A click action is reported and then opens the ad URL: store links go first to the Play
 * Store app, and other links, or store links that fail to open there, go through a generic view
 * intent. The AdEvents call that follows records which way the link was opened.
 */
package com.prilatra.stump;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.prilatra.entity.Data;

import unnamed.AdData;
import unnamed.AdEvents;

public class ToughSplashReportReceiver extends BroadcastReceiver {

    /**
     * Opens adData.url with any app that handles ACTION_VIEW, calling reportTctbAd on success and
     * reportTctAd if parsing or startActivity throws.
     */
    public static void openLink(Context context, AdData adData) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adData.url));
            // NEW_TASK is required because a receiver's context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            AdEvents.reportTctbAd(context, adData);
        } catch (Exception e) {
            AdEvents.reportTctAd(context, adData);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.fi.action.ACTION_TOUGH_SHOW".equals(action)) {
            String pkg = intent.getStringExtra("pkg");
            String tag = intent.getStringExtra("tag");
            String url = intent.getStringExtra("url");
            // Shows are reported only when both pkg and tag are present; url may be missing.
            if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(tag)) {
                AdData adData = new AdData(Data.forPackage(context, pkg, pkg, url));
                AdEvents.reportShowAd(context, adData);
            }
        } else if ("com.fi.action.ACTION_TOUGH_HANDLE_CLICK".equals(action)) {
            String pkg = intent.getStringExtra("pkg");
            String tag = intent.getStringExtra("tag");
            String url = intent.getStringExtra("url");
            // Clicks need pkg, tag and url; with any of them empty, nothing happens.
            if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(url)) {
                AdData adData = new AdData(Data.forPackage(context, pkg, pkg, url));
                AdEvents.reportClick(context, adData);
                boolean isPlayStoreUrl = true;
                if (url != null && url.trim().length() != 0) {
                    if (!url.startsWith("http://market.android.com") && !url.startsWith("https://market.android.com") && !url.startsWith("https://play.google.com") && !url.startsWith("http://play.google.com") && !url.startsWith("market://")) {
                        isPlayStoreUrl = false;
                    }
                } else {
                    isPlayStoreUrl = false;
                }

                if (isPlayStoreUrl) {
                    Intent playStoreIntent = new Intent("android.intent.action.VIEW", Uri.parse(adData.url));
                    playStoreIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Pinning the package com.android.vending sends the intent to that store app
                    // alone.
                    playStoreIntent.setPackage("com.android.vending");

                    try {
                        context.startActivity(playStoreIntent);
                        // On success this reports reportTctpAd and returns. If the store app
                        // cannot start, the exception is swallowed and openLink tries a generic
                        // view.
                        AdEvents.reportTctpAd(context, adData);
                        return;
                    } catch (Exception e) {
                        // Play Store could not be opened; fall back to a generic view below
                    }
                    openLink(context, adData);
                } else {
                    openLink(context, adData);
                }

            } else {
                return;
            }
        }
    }
}
