package com.tencent.libtcpag;

/**
 * Stand-in for the composition library's text data (a library that can't be had here): the text
 * of an editable text layer and how it is drawn. {@code justification} is 0 left, 1 centre,
 * 2 right; {@code fillColor} is an ARGB colour.
 */
public class PAGText {
    public String text = "";
    public String fontStyle = "";
    public int fillColor = 0xFF000000;
    public int justification = 0;
    public float fontSize = 0f;

    /** A new PAGText with the same fields. */
    PAGText copy() {
        PAGText c = new PAGText();
        c.text = text;
        c.fontStyle = fontStyle;
        c.fillColor = fillColor;
        c.justification = justification;
        c.fontSize = fontSize;
        return c;
    }

    @Override
    public String toString() {
        return "PAGText{text=" + text + ", fontStyle=" + fontStyle + ", fillColor=#"
                + Integer.toHexString(fillColor) + ", justification=" + justification
                + ", fontSize=" + fontSize + "}";
    }
}
