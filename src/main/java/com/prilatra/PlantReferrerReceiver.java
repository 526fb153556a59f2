/*
 * Receives install-referrer broadcasts and hands each context and intent to ReferrerDispatcher,
 * together with the single InstallReferrerReceiver this receiver object keeps.
 */
package com.prilatra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ipl.iplclient.receiver.InstallReferrerReceiver;

import unnamed.ReferrerDispatcher;

public class PlantReferrerReceiver extends BroadcastReceiver {
    public static final String TAG = PlantReferrerReceiver.class.getSimpleName();

    public final InstallReferrerReceiver referrerReceiver = new InstallReferrerReceiver();

    @Override
    public void onReceive(Context context, Intent intent) {
        ReferrerDispatcher.dispatch(context, intent, referrerReceiver);
    }

}
