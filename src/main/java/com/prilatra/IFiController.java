package com.prilatra;

/** The loader behind the natives of one placement, as {@link PullRequestController} hands it out. */
public interface IFiController {
    void fill();

    void load();

    void destroy();

    void clearCache();

    /**
     * Takes the whole ordered array of priorities in one call.
     */
    void setPriority(String[] priorities);
}
