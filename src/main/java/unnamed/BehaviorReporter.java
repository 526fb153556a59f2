package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.prilatra.stats.ToolStatsCore;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Builds JSON "behavior" events and sends them through ToolStatsCore, gated by the log priority in
 * PrefsStore. A higher required level means an event is sent less often. JSON errors are dropped
 * without notice.
 */
public class BehaviorReporter {

    public static void reportIsisGroup(Context paramContext, String paramString, int paramInt) {
        reportGroupEvent(paramContext, "isisgr", paramString, paramInt);
    }

    public static void reportRaterEvent(Context paramContext, String paramString) {
        // Sent only when the log priority is at least 3.
        if (3 > PrefsStore.getInstance(paramContext).getLogPriority())
            return;
        try {
            ToolStatsCore localToolStatsCore = ToolStatsCore.getInstance(paramContext);
            JSONStringer localJSONStringer = new JSONStringer();
            localJSONStringer.object().key("key").value("rater").key("event").value(paramString).key("ts").value(System.currentTimeMillis());
            localJSONStringer.endObject();
            localToolStatsCore.reportEvent("behavior", localJSONStringer.toString(), 1);
            return;
        } catch (JSONException localJSONException) {
        }
    }

    public static void reportAmInfo(Context paramContext, String paramString1, String paramString2, int paramInt) {
        if (1 <= PrefsStore.getInstance(paramContext).getLogPriority()) {
            ToolStatsCore localToolStatsCore = ToolStatsCore.getInstance(paramContext);
            try {
                JSONStringer localJSONStringer = new JSONStringer();
                // The package name is always sent as "none", and the reporting level here is 0
                // rather than 1.
                localJSONStringer.object().key("key").value("am_" + "info").key("sid").value(paramInt).key("am_" + "title").value(paramString1).key("pkg_name").value("none").key("am_" + "img").value(paramString2).key("ts").value(System.currentTimeMillis());
                localJSONStringer.endObject();
                localToolStatsCore.reportEvent("behavior", localJSONStringer.toString(), 0);
                return;
            } catch (Exception localException) {
            }
        }
    }

    /**
     * Unlike most reports, this one has no log priority check.
     */
    public static void reportRaterFeedback(Context paramContext, RaterFeedback paramFeedback) {

        try {
            String str = "rater_feedback";
            ToolStatsCore localToolStatsCore = ToolStatsCore.getInstance(paramContext);
            JSONStringer localJSONStringer = new JSONStringer();
            localJSONStringer.object().key("key").value(str).key("ts").value(System.currentTimeMillis()).key("name").value(paramFeedback.name).key("content").value(paramFeedback.content).key("email").value(paramFeedback.email).key("star_num").value(paramFeedback.starNum);
            localJSONStringer.endObject();
            str = localJSONStringer.toString();
            localToolStatsCore.reportEvent("behavior", str, 1);
            return;
        } catch (JSONException localJSONException) {
        }
    }

    public static void reportAmGroup(Context paramContext, String paramString, int paramInt) {
        reportGroupEvent(paramContext, "amgr", paramString, paramInt);
    }

    public static void reportFbGroup(Context paramContext, String paramString, int paramInt) {
        if (2 > PrefsStore.getInstance(paramContext).getLogPriority())
            return;
        try {
            ToolStatsCore localToolStatsCore = ToolStatsCore.getInstance(paramContext);
            JSONStringer localJSONStringer = new JSONStringer();
            localJSONStringer.object().key("key").value("fbgr").key("st").value(paramString).key("sid").value(paramInt).key("ts").value(System.currentTimeMillis());
            localJSONStringer.endObject();
            localToolStatsCore.reportEvent("behavior", localJSONStringer.toString(), 1);
            return;
        } catch (JSONException localJSONException) {
        }
    }

    public static void reportFbEvent(Context paramContext, int paramInt1, long paramLong, int paramInt2) {
        if (3 > PrefsStore.getInstance(paramContext).getLogPriority())
            return;
        try {
            ToolStatsCore localToolStatsCore = ToolStatsCore.getInstance(paramContext);
            JSONStringer localJSONStringer = new JSONStringer();
            localJSONStringer.object().key("key").value("fbe").key("sid").value(paramInt2).key("co").value(paramInt1).key("tsi").value(paramLong).key("ts").value(System.currentTimeMillis());
            localJSONStringer.endObject();
            localToolStatsCore.reportEvent("behavior", localJSONStringer.toString(), 1);
            return;
        } catch (JSONException localJSONException) {
        }
    }

    /**
     * These single-line reports differ only in the event key and share the level 3 gate in
     * reportEventWithIp.
     */
    public static void reportAdxise(Context paramContext, int paramInt1, int paramInt2, long paramLong) {
        reportEventWithSid(paramContext, paramInt1, paramInt2, paramLong, "adxise");
    }

