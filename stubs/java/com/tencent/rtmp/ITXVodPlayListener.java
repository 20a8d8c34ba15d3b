/*
 * Stand-in for the video-player library's play listener (com.tencent.rtmp, a library that can't be
 * had here): the events of a TXVodPlayer, and its decoded audio frames.
 */
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXVodPlayListener {
    /** An event code (negative for errors) with its values, always on the main looper. */
    void onPlayEvent(TXVodPlayer player, int event, Bundle param);

    interface ITXVodAudioFrameDataListener {
        void onAudioFrameData(TXVodDef.TXVodAudioFrameData data);
    }
}
