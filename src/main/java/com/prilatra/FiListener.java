package com.prilatra;

/** Callbacks of a {@link FiNative} load, on the main thread. */
public abstract class FiListener {
    public abstract void onLoaded(FiNative fiNative);

    public abstract void onError(FiNative fiNative, SfError error);

    public abstract void onClick(FiNative fiNative);

    /**
     * Empty by default, so listeners override only the events they need.
     */
    public void onDisplayed(FiNative fiNative) {
    }

    public void onDismissed(FiNative fiNative) {
    }
}
