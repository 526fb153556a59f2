/*
 * Stand-in for the ironSource SDK (com.ironsource.mediationsdk), not the real SDK.
 */
package com.ironsource.mediationsdk.model;

/** The ironSource placement an ad was shown for. */
public class Placement {
    /**
     * The SDK's Placement also carries a reward name and amount.
     */
    private final String placementName;

    public Placement(String placementName) {
        this.placementName = placementName;
    }

    public String getPlacementName() {
        return placementName;
    }

    @Override
    public String toString() {
        return placementName;
    }
}
