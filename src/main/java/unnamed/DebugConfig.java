package unnamed;

/** Whether the SDK writes its debug logs. */
public final class DebugConfig {
    /**
     * False unless set, so debug logs start off.
     */
    public static boolean enabled = false;

    private DebugConfig() {
    }
}
