/*
 * Shows an interstitial made of ad cards in a LinearLayout, laid out horizontally in landscape and
 * vertically in portrait. onCreate reads the pid from the intent, takes the native ads stored for
 * it in MulisAdGroup, and inflates cardCount cards. A card that has a matching ad is filled at
 * once, either through the Facebook NativeAd view registration or through ImageFetcher. The
 * remaining cards are added empty and filled later by DataLoader, using per-slot pids from
 * SharedPreferences; PromoFetchCallback moves the result to the UI thread through BindCardTask,
 * which calls bindCard. onDestroy drops the stored ads for the pid.
 */
package com.prilatra.mulnative;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.zenvono.promo.sf.stump.Data;
import com.zenvono.promo.sf.stump.Model;
import com.prilatra.FiNative;
import com.prilatra.common.tough.R;
import com.prilatra.entity.strategy.Native;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdConfigManager;
import unnamed.AdData;
import unnamed.AdEvents;
import unnamed.DataLoader;
import unnamed.ImageFetcher;
import unnamed.MulisAdGroup;
import unnamed.ResultCallback;
import unnamed.TkEventReporter;
import unnamed.UrlClickHandler;

public class InterstitialMultipleActivity extends Activity {

  public static final String CLASS_NAME = InterstitialMultipleActivity.class.getName();
  /**
   * Stays 4 unless the configured id list for the pid is non-null and empty, in which case it
   * becomes the number of stored ads.
   */
  public int cardCount = 4;
  public int pid = -1;
  public List<FiNative> nativeAds;
  public ImageFetcher imageLoader;
  public List<String> sourceTypes = new ArrayList<>();
  /**
   * Shared by every promo card, so a click within 2000 ms of the last handled one on any card is
   * ignored.
   */
  public long lastClickTime = 0;
  public LinearLayout container;
  /**
   * Per-slot promo pids from a comma-separated preference; slot i uses entry i, and the field
   * stays null when the preference is empty.
   */
  public String[] pidList;

