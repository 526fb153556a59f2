/*
 * Keeps a server-driven priority and weight configuration for ad sources up to date on a repeating
 * timer. A message with what 5 reaches handleMessage, which starts a PriorityFetchTask on the
 * TaskExecutor pool. The task builds a query from stored values, fetches JSON, writes the returned
 * fields into several SharedPreferences stores, and reports the outcome and elapsed time to
 * BehaviorReporter. Where the task schedules again, it calls scheduleNext, which hands a delay to
 * the DelayCallback; the handler's callback then posts the next what-5 message, closing the loop.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.prilatra.PullRequestController;
import com.prilatra.ads.JsonFetcher;
import com.prilatra.ads.NameValuePair;
import com.prilatra.ads.UrlEncoder;
import com.prilatra.stump.SharedPreferencesCompat;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SrcPrioHandler extends Handler {
    /**
     * Passed to each PriorityFetchTask; every preference read and write in the task goes through
     * it.
     */
    public Context context;

    public SrcPrioHandler(Context context) {
        this.context = context;
    }

    /**
     * Read through getSrcPrioUrl each time a task builds its request, so a change takes effect on
     * the next fetch; it ends with '?' so the encoded query is appended directly.
     */
    public static String srcPrioUrl = "https://srcprio.example/nova/slot/getSrcPrio?";

    /**
     * Restores srcPrioUrl to the same literal it starts with.
     */
    public static void resetSrcPrioUrl() {
        srcPrioUrl = "https://srcprio.example/nova/slot/getSrcPrio?";
    }

    public static String getSrcPrioUrl() {
        return srcPrioUrl;
    }

    @Override
    public void handleMessage(Message msg) {
        // Removing the other pending what-5 messages first means that when more than one fetch was
        // scheduled, for instance by both scheduleNext and scheduleRetry in one run, only the
        // first to fire starts a fetch.
        if (5 == msg.what) {
            removeMessages(5);
            PriorityFetchTask task = new PriorityFetchTask(context, delayCallback);
            // The task is submitted only when this message is handled on the main thread's looper;
            // on any other looper nothing is fetched and, since scheduling happens inside the
            // task, no further message follows.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                TaskExecutor.getInstance().execute(task);
            }
        }
        super.handleMessage(msg);
    }

    /**
     * Bridges the task back to this handler: the delay in milliseconds becomes a delayed what-5
     * message, which triggers the next fetch.
     */
    public DelayCallback delayCallback = new DelayCallback() {
        @Override
        public void onDelay(long delayMillis) {
            sendEmptyMessageDelayed(5, delayMillis);
        }
    };

    /**
     * One fetch-and-apply round; it holds the handler's callback so that whatever delay it
     * computes is turned into the next message.
     */
    public static final class PriorityFetchTask implements Runnable {
        public Context context;
        public DelayCallback delayCallback;

        public PriorityFetchTask(Context context, DelayCallback delayCallback) {
            this.context = context;
            this.delayCallback = delayCallback;
        }

        @Override
        public final void run() {
            // Taken before any work, so every reported duration covers parameter building, the
            // request and, on success, applying the response.
            final long startTime = SystemClock.elapsedRealtime();
            try {
                String configVersion = AdConfigManager.getInstance(context).getAppLicense();
                // Base parameters are built around the license value from AdConfigManager; the
                // sid, res and pk pairs are appended to that list before encoding.
                List<NameValuePair> queryParams = BaseParamsBuilder.buildParams(context, configVersion);

                Set<Integer> ptSet = AdConfigManager.getInstance(context).pidSet;
                StringBuilder builder = new StringBuilder();
                // Ids are joined in the set's iteration order, e.g. {3, 7} gives "3,7," and the
                // trailing comma is cut below to "3,7"; an empty set yields an empty sid value.
                for (Integer key : ptSet) {
                    builder.append(key).append(",");
                }
                String sids = builder.toString();
                if (sids.length() > 0) {
                    sids = sids.substring(0, sids.length() - 1);
                }
                queryParams.add(new NameValuePair("sid", sids));
                queryParams.add(new NameValuePair("res", "1080*460,244*244,170*170,108*108"));
                // Sends the pk value that applyConfig stored from the previous successful
                // response.
                queryParams.add(new NameValuePair("pk", PrefsStore.getInstance(context).getDawnPk()));
                String query = UrlEncoder.buildQueryString(queryParams);
                URL requestUrl = new URL(getSrcPrioUrl() + query);

                // The final argument is the server timestamp that onSuccess stored last time, or 0
                // before any success.
                JsonFetcher.fetch(requestUrl, new JsonFetcher.ResponseHandler() {
                    @Override
                    public void onSuccess(int code, JsonFetcher.JsonResponse result) {
                        // The lastModified value is saved before the status code is checked, so it
                        // is updated on every success callback, including 304 and other non-200
                        // codes.
                        SharedPreferences.Editor timeEditor = PrefsStore.getInstance(context).getPrefs().edit();
                        timeEditor.putLong("ls_priotity_server", result.lastModified);
                        SharedPreferencesCompat.apply(timeEditor);

                        JSONObject responseJson = result.data;
                        try {
                            // A 200 with a body applies the config, and applyConfig schedules the
                            // next fetch itself from prioTime; a 304 only schedules a retry and
                            // returns without reporting; any other code, or a 200 without a body,
                            // reaches only the report below.
                            if (HttpURLConnection.HTTP_OK == code && null != responseJson) {
                                applyConfig(responseJson);
                            } else if (HttpURLConnection.HTTP_NOT_MODIFIED == code) {
                                scheduleRetry();
                                return;
                            }
                            BehaviorReporter.reportSourceCount(context, code, SystemClock.elapsedRealtime() - startTime);
                        } catch (JSONException e) {
                            // Parsing failures inside applyConfig land here and are reported with
                            // code -101; if applyConfig already called scheduleNext, this adds a
                            // second pending message, which handleMessage collapses.
                            scheduleRetry();
                            BehaviorReporter.reportSourceCount(context, -101, SystemClock.elapsedRealtime() - startTime);
                        }
                    }

                    @Override
                    public void onFailure(int reason) {
                        PrefsStore.getInstance(context).saveLsPriorityTime();
                        // The fetcher's reason code is reported as the result code, then a retry
                        // with the stored default delay is scheduled.
                        BehaviorReporter.reportSourceCount(context, reason, SystemClock.elapsedRealtime() - startTime);
                        scheduleRetry();
                    }
                }, PrefsStore.getInstance(context).getPrefs().getLong("ls_priotity_server", 0L));
            } catch (MalformedURLException e) {
                // A malformed URL, for instance after srcPrioUrl was set to bad text, is reported
                // as -102 and rescheduled with the default delay.
                BehaviorReporter.reportSourceCount(context, -102, SystemClock.elapsedRealtime() - startTime);
                scheduleNext(0);
            }
        }

        /**
         * Apply returned configration from server.
         *
         * @param json configuration from server
         * @throws JSONException if parsing failed
         */
        public void applyConfig(JSONObject json) throws JSONException {
            JSONObject dataObj;
            try {
                // The datas field is first treated as an encrypted string; if decryption or
                // parsing throws for any reason it is read as a plain object, and if that also
                // fails the JSONException goes to the caller, which retries and reports -101.
                dataObj = new JSONObject(AdUtils.decryptOnlineSt(json.getString("datas")));
            } catch (Exception e) {
                dataObj = json.getJSONObject("datas");
            }


            // set video source and update prority time and current prority list
            JSONArray list = dataObj.optJSONArray("list");
            // A missing list skips all per-source work; the global fields below are still applied.
            if (null != list) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject info = list.optJSONObject(i);
                    if (null != info) {
                        // A missing sid reads as 0, so its values are stored under keys ending in
                        // _0.
                        int sid = info.optInt("sid");
                        // 广告源
                        if (AdConfigManager.getInstance(context).videoPids.contains(sid)) {
                            // The whole entry, as JSON text, goes to the separate video_pref_def
                            // store only for sids listed as video sources; this happens before the
                            // weight check, so it is kept even when wt is absent.
                            context.getSharedPreferences("video_pref_def", Context.MODE_PRIVATE).edit().putString("key_vsdk_sid_" + sid, info.toString()).apply();
                        }
                        // 广告源权重
                        JSONObject weights = info.optJSONObject("wt");
                        // An entry without weights also skips its priority list below, because
                        // continue leaves the entry before that is read.
                        if (null == weights || weights.length() == 0) {
                            continue;
                        }
                        // Each weight defaults to 2000 when its key is absent and is stored under
                        // a fixed prefix plus the sid; e.g. wt {"download": 500} for sid 12 stores
                        // dawn_12 = 500 and 2000 under every other prefix for that sid.
                        int dlsWT = weights.optInt("download", 2000);
                        PrefsStore.getInstance(context).putIntValue("dawn_" + sid, dlsWT);
                        int fbWT = weights.optInt("facebook", 2000);
                        PrefsStore.getInstance(context).putIntValue("filbert_" + sid, fbWT);
                        int olWT = weights.optInt("online", 2000);
                        PrefsStore.getInstance(context).putIntValue("ol_" + sid, olWT);
                        int amWT = weights.optInt("admob", 2000);
                        PrefsStore.getInstance(context).putIntValue("almond_" + sid, amWT);
                        int dawnhWT = weights.optInt("dlh", 2000);
                        PrefsStore.getInstance(context).putIntValue("dawnh_" + sid, dawnhWT);
                        int amtoWT = weights.optInt("admob1", 2000);
                        PrefsStore.getInstance(context).putIntValue("almond1_" + sid, amtoWT);
                        int amBannerWT = weights.optInt("admobb", 2000);
                        PrefsStore.getInstance(context).putIntValue("almondb_" + sid, amBannerWT);
                        int adxbannerWT = weights.optInt("adxb50", 2000);
                        PrefsStore.getInstance(context).putIntValue("apricotb50_" + sid, adxbannerWT);
                        int avocwt = weights.optInt("avoc", 2000);
                        // Written straight through the preferences editor rather than putIntValue,
                        // with the same prefix-plus-sid key format.
                        PrefsStore.getInstance(context).getPrefs().edit().putInt("avoc_" + sid, avocwt).apply();

                        int fbtoWT = weights.optInt("facebook1", 2000);
                        PrefsStore.getInstance(context).putIntValue("filbert1_" + sid, fbtoWT);
                        int adxWT = weights.optInt("adx", 2000);
                        PrefsStore.getInstance(context).putIntValue("apricot_" + sid, adxWT);

                        int isamWT = weights.optInt("admobis", 2000);
                        PrefsStore.getInstance(context).putIntValue("almondis_" + sid, isamWT);

                        //mulis
                        int mulis = weights.optInt("mulis", 2000);
                        PrefsStore.getInstance(context).putIntValue("mulis_" + sid, mulis);

                        int isalWT = weights.optInt("alis", 2000);
                        // This weight and the isis one go through dedicated PrefsStore methods
                        // that take the sid, so their key format is set there.
                        PrefsStore.getInstance(context).saveAppleIs(sid, isalWT);
                        //applovin
                        int applovin = weights.optInt("applovin", 2000);
                        PrefsStore.getInstance(context).putIntValue("applovin_" + sid, applovin);

                        int isisWT = weights.optInt("isis", 2000);
                        PrefsStore.getInstance(context).saveLemonis(sid, isisWT);

                        int isogWT = weights.optInt("ogury", 2000);
                        PrefsStore.getInstance(context).putIntValue("og_" + sid, isogWT);
                        int isfbWT = weights.optInt("fbis", 2000);
                        PrefsStore.getInstance(context).putIntValue("filbertis_" + sid, isfbWT);
                        int isdaWT = weights.optInt("adxis", 2000);
                        PrefsStore.getInstance(context).putIntValue("apricotis_" + sid, isdaWT);
                        int isuyWT = weights.optInt("unityis", 2000);
                        PrefsStore.getInstance(context).putIntValue("unityis_" + sid, isuyWT);
                        int isvgWT = weights.optInt("vungleis", 2000);
                        PrefsStore.getInstance(context).putIntValue("vungleis_" + sid, isvgWT);

                        JSONArray priority = info.optJSONArray("priority");
                        // An empty or missing priority array leaves the stored priority for this
                        // sid unchanged.
                        if (null != priority && priority.length() > 0) {
                            StringBuilder priStr = new StringBuilder();
                            for (int j = 0; j < priority.length(); j++) {
                                // Each element is written in its string form followed by '#'; e.g.
                                // [3, 1, 5] gives "3#1#5#", trimmed to "3#1#5" for storage and
                                // split back into {"3", "1", "5"} for the controller.
                                priStr.append(priority.get(j)).append("#");
                            }
                            String record = priStr.toString();
                            PrefsStore.getInstance(context).savePriority(sid, record.substring(0, record.length() - 1));
                            PullRequestController.getInstance(context).updatePriorityChange(sid,
                                    record.substring(0, record.length() - 1).split("#"));
                        }
                    }
                }
            }
            // log interval
            int logPt = dataObj.optInt("logPriority", 3);
            // logPriority defaults to 3 and is written to the main store here and to the video
            // store below.
            SharedPreferences.Editor editor = PrefsStore.getInstance(context).getPrefs().edit();
            editor.putInt("log_priotity", logPt);
            SharedPreferencesCompat.apply(editor);
            // also hand the log priority to the video sdk preferences
            try {
                // Any failure writing the video store is swallowed so the rest of the config is
                // still applied.
                context.getSharedPreferences("video_pref_def", Context.MODE_PRIVATE).edit().putInt("key_vsdk_log_pt", logPt).apply();
            } catch (Exception e) {
            }

            // Reached only after the list and log values are stored; onFailure makes the same
            // call.
            PrefsStore.getInstance(context).saveLsPriorityTime();
            int fbrequestcount = dataObj.optInt("fbct", 0);
            // Request counts are stored only when positive, so 0 or a missing key keeps the
            // previous value.
            if (fbrequestcount > 0) {
                PrefsStore.getInstance(context).putIntValue("key_filbert_ct", fbrequestcount);
            }
            int applovinrequestcount = dataObj.optInt("applovinct", 0);
            if (applovinrequestcount > 0) {
                PrefsStore.getInstance(context).putIntValue("key_applovin_ct", applovinrequestcount);
            }


            // next schedule time of next media source priority fetch task
            int priorityTime = dataObj.optInt("prioTime");
            // prioTime is in minutes; scheduling happens here, before the remaining fields, so a
            // JSONException from later parsing still leaves this fetch scheduled alongside the
            // caller's retry.
            scheduleNext(priorityTime);
            // Stored for the pk parameter of the next request.
            PrefsStore.getInstance(context).saveDawnPk(dataObj.optString("pk"));

            //put location value
            String location = dataObj.optString("location");
            PrefsStore locationStore = PrefsStore.getInstance(context);
            // An empty or missing location keeps the earlier stored value.
            if (!TextUtils.isEmpty(location)) {
                SharedPreferences.Editor locationEditor = locationStore.getPrefs().edit();
                locationEditor.putString("k_location", location);
                locationEditor.apply();
            }

            // Both flags default to true when missing; any positive number is true and 0 or a
            // negative number is false.
            boolean isSus = dataObj.optInt("isSus", 1) > 0;
            PrefsStore.getInstance(context).putBooleanValue("k_isSus", isSus);
            boolean itwd = dataObj.optInt("itwd", 1) > 0;
            PrefsStore.getInstance(context).putBooleanValue("itwd", itwd);

            JSONArray brsArray = dataObj.optJSONArray("priorityBrowsers");
            // Stored as the array's JSON text, and only when the array has at least one item.
            if (null != brsArray && brsArray.length() > 0) {
                PrefsStore browserStore = PrefsStore.getInstance(context);
                String browsers = brsArray.toString();
                SharedPreferences.Editor browserEditor = browserStore.getPrefs().edit();
                browserEditor.putString("key_priority_browsers", browsers);
                SharedPreferencesCompat.apply(browserEditor);
            }

            JSONObject pInfo = dataObj.optJSONObject("pInfo");
            // Without pInfo none of these keys is written; with it, fbfi and fbc fall back to an
            // empty string and 0 when absent, and the three switches fall back to on.
            if (null != pInfo) {
                String fbfi = pInfo.optString("fbfi");
                PrefsStore.getInstance(context).putStringValue("key_fbfi", fbfi);
                int fbcount = pInfo.optInt("fbc");
                PrefsStore.getInstance(context).putIntValue("fbc", fbcount);

                int itwdp = pInfo.optInt("itwdp", 1);
                PrefsStore.getInstance(context).putBooleanValue("itwdp", itwdp > 0);

                int analysis_switch = pInfo.optInt("analysisSwitch", 1);
                PrefsStore.getInstance(context).putIntValue("analysis_switch", analysis_switch);

                int gpSwitch = pInfo.optInt("gpSwitch", 1);
                PrefsStore.getInstance(context).putIntValue("gp_dir_switch", gpSwitch);
            }

            //game
            String gSwitch = dataObj.optString("gSwitch");
            // gSwitch carries a JSON object encoded as a string; text that is not a valid object
            // throws JSONException, which the caller handles as a parse failure.
            if (!TextUtils.isEmpty(gSwitch)) {
                JSONObject gameConfig = new JSONObject(gSwitch);
                // call_limit defaults to 0 when absent and is written whenever gSwitch is present.
                int maxRequestCount = gameConfig.optInt("call_limit", 0);
                PrefsStore.getInstance(context).putIntValue("game_sf_limit", maxRequestCount);
                JSONArray idConfig = gameConfig.optJSONArray("id_config");
                if (null != idConfig && idConfig.length() > 0) {
                    int cur_id = 0;
                    for (int id = 0, len = idConfig.length(); id < len; id++) {
                        // getJSONObject throws if an entry is not an object, ending the apply at
                        // that point; each valid entry stores its limit text under call_limit_
                        // plus its sid.
                        JSONObject obj = idConfig.getJSONObject(id);
                        cur_id = obj.optInt("sid");
                        String sidConfig = obj.optString("limit");
                        PrefsStore.getInstance(context).putStringValue(
                                "call_limit_" + cur_id, sidConfig);
                    }
                }

                // The ad, rainbow and idle configs are both stored and passed to SettingsPusher,
                // while the oc, rate and banner configs are only stored.
                JSONObject adconfig = gameConfig.optJSONObject("ad_config");
                if (null != adconfig && adconfig.length() > 0) {
                    String configString = adconfig.toString();
                    PrefsStore.getInstance(context).putStringValue("sf_config", configString);
                    SettingsPusher.getInstance().updateAdConfig(configString);
                }

                JSONObject oc = gameConfig.optJSONObject("oc");
                if (null != oc && oc.length() > 0) {
                    PrefsStore.getInstance(context).putStringValue("op_switch", oc.toString());
                }

                //rate
                JSONObject rateObj = gameConfig.optJSONObject("rater_config");
                if (null != rateObj && rateObj.length() > 0) {
                    String configString = rateObj.toString();
                    PrefsStore.getInstance(context).putStringValue("rate_config", configString);
                }
                //admob banner
                JSONObject bannerObj = gameConfig.optJSONObject("admobb_config");
                if (null != bannerObj && bannerObj.length() > 0) {
                    String configString = bannerObj.toString();
                    PrefsStore.getInstance(context).putStringValue("almondb_config", configString);
                }

                JSONObject admobisObj = gameConfig.optJSONObject("admobis_config");
                if (null != admobisObj && admobisObj.length() > 0) {
                    String configString = admobisObj.toString();
                    PrefsStore.getInstance(context).putStringValue("admobis_config", configString);
                    boolean flag = PrefsStore.getInstance(context).getBooleanValue("org_user", true);
                    int switchCode = admobisObj.optInt("switch");
                    // Switch 1 turns the loop on only when org_user is true, 2 only when it is
                    // false, and 3 always; any other value turns it off. org_user defaults to
                    // true, so with nothing stored switch 1 gives true and switch 2 gives false.
                    if ((switchCode == 1 && flag) || (switchCode == 2 && !flag) || switchCode == 3) {
                        PrefsStore.getInstance(context).putBooleanValue("admobis_loop_switch", true);
                    } else {
                        PrefsStore.getInstance(context).putBooleanValue("admobis_loop_switch", false);
                    }
                }
                JSONObject adxisObj = gameConfig.optJSONObject("adxis_config");
                if (null != adxisObj && adxisObj.length() > 0) {
                    String configString = adxisObj.toString();
                    PrefsStore.getInstance(context).putStringValue("adxis_config", configString);
                    boolean flag = PrefsStore.getInstance(context).getBooleanValue("org_user", true);
                    int switchCode = adxisObj.optInt("switch");
                    // Same switch rule as the admobis block, applied to adxis_loop_switch.
                    if ((switchCode == 1 && flag) || (switchCode == 2 && !flag) || switchCode == 3) {
                        PrefsStore.getInstance(context).putBooleanValue("adxis_loop_switch", true);
                    } else {
                        PrefsStore.getInstance(context).putBooleanValue("adxis_loop_switch", false);
                    }
                }

                //gift config
                JSONObject giftObj = gameConfig.optJSONObject("gift_config");
                if (null != giftObj && giftObj.length() > 0) {
                    String configString = giftObj.toString();
                    PrefsStore.getInstance(context).putStringValue("gift_config", configString);
                    // The event is dispatched only after the gift config is stored, and only when
                    // the object is non-empty.
                    EventBus.instance.dispatch(65284, "gift.config_suc");
                }

                String rainbow_config = gameConfig.optString("rainbow_config");
                if (!TextUtils.isEmpty(rainbow_config)) {
                    PrefsStore.getInstance(context).putStringValue("rainbow_config", rainbow_config);
                    SettingsPusher.getInstance().updateRainbowConfig(rainbow_config);
                }

                String idle_config = gameConfig.optString("idle");
                if (!TextUtils.isEmpty(idle_config)) {
                    PrefsStore.getInstance(context).putStringValue("idle_config", idle_config);
                    SettingsPusher.getInstance().updateIdleConfig(idle_config);
                }

                JSONObject dlConfig = gameConfig.optJSONObject("dl_config");
                if (null != dlConfig && dlConfig.length() > 0) {
                    JSONObject isObj = dlConfig.optJSONObject("is");
                    if (null != isObj) {
                        int isSid = isObj.optInt("sid");
                        // A sid of 0 or a missing sid keeps the previously stored one, while the
                        // other four values are always written and fall back to 0 when absent.
                        if (isSid != 0) {
                            DlConfigStore.putInt(context, "pid_dl_is", isSid);
                        }
                        DlConfigStore.putInt(context, "key_dl_is_new_user", isObj.optInt("new"));
                        DlConfigStore.putInt(context, "key_dl_is_switch", isObj.optInt("switch"));
                        DlConfigStore.putInt(context, "key_dl_is_time_interval", isObj.optInt("interval"));
                        DlConfigStore.putInt(context, "key_dl_is_show_total", isObj.optInt("show_times"));
                    }
                    JSONObject videoObj = dlConfig.optJSONObject("video");
                    if (null != videoObj) {
                        int videoSid = videoObj.optInt("sid");
                        if (videoSid != 0) {
                            // Same rule as the is block: only a nonzero sid replaces the stored
                            // one.
                            DlConfigStore.putInt(context, "pid_dl_vd", videoSid);
                        }
                        DlConfigStore.putInt(context, "key_dl_vd_new_user", videoObj.optInt("new"));
                        DlConfigStore.putInt(context, "key_dl_vd_switch", videoObj.optInt("switch"));
                        DlConfigStore.putInt(context, "key_dl_vd_time_interval", videoObj.optInt("interval"));
                        DlConfigStore.putInt(context, "key_dl_vd_show_total", videoObj.optInt("show_times"));
                    }
                    JSONObject isNoObj = dlConfig.optJSONObject("is_no");
                    // The is_no block has no sid and writes its four values under their own _no
                    // keys.
                    if (null != isNoObj) {
                        DlConfigStore.putInt(context, "key_dl_is_new_no", isNoObj.optInt("new"));
                        DlConfigStore.putInt(context, "key_dl_is_switch_no", isNoObj.optInt("switch"));
                        DlConfigStore.putInt(context, "key_dl_is_interval_no", isNoObj.optInt("interval"));
                        DlConfigStore.putInt(context, "key_dl_is_s_total_no", isNoObj.optInt("show_times"));
                    }
                }
            }
        }

        /**
         * Schedule next media source priority fetch task
         *
         * @param priorityTime schedule time specified by server
         */
        public final void scheduleNext(int priorityTime) {
            long delay;
            // Values under 30, including 0 from a missing prioTime and from the retry path, use
            // the stored delay from getPriorityTime; 30 or more is taken as minutes, e.g. 45 gives
            // 45 * 60 * 1000 = 2,700,000 ms and 45 is saved for later fallbacks.
            if (priorityTime < 30) {
                delay = PrefsStore.getInstance(context).getPriorityTime();
            } else {
                // The product is computed in int, so it stays exact only up to 35791 minutes.
                delay = priorityTime * 60 * 1000;
                PrefsStore.getInstance(context).savePriorityTime(priorityTime);
            }
            delayCallback.onDelay(delay);
        }

        /**
         * An {@link #scheduleNext(int)} call with default schedule time, used after a failed,
         * unparsable or not-modified request.
         */
        public void scheduleRetry() {
            scheduleNext(0);
        }
    }

    /**
     * Receives the next delay in milliseconds; the handler's implementation turns it into a
     * delayed what-5 message.
     */
    public interface DelayCallback {
        void onDelay(long delayMillis);
    }
}
