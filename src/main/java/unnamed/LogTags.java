package unnamed;

/** The log tag of the app's logger. */
public final class LogTags {
    /**
     * One shared tag, so all the app's log lines can be filtered together.
     */
    public static final String TAG = "FiLog";

    private LogTags() {
    }
}
