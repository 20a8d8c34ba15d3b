package com.tencent.tcmediax.tceffectplayer.api.data;

public class TCEffectText {
    public String text;
    public String fontStyle;
    /** ARGB; 0 keeps the animation's colour. */
    public int color;
    /** 0 left, 1 centre, 2 right; -1 keeps the animation's alignment. */
    public int alignment = -1;
    /** 0 or less keeps the animation's size. */
    public float fontSize;

    @Override
    public String toString() {
        return "TCEffectText{text=" + text + ", fontStyle=" + fontStyle + ", color=" + color
                + ", alignment=" + alignment + ", fontSize=" + fontSize + "}";
    }
}
