package com.tencent.tcmediax.tceffectplayer.api.data;

import java.util.Map;

/** An effect for the effect library, or a light-game parameter. */
public class TCEffectParam {
    public String effectName;
    public int effectValue;
    public String resourcePath;
    public Map<String, String> extraInfo;
    /** When a queued effect is sent: 0 at play end, 1 near the end (see below), 2 at play start. */
    public int playMode;
    /** How long the effect stays before the next queued one is sent. */
    public int playbackDurationInMs;
    /** For play mode 1: how long before the end of play the effect is sent. */
    public int advancedPlaybackTimeBeforePlayEnd;

    @Override
    public String toString() {
        return "TCEffectParam{effectName=" + effectName + ", effectValue=" + effectValue + ", resourcePath="
                + resourcePath + ", extraInfo=" + extraInfo + ", playMode=" + playMode + ", playbackDurationInMs="
                + playbackDurationInMs + ", advancedPlaybackTimeBeforePlayEnd=" + advancedPlaybackTimeBeforePlayEnd + "}";
    }
}
