package messages;

import com.tencent.tcmediax.tceffectplayer.api.TCEffectAnimView;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectPlayerConstant;
import com.tencent.tcmediax.utils.Log;

import effect.player.bridge.AnimViewHandler;
import effect.player.bridge.ResourceUpdateThread;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The handler of one FTCEffectAnimViewApi channel of a view; index picks the method (0 startPlay,
 * 1 getSdkVersion, 2 setVideoMode, 3 setConfig, 4 setScaleType, 5 requestUpdateResource,
 * 6 setRenderRotation, 7 isPlaying, 8 resume, 9 pause, 10 seekTo, 11 seekProgress, 12 setLoop,
 * 13 setLoopCount, 14 setDuration, 15 stopPlay, 16 setMute, 17 getTCAnimInfo, 18 onDestroy,
 * 19 setRate). It reads the argument list, calls the view (or the handler's setConfig /
 * getAnimInfo) and replies [result] ([null] for none), or [code, message, details] when the call
 * throws. VideoMode and ScaleType come as their index in the Java enums' order.
 */
public final class EventHandler implements BasicMessageChannel.MessageHandler {
    private static final String TAG = "TCEffect.FlutterBridge";
    public final AnimViewHandler handler;
    public final int index;

    public EventHandler(AnimViewHandler handler, int index) {
        this.handler = handler;
        this.index = index;
    }

    @Override
    public void onMessage(Object message, BasicMessageChannel.Reply reply) {
        List<Object> wrapped = new ArrayList<>();
        try {
            wrapped.add(call((List<?>) message));
        } catch (Throwable e) {
            Log.e(TAG, "call " + index + " of view " + handler.viewId + " failed: " + e);
            wrapped = Arrays.asList(e.getClass().getSimpleName(), e.getMessage(), Log.getStackTraceString(e));
        }
        reply.reply(wrapped);
    }

    private Object call(List<?> args) {
        TCEffectAnimView view = handler.animView;
        switch (index) {
            case 0:
                return (long) view.startPlay((String) args.get(0));
            case 1:
                return TCEffectAnimView.getSdkVersion();
            case 2:
                view.setVideoMode(TCEffectPlayerConstant.VideoMode.values()[number(args).intValue()]);
                return null;
            case 3:
                handler.setConfig((ConfigData) args.get(0));
                return null;
            case 4:
                view.setScaleType(TCEffectPlayerConstant.ScaleType.values()[number(args).intValue()]);
                return null;
            case 5:
                // Fetching resources waits for the Dart side's answers, which come on the main thread.
                new ResourceUpdateThread(handler).start();
                return null;
            case 6:
                view.setRenderRotation(number(args).intValue());
                return null;
            case 7:
                return view.isPlaying();
            case 8:
                view.resume();
                return null;
            case 9:
                view.pause();
                return null;
            case 10:
                view.seekTo(number(args).longValue());
                return null;
            case 11:
                view.seekProgress(number(args).floatValue());
                return null;
            case 12:
                view.setLoop((Boolean) args.get(0));
                return null;
            case 13:
                view.setLoopCount(number(args).intValue());
                return null;
            case 14:
                view.setDuration(number(args).longValue());
                return null;
            case 15:
                view.stopPlay((Boolean) args.get(0));
                return null;
            case 16:
                view.setMute((Boolean) args.get(0));
                return null;
            case 17:
                return handler.getAnimInfo();
            case 18:
                view.onDestroy();
                return null;
            case 19:
                view.getTCEffectPlayer().setRate(number(args).floatValue());
                return null;
            default:
                throw new IllegalArgumentException("unknown method index " + index);
        }
    }

    private static Number number(List<?> args) {
        return (Number) args.get(0);
    }
}
