package unnamed;

/**
 * Reports load failures and clicks of a native ad.
 */
public final class LoadCallbackAdapter implements AdLoadCallback {
    public final NativeAdLoader owner;
    public final int count;

    public LoadCallbackAdapter(final NativeAdLoader owner, final int count) {
        this.owner = owner;
        this.count = count;
    }

    /*
     * Failing case.
     */
    @Override
    public final void onLoadFailed(int errorCode) {
        // Removes this request's timeout, then handles the batch result before the reporters, so a
        // failed request still moves on to the next ad in the batch.
        NativeAdLoader.getHandler(owner).removeMessages(NativeAdLoader.MSG_AD_LOAD_TIMEOUT);
        NativeAdLoader.handleLoadResult(owner, count, errorCode);

        if (NativeAdLoader.getProvider(owner) != null) {
            NativeAdLoader.getProvider(owner).onFailed("adx", NativeAdLoader.isPreload(owner));
        }
    }

    @Override
    public final void onAdOpened() {
        AdEvents.reportTctcAdx(NativeAdLoader.getContext(owner), NativeAdLoader.getPlacementId(owner));
        if (NativeAdLoader.getDataCallback(owner) != null) {
            NativeAdLoader.getDataCallback(owner).onClick();
        }
    }

}
