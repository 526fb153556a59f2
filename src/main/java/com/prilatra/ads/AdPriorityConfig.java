/*
 * Holds a per-slot ad network order plus a wait time for each network, read from JSON. For
 * example, {"sid":3,"priority":["vungle","admobv"],"wt":{"vungle":3000}} gives vungle 3000 and
 * admobv the default of 2000. createOrDefault falls back to a config listing only "admobv" when
 * the text is null, empty or not valid JSON.
 */
package com.prilatra.ads;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdPriorityConfig implements Serializable {

    public int slotId;

    public Map<String, Long> timeoutMap;

    public List<String> priorityList;

    public AdPriorityConfig() {
        this.priorityList = new ArrayList<>();
        this.timeoutMap = new HashMap<>();
    }

    /**
     * A parsed config takes its slot from the JSON "sid", not from the slotId argument, and the
     * fallback config has no timeoutMap entry.
     */
    public static AdPriorityConfig createOrDefault(int slotId, String rawConfig) {
        try {
            if (!TextUtils.isEmpty(rawConfig)) {
                return fromJson(new JSONObject(rawConfig));
            }
        } catch (JSONException ignored) {
        }

        AdPriorityConfig config = new AdPriorityConfig();
        config.slotId = slotId;

        config.priorityList = new ArrayList<>(2);
        config.priorityList.add("admobv");

        return config;
    }

    public static AdPriorityConfig fromJson(JSONObject json) {
        AdPriorityConfig config = new AdPriorityConfig();
        config.slotId = json.optInt("sid");

        JSONArray priority = json.optJSONArray("priority");
        if (priority != null && priority.length() > 0) {
            for (int i = 0; i < priority.length(); i++) {
                config.priorityList.add(priority.optString(i));
            }
        }

        JSONObject wt = json.optJSONObject("wt");

        // A name listed twice appears twice in priorityList but only once in timeoutMap.
        for (String key : config.priorityList) {
            config.timeoutMap.put(key, wt != null ? wt.optLong(key, 2000L) : 2000L);
        }

        return config;
    }
}
