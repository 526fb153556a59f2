/*
 * Callbacks an ad video sends to its caller: readiness, start, completion, click, close, errors
 * and the deprecated end result.
 */
package com.prilatra.video;

import com.prilatra.SfError;

public interface FiVideoListener {

    @Deprecated
    void onEnd(Result result);

    /**
     * 视频准备好的时候的回调.
     */
    void onPlayable();

    /**
     * 出错时的回调.
     */
    void onError(SfError sfError);

    /**
     * 视频播放完毕的回调.
     */
    void onVideoCompleted();

    /**
     * 视频开始播放的时候，此事件用于记录当收到视频播放的时候开始.
     */
    void onStart();

    void onClose();

    void onClick();
}
