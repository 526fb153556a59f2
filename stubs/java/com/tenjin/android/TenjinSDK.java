/*
 * Stand-in for the Tenjin SDK (com.tenjin.android), not the real SDK.
 */
package com.tenjin.android;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/** Tenjin's attribution client; connect() only logs. */
public final class TenjinSDK {
    private static final String TAG = "TenjinSDK";
    private static TenjinSDK instance;

    private final String packageName;
    private final String apiKey;

    private TenjinSDK(String packageName, String apiKey) {
        this.packageName = packageName;
        this.apiKey = apiKey;
    }

    /** One instance per process; a later call with another key replaces it. */
    public static synchronized TenjinSDK getInstance(Context context, String apiKey) {
        if (instance == null || !TextUtils.equals(instance.apiKey, apiKey)) {
            instance = new TenjinSDK(context.getPackageName(), apiKey);
        }
        return instance;
    }

    public void connect() {
        if (TextUtils.isEmpty(apiKey)) {
            Log.w(TAG, "connect " + packageName + ": no api key");
        } else {
            Log.i(TAG, "connect " + packageName);
        }
    }
}
