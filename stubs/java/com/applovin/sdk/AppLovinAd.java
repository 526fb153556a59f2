/*
 * Stand-in for the AppLovin SDK (com.applovin.sdk), not the real SDK.
 */
package com.applovin.sdk;

/** A loaded AppLovin ad; the stand-in's ads name their zone in toString(). */
public interface AppLovinAd {
}
