package com.tencent.tcmediax.tceffectplayer.mediaplayer;

import com.tencent.tcmediax.tceffectplayer.api.ITCEffectAudioFrameDataListener;
import com.tencent.tcmediax.tceffectplayer.api.ITCEffectPlayListener;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectAnimView;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectConfig;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectPlayerConstant;
import com.tencent.tcmediax.tceffectplayer.api.mix.IFetchResource;
import com.tencent.tcmediax.tceffectplayer.api.plugin.OnResourceClickListener;

/**
 * The last value of each of TCEffectPlayer's setters, handed to every player it builds. A null
 * {@link Value} means the setter was never called.
 */
public class PlayerRecord {
    public static final TCEffectConfig DEFAULT_CONFIG = new TCEffectConfig.Builder().build();

    public TCEffectConfig config;
    public TCEffectAnimView animView;
    public Value<ITCEffectAudioFrameDataListener> audioFrameListener;
    public Value<Long> duration;
    public Value<Float> rate;
    public Value<Integer> loopCount;
    public Value<IFetchResource> fetchResourceHandler;
    public Value<OnResourceClickListener> resourceClickListener;
    public Value<Boolean> mute;
    public Value<ITCEffectPlayListener> playListener;
    public Value<Integer> renderMode;
    public Value<Integer> renderRotation;
    public Value<Long> startTime;
    public Value<TCEffectPlayerConstant.VideoMode> videoMode;

    /** The config set last, or DEFAULT_CONFIG when none was. */
    public TCEffectConfig getConfig() {
        return config == null ? DEFAULT_CONFIG : config;
    }

    public static class Value<T> {
        public T value;

        public Value(T value) {
            this.value = value;
        }
    }
}
