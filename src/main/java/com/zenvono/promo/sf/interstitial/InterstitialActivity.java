/*
 * Shows a full-screen interstitial for one ad record passed in the launching Intent. start packs
 * the record under "ad_data", and onCreate reads it back, wires a close button and a whole-screen
 * click area, and loads the background image. Only when that bitmap arrives does it reveal the
 * close button and ad image, size the background through fitBackground, load the button image into
 * actionView and report the display; a failed or empty load finishes the activity. onResume starts
 * a pop-in scale on actionView whose listener chains a looping pulse, onPause clears it, and
 * onDestroy reports dismissal through the shared manager's callback.
 */
package com.zenvono.promo.sf.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.zenvono.promo.sf.stump.Data;
import com.prilatra.SfError;
import com.prilatra.common.tough.R;

import unnamed.AdData;
import unnamed.ImageFetcher;
import unnamed.FailReason;
import unnamed.ImageLoadingListener;
import unnamed.InterstitialManager;
import unnamed.TkEventReporter;
import unnamed.UrlClickHandler;

public class InterstitialActivity extends Activity {

    public static final String TAG = InterstitialActivity.class.getSimpleName();
    public Context context;
    public Data adData;
    public InterstitialManager manager;

    /**
     * Starting at 0 makes the first click's gap equal to the current epoch time, so the first
     * click always passes the 2000 ms check.
     */
    public long lastClickTime = 0;
    public ImageView bgView;
    public ImageView actionView;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this launch from a non-Activity context; CLEAR_TOP removes
     * activities stacked above an existing instance in the task.
     */
    public static void start(Context context, Data adData) {
        Intent intent = new Intent(context, InterstitialActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ad_data", adData);
        context.startActivity(intent);
    }

    public static ImageView getActionView(InterstitialActivity activity) {
        return activity.actionView;
    }

    @Override
    public void onBackPressed() {
        TkEventReporter.reportClz(context, adData);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // API 12 to 18 only hide the navigation bar through the decor view, API 19 and up add the
        // immersive flag through the window attributes, and API 11 and below set neither.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            window.setAttributes(params);
        }
        getWindow().setBackgroundDrawableResource(R.color.translucent);

        setContentView(R.layout.promo_interstitial_activity);
        // Must be set before the null check below, because the failure report there already passes
        // context.
        context = this;
        View parentView = findViewById(R.id.rl_parent);
        bgView = findViewById(R.id.iv_is_bg);
        final ImageView closeButton = findViewById(R.id.iv_close);
        final ImageView adImage = findViewById(R.id.iv_ad);
        actionView = findViewById(R.id.iv_is_action);

        // Fetched before the data check so the error path below can reach its callback.
        manager = InterstitialManager.getInstance();
        adData = getIntent().getParcelableExtra("ad_data");
        // Null when the activity was launched without the "ad_data" extra, so the failure is
        // reported with a fresh empty Data; onDestroy still runs after this finish and fires the
        // dismissal callback too.
        if (adData == null) {
            manager.callback.onError(SfError.INTERNAL_ZC_ERROR);
            // 跟踪类型 -> 完成(失败)
            TkEventReporter.reportShow(context, new Data(), 6);

            finish();
            return;
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跟踪类型 -> 关闭插页
                TkEventReporter.reportClz(context, adData);
                finish();
            }
        });

        // The whole parent layout is the click target; the close button sets its own listener, so
        // its taps are handled there instead.
        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a click at 10000 ms is handled; one at 11500 ms gives a gap of 1500 and
                // is dropped; one at 12001 ms gives 2001 and is handled.
                long clickTime = System.currentTimeMillis();
                long diff = clickTime - lastClickTime;
                // Only one click is handled, and reported through onClicked, per 2000 ms.
                if (diff > 2000) {
                    AdData data = new AdData(adData.entity);
                    // 防误点
                    lastClickTime = System.currentTimeMillis();
                    // 跟踪类型 -> 插页内点击
                    TkEventReporter.reportTctEvent(context, "tctc", data);
                    UrlClickHandler helper = new UrlClickHandler(context);
                    // 点击
                    helper.handleClick(data, false);
                    manager.callback.onClicked();
                }
            }
        });

        String bkgUrl = adData.bkgImageUrl;
        ImageFetcher.getInstance(this).display(bkgUrl, bgView, ImageFetcher.defaultOptions(),
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // finish only schedules the close, so the report after it still runs.
                        manager.callback.onError(SfError.IMAGE_DOWNLOAD_FAIL_ZC_ERROR);
                        finish();
                        // 跟踪类型 -> 完成(失败)
                        TkEventReporter.reportShow(context, adData, 4);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // A load that completes with no bitmap finishes and reports like a
                        // failure, but without the onError callback used in onLoadingFailed.
                        if (loadedImage != null) {
                            // 背景图片加载完成
                            // 展示中事件回调
                            manager.callback.onInterstitialDisplayed();

                            // 设置关闭按钮
                            closeButton.setVisibility(View.VISIBLE);
                            adImage.setVisibility(View.VISIBLE);

                            fitBackground(InterstitialActivity.this, loadedImage);
                            // 加载按钮
                            String buttonUrl = adData.buttonImageUrl;
                            // The button image starts loading only after the background succeeds
                            // and has no listener, so its outcome is not reported.
                            ImageFetcher.getInstance(context).
                                    display(buttonUrl, actionView, ImageFetcher.defaultOptions());
                            // 跟踪类型 -> 完成(成功)
                            TkEventReporter.reportShow(context, adData, 0);
                        } else {
                            finish();
                            // 跟踪类型 -> 完成(失败)
                            TkEventReporter.reportShow(context, adData, 4);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        manager.callback.onInterstitialDismissed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the looping pulse while the activity is not visible; onResume restarts it from the
        // pop-in.
        actionView.clearAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pops the button in from 50% to 110% of its size around its center in 300 ms; when it
        // ends, the listener replaces it with a pulse that starts at 100%.
        ScaleAnimation scaleAnim = new ScaleAnimation(0.5f, 1.1f, 0.5f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(300);
        scaleAnim.setAnimationListener(new ScaleAnimationListener(this));
        actionView.startAnimation(scaleAnim);
    }

    /**
     * Fits the bitmap's aspect ratio into the screen minus padding on each side. Example: a
     * 1080x1920 screen with 40 px side and 100 px top/bottom padding gives a 1000x1720 area (ratio
     * 1.72); a 600x800 bitmap (ratio 1.33) gets height 800*1000/600 = 1333, while a 400x1000
     * bitmap (ratio 2.5) gets width 400*1720/1000 = 688.
     */
    public static void fitBackground(InterstitialActivity activity, Bitmap bitmap) {
        int bitW = bitmap.getWidth();
        int bitH = bitmap.getHeight();

        int screenW, screenH;
        View v = activity.getWindow().getDecorView();
        screenW = v.getWidth();
        screenH = v.getHeight();

        // The decor view reports 0 before its first layout, so the full display size is used
        // instead.
        if (screenW == 0 || screenH == 0) {
            DisplayMetrics metrics = activity.context.getResources().getDisplayMetrics();
            screenW = metrics.widthPixels;
            screenH = metrics.heightPixels;
        }

        int outW, outH;
        outW = screenW - activity.context.getResources().getDimensionPixelSize(R.dimen.dl_is_bg_padding_left_right) * 2;
        outH = screenH - activity.context.getResources().getDimensionPixelSize(R.dimen.dl_is_bg_padding_top_bottom) * 2;

        float bitmapRatio, areaRatio;
        bitmapRatio = 1.0f * bitH / bitW;
        areaRatio = 1.0f * outH / outW;
        if (bitmapRatio > areaRatio) {
            outW = (int) (1.0f * bitW * outH / bitH);
        } else {
            outH = (int) (1.0f * bitH * outW / bitW);
        }

        ViewGroup.LayoutParams params = activity.bgView.getLayoutParams();
        params.width = outW;
        params.height = outH;
        activity.bgView.setLayoutParams(params);
    }
}