    public static void reportAmise(Context paramContext, int paramInt1, int paramInt2, long paramLong) {
        reportEventWithSid(paramContext, paramInt1, paramInt2, paramLong, "amise");
    }

    public static void reportEventWithSid(Context paramContext, int paramInt1, int paramInt2, long paramLong, String paramString) {
        reportEventWithIp(paramContext, paramInt1, paramInt2, paramLong, paramString, null);
    }

    public static void reportDownloadEvent(Context paramContext, int paramInt1, int paramInt2, long paramLong, String paramString) {
        reportEventWithIp(paramContext, paramInt1, paramInt2, paramLong, "dle", paramString);
    }

    public static void reportDlGroup(Context paramContext, String paramString, int paramInt) {
        reportGroupEvent(paramContext, "dlgr", paramString, paramInt);
    }

    public static void reportSourceCount(Context paramContext, int paramInt, long paramLong) {
        if (3 > PrefsStore.getInstance(paramContext).getLogPriority())
            return;
        try {
            ToolStatsCore localToolStatsCore = ToolStatsCore.getInstance(paramContext);
            JSONStringer localJSONStringer = new JSONStringer();
            localJSONStringer.object().key("key").value("srce").key("co").value(paramInt).key("tsi").value(paramLong).key("ts").value(System.currentTimeMillis());
            localJSONStringer.endObject();
            localToolStatsCore.reportEvent("behavior", localJSONStringer.toString(), 1);
            return;
        } catch (JSONException localJSONException) {
        }
    }

    public static void reportAdx(Context paramContext, int paramInt1, int paramInt2, long paramLong) {
        reportEventWithSid(paramContext, paramInt1, paramInt2, paramLong, "adxe");
    }

    /**
     * "dlhe" and "dle" map to "native" and "ole" maps to "online"; any other key gives null. A
     * null argument throws.
     */
    public static String resolveIpType(String paramString) {
        String str=null;

        // The string equality check is called on paramString, so it must not be null.
        if (paramString.equals("dlhe") ) {
            str = "native";
        } else if (paramString.equals("dle")) {
            str = "native";
        } else if (paramString.equals("ole")) {
            str = "online";
        }

        if (TextUtils.isEmpty(str))
            return null;
        return AdServerClient.getIpForType(str);
    }

    public static void reportIsise(Context paramContext, int paramInt1, int paramInt2, long paramLong) {
        reportEventWithSid(paramContext, paramInt1, paramInt2, paramLong, "isise");
    }

    public static void reportOlGroup(Context paramContext, String paramString, int paramInt) {
        reportGroupEvent(paramContext, "olgr", paramString, paramInt);
    }

    public static void reportAlise(Context paramContext, int paramInt1, int paramInt2, long paramLong) {
        reportEventWithSid(paramContext, paramInt1, paramInt2, paramLong, "alise");
    }

    public static void reportAdmobGroup(Context paramContext, String paramString, int paramInt) {
        reportGroupEvent(paramContext, "admobbgr", paramString, paramInt);
    }

    public static void reportAdxB50(Context paramContext, int paramInt1, int paramInt2, long paramLong) {
        reportEventWithSid(paramContext, paramInt1, paramInt2, paramLong, "adxb50e");
    }

    public static void reportApplovinGroup(Context paramContext, String paramString, int paramInt) {
        reportGroupEvent(paramContext, "applovingr", paramString, paramInt);
    }

    public static void reportAdmobBe(Context paramContext, int paramInt1, int paramInt2, long paramLong) {
        reportEventWithSid(paramContext, paramInt1, paramInt2, paramLong, "admobbe");
    }

    public static void reportMulise(Context paramContext, int paramInt1, int paramInt2, long paramLong) {
        reportEventWithSid(paramContext, paramInt1, paramInt2, paramLong, "mulise");
    }

    public static void reportHighLevelValue(Context paramContext, String paramString) {
        if (1 > PrefsStore.getInstance(paramContext).getLogPriority())
            return;
        ToolStatsCore localToolStatsCore = ToolStatsCore.getInstance(paramContext);
        try {
            JSONStringer localJSONStringer = new JSONStringer();
            localJSONStringer.object().key("key").value("hlvkey").key("hlvalue").value(paramString).key("ts").value(System.currentTimeMillis());
            localJSONStringer.endObject();
            localToolStatsCore.reportEvent("behavior", localJSONStringer.toString(), 1);
            return;
        } catch (Exception localException) {
        }
    }

    public static void reportTbe(Context paramContext, int paramInt1, int paramInt2, long paramLong, String paramString) {
        reportEventWithIp(paramContext, paramInt1, paramInt2, paramLong, "tbe", paramString);
    }

