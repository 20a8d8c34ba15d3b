/*
 * Answers one image fetch with its Bitmap, once per fetch.
 */
package com.tencent.tcmediax.tceffectplayer.api.mix;

import android.graphics.Bitmap;

public interface IFetchResourceImgResult {
    void fetch(Bitmap bitmap);
}
