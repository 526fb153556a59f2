package unnamed;

/** Told of the "mulis" natives of a MulisAdGroup: loaded, all failed, and the shown screen's events. */
public interface AdEventListener {
    /**
     * onAdError comes only after every native of the group has failed.
     */
    void onAdLoaded();

    void onAdError(int errorCode);

    void onAdClicked();

    void onAdDismissed();

    void onAdDisplayed();
}
