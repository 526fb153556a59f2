package com.prilatra;

/** Callbacks of an {@link Interstitial}. */
public interface InterstitialListener {
    void onPresent();

    void onClicked();

    void onDismissed();

    /**
     * code is the failure's reason as a number, with no message.
     */
    void onShowFail(int code);
}
