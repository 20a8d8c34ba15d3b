package com.tencent.tcmediax.tceffectplayer.k;

/**
 * What a player's plugins are configured with when play starts: an MP4's {@link AnimConfig} or a
 * TCMP4's {@link MixConfig}.
 */
public abstract class EffectConfig {
}
