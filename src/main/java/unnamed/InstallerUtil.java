/*
 * Looks up which package installed a given app through PackageManager.getInstallerPackageName. It
 * returns null when the context is null, the package name is empty, or the lookup throws, which
 * the platform does for a package that is not installed.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public final class InstallerUtil {
    public static String getInstallerName(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getInstallerPackageName(packageName);

        } catch (Exception ex) {
            return null;
        }
    }
}
