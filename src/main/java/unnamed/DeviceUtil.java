package unnamed;

import android.os.Build;

/** Device facts the game page asks for. */
public final class DeviceUtil {
    /**
     * The model string as the system reports it, read on every call.
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
