package com.tencent.tcmediax.tceffectplayer.api;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * How an animation is played. Built by {@link Builder}; the flags below can also be set through
 * the extend params, under the keys named by the KEY_ constants (values as Boolean, Number or
 * String).
 */
public class TCEffectConfig {
    public static final String KEY_ENABLE_PROGRESS_CALLBACK = "enableProgressCallback";
    public static final String KEY_PROGRESS_CALLBACK_INTERVAL_MS = "progressCallbackIntervalMs";
    public static final String KEY_ENABLE_AUDIO_FRAME_CALLBACK = "enableAudioFrameCallback";
    /** No frame stays on screen when play ends. */
    public static final int FREEZE_FRAME_NONE = -2;
    /** The last frame stays on screen when play ends. */
    public static final int FREEZE_FRAME_LAST = -1;

    public enum AnimType {
        /** Worked out from the file: a composition file begins with "PAG", anything else is an MP4. */
        AUTO,
        MP4,
        TCMP4
    }

    public enum CodecType {
        /** MediaPlayer, then MediaCodec or the video-player library when those are in use. */
        TC_MPLAYER,
        /** MediaCodec, falling back to the video-player library. */
        TC_MCODEC,
        /** The video-player library. */
        TX_LITEAV_SDK
    }

    private final AnimType animType;
    private final CodecType codecType;
    private final int freezeFrame;
    private final Map<String, Object> extendMapParams;

    private TCEffectConfig(Builder builder) {
        this.animType = builder.animType;
        this.codecType = builder.codecType;
        this.freezeFrame = builder.freezeFrame;
        this.extendMapParams = Collections.unmodifiableMap(new HashMap<>(builder.extendMapParams));
    }

    public AnimType getAnimType() {
        return animType;
    }

    public CodecType getCodecType() {
        return codecType;
    }

    public int getFreezeFrame() {
        return freezeFrame;
    }

    public Map<String, Object> getExtendMapParams() {
        return extendMapParams;
    }

    public boolean isEnableProgressCallback() {
        return toBoolean(extendMapParams.get(KEY_ENABLE_PROGRESS_CALLBACK));
    }

    /** 200 ms unless a positive interval is given. */
    public int getProgressCallbackIntervalMs() {
        Object value = extendMapParams.get(KEY_PROGRESS_CALLBACK_INTERVAL_MS);
        try {
            int interval = value instanceof Number ? ((Number) value).intValue()
                    : value == null ? 0 : Integer.parseInt(value.toString().trim());
            return interval > 0 ? interval : 200;
        } catch (NumberFormatException e) {
            return 200;
        }
    }

    public boolean isEnableAudioFrameCallback() {
        return toBoolean(extendMapParams.get(KEY_ENABLE_AUDIO_FRAME_CALLBACK));
    }

    private static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && ("true".equalsIgnoreCase(value.toString().trim()) || "1".equals(value.toString().trim()));
    }

    @Override
    public String toString() {
        return "TCEffectConfig{animType=" + animType + ", codecType=" + codecType + ", freezeFrame=" + freezeFrame
                + ", extendMapParams=" + extendMapParams + "}";
    }

    public static class Builder {
        private AnimType animType = AnimType.AUTO;
        private CodecType codecType = CodecType.TC_MPLAYER;
        private int freezeFrame = FREEZE_FRAME_NONE;
        private final Map<String, Object> extendMapParams = new HashMap<>();

        /** A null type keeps the current one. */
        public Builder setAnimType(AnimType animType) {
            if (animType != null) {
                this.animType = animType;
            }
            return this;
        }

        /** A null type keeps the current one. */
        public Builder setCodecType(CodecType codecType) {
            if (codecType != null) {
                this.codecType = codecType;
            }
            return this;
        }

        public Builder setFreezeFrame(int freezeFrame) {
            this.freezeFrame = freezeFrame;
            return this;
        }

        public Builder setExtendMapParams(Map<String, Object> params) {
            extendMapParams.clear();
            if (params != null) {
                extendMapParams.putAll(params);
            }
            return this;
        }

        public TCEffectConfig build() {
            return new TCEffectConfig(this);
        }
    }
}
