package com.prilatra.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prilatra.ads.EventCenter;
import com.prilatra.ads.NetworkUtils;

/**
 * Follows network changes for the video SDK: keeps connected, and sends EventCenter event 8
 * "CW_AVAILABLE" when Wi-Fi is up and "CN_AVAILABLE" when any network is up.
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    /**
     * False until the first broadcast arrives; static so other code can read it without the
     * receiver.
     */
    public static boolean connected;

    @Override
    public void onReceive(Context context, Intent intent) {
        connected = NetworkUtils.isNetworkAvailable(context);
        if (!connected) {
            return;
        }
        // Type 1 is Wi-Fi. On Wi-Fi both events go out, CW_AVAILABLE first.
        if (NetworkUtils.getNetworkType(context) == 1) {
            EventCenter.instance.dispatchAsync(8, "CW_AVAILABLE", null);
        }
        EventCenter.instance.dispatchAsync(8, "CN_AVAILABLE", null);
    }
}
