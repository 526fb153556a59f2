/*
 * Holds a slot's per-channel settings, parsed from the JSON that ConfigFetcher stores under
 * "video_config_" plus the slot id. loadFromStorage reads the stored entry and builds a config
 * from its "config" string. When nothing is stored or parsing fails, it returns a default config,
 * for which isForced and needsConnectEvi both return true.
 */
package com.prilatra.ads;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 *
 * 开发者配置相关业务类
 */
public final class VideoConfig {
    // slot id
    public int slotId;

    // key array of configs channel name
    public List<String> keys;

    // 未配置时使用默认规则
    public boolean isDefault;
    // 缓存 config map
    public Map<String, JSONObject> configs;



    // 开发者未配置，渠道未添加，需要判断的值
    public VideoConfig(int sid) {
        this.keys = new LinkedList<>();
        this.isDefault = false;
        this.configs = new HashMap<>();
        this.slotId = sid;
        // Set last, overriding the false assigned above, so this constructor always builds a
        // default config.
        this.isDefault = true;
    }




    // 开发者根据slot和channel名称配置相关信息
    public VideoConfig(int sid, JSONObject obj) {
        this.keys = new LinkedList<>();
        this.isDefault = false;
        this.configs = new HashMap<>();
        this.slotId = sid;
        // Each top-level key is taken as a channel name; a value that is not an object is stored
        // as null.
        Iterator<String> iterator = obj.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            keys.add(key);
            configs.put(key, obj.optJSONObject(key));
        }

    }


    public static VideoConfig loadFromStorage(int slotId) {
        try {
            final String val = Prefs.getStringPref("video_config_" +
                    String.valueOf(slotId), "");
            // An empty or absent preference falls through to the default config.
            if (!TextUtils.isEmpty(val)) {

                JSONObject objs = new JSONObject(val);
                // The sid stored in the entry is used, not the slotId argument.
                int sid = objs.optInt("sid");
                // "config" holds JSON as a string; if it is absent, optString gives "" and new
                // JSONObject throws, which leads to the default config.
                String configStr = objs.optString("config");
                JSONObject jsonObject1 = new JSONObject(configStr);
                return new VideoConfig(sid, jsonObject1);
            }
        } catch (Exception e) {
            e.getMessage();

        }


        return new VideoConfig(slotId);
    }


    public final boolean isForced(String name) {
        if (isDefault) {
            return true;
        }

        try {
            JSONObject jsonObject = this.configs.get(name);
            // True only for a positive integer "force"; a channel absent from the map is not
            // forced.
            return jsonObject != null && jsonObject.optInt("force", 0) > 0;
        } catch (Exception e) {

        }



        return false;
    }



    public final boolean needsConnectEvi(String name) {
        if (isDefault) {
            return true;
        }

        try {
            JSONObject jsonObject = this.configs.get(name);
            if (jsonObject != null) {
                // An absent "connectEvi" counts as "all" and gives false; any other value gives
                // true, as does a channel absent from the map.
                return !("all".equals(jsonObject.optString("connectEvi", "all")));
            }
        } catch (Exception e) {
        }

        return true;
    }



}
