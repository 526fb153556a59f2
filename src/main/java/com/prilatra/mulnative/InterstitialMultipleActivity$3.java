package com.prilatra.mulnative;

import android.view.View;

import com.zenvono.promo.sf.stump.Data;

import unnamed.AdData;
import unnamed.UrlClickHandler;

public final class InterstitialMultipleActivity$3 implements View.OnClickListener {

  public final InterstitialMultipleActivity activity;
  public final Data data;

  public InterstitialMultipleActivity$3(InterstitialMultipleActivity activity, final Data data){
    this.activity = activity;
    this.data = data;
  }

  @Override public void onClick(View v) {
    // Clicks within 2000 ms of the previous one on any card of this activity are ignored.
    if (System.currentTimeMillis() - activity.lastClickTime > 2000) {
      // Copies the promo fields into the entity type that the click handler takes.
      com.prilatra.entity.Data adData = new com.prilatra.entity.Data();
      adData.sourceType = data.sourceType;
      adData.openType = data.openType;
      adData.adUrl = data.adUrl;
      adData.iconUrl = data.iconUrl;
      adData.packageName = data.packageName;
      adData.sourceName = data.sourceName;
      adData.id = data.adId;
      AdData adData1 = new AdData(adData);
      activity.lastClickTime = System.currentTimeMillis();
      new UrlClickHandler(activity).handleClick(adData1, true);
    }
  }
}
