package unnamed;

import android.content.Context;
import android.content.Intent;

import com.ipl.iplclient.receiver.InstallReferrerReceiver;

/** Hands the install-referrer broadcast on to the IPL client's receiver. */
public final class ReferrerDispatcher {
    private ReferrerDispatcher() {
    }

    public static void dispatch(Context context, Intent intent, InstallReferrerReceiver receiver) {
        // Runs at once on the caller's thread with the same context and intent.
        receiver.onReceive(context, intent);
    }
}
