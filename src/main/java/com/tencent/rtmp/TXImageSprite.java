/*
 * Gives lazy access to video thumbnails through an ImageSpriteCore, which is built only when
 * setVTTUrlAndImageUrls receives a VTT URL and a non-empty image list. getThumbnail forwards to
 * that core, or returns null when none exists. release frees the core and clears the field, so a
 * later setVTTUrlAndImageUrls call can build a new one.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.rtmp.sprite.ImageSpriteCore;

import java.util.List;

public class TXImageSprite {
    private Context mContext;
    private ImageSpriteCore mImageSprite;

    public TXImageSprite(Context context) {
        // Only the application context is kept, so this wrapper does not hold a reference to an
        // Activity.
        this.mContext = context.getApplicationContext();
    }

    public Bitmap getThumbnail(float time) {
        ImageSpriteCore imageSpriteCore = this.mImageSprite;
        return imageSpriteCore != null ? imageSpriteCore.getThumbnail(time) : null;
    }

    public void release() {
        ImageSpriteCore imageSpriteCore = this.mImageSprite;
        if (imageSpriteCore != null) {
            imageSpriteCore.release();
            this.mImageSprite = null;
        }
    }

    public void setVTTUrlAndImageUrls(String vttUrl, List<String> imageUrls) {
        // Any earlier core is released first, so invalid input leaves no core and getThumbnail
        // then returns null.
        if (this.mImageSprite != null) release();
        if (vttUrl == null || imageUrls == null || imageUrls.size() == 0) return;
        ImageSpriteCore imageSpriteCore = new ImageSpriteCore(this.mContext);
        this.mImageSprite = imageSpriteCore;
        imageSpriteCore.setVTTUrlAndImageUrls(vttUrl, imageUrls);
    }
}
