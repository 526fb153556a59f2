package unnamed;

/** Told of an AdMob native ad's load failure and of its opening. */
public interface AdLoadCallback {
    /**
     * AdmobAdLoader clears its timeout here and marks itself failed.
     */
    void onLoadFailed(int errorCode);

    void onAdOpened();
}
