/*
 * Reads and writes one rotation index in PrefsStore under a single key, and checks whether the
 * active network is a connected Wi-Fi link.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The interstitial show rotation, shared by every placement, and the Wi-Fi check for video channels. */
public final class ShowPrefs {
    private ShowPrefs() {
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both count as not on Wi-Fi.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static int getShowIndex(Context context) {
        // Gives 0 until an index has been stored.
        return PrefsStore.getInstance(context).getIntValue("is_show_index", 0);
    }

    public static void setShowIndex(Context context, int index) {
        PrefsStore.getInstance(context).putIntValue("is_show_index", index);
    }
}
