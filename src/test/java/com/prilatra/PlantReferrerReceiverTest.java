package com.prilatra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The install-referrer broadcast reaches the IPL client's receiver through PlantReferrerReceiver. */
@RunWith(RobolectricTestRunner.class)
public class PlantReferrerReceiverTest {
    @Test
    public void referrerBroadcastReachesIplReceiver() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=test&utm_medium=cpc");
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();

        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InstallReferrerReceiver")) {
            logged.add(item.msg);
        }
        assertEquals(List.of("referrer utm_source=test&utm_medium=cpc"), logged);
    }
}
