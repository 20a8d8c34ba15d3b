/*
 * Plays queued effects one after another on its own HandlerThread. dispatchEffect takes a param
 * out of pendingEffects, applies it to each XmagicApi that TCEffectManager lists, and schedules
 * message 1000 after the param's playbackDurationInMs. When that message arrives, the handler
 * dispatches the head of pendingEffects. If the queue is empty, it sends a stop effect and clears
 * sending instead.
 */
package com.tencent.tcmediax.tceffectplayer.xmagic;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectParam;
import com.tencent.tcmediax.tceffectplayer.effect.TCEffectManager;
import com.tencent.tcmediax.utils.Log;
import com.tencent.xmagic.XmagicApi;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class EffectSender {

    public Handler handler;
    /**
     * True while a timed chain is running; it is cleared only when message 1000 finds the queue
     * empty.
     */
    public AtomicBoolean sending;
    /**
     * Copy-on-write, so other threads can add entries while the handler thread reads and removes
     * them.
     */
    public CopyOnWriteArrayList<TCEffectParam> pendingEffects;


    public EffectSender() {
        initHandler();
        sending = new AtomicBoolean(false);
        pendingEffects = new CopyOnWriteArrayList<>();
    }

    public final void initHandler() {
        final HandlerThread handlerThread = new HandlerThread("TCEffectSender_Thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1000) {
                    TCEffectParam effectShown;
                    // Example: with a queue of [A 2000 ms, B 500 ms], A is applied first, B 2000
                    // ms later, and 500 ms after that the empty queue triggers the stop.
                    if(pendingEffects != null && pendingEffects.size() > 0) {
                        effectShown = pendingEffects.get(0);
                        AtomicReference<TCEffectParam> effectParamHolder = new AtomicReference<>(effectShown);
                        dispatchEffect(effectParamHolder);
                    } else {
                        Log.d("TCEffectSenderFacade", "mPendingEffects is empty!");
                        stopEffect();
                        sending.set(false);
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    public final void dispatchEffect(AtomicReference<TCEffectParam> effectParam) {
        sending.set(true);
        final TCEffectParam param = effectParam.get();
        // Removes the first entry equal to param, so a duplicate still waits for a later turn.
        pendingEffects.remove(param);
        Log.e("TCEffectSenderFacade", "setEffect: " + param);
        if (XmagicReflectHelper.isXmagicSdkExist()) {
            setEffect(param);
        }
        int intervalMs = param.playbackDurationInMs;
        handler.sendEmptyMessageDelayed(1000, intervalMs);
    }

    public final boolean setEffect(TCEffectParam param) {
        // Results are ANDed across all XmagicApi objects, and each object is still called after a
        // false; with none listed it returns true.
        boolean ret = true;
        CopyOnWriteArrayList<Object> xmagicApis = TCEffectManager.getInstance().getXmagicObjectList();
        for (Object api : xmagicApis) {
            if (api instanceof XmagicApi) {
                ret &= ((XmagicApi) api).setEffect(param.effectName, param.effectValue, param.resourcePath, param.extraInfo);
            }
        }
        return ret;
    }

    public final boolean stopEffect() {
        Log.d("TCEffectSenderFacade", "innerStopEffect");
        if (!XmagicReflectHelper.isXmagicSdkExist()) {
            return false;
        }
        // The stop is a param named motion, with every other field left at its default.
        TCEffectParam param = new TCEffectParam();
        param.effectName = "motion";
        return setEffect(param);
    }

}
