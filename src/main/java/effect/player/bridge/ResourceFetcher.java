/*
 * Lets the native player fetch images and text from Dart synchronously. Each fetch posts a
 * FetchTask to the main thread and blocks on a one-count latch until a FetchCallback writes the
 * result into slot. It then passes that result to the player's result object and clears slot. Both
 * fetch methods share the slot and the ChannelHolder.
 */
package effect.player.bridge;

import android.graphics.Bitmap;

import channel.ChannelHolder;

import util.ThreadUtils;

import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectText;
import com.tencent.tcmediax.tceffectplayer.api.mix.IFetchResource;
import com.tencent.tcmediax.tceffectplayer.api.mix.IFetchResourceImgResult;
import com.tencent.tcmediax.tceffectplayer.api.mix.IFetchResourceTxtResult;
import com.tencent.tcmediax.tceffectplayer.api.mix.Resource;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 让 Native 播放器同步拉取 Dart 端的图片 / 文本资源；fetch 通过 latch 阻塞等待结果写入 slot。
 */
public final class ResourceFetcher implements IFetchResource {
    public final ChannelHolder bridge;
    /**
     * A one-element array, so the callback can write a result that the blocked thread reads once
     * the latch opens. It is reset to null after each fetch.
     */
    public final java.lang.Object[] slot;

    public ResourceFetcher(ChannelHolder connector) {
        this.slot = new java.lang.Object[]{null};
        this.bridge = connector;
    }

    @Override
    public final void fetchImage(Resource resource, IFetchResourceImgResult imgResult) {
        CountDownLatch latch = new CountDownLatch(1);
        // FetchTask selector 1 sends on fetchImage and decodes the reply as a Bitmap.
        ThreadUtils.runOnMainThread(new FetchTask(this, resource, latch, 1));

        try {
            latch.await();
        } catch (java.lang.Throwable e) {
            e.printStackTrace();
            // Kept for the caller, whose thread was asked to stop.
            Thread.currentThread().interrupt();
        }

        java.lang.Object result = this.slot[0];
        Bitmap bitmap;
        // Anything that is not a Bitmap, including null after a failed decode or an interrupted
        // wait, reaches the player as null.
        if (result instanceof Bitmap) {
            bitmap = (Bitmap) result;
        } else {
            bitmap = null;
        }

        imgResult.fetch(bitmap);
        // Cleared so the next fetch does not read this result.
        this.slot[0] = null;
    }

    @Override
    public final void fetchText(Resource resource, IFetchResourceTxtResult txtResult) {
        CountDownLatch latch = new CountDownLatch(1);
        // FetchTask selector 0 sends on fetchText and builds a TCEffectText from the reply.
        ThreadUtils.runOnMainThread(new FetchTask(this, resource, latch, 0));

        try {
            latch.await();
        } catch (java.lang.Throwable e) {
            e.printStackTrace();
            // Kept for the caller, whose thread was asked to stop.
            Thread.currentThread().interrupt();
        }

        java.lang.Object result = this.slot[0];
        TCEffectText text;
        if (result instanceof TCEffectText) {
            text = (TCEffectText) result;
        } else {
            text = null;
        }

        txtResult.loadTextForPlayer(text);
        this.slot[0] = null;
    }

    @Override
    public final void releaseResource(List resource) {
    }
}
