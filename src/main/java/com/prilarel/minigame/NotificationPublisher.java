/*
 * Posts a notification carried inside the received intent. The Notification parcel under
 * NOTIFICATION_EXTRA goes to the system notification manager with the id found under
 * NOTIFICATION_ID_EXTRA.
 */
package com.prilarel.minigame;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.Logger;

public class NotificationPublisher extends BroadcastReceiver {
    public static String NOTIFICATION_ID_EXTRA  = "notification-id";
    public static String NOTIFICATION_EXTRA     = "notification";
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("receive notification publish alarm...");
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(NOTIFICATION_EXTRA);
        // A missing id defaults to 0, so notifications sent without an id replace one another.
        int id = intent.getIntExtra(NOTIFICATION_ID_EXTRA,0);
        nm.notify(id,notification);
    }
}
