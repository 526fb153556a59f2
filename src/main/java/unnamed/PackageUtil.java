package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;

/** Device and package facts for the IPL reports: the Android id, the install time and the Play Store's package. */
public final class PackageUtil {
    private PackageUtil() {
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** First install time of this app in ms, 0 when unknown. */
    public static long getInstallTime(Context context) {
        try {
            // Any exception, such as a missing package, ends in 0 instead of reaching the caller.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            return 0L;
        }
    }

    /** The Play Store's package info, null when it is not installed. */
    public static PackageInfo getPlayPackageInfo(Context context) {
        try {
            // Flags 0: only the basic package info is read.
            return context.getPackageManager().getPackageInfo("com.android.vending", 0);
        } catch (Exception e) {
            return null;
        }
    }
}
