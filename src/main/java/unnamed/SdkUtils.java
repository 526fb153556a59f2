package unnamed;

/** Upload settings: ProgressOutputStream reports progress every notifyStep bytes. */
public final class SdkUtils {
    /**
     * 65536 bytes is 64 KiB; the field is public and mutable, so a change applies to streams that
     * read it afterwards.
     */
    public static long notifyStep = 65536L;

    private SdkUtils() {
    }

    public static long getNotifyStep() {
        return notifyStep;
    }
}
