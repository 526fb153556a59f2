/*
 * Sets up process-wide services when an app process starts. Crash reporting, a receiver for Wi-Fi
 * and connectivity broadcasts, and the logger printer are set up in every process that runs this
 * Application. FiAudience is initialized only in the main process, which is found by matching the
 * process name against the package name. On low memory, the running MainActivity, if there is one,
 * is told through a JavaScript call.
 */
package com.prilarel.minigame;

import android.app.ActivityManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.prilatra.stump.FiAudience;

import java.util.List;

import unnamed.CrashReportClientFactory;
import unnamed.CrashReporter;
import unnamed.Logger;

public class Application extends android.app.Application {
    /**
     * Finds the current process name by scanning the running processes for this pid. Returns null
     * when the service or the list is unavailable, or when no entry matches.
     */
    public static String getProcessName( Context cxt ) {
        ActivityManager am = ( ActivityManager ) cxt.getSystemService( Context.ACTIVITY_SERVICE );
        List< ActivityManager.RunningAppProcessInfo > runningApps = ( am == null ? null : am.getRunningAppProcesses() );
        if ( runningApps == null )
            return null;

        for ( ActivityManager.RunningAppProcessInfo proc : runningApps ) {
            if ( proc.pid == android.os.Process.myPid() )
                if (proc.processName != null)
                    return proc.processName;
        }
        return null;
    }

    public static boolean isMainProcess( Context cxt )
    {
        String packageName  = cxt.getPackageName();
        String processName = getProcessName( cxt );
        // A null process name makes this false, so a process that cannot be identified is treated
        // as secondary.
        return packageName.equals( processName );
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();
        CrashReporter.init("https://YOUR_SENTRY_KEY@sentry.example/14",
                new CrashReportClientFactory(context));

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(new NetworkStatusReceiver(), intentFilter);


        Logger.setPrinter(new Logger.DefaultPrinter());


        // Secondary processes stop here, after the shared setup, so FiAudience is initialized only
        // in the main process.
        if (!isMainProcess(this)) {
            return;
        }

        FiAudience.initWithJsonInAssets(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (MainActivity.instance != null) {
            MainActivity.instance.invokeJsWithParam("didReceiveMemoryWarning", "onLowMemory");
        }
    }
}