    public static void reportLoadUrl(Context paramContext, AdData paramAdData, String paramString) {
        if (1 > PrefsStore.getInstance(paramContext).getLogPriority()) {
            return;
        }
        try {
            String str = "load_url_info";
            ToolStatsCore localToolStatsCore = ToolStatsCore.getInstance(paramContext);
            JSONStringer localJSONStringer = new JSONStringer();
            localJSONStringer.object().key("key").value(str).key("ts").value(System.currentTimeMillis()).key("pkg_name").value(AdUtils.base64Encode(paramAdData.packageName)).key("logId").value(paramAdData.logId).key("id").value(paramAdData.id).key("sid").value(paramAdData.sid).key("ldUrl").value(paramString);
            localJSONStringer.endObject();
            localToolStatsCore.reportEvent("behavior", localJSONStringer.toString(), 1);
            return;
        } catch (JSONException localJSONException) {
        }
    }

    /**
     * This report has no log priority check.
     */
    public static void reportRaterStars(Context paramContext, int paramInt1, int paramInt2, float paramFloat) {
        try {
            String str = "rater";
            ToolStatsCore localToolStatsCore = ToolStatsCore.getInstance(paramContext);
            JSONStringer localJSONStringer = new JSONStringer();
            localJSONStringer.object().key("key").value(str).key("count").value(paramInt1).key("en").value(paramInt2).key("stars").value(paramFloat).key("ts").value(System.currentTimeMillis());
            localJSONStringer.endObject();
            str = localJSONStringer.toString();
            localToolStatsCore.reportEvent("behavior", str, 1);
            return;
        } catch (JSONException localJSONException) {
        }
    }

    public static void reportFbisGroup(Context paramContext, String paramString, int paramInt) {
        reportGroupEvent(paramContext, "fbisgr", paramString, paramInt);
    }

    public static void reportCmbe(Context paramContext, int paramInt1, int paramInt2, long paramLong, String paramString) {
        reportEventWithIp(paramContext, paramInt1, paramInt2, paramLong, "cmbe", paramString);
    }

    public static void reportAdxGroup(Context paramContext, String paramString, int paramInt) {
        reportGroupEvent(paramContext, "adxgr", paramString, paramInt);
    }

    public static void reportDln(Context paramContext, int paramInt) {
        // The status sent is always "0".
        reportGroupEvent(paramContext, "dln", Integer.toString(0), paramInt);
    }

    public static void reportUnity(Context paramContext, int paramInt, long paramLong) {
        // The status code is always 200.
        reportEventWithSid(paramContext, paramInt, 200, paramLong, "unityise");
    }

    public static void reportUnityisGroup(Context lContext, String paramString, int paramInt) {
        reportGroupEvent(lContext, "unityisgr", paramString, paramInt);
    }

    public static void reportAdmob(Context paramContext, int paramInt1, int paramInt2, long paramLong) {
        reportEventWithSid(paramContext, paramInt1, paramInt2, paramLong, "ame");
    }

    public static void reportVungleisGroup(Context paramContext, String paramString, int paramInt) {
        reportGroupEvent(paramContext, "vungleisgr", paramString, paramInt);
    }

    public static void reportDownloadEventWithLevel(Context paramContext, int paramInt1, int paramInt2, long paramLong, String paramString1, String paramString2) {
        if ("high".equals(paramString1)) {
            reportEventWithIp(paramContext, paramInt1, paramInt2, paramLong, "dlhe", paramString2);
            return;
        }
        reportEventWithIp(paramContext, paramInt1, paramInt2, paramLong, "dle", paramString2);
    }

    /**
     * "logId" and "ip" are added only when they are non-empty, so the JSON keys vary from event to
     * event.
     */
    public static void reportEventWithIp(Context paramContext, int paramInt1, int paramInt2, long paramLong, String paramString1, String paramString2) {
        if (3 > PrefsStore.getInstance(paramContext).getLogPriority())
            return;
        try {
            ToolStatsCore localToolStatsCore = ToolStatsCore.getInstance(paramContext);
            JSONStringer localJSONStringer = new JSONStringer();
            localJSONStringer.object().key("key").value(paramString1).key("sid").value(paramInt1).key("co").value(paramInt2).key("tsi").value(paramLong).key("ts").value(System.currentTimeMillis());
            if (!TextUtils.isEmpty(paramString2))
                localJSONStringer.key("logId").value(paramString2);
            String ipType = resolveIpType(paramString1);
            if (!TextUtils.isEmpty(ipType))
                localJSONStringer.key("ip").value(ipType);
            localJSONStringer.endObject();
            localToolStatsCore.reportEvent("behavior", localJSONStringer.toString(), 1);
            return;
        } catch (JSONException localJSONException) {
        }
    }

