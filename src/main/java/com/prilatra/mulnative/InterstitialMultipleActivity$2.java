package com.prilatra.mulnative;

import android.view.View;

import com.zenvono.promo.sf.stump.Data;
import com.zenvono.promo.sf.stump.Model;

import unnamed.ResultCallback;
import unnamed.StatsReporter3;

public final class InterstitialMultipleActivity$2 implements ResultCallback {

  public final InterstitialMultipleActivity activity;
  public final View view;
  public final int pid1;
  public final Data[] dataHolder;

  public InterstitialMultipleActivity$2(InterstitialMultipleActivity activity, View view, int pid1,
      Data[] dataHolder){
    this.activity = activity;
    this.view = view;
    this.pid1 = pid1;
    this.dataHolder = dataHolder;
  }

  /**
   * The result may arrive off the main thread, so binding is posted through runOnUiThread.
   */
  @Override public void onResult(int code, Object o) {
    final Model model = (Model) o;
    activity.runOnUiThread(new InterstitialMultipleActivity$2$1(this, model));
  }

  @Override public void onComplete() {

  }

  /**
   * On a fetch message, a bare Data carrying only the requested pid as its source type is reported
   * with code 6.
   */
  @Override public void onMessage(int code, String message) {
    dataHolder[0] = new Data();
    dataHolder[0].sourceType = pid1;
    StatsReporter3.reportShow(activity, dataHolder[0],
        6);
  }
}
