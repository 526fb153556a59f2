/*
 * Shows a rating dialog whose close button, rating bar and encourage button forward to a
 * RatingListener. A hand image slides across the rating bar in a loop while a highlight container
 * blinks. onCreate inflates the layout and calls initViews, which binds the views, starts the hand
 * animation and schedules the show and hide tasks on a shared Timer. The tasks post to
 * animHandler, which toggles the container's visibility. Dismissing the dialog runs
 * stopAnimations, which cancels the timer and the animation and removes the container. The views,
 * animation, timer and handler are static, so all instances share them and the latest initViews
 * call wins.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilatra.common.tough.R;

import java.util.Timer;
import java.util.TimerTask;

public final class RatingDialog extends RatingDialogBase implements DialogInterface.OnDismissListener {

    /**
     * These static fields are set by initViews; stopAnimations uses handImage and ratingContent
     * directly, so it needs initViews to have run first.
     */
    public static RelativeLayout ratingContent;
    public static LinearLayout animationContainer;

    public RatingListener listener;
    public Button encourageButton;
    public ImageView closeButton;
    public RatingBar ratingBar;

    public static ImageView handImage;
    public static AnimationSet handAnimation;
    /**
     * A single shared Timer; stopAnimations cancels it and makes a fresh one for the next dialog.
     */
    public static Timer timer = new Timer();
    /**
     * Each dialog has its own tasks, because a TimerTask cannot be scheduled twice.
     */
    public TimerTask showTask = new TimerTask() {
        @Override
        public void run() {
            animHandler.sendEmptyMessage(0);
        }
    };

    public TimerTask hideTask = new TimerTask() {
        @Override
        public void run() {
            animHandler.sendEmptyMessage(1);
        }
    };

    /**
     * A Handler made without arguments binds to the looper of the thread that initializes this
     * class.
     */
    public static Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Message 0 comes from showTask and makes the container visible; message 1
                    // comes from hideTask and hides it.
                    getAnimationContainer().setVisibility(View.VISIBLE);
                    break;
                case 1:
                    getAnimationContainer().setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };

    public RatingDialog(Context context) {
        super(context);
    }

    public static void stopAnimations() {
        // A cancelled Timer rejects new tasks, so a new Timer replaces it for the next dialog.
        timer.cancel();
        timer = new Timer();
        handImage.clearAnimation();
        if (handAnimation != null) {
            handAnimation.cancel();
            handAnimation.reset();
            handAnimation = null;
        }
        // A null token removes every pending message, so a show message already queued cannot
        // bring the container back after dismissal.
        animHandler.removeCallbacksAndMessages(null);
        ratingContent.removeView(animationContainer);
    }

    private static AnimationSet getHandAnimation() {
        return handAnimation;
    }

    private static LinearLayout getAnimationContainer() {
        return animationContainer;
    }

    private static RatingListener getListener(RatingDialog pDialog) {
        return pDialog.listener;
    }

    @Override
    @SuppressLint("WrongViewCast")
    public void initViews() {

        closeButton = (ImageView) findViewById(R.id.close);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        TextView infoText = (TextView) findViewById(R.id.textview1);
        encourageButton = (Button) findViewById(R.id.encourage_button);
        handImage = (ImageView) findViewById(R.id.hand_image);
        ratingContent = (RelativeLayout) findViewById(R.id.ratingbar_content);
        animationContainer = (LinearLayout) findViewById(R.id.ratingBar_animation_yellow);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener(RatingDialog.this) != null) {
                    getListener(RatingDialog.this).onCloseClick();
                }
            }
        });
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (getListener(RatingDialog.this) != null) {
                    getListener(RatingDialog.this).onRatingChange(rating);
                }
            }
        });
        encourageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener(RatingDialog.this) != null) {
                    getListener(RatingDialog.this).onEncourageClick();
                }
            }
        });

        // The animation starts before the timer is scheduled, so the hand is already moving when
        // the first blink comes at 1400 ms.
        startHandAnimation();

        try {
            // Both tasks repeat every 1650 ms, offset by 400 ms. The container is shown at 1400
            // and hidden at 1800, then shown at 3050 and hidden at 3450, and so on. Exceptions
            // from schedule are swallowed, leaving the dialog without blinking.
            timer.schedule(showTask, 1400, 1650);
            timer.schedule(hideTask, 1800, 1650);
        } catch (Exception e) {
        }
    }

    public void startHandAnimation() {
        handAnimation = new AnimationSet(false);
        int w;
        int h;
        int moveLength;
        // UNSPECIFIED specs let the views report their natural sizes before any layout pass has
        // run.
        w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        ratingBar.measure(w, h);
        handImage.measure(w, h);
        // Example: a 300 px rating bar and a 60 px hand give 300 - 80 = 220, so the hand starts
        // 220 px to the left and slides back to its own position.
        moveLength = (ratingBar.getMeasuredWidth() - handImage.getMeasuredWidth() * 4 / 3);
        TranslateAnimation move = new TranslateAnimation(-moveLength, 0, 0, 0);
        // The slide runs from 200 to 1000 ms, and the shrink to 90% runs from 1000 to 1600 ms,
        // pivoting on the horizontal centre of the top edge.
        move.setStartOffset(200);
        move.setDuration(800);
        move.setInterpolator(new AccelerateInterpolator());
        ScaleAnimation shrink = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
        shrink.setDuration(600);
        shrink.setStartOffset(1000);
        handAnimation.addAnimation(move);
        handAnimation.addAnimation(shrink);
        handAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restarting on every end makes the animation loop. The loop stops once
                // stopAnimations sets handAnimation to null.
                if (getHandAnimation() != null) {
                    getHandAnimation().reset();
                    getHandAnimation().start();
                }
            }
        });
        handImage.startAnimation(handAnimation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.grade_dialog_new);
        initViews();
        // Back presses and outside touches do not close the dialog, so it ends only when code
        // dismisses it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Dismissal, however it is triggered, runs stopAnimations.
        setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        stopAnimations();
    }

    public interface RatingListener {
        public void onCloseClick();

        public void onRatingChange(float rating);

        public void onEncourageClick();
    }
}
