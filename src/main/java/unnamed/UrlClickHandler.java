/*
 * Decides what a click on an ad does. An installed target app is launched directly. Otherwise the
 * ad's actionType chooses between opening the URL (0) and sending it to the browser or app store
 * (1); other values stop after the click report. The store is used only for overseas builds with
 * the store app installed and a URL that begins with a store prefix, and openedInStore records
 * which way was taken.
 */
package unnamed;

import android.content.Context;

import com.prilatra.stump.FiAudience;

public class UrlClickHandler extends ClickHandlerBase {
    public Context context;

    public UrlClickHandler(final Context context) {
        super(context);
        this.context = context;
    }

    public final void handleClick(AdData data, boolean report) {
        pending = false;

        if (AdUtils.isPackageInstalled(this.context, data.packageName)) {
            // The installed-app path returns before the report flag is read, so no click report is
            // sent for it.
            AdEvents.reportTctaAd(appContext, data);
            AdUtils.launchApp(appContext, data.packageName);
            return;
        }

        if (report) AdEvents.reportClick(context, data);
        if (data.actionType == 0) {
            this.openUrl(data, data.url);
            return;
        }

        if (data.actionType != 1) return;
        // Reset before choosing, so the flag only reflects this click.
        data.openedInStore = false;
        if (!FiAudience.isOversea()) {
            this.openInBrowser(data, data.url);
            return;
        }

        // Without the com.android.vending package installed, store links also go to the browser.
        if (!AdUtils.isPackageInstalled(this.context, "com.android.vending")) {
            this.openInBrowser(data, data.url);
            return;
        }

        String url = data.url;
        if (url != null && url.trim().length() != 0) {
            boolean inMarket = url.startsWith("http://market.android.com")
                    || url.startsWith("https://market.android.com")
                    || url.startsWith("https://play.google.com")
                    || url.startsWith("http://play.google.com")
                    || url.startsWith("market://");
            if (inMarket) {
                data.openedInStore = true;
                this.openMarket(data, url);
                return;
            }
        }
        // Null or blank URLs also reach this line and are passed to openInBrowser unchanged.
        this.openInBrowser(data, url);
    }
}
