/*
 * Holds one process-wide ad configuration. loadConfig walks a JSON object section by section: the
 * arrays "weather", "list", "native", "offerwall", "ducaller" and "video", then single-placement
 * objects such as "exit_ad", "idle" or "splash_ad". It files each placement's network ids into
 * maps keyed by the placement id. Most sections also feed pidSet, adTypes or defaultPriorities,
 * and several save values through PrefsStore or DlConfigStore. The load* helpers share one
 * pattern: read an array under a fixed key, drop empty strings, and store the list only if
 * something remains. The placement getters read those maps and return null for placements never
 * stored.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigManager {
    /**
     * Created lazily by getInstance under the class lock; later callers all get this same object.
     */
    public static AdConfigManager instance;
    public Context context;
    public final Object lock = new Object();
    /**
     * Set by loadConfig from "ga_k" only while empty. The first non-empty value loaded is
     * therefore kept across later loads.
     */
    public String gaKey;
    /**
     * Set by loadConfig from "ga_s" only while empty, following the same first-wins rule as gaKey.
     */
    public String gaSecret;
    /**
     * Filled either by getAppLicense from the manifest meta-data or by loadConfig from
     * "app_license". loadConfig does this only when the field is still empty.
     */
    public String appLicense;
    /**
     * Priority string per placement, read from "defPri". A later section naming the same placement
     * overwrites it. The default depends on the section: "facebook#online#download" for weather
     * entries and "facebook#download" for list and native entries.
     */
    public SparseArray<String> defaultPriorities = new SparseArray<String>();
    /**
     * Placement ids collected while parsing, wrapped in a synchronized set so single adds and
     * lookups from different threads are serialized. Most sections only add positive ids.
     */
    public Set<Integer> pidSet = Collections.synchronizedSet(new HashSet<Integer>());
    public Map<Integer, List<String>> fbIds;
    public Map<Integer, List<String>> ambIds;
    public Map<Integer, String> amIds;
    public Map<Integer, String> am1Ids;
    /**
     * Ad type per placement. Defaults are 0 for "native", 3 for "video" and "notification_ad", and
     * 2 for "notify_id", "idle" and "splash_ad". The last section parsed for a pid wins.
     */
    public Map<Integer, Integer> adTypes;
    public Map<Integer, String> offerwallIds;
    public Map<Integer, List<String>> adxb50Ids;
    /**
     * Per placement, five fixed keys copied from "taboola_info". optString turns any absent field
     * into an empty string rather than leaving the key out.
     */
    public Map<Integer, Map<String, String>> taboolaInfo;
    public Map<Integer, List<String>> fb1Ids;
    /**
     * Raw "fbids" value from the "list" section, kept as one string per placement rather than
     * split into a list.
     */
    public Map<Integer, String> fbIdStrings;
    /**
     * Placements declared in the "video" section. They also appear in pidSet and adTypes.
     */
    public HashSet<Integer> videoPids;
    public Map<Integer, List<String>> unityIsIds;
    public Map<Integer, List<String>> vungleIsIds;
    public Map<Integer, List<String>> isisIds;
    public Map<Integer, List<String>> fbisIds;
    public Map<Integer, List<String>> alIds;
    public Map<Integer, String> applovinIds;
    public Map<Integer, String> adxIds;
    public Map<Integer, List<String>> amisIds;
    public Map<Integer, List<String>> mulisIds;
    public Map<Integer, List<String>> adxIsIds;

    /**
     * Only allocates empty containers; nothing is parsed until loadConfig runs. The context is
     * stored as given, and getInstance passes the application context.
     */
    public AdConfigManager(Context context) {
        this.context = context;
        amIds = new HashMap<Integer, String>();
        am1Ids = new HashMap<Integer, String>();
        fbIds = new HashMap<Integer, List<String>>();
        ambIds = new HashMap<Integer, List<String>>();
        adxb50Ids = new HashMap<Integer, List<String>>();
        taboolaInfo = new HashMap<Integer, Map<String, String>>();
        new HashMap<Integer, String>();
        fbIdStrings = new HashMap<Integer, String>();
        amisIds = new HashMap<Integer, List<String>>();
        mulisIds = new HashMap<Integer, List<String>>();
        unityIsIds = new HashMap<Integer, List<String>>();
        vungleIsIds = new HashMap<Integer, List<String>>();
        isisIds = new HashMap<Integer, List<String>>();
        alIds = new HashMap<Integer, List<String>>();
        fbIdStrings = new HashMap<Integer, String>();
        offerwallIds = new HashMap<Integer, String>();
        new HashMap<Integer, String>();
        fb1Ids = new HashMap<Integer, List<String>>();
        adxIds = new HashMap<Integer, String>();
        applovinIds = new HashMap<Integer, String>();
        fbisIds = new HashMap<Integer, List<String>>();
        videoPids = new HashSet<Integer>();
        adTypes = new HashMap<Integer, Integer>();
        adxIsIds = new HashMap<Integer, List<String>>();
    }

    /**
     * Synchronized, so concurrent first calls still build a single instance. Once it exists, the
     * context argument of later calls is ignored.
     */
    public static synchronized AdConfigManager getInstance(Context context) {
        if (null == instance) {
            instance = new AdConfigManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Reads the manifest only while the field is null. If the manifest has no license, the field
     * stays null and the manifest is read again on the next call. A value already set by
     * loadConfig, even an empty one, is returned without looking at the manifest.
     */
    public final String getAppLicense() {
        if (appLicense == null) {
            synchronized (AdConfigManager.class) {
                appLicense = readLicenseFromManifest();
                TextUtils.isEmpty(appLicense);
            }
        }
        return appLicense;
    }

    public final String getFbIdString(int placementId) {
        return fbIdStrings.get(placementId);
    }

    /**
     * Parses the remote ad configuration and stores the ids of every ad network per placement.
     */
    public final void loadConfig(JSONObject configuration) throws JSONException {
        // Fills each field only while it is empty, so a manifest license or a value from an
        // earlier load survives. optString returns an empty string for an absent key, which leaves
        // the field empty and open to the next load.
        if (TextUtils.isEmpty(appLicense)) {
            appLicense = configuration.optString("app_license");
        }
        if (TextUtils.isEmpty(gaKey)) {
            gaKey = configuration.optString("ga_k");
        }
        if (TextUtils.isEmpty(gaSecret)) {
            gaSecret = configuration.optString("ga_s");
        }
        // The key is saved through PrefsStore only when non-empty, so a configuration without it
        // never overwrites a stored value. The "ut_gid" block below follows the same rule.
        String appKey = configuration.optString("ironsource_appkey");
        if (!TextUtils.isEmpty(appKey)) {
            PrefsStore.getInstance(context).saveBid(appKey);
        }
        String gid = configuration.optString("ut_gid");
        if (!TextUtils.isEmpty(gid)) {
            PrefsStore.getInstance(context).saveGid(gid);
        }
        // Each weather entry adds its pid to pidSet when positive. Its non-empty fbids replace the
        // pid's list and are persisted. Example: {"pid":5,"fbids":["a",""]} stores [a] for
        // placement 5 and sets its priority to "facebook#online#download".
        JSONArray weatherAdInfo = configuration.optJSONArray("weather");
        if (weatherAdInfo != null) {
            int length = weatherAdInfo.length();
            for (int i = 0; i < length; i++) {
                JSONObject json = weatherAdInfo.getJSONObject(i);
                int placementId = json.optInt("pid");
                if (!pidSet.contains(placementId) && placementId > 0) {
                    pidSet.add(placementId);
                }
                List<String> fbIdList = new ArrayList<String>();
                JSONArray fbIdsJsonArray = json.optJSONArray("fbids");
                if (fbIdsJsonArray != null && fbIdsJsonArray.length() > 0) {
                    int size = fbIdsJsonArray.length();
                    for (int index = 0; index < size; index++) {
                        String fbId = fbIdsJsonArray.optString(index);
                        if (!TextUtils.isEmpty(fbId)) {
                            fbIdList.add(fbId);
                        }
                    }
                }
                // An absent array, or one holding only empty strings, leaves any earlier list for
                // this pid in place.
                if (fbIdList.size() > 0) {
                    fbIds.put(placementId, fbIdList);
                    PrefsStore.getInstance(context)
                            .saveFilbertIds(placementId, fbIdList);
                }
                String defaultPriority = json.optString("defPri", "facebook#online#download");
                defaultPriorities.put(placementId, defaultPriority);
            }
        }

        // List entries read "pid" with getInt. An entry without a pid therefore throws
        // JSONException, which ends loadConfig and leaves every later section unparsed.
        JSONArray jsonArray = configuration.optJSONArray("list");
        if (jsonArray != null) {
            int length = jsonArray.length();
            if (fbIdStrings == null) {
                fbIdStrings = new HashMap<Integer, String>(length);
            }
            for (int i = 0; i < length; i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                int placementId = json.getInt("pid");
                // Stored even when empty, replacing an earlier string for the same pid.
                String fbIdString = json.optString("fbids");
                fbIdStrings.put(placementId, fbIdString);

                String defaultPriority = json.optString("defPri", "facebook#download");
                defaultPriorities.put(placementId, defaultPriority);
                addPid(placementId);
            }
        }

        // The exit ad is a single object, not an array. A missing or non-positive pid skips it
        // entirely, including its amid and the "more_game_id" preference.
        JSONObject exitAdJson = configuration.optJSONObject("exit_ad");
        if (exitAdJson != null) {
            int pid = exitAdJson.optInt("pid");
            if (pid > 0) {
                pidSet.add(pid);
                loadAmId(exitAdJson, pid);
                PrefsStore.getInstance(context).putIntValue("more_game_id", pid);
            }
        }

        // Native entries carry the widest set of networks. Each id family is read independently,
        // so a placement may end up with any mix of them.
        JSONArray nativeAdInfo = configuration.optJSONArray("native");
        if (nativeAdInfo != null) {
            int length = nativeAdInfo.length();
            for (int i = 0; i < length; i++) {
                JSONObject json = nativeAdInfo.getJSONObject(i);
                int placementId = json.optInt("pid");
                addPid(placementId);

                // ad_type defaults to 0 here and is always written, replacing any value an earlier
                // section set for this pid.
                int adType = json.optInt("ad_type", 0);
                adTypes.put(placementId, adType);

                List<String> fbIdList = new ArrayList<String>();
                JSONArray fbIdsJsonArray = json.optJSONArray("fbids");
                // Here a non-empty array is stored even if every element was empty. For example,
                // ["",""] puts an empty list for the pid, replacing an earlier one.
                if (fbIdsJsonArray != null && fbIdsJsonArray.length() > 0) {
                    int size = fbIdsJsonArray.length();
                    for (int index = 0; index < size; index++) {
                        String fbId = fbIdsJsonArray.optString(index);
                        if (!TextUtils.isEmpty(fbId)) {
                            fbIdList.add(fbId);
                        }
                    }
                    fbIds.put(placementId, fbIdList);
                    PrefsStore.getInstance(context)
                            .saveFilbertIds(placementId, fbIdList);
                }

                // Single-string ids such as adxid and applovinid are stored only when non-empty.
                // An absent key keeps the previous value.
                String adxId = json.optString("adxid");
                if (!TextUtils.isEmpty(adxId)) {
                    adxIds.put(placementId, adxId);
                }

                String applovinId = json.optString("applovinid");
                if (!TextUtils.isEmpty(applovinId)) {
                    applovinIds.put(placementId, applovinId);
                }

                // Each helper reads its own array key. It leaves its map untouched when the array
                // is missing or contains only empty strings.
                loadAmisIds(json, placementId);
                loadMulisIds(json, placementId);
                loadUnityIsIds(json, placementId);
                loadVungleIsIds(json, placementId);
                loadIsIds(json, placementId);
                loadAlIds(json, placementId);
                loadAdxIsIds(json, placementId);

                // Same filtering as loadFbIsIds, applied inline to the "fbisids" key.
                JSONArray fbisIdsJsonArray = json.optJSONArray("fbisids");
                List<String> fbisIdList = new ArrayList<String>();
                if (fbisIdsJsonArray != null && fbisIdsJsonArray.length() > 0) {
                    int size = fbisIdsJsonArray.length();
                    for (int index = 0; index < size; index++) {
                        String fbisId = fbisIdsJsonArray.optString(index);
                        if (!TextUtils.isEmpty(fbisId)) {
                            fbisIdList.add(fbisId);
                        }
                    }
                }
                if (fbisIdList.size() > 0) {
                    fbisIds.put(placementId, fbisIdList);
                }

                // Overwrites any priority the weather or list sections set for the same pid.
                String defaultPriority = json.optString("defPri", "facebook#download");
                defaultPriorities.put(placementId, defaultPriority);

                loadAmId(json, placementId);

                String am1Id = json.optString("am1id");
                if (!TextUtils.isEmpty(am1Id)) {
                    am1Ids.put(placementId, am1Id);
                }

                // Non-empty "ambids" strings replace the pid's list. As with the other arrays,
                // nothing is stored when none remain.
                JSONArray ambIdsJsonArray = json.optJSONArray("ambids");
                List<String> ambIdList = new ArrayList<String>();
                if (ambIdsJsonArray != null && ambIdsJsonArray.length() > 0) {
                    int size = ambIdsJsonArray.length();
                    for (int index = 0; index < size; index++) {
                        String ambId = ambIdsJsonArray.optString(index);
                        if (!TextUtils.isEmpty(ambId)) {
                            ambIdList.add(ambId);
                        }
                    }
                }
                if (ambIdList.size() > 0) {
                    ambIds.put(placementId, ambIdList);
                }

                JSONArray adxb50Array = json.optJSONArray("adxb50ids");
                List<String> adxb50List = new ArrayList<String>();
                if (adxb50Array != null && adxb50Array.length() > 0) {
                    int size = adxb50Array.length();
                    for (int index = 0; index < size; index++) {
                        String adxId50 = adxb50Array.optString(index);
                        if (!TextUtils.isEmpty(adxId50)) {
                            adxb50List.add(adxId50);
                        }
                    }
                }
                if (adxb50List.size() > 0) {
                    adxb50Ids.put(placementId, adxb50List);
                }

                // Stored whenever the object is present, even if all five fields are empty.
                JSONObject taboola = json.optJSONObject("taboola_info");
                if (taboola != null) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("publisher", taboola.optString("publisher"));
                    map.put("pageType", taboola.optString("pageType"));
                    map.put("mode", taboola.optString("mode"));
                    map.put("placement", taboola.optString("placement"));
                    map.put("pageUrl", taboola.optString("pageUrl"));

                    taboolaInfo.put(placementId, map);
                }

                // Non-empty "fb1ids" replace the pid's list and are also persisted through
                // saveFilbert1Ids.
                List<String> fb1IdList = new ArrayList<String>();
                JSONArray fb1IdsJsonArray = json.optJSONArray("fb1ids");
                if (fb1IdsJsonArray != null && fb1IdsJsonArray.length() > 0) {
                    int size = fb1IdsJsonArray.length();
                    for (int index = 0; index < size; index++) {
                        String fb1Id = fb1IdsJsonArray.optString(index);
                        if (!TextUtils.isEmpty(fb1Id)) {
                            fb1IdList.add(fb1Id);
                        }
                    }
                }

                if (fb1IdList.size() > 0) {
                    fb1Ids.put(placementId, fb1IdList);
                    PrefsStore.getInstance(context)
                            .saveFilbert1Ids(placementId, fb1IdList);
                }
            }
        }

        // Offerwall entries keep "fbids" as one string, stored even when empty. addPid skips
        // non-positive ids, but the string is still mapped under that pid, e.g. 0 when "pid" is
        // absent.
        JSONArray offerwallInfo = configuration.optJSONArray("offerwall");
        if (offerwallInfo != null) {
            int length = offerwallInfo.length();
            for (int i = 0; i < length; i++) {
                JSONObject json = offerwallInfo.getJSONObject(i);
                int placementId = json.optInt("pid");
                String offerwallId = json.optString("fbids");
                offerwallIds.put(placementId, offerwallId);
                addPid(placementId);
            }
        }

        // Any present fbids array, even an empty one, replaces the pid's list and is persisted.
        // Only a missing array leaves the list untouched.
        JSONArray duCallerAdInfo = configuration.optJSONArray("ducaller");
        if (duCallerAdInfo != null) {
            int length = duCallerAdInfo.length();
            for (int i = 0; i < length; i++) {
                JSONObject json = duCallerAdInfo.getJSONObject(i);
                int placementId = json.optInt("pid");

                List<String> fbList = new ArrayList<String>();
                JSONArray fbIdsJsonArray = json.optJSONArray("fbids");
                if (fbIdsJsonArray != null) {
                    int size = fbIdsJsonArray.length();
                    for (int index = 0; index < size; index++) {
                        String fbId = fbIdsJsonArray.optString(index);
                        if (!TextUtils.isEmpty(fbId)) {
                            fbList.add(fbId);
                        }
                    }
                    fbIds.put(placementId, fbList);
                    PrefsStore.getInstance(context)
                            .saveFilbertIds(placementId, fbList);
                }
                addPid(placementId);
            }
        }

        // Video placements get ad_type 3 unless given, and are recorded in videoPids as well as
        // pidSet.
        JSONArray videoArray = configuration.optJSONArray("video");
        if (videoArray != null) {
            int length = videoArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject json = videoArray.getJSONObject(i);
                int placementId = json.optInt("pid");
                pidSet.add(placementId);
                adTypes.put(placementId, json.optInt("ad_type", 3));
                videoPids.add(placementId);
            }
        }

        // This and the following single-object sections accept only a positive pid. Each saves
        // that pid through PrefsStore under its own key: "notify_id", "idle", "splash_id" or
        // "notifi_id".
        JSONObject notifInfo = configuration.optJSONObject("notify_id");
        if (notifInfo != null) {
            int placementId = notifInfo.optInt("pid");
            if (placementId > 0) {
                adTypes.put(placementId, notifInfo.optInt("ad_type", 2));
                pidSet.add(placementId);
                loadIsIds(notifInfo, placementId);
                loadAlIds(notifInfo, placementId);
                PrefsStore.getInstance(context).putIntValue("notify_id", placementId);
            }
        }

        // The idle placement reads six id families (amid, amisids, alisids, adxisids, isisids,
        // fbisids) from the same object.
        JSONObject idleInfo = configuration.optJSONObject("idle");
        if (idleInfo != null) {
            int placementId = idleInfo.optInt("pid");
            if (placementId > 0) {
                pidSet.add(placementId);
                adTypes.put(placementId, idleInfo.optInt("ad_type", 2));
                loadAmId(idleInfo, placementId);
                loadAmisIds(idleInfo, placementId);
                loadAlIds(idleInfo, placementId);
                loadAdxIsIds(idleInfo, placementId);
                loadIsIds(idleInfo, placementId);
                loadFbIsIds(idleInfo, placementId);
                PrefsStore.getInstance(context).putIntValue("idle", placementId);
            }
        }

        // The splash placement reads only its "amisids" list besides the pid and ad_type.
        JSONObject splashInfo = configuration.optJSONObject("splash_ad");
        if (splashInfo != null) {
            int placementId = splashInfo.optInt("pid");
            if (placementId > 0) {
                pidSet.add(placementId);
                adTypes.put(placementId, splashInfo.optInt("ad_type", 2));
                loadAmisIds(splashInfo, placementId);
                PrefsStore.getInstance(context).putIntValue("splash_id", placementId);
            }
        }

        // This placement carries no network ids here; only its pid and ad_type are kept.
        JSONObject notificationInfo = configuration.optJSONObject("notification_ad");
        if (notificationInfo != null) {
            int placementId = notificationInfo.optInt("pid");
            if (placementId > 0) {
                pidSet.add(placementId);
                adTypes.put(placementId, notificationInfo.optInt("ad_type", 3));
                PrefsStore.getInstance(context).putIntValue("notifi_id", placementId);
            }
        }

        // Stored through DlConfigStore under "pid_dl_is" rather than PrefsStore.
        JSONObject dlInfo = configuration.optJSONObject("dl_is");
        if (dlInfo != null) {
            int placementId = dlInfo.optInt("pid");
            if (placementId > 0) {
                pidSet.add(placementId);
                DlConfigStore.putInt(context, "pid_dl_is", placementId);
            }
        }

        // The pid is read as a string and passed on unchanged, without touching pidSet. optString
        // gives an empty string for a missing key, so the isEmpty check covers that case.
        JSONObject dlMulIsInfo = configuration.optJSONObject("dl_mul_is");
        if (dlMulIsInfo != null) {
            String pid = dlMulIsInfo.optString("pid");
            if (!pid.isEmpty()) {
                DlConfigStore.saveMulInterstitialPid(context, pid);
            }
        }

        // Stored through DlConfigStore under "pid_dl_vd", mirroring the dl_is section.
        JSONObject dlVdInfo = configuration.optJSONObject("dl_video");
        if (dlVdInfo != null) {
            int placementId = dlVdInfo.optInt("pid");
            if (placementId > 0) {
                pidSet.add(placementId);
                DlConfigStore.putInt(context, "pid_dl_vd", placementId);
            }
        }
    }

    /**
     * Overwrites the pid's entry only when the object has a non-empty "amid". It is shared by the
     * exit_ad, native and idle sections.
     */
    public final void loadAmId(JSONObject json, int placementId) {
        String amId = json.optString("amid");
        if (!TextUtils.isEmpty(amId)) {
            amIds.put(placementId, amId);
        }
    }

    /**
     * Returns null when the package lookup fails or the application has no meta-data.
     * Bundle.getString also returns null when "app_license" is absent.
     */
    public final String readLicenseFromManifest() {
        String license = null;
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                                                                             PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                license = metaData.getString("app_license");
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return license;
    }

    public final String getOfferwallId(int placementId) {
        return offerwallIds.get(placementId);
    }

    /**
     * Used by native, idle and splash_ad. Example: {"amisids":["x","","y"]} stores [x, y], while
     * {"amisids":[""]} stores nothing and keeps the earlier list.
     */
    public final void loadAmisIds(JSONObject json, int placementId) {
        JSONArray amisIdsJsonArray = json.optJSONArray("amisids");
        List<String> amisIdList = new ArrayList<String>();
        if (amisIdsJsonArray != null && amisIdsJsonArray.length() > 0) {
            int size = amisIdsJsonArray.length();
            for (int index = 0; index < size; index++) {
                String amId = amisIdsJsonArray.optString(index);
                if (!TextUtils.isEmpty(amId)) {
                    amisIdList.add(amId);
                }
            }
        }
        if (amisIdList.size() > 0) {
            amisIds.put(placementId, amisIdList);
        }
    }

    /**
     * Null unless a native entry supplied a non-empty "adxid" for this placement.
     */
    public final String getAdxId(int placementId) {
        return adxIds.get(placementId);
    }

    /**
     * Reads "mulisids"; only the native section calls it.
     */
    public final void loadMulisIds(JSONObject json, int placementId) {
        JSONArray mulisIdsJsonArray = json.optJSONArray("mulisids");
        List<String> mulisIdList = new ArrayList<String>();
        if (mulisIdsJsonArray != null && mulisIdsJsonArray.length() > 0) {
            int size = mulisIdsJsonArray.length();
            for (int index = 0; index < size; index++) {
                String mulisId = mulisIdsJsonArray.optString(index);
                if (!TextUtils.isEmpty(mulisId)) {
                    mulisIdList.add(mulisId);
                }
            }
        }
        if (mulisIdList.size() > 0) {
            mulisIds.put(placementId, mulisIdList);
        }
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller are visible to
     * later readers.
     */
    public final List<String> getAmisIds(int placementId) {
        return amisIds.get(placementId);
    }

    /**
     * Reads "unityisids"; only the native section calls it.
     */
    public final void loadUnityIsIds(JSONObject json, int placementId) {
        JSONArray unityisIdsJsonArray = json.optJSONArray("unityisids");
        List<String> unityisIdList = new ArrayList<String>();
        if (unityisIdsJsonArray != null && unityisIdsJsonArray.length() > 0) {
            int size = unityisIdsJsonArray.length();
            for (int index = 0; index < size; index++) {
                String unityisId = unityisIdsJsonArray.optString(index);
                if (!TextUtils.isEmpty(unityisId)) {
                    unityisIdList.add(unityisId);
                }
            }
        }
        if (unityisIdList.size() > 0) {
            unityIsIds.put(placementId, unityisIdList);
        }
    }

    public final List<String> getMulisIds(int placementId) {
        return mulisIds.get(placementId);
    }

    /**
     * Reads "vungleisids"; only the native section calls it.
     */
    public final void loadVungleIsIds(JSONObject json, int placementId) {
        JSONArray vungleisIdsJsonArray = json.optJSONArray("vungleisids");
        List<String> vungleisIdList = new ArrayList<String>();
        if (vungleisIdsJsonArray != null && vungleisIdsJsonArray.length() > 0) {
            int size = vungleisIdsJsonArray.length();
            for (int index = 0; index < size; index++) {
                String vungleisId = vungleisIdsJsonArray.optString(index);
                if (!TextUtils.isEmpty(vungleisId)) {
                    vungleisIdList.add(vungleisId);
                }
            }
        }
        if (vungleisIdList.size() > 0) {
            vungleIsIds.put(placementId, vungleisIdList);
        }
    }

    public final List<String> getIsisIds(int placementId) {
        return isisIds.get(placementId);
    }

    /**
     * Reads "fbisids" into fbisIds for the idle section; the native section repeats the same loop
     * inline.
     */
    public final void loadFbIsIds(JSONObject json, int placementId) {
        JSONArray fbisIdsJsonArray = json.optJSONArray("fbisids");
        List<String> fbisIdList = new ArrayList<String>();
        if (fbisIdsJsonArray != null && fbisIdsJsonArray.length() > 0) {
            int size = fbisIdsJsonArray.length();
            for (int index = 0; index < size; index++) {
                String fbisId = fbisIdsJsonArray.optString(index);
                if (!TextUtils.isEmpty(fbisId)) {
                    fbisIdList.add(fbisId);
                }
            }
        }
        if (fbisIdList.size() > 0) {
            fbisIds.put(placementId, fbisIdList);
        }
    }

    /**
     * Fed by the weather, native and ducaller sections; whichever parsed last for a pid wins.
     */
    public final List<String> getFbIds(int placementId) {
        return fbIds.get(placementId);
    }

    /**
     * Reads "isisids" into isisIds. Used by the native, notify_id and idle sections.
     */
    public final void loadIsIds(JSONObject json, int placementId) {
        JSONArray isisIdsJsonArray = json.optJSONArray("isisids");
        List<String> isisIdList = new ArrayList<String>();
        if (isisIdsJsonArray != null && isisIdsJsonArray.length() > 0) {
            int size = isisIdsJsonArray.length();
            for (int index = 0; index < size; index++) {
                String isisId = isisIdsJsonArray.optString(index);
                if (!TextUtils.isEmpty(isisId)) {
                    isisIdList.add(isisId);
                }
            }
        }
        if (isisIdList.size() > 0) {
            isisIds.put(placementId, isisIdList);
        }
    }

    /**
     * Ignores zero and negative ids. Zero is what optInt returns when "pid" is absent.
     */
    public final void addPid(int placementId) {
        if (!pidSet.contains(placementId) && placementId > 0) {
            pidSet.add(placementId);
        }
    }

    /**
     * Reads the "alisids" key and stores the result in alIds. Used by native, notify_id and idle.
     */
    public final void loadAlIds(JSONObject json, int placementId) {
        JSONArray alisIdsJsonArray = json.optJSONArray("alisids");
        List<String> alisIdList = new ArrayList<String>();
        if (alisIdsJsonArray != null && alisIdsJsonArray.length() > 0) {
            int size = alisIdsJsonArray.length();
            for (int index = 0; index < size; index++) {
                String alisId = alisIdsJsonArray.optString(index);
                if (!TextUtils.isEmpty(alisId)) {
                    alisIdList.add(alisId);
                }
            }
        }
        if (alisIdList.size() > 0) {
            alIds.put(placementId, alisIdList);
        }
    }

    /**
     * Reads "adxisids"; used by the native and idle sections.
     */
    public final void loadAdxIsIds(JSONObject json, int placementId) {
        JSONArray adxisIdsJsonArray = json.optJSONArray("adxisids");
        List<String> adxisIdList = new ArrayList<String>();
        if (adxisIdsJsonArray != null && adxisIdsJsonArray.length() > 0) {
            int size = adxisIdsJsonArray.length();
            for (int index = 0; index < size; index++) {
                String adxisId = adxisIdsJsonArray.optString(index);
                if (!TextUtils.isEmpty(adxisId)) {
                    adxisIdList.add(adxisId);
                }
            }
        }
        if (adxisIdList.size() > 0) {
            adxIsIds.put(placementId, adxisIdList);
        }
    }
}
