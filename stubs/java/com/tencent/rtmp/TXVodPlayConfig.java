/*
 * Stand-in for the video-player library's play config (com.tencent.rtmp, a library that can't be
 * had here). Only the extension map is kept; TXVodPlayer reads key "120" (true: hand decoded audio
 * frames to the audio-frame listener).
 */
package com.tencent.rtmp;

import java.util.Map;

public class TXVodPlayConfig {
    Map<String, Object> extInfo;

    public TXVodPlayConfig() {
    }

    public void setExtInfo(Map<String, Object> extInfo) {
        this.extInfo = extInfo;
    }
}
