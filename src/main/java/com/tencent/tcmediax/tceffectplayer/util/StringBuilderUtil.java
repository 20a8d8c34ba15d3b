/*
 * Creates a StringBuilder that already holds the given string.
 */
package com.tencent.tcmediax.tceffectplayer.util;

public final class StringBuilderUtil {
    public static StringBuilder newStringBuilder(String str) {
        // A null argument gives a builder containing "null".
        return new StringBuilder().append(str);
    }
}
