package com.tencent.tcmediax.tceffectplayer.api;

public class TCEffectPlayerConstant {
    /** Result code of a call or parse that succeeded; every failure code is negative. */
    public static final int OK = 0;
    /** The tag of every mix item of a TCMP4 file, whose editable images and texts have none. */
    public static final String TAG_TPEG = "tpeg";

    /**
     * Where the alpha half of a frame lies beside its colour half. NONE plays the video as it is,
     * with no config and no alpha.
     */
    public enum VideoMode {
        VIDEO_MODE_NONE,
        VIDEO_MODE_SPLIT_HORIZONTAL,
        VIDEO_MODE_SPLIT_VERTICAL,
        VIDEO_MODE_SPLIT_HORIZONTAL_REVERSE,
        VIDEO_MODE_SPLIT_VERTICAL_REVERSE
    }

    public enum ScaleType {
        FIT_XY,
        FIT_CENTER,
        CENTER_CROP
    }
}
