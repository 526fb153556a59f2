/*
 * Availability is defined as isValid for every subclass, and subclasses cannot override it.
 */
package com.prilatra.ads;

/**
 * 实现公共的抽象类
 */
public abstract class AbstractVideoAd implements VideoAd {

    @Override
    public final boolean isAvailable() {
        return isValid();
    }
}
