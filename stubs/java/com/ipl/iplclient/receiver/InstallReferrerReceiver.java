/*
 * Stand-in for the IPL client library (com.ipl.iplclient), not the real library.
 */
package com.ipl.iplclient.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** Receives the install-referrer broadcast and logs its "referrer" extra. */
public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent == null ? null : intent.getStringExtra("referrer");
        Log.i("InstallReferrerReceiver", "referrer " + referrer);
    }
}
