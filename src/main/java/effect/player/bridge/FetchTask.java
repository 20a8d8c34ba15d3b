/*
 * Posted by ResourceFetcher through ThreadUtils.runOnMainThread to ask Dart for a text or an image
 * and route the reply to a FetchCallback. Selector 0 sends on fetchText with a callback of
 * selector 1, which builds a TCEffectText. Selector 1 sends on fetchImage with a callback of
 * selector 0, which decodes a Bitmap. The selector numbers are crossed between the two classes,
 * and ResourceFetcher passes the one that matches each fetch.
 */
package effect.player.bridge;

import channel.ChannelHolder;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

import messages.ResourceData;
import messages.ResultHandler;
import messages.StandardCodec;

import util.ResourceConverter;

import com.tencent.tcmediax.tceffectplayer.api.mix.Resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 向 Dart 端请求文本 / 图片资源的任务，结果经 FetchCallback 写回。
 */
public final class FetchTask implements java.lang.Runnable {
    public final int selector;
    public final java.lang.Object owner;
    public final java.lang.Object resource;
    public final java.lang.Object latch;

    /**
     * The three objects are reinterpreted per selector. Selectors 0 and 1 use ResourceFetcher,
     * Resource and CountDownLatch.
     */
    public FetchTask(java.lang.Object owner, java.lang.Object resource, java.lang.Object latch, int type) {
        this.selector = type;
        this.owner = owner;
        this.resource = resource;
        this.latch = latch;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0 -> {
                ResourceFetcher fetcher = (ResourceFetcher) this.owner;
                // The native Resource is converted to ResourceData before sending and goes out as
                // the only list element.
                ResourceData resourceData = ResourceConverter.toResourceData((Resource) this.resource);
                CountDownLatch countDownLatch = (CountDownLatch) this.latch;
                // Callback selector 1 makes the reply be read as TextData.
                FetchCallback callback = new FetchCallback(fetcher, countDownLatch, 1);
                ChannelHolder connector = fetcher.bridge;
                String name = "dev.flutter.pigeon.flutter_effect_player.FTCEffectAnimViewFlutterEvent.fetchText"
                        + (String) connector.suffix;
                StandardCodec codec = StandardCodec.INSTANCE;
                BinaryMessenger messenger = (BinaryMessenger) connector.target;
                BasicMessageChannel messageChannel = new BasicMessageChannel(messenger, name, codec, null);
                List list = Collections.singletonList(resourceData);
                // send returns without waiting, and the latch is counted down only when the
                // callback runs, so a reply that never arrives leaves the fetching thread blocked.
                messageChannel.send(new ArrayList<>(list), new ResultHandler(callback, name, 1));
            }
            case 1 -> {
                ResourceFetcher fetcher = (ResourceFetcher) this.owner;
                ResourceData resourceData = ResourceConverter.toResourceData((Resource) this.resource);
                CountDownLatch countDownLatch = (CountDownLatch) this.latch;
                // Callback selector 0 makes the reply be read as image bytes.
                FetchCallback callback = new FetchCallback(fetcher, countDownLatch, 0);
                ChannelHolder connector = fetcher.bridge;
                String name = "dev.flutter.pigeon.flutter_effect_player.FTCEffectAnimViewFlutterEvent.fetchImage"
                        + (String) connector.suffix;
                StandardCodec codec = StandardCodec.INSTANCE;
                BinaryMessenger messenger = (BinaryMessenger) connector.target;
                BasicMessageChannel messageChannel = new BasicMessageChannel(messenger, name, codec, null);
                List list = Collections.singletonList(resourceData);
                messageChannel.send(new ArrayList<>(list), new ResultHandler(callback, name, 0));
            }
        }
    }
}
