package unnamed;

/** Holds the latest game settings the source-priority server pushed (ad, rainbow and idle configs) for the parts that read them. */
public final class SettingsPusher {
    /**
     * Built once at class load; each field stays null until its first update.
     */
    public static final SettingsPusher instance = new SettingsPusher();
    public String adConfig;
    public String rainbowConfig;
    public String idleConfig;

    public static SettingsPusher getInstance() {
        return instance;
    }

    /**
     * Replaces the previous value; null is stored as given.
     */
    public void updateAdConfig(String config) {
        adConfig = config;
    }

    public void updateRainbowConfig(String config) {
        rainbowConfig = config;
    }

    public void updateIdleConfig(String config) {
        idleConfig = config;
    }
}
