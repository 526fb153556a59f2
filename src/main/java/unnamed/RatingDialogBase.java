/*
 * Shows a title-less rating dialog that keeps no rating of its own and passes each control's event
 * to whatever RatingListener is in callback. The window feature is requested in the constructor,
 * before any content is set; onCreate then inflates the layout and wires the views through
 * initViews, which a subclass can override.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;

import com.prilatra.common.tough.R;

/**
 * Old-style rating dialog (layout grade_dialog): stars, a rate button and a close control, passed
 * to callback. RatingDialog extends it with its own layout, views and listener.
 */
public class RatingDialogBase extends Dialog {
    /**
     * May be null or set at any time; each handler reads it when the event fires, so an event with
     * no callback set is dropped.
     */
    public RatingListener callback;

    public RatingDialogBase(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.grade_dialog);
        initViews();
    }

    public void initViews() {
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCloseClick();
                }
            }
        });
        ((RatingBar) findViewById(R.id.ratingBar)).setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            // fromUser is not checked, so a rating set from code also reaches onRatingChange.
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (callback != null) {
                    callback.onRatingChange(rating);
                }
            }
        });
        findViewById(R.id.encourage_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onEncourageClick();
                }
            }
        });
    }

    public interface RatingListener {
        public void onRatingChange(float rating);

        public void onEncourageClick();

        public void onCloseClick();
    }
}
