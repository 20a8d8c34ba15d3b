package effect.player.bridge;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import channel.ChannelHolder;
import channel.ReplyHandler;

import holder.LayoutHolder;

import layout.LayoutInfo;

import messages.ReplyWrapper;
import messages.ResourceData;
import messages.StandardCodec;

import startup.AsyncHandlers;
import startup.DelayedTask;

import com.tencent.libtcpag.PAGFile;
import com.tencent.tcmediax.tceffectplayer.api.ITCEffectPlayListener;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectAnimView;
import com.tencent.tcmediax.tceffectplayer.api.mix.Resource;
import com.tencent.tcmediax.utils.http.HttpClientAndroid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 通过 int selector 分发到具体动作的 Runnable。
 */
public final class MainThreadTask implements java.lang.Runnable {
    public final int selector;
    public final java.lang.Object target;
    public final java.lang.Object argument;

    /**
     * target and argument are cast according to the selector. Passing the wrong types for a
     * selector fails with ClassCastException.
     */
    public MainThreadTask(int selector, java.lang.Object target, java.lang.Object argument) {
        this.selector = selector;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0 -> {
                ReplyHandler reply = new ReplyHandler(6);
                // Selector 0 sends the clicked resource to onResClick on this view's channel.
                ChannelHolder connector = ((ResourceClickAdapter) this.target).bridge;
                String name = "dev.flutter.pigeon.flutter_effect_player.FTCEffectAnimViewFlutterEvent.onResClick"
                        + (String) connector.suffix;
                StandardCodec codec = StandardCodec.INSTANCE;
                c0.f_2 messenger = (c0.f_2) connector.target;
                b0.p_2 messageChannel = new b0.p_2(messenger, name, codec, null);
                List list = Collections.singletonList((ResourceData) this.argument);
                messageChannel.d(new ArrayList<>(list), new ReplyWrapper(reply, name, 4));
            }
            // Selectors 1 to 10 only forward target and argument to the named static method.
            case 1 -> TCEffectAnimView.a((TCEffectAnimView) this.target, (View) this.argument);
            case 2 -> com.tencent.tcmediax.tceffectplayer.i.o_2.b.a((com.tencent.tcmediax.tceffectplayer.i.o_2.b) this.target, (ITCEffectPlayListener) this.argument);
            case 3 -> com.tencent.tcmediax.tceffectplayer.i.p_2.c.a((com.tencent.tcmediax.tceffectplayer.i.p_2.c) this.target, (ITCEffectPlayListener) this.argument);
            case 4 ->
                    com.tencent.tcmediax.tceffectplayer.l.b_2.b((com.tencent.tcmediax.tceffectplayer.l.b_2) this.target, (Resource) this.argument);
            case 5 ->
                    com.tencent.tcmediax.tceffectplayer.m.a_2.i((com.tencent.tcmediax.tceffectplayer.m.a_2) this.target, (java.lang.String) this.argument);
            case 6 ->
                    com.tencent.tcmediax.tceffectplayer.n.a_2.a((com.tencent.tcmediax.tceffectplayer.n.a_2) this.target, (java.lang.String) this.argument);
            case 7 ->
                    com.tencent.tcmediax.tceffectplayer.n.c_2.c((com.tencent.tcmediax.tceffectplayer.n.c_2) this.target, (java.lang.String) this.argument);
            case 8 ->
                    HttpClientAndroid.e((HttpClientAndroid) this.target, (java.lang.Long) this.argument);
            case 9 ->
                    HttpClientAndroid.g((HttpClientAndroid) this.target, (HttpClientAndroid.e_2) this.argument);
            case 10 ->
                    PAGFile.b((java.lang.String) this.target, (PAGFile.LoadListener) this.argument);
            case 11 -> {
                Handler handler;
                // From API 28 the handler comes from AsyncHandlers.create. Older versions use a
                // plain Handler on the main looper.
                if (Build.VERSION.SDK_INT >= 28) {
                    handler = AsyncHandlers.create(Looper.getMainLooper());
                } else {
                    Looper mainLooper = Looper.getMainLooper();
                    handler = new Handler(mainLooper);
                }

                // 在主线程上延迟 5000~5999 毫秒执行
                int delay = 5000 + (new Random()).nextInt(java.lang.Math.max(1000, 1));
                Context appContext = (Context) this.argument;
                // The application context is handed to DelayedTask with type 0.
                handler.postDelayed(new DelayedTask(appContext, 0), delay);
            }
            default -> {
                // Any selector above 11, or a negative one, passes the LayoutInfo to the holder's
                // consumer on the current thread.
                LayoutHolder layoutHolder = (LayoutHolder) this.target;
                LayoutInfo newLayoutInfo = (LayoutInfo) this.argument;
                layoutHolder.consumer.accept(newLayoutInfo);
            }
        }

    }
}
