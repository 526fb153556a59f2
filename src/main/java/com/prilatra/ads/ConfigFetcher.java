/*
 * Fetches slot configuration from a server on a repeating schedule and stores each slot's entry in
 * preferences. Message 9 on this handler starts a ConfigFetchTask and schedules the next message
 * 9. The task builds a query from the data source's parameters plus the active slot ids and
 * fetches JSON, passing the last saved server time. On a 200 response it writes every list entry
 * under a per-slot key, dispatches event 9 and records the client time. Successful responses, JSON
 * errors, failures and a malformed URL are each logged with a code and the elapsed time.
 */
package com.prilatra.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigFetcher extends Handler {

    public static final String TAG = ConfigFetcher.class.getSimpleName();
    public Context context;
    /**
     * Ends in '?', so the encoded query string is appended directly; resetConfigUrl restores this
     * value after it is changed.
     */
    public static String CONFIG_URL = "https://config.example/nova/slot/fetchConfig?";


    public ConfigFetcher(Context context, Looper looper) {

        super(looper);
        this.context = context;
    }


    public static String getTag() {
        return TAG;
    }


    public static void resetConfigUrl() {
        CONFIG_URL = "https://config.example/nova/slot/fetchConfig?";
    }


    public static final String LOG_TAG = ConfigFetcher.class.getSimpleName();


    public static String getConfigUrl() {
        return CONFIG_URL;
    }

    @Override
    public void handleMessage(Message msg) {


        // Each 9 message starts one fetch and schedules the next one 8 * 3600 * 1000 = 28,800,000
        // ms, which is eight hours, later.
        if (9 == msg.what) {
            // Pending 9 messages are dropped first, so repeated triggers collapse into a single
            // schedule.
            removeMessages(9);
            ConfigFetchTask task = new ConfigFetchTask(context);
            // On the main looper the network task goes to TaskExecutor; otherwise it is posted to
            // this handler's own looper and runs there after this message.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                TaskExecutor.getInstance().execute(task);
            } else {
                post(task);
            }


            // 28800000


            sendEmptyMessageDelayed(9, 8 * 3600 * 1000L);
        }



        super.handleMessage(msg);
    }

    /**
     * A non-static inner class, so run() can call the enclosing handler's sendEmptyMessageDelayed
     * to retry.
     */
    public final class ConfigFetchTask implements Runnable {

        public Context context;

        public ConfigFetchTask(Context ctx) {
            context = ctx;
        }


        public static Context getContext(ConfigFetchTask task) {
            return task.context;
        }


        @Override
        public final void run() {
            // Taken before any work, so each logged duration covers query building plus the
            // network round trip.
            final long startTimeMs = SystemClock.elapsedRealtime();


            try {
                List<NameValuePair> ls = VideoSdkGlobals.dataSource.getAdInfos();
                // Without data-source parameters no request is made and message 9 is resent after
                // 1.2 s; handling it removes the pending eight-hour message and schedules a new
                // one.
                if (ls == null) {
                    sendEmptyMessageDelayed(9, 1200L);
                    return;
                }


                // A new list, so the extra sid and res parameters are not added to the list
                // returned by the data source.
                List<NameValuePair> pms = new ArrayList<>();

                pms.addAll(ls);

                HashSet<Integer> sids = VideoSdkGlobals.activePids;

                StringBuilder sidVal = new StringBuilder();
                // Joins ids with commas in set iteration order; for example, ids 3 and 7 give
                // "3,7," before the trim below.
                for (Integer id : sids) {
                    sidVal.append(id);
                    sidVal.append(",");
                }
                String str = sidVal.toString();
                // Drops the trailing comma: "5," has length 2 and becomes "5", while an empty set
                // leaves "" unchanged.
                if (str.length() > 1) str = str.substring(0, str.length() - 1);

                pms.add(new NameValuePair("sid", str));

                pms.add(new NameValuePair("res", "1080*460,244*244,170*170,108*108"));

                String configQuery = UrlEncoder.buildQueryString(pms);

                // A bad base URL throws MalformedURLException here, which is logged below with
                // code -102.
                final URL url = new URL(getConfigUrl() + configQuery);
                getTag();


                // The last saved server time is sent with the request, and a 304 reply is treated
                // below as nothing new.
                JsonFetcher.fetch(url, new JsonFetcher.ResponseHandler() {

                    @Override
                    public void onSuccess(int code, JsonFetcher.JsonResponse resp) {


                        // The server time is saved before the body is checked, so it is updated
                        // even when the body is null.
                        long gmtTime = resp.lastModified;
                        Prefs.putLongPref("ls_video_server", gmtTime);

                        final JSONObject jsonObject = resp.data;
                        getTag();
                        // A null body ends the callback here and nothing is logged.
                        if (jsonObject == null) {
                            return;
                        }

                        try {
                            // Only a 200 response saves configs, and a 304 returns without
                            // logging. Any other code falls through and is logged with that code.
                            if (200 == code && jsonObject != null) {
                                saveConfigs(jsonObject);
                            } else if (304 == code) {
                                return;
                            }


                            long duration = SystemClock.elapsedRealtime() - startTimeMs;
                            AdEventLogger.logVideoCacheEvent(getContext(ConfigFetchTask.this), code, duration);

                        } catch (JSONException e) {

                            // A config body that does not match the expected JSON shape is logged
                            // as -101.
                            long duration = SystemClock.elapsedRealtime() - startTimeMs;
                            AdEventLogger.logVideoCacheEvent(getContext(ConfigFetchTask.this),
                                    -101, duration);
                            return;
                        }
                    }

                    @Override
                    public void onFailure(int rc) {
                        long gmtTime = Prefs.getLongPref("ls_video_server");
                        // On failure the saved server time stays, so the next request still asks
                        // for anything newer than the last config received.
                        Prefs.putLongPref("ls_video_server", gmtTime);

                        long duration = SystemClock.elapsedRealtime() - startTimeMs;
                        // A failure is logged with the code that JsonFetcher passes in.
                        AdEventLogger.logVideoCacheEvent(getContext(ConfigFetchTask.this), rc, duration);

                    }
                }, Prefs.getLongPref("ls_video_server"));



            } catch (MalformedURLException e4) {

                long duration = SystemClock.elapsedRealtime() - startTimeMs;
                AdEventLogger.logVideoCacheEvent(context, -102, duration);

            }



        }


        /**
         * save each sid's config when succeeded
         * <p>
         * 这里是开发者配置，也就是从服务器获取相关的配置，然后缓存到本地
         *
         * @param body
         */
        public static void saveConfigs(JSONObject body) throws JSONException {
            // Expects the body to hold datas.list. If either key is absent, JSONException is
            // thrown before anything is saved, and run() logs it as -101.
            JSONObject data = body.getJSONObject("datas");

            JSONArray list;
            JSONObject valObj;
            int sid;
            String val;
            list = data.getJSONArray("list");
            getTag();
            for (int i = 0; i < list.length(); i++) {
                valObj = list.optJSONObject(i);
                // Entries that are not objects are skipped. An entry without a sid gets optInt's
                // default 0 and is stored as video_config_0.
                if (valObj == null) continue;
                sid = valObj.optInt("sid");
                val = valObj.toString();
                // The whole entry is stored as JSON text; VideoConfig.loadFromStorage reads it
                // back by slot id.
                Prefs.putStringPref("video_config_" + String.valueOf(sid), val);

            }


            // 通知配置已更新
            EventCenter.instance.dispatch(9, null, null);

            VideoSdkGlobals.recordVideoClientTime();
        }


    }


}
