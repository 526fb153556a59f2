package unnamed;

import android.content.Context;

import org.json.JSONObject;

/** The IPL client's sender of install, activity and attribution reports (DefaultStatsReporter is the default one). */
public interface StatsReporter {
    /** How far the app has been used: LEVEL_1 is a launch from the launcher, LEVEL_2 any other screen. */
    enum ActiveLevel {
        LEVEL_1, LEVEL_2, LEVEL_6
    }

    /** IPL's install-referrer record that reportReferrer sends; not unnamed.ReferrerInfo, which is another record. */
    final class ReferrerInfo {
        public String installReferrer;
        public long clickTime;
        public long installTime;
        public String referrerReport;
    }

    void reportAlive();

    void reportInstallInfo(InstallInfo installInfo);

    void reportJson(JSONObject json);

    void reportActive(ActiveLevel level);

    void reportReferrer(ReferrerInfo info);

    void reportSign(String sign);

    void reportEvent(String key, String value);

    void reportInstaller(Context context);

    void confirmOrganicStatus();
}
