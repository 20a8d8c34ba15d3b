package mapping;

import com.tencent.tcmediax.tceffectplayer.api.TCEffectConfig;

import java.util.Map;

/**
 * The Dart side's config enums, sent as their index, to the player's values. The Dart enums list
 * their values in this order:
 * codec type 0 TC_MPLAYER, 1 TC_MCODEC, 2 TX_LITEAV_SDK;
 * anim type 0 AUTO, 1 MP4, 2 TCMP4;
 * freeze frame 0 none (TCEffectConfig.FREEZE_FRAME_NONE), 1 last (FREEZE_FRAME_LAST).
 * An index missing here maps to null (the builder's default).
 */
public final class EnumMaps {
    public static final Map<Long, TCEffectConfig.CodecType> codecTypes = Map.of(
            0L, TCEffectConfig.CodecType.TC_MPLAYER,
            1L, TCEffectConfig.CodecType.TC_MCODEC,
            2L, TCEffectConfig.CodecType.TX_LITEAV_SDK);
    public static final Map<Long, TCEffectConfig.AnimType> animTypes = Map.of(
            0L, TCEffectConfig.AnimType.AUTO,
            1L, TCEffectConfig.AnimType.MP4,
            2L, TCEffectConfig.AnimType.TCMP4);
    public static final Map<Long, Integer> freezeFrames = Map.of(
            0L, TCEffectConfig.FREEZE_FRAME_NONE,
            1L, TCEffectConfig.FREEZE_FRAME_LAST);

    private EnumMaps() {
    }
}
