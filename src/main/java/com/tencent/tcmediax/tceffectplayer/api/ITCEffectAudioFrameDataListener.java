/*
 * Callback that receives decoded audio, one TCEffectAudioFrameData per call.
 */
package com.tencent.tcmediax.tceffectplayer.api;

import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectAudioFrameData;

public interface ITCEffectAudioFrameDataListener {
    void onAudioFrameData(TCEffectAudioFrameData frameData);
}
