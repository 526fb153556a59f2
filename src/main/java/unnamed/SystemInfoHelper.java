/*
 * Static helpers that read device state. They report the limit-ad-tracking setting through
 * AdvertisingIdProvider and the class name of the phone system service, found by reflection. They
 * also check whether a path's owner execute bit is set, from the output of ls -l. Caught failures
 * map to the fixed results -1, "error" or false.
 */
package unnamed;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class SystemInfoHelper {

    //0:off   1:on   -1:error
    public static int getLimitAdTrackingFlag(Context context) {
        try {
            if (AdvertisingIdProvider.fetchAdvertisingInfo(context).isLimitAdTrackingEnabled) {
                return 1;
            }
            return 0;
        } catch (Exception exception) {
            return -1;
        }
    }

    public static String getPhoneServiceName() {
        String serviceName;
        try {
            Class<?> cls = Class.forName("android.os.ServiceManager");
            // Calls getService("phone") reflectively and returns the class name of the object it
            // gives back; a null result throws NullPointerException, which is caught and gives
            // "error".
            serviceName = cls.getMethod("getService", new Class[]{String.class}).invoke(cls.newInstance(), new Object[]{"phone"}).getClass().getName();
            return serviceName;
        } catch (Exception e) {
            if (DebugConfig.enabled) {
            }
            serviceName = "error";
        }
        return serviceName;
    }


    public static boolean isExecutable(String pathName) {
        boolean result = false;
        Process process = null;
        BufferedReader reader = null;
        try {
            process = Runtime.getRuntime().exec("ls -l " + pathName);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String content = reader.readLine();
            if (DebugConfig.enabled) {
                DebugLogger.log("SystemInfoHelper", "isExecutable: %s", content);
            }
            // No output, or a line shorter than 4 characters, counts as not executable.
            if (content == null || content.length() < 4) {
                result = false;
            } else {
                // fourth character of "ls -l" output is the owner's execute bit
                char flag = content.charAt(3);
                // 's' is accepted because ls shows it in that position when setuid is set together
                // with execute.
                if (flag == 's' || flag == 'x') {
                    result = true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }

        return result;
    }
}
