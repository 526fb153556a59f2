package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens an own-server ad's link: in the view handler, in an installed browser, or in the Play Store. */
public class ClickHandlerBase {
    public Context appContext;
    /** Set while a click is being handled. */
    public boolean pending;

    public ClickHandlerBase(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public void openUrl(AdData data, String url) {
        // Reported only when an activity took the intent.
        if (start(view(url, null))) {
            AdEvents.reportTctAd(appContext, data);
        }
    }

    /** The first installed browser of AdUtils.getPriorityBrowsers, else any handler of the URL. */
    public void openInBrowser(AdData data, String url) {
        for (String pkg : AdUtils.getPriorityBrowsers(appContext)) {
            // A browser that is not installed or cannot open the URL moves on to the next. Each
            // report kind tells which path opened the link.
            if (AdUtils.isPackageInstalled(appContext, pkg) && start(view(url, pkg))) {
                AdEvents.reportTctbAd(appContext, data);
                return;
            }
        }
        // No listed browser opened it.
        openUrl(data, url);
    }

    public void openMarket(AdData data, String url) {
        // The Play Store comes first; if it is absent or refuses, the browser chain follows.
        if (start(view(url, "com.android.vending"))) {
            AdEvents.reportTctpAd(appContext, data);
        } else {
            openInBrowser(data, url);
        }
    }

    public static Intent view(String url, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed because the application context is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (pkg != null) {
            intent.setPackage(pkg);
        }
        return intent;
    }

    public boolean start(Intent intent) {
        try {
            // When nothing handles the intent, the exception becomes false.
            appContext.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
