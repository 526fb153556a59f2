package com.prilatra.mulnative;

import android.view.View;

public final class InterstitialMultipleActivity$1 implements View.OnClickListener {

  public final InterstitialMultipleActivity activity;

  public InterstitialMultipleActivity$1(InterstitialMultipleActivity activity){
    this.activity = activity;
  }

  /**
   * The close button only finishes the activity; cached ads are cleared in onDestroy.
   */
  @Override public void onClick(View v) {
    activity.finish();
  }
}
