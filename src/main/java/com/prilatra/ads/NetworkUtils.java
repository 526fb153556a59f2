/*
 * Static helpers for network checks, permission checks and unit conversion. isNetworkAvailable
 * combines a global enabled switch, a permission check through hasPermission and the active
 * network's connection state. Once the permission check succeeds, the result is kept in
 * internetPermitted and the check is skipped from then on. getNetworkType reduces the active
 * network to a small code.
 */
package com.prilatra.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;

import androidx.core.app.AppOpsManagerCompat;
import androidx.core.content.PermissionChecker;

import java.util.HashMap;

public final class NetworkUtils {

    // minimum SDK level from which a permission is checked
    public static final HashMap<String, Integer> permissionSdkLevels;
    /**
     * Global switch: while it is false, isNetworkAvailable answers false without checking
     * anything.
     */
    public static boolean enabled;
    public static boolean internetPermitted;

    static {
        // No method of this class adds entries, so lookups return null and INTERNET is checked on
        // every SDK level.
        permissionSdkLevels = new HashMap<String, Integer>(8);
        enabled = true;
    }

    public static final int NETWORK_NONE = 0;

    /**
     * Returns 1 for Wi-Fi, 2 for mobile data, and NETWORK_NONE (0) when there is no manager, no
     * active network, or another type.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return 0;
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null) return 0;
        int type = info.getType();
        if (type == ConnectivityManager.TYPE_WIFI) return 1;
        else if (type == ConnectivityManager.TYPE_MOBILE) return 2;
        return 0;
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive values to nearest: 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28 px.
        return (int) ((dp * density) + 0.5F);
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            if (!enabled) return false;
            if (!internetPermitted) {
                boolean granted = true;
                for (String permission : new String[]{"android.permission.INTERNET"}) {
                    Integer minSdk = permissionSdkLevels.get(permission);
                    if ((minSdk == null || Build.VERSION.SDK_INT >= minSdk) && !hasPermission(context, permission)) {
                        granted = false;
                        break;
                    }
                }
                // INTERNET and ACCESS_NETWORK_STATE must both be granted; a failed check leaves
                // the flag false, so the check runs again on the next call.
                internetPermitted = (granted && hasPermission(context, "android.permission.ACCESS_NETWORK_STATE"));
            }
            if (!internetPermitted) return false;
            ConnectivityManager manager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = (manager == null ? null : manager.getActiveNetworkInfo());
            return (info != null && info.isConnectedOrConnecting());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean hasPermission(Context context, String permission) {
        // On API 23+ for the manufacturer named here, as reported by Build.MANUFACTURER, the
        // app-op mode must be MODE_ALLOWED and the permission granted; a permission with no app op
        // counts as granted. Exceptions on this branch reach the caller.
        if (Build.VERSION.SDK_INT >= 23
                && "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            String op = AppOpsManagerCompat.permissionToOp(permission);
            if (op == null) return true;
            return (AppOpsManagerCompat.noteOp(context, op, Process.myUid(), context.getPackageName())
                    == AppOpsManagerCompat.MODE_ALLOWED)
                    && (PermissionChecker.checkSelfPermission(context, permission) == 0);
        }
        try {
            // 0 is PackageManager.PERMISSION_GRANTED; a RuntimeException during the check counts
            // as denied.
            return PermissionChecker.checkSelfPermission(context, permission) == 0;
        } catch (RuntimeException e) {
            /*ignore*/
        }
        return false;
    }

    public static boolean isClassAvailable(String className) {
        try {
            // Class.forName also initialises the class; errors other than ClassNotFoundException
            // propagate.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
        }
        return false;
    }
}
