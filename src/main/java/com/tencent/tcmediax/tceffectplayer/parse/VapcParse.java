package com.tencent.tcmediax.tceffectplayer.parse;

import com.tencent.tcmediax.tceffectplayer.api.TCEffectPlayerConstant;
import com.tencent.tcmediax.utils.Log;

/** Reads the content of an MP4's config box. */
public class VapcParse {
    private static final String TAG = "TCEffect.Config.Parse";

    /**
     * A "vapc" box holds the config JSON as it is, with no licence. A "vapt" box is not plain JSON
     * and nothing here reads it: it is refused with -10004. params are the caller's parse params
     * (BitmapDescriber.buildParseParams).
     */
    public static ParseResult parse(String boxType, String content, String params) {
        if ("vapc".equals(boxType)) {
            return new ParseResult(TCEffectPlayerConstant.OK, content, "");
        }
        Log.e(TAG, "config box [" + boxType + "] can't be read, params:" + params);
        return new ParseResult(-10004, null, null);
    }
}
