/*
 * Stand-in for the IPL client library (com.ipl.iplclient), not the real library.
 */
package com.ipl.iplclient.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ipl.iplclient.basic.IPLLib;

import unnamed.StatsReporter;

/** Receives the install-referrer broadcast, logs its "referrer" extra and hands it to IPL's sender. */
public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent == null ? null : intent.getStringExtra("referrer");
        Log.i("InstallReferrerReceiver", "referrer " + referrer);
        StatsReporter.ReferrerInfo info = new StatsReporter.ReferrerInfo();
        info.installReferrer = referrer;
        IPLLib.getSender(context).reportReferrer(info);
    }
}
