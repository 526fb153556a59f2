/*
 * Builds small JSON events with JSONStringer and hands them to ToolStatsCore.reportEvent. Each
 * method first checks the log priority from PrefsStore and sends nothing below its threshold: 3
 * for tke, 2 for clz and is_installed, and 1 for the rest. Every event has "key", "ts" in epoch
 * milliseconds and "tp" set to "tk". A "logid" field is added only when the source text is
 * non-empty. A JSONException is caught and ignored, so a failed build drops that event without
 * notice.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.zenvono.promo.sf.stump.Data;
import com.prilatra.stats.ToolStatsCore;

import org.json.JSONException;
import org.json.JSONStringer;

public final class TkEventReporter {
    /**
     * Sends code as "co" and elapsed as "tsi" on the "behavior" channel with flag 1; for example,
     * a log priority of 2 sends nothing.
     */
    public static void reportTke(Context context, int sid, int code, long elapsed, String logId) {
        if(3 <= PrefsStore.getInstance(context).getLogPriority()) {
            try {
                ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
                JSONStringer stringer = (new JSONStringer()).object().key("key").value("tke").key("sid").value(sid).key("co").value(code).key("tsi").value(elapsed).key("ts").value(System.currentTimeMillis()).key("tp").value("tk");
                if(!TextUtils.isEmpty(logId)) {
                    stringer.key("logid").value(logId);
                }

                stringer.endObject();
                statsCore.reportEvent("behavior", stringer.toString(), 1);
            } catch (JSONException e) {
                ;
            }
        }

    }


    /**
     * Sends the ad id as a one-element "ids" array and uses data.source as logid; the channel is
     * data.sourceName.
     */
    public static void reportInvokeShow(Context context, Data data) {
        if(1 <= PrefsStore.getInstance(context).getLogPriority()) {
            ToolStatsCore statsCore = ToolStatsCore.getInstance(context);

            try {
                JSONStringer stringer = (new JSONStringer()).object().key("key").value("invoke_show").key("sid").value(data.sourceType).key("adpkg").value(data.packageName).key("ids").array().value(data.adId).endArray().key("ts").value(System.currentTimeMillis()).key("tp").value("tk");
                if(!TextUtils.isEmpty(data.source)) {
                    stringer.key("logid").value(data.source);
                }

                stringer.endObject();
                statsCore.reportEvent(data.sourceName, stringer.toString(), 1);
            } catch (JSONException e) {
                ;
            }
        }

    }

    /**
     * Same layout as the invoke_show event, plus the fail value, but passes 0 as the last argument
     * of reportEvent instead of 1.
     */
    public static void reportShow(Context context, Data data, int fail) {
        if(1 <= PrefsStore.getInstance(context).getLogPriority()) {
            ToolStatsCore statsCore = ToolStatsCore.getInstance(context);

            try {
                JSONStringer stringer = (new JSONStringer()).object().key("key").value("show").key("sid").value(data.sourceType).key("adpkg").value(data.packageName).key("fail").value(fail).key("ids").array().value(data.adId).endArray().key("ts").value(System.currentTimeMillis()).key("tp").value("tk");
                if(!TextUtils.isEmpty(data.source)) {
                    stringer.key("logid").value(data.source);
                }

                stringer.endObject();
                statsCore.reportEvent(data.sourceName, stringer.toString(), 0);
            } catch (JSONException e) {
                ;
            }
        }

    }

    /**
     * The caller picks the event key; it must be non-null because key.equals is called on it. The
     * event goes to the adData.eventName channel.
     */
    public static void reportTctEvent(Context context, String key, AdData adData) {
        if(1 <= PrefsStore.getInstance(context).getLogPriority()) {
            ToolStatsCore statsCore = ToolStatsCore.getInstance(context);

            try {
                JSONStringer stringer = (new JSONStringer()).object().key("key").value(key).key("sid").value(adData.sid).key("adpkg").value(adData.packageName).key("id").value(adData.id).key("ts").value(System.currentTimeMillis()).key("tp").value("tk");
                if(!TextUtils.isEmpty(adData.logId)) {
                    stringer.key("logid").value(adData.logId);
                }

                // directgp is written only for the "tctp" key.
                if(key.equals("tctp")) {
                    stringer.key("directgp").value(adData.directGpFlag);
                }

                stringer.endObject();
                statsCore.reportEvent(adData.eventName, stringer.toString(), 0);
            } catch (JSONException e) {
                ;
            }
        }

    }

    public static void reportClz(Context context, Data data) {
        // A null context skips the event before PrefsStore is reached.
        if(context != null && 2 <= PrefsStore.getInstance(context).getLogPriority()) {
            ToolStatsCore statsCore = ToolStatsCore.getInstance(context);

            try {
                JSONStringer stringer = (new JSONStringer()).object().key("key").value("clz").key("sid").value(data.sourceType).key("adpkg").value(data.packageName).key("id").value(data.adId).key("ts").value(System.currentTimeMillis()).key("tp").value("tk");
                if(!TextUtils.isEmpty(data.source)) {
                    stringer.key("logid").value(data.source);
                }

                stringer.endObject();
                statsCore.reportEvent("behavior", stringer.toString(), 1);
            } catch (JSONException e) {
                ;
            }
        }

    }

    /**
     * Same gate and layout as reportClz, with "is_installed" as the key.
     */
    public static void reportIsInstalled(Context context, Data data) {
        if(context != null && 2 <= PrefsStore.getInstance(context).getLogPriority()) {
            ToolStatsCore statsCore = ToolStatsCore.getInstance(context);

            try {
                JSONStringer stringer = (new JSONStringer()).object().key("key").value("is_installed").key("sid").value(data.sourceType).key("adpkg").value(data.packageName).key("id").value(data.adId).key("ts").value(System.currentTimeMillis()).key("tp").value("tk");
                if(!TextUtils.isEmpty(data.source)) {
                    stringer.key("logid").value(data.source);
                }

                stringer.endObject();
                statsCore.reportEvent("behavior", stringer.toString(), 1);
            } catch (JSONException e) {
                ;
            }
        }

    }

}
