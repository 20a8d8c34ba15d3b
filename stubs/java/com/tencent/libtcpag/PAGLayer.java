package com.tencent.libtcpag;

import android.graphics.RectF;

import java.util.Objects;

/**
 * Stand-in for the composition library's layer (a library that can't be had here): an editable
 * layer of a {@link PAGFile}, with its type ({@link #LayerTypeText} 3 or {@link #LayerTypeImage}
 * 5), its editable index (counted per type) and its bounds in composition coordinates. It shows
 * what was put into it: the image given to {@link PAGFile#replaceImage} or the text given to
 * {@link PAGFile#replaceText} (the file's own text until then).
 * Two layers are equal when they are the same layer (type and editable index) of a file loaded from
 * the same path, so layers of two loads of one file match.
 */
public class PAGLayer {
    public static final int LayerTypeText = 3;
    public static final int LayerTypeImage = 5;

    private final String path;
    private final int layerType;
    private final int editableIndex;
    private final RectF bounds;
    PAGImage image;
    PAGText textData;

    PAGLayer(String path, int layerType, int editableIndex, RectF bounds) {
        this.path = path;
        this.layerType = layerType;
        this.editableIndex = editableIndex;
        this.bounds = bounds;
    }

    public int layerType() {
        return layerType;
    }

    public int editableIndex() {
        return editableIndex;
    }

    /** A copy of the layer's bounds in composition coordinates. */
    public RectF getBounds() {
        return new RectF(bounds);
    }

    boolean contains(float x, float y) {
        return bounds.contains(x, y);
    }

    /** The image put into this image layer, or null (none, or cleared). */
    public PAGImage getImage() {
        return image;
    }

    /** A copy of the text this text layer shows; null for an image layer. */
    public PAGText getTextData() {
        return textData == null ? null : textData.copy();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PAGLayer)) {
            return false;
        }
        PAGLayer other = (PAGLayer) o;
        return layerType == other.layerType && editableIndex == other.editableIndex
                && Objects.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, layerType, editableIndex);
    }

    @Override
    public String toString() {
        return "PAGLayer{type=" + layerType + ", editableIndex=" + editableIndex + ", bounds="
                + bounds.toShortString() + "}";
    }
}
