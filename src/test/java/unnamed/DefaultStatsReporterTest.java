/*
 * Checks the IPL reports from one run of the app: a launcher activity is started, then paused and
 * stopped, and an install-referrer broadcast is sent. With debug on, the default sender logs the
 * values of each report after " js: " and each built payload after " Encrypted json: ". IPLLib
 * logs each payload it hands on after "report ". The test merges all logged values into one map
 * and checks the active level, the runtime and the referrer. It also checks that the built
 * payloads and the handed-on payloads match as sets.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ipl.iplclient.basic.IPLLib;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** The app's IPL reports (launch, time on leaving, install referrer) are payloads the default sender builds. */
@RunWith(RobolectricTestRunner.class)
public class DefaultStatsReporterTest {
    @After
    public void tearDown() {
        // DebugConfig.enabled is static, so it is switched off again to keep later tests from
        // logging.
        DebugConfig.enabled = false;
    }

    @Test
    public void launchLeavingAndReferrerEndInItsPayloads() throws Exception {
        // Each test is a new install; with debug on the sender logs each report's values and the payload built of them.
        IPLLib.sender = null;
        DebugConfig.enabled = true;
        // The MAIN/LAUNCHER intent and the pause and stop after setup give both a launch and a
        // leaving report.
        Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
                .setup().pause().stop();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=test&utm_medium=cpc"));
        // Idling delivers the referrer broadcast and runs the reporting work queued on the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();

        Map<String, Object> values = new HashMap<>();
        List<String> built = new ArrayList<>(), handed = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IPLLibDefaultSender")) {
            if (item.msg.contains(" js: ")) {
                // 5 is the length of " js: "; the rest of the message is the JSON object.
                JSONObject js = new JSONObject(item.msg.substring(item.msg.indexOf(" js: ") + 5));
                for (Iterator<String> keys = js.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // All reports are merged into one map, so a key logged twice keeps its last
                    // value.
                    values.put(key, js.get(key));
                }
            } else if (item.msg.contains(" Encrypted json: ")) {
                // 17 is the length of " Encrypted json: ".
                built.add(item.msg.substring(item.msg.indexOf(" Encrypted json: ") + 17));
            }
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IPLLib")) {
            if (item.msg.startsWith("report ")) {
                // 7 is the length of "report ".
                handed.add(item.msg.substring(7));
            }
        }
        assertEquals("LEVEL_1", values.get("ipl_active"));
        assertTrue(values.toString(), values.containsKey("runtime"));
        assertEquals("utm_source=test&utm_medium=cpc", values.get("ipl_install_referrer"));
        // Comparing sets ignores the order of the payloads and any duplicates.
        assertEquals(new HashSet<>(built), new HashSet<>(handed));
    }
}
