/*
 * Receives the Dart reply to a resource fetch, stores the converted result in the fetcher's
 * one-element slot and counts down the latch that ResourceFetcher is blocked on. Selector 0 turns
 * image bytes into a Bitmap, and any other selector builds a TCEffectText. Both complete and
 * releaseAndCountDown count the latch down once, which is what lets the waiting fetch continue.
 */
package effect.player.bridge;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import messages.TextData;

import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectText;

import java.util.concurrent.CountDownLatch;

/**
 * Dart 侧异步 fetch 的回调：complete 把 Dart 端返回的数据转成 Bitmap / TCEffectText 写回 slot；
 * releaseAndCountDown 清空 slot 并释放等待。
 */
public final class FetchCallback {
    public final int selector;
    public final ResourceFetcher fetcher;
    public final CountDownLatch latch;

    public FetchCallback(ResourceFetcher fetcher, CountDownLatch latch, int type) {
        this.selector = type;
        this.fetcher = fetcher;
        this.latch = latch;
    }

    /**
     * Clears the slot the same way for every selector, so the waiting fetch reads null and hands
     * no resource to the player.
     */
    public final void releaseAndCountDown() {
        switch (this.selector) {
            case 0 -> {
                this.fetcher.slot[0] = null;
                this.latch.countDown();
            }
            default -> {
                this.fetcher.slot[0] = null;
                this.latch.countDown();
            }
        }
    }

    public final void complete(java.lang.Object value) {
        switch (this.selector) {
            case 0 -> {
                byte[] bytes = (byte[]) value;
                java.lang.Object[] slot = this.fetcher.slot;
                Bitmap result = null;
                // Null or empty bytes skip decoding. A failed decode is printed and the slot still
                // gets null, so the latch is released on every path.
                if (bytes != null && bytes.length != 0) {
                    try {
                        result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    } catch (java.lang.Throwable e) {
                        e.printStackTrace();
                    }
                }

                slot[0] = result;
                this.latch.countDown();
            }
            default -> {
                TextData data = (TextData) value;
                ResourceFetcher fetcher = this.fetcher;
                if (data == null) {
                    fetcher.slot[0] = null;
                } else {
                    TCEffectText effectText = new TCEffectText();
                    effectText.text = data.text;
                    effectText.fontStyle = data.fontStyle;
                    java.lang.Long longValue = data.color;
                    // The int cast keeps only the low 32 bits of the Long, so 0xFFFF0000L becomes
                    // -65536. A missing color becomes 0, a missing alignment -1 and a missing font
                    // size 0.
                    effectText.color = longValue == null ? 0 : (int) (long) longValue;
                    longValue = data.alignment;
                    effectText.alignment = longValue == null ? -1 : (int) (long) longValue;
                    java.lang.Double fontSize = data.fontSize;
                    effectText.fontSize = fontSize == null ? 0.0F : fontSize.floatValue();
                    fetcher.slot[0] = effectText;
                }

                this.latch.countDown();
            }
        }
    }
}
