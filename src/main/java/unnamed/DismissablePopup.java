/*
 * Shows an inflated layout as a full-screen popup over an Activity and closes it from keys on its
 * content view. Any back key event dismisses it at once. The menu key must be released twice, the
 * first release only arming menuPressed, and every other key is consumed with no effect.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.lang.ref.SoftReference;

public final class DismissablePopup extends PopupWindow implements View.OnKeyListener {
    /**
     * Held softly, so the Activity can still be reclaimed under memory pressure.
     */
    public SoftReference<Activity> activityRef;
    public boolean menuPressed;
    /** Set by ExitScene once the popup is on screen. */
    public boolean shown;

    public DismissablePopup(Activity activity, int contentLayout) {
        super(activity);
        this.activityRef = new SoftReference<Activity>(activity);

        View view = LayoutInflater.from(activity).inflate(contentLayout, null);
        // The view must be focusable to receive key events, so that onKey is called at all.
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(this);
        setContentView(view);
        setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * The real dismiss runs 100 ms later on the content view's queue; any exception from it is
     * ignored, and menuPressed is then cleared.
     */
    public final void dismiss() {
        getContentView().postDelayed(new Runnable() {
            public final void run() {
                try {
                    DismissablePopup.super.dismiss();
                } catch (Exception exception) {
                }
                DismissablePopup.this.menuPressed = false;
            }
        }, 100L);
    }

    public final boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
        // Key 82 is the menu key and action 1 is key-up; the first menu release only sets
        // menuPressed, and the second dismisses the popup.
        if (keyCode == KeyEvent.KEYCODE_MENU && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            if (!this.menuPressed) {
                this.menuPressed = true;
                return true;
            }
        } else if (keyCode != KeyEvent.KEYCODE_BACK) {
            return true;
        }
        dismiss();
        this.menuPressed = false;
        return true;
    }
}
