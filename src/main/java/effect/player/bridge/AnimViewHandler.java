/*
 * Connects one native animation view to Dart under a channel suffix built from its view id. The
 * constructor registers one message channel for each API method and routes each to an EventHandler
 * that calls back into this object. It then hooks the view's resource fetching, resource clicks
 * and play events to adapters that send messages the other way through one shared ChannelHolder.
 * setConfig turns a Dart ConfigData into a native config, and getAnimInfo copies native animation
 * info into Dart message objects.
 */
package effect.player.bridge;

import channel.ChannelHolder;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

import mapping.EnumMaps;

import messages.AnimInfoData;
import messages.AnimViewApi;
import messages.ConfigData;
import messages.EventHandler;
import messages.MixInfoData;
import messages.MixItemData;
import messages.StandardCodec;

import com.tencent.tcmediax.tceffectplayer.api.TCEffectAnimView;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectConfig;
import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectAnimInfo;

import java.util.HashMap;

/**
 * 按 view id 注册 FTCEffectAnimViewApi 的消息通道处理器，并给 AnimView 设置资源拉取、资源点击与播放监听。
 */
public final class AnimViewHandler implements AnimViewApi {
    public final int viewId;
    /**
     * Read by ResourceUpdateThread, which calls requestUpdateResource on it from its own thread.
     */
    public final TCEffectAnimView animView;

    public AnimViewHandler(int viewId, BinaryMessenger messenger, TCEffectAnimView view) {
        this.viewId = viewId;
        ChannelHolder connector = new ChannelHolder(messenger, "." + viewId);
        this.animView = view;
        // String.valueOf of an int has at least one digit, so for view 7 this gives ".7", the same
        // text as the suffix passed to ChannelHolder above.
        String idSuffix = String.valueOf(viewId);
        java.lang.String dotSuffix;
        if (idSuffix.isEmpty()) {
            dotSuffix = "";
        } else {
            dotSuffix = ".".concat(idSuffix);
        }

        String id = dotSuffix;
        StandardCodec codec;
        // The codec is assigned inside this first call and reused by every later channel. The
        // twenty channels each get an EventHandler with its own integer, 0 to 19 once each. The id
        // suffix gives views with different ids separate channel names on the same messenger,
        // while a second registration for the same id would replace these handlers.
        new BasicMessageChannel(messenger, "dev.flutter.pigeon.flutter_effect_player.FTCEffectAnimViewApi.startPlay" + id, codec = StandardCodec.INSTANCE, null).setMessageHandler(new EventHandler(this, 0));
        (new BasicMessageChannel(messenger, "dev.flutter.pigeon.flutter_effect_player.FTCEffectAnimViewApi.setVideoMode" + id, codec, null)).setMessageHandler(new EventHandler(this, 2));
        (new BasicMessageChannel(messenger, "dev.flutter.pigeon.flutter_effect_player.FTCEffectAnimViewApi.setConfig" + id, codec, null)).setMessageHandler(new EventHandler(this, 3));
        (new BasicMessageChannel(messenger, "dev.flutter.pigeon.flutter_effect_player.FTCEffectAnimViewApi.setScaleType" + id, codec, null)).setMessageHandler(new EventHandler(this, 4));
        (new BasicMessageChannel(messenger, "dev.flutter.pigeon.flutter_effect_player.FTCEffectAnimViewApi.requestUpdateResource" + id, codec, null)).setMessageHandler(new EventHandler(this, 5));
        (new BasicMessageChannel(messenger, "dev.flutter.pigeon.flutter_effect_player.FTCEffectAnimViewApi.setRenderRotation" + id, codec, null)).setMessageHandler(new EventHandler(this, 6));
        (new BasicMessageChannel(messenger, "dev.flutter.pigeon.flutter_effect_player.FTCEffectAnimViewApi.isPlaying" + id, codec, null)).setMessageHandler(new EventHandler(this, 7));
        (new BasicMessageChannel(messenger, "dev.flutter.pigeon.flutter_effect_player.FTCEffectAnimViewApi.resume" + id, codec, null)).setMessageHandler(new EventHandler(this, 8));
        (new BasicMessageChannel(messenger, "dev.flutter.pigeon.flutter_effect_player.FTCEffectAnimViewApi.pause" + id, codec, null)).setMessageHandler(new EventHandler(this, 9));
        (new BasicMessageChannel(messenger, "dev.flutter.pigeon.flutter_effect_player.FTCEffectAnimViewApi.seekTo" + id, codec, null)).setMessageHandler(new EventHandler(this, 10));
        (new BasicMessageChannel(messenger, "dev.flutter.pigeon.flutter_effect_player.FTCEffectAnimViewApi.seekProgress" + id, codec, null)).setMessageHandler(new EventHandler(this, 11));
        (new BasicMessageChannel(messenger, "dev.flutter.pigeon.flutter_effect_player.FTCEffectAnimViewApi.setLoop" + id, codec, null)).setMessageHandler(new EventHandler(this, 12));
        (new BasicMessageChannel(messenger, "dev.flutter.pigeon.flutter_effect_player.FTCEffectAnimViewApi.setLoopCount" + id, codec, null)).setMessageHandler(new EventHandler(this, 13));
        (new BasicMessageChannel(messenger, "dev.flutter.pigeon.flutter_effect_player.FTCEffectAnimViewApi.setDuration" + id, codec, null)).setMessageHandler(new EventHandler(this, 14));
        (new BasicMessageChannel(messenger, "dev.flutter.pigeon.flutter_effect_player.FTCEffectAnimViewApi.stopPlay" + id, codec, null)).setMessageHandler(new EventHandler(this, 15));
        (new BasicMessageChannel(messenger, "dev.flutter.pigeon.flutter_effect_player.FTCEffectAnimViewApi.setMute" + id, codec, null)).setMessageHandler(new EventHandler(this, 16));
        (new BasicMessageChannel(messenger, "dev.flutter.pigeon.flutter_effect_player.FTCEffectAnimViewApi.getTCAnimInfo" + id, codec, null)).setMessageHandler(new EventHandler(this, 17));
        (new BasicMessageChannel(messenger, "dev.flutter.pigeon.flutter_effect_player.FTCEffectAnimViewApi.onDestroy" + id, codec, null)).setMessageHandler(new EventHandler(this, 18));
        (new BasicMessageChannel(messenger, "dev.flutter.pigeon.flutter_effect_player.FTCEffectAnimViewApi.setRate" + id, codec, null)).setMessageHandler(new EventHandler(this, 19));
        (new BasicMessageChannel(messenger, "dev.flutter.pigeon.flutter_effect_player.FTCEffectAnimViewApi.getSdkVersion" + id, codec, null)).setMessageHandler(new EventHandler(this, 1));
        // The listeners are set only after every channel is registered. All three share connector,
        // whose suffix is the dot plus the id, as in the channel names above.
        view.setFetchResource(new ResourceFetcher(connector));
        view.setOnResourceClickListener(new ResourceClickAdapter(connector));
        view.setPlayListener(new PlayListenerAdapter(connector));
    }

