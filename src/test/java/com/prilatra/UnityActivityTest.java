package com.prilatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.ViewGroup;

import com.prilatra.stump.FiAudience;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** UnityActivity hosts the Unity player, hands it to FiAudience, and pauses it only when FiAudience says so. */
@RunWith(RobolectricTestRunner.class)
public class UnityActivityTest {
    static List<String> playerLog() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            calls.add(item.msg);
        }
        return calls;
    }

    @Test
    public void hostsPlayerAndPausesItOnlyWhenAllowed() {
        ActivityController<UnityActivity> controller = Robolectric.buildActivity(UnityActivity.class).setup();
        UnityActivity activity = controller.get();
        assertSame(activity.unityPlayer, FiAudience.getInstance().unityPlayer);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.unityPlayer, content.getChildAt(0));

        FiAudience.getInstance().apple = false;
        controller.pause().resume();
        assertEquals(false, playerLog().contains("pause"));

        FiAudience.getInstance().apple = true;
        controller.pause();
        assertEquals(true, playerLog().contains("pause"));
        controller.stop().destroy();
        assertEquals("destroy", playerLog().get(playerLog().size() - 1));
    }
}
