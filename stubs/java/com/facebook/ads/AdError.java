/* Stand-in for Facebook Audience Network (not the real SDK): the error passed to failure callbacks. */
package com.facebook.ads;

/** An error code and message. */
public final class AdError {
    /** The stand-in's answer to a load with an empty placement id. */
    static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int errorCode;
    private final String errorMessage;

    AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
