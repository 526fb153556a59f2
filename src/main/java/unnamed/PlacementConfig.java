package unnamed;

import android.content.Context;

/**
 * An interstitial placement's show settings, stored per pid: whether and when it may play video
 * (type 1 Wi-Fi only, 2 off Wi-Fi only), its video pid, and its channels in show order ("#"-separated,
 * such as "gi#fv#ali").
 */
public final class PlacementConfig {
    private PlacementConfig() {
    }

    public static int getShowVideo(Context context, int pid) {
        // 0 is returned when nothing is stored for this pid.
        return PrefsStore.getInstance(context).getIntValue("is_show_video_" + pid, 0);
    }

    public static int getVideoType(Context context, int pid) {
        return PrefsStore.getInstance(context).getIntValue("is_video_type_" + pid, 0);
    }

    public static int getVideoId(Context context, int pid) {
        return PrefsStore.getInstance(context).getIntValue("is_video_id_" + pid, 0);
    }

    public static String[] getChannelIds(Context context, int pid) {
        // A missing or empty entry splits to a one-element array holding "", not an empty array.
        return PrefsStore.getInstance(context).getStringValue("is_channels_" + pid, "").split("#");
    }
}
