package unnamed;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/** Key helpers of the IPL sender: the SHA-1 of its public key and a fallback AES key. */
public final class CryptoKeys {
    private CryptoKeys() {
    }

    /** Lower-case hex SHA-1 of the bytes. */
    public static String sha1Hex(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                // & 0xff makes the byte unsigned, so each gives two digits, e.g. -1 as "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Empty string when SHA-1 is unavailable.
            return "";
        }
    }

    /** A random 128-bit AES key, Base64 like DefaultStatsReporter.generateAesKey, for when KeyGenerator fails. */
    public static String getSecretKeyBase64() {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        // Flag 0 is DEFAULT: 16 bytes give 24 characters plus a closing line break.
        return Base64.encodeToString(key, 0);
    }
}