    /**
     * Group events need a log priority of at least 2.
     */
    public static void reportGroupEvent(Context paramContext, String paramString1, String paramString2, int paramInt) {
        if (2 > PrefsStore.getInstance(paramContext).getLogPriority()) {
            return;
        }
        try {
            ToolStatsCore localToolStatsCore = ToolStatsCore.getInstance(paramContext);
            JSONStringer localJSONStringer = new JSONStringer();
            localJSONStringer.object().key("key").value(paramString1).key("st").value(paramString2).key("sid").value(paramInt).key("ts").value(System.currentTimeMillis());
            localJSONStringer.endObject();
            localToolStatsCore.reportEvent("behavior", localJSONStringer.toString(), 1);
            return;
        } catch (JSONException localJSONException) {
        }
    }

    public static void reportFbIse(Context paramContext, int paramInt1, int paramInt2, long paramLong) {
        reportEventWithSid(paramContext, paramInt1, paramInt2, paramLong, "fbise");
    }

    public static void reportOle(Context paramContext, int paramInt1, int paramInt2, long paramLong, String paramString) {
        reportEventWithIp(paramContext, paramInt1, paramInt2, paramLong, "ole", paramString);
    }

    public static void reportDlhGroup(Context paramContext, String paramString, int paramInt) {
        reportGroupEvent(paramContext, "dlhgr", paramString, paramInt);
    }

    public static void reportAdxIsGroup(Context paramContext, String paramString, int paramInt) {
        reportGroupEvent(paramContext, "adxisgr", paramString, paramInt);
    }

    public static void reportAmIsGroup(Context paramContext, String paramString, int paramInt) {
        reportGroupEvent(paramContext, "amisgr", paramString, paramInt);
    }

    public static void reportRaterFeedbackEvent(Context paramContext, String paramString) {
        if (3 > PrefsStore.getInstance(paramContext).getLogPriority())
            return;
        try {
            ToolStatsCore localToolStatsCore = ToolStatsCore.getInstance(paramContext);
            JSONStringer localJSONStringer = new JSONStringer();
            localJSONStringer.object().key("key").value("rater_feedback").key("event").value(paramString).key("ts").value(System.currentTimeMillis());
            localJSONStringer.endObject();
            localToolStatsCore.reportEvent("behavior", localJSONStringer.toString(), 1);
            return;
        } catch (JSONException localJSONException) {
        }
    }

    public static void reportGpUrl(Context paramContext, AdData paramAdData, String paramString1, String paramString2) {
        // Sent only at the highest level used here, 4.
        if (4 > PrefsStore.getInstance(paramContext).getLogPriority())
            return;
        try {
            String str = "gp_url_info";
            ToolStatsCore localToolStatsCore = ToolStatsCore.getInstance(paramContext);
            JSONStringer localJSONStringer = new JSONStringer();
            localJSONStringer.object().key("key").value(str).key("ts").value(System.currentTimeMillis()).key("pkg_name").value(AdUtils.base64Encode(paramAdData.packageName)).key("logId").value(paramAdData.logId).key("id").value(paramAdData.id).key("sid").value(paramAdData.sid).key("result_url").value(paramString1).key("redirect_url").value(paramString2).key("directgp").value(paramAdData.directGpFlag);
            localJSONStringer.endObject();
            localToolStatsCore.reportEvent("behavior", localJSONStringer.toString(), 1);
            return;
        } catch (JSONException localJSONException) {
        }
    }

    public static void reportApplovin(Context paramContext, int paramInt1, int paramInt2, long paramLong) {
        reportEventWithSid(paramContext, paramInt1, paramInt2, paramLong, "applovine");
    }

    public static void reportHsvKey(Context paramContext, String paramString) {
        if (1 > PrefsStore.getInstance(paramContext).getLogPriority())
            return;
        ToolStatsCore localToolStatsCore = ToolStatsCore.getInstance(paramContext);
        try {
            JSONStringer localJSONStringer = new JSONStringer();
            localJSONStringer.object().key("key").value("hsvkey").key("hsvalue").value(paramString).key("ts").value(System.currentTimeMillis());
            localJSONStringer.endObject();
            localToolStatsCore.reportEvent("behavior", localJSONStringer.toString(), 1);
            return;
        } catch (Exception localException) {}
    }

    public static void reportMulisGroup(Context paramContext, String paramString, int paramInt) {
        reportGroupEvent(paramContext, "mulisgr", paramString, paramInt);
    }

    public static void reportAlisGroup(Context paramContext, String paramString, int paramInt) {
        reportGroupEvent(paramContext, "alisgr", paramString, paramInt);
    }

    public static void reportAdxB50Group(Context paramContext, String paramString, int paramInt) {
        reportGroupEvent(paramContext, "adxb50gr", paramString, paramInt);
    }
}
