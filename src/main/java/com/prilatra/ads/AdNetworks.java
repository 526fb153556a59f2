/*
 * Channel keys known to the SDK; "admobv" is the rewarded AdMob loader's key.
 */
package com.prilatra.ads;

public interface AdNetworks {
    String[] names = new String[]{"unity", "facebook", "admobv", "applovinvideo", "ironsource", "download", "vungle"};
}
