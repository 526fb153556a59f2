/*
 * Run by showRatePrompt through MainThreadRunner, it builds and shows the rating dialog, choosing
 * RatingDialog when AppRater's new-dialog flag is 1 and RatingDialogBase otherwise. Both branches
 * use the same handler logic. A five-star rating, or an encourage click at or above the star
 * threshold, opens the Play Store and marks the prompt done. A lower encourage click records
 * remind-later and opens ReRateDialog, and close or cancel records remind-later. The rating value
 * and last action travel through AppRater's static fields.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public final class RatePromptTask implements Runnable {
    public final Context context;
    /**
     * The apprater editor already used by showRatePrompt; every write path checks it for null
     * first.
     */
    public final SharedPreferences.Editor editor;

    public RatePromptTask(Context context, SharedPreferences.Editor editor) {
        this.context = context;
        this.editor = editor;
    }
    public final void run() {
        RatingDialogBase dialog;
        // This prompt counts as one more show: with 2 stored, every handler saves 3. The value is
        // computed once per run, so all handlers of this dialog share it.
        final int showCount = context.getSharedPreferences("apprater", Context.MODE_PRIVATE).getInt("show_count", 0) + 1;
        if (1 == AppRater.getNewRatingDialog()) {
            final RatingDialog newDialog = new RatingDialog(context);
            dialog = newDialog;
            newDialog.listener = new RatingDialog.RatingListener() {
                public final void onRatingChange(float value) {
                    AppRater.setRatingValue(value);
                    // RatingDialog animations stop on any rating change; the base-dialog branch
                    // has no such call.
                    RatingDialog.stopAnimations();

                    // Only an exact 5.0 acts at once; lower ratings wait for the encourage click.
                    if (value == 5.0F) {
                        AppRater.openPlayStore(context);
                        if (RatePromptTask.this.editor != null) {
                            // dontshowagain makes every later showRatePrompt call return early.
                            RatePromptTask.this.editor.putBoolean("dontshowagain", true);
                            RatePromptTask.this.editor.putInt("show_count", showCount);
                            AppRater.saveEditor(RatePromptTask.this.editor);
                        }

                        newDialog.dismiss();
                        // dialogAction is not set on this path, so the reported action is whatever
                        // value was last stored.
                        BehaviorReporter.reportRaterStars(context, showCount, AppRater.getDialogAction(), AppRater.getRatingValue());
                    }
                }

                public final void onEncourageClick() {
                    AppRater.setDialogAction(1);
                    // With the default threshold of 3, a rating of 2.5 goes to ReRateDialog and
                    // 3.0 goes to the Play Store.
                    if (AppRater.getRatingValue() < AppRater.getGpStars()) {
                        // Captured first because recordRemindLater resets ratingValue to 0 before
                        // ReRateDialog is built.
                        float value = AppRater.getRatingValue();
                        AppRater.recordRemindLater(context, RatePromptTask.this.editor, newDialog, showCount);
                        new ReRateDialog(context, value).show();
                        BehaviorReporter.reportRaterFeedbackEvent(context, "rr_show");
                    } else {
                        AppRater.openPlayStore(context);
                        if (RatePromptTask.this.editor != null) {
                            RatePromptTask.this.editor.putBoolean("dontshowagain", true);
                            RatePromptTask.this.editor.putInt("show_count", showCount);
                            AppRater.saveEditor(RatePromptTask.this.editor);
                        }

                        newDialog.dismiss();
                        BehaviorReporter.reportRaterStars(context, showCount, AppRater.getDialogAction(), AppRater.getRatingValue());
                    }
                }

                // recordRemindLater also dismisses the dialog and reports the stars; only this
                // branch then logs a close event.
                public final void onCloseClick() {
                    AppRater.setDialogAction(0);
                    AppRater.recordRemindLater(context, RatePromptTask.this.editor, newDialog, showCount);
                    BehaviorReporter.reportRaterEvent(context, "close");
                }
            };
            // Cancelling is treated like close, but no close event is logged.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public final void onCancel(DialogInterface dialogInterface) {
                    AppRater.setDialogAction(0);
                    AppRater.recordRemindLater(context, RatePromptTask.this.editor, newDialog, showCount);
                }
            });
            dialog.show();
        } else {
            // The older dialog takes its handlers through the callback field, and they mirror the
            // ones above.
            dialog = new RatingDialogBase(this.context);
            final RatingDialogBase baseDialog;
            baseDialog = dialog;
            dialog.callback = new RatingDialogBase.RatingListener() {
                public final void onRatingChange(float value) {
                    AppRater.setRatingValue(value);
                    if (value == 5.0F) {
                        AppRater.openPlayStore(context);
                        if (RatePromptTask.this.editor != null) {
                            RatePromptTask.this.editor.putBoolean("dontshowagain", true);
                            RatePromptTask.this.editor.putInt("show_count", showCount);
                            AppRater.saveEditor(RatePromptTask.this.editor);
                        }

                        baseDialog.dismiss();
                        BehaviorReporter.reportRaterStars(context, showCount, AppRater.getDialogAction(), AppRater.getRatingValue());
                    }
                }

                public final void onEncourageClick() {
                    AppRater.setDialogAction(1);
                    if (AppRater.getRatingValue() < AppRater.getGpStars()) {
                        float value = AppRater.getRatingValue();
                        AppRater.recordRemindLater(context, RatePromptTask.this.editor, baseDialog, showCount);
                        new ReRateDialog(context, value).show();
                        BehaviorReporter.reportRaterFeedbackEvent(context, "rr_show");
                    } else {
                        AppRater.openPlayStore(context);
                        if (RatePromptTask.this.editor != null) {
                            RatePromptTask.this.editor.putBoolean("dontshowagain", true);
                            RatePromptTask.this.editor.putInt("show_count", showCount);
                            AppRater.saveEditor(RatePromptTask.this.editor);
                        }

                        baseDialog.dismiss();
                        BehaviorReporter.reportRaterStars(context, showCount, AppRater.getDialogAction(), AppRater.getRatingValue());
                    }
                }

                public final void onCloseClick() {
                    AppRater.setDialogAction(0);
                    AppRater.recordRemindLater(context, RatePromptTask.this.editor, baseDialog, showCount);
                }
            };
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public final void onCancel(DialogInterface dialogInterface) {
                    AppRater.setDialogAction(0);
                    AppRater.recordRemindLater(context, RatePromptTask.this.editor, baseDialog, showCount);
                }
            });
            dialog.show();
        }
        // Reported once the dialog is shown, in either branch.
        BehaviorReporter.reportRaterEvent(context, "show");
    }
}