  @Override public void onCreate(Bundle savedInstanceState) {
    // Called before setContentView, as the platform requires for window features.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_interstitial_multiple);
    pid = getIntent().getIntExtra("pid", -1);
    SharedPreferences prefs = getSharedPreferences("dl_ad_data", Context.MODE_PRIVATE);

    String pidString = prefs.getString("pid_dl_mul_is", "");
    if (!pidString.isEmpty()) {
      pidList = pidString.split(",");
    }
    imageLoader = ImageFetcher.getInstance(getApplicationContext());
    nativeAds = MulisAdGroup.getAdsFor(pid);
    sourceTypes = AdConfigManager.getInstance(this).getMulisIds(pid);
    if (sourceTypes != null && sourceTypes.isEmpty()) {
      cardCount = nativeAds.size();
    }
    int orientation = getResources().getConfiguration().orientation;
    // Pins the activity to the orientation it opened in, so the card layout chosen below stays
    // matching.
    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    findViewById(R.id.img_close).setOnClickListener(new CloseClickListener(this));
    container = (LinearLayout) findViewById(R.id.li_all);

    int layoutId = -1;
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      layoutId = R.layout.item_land_multiple;
      container.setOrientation(LinearLayout.HORIZONTAL);
    } else {
      layoutId = R.layout.item_port_multiple;
      container.setOrientation(LinearLayout.VERTICAL);
    }
    // Clears any children from the layout file so that only the cards added below are shown.
    container.removeAllViews();
    for (int i = 0; i < cardCount; i++) {
      // Not attached on inflate, so the card gets the container's layout params but is added
      // explicitly after it is filled.
      View contentView = LayoutInflater.from(this).inflate(layoutId, container, false);

      if (nativeAds != null && nativeAds.size() > i) {
        FiNative fiNative = nativeAds.get(i);
        if (fiNative != null && fiNative.getDuData() != null) {
          String sourceType = fiNative.getDuData().getSourceType();
          if ("facebook".equals(sourceType)) {
            int orientation2 = getResources().getConfiguration().orientation;
          }
          Native data = fiNative.getDuData();
          if ("facebook".equals(data.getSourceType())) {
            ((NativeAd) data.getRealData()).unregisterView();
            MediaView nativeAdMedia = (MediaView) contentView.findViewById(R.id.native_ad_media);
            nativeAdMedia.setVisibility(View.VISIBLE);
            AdIconView nativeAdIcon = (AdIconView) contentView.findViewById(R.id.native_ad_icon);
            nativeAdIcon.setVisibility(View.VISIBLE);
            TextView title = (TextView) contentView.findViewById(R.id.text_des);
            Button install = (Button) contentView.findViewById(R.id.btn_install);
            ImageView imgDarkBg = (ImageView) contentView.findViewById(R.id.img_dark_bg);
            LinearLayout liBottom = (LinearLayout) contentView.findViewById(R.id.li_bottom);
            if (imgDarkBg != null) {
              imgDarkBg.setVisibility(View.VISIBLE);
            }
            if (liBottom != null) {
              liBottom.setVisibility(View.VISIBLE);
            }
            install.setVisibility(View.VISIBLE);
            title.setText(data.getAdTitle());
            List<View> clickableViews = new ArrayList<>();
            AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
            // Only the media view, install button and icon are clickable, while the whole card is
            // passed as the ad view to both the NativeAd and the wrapper.
            clickableViews.add(nativeAdMedia);
            clickableViews.add(install);
            clickableViews.add(nativeAdIcon);
            ((NativeAd) data.getRealData())
                .registerViewForInteraction(contentView, nativeAdMedia, nativeAdIcon,
                    clickableViews);
            data.registerViewForInteraction(contentView, clickableViews);
          } else {
            ImageView cardImg = (ImageView) contentView.findViewById(R.id.img_card);
            ImageView imgIcon = (ImageView) contentView.findViewById(R.id.img_icon);
            TextView title = (TextView) contentView.findViewById(R.id.text_des);
            Button install = (Button) contentView.findViewById(R.id.btn_install);
            ImageView imgDarkBg = (ImageView) contentView.findViewById(R.id.img_dark_bg);
            LinearLayout liBottom = (LinearLayout) contentView.findViewById(R.id.li_bottom);
            cardImg.setVisibility(View.VISIBLE);
            imgIcon.setVisibility(View.VISIBLE);
            install.setVisibility(View.VISIBLE);
            imgIcon.setVisibility(View.VISIBLE);
            cardImg.setVisibility(View.VISIBLE);
            if (imgDarkBg != null) {
              imgDarkBg.setVisibility(View.VISIBLE);
            }
            if (liBottom != null) {
              liBottom.setVisibility(View.VISIBLE);
            }
            imageLoader.display(data.getAdCoverImageUrl(), cardImg, ImageFetcher.defaultOptions());
            imageLoader.display(data.getAdIconUrl(), imgIcon, ImageFetcher.defaultOptions());
            title.setText(data.getAdTitle());
            // For ads other than Facebook the whole card is registered as the interaction view.
            fiNative.getDuData().registerViewForInteraction(contentView);
          }
        }
      }
      // Slots past the stored ads get a promo request, e.g. preference "12,34" with 4 cards and 1
      // stored ad gives slot 1 pid 34, and slots 2 and 3 fall back to 0, as does any entry that
      // fails to parse.
      if (nativeAds == null || i >= nativeAds.size()) {
        container.addView(contentView);
        // 请求
        final View view = contentView;
        // A one-element array, so the callback can keep the Data it builds when an error message
        // arrives.
        final Data[] dataHolder = new Data[1];

        int localPid = 0;
        if(pidList != null && pidList.length > i){
          try {
            localPid = Integer.parseInt(pidList[i]);
          } catch (Exception e){
          }
        }
        final int promoPid = localPid;
        DataLoader.load(InterstitialMultipleActivity.this, promoPid,
            new PromoFetchCallback(this, view, promoPid, dataHolder));
      } else {
        container.addView(contentView);
      }
    }

