/*
 * Sends every statistics report as a small JSON object passed through buildPayload, then hands the
 * resulting string to IPLLib's reporter. buildPayload stamps the payload with "et" and "v" and
 * encrypts it with a freshly generated AES key. It then encrypts that key with an embedded RSA
 * public key and packs key digest, encrypted key and ciphertext as "a", "b" and "c". The
 * constructor stores the application context in a static weak reference, which reportInstallInfo,
 * reportReferrer and confirmOrganicStatus read, so an instance must exist before those run. Both
 * encryption helpers return their input unchanged on failure.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Base64;

import com.ipl.iplclient.basic.IPLLib;

import java.lang.ref.WeakReference;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class DefaultStatsReporter implements StatsReporter {
    /**
     * Static, so the context from the most recently constructed instance is shared by all
     * instances.
     */
    public static WeakReference<Context> appContext;

    public DefaultStatsReporter(Context context) {
        appContext = new WeakReference<>(context.getApplicationContext());
    }

    @Override
    public void reportAlive() {
        if (DebugConfig.enabled) {
            DebugLogger.info("IPLLibDefaultSender", "report alive");
        }
        sendKeyValue("ipl_alive", "alive");
    }

    /**
     * Digest of the embedded public key from CryptoKeys.sha1Hex, computed once at class load and
     * sent as "a" in every envelope.
     */
    public static final String sdkPublicKey
            = CryptoKeys.sha1Hex("MIGfMA0GCScMGDw5JCDXBZVVB3MHXYQXwQMSbDBM9C8P11rOjlL51j7pv1ZenXoXXVKNa0ljwd8UKD59njAgGflfYHpNp2aQ6Ldg+2NjrmdbfWfsQUacokAjJo7QzCVE/6IDiPf6+dDkiaNlbNSGchrHS7JgvSOKjkbEMhVjcYg/RHpfWsc1R3na7xIoiZAiiykDcymnb+LVhDA95RQEHZWI".getBytes());

    public static void sendKeyValue(final String key, final String value) {
        JSONObject payloadJson = new JSONObject();
        try {
            payloadJson.put(key, value);
            // Only put can throw here; the exception is printed and nothing is sent.
            IPLLib.getReporter().a(buildPayload(payloadJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void sendJson(final JSONObject json) {
        IPLLib.getReporter().a(buildPayload(json));
    }

    /**
     * Null or blank text is returned as is. Otherwise the base64 key is decoded and used for AES
     * in ECB mode with PKCS5 padding, and the result is encoded with ByteEncoder. Being static
     * synchronized, this and encryptRsa share the class lock.
     */
    public static synchronized String encryptAes(String txt, String sharedKey) {
        try {
            if (null == txt || txt.trim().length() == 0) {
                return txt;
            } else {
                byte[] sharedKeyDecodeBase64 = Base64.decode(sharedKey, 0);
                SecretKeySpec skeySpec = new SecretKeySpec(sharedKeyDecodeBase64,
                        "AES");
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
                return ByteEncoder.encode(cipher.doFinal(txt.getBytes("utf-8")));
            }
        } catch (Exception e) {
            if (DebugConfig.enabled) {
                DebugLogger.debug("stat.EncryptionUtil",
                        "Failed to encrypt via AES.", e);
            }
            return txt;
        }
    }

    /**
     * Expects the key as base64 X.509 DER text; the RSA output is encoded with ByteEncoder like
     * the AES path.
     */
    public static synchronized String encryptRsa(String txt, String publicKey) {
        try {
            if (null == txt || txt.trim().length() == 0) {
                return txt;
            } else {
                X509EncodedKeySpec x509EncodedKeySpec
                        = new X509EncodedKeySpec(Base64.decode(
                        publicKey.getBytes(), 0));
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                PublicKey pubKey = keyFactory.generatePublic(x509EncodedKeySpec);

                Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, pubKey);
                return ByteEncoder.encode(cipher.doFinal(txt.getBytes("utf-8")));
            }
        } catch (Exception e) {
            if (DebugConfig.enabled) {
                DebugLogger.debug("stat.EncryptionUtil",
                        "Failed to encrypt via RSA.", e);
            }
            return txt;
        }
    }

    /**
     * Returns a new random 128-bit key in base64. If the generator is unavailable, it falls back
     * to CryptoKeys.getSecretKeyBase64().
     */
    public static String generateAesKey() {
        try {
            KeyGenerator kGen = KeyGenerator.getInstance("AES");
            kGen.init(128);
            SecretKey key = kGen.generateKey();
            return Base64.encodeToString(key.getEncoded(), 0);
        } catch (Exception e) {
            if (DebugConfig.enabled) {
                DebugLogger.error("IPLLibDefaultSender", e.toString());
            }
            return CryptoKeys.getSecretKeyBase64();
        }
    }

    // Encrypts the payload with a fresh AES key and sends that key RSA-encrypted alongside it
    public static String buildPayload(JSONObject payload) {
        JSONObject envelope = new JSONObject();

        try {
            // Adds "et" and "v" to the caller's object itself, so the caller's object carries both
            // fields afterwards.
            payload.put("et", System.currentTimeMillis());
            payload.put("v", "2.6.0.0");
            if (DebugConfig.enabled) {
                DebugLogger.debug("IPLLibDefaultSender",
                        "time: " + System.currentTimeMillis() + " js: " + payload.toString());
            }
            // The same key string is both RSA-encrypted for "b" and used to AES-encrypt the
            // payload for "c".
            String aesKey = generateAesKey();
            String encryptedKey = encryptRsa(aesKey, "MIGfMA0GCScMGDw5JCDXBZVVB3MHXYQXwQMSbDBM9C8P11rOjlL51j7pv1ZenXoXXVKNa0ljwd8UKD59njAgGflfYHpNp2aQ6Ldg+2NjrmdbfWfsQUacokAjJo7QzCVE/6IDiPf6+dDkiaNlbNSGchrHS7JgvSOKjkbEMhVjcYg/RHpfWsc1R3na7xIoiZAiiykDcymnb+LVhDA95RQEHZWI");
            envelope.put("a", sdkPublicKey);
            envelope.put("b", encryptedKey);
            envelope.put("c", encryptAes(payload.toString(), aesKey));
        } catch (JSONException e) {
            if (DebugConfig.enabled) {
                DebugLogger.error("IPLLibDefaultSender", e.toString());
            }
        }
        if (DebugConfig.enabled) {
            DebugLogger.debug("IPLLibDefaultSender",
                    "time: " + System.currentTimeMillis() + " Encrypted json: "
                            + envelope.toString());
        }
        // After a JSONException the envelope may hold only some fields, and it is still returned.
        return envelope.toString();
    }

    @Override
    public void reportInstallInfo(InstallInfo installInfo) {
        try {
            JSONObject installInfoJso = new JSONObject();
            installInfoJso.put("install_time", installInfo.installTime);
            installInfoJso.put("sign", installInfo.sign);
            installInfoJso.put("lc", installInfo.lc);
            installInfoJso.put("referrer", installInfo.referrer);
            installInfoJso.put("deep_link", installInfo.deepLink);
            installInfoJso.put("deep_link_time", installInfo.deepLinkTime);
            installInfoJso.put("deep_link_retry", installInfo.deepLinkRetry);
            installInfoJso.put("aid", installInfo.aid);
            installInfoJso.put("gaid", installInfo.gaid);
            Context context = appContext.get();
            String installerName = InstallerUtil.getInstallerName(context, context.getPackageName());
            // A null installer name is sent as an empty string.
            installInfoJso.put("installer", installerName == null ? "" : installerName);
            JSONObject jsonObject = new JSONObject();
            // Install info is nested as a JSON string, not as an object.
            jsonObject.put("ipl_install_info", installInfoJso.toString());
            sendJson(jsonObject);
        } catch (JSONException e) {
            if (DebugConfig.enabled) {
                DebugLogger.debug("IPLLibDefaultSender", e.toString(), e);
            }
        }
    }

    @Override
    public void reportJson(JSONObject ipljson) {
        sendJson(ipljson);
    }

    @Override
    public void reportActive(StatsReporter.ActiveLevel level) {
        if (DebugConfig.enabled) {
            DebugLogger.info("IPLLibDefaultSender", "report active" + level.name());
        }
        sendKeyValue("ipl_active", level.name());
        // LEVEL_6 sends only "ipl_active". Any other level also sends "ipl_start" and calls
        // IPLLib.tryReportPeriodStatus.
        if (!level.equals(StatsReporter.ActiveLevel.LEVEL_6)) {
            if (DebugConfig.enabled) {
                DebugLogger.info("IPLLibDefaultSender", "report start");
            }
            sendKeyValue("ipl_start", "start");
            IPLLib.tryReportPeriodStatus();
        }
    }

    @Override
    public final void reportReferrer(ReferrerInfo info) {
        try {
            JSONObject reportJso = new JSONObject();
            reportJso.put("ipl_install_referrer", info.installReferrer);
            reportJso.put("ipl_ref_ct", info.clickTime);
            reportJso.put("ipl_ref_inst", info.installTime);
            reportJso.put("ipl_ref_rep", info.referrerReport);
            PackageInfo playInfo = PackageUtil.getPlayPackageInfo(appContext.get());
            // An empty string is sent when no Play package info is found.
            reportJso.put("ipl_ref_play_vn", playInfo == null ? "" : playInfo.versionName);
            sendJson(reportJso);
        } catch (JSONException e) {
            if (DebugConfig.enabled) {
                DebugLogger.debug("IPLLibDefaultSender", e.toString(), e);
            }
        }
    }

    @Override
    public void reportSign(String sign) {
        sendKeyValue("ipl_sign", sign);
    }

    @Override
    public void reportEvent(String key, String value) {
        sendKeyValue(key, value);
    }

    @Override
    public void reportInstaller(Context context) {
        String installerName = InstallerUtil.getInstallerName(context, context.getPackageName());
        sendKeyValue("ipl_installer", installerName == null ? "" : installerName);
    }

    /**
     * Sends "isorg" or "notorg" once IPLLib reports the organic status.
     */
    public static final IPLLib.e<Boolean> organicCallback =
            new IPLLib.e<Boolean>() {
                @Override
                public void a(Boolean organic) {
                    sendKeyValue("ipl_org", organic ? "isorg" : "notorg");
                }
            };

    public static final IPLLib.e<JSONObject> tokenCallback =
            new IPLLib.e<JSONObject>() {
                @Override
                public void a(JSONObject tkJson) {
                    // A null token JSON sends nothing and only logs a warning in debug builds.
                    if (tkJson != null) {
                        try {
                            JSONObject reportJso = new JSONObject();
                            reportJso.put("ipl_tk", tkJson);
                            sendJson(reportJso);
                        } catch (JSONException e) {
                            if (DebugConfig.enabled) {
                                DebugLogger.debug("IPLLibDefaultSender", "TK status report error", e);
                            }
                        }
                    } else {
                        if (DebugConfig.enabled) {
                            DebugLogger.warn("IPLLibDefaultSender", "TK json not ready");
                        }
                    }
                }
            };

    @Override
    public void confirmOrganicStatus() {
        if (DebugConfig.enabled) {
            DebugLogger.debug("IPLLibDefaultSender", "Start confirming organic status...now: " + IPLLib.isOrganicUser());
        }

        IPLLib.confirmIsOrganicUser(organicCallback);
        TokenInfoHelper.fetchTokenInfo(appContext.get(), tokenCallback);
    }
}
