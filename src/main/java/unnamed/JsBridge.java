/*
 * Connects the game page running in a WebView with MainActivity in both directions. Page script
 * calls the methods marked @JavascriptInterface on a WebView background thread, so each one posts
 * its work to the shared main-looper handler. There it either updates the static splash dialog or
 * forwards to the activity. The plain notify methods go the other way: Java code calls them with
 * an ad or interstitial result, and they pass an event name and a JSON string to
 * activity.invokeCallback on the caller's own thread.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.prilarel.minigame.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {

    /**
     * Static, so every bridge instance posts to the same main-thread handler, and queued work runs
     * in post order.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Target of every forwarded call and callback; it is set only by the constructor and must be
     * non-null before the page calls in.
     */
    public MainActivity activity = null;
    public JsBridge(MainActivity mainActivity){
        activity = mainActivity;
    }

    @JavascriptInterface
    public void bgColor(final String color) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Color.parseColor accepts forms such as "#RRGGBB" or a color name and throws
                // IllegalArgumentException for anything else, here inside the posted runnable on
                // the main thread.
                MainActivity.mSplashDialog.setBackgroundColor(Color.parseColor(color));
            }
        });
    }

    @JavascriptInterface
    public void getSystemInfo() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                // totalMem is the device's total memory in bytes. It is sent with the model and
                // "Android " plus the release as the JSON argument of the "getSystemInfo"
                // callback, so the page gets its answer asynchronously rather than as a return
                // value.
                ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(mi);
                long totalMem = mi.totalMem;
                JSONObject sysState = new JSONObject();
                try {
                    sysState.put("memory", totalMem);
                    sysState.put("deviceModel", DeviceUtil.getDeviceModel());
                    sysState.put("osVer", "Android " + Build.VERSION.RELEASE);
                    AppLog.log("=======getSystemInfo");
                    activity.invokeCallback("getSystemInfo", sysState.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void hideSplash() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.mSplashDialog.hide();
            }
        });
    }

    /**
     * The level and score events follow one pattern: log a marker, then call the MainActivity
     * method of the same name on the main thread with the arguments unchanged.
     */
    @JavascriptInterface
    public void highestLevel(final int level) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AppLog.log("=======highestLevel");
                activity.highestLevel(level);
            }
        });
    }

    @JavascriptInterface
    public void highestScore(final float score) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AppLog.log("=======highestScore");
                activity.highestScore(score);
            }
        });
    }

    @JavascriptInterface
    public void levelComplete(final int level, final float score) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AppLog.log("=======levelComplete");
                activity.levelComplete(level, score);
            }
        });
    }

    @JavascriptInterface
    public void levelFail(final int level, final float score) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AppLog.log("=======levelFail");
                activity.levelFail(level, score);
            }
        });
    }

    @JavascriptInterface
    public void levelStart(final int level) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AppLog.log("=======levelStart");
                activity.levelStart(level);
            }
        });
    }

    @JavascriptInterface
    public void loadFiAd(final String placement) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AppLog.log("=======loadFiAd");
                // Requests that come from the page pass true as the last argument of each load
                // method.
                activity.loadFiAd(placement, true);
            }
        });
    }

    @JavascriptInterface
    public void loadFiBanner(final String placement, final boolean top) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AppLog.log("=======loadFiBanner");
                activity.loadFiBanner(placement,top, true);
            }
        });
    }

    @JavascriptInterface
    public void loadFiInterstitial(final String placement) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AppLog.log("=======loadFiInterstitial");
                activity.loadFiInterstitial(placement, true );
            }
        });
    }

    /**
     * Maps ad "Toutiao" to the "loadBuAd" callback and "Fi" to "loadFiAd"; any other value sends
     * nothing. The payload carries the success and expired flags.
     */
    public void notifyAdLoaded(String ad, boolean success, boolean expired) {
        JSONObject info = new JSONObject();
        try {
            info.put("success", success);
            info.put("expired", expired);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(ad == "Toutiao"){
            activity.invokeCallback("loadBuAd", info.toString());
        }else if(ad == "Fi"){
            activity.invokeCallback("loadFiAd", info.toString());
        }
    }

    /**
     * Same mapping as notifyAdLoaded, but to the play callbacks "playBuAd" and "playFiAd".
     */
    public void notifyAdPlayed(String ad, boolean success, boolean expired) {
        JSONObject info = new JSONObject();
        try {
            info.put("success", success);
            info.put("expired", expired);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(ad == "Toutiao"){
            activity.invokeCallback("playBuAd", info.toString());
        }else if(ad == "Fi"){
            activity.invokeCallback("playFiAd", info.toString());
        }
    }

    /**
     * Sends "onHide" with an empty-string argument; notifyShown does the same with "onShow".
     */
    public void notifyHidden() {
        String event = "onHide";
        String info = "";
            activity.invokeCallback(event, info);
    }

    @JavascriptInterface
    public void loading(final double progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The cast truncates toward zero, so 42.9 becomes 42 and -0.5 becomes 0.
                MainActivity.mSplashDialog.setProgress((int) progress);
            }
        });
    }

    @JavascriptInterface
    public void login() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject status = new JSONObject();
                try {
                    // Login is answered locally: success is always true, and activity.getID()
                    // serves as the identity, delivered through the "login" callback.
                    status.put("deviceId", activity.getID());
                    status.put("success", true);
                    AppLog.log("=======login");
                    activity.invokeCallback("login", status.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @JavascriptInterface
    public void playFiAd(final String placement) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AppLog.log("=======playFiAd");
                // Fixes the network to "Fi"; the page supplies only the placement.
                activity.playAd("Fi", placement);
            }
        });
    }

    public void notifyShown() {
        String event = "onShow";
        String info = "";
            activity.invokeCallback(event, info);
    }

    @JavascriptInterface
    public void setFontColor(final String color) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.mSplashDialog.setFontColor(Color.parseColor(color));
            }
        });
    }

    @JavascriptInterface
    public void setTips(String words) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // words can be captured by the runnable without a final modifier because it is
                // never reassigned.
                MainActivity.mSplashDialog.setTips(words);
            }
        });
    }

    @JavascriptInterface
    public void showFiBanner(final String placement, final boolean visible) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AppLog.log("=======showFiBanner");
                activity.showFiBanner(placement,visible);
            }
        });
    }

    @JavascriptInterface
    public void showFiInterstitial(final String placement) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AppLog.log("=======showFiInterstitial");
                activity.showFiInterstitial(placement);

            }
        });
    }

    @JavascriptInterface
    public void showRatingDialogUntilPermit() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AppLog.log("=======showRatingDialogUntilPermit");
                activity.showRatingDialogUntilPermit();

            }
        });
    }

    @JavascriptInterface
    public void showTextInfo(final boolean show) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.mSplashDialog.setTextInfoVisible(show);
            }
        });
    }

    /**
     * Reports the interstitial load result through the same "loadFiInterstitial" name the page
     * used for its request, with the success flag as payload.
     */
    public void notifyInterstitialLoaded(boolean success) {
        JSONObject status = new JSONObject();
        try {
            status.put("success", success);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.invokeCallback("loadFiInterstitial",status.toString());

    }

    /**
     * Answers a show request through the "showFiInterstitial" callback in the same way.
     */
    public void notifyInterstitialShown(boolean success) {
        JSONObject status = new JSONObject();
        try {
            status.put("success", success);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.invokeCallback("showFiInterstitial",status.toString());
    }
}
