package com.prilatra.mulnative;

import com.zenvono.promo.sf.stump.Model;

public final class InterstitialMultipleActivity$2$1 implements Runnable {

  public final InterstitialMultipleActivity$2 outer;
  public final Model model;

  public InterstitialMultipleActivity$2$1(InterstitialMultipleActivity$2 outer, Model model){
    this.outer = outer;
    this.model = model;
  }

  /**
   * Runs on the UI thread, posted from the fetch callback, because it touches views.
   */
  @Override public void run() {
    InterstitialMultipleActivity.bindCard(outer.activity, outer.view, model);
  }

}
