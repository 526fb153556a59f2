package unnamed;

/** Why an ImageFetcher load failed, as ImageLoadingListener.onLoadingFailed receives it. */
public class FailReason {
    /** The kind of failure. */
    public enum FailType { IO_ERROR, DECODING_ERROR }

    public final FailType type;
    /**
     * Null for DECODING_ERROR, which ImageFetcher builds without a cause.
     */
    public final Throwable cause;

    public FailReason(FailType type, Throwable cause) {
        this.type = type;
        this.cause = cause;
    }
}
