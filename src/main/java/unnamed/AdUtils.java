/*
 * Static helpers shared by the ad classes. They cover a custom 64-symbol text encoding, hex
 * conversion with DES-CBC decryption of server strings, gzip, asset reading, network and package
 * checks, launching other apps, and loading a URL into a WebView with chosen headers. The one
 * piece of shared state is appContext, which stays null until initAppContext runs and is then read
 * through getAppContext. getPriorityBrowsers prefers a JSON list saved in PrefsStore and falls
 * back to a built-in list of package names.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.webkit.WebView;

import com.prilatra.entity.Data;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;

public class AdUtils {
    /**
     * Lookup table of 64 output symbols; base64Encode indexes it with 6-bit values from 0 to 63.
     */
    public static final byte[] encodeTable = new byte[]{0x30, 0x4b, 0x61, 0x6a, 0x44, 0x37, 0x41, 0x5a, 0x63, 0x46, 0x32, 0x51, 0x6e, 0x50, 0x72, 0x35, 0x66, 0x77, 0x69, 0x48, 0x52, 0x4e, 0x79, 0x67, 0x6d, 0x75, 0x70, 0x55, 0x54, 0x49, 0x58, 0x78, 0x36, 0x39, 0x42, 0x57, 0x62, 0x2d, 0x68, 0x4d, 0x43, 0x47, 0x4a, 0x6f, 0x5f, 0x56, 0x38, 0x45, 0x73, 0x6b, 0x7a, 0x31, 0x59, 0x64, 0x76, 0x4c, 0x33, 0x34, 0x6c, 0x65, 0x74, 0x71, 0x53, 0x4f};
    public static Context appContext;

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel by adding 0.5 before truncating; e.g. density 2.75 and 10 dp
        // gives 27.5 + 0.5, which becomes 28.
        return (int) ((context.getResources().getDisplayMetrics().density * dp) + 0.5f);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String base64Encode(String str) {
        // Null and empty input both give an empty string.
        if (TextUtils.isEmpty(str)) return "";
        int i;
        int length;
        // The counter starts at the byte-length remainder mod 3 and appends one '$' per step until
        // it reaches 3, so "a" becomes "a$$" and "ab" becomes "ab$"; a remainder of 0 adds
        // nothing.
        for (length = str.getBytes().length % 3; length > 0 && length < 3; length++) {
            str = str + "$";
        }
        // Bytes come from the platform default charset, so a multi-byte character counts as
        // several bytes here, matching the padding count above.
        byte[] src = str.getBytes();
        // After padding the length is a multiple of 3, so every 3 input bytes become exactly 4
        // output symbols, with no trailing padding symbol.
        byte[] bytes = new byte[((src.length / 3) * 4)];
        int out = 0;
        for (i = 0; i < src.length; i += 3) {
            // The 24 bits of each group are split into four 6-bit indexes: the top 6 bits of the
            // first byte, then its low 2 bits with the top 4 of the second, then the low 4 of the
            // second with the top 2 of the third, then the low 6 of the third.
            bytes[out] = encodeTable[(src[i] & 252) >> 2];
            bytes[out + 1] = encodeTable[((src[i + 1] & 240) >> 4) + ((src[i] & 3) << 4)];
            bytes[out + 2] = encodeTable[((src[i + 2] & 192) >> 6) + ((src[i + 1] & 15) << 2)];
            bytes[out + 3] = encodeTable[src[i + 2] & 63];
            out += 4;
        }
        return new String(bytes);
    }

    public static byte[] hexToBytes(String hexStr) {
        // Two hex digits make one byte; with an odd length the last digit is ignored, and a
        // non-hex digit makes parseInt throw NumberFormatException.
        byte[] bytes = new byte[(hexStr.length() / 2)];
        for (int i = 0; i < bytes.length; i++) {
            // Values above 127 wrap into negative bytes; e.g. "ff" becomes -1 and "0a" becomes 10.
            bytes[i] = (byte) Integer.parseInt(hexStr.substring(i * 2, (i * 2) + 2), 16);
        }
        return bytes;
    }

    public static String desDecrypt(String hexStr, String key, String iv) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Null or empty input returns null without touching the cipher.
        if (hexStr == null || hexStr.length() == 0) return null;
        byte[] instreambytes = hexToBytes(hexStr);
        String transformation = "DES/CBC/PKCS5Padding";
        Cipher cipher = Cipher.getInstance(transformation);
        // DESKeySpec takes the first 8 bytes of the key and throws InvalidKeyException if the key
        // has fewer.
        DESKeySpec dESKeySpec = new DESKeySpec(key.getBytes("UTF-8"));
        Key secretKey = SecretKeyFactory.getInstance("DES").generateSecret(dESKeySpec);
        // CBC with DES needs an 8-byte IV; both IV strings passed in this class are 8 ASCII
        // characters.
        AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv.getBytes("UTF-8"));
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
        byte[] result = cipher.doFinal(instreambytes);
        // doFinal strips PKCS5 padding, and throws BadPaddingException on a wrong key or corrupted
        // input; the plaintext is decoded with the default charset.
        return new String(result);
    }

    public static String decryptPostback(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        String key = "PLACEHOLDER_POSTBACK_KEY";
        String iv = "postback";
        // Input is the hex string form produced by bytesToHex-style encoding; the fixed key and IV
        // are passed to desDecrypt unchanged.
        return desDecrypt(text, key, iv);
    }

    public static String decryptOnlineSt(String input) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        return desDecrypt(input, "PLACEHOLDER_ONLINE_KEY", "stOnline");
    }

    public static void initAppContext(Context ctx) {
        // Keeps the application context rather than the caller's, so an Activity passed in is not
        // held by this static field.
        appContext = ctx.getApplicationContext();
    }

    public static String stackTraceToString(Throwable ex) {
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] stackTrace = ex.getStackTrace();
        sb.append("");
        // A null message is appended as the text "null".
        sb.append(ex.getMessage());
        sb.append('\n');
        for (StackTraceElement stackTraceElement : stackTrace) {
            sb.append(stackTraceElement.toString());
            sb.append('\n');
            // After each frame's line, its class name and line number are appended with no
            // separator between them.
            sb.append(stackTraceElement.getClassName());
            sb.append(stackTraceElement.getLineNumber());
        }
        return sb.toString();
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns negative bytes into 0 to 255, e.g. -1 becomes "ff"; the
            // output is lowercase.
            String hexStr = Integer.toHexString(bytes[i] & 0xFF);
            // Single digits get a leading zero so every byte takes exactly two characters, e.g. 5
            // becomes "05", which keeps the output readable by hexToBytes.
            if (hexStr.length() == 1) strBuilder.append('0');
            strBuilder.append(hexStr);
        }
        return strBuilder.toString();
    }

    public static String joinWithHash(String[] source) {
        // Null or empty arrays return null rather than an empty string.
        if (source == null || source.length == 0) return null;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < source.length; i++) {
            builder.append(source[i]);
            // Each element, including the last, is followed by '#', so {"a","b"} becomes "a#b#".
            builder.append("#");
        }
        return builder.toString();
    }

    public static void checkSid(int sid) {
        // Zero and negative slot ids are rejected.
        if (sid <= 0) throw new IllegalArgumentException("your sid(" + sid + ") is invalid, Please check it ");
    }

    public static void loadUrlWithHeaders(WebView wv, String url, Data d) {
        // The user agent is only replaced when the data supplies one; otherwise the WebView keeps
        // its current setting.
        if (!TextUtils.isEmpty(d.userAgent)) wv.getSettings().setUserAgentString(d.userAgent);
        Map<String, String> map = new HashMap<String, String>();
        // Sends X-Requested-With with an empty value on this request; Accept-Language is added
        // only when set. The parameter d must not be null.
        map.put("X-Requested-With", "");
        if (!TextUtils.isEmpty(d.acceptLanguage)) map.put("Accept-Language", d.acceptLanguage);
        wv.loadUrl(url, map);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            // Any Throwable from close is swallowed, so callers can use this on every exit path.
            closeable.close();
        } catch (Throwable ex) {
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable; a connection still being set
        // up counts as available.
        return info != null && info.isConnectedOrConnecting();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        /*
         * context为应用的上下文 * packageName为当前系统中应用程序的包名  例如 com.android.browser 是android原生 自带的浏览器的包名
         */
        boolean installed = false;
        // A null context or empty package name counts as not installed.
        if (context == null || TextUtils.isEmpty(packageName)) return false;
        PackageManager manager = context.getPackageManager();  //获取包管理器
        try {
            //通过包管理器获得指定包名的包信息
            manager.getPackageInfo(packageName, 0);
            // Reached only when getPackageInfo returns without throwing; any exception leaves the
            // result false.
            installed = true;
        } catch (Exception e) {
            // 未安装
        }
        return installed;
    }

    public static List<String> getPriorityBrowsers(Context context) {
        boolean useRemote = true;
        List<String> list = new ArrayList<String>();
        // The stored value is expected to be a JSON array of package names under
        // "key_priority_browsers".
        String js = PrefsStore.getInstance(context).getPrefs().getString("key_priority_browsers", "");
        if (TextUtils.isEmpty(js)) useRemote = false;
        else {
            try {
                // Only the constructor can throw here, so a parse error happens before anything is
                // added and the list is never a mix of stored and built-in entries.
                JSONArray array = new JSONArray(js);
                if (array.length() <= 0) useRemote = false;
                else {
                    for (int i = 0; i < array.length(); i++) {
                        String pkg = array.optString(i);
                        list.add(pkg);
                    }
                }
            } catch (final JSONException ex) {
                useRemote = false;
            }
        }
        // A missing or empty preference, a malformed value, or an empty array all fall back to the
        // built-in order below.
        if (!useRemote) {
            list.add("com.UCMobile");
            list.add("com.UCMobile.intl");
            list.add("com.uc.browser.en");
            list.add("com.android.chrome");
            list.add("com.opera.browser");
            list.add("com.opera.mini.native");
            list.add("com.baidu.browser.inter");
            list.add("com.baidu.browser.inter.mini");
            list.add("org.mozilla.firefox");
            list.add("org.mozilla.firefox_beta");//Google Play上火狐Mozilla Firefox的beta版本
            list.add("cn.mozilla.firefox");//火狐的国内镜像
            list.add("com.tencent.mtt.intl");
            list.add("com.tencent.mtt");
            list.add("com.qihoo.browser");
            list.add("com.ksmobile.cb");
            list.add("sogou.mobile.explorer");
            list.add("mobi.mgeek.TunnyBrowser");
        }
        return list;
    }

    public static void launchApp(Context context, String pkg) {
        try {
            final PackageManager packageManager = context.getPackageManager();
            final Intent intent = packageManager.getLaunchIntentForPackage(pkg);
            // getLaunchIntentForPackage gives null for a package with no launcher entry, and then
            // nothing is started.
            if (intent != null) {
                // NEW_TASK is needed because the context may be the application context rather
                // than an Activity; any exception from the start is ignored.
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (final Exception ignore) {
        }
    }

    public static boolean classExists(String className) {
        try {
            // Passing false skips static initialisation, so the check runs no code in the named
            // class.
            Class.forName(className, false, AdUtils.class.getClassLoader());
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    public static byte[] gzipCompress(String str) {
        try {
            // Null or empty input gives an empty array, not a gzip header.
            if (str == null || str.length() == 0) return new byte[0];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(str.getBytes("UTF-8"));
            // Closing the gzip stream writes the final block and trailer; reading out before this
            // would give a truncated stream.
            gzip.close();
            return out.toByteArray();
        } catch (Throwable ex) {
            // Any failure is rethrown as-is through throwUnchecked, so IOExceptions reach the
            // caller without being declared.
            throw AdUtils.<RuntimeException>throwUnchecked(ex);
        }
    }

    public static String readAsset(Context context, String fileName) {
        BufferedInputStream bis = null;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        try {
            bis = new BufferedInputStream(context.getAssets().open(fileName));
            byte tmp[] = new byte[4096];
            int byteCount = 0;
            // read returns -1 at end of stream, which ends the loop; data is copied in 4 KB
            // chunks.
            while ((byteCount = bis.read(tmp)) > 0) {
                outStream.write(tmp, 0, byteCount);
            }
        } catch (Throwable e) {
            AdUtils.closeQuietly(bis);
            // Any failure, including a missing asset, gives null instead of partial content.
            return null;
        }
        AdUtils.closeQuietly(bis);
        // Bytes are decoded with the platform default charset.
        return outStream.toString();
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so the compiler accepts a checked
        // throwable; the return type lets the caller write throw and end its own path.
        throw (T) thrown;
    }
}
