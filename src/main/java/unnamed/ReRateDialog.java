/*
 * Shows a title-less feedback dialog with the given stars already set. Close only dismisses; send
 * gathers the three text fields and the current stars into a RaterFeedback, reports it through
 * BehaviorReporter and then dismisses.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RatingBar;

import com.prilatra.common.tough.R;

/**
 * Feedback dialog shown after a rating below the store threshold: the stars given, name, email and
 * text, sent as a RaterFeedback.
 */
public class ReRateDialog extends Dialog {
    /**
     * The stars shown on open; the user can change them, and the bar's value at send time, not
     * this field, is what gets reported.
     */
    public float rating;

    public ReRateDialog(Context context, float rating) {
        super(context);
        this.rating = rating;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.rerate_dialog);
        final RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        ratingBar.setRating(rating);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.rerate_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RaterFeedback feedback = new RaterFeedback();
                // Fields are read as typed: an empty field gives an empty string, and nothing is
                // checked before sending.
                feedback.name = ((EditText) findViewById(R.id.rerate_name)).getText().toString();
                feedback.email = ((EditText) findViewById(R.id.rerate_email)).getText().toString();
                feedback.content = ((EditText) findViewById(R.id.rerate_content)).getText().toString();
                feedback.starNum = ratingBar.getRating();
                BehaviorReporter.reportRaterFeedback(getContext(), feedback);
                dismiss();
            }
        });
    }
}
