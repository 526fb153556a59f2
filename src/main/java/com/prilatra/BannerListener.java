package com.prilatra;

/** Callbacks of a {@link BannerView}. */
public interface BannerListener {
    void onLoaded();

    /**
     * message is the failure's reason as text, not a code.
     */
    void onError(String message);

    void onClick();
}
