package com.prilarel.minigame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Passes the system's network broadcasts on to the game screen, which tells the page when the type changed. */
public class NetworkStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // instance is null while no game screen exists, and then the broadcast is dropped.
        if (MainActivity.instance != null) {
            MainActivity.instance.onNetworkStatusChanged();
        }
    }
}
