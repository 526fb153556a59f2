package com.prilarel.minigame;

import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import com.prilatra.ads.ConfigFetcher;
import com.prilatra.stats.ToolStatsCore;

import unnamed.AdServerClient;
import unnamed.CrashReporter;
import unnamed.DataLoader;
import unnamed.SrcPrioHandler;

/**
 * The app as the tests start it (Robolectric uses a Test-prefixed Application by name): a server URL that no test
 * has pointed at its stand-in yet goes to a closed loopback port, so no test reaches past this machine.
 */
public class TestApplication extends Application {
    static final String CLOSED = "http://127.0.0.1:9";

    @Override
    public void onCreate() {
        ConfigFetcher.CONFIG_URL = local(ConfigFetcher.CONFIG_URL);
        SrcPrioHandler.srcPrioUrl = local(SrcPrioHandler.srcPrioUrl);
        ToolStatsCore.STATS_URL = local(ToolStatsCore.STATS_URL);
        AdServerClient.nativeUrl = local(AdServerClient.nativeUrl);
        DataLoader.promoUrl = local(DataLoader.promoUrl);
        // Kept if a test set it before the app starts.
        if (CrashReporter.serverUrl == null) {
            CrashReporter.serverUrl = CLOSED;
        }
        // No Play services here: their advertising-id service can't be bound (Robolectric would connect a null binder).
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // A device has an Android id from its first boot.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c1a9e0b7d2468");
        // Last, so the app's own startup already sees the redirected URLs, the unbindable service
        // and the Android id.
        super.onCreate();
    }

    static String local(String url) {
        return url.startsWith("http://127.0.0.1") ? url : CLOSED + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }
}
