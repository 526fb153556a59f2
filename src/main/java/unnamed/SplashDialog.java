/*
 * Builds its whole view in code in the constructor. The view is a vertical, centred black layout
 * holding a horizontal progress bar two thirds of the screen wide, then a white loading line and a
 * white tips line. The full-screen no-title theme and setCancelable(false) keep it up until it is
 * dismissed from code.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading screen over the game page until the page hides it: a full-screen colour with a
 * progress bar, a "Loading N%" line and a line of tips, whose colours, progress and tips the page sets.
 */
public class SplashDialog extends Dialog {
    public LinearLayout root;
    public ProgressBar progressBar;
    public TextView textInfo;
    public TextView tips;

    public SplashDialog(Activity activity) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setCancelable(false);
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.BLACK);
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        // With max 100 the progress value reads directly as a percent; ProgressBar clamps the bar,
        // but the text does not, so 150 shows a full bar with "Loading 150%".
        progressBar.setMax(100);
        root.addView(progressBar, new LinearLayout.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels * 2 / 3,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        textInfo = new TextView(activity);
        textInfo.setTextColor(Color.WHITE);
        textInfo.setTextSize(18);
        textInfo.setGravity(Gravity.CENTER);
        root.addView(textInfo);
        tips = new TextView(activity);
        tips.setTextColor(Color.WHITE);
        tips.setGravity(Gravity.CENTER);
        root.addView(tips);
        setContentView(root);
        // Fills the loading line with "Loading 0%", so it is not blank when first shown.
        setProgress(0);
    }

    public void setBackgroundColor(int color) {
        root.setBackgroundColor(color);
    }

    /**
     * Colours both text lines but not the progress bar.
     */
    public void setFontColor(int color) {
        textInfo.setTextColor(color);
        tips.setTextColor(color);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        textInfo.setText("Loading " + progress + "%");
    }

    public void setTips(String words) {
        tips.setText(words);
    }

    public void setTextInfoVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the tips line moves up into the freed space.
        textInfo.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
