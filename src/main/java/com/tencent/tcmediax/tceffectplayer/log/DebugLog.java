package com.tencent.tcmediax.tceffectplayer.log;

import com.tencent.tcmediax.utils.Log;

/** Log lines built in a StringBuilder, with a value appended last. */
public final class DebugLog {

    /** Appends value to the builder and logs the line at info level. */
    public static void log(StringBuilder builder, Object value, String tag) {
        Log.i(tag, builder.append(value).toString());
    }

    /** A builder that starts with owner followed by text. */
    public static StringBuilder prefix(Object owner, String text) {
        return new StringBuilder().append(owner).append(text);
    }
}
