/*
 * Decides whether to show an app rating prompt, and holds the static state that the prompt's
 * callbacks read and write. showRatePrompt first refreshes the static settings from a stored JSON
 * config through loadRateConfig. It then applies the mode, organic-user, dont-show and show-count
 * checks against the "apprater" preferences, and posts a RatePromptTask to the main thread. The
 * task's handlers call back into recordRemindLater, openPlayStore and the rating-value and
 * dialog-action statics, which are process-wide rather than tied to one prompt. openPlayStore
 * falls back to openWebStore, which picks a handler from a priority browser list.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppRater {
    /**
     * Hours to wait after the recorded first launch before prompting; only setLaunchInterval
     * changes it.
     */
    public static int launchInterval = 24;
    /**
     * Checked by showRatePrompt: 0 never prompts, 1 prompts only organic users, 2 only non-organic
     * users, and any other value (default 3) everyone. Overwritten from the config's switch key.
     */
    public static int ratingMode = 3;
    /**
     * Hours to wait after a remind-me-later, taken from the config's interval key.
     */
    public static int remindInterval = 24;
    /**
     * A rating below this sends the encourage click to ReRateDialog instead of the Play Store; a
     * config value of 0 keeps the previous threshold.
     */
    public static int gpStarThreshold = 3;
    /**
     * RatePromptTask uses RatingDialog when this is 1; loadRateConfig only ever sets it to 1 and
     * never back to 0.
     */
    public static int newRatingDialog;
    public static boolean orgUser;
    /**
     * Last user action recorded by the prompt handlers (1 for encourage, 0 for close or cancel),
     * reported with the stars.
     */
    public static int dialogAction;
    /**
     * Last star value chosen; recordRemindLater reports it and then clears it to 0.
     */
    public static float ratingValue;

    public static float setRatingValue(float ratingValue) {
        return AppRater.ratingValue = ratingValue;
    }

    public static int getNewRatingDialog() {
        return newRatingDialog;
    }

    public static int setDialogAction(int dialogAction) {
        return AppRater.dialogAction = dialogAction;
    }


    // 1.      判断提示间隔时间和show_count
    // 2.      判断来源organic or non-organic
    // 判断推荐条件
    // (1).开关       0     不推荐
    // (2).           1     只推荐自然量
    // (3).           2     只推荐非自然量
    // (4).           3     自然量和非自然量都推荐

    public static void showRatePrompt(final Activity activity){
        // get() cannot return null within this method, because the activity parameter keeps a
        // strong reference for the whole call.
        WeakReference<Activity> contextReference = new WeakReference<Activity>(activity);
        // The config is loaded first so that the mode, interval and orgUser checks below use the
        // stored values.
        loadRateConfig(contextReference.get());
        SharedPreferences prefs = contextReference.get().getSharedPreferences("apprater", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (ratingMode == 0) return;
        if (ratingMode == 1 && !orgUser) return;
        if (ratingMode == 2 && orgUser) return;
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        int showCount = prefs.getInt("show_count",0);
        // At most 10 prompts; show_count is written by the dialog handlers, not here.
        if (showCount >= 10) return;

        // Interval in hours, longer after "remind me later"
        int prefInterval;
        if(prefs.getBoolean("remindmelater", false)){
            prefInterval = remindInterval;
        } else {
            prefInterval = launchInterval;
        }

        // Remember the first launch time
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A zero timestamp means no launch has been recorded, so the current time is stored and
        // the first interval starts now.
        if (date_firstLaunch == 0 ) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Prompt only once the interval since the first launch has passed
        if(System.currentTimeMillis() >= date_firstLaunch + (prefInterval * 60L * 60 * 1000)){
            // The task receives this same editor and later writes show_count and the flags through
            // it.
            MainThreadRunner.post(new RatePromptTask(contextReference.get(),editor));
        }
        // Applied even when no prompt is posted, so a newly recorded first-launch time persists.
        applyEditor(editor);
    }

    /**
     * Reads orgUser (default true) and the rate_config JSON string. An absent or empty config
     * leaves the static settings unchanged, and a malformed one is only logged.
     */
    public static void loadRateConfig(Context context) {
        PrefsStore manager = PrefsStore.getInstance(context);
        orgUser = manager.getBooleanValue("org_user", true);

        String config = manager.getStringValue("rate_config", null);
        if (config == null || config.length() == 0) {
            return;
        }

        try {
            JSONObject rateConfig = new JSONObject(config);
            // optInt returns 0 for missing keys, so a config without switch disables prompting and
            // one without interval sets the remind interval to 0.
            int mode = rateConfig.optInt("switch");
            int interval = rateConfig.optInt("interval");
            int gp_stars = rateConfig.optInt("gp_stars");
            int new_dialog = rateConfig.optInt("new_rating_dialog");
            ratingMode = mode;
            remindInterval = interval;

            if (gp_stars != 0) {
                gpStarThreshold = gp_stars;
            }
            if (1 == new_dialog) {
                newRatingDialog = new_dialog;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears dontshowagain, restarts the interval clock at the current time and stores the new
     * show count; a null editor skips only these writes. The stars are reported before ratingValue
     * is cleared, so the report carries this prompt's value.
     */
    public static void recordRemindLater(Context context, SharedPreferences.Editor editor, RatingDialogBase dialog, int showCount){
        if (editor != null) {
            editor.putBoolean("dontshowagain", false);
            editor.putBoolean("remindmelater", true);
            editor.putLong("date_firstlaunch", System.currentTimeMillis());
            editor.putInt("show_count", showCount);
            applyEditor(editor);
        }
        dialog.dismiss();
        BehaviorReporter.reportRaterStars(context, showCount, dialogAction, ratingValue);
        ratingValue = 0;
    }


    public static void saveEditor(SharedPreferences.Editor editor){
        applyEditor(editor);
    }

    public static int getDialogAction() {
        return dialogAction;
    }

    public static void setLaunchInterval(int hours) {
        launchInterval = hours;
    }

    /**
     * Targets the Play Store app by package; if starting it throws, for example when it is not
     * installed, the web listing is opened instead.
     */
    public static void openPlayStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.android.vending");
        try {
            context.startActivity(intent);
        } catch(Exception ex) {
            openWebStore(context);
        } 
    }


    @SuppressLint("NewApi")
    public static void applyEditor(SharedPreferences.Editor editor){
        // apply() writes asynchronously and is used above API level 8; older versions fall back to
        // the synchronous commit().
        if (Build.VERSION.SDK_INT > 8) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public static float getRatingValue() {
        return ratingValue;
    }
    public static void openWebStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PackageManager manager = context.getPackageManager();

        // Stops with a toast when nothing can resolve the store URL.
        if (manager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            Toast.makeText(context, "No browser or Google Play installed", Toast.LENGTH_SHORT).show();
            return;
        }

        List<ResolveInfo> infos = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        List<String> priorityBrowsers = AdUtils.getPriorityBrowsers(context);
        String targetPackage = null;

        // Priority-list order wins over the order of the resolved handlers: the first listed
        // package that can handle the intent is chosen, and without a match the first resolved
        // handler is used.
        for (String packageName: priorityBrowsers) {
            for (ResolveInfo info: infos) {
                if (packageName.equals(info.activityInfo.packageName)) {
                    targetPackage = packageName;
                    break;
                }
            }

            if (targetPackage != null) {
                break;
            }
        }

        if (targetPackage == null) {
            targetPackage = infos.get(0).activityInfo.packageName;
        }

        intent.setPackage(targetPackage);
        // Custom Tabs extras; the session extra carries the app's own package name.
        intent.putExtra("android.support.customtabs.extra.SESSION", context.getPackageName());
        intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
        context.startActivity(intent);
    }

    public static int getGpStars() {
        return gpStarThreshold;
    }

}
