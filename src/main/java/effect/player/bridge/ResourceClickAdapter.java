/*
 * Converts each clicked native Resource to ResourceData on the calling thread, then posts a
 * MainThreadTask with selector 0 that sends it to Dart.
 */
package effect.player.bridge;

import channel.ChannelHolder;

import messages.ResourceData;

import util.ResourceConverter;
import util.ThreadUtils;

import com.tencent.tcmediax.tceffectplayer.api.mix.Resource;
import com.tencent.tcmediax.tceffectplayer.api.plugin.OnResourceClickListener;

/**
 * 把 Native 资源点击转换为 ResourceData 后，交由 MainThreadTask 通知 Dart 端。
 */
public final class ResourceClickAdapter implements OnResourceClickListener {
    public final ChannelHolder bridge;

    public ResourceClickAdapter(ChannelHolder bridge) {
        this.bridge = bridge;
    }

    @Override
    public final void onClick(Resource resource) {
        // The conversion happens before the post, so the task carries only the ResourceData.
        ResourceData resourceData = ResourceConverter.toResourceData(resource);
        ThreadUtils.runOnMainThread(new MainThreadTask(0, this, resourceData));
    }
}