    // Reported once, after every card has been added, using the activity's own pid.
    AdEvents.reportShowState(InterstitialMultipleActivity.this, pid, "663");
  }

  /**
   * Fills a promo card from the first Data entry of the model, and returns without touching the
   * card when the model, its list or that entry is missing. Null image, icon or title values leave
   * those views unset. It then reports the show and makes the whole card clickable.
   */
  public static void bindCard(final InterstitialMultipleActivity activity, View contentView,
      Model model) {
    if (model == null) {
      return;
    }
    if (model.dataList == null || model.dataList.size() <= 0) {
      return;
    }
    final Data data = model.dataList.get(0);
    if (data == null) {
      return;
    }
    ImageView cardImg = (ImageView) contentView.findViewById(R.id.img_card);
    ImageView imgIcon = (ImageView) contentView.findViewById(R.id.img_icon);
    TextView title = (TextView) contentView.findViewById(R.id.text_des);
    Button install = (Button) contentView.findViewById(R.id.btn_install);
    ImageView imgDarkBg = (ImageView) contentView.findViewById(R.id.img_dark_bg);
    LinearLayout liBottom = (LinearLayout) contentView.findViewById(R.id.li_bottom);
    cardImg.setVisibility(View.VISIBLE);
    imgIcon.setVisibility(View.VISIBLE);
    install.setVisibility(View.VISIBLE);
    imgIcon.setVisibility(View.VISIBLE);
    cardImg.setVisibility(View.VISIBLE);
    if (imgDarkBg != null) {
      imgDarkBg.setVisibility(View.VISIBLE);
    }
    if (liBottom != null) {
      liBottom.setVisibility(View.VISIBLE);
    }

    String imageUrl = data.bkgImageUrl;
    if (imageUrl != null) {
      activity.imageLoader.display(imageUrl, cardImg, ImageFetcher.defaultOptions());
    }
    String iconUrl = data.iconUrl;
    if (iconUrl != null) {
      activity.imageLoader.display(iconUrl, imgIcon, ImageFetcher.defaultOptions());
    }
    String titleText = data.title;
    if (titleText != null) {
      title.setText(titleText);
    }

    TkEventReporter.reportShow(activity, data, 0);

    contentView.setOnClickListener(new PromoCardClickListener(activity, data));
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // Removes the ads stored for this pid from MulisAdGroup once the screen is gone.
    MulisAdGroup.clearAdsFor(pid);
  }

  public static final class CloseClickListener implements View.OnClickListener {

    public final InterstitialMultipleActivity activity;

    public CloseClickListener(InterstitialMultipleActivity activity){
      this.activity = activity;
    }

    @Override public void onClick(View v) {
      activity.finish();
    }
  }

  /**
   * Carries the target card and the slot pid so that a result can be bound to the right card.
   */
  public static final class PromoFetchCallback implements ResultCallback {

    public final InterstitialMultipleActivity activity;
    public final View view;
    public final int promoPid;
    public final Data[] dataHolder;

    public PromoFetchCallback(InterstitialMultipleActivity activity, View view, int promoPid,
        Data[] dataHolder){
      this.activity = activity;
      this.view = view;
      this.promoPid = promoPid;
      this.dataHolder = dataHolder;
    }

    @Override public void onResult(int code, Object o) {
      final Model model = (Model) o;
      // The result is assumed to be a Model, and binding is posted through runOnUiThread so the
      // views are touched on the UI thread whichever thread delivers it.
      activity.runOnUiThread(new BindCardTask(this, model));
    }

    @Override public void onComplete() {

    }

    @Override public void onMessage(int code, String message) {
      // Builds a Data whose only field is the slot's pid as its source type, so the failed slot
      // can still be reported.
      dataHolder[0] = new Data();
      dataHolder[0].sourceType = promoPid;
      TkEventReporter.reportShow(activity, dataHolder[0],
          6);
    }
  }

  public static final class BindCardTask implements Runnable {

    public final PromoFetchCallback outer;
    public final Model model;

    public BindCardTask(PromoFetchCallback outer, Model model){
      this.outer = outer;
      this.model = model;
    }

    @Override public void run() {
      InterstitialMultipleActivity.bindCard(outer.activity, outer.view, model);
    }

  }

  public static final class PromoCardClickListener implements View.OnClickListener {

    public final InterstitialMultipleActivity activity;
    public final Data data;

    public PromoCardClickListener(InterstitialMultipleActivity activity, final Data data){
      this.activity = activity;
      this.data = data;
    }

    @Override public void onClick(View v) {
      // Clicks within 2000 ms of the previous handled promo click are ignored.
      if (System.currentTimeMillis() - activity.lastClickTime > 2000) {
        // Copies the promo fields into an entity Data, with adId stored as id, because
        // UrlClickHandler takes that type wrapped in AdData.
        com.prilatra.entity.Data adData = new com.prilatra.entity.Data();
        adData.sourceType = data.sourceType;
        adData.openType = data.openType;
        adData.adUrl = data.adUrl;
        adData.iconUrl = data.iconUrl;
        adData.packageName = data.packageName;
        adData.sourceName = data.sourceName;
        adData.id = data.adId;
        AdData clickData = new AdData(adData);
        // The timestamp is updated before the click is handled, so the 2000 ms gap counts from
        // this click.
        activity.lastClickTime = System.currentTimeMillis();
        new UrlClickHandler(activity).handleClick(clickData, true);
      }
    }
  }
}
