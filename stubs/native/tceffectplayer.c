/*
 * Stand-in for libTCEffectPlayer, the player's native part, whose build can't be had here. It holds
 * the one JNI function that the Java code declares: com.tencent.tcmediax.tceffectplayer.utils.Blend
 * ._enableBlendSrcAlpha, which tells the renderers to blend with the source alpha (1).
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_tencent_tcmediax_tceffectplayer_utils_Blend__1enableBlendSrcAlpha(JNIEnv *env, jclass cls) {
    return 1;
}
