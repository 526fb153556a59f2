/*
 * Formats log lines as "{thread}[tag] message" and prints them to standard output under the tag
 * FI_VIDEO, only while FiVideoSDK.logDebug is true.
 */
package com.prilatra.ads;

import com.prilatra.video.FiVideoSDK;

public final class DebugLog {


    public static String format(String tag, String message) {
        return new StringBuffer("{").append(Thread.currentThread().getName()).append("}[").append(tag).append("] ").append(message).toString();
    }

    public static void debug(String message) {
        if (FiVideoSDK.logDebug) {
            System.out.println(format("FI_VIDEO", message));
        }
    }
}
