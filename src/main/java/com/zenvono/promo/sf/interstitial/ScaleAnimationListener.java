/*
 * Chains a looping pulse onto InterstitialActivity's action button. When the animation it listens
 * to ends, it builds a scale from 100% to 110% around the view's center, 500 ms per pass with a
 * decelerating curve, and starts it on the view reached through getActionView.
 */
package com.zenvono.promo.sf.interstitial;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

public final class ScaleAnimationListener implements Animation.AnimationListener {
    private final InterstitialActivity activity;

    public ScaleAnimationListener(InterstitialActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        ScaleAnimation scaleanimation = new ScaleAnimation(1.0F, 1.1F, 1.0F, 1.1F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        scaleanimation.setDuration(500L);
        scaleanimation.setInterpolator(new DecelerateInterpolator());
        // The view grows to 110% and shrinks back forever.
        scaleanimation.setRepeatMode(Animation.REVERSE);
        scaleanimation.setRepeatCount(Animation.INFINITE);
        // The new animation gets no listener, so this end handler does not fire again for it.
        InterstitialActivity.getActionView(activity).setAnimation(scaleanimation);
        InterstitialActivity.getActionView(activity).startAnimation(InterstitialActivity.getActionView(activity).getAnimation());
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
