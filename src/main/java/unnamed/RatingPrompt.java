package unnamed;

import android.app.Activity;

/** The rating prompt the game page asks for: AppRater's gated prompt, after a first-launch wait in hours. */
public class RatingPrompt {

    public static void setState(int launchHours) {
        // launchHours goes to AppRater as the wait before the first prompt.
        AppRater.setLaunchInterval(launchHours);
    }

    public static void show(Activity activity) {
        AppRater.showRatePrompt(activity);
    }
}
