package com.tencent.libtcpag;

import android.graphics.Bitmap;

/**
 * Stand-in for the composition library's image (a library that can't be had here): holds the
 * bitmap that replaces an editable image layer.
 */
public class PAGImage {
    private final Bitmap bitmap;

    private PAGImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** An image of the bitmap, or null for a null bitmap. */
    public static PAGImage FromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new PAGImage(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
