/*
 * Carries one error of the Fi SDK as a numeric code and a message. The shared constants cover the
 * SDK's own failures, and loaders build new instances to wrap errors that other ad networks
 * report.
 */
package com.prilatra;

/** An error of the Fi SDK: a code and a message; the shared constants are compared by identity. */
public class SfError {
    public static final SfError NETWORK_ZC_ERROR = new SfError(1000, "Network Error");
    public static final SfError NO_FILL = new SfError(1001, "No Fill");
    public static final SfError LOAD_TOO_FREQUENTLY = new SfError(1002, "Ad was re-loaded too frequently");
    public static final SfError TIME_OUT_ZC_ERROR = new SfError(2000, "Time Out");
    public static final SfError INTERNAL_ZC_ERROR = new SfError(2001, "Internal Error");
    public static final SfError IMAGE_DOWNLOAD_FAIL_ZC_ERROR = new SfError(2002, "Image Download Fail");
    public static final SfError UNKNOW_ZC_ERROR = new SfError(3001, "Unknown Error");
    public static final SfError IS_ACTIVITY_ZC_ERROR = new SfError(3003, "Context is not an Activity");
    public static final SfError DL_SID_ZC_ERROR = new SfError(3004, "No Download Placement");
    public static final SfError DL_STRATEGY_ZC_ERROR = new SfError(3005, "Refused by Download Strategy");

    private final int errorCode;
    private final String errorMessage;

    /**
     * The constructor is public so that loaders can wrap an ad network's own code and message, as
     * the ironSource and Unity loaders do when a show or load fails.
     */
    public SfError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        // Joins code and message, so NO_FILL prints as "1001: No Fill".
        return errorCode + ": " + errorMessage;
    }
}
