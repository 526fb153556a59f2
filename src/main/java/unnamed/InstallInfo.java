package unnamed;

/** What StatsReporter.reportInstallInfo sends about the install: time, signature, referrer, deep link and ids. */
public final class InstallInfo {
    /**
     * Every field is public and mutable, and nothing here checks the values.
     */
    public long installTime;
    public String sign;
    public String lc;
    public String referrer;
    public String deepLink;
    public long deepLinkTime;
    public int deepLinkRetry;
    public String aid;
    public String gaid;
}
