package com.prilatra;

import com.prilatra.entity.strategy.Native;

/** Callbacks of one ad source: the native it loaded, its error, and the user's actions on it. */
public abstract class FiDataCallBack {
    public abstract void onLoaded(Native ad);

    public abstract void onError(SfError error);

    public abstract void onClick();

    /**
     * Empty by default, so subclasses override only the events they need.
     */
    public void onDisplayed() {
    }

    public void onDismissed() {
    }
}
