package com.prilatra.list;

import com.prilatra.SfError;
import com.prilatra.entity.strategy.Native;

import java.util.List;

/** Callbacks of a {@link FiNativeManager} load. */
public interface ListArrivalListener {
    /**
     * Called with the ads of a finished load. A failed load calls onError instead.
     */
    void onLoaded(List<Native> ads);

    void onError(SfError error);
}
