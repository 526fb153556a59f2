/*
 * Builds small JSON event records and passes each one to ToolStatsCore.reportEvent under the
 * "behavior" category. Most methods fix an event key and delegate to reportGroupEvent or to
 * reportEventWithIp. reportGroupEvent sends a status and a slot id. reportEventWithIp sends a
 * code, a duration, a slot id, an optional log id and an ip; it is reached directly or through
 * reportEventWithSid. Reports are gated on PrefsStore's log priority, which must be at least a
 * threshold from 1 to 4, except for reportRaterStars and reportRaterFeedback, which always send. A
 * failure while building the JSON drops the event silently, and every record carries "ts", the
 * current time in milliseconds.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.prilatra.stats.ToolStatsCore;

import org.json.JSONException;
import org.json.JSONStringer;

public class BehaviorReporter {

    /**
     * Group status report under key "isisgr", sent only at log priority 2 or higher.
     */
    public static void reportIsisGroup(Context context, String status, int slotId) {
        reportGroupEvent(context, "isisgr", status, slotId);
    }

    /**
     * Needs priority 3 or higher; the event string is sent unchanged under "event" with key
     * "rater".
     */
    public static void reportRaterEvent(Context context, String event) {
        if (3 > PrefsStore.getInstance(context).getLogPriority())
            return;
        try {
            ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
            JSONStringer stringer = new JSONStringer();
            stringer.object().key("key").value("rater").key("event").value(event).key("ts").value(System.currentTimeMillis());
            stringer.endObject();
            statsCore.reportEvent("behavior", stringer.toString(), 1);
            return;
        } catch (JSONException e) {
        }
    }

    /**
     * Needs priority 1 or higher. "pkg_name" is always the literal "none", and this report passes
     * 0 rather than 1 as the last argument to reportEvent. Any Exception is caught, so a failure
     * thrown by reportEvent is swallowed too.
     */
    public static void reportAmInfo(Context context, String title, String image, int slotId) {
        if (1 <= PrefsStore.getInstance(context).getLogPriority()) {
            ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
            try {
                JSONStringer stringer = new JSONStringer();
                stringer.object().key("key").value("am_" + "info").key("sid").value(slotId).key("am_" + "title").value(title).key("pkg_name").value("none").key("am_" + "img").value(image).key("ts").value(System.currentTimeMillis());
                stringer.endObject();
                statsCore.reportEvent("behavior", stringer.toString(), 0);
                return;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends with no log-priority check. feedback must be non-null: its fields are read inside the
     * try, and only JSONException is caught there.
     */
    public static void reportRaterFeedback(Context context, RaterFeedback feedback) {

        try {
            String str = "rater_feedback";
            ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
            JSONStringer stringer = new JSONStringer();
            stringer.object().key("key").value(str).key("ts").value(System.currentTimeMillis()).key("name").value(feedback.name).key("content").value(feedback.content).key("email").value(feedback.email).key("star_num").value(feedback.starNum);
            stringer.endObject();
            str = stringer.toString();
            statsCore.reportEvent("behavior", str, 1);
            return;
        } catch (JSONException e) {
        }
    }

    public static void reportAmGroup(Context context, String status, int slotId) {
        reportGroupEvent(context, "amgr", status, slotId);
    }

    /**
     * Produces the same record reportGroupEvent would for key "fbgr", with the same threshold of
     * 2.
     */
    public static void reportFbGroup(Context context, String status, int slotId) {
        if (2 > PrefsStore.getInstance(context).getLogPriority())
            return;
        try {
            ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
            JSONStringer stringer = new JSONStringer();
            stringer.object().key("key").value("fbgr").key("st").value(status).key("sid").value(slotId).key("ts").value(System.currentTimeMillis());
            stringer.endObject();
            statsCore.reportEvent("behavior", stringer.toString(), 1);
            return;
        } catch (JSONException e) {
        }
    }

    /**
     * Gives the same fields as reportEventWithSid with key "fbe": there is no log id, and
     * resolveIpType has no mapping for "fbe".
     */
    public static void reportFbEvent(Context context, int code, long duration, int slotId) {
        if (3 > PrefsStore.getInstance(context).getLogPriority())
            return;
        try {
            ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
            JSONStringer stringer = new JSONStringer();
            stringer.object().key("key").value("fbe").key("sid").value(slotId).key("co").value(code).key("tsi").value(duration).key("ts").value(System.currentTimeMillis());
            stringer.endObject();
            statsCore.reportEvent("behavior", stringer.toString(), 1);
            return;
        } catch (JSONException e) {
        }
    }

    public static void reportAdxise(Context context, int slotId, int code, long duration) {
        reportEventWithSid(context, slotId, code, duration, "adxise");
    }

    public static void reportAmise(Context context, int slotId, int code, long duration) {
        reportEventWithSid(context, slotId, code, duration, "amise");
    }

    /**
     * Passes a null log id, so the record has no "logId" field; an "ip" field still appears when
     * resolveIpType maps eventKey.
     */
    public static void reportEventWithSid(Context context, int slotId, int code, long duration, String eventKey) {
        reportEventWithIp(context, slotId, code, duration, eventKey, null);
    }

    /**
     * "dle" maps to the "native" ip type, so this record can also carry an "ip" field.
     */
    public static void reportDownloadEvent(Context context, int slotId, int code, long duration, String logId) {
        reportEventWithIp(context, slotId, code, duration, "dle", logId);
    }

    public static void reportDlGroup(Context context, String status, int slotId) {
        reportGroupEvent(context, "dlgr", status, slotId);
    }

    /**
     * Priority 3 or higher; unlike the slot reports, this record has no "sid" field.
     */
    public static void reportSourceCount(Context context, int code, long duration) {
        if (3 > PrefsStore.getInstance(context).getLogPriority())
            return;
        try {
            ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
            JSONStringer stringer = new JSONStringer();
            stringer.object().key("key").value("srce").key("co").value(code).key("tsi").value(duration).key("ts").value(System.currentTimeMillis());
            stringer.endObject();
            statsCore.reportEvent("behavior", stringer.toString(), 1);
            return;
        } catch (JSONException e) {
        }
    }

    public static void reportAdx(Context context, int slotId, int code, long duration) {
        reportEventWithSid(context, slotId, code, duration, "adxe");
    }

    /**
     * "dlhe" and "dle" map to the type "native" and "ole" maps to "online". The result is whatever
     * AdServerClient.getIpForType returns for that type.
     */
    public static String resolveIpType(String eventKey) {
        String str=null;

        // The string equality check is called on eventKey, so it must not be null.
        if (eventKey.equals("dlhe") ) {
            str = "native";
        } else if (eventKey.equals("dle")) {
            str = "native";
        } else if (eventKey.equals("ole")) {
            str = "online";
        }

        // For any unmatched key str is still null, which TextUtils.isEmpty treats as empty, so
        // AdServerClient is not called.
        if (TextUtils.isEmpty(str))
            return null;
        return AdServerClient.getIpForType(str);
    }

    public static void reportIsise(Context context, int slotId, int code, long duration) {
        reportEventWithSid(context, slotId, code, duration, "isise");
    }

    public static void reportOlGroup(Context context, String status, int slotId) {
        reportGroupEvent(context, "olgr", status, slotId);
    }

    public static void reportAlise(Context context, int slotId, int code, long duration) {
        reportEventWithSid(context, slotId, code, duration, "alise");
    }

    public static void reportAdmobGroup(Context context, String status, int slotId) {
        reportGroupEvent(context, "admobbgr", status, slotId);
    }

    public static void reportAdxB50(Context context, int slotId, int code, long duration) {
        reportEventWithSid(context, slotId, code, duration, "adxb50e");
    }

    public static void reportApplovinGroup(Context context, String status, int slotId) {
        reportGroupEvent(context, "applovingr", status, slotId);
    }

    public static void reportAdmobBe(Context context, int slotId, int code, long duration) {
        reportEventWithSid(context, slotId, code, duration, "admobbe");
    }

    public static void reportMulise(Context context, int slotId, int code, long duration) {
        reportEventWithSid(context, slotId, code, duration, "mulise");
    }

    /**
     * Needs priority 1 or higher; like reportAmInfo it catches any Exception, including one from
     * reportEvent.
     */
    public static void reportHighLevelValue(Context context, String value) {
        if (1 > PrefsStore.getInstance(context).getLogPriority())
            return;
        ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
        try {
            JSONStringer stringer = new JSONStringer();
            stringer.object().key("key").value("hlvkey").key("hlvalue").value(value).key("ts").value(System.currentTimeMillis());
            stringer.endObject();
            statsCore.reportEvent("behavior", stringer.toString(), 1);
            return;
        } catch (Exception e) {
        }
    }

    /**
     * "tbe" has no ip mapping, so only the log id is added when non-empty.
     */
    public static void reportTbe(Context context, int slotId, int code, long duration, String logId) {
        reportEventWithIp(context, slotId, code, duration, "tbe", logId);
    }

    /**
     * Needs priority 1 or higher; the package name is base64-encoded through AdUtils first, and
     * adData must be non-null.
     */
    public static void reportLoadUrl(Context context, AdData adData, String loadUrl) {
        if (1 > PrefsStore.getInstance(context).getLogPriority()) {
            return;
        }
        try {
            String str = "load_url_info";
            ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
            JSONStringer stringer = new JSONStringer();
            stringer.object().key("key").value(str).key("ts").value(System.currentTimeMillis()).key("pkg_name").value(AdUtils.base64Encode(adData.packageName)).key("logId").value(adData.logId).key("id").value(adData.id).key("sid").value(adData.sid).key("ldUrl").value(loadUrl);
            stringer.endObject();
            statsCore.reportEvent("behavior", stringer.toString(), 1);
            return;
        } catch (JSONException e) {
        }
    }

    /**
     * Sent with no priority check; dialogAction goes under "en" and the float stars under "stars".
     */
    public static void reportRaterStars(Context context, int count, int dialogAction, float stars) {
        try {
            String str = "rater";
            ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
            JSONStringer stringer = new JSONStringer();
            stringer.object().key("key").value(str).key("count").value(count).key("en").value(dialogAction).key("stars").value(stars).key("ts").value(System.currentTimeMillis());
            stringer.endObject();
            str = stringer.toString();
            statsCore.reportEvent("behavior", str, 1);
            return;
        } catch (JSONException e) {
        }
    }

    public static void reportFbisGroup(Context context, String status, int slotId) {
        reportGroupEvent(context, "fbisgr", status, slotId);
    }

    public static void reportCmbe(Context context, int slotId, int code, long duration, String logId) {
        reportEventWithIp(context, slotId, code, duration, "cmbe", logId);
    }

    public static void reportAdxGroup(Context context, String status, int slotId) {
        reportGroupEvent(context, "adxgr", status, slotId);
    }

    /**
     * Always sends the status "0" under key "dln".
     */
    public static void reportDln(Context context, int slotId) {
        reportGroupEvent(context, "dln", Integer.toString(0), slotId);
    }

    /**
     * Always reports code 200, whatever the outcome of the Unity event.
     */
    public static void reportUnity(Context context, int slotId, long duration) {
        reportEventWithSid(context, slotId, 200, duration, "unityise");
    }

    public static void reportUnityisGroup(Context context, String status, int slotId) {
        reportGroupEvent(context, "unityisgr", status, slotId);
    }

    public static void reportAdmob(Context context, int slotId, int code, long duration) {
        reportEventWithSid(context, slotId, code, duration, "ame");
    }

    public static void reportVungleisGroup(Context context, String status, int slotId) {
        reportGroupEvent(context, "vungleisgr", status, slotId);
    }

    /**
     * "high".equals(level) handles a null level safely: "high" selects "dlhe", and any other
     * value, null included, selects "dle"; both keys resolve to the "native" ip type.
     */
    public static void reportDownloadEventWithLevel(Context context, int slotId, int code, long duration, String level, String logId) {
        if ("high".equals(level)) {
            reportEventWithIp(context, slotId, code, duration, "dlhe", logId);
            return;
        }
        reportEventWithIp(context, slotId, code, duration, "dle", logId);
    }

    /**
     * Needs priority 3 or higher. For example, reportOle(context, 7, 0, 120, "L1") sends key
     * "ole", sid 7, co 0, tsi 120, ts, logId "L1", and the ip for type "online" if one is
     * returned.
     */
    public static void reportEventWithIp(Context context, int slotId, int code, long duration, String eventKey, String logId) {
        if (3 > PrefsStore.getInstance(context).getLogPriority())
            return;
        try {
            ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
            JSONStringer stringer = new JSONStringer();
            stringer.object().key("key").value(eventKey).key("sid").value(slotId).key("co").value(code).key("tsi").value(duration).key("ts").value(System.currentTimeMillis());
            // Optional keys are appended after "ts" and before endObject, so they stay inside the
            // same object.
            if (!TextUtils.isEmpty(logId))
                stringer.key("logId").value(logId);
            String ipType = resolveIpType(eventKey);
            if (!TextUtils.isEmpty(ipType))
                stringer.key("ip").value(ipType);
            stringer.endObject();
            statsCore.reportEvent("behavior", stringer.toString(), 1);
            return;
        } catch (JSONException e) {
        }
    }

    /**
     * Needs priority 2 or higher; the record holds key, st (status), sid and ts.
     */
    public static void reportGroupEvent(Context context, String eventKey, String status, int slotId) {
        if (2 > PrefsStore.getInstance(context).getLogPriority()) {
            return;
        }
        try {
            ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
            JSONStringer stringer = new JSONStringer();
            stringer.object().key("key").value(eventKey).key("st").value(status).key("sid").value(slotId).key("ts").value(System.currentTimeMillis());
            stringer.endObject();
            statsCore.reportEvent("behavior", stringer.toString(), 1);
            return;
        } catch (JSONException e) {
        }
    }

    public static void reportFbIse(Context context, int slotId, int code, long duration) {
        reportEventWithSid(context, slotId, code, duration, "fbise");
    }

    public static void reportOle(Context context, int slotId, int code, long duration, String logId) {
        reportEventWithIp(context, slotId, code, duration, "ole", logId);
    }

    public static void reportDlhGroup(Context context, String status, int slotId) {
        reportGroupEvent(context, "dlhgr", status, slotId);
    }

    public static void reportAdxIsGroup(Context context, String status, int slotId) {
        reportGroupEvent(context, "adxisgr", status, slotId);
    }

    public static void reportAmIsGroup(Context context, String status, int slotId) {
        reportGroupEvent(context, "amisgr", status, slotId);
    }

    /**
     * Needs priority 3 or higher; uses key "rater_feedback" with only the event string, unlike
     * reportRaterFeedback.
     */
    public static void reportRaterFeedbackEvent(Context context, String event) {
        if (3 > PrefsStore.getInstance(context).getLogPriority())
            return;
        try {
            ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
            JSONStringer stringer = new JSONStringer();
            stringer.object().key("key").value("rater_feedback").key("event").value(event).key("ts").value(System.currentTimeMillis());
            stringer.endObject();
            statsCore.reportEvent("behavior", stringer.toString(), 1);
            return;
        } catch (JSONException e) {
        }
    }

    /**
     * Needs priority 4, the highest threshold in this class; it adds both URLs and the adData
     * directGpFlag as "directgp".
     */
    public static void reportGpUrl(Context context, AdData adData, String resultUrl, String redirectUrl) {
        if (4 > PrefsStore.getInstance(context).getLogPriority())
            return;
        try {
            String str = "gp_url_info";
            ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
            JSONStringer stringer = new JSONStringer();
            stringer.object().key("key").value(str).key("ts").value(System.currentTimeMillis()).key("pkg_name").value(AdUtils.base64Encode(adData.packageName)).key("logId").value(adData.logId).key("id").value(adData.id).key("sid").value(adData.sid).key("result_url").value(resultUrl).key("redirect_url").value(redirectUrl).key("directgp").value(adData.directGpFlag);
            stringer.endObject();
            statsCore.reportEvent("behavior", stringer.toString(), 1);
            return;
        } catch (JSONException e) {
        }
    }

    public static void reportApplovin(Context context, int slotId, int code, long duration) {
        reportEventWithSid(context, slotId, code, duration, "applovine");
    }

    /**
     * Needs priority 1 or higher and catches any Exception, the same as reportHighLevelValue but
     * under "hsvkey".
     */
    public static void reportHsvKey(Context context, String value) {
        if (1 > PrefsStore.getInstance(context).getLogPriority())
            return;
        ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
        try {
            JSONStringer stringer = new JSONStringer();
            stringer.object().key("key").value("hsvkey").key("hsvalue").value(value).key("ts").value(System.currentTimeMillis());
            stringer.endObject();
            statsCore.reportEvent("behavior", stringer.toString(), 1);
            return;
        } catch (Exception e) {}
    }

    public static void reportMulisGroup(Context context, String status, int slotId) {
        reportGroupEvent(context, "mulisgr", status, slotId);
    }

    public static void reportAlisGroup(Context context, String status, int slotId) {
        reportGroupEvent(context, "alisgr", status, slotId);
    }

    /**
     * Group status under key "adxb50gr", threshold 2.
     */
    public static void reportAdxB50Group(Context context, String status, int slotId) {
        reportGroupEvent(context, "adxb50gr", status, slotId);
    }
}