    @Override
    public final void setConfig(ConfigData config) {
        TCEffectConfig.Builder builder = new TCEffectConfig.Builder();
        java.lang.Long value = config.codecType;
        if (value != null) {
            // The Long from Dart is looked up in EnumMaps to get the native value, and the lookup
            // result goes straight to the builder for codecType and animType.
            builder.setCodecType(EnumMaps.codecTypes.get(value));
        }

        value = config.animType;
        if (value != null) {
            builder.setAnimType(EnumMaps.animTypes.get(value));
        }

        value = config.freezeFrame;
        if (value != null) {
            // A freezeFrame value missing from EnumMaps.freezeFrames becomes FREEZE_FRAME_NONE.
            java.lang.Integer freezeFrame = EnumMaps.freezeFrames.get(value);
            builder.setFreezeFrame(freezeFrame == null ? TCEffectConfig.FREEZE_FRAME_NONE : freezeFrame.intValue());
        }

        if (config.extendParams != null) {
            // Keys become Strings through toString and values pass unchanged, so a key 1L becomes
            // "1". Two keys whose toString match collapse to one entry, and the one iterated later
            // wins.
            java.util.Map text = new HashMap();
            java.util.Map extendParams = config.extendParams;
            java.util.Iterator iterator = extendParams.keySet().iterator();

            while (iterator.hasNext()) {
                java.lang.Object key = iterator.next();
                text.put(key.toString(), extendParams.get(key));
            }

            builder.setExtendMapParams(text);
        }

        TCEffectConfig effectConfig = builder.build();
        this.animView.setConfig(effectConfig);
    }

    @Override
    public final AnimInfoData getAnimInfo() {
        // Returns null when the view has no info. A null mixInfo or item list stays null and an
        // empty list stays empty.
        TCEffectAnimInfo animInfo = this.animView.getTCAnimInfo();
        AnimInfoData animInfoData = null;
        if (animInfo != null) {
            animInfoData = new AnimInfoData();
            // The int fields are widened to long for the Dart message, and duration is copied as
            // it is.
            animInfoData.type = (long) animInfo.type;
            animInfoData.duration = animInfo.duration;
            animInfoData.width = (long) animInfo.width;
            animInfoData.height = (long) animInfo.height;
            animInfoData.encryptLevel = (long) animInfo.encryptLevel;
            TCEffectAnimInfo.MixInfo mixInfo = animInfo.mixInfo;
            MixInfoData mixInfoData = null;
            if (mixInfo != null) {
                mixInfoData = new MixInfoData();
                java.util.ArrayList textItems;
                if (mixInfo.textMixItemList != null) {
                    textItems = new java.util.ArrayList();
                    java.util.Iterator textIterator = mixInfo.textMixItemList.iterator();

                    while (textIterator.hasNext()) {
                        TCEffectAnimInfo.MixInfo.MixItem item = (TCEffectAnimInfo.MixInfo.MixItem) textIterator.next();
                        MixItemData mixItemData = new MixItemData();
                        mixItemData.id = item.id;
                        mixItemData.tag = item.tag;
                        mixItemData.text = item.text;
                        textItems.add(mixItemData);
                    }
                } else {
                    textItems = null;
                }

                java.util.ArrayList imageItems;
                if (mixInfo.imageMixItemList != null) {
                    imageItems = new java.util.ArrayList();
                    java.util.Iterator imageIterator = mixInfo.imageMixItemList.iterator();

                    while (imageIterator.hasNext()) {
                        // Image items copy id, tag and text the same way as text items.
                        TCEffectAnimInfo.MixInfo.MixItem item = (TCEffectAnimInfo.MixInfo.MixItem) imageIterator.next();
                        MixItemData mixItemData = new MixItemData();
                        mixItemData.id = item.id;
                        mixItemData.tag = item.tag;
                        mixItemData.text = item.text;
                        imageItems.add(mixItemData);
                    }
                } else {
                    imageItems = null;
                }

                mixInfoData.textItems = textItems;
                mixInfoData.imageItems = imageItems;
            }
            animInfoData.mixInfo = mixInfoData;
        }

        return animInfoData;
    }
}
