/*
 * Hosts the game as a web page in a full-screen X5WebView and connects that page to native
 * features: a JsBridge exposed to page script, analytics, device identifiers and ads from the ad
 * SDK. Ad state lives in four maps keyed by the page's adId string, and the listener classes in
 * this package update them through the static getters. A load call marks the flag, a listener
 * clears it and stores the ready ad, and a play or show call takes the ad from the map. Results
 * reach the page through jsBridge notify calls or through evaluateJavascript on window.wkbridge.
 * init creates the Handler that ad retries, reloads and the load-timeout check are posted to.
 */
package com.prilarel.minigame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.prilarel.ski.R;
import com.prilatra.BannerView;
import com.prilatra.Interstitial;
import com.prilatra.SfError;
import com.prilatra.ads.NetworkUtils;
import com.prilatra.video.FiVideo;
import com.prilatra.video.FiVideoListener;
import com.prilatra.video.FiVideoManager;
import com.prilatra.video.Result;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import unnamed.AppLog;
import unnamed.GameAnalytics;
import unnamed.GameChromeClient;
import unnamed.JsBridge;
import unnamed.RatingPrompt;
import unnamed.SplashDialog;

public class MainActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    public static final int REQUEST_READ_PHONE_STATE = 1;
    /**
     * Set in onCreate and cleared in onDestroy. The dialog buttons and the load-timeout task reach
     * the activity through it.
     */
    static public MainActivity instance;

    public static SplashDialog mSplashDialog;

    /**
     * Network type from NetworkUtils. It is read in onCreate, read again by restart, and updated
     * by onNetworkStatusChanged only when it differs.
     */
    public int networkType;

    public X5WebView webView;
    public JsBridge jsBridge;
    /**
     * True while an ad SDK load for that adId is in flight. loadFiAd and loadFiBanner start a load
     * only when it is false, and the load listeners set it back to false. Videos and banners share
     * this map, so one adId used for both would share a single flag.
     */
    public Map<String, Boolean> loadingFlags = new HashMap<String, Boolean>();
    /**
     * Videos that reached onPlayable and wait for playAd. A video is removed when its playback
     * completes or is closed early.
     */
    public Map<String, FiVideo> videos = new HashMap<String, FiVideo>();
    /**
     * Loaded banners. An entry stays while its banner is shown and is removed when showFiBanner
     * hides it.
     */
    public Map<String, BannerView> bannerViews = new HashMap<String, BannerView>();
    /**
     * Interstitials are put in as soon as fill() is called, so presence here does not mean the ad
     * is ready. They are removed on dismissal or on a failed show.
     */
    public Map<String, Interstitial> interstitials = new HashMap<String, Interstitial>();
    /**
     * Replaced by each init call. onDestroy relies on init having run in onCreate.
     */
    public Handler handler;
    /**
     * The pending load-timeout check from loadEntryPage, kept so that init and onDestroy can
     * cancel it.
     */
    public Runnable reloadTimeoutTask;
    /**
     * Epoch seconds of the last onPause. It starts at construction time, so the first onResume
     * measures from then.
     */
    public long pausedAtSeconds = System.currentTimeMillis() / 1000;
    /**
     * Back presses within the current 3-second window. Two presses finish the activity.
     */
    public int backPressCount = 0;
    /**
     * The Bundle given to onCreate. When it is non-null, init restores the WebView instead of
     * loading the entry page.
     */
    public Bundle savedState;

    /**
     * The listener and runnable classes in this package reach the activity's shared maps, handler
     * and bridge through these static accessors. They return the fields themselves, so changes
     * made through them are seen by the activity.
     */
    public static Map<String, FiVideo> getVideoMap(MainActivity activity) {
        return activity.videos;
    }

    public static Handler getHandler(MainActivity activity) {
        return activity.handler;
    }

    public static JsBridge getJsBridge(MainActivity activity) {
        return activity.jsBridge;
    }

    public static Map<String, Boolean> getLoadingFlags(MainActivity activity) {
        return activity.loadingFlags;
    }

    public static Map<String, BannerView> getBannerMap(MainActivity activity) {
        return activity.bannerViews;
    }

    public static Map<String, Interstitial> getInterstitialMap(MainActivity activity) {
        return activity.interstitials;
    }

    /**
     * Returns the count it stored, so a caller can set the value and use it in one expression.
     */
    public static int setBackPressCount(MainActivity activity, int count) {
        activity.backPressCount = count;
        return count;
    }

    @Override
    @SuppressLint("InvalidWakeLockTag")
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before content is added, so this call and the
        // fullscreen flag come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 刘海屏处理
        if (Build.VERSION.SDK_INT >= 28) {
            // On API 28 and later, NEVER keeps the window out of the display cutout area.
            final WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            getWindow().setAttributes(attributes);
        }
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        AppLog.log("onCreate....");
        instance = this;
        setContentView(R.layout.activity_main);

        // Read once before init, so init can choose between the no-network dialog and loading the
        // page.
        networkType = NetworkUtils.getNetworkType(this);

        webView = findViewById(R.id.webview);
        jsBridge = new JsBridge(this);
        new GameChromeClient(this);
        // Page script can call the JsBridge methods under the global name JsBridge. Native code
        // calls back into the page through evaluateJavascript in the invoke methods.
        webView.addJavascriptInterface(jsBridge, "JsBridge");

        mSplashDialog = new SplashDialog(this);
        mSplashDialog.show();
        init();
    }

    /**
     * Runs init again after the phone-state permission is granted. init replaces the handler and
     * loads or restores the page again.
     */
    public void PermissionCallback(){
        init();
    }

    /**
     * Called from onCreate, the permission callback and every reload button, so each call replaces
     * the handler; the load timeout of an earlier call is removed from the old handler first.
     */
    public void init() {
        if (handler != null) {
            handler.removeCallbacks(reloadTimeoutTask);
        }
        handler = new Handler();
        // 无网络状态
        if (networkType == NetworkUtils.NETWORK_NONE) {
            // The dialog is non-cancelable, so its reload button is the only way out. That button
            // goes through restart, which reads the network type again first.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
            alertDialog.setCancelable(false);
            alertDialog.setMessage("网络问题，点击重新加载");
            alertDialog.setNegativeButton("重新加载", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppLog.log("alertDialog onClick");
                    instance.restart();
                }
            });
            alertDialog.show();

        } else {
            // Only the fresh-load path arms the 30-second load check; a restored page is not
            // checked.
            if(savedState != null) {
                AppLog.log("onCreate restore....");
                webView.restoreState(savedState);
            }
            else {
                AppLog.log("onCreate loading entry page.........");
                loadEntryPage();
            }
        }
        // Runs on both branches, so each init call, reloads included, initializes analytics again.
        initSdk();
    }

    public void restart() {
        // Reading the network type first lets a reload after a lost connection take the page-load
        // path once the network is back.
        networkType = NetworkUtils.getNetworkType(instance);
        init();
    }

    public void HttpErrorHandle(String content) {
        // Shows the given message in a non-cancelable dialog whose single button runs startup
        // again through restart.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(content);
        alertDialog.setNegativeButton("重新加载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppLog.log("alertDialog onClick");
                instance.restart();
            }
        });
        alertDialog.show();
    }

    public String getUniquePsuedoID() {
        // Builds a 15-character string: "35" followed by 13 digits, each the length of a Build
        // field modulo 10. For example, a BRAND of "google" (6 characters) contributes the digit
        // 6.
        String m_szDevIDShort = "35" +
                (Build.BOARD.length() % 10) +
                (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) +
                (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10) +
                (Build.HOST.length() % 10) +
                (Build.ID.length() % 10) +
                (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) +
                (Build.PRODUCT.length() % 10) +
                (Build.TAGS.length() % 10) +
                (Build.TYPE.length() % 10) +
                (Build.USER.length() % 10);

        String m_szLongID = "";

        try {
            // SERIAL is read by reflection. Its hash and the hash of the 15-digit string become
            // the two 64-bit halves of the UUID, each a sign-extended 32-bit int.
            m_szLongID = android.os.Build.class.getField("SERIAL").get(null).toString();
            //使用硬件信息拼凑出来的15位号码
            return new UUID(m_szDevIDShort.hashCode(), m_szLongID.hashCode()).toString();
        } catch (Exception e) {
            // If reading SERIAL fails, a random number takes its place, so on such devices the ID
            // differs on each call.
            m_szLongID = "" + Math.random() * 100000.00;
            //使用硬件信息拼凑出来的15位号码
            return new UUID(m_szDevIDShort.hashCode(), m_szLongID.hashCode()).toString();
        }
    }

    public String getAndroidID() {
        // 获取Android ID
        String m_szAndroidID = "";
        m_szAndroidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        return m_szAndroidID;
    }

    public String getIMEI() {
        // 获取IMEI（需要添加权限 <uses-permission android:name="android.permission.READ_PHONE_STATE"/>）
        String m_szImei;
        TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        m_szImei = TelephonyMgr.getDeviceId();
        return m_szImei;
    }

    public String getID() {
        // Callers of getID get the hardware-derived pseudo ID, not the Android ID or the IMEI.
        return getUniquePsuedoID();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only REQUEST_READ_PHONE_STATE is handled, and only the first grant result is read. A
        // grant runs init again; a denial is only logged.
        if (requestCode == REQUEST_READ_PHONE_STATE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppLog.log("request permission READ_PHONE_STATE : PERMISSION_GRANTED");
                instance.PermissionCallback();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                AppLog.log("request permission READ_PHONE_STATE : PERMISSION_DENIED");
            } else {
                AppLog.log("request permission READ_PHONE_STATE : unkown");
            }
        }
    }

    public final void hideSystemUi() {
        // Enables sticky immersive mode.

        View decorView = getWindow().getDecorView();
        // Called from onWindowFocusChanged each time the window gains focus, so the flags are set
        // again after dialogs or app switches.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // Hide navigation bar
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                // Hide status bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Each call installs a new listener in place of the previous one. Whenever the FULLSCREEN
        // bit is reported cleared, the listener sets the same flags again and hides the bars.
        decorView.setOnSystemUiVisibilityChangeListener (
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Note that system bars will only be "visible" if none of the
                        // LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    // Set the content to appear under the system bars so that the
                                    // content doesn't resize when the system bars hide and show.
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    // Hide navigation bar
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    // Hide status bar
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
                        }
                    }
                }
        );
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(webView != null) {
            webView.onResume();
            // Elapsed time is counted in whole seconds. For example, paused at 1000 and resumed at
            // 8300 gives 7300, which reaches the 7200-second limit and takes the first branch.
            // Below the limit, the page is told it is shown again.
            long now = System.currentTimeMillis() / 1000;
            AppLog.log("on resume, now: %d, pausedAt: %d", now, pausedAtSeconds);
            // 在后台停留超过2小时
            if(now - pausedAtSeconds >= 2 * 60 * 60) {
                AppLog.log("paused too long, reload");
            }
            else {
                jsBridge.notifyShown();
            }
        }
        // The screen is kept on only while the activity is resumed; onPause clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stored for the elapsed-time check in onResume.
        pausedAtSeconds = System.currentTimeMillis() / 1000;
        AppLog.log("on pause, pausedAt: %d", pausedAtSeconds);
        if(webView != null) {
            webView.onPause();
            jsBridge.notifyHidden();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLog.log("onStop.....");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        AppLog.log("onDestroy.....");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.log("onDestroy.....");
        if (webView != null) {
            webView.destroy();
        }
        // Cancels the pending 30-second load check before instance is set to null below.
        handler.removeCallbacks(reloadTimeoutTask);
        instance = null;
    }

    @Override public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The WebView's state goes into the bundle that onCreate later keeps as savedState for
        // init's restore path.
        webView.saveState(outState);
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 0 s makes the count 1 and shows the toast, and a second press at 2 s
        // makes it 2 and finishes. A second press at 4 s instead finds the count reset to 0 by the
        // 3-second task and starts over.
        backPressCount++;
        if (backPressCount >= 2) {
            finish();
        } else {
            Toast.makeText(MainActivity.this, R.string.press_back_again_to_quit, Toast.LENGTH_SHORT).show();
            // A new Handler on the main thread runs the reset 3000 ms later. Each first press
            // posts its own reset.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressCount = 0;
                }
            }, 3000);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUi();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.log("onActivityResult: %d, %d", requestCode, resultCode);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLog.log("-------------------on new intent in main activity");
    }

    public void onNetworkStatusChanged() {
        int newNetwork = NetworkUtils.getNetworkType(this);
        // Only a change of type reaches the page, through its onNetworkEvent with the new type as
        // a string.
        if(newNetwork != networkType) {
            networkType = newNetwork;
            AppLog.log("invoke js onNetworkEvent");
            invokeJsWithParam("onNetworkEvent", "" + NetworkUtils.getNetworkType(this));
        }
    }

    public final void initSdk() {
        GameAnalytics.init(this);
    }


    public void showRatingDialogUntilPermit() {
        RatingPrompt.setState(0);
        RatingPrompt.show(this);
    }

    /**
     * The level and score methods pass their arguments straight to GameAnalytics.
     */
    public void levelStart(int level) {
        GameAnalytics.levelStart(level);
    }

    public void levelFail(int level, float uploadScore) {
        GameAnalytics.levelFail(level, uploadScore);
    }

    public void levelComplete(int level, float uploadScore) {
        GameAnalytics.levelComplete(level, uploadScore);
    }

    public void highestScore(float highestScore) {
        GameAnalytics.highestScore(highestScore);
    }

    public void highestLevel(int highestLevel) {
        GameAnalytics.highestLevel(highestLevel);
    }

    public void playAd(final String type,final String adId) {
        // Only the type "Fi" is handled; any other type returns without notifying the page.
        if ("Fi".equals(type)) {
            FiVideo fiVideo = null;

            if (videos.containsKey(adId)) {
                fiVideo = videos.get(adId);
            }

            // A missing video is reported to the page at once. A video that plays is reported
            // later by VideoAdListener.onClose.
            if (fiVideo != null) {
                        AppLog.log("FiVideo playAd");
                        fiVideo.play(this);
            }
            else{
                jsBridge.notifyAdPlayed(type, false, true);
            }
        }
    }

    public void loadFiAd(final String adId, Boolean notify) {
        // A new adId starts with the flag false, so the get below never unboxes null.
        if (!loadingFlags.containsKey(adId)) {
            loadingFlags.put(adId, false);
        }

        // A load starts only when none is in flight and no ready video is stored. adId must be a
        // decimal integer string, because parseInt throws otherwise.
        if (!loadingFlags.get(adId) && !videos.containsKey(adId)) {
            loadingFlags.put(adId, true);
            FiVideo video = FiVideoManager.getVideo(this, Integer.parseInt(adId));
            // VideoLoadListener handles the load. At onPlayable it stores the video and swaps in
            // VideoAdListener.
            video.setListener(new VideoLoadListener(this, video, adId, notify));
            video.load();
        }else if(notify){
            // Otherwise the page gets the current state. With a load in flight and no video
            // stored, the call is made with false, true; with a stored video, with true, false.
            // notify must not be null, since it is unboxed.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    jsBridge.notifyAdLoaded("Fi", videos.containsKey(adId), !videos.containsKey(adId));
                }
            });
        }
    }

    public void loadFiBanner(final String adId, boolean top, Boolean notify) {
        if (!loadingFlags.containsKey(adId)) {
            loadingFlags.put(adId, false);
        }

        // The same rule as in loadFiAd, checked against bannerViews. The flag lives in the
        // loadingFlags map that videos also use.
        if (!loadingFlags.get(adId) && !bannerViews.containsKey(adId)) {
            loadingFlags.put(adId, true);

            BannerView bannerView = new BannerView(this);
            bannerView.setPlacementIdAndLoad(Integer.parseInt(adId));
            // The listener keeps top. showFiBanner later reads it to place the view, and
            // RetryBannerLoadRunnable passes it on.
            bannerView.setBannerListener(new BannerLoadListener(this, bannerView, adId, notify, top));
            bannerView.load();
        }else if(notify){
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    jsBridge.notifyAdLoaded("Fi", bannerViews.containsKey(adId), !bannerViews.containsKey(adId));
                }
            });
        }
    }

    public void showFiBanner(final String adId, boolean visible){
        BannerView bannerView = null;

        if (bannerViews.containsKey(adId)) {
            bannerView = bannerViews.get(adId);
        }

        // Showing attaches the banner to the WebView's parent only when it has no parent yet, so
        // repeated shows do not add it twice.
        if (bannerView != null && visible) {
                AppLog.log("FiBanner show");
                if (bannerView.getParent() == null) {
                    // At the top or the bottom of the page, as the page's loadFiBanner asked.
                    ((ViewGroup) webView.getParent()).addView(bannerView, ((BannerLoadListener) bannerView.listener).top ? 0 : -1);
                }
                bannerView.load();
                jsBridge.notifyAdPlayed("Fi", true, true);
        }
        else if(bannerView != null && !visible){
            AppLog.log("FiBanner hide");
            // Hiding destroys the view and drops it from the map, so the next show needs a newly
            // loaded BannerView.
            bannerView.destroy();
            ((ViewGroup) webView.getParent()).removeView(bannerView);
            bannerViews.remove(adId);
            // The replacement load after 2000 ms passes top as false. The next banner for this
            // adId is therefore added at the end of the parent rather than at the start.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadFiBanner(adId,false, false);
                }
            }, 2000);
            jsBridge.notifyAdPlayed("Fi", true, true);
        }
        else{
            jsBridge.notifyAdPlayed("Fi", false, true);
        }
    }

    public void loadFiInterstitial(final String adId, Boolean notify) {
        AppLog.log("Fi interstitial loadFiInterstitial ---> "+adId);
        // Interstitials have no loading flag. Each one is stored right after fill(), so a second
        // call for the same adId only reports its presence and does not create another.
        if (!interstitials.containsKey(adId)) {
            Interstitial interstitial = new Interstitial(getApplicationContext(), Integer.parseInt(adId));
            interstitial.setInterstitialListener(new InterstitialAdListener(this, adId));
            interstitial.fill();
            interstitials.put(adId, interstitial);
            // With notify set, the page hears true immediately, before the SDK reports anything
            // about the fill.
            if(notify){
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        jsBridge.notifyInterstitialLoaded(true);
                    }
                });
            }
        }else if(notify){
           runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    jsBridge.notifyInterstitialLoaded(interstitials.containsKey(adId));
                }
            });
        }
    }

    public void showFiInterstitial(final String adId){
        Interstitial interstitial = null;

        if (interstitials.containsKey(adId)) {
            interstitial = interstitials.get(adId);
        }

        // The result of a show is reported later by InterstitialAdListener, on dismissal or on
        // failure. A missing entry is reported as false at once.
        if (interstitial != null) {
            AppLog.log("FiInterstitial show");
            interstitial.show();
        }
        else{
            jsBridge.notifyInterstitialShown(false);
        }
    }

    public void invokeJs(final String code) {
        if (webView != null) {
            // Calls a no-argument method on window.wkbridge only if wkbridge is an object and the
            // method exists. For code "onShow", the script is typeof window.wkbridge === 'object'
            // && window.wkbridge.onShow && window.wkbridge.onShow(). The result is only logged.
            String methodHook = String.format(
                    "typeof window.wkbridge === 'object' && window.wkbridge.%s  && window.wkbridge.%s()",
                    code, code);
            webView.evaluateJavascript(methodHook, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    AppLog.log("invoke1 js %s result: %s", code, value);
                }
            });
        }
    }

    public void invokeJsWithParam(final String code, final String param) {
        if (webView != null) {
            // The parameter is wrapped in single quotes, so the page receives a string.
            // onNetworkStatusChanged passing "1" produces window.wkbridge.onNetworkEvent('1').
            String methodHook = String.format(
                    "typeof window.wkbridge === 'object' && window.wkbridge.%s  && window.wkbridge.%s('%s')",
                    code, code, param);
            webView.evaluateJavascript(methodHook, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    AppLog.log("invoke2 js %s result: %s", code, value);
                }
            });
        }
    }

    public void invokeCallback(final String callbackName, final String param) {
        if (webView != null) {
            // Looks the function up by name in window.wkbridge.responseCallbacks and, if it
            // exists, calls it with the quoted parameter.
            final String methodHook = String.format(
                    "typeof window.wkbridge === 'object' && window.wkbridge.responseCallbacks['%s']  && window.wkbridge.responseCallbacks['%s']('%s')",
                    callbackName, callbackName, param);
            webView.evaluateJavascript(methodHook, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    AppLog.log("invoke3 js callback %s result: %s", callbackName, value);
                }
            });
        }
    }
    public final void loadEntryPage() {
        String entryUrl = "https://games.example/ski/web/index.html";
        webView.loadUrl(entryUrl);
        AppLog.log("webViewLoad");
        // Created anew on each load and stored, so that init and onDestroy can cancel it.
        reloadTimeoutTask = new Runnable() {
            @Override
            public void run() {
                // Removed in onDestroy, so instance is still this activity.
                instance.checkJSInit();
            }
        };

        // 当JS30秒后没有初始化完成，提示玩家重新加载
        final long TimeoutMilliseconds = 30000;
        // After 30 seconds, checkJSInit asks the page whether it has finished initializing.
        handler.postDelayed(reloadTimeoutTask, TimeoutMilliseconds);
    }

    public void checkJSInit() {
        if (webView != null) {
            final String initedFlag = "inited";
            // Evaluates window.wkbridge.inited() behind the same existence checks as invokeJs. A
            // missing bridge or method yields a value other than "true".
            final String methodHook = String.format(
                    "typeof window.wkbridge === 'object' && window.wkbridge.%s  && window.wkbridge.%s()",
                    initedFlag, initedFlag);
            webView.evaluateJavascript(methodHook,new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    AppLog.log("checkJSInit %s result: %s", initedFlag, value);
                    if ("true".equals(value)) {
                        // removeCallbacksAndMessages(null) clears everything pending on handler,
                        // including any ad retries or reloads posted there, not just the timeout
                        // task.
                        handler.removeCallbacksAndMessages(null);
                    } else {
                        // The dialog is non-cancelable. Its positive button only closes it and
                        // schedules no new check; its negative button starts over through restart.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.instance);
                        alertDialog.setCancelable(false);
                        alertDialog.setMessage("加载超时");
                        alertDialog.setPositiveButton("等待", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertDialog.setNegativeButton("重新加载", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppLog.log("alertDialog onClick");
                                instance.restart();
                            }
                        });
                        alertDialog.show();
                    }
                }
            });
        }
    }

    /**
     * Takes over from VideoLoadListener once a video is playable and handles that video's playback
     * for one adId. As an inner class, it reads the activity's videos, handler and jsBridge
     * directly.
     */
    public class VideoAdListener implements FiVideoListener {

        public String adId;
        /**
         * Set only by onVideoCompleted and reset by onStart, so onClose can tell a finished
         * playback from an early close.
         */
        public boolean completed = false;

        public VideoAdListener(String adId){
            this.adId = adId;
        }

        @Override
        public void onError(SfError error) {
            AppLog.log("Fi video onAdError-->code: "+error.getErrorCode()+", msg: "+error.getErrorMessage());
        }

        @Override
        public void onStart() {
            completed = false;
            AppLog.log("Fi video onAdStart");
        }

        @Override
        public void onPlayable() {
            AppLog.log("Fi video onAdPlayable");
        }

        @Override
        public void onVideoCompleted() {
            AppLog.log("Fi video onVideoCompleted");
            completed = true;
            // The played video leaves the map at completion, so loadFiAd's start condition can
            // pass when onClose schedules the reload.
            videos.remove(adId);
        }

        @Override
        public void onClick() {
            AppLog.log("Fi video onAdClick");
        }

        @Override
        public void onEnd(Result result) {
            AppLog.log("Fi video onAdEnd ---> "+result);
        }

        @Override
        public void onClose() {
            AppLog.log("Fi video onAdClose---"+completed);
            // A finished playback schedules a new load after 2000 ms without notifying the page,
            // and reports the play as successful.
            if (completed) {
                // load new
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                       loadFiAd(adId, false);
                    }
                }, 2000);
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        jsBridge.notifyAdPlayed("Fi", true, false);
                    }
                });
            } else {
                // An early close removes the video without scheduling a reload. The page's next
                // loadFiAd call starts one, since the loading flag was already set back to false
                // at onPlayable.
                videos.remove(adId);
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        jsBridge.notifyAdPlayed("Fi", false, false);
                    }
                });
            }
        }
    }
}
