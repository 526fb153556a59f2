package unnamed;

/** Process-wide report switches: a limit above 0 makes the lifecycle tracker record the app's last exit time. */
public final class ReportFlags {
    /**
     * Starts at 0, so exit time is not recorded until it is set higher.
     */
    public static int limitValue;

    private ReportFlags() {
    }
}
