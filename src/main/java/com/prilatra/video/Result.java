/*
 * Outcome handed to FiVideoListener.onEnd: whether the view counted as successful, whether the
 * call to action was clicked, and an optional reward Bundle.
 */
package com.prilatra.video;

import android.os.Bundle;

public class Result {
    public boolean successfulView;
    public boolean callToActionClicked;
    public Bundle rewardData;

    /**
     * Leaves rewardData null; use the three-argument form to attach reward data.
     */
    public Result(boolean successfulView, boolean callToActionClicked) {
        this.successfulView = successfulView;
        this.callToActionClicked = callToActionClicked;
    }

    public Result(boolean successfulView, boolean callToActionClicked, Bundle rewardData) {
        this.successfulView = successfulView;
        this.callToActionClicked = callToActionClicked;
        this.rewardData = rewardData;
    }

    public Bundle getRewardData() {
        return rewardData;
    }

    public boolean isCallToActionClicked() {
        return callToActionClicked;
    }

    public boolean isSuccessfulView() {
        return successfulView;
    }

    /**
     * Prints rewardData through Bundle.toString, or null when none was given.
     */
    @Override public String toString() {
        return "Result{" +
            "successfulView=" + successfulView +
            ", callToActionClicked=" + callToActionClicked +
            ", rewardData=" + rewardData +
            '}';
    }
}
