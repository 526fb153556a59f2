/*
 * A placement's rewarded video. Listeners are set, added, removed or cleared, load fetches the
 * video, and play shows it. The String overloads narrow play and the playable check to one named
 * network.
 */
package com.prilatra.video;

import android.content.Context;

import java.util.List;

/** The rewarded video of one placement. */
public interface FiVideo {
    void setRainbowPriority(List<String> priority);

    void setListener(FiVideoListener listener);

    void addListener(FiVideoListener listener);

    void removeListener(FiVideoListener listener);

    void clearListener();

    void load();

    void play(Context context);

    void play(Context context, String network);

    boolean isPlayable();

    boolean isPlayable(String network);

    boolean isRainbowPriority(String network);
}
