package com.prilatra.entity.video;

/** The video of a native ad: its id, its URL and the extra data that says where it pauses. */
public class FiVideoController {
    public final String videoId;
    public final String videoUrl;
    public final String videoExtra;

    public FiVideoController(String videoId, String videoUrl, String videoExtra) {
        this.videoId = videoId;
        this.videoUrl = videoUrl;
        this.videoExtra = videoExtra;
    }

    /** The key moment of the video in ms, from its extra data (0 when it gives none). */
    public int getKeyMillis() {
        try {
            // A null, blank or non-numeric extra is caught and gives 0. " 1500 " trims to 1500.
            return Integer.parseInt(videoExtra.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        // Joins the id and the URL with "$$%"; a null part prints as "null".
        return videoId + "$$%" + videoUrl;
    }
}
