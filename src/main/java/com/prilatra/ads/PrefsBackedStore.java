/*
 * Ad list provider base that carries the SharedPreferences instance FiVideoSDK.init attaches.
 */
package com.prilatra.ads;

import android.content.SharedPreferences;

public abstract class PrefsBackedStore implements AdListProvider {
    public SharedPreferences prefs;
}
