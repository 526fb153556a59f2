/*
 * Collects device identifiers once into static fields and serializes them as JSON. fetchTokenInfo
 * answers at once from the cached fields after init has run; otherwise it runs init on the
 * TaskExecutor pool and calls back from that thread.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.ipl.iplclient.basic.IPLLib;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

import dgb.io.TokenSource;

public final class TokenInfoHelper {

    public static String aid;
    public static String gid;
    public static long installTime;
    public static boolean initialized;

    public static String tk = "";
    public static String ntk = "";

    /**
     * Returns the MD5 digest of the UTF-8 bytes in Base64; with DEFAULT the 16-byte digest becomes
     * 24 characters plus a trailing newline. If MD5 or UTF-8 is unavailable the input is returned
     * unchanged.
     */
    public static String md5Base64(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes("UTF-8"));
            byte[] res = digest.digest();
            return Base64.encodeToString(res, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException ex) {
            DebugLogger.log("TokenInfoHelper", "Encoding#1 not found.", ex);
            return str;
        } catch (UnsupportedEncodingException ex) {
            DebugLogger.log("TokenInfoHelper", "Encoding#2 not found.", ex);
            return str;
        }
    }

    public static JSONObject getTokenInfo() {
        return buildInfoJson();
    }

    public static void init(Context context) {
        // The flag is set only as the last step, so a run that throws midway is repeated on the
        // next call.
        if (initialized) return;
        aid = PackageUtil.getAndroidId(context);
        gid = AdvertisingIdProvider.getAdvertisingId(context);
        installTime = PackageUtil.getInstallTime(context);
        // tk and ntk are filled only when empty, so values set beforehand are kept.
        if (TextUtils.isEmpty(tk)) tk = TokenSource.getTK(context);
        if (TextUtils.isEmpty(ntk)) ntk = md5Base64(PackageUtil.getAndroidId(context));
        initialized = true;
    }

    public static void fetchTokenInfo(final Context context, final IPLLib.e<JSONObject> callback) {
        if (initialized) {
            callback.a(buildInfoJson());
            return;
        }

        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                init(context);
                callback.a(getTokenInfo());
            }
        });
    }

    public static JSONObject buildInfoJson() {
        try {
            JSONObject res = new JSONObject();
            // A null gid or aid leaves that key out, since org.json's put with a null value
            // removes the key; tk is not included. Returns null if building fails.
            res.put("gid", gid);
            res.put("ntk", ntk);
            res.put("aid", aid);
            res.put("osv", Build.VERSION.SDK_INT);
            res.put("it", installTime);
            return res;
        } catch (JSONException ex) {
            if (DebugConfig.enabled) {
                DebugLogger.log("TokenInfoHelper", "get IDs error", ex);
            }
            return null;
        }
    }
}
