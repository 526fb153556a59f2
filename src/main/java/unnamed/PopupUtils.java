package unnamed;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.PopupWindow;

/** Set-up and placement of a banner popup over an activity. */
public final class PopupUtils {
    private PopupUtils() {
    }

    /** A transparent popup that takes touches on itself only and leaves the keys to the activity. */
    public static void configure(PopupWindow popupWindow) {
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not focusable, so key events such as back stay with the activity.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        // With clipping off the window may reach past the screen edges.
        popupWindow.setClippingEnabled(false);
    }

    /** x offset of a popup of the given width in a root of rootWidth, by the horizontal gravity. */
    public static int computeX(int gravity, int width, int rootWidth) {
        // Only the horizontal bits count: START masks to LEFT and gives 0, END masks to RIGHT.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.RIGHT:
                return rootWidth - width;
            case Gravity.CENTER_HORIZONTAL:
                // Example: width 200 in a root of 1080 gives 440.
                return (rootWidth - width) / 2;
            default:
                return 0;
        }
    }

    /** y offset below the root view (showAsDropDown), by the vertical gravity: top, centre or bottom of the root. */
    public static int computeY(int gravity, int height, int rootHeight) {
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                // Offsets are from the root's bottom edge, so -rootHeight lines the popup's top up
                // with the root's top.
                return -rootHeight;
            case Gravity.CENTER_VERTICAL:
                // Example: rootHeight 1920, height 100 gives -1010, centring the popup on the
                // root.
                return -(rootHeight + height) / 2;
            default:
                // Bottom and no gravity: the popup's bottom sits on the root's bottom.
                return -height;
        }
    }
}
