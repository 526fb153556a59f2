package com.prilatra;

/** Click callback of a {@link FiMediaView}. */
public interface FiMediaCallBack {
    /**
     * The only callback, so a media view reports clicks and nothing else.
     */
    void onClick();
}
