/*
 * Drives TXVodPlayer through reflection. Each method looks up a public method by name and
 * parameter types on the held instance and invokes it. Every exception is caught and logged, so
 * callers never see one; getters fall back to 0 or false. If construction failed, playerInstance
 * is null, and each call logs and returns. Play events come back through a dynamic proxy
 * implementing ITXVodPlayListener that forwards onPlayEvent to a VodPlayEventListener. Audio
 * frames are converted to TCEffectAudioFrameData before they reach a VodAudioFrameListener.
 * setConfig builds a fresh TXVodPlayConfig on each call.
 */
package com.tencent.tcmediax.tceffectplayer.vodreflect;

import android.content.Context;
import android.os.Bundle;
import android.view.Surface;

import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodDef;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectConfig;
import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectAudioFrameData;
import com.tencent.tcmediax.tceffectplayer.player.ExceptionLogger;
import com.tencent.tcmediax.utils.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class VodPlayerReflect {
    /**
     * Null when the constructor failed; every method checks it first.
     */
    public Object playerInstance;

    /**
     * Always returns true; it does not check for the player class.
     */
    public static boolean isAvailable() {
        return true;
    }

    public VodPlayerReflect(Context context) {
        try {
            // Any failure, including an exception thrown inside the TXVodPlayer constructor, is
            // logged and leaves playerInstance null.
            Constructor<TXVodPlayer> declaredConstructor = TXVodPlayer.class.getConstructor(Context.class);
            this.playerInstance = declaredConstructor.newInstance(context);
        } catch (Exception e) {
            ExceptionLogger.logError(e, "TXVodPlayerReflect: ", e, "TCEffect.VodReflect");
        }
    }

    public void startVodPlay(String url) {
        try {
            if (playerInstance == null) {
                Log.e("TCEffect.VodReflect", "startVodPlay failed because no playerInstance");
                return;
            }
            // getMethod searches public methods, inherited ones included, on the runtime class;
            // the lookup is repeated on each call, with no caching.
            Method method = playerInstance.getClass().getMethod("startVodPlay", String.class);
            method.invoke(playerInstance, url);
        } catch (Exception e) {
            // Unlike the other wrappers, this prints the stack trace and logs the URL itself
            // instead of going through ExceptionLogger.
            e.printStackTrace();
            Log.e("TCEffect.VodReflect", "startVodPlay: " + url + ", with exception:" + e);
        }
    }

    public void stopPlay(boolean isNeedClear) {
        try {
            if (playerInstance == null) {
                Log.e("TCEffect.VodReflect", "stopPlay failed because no playerInstance");
                return;
            }
            Method method = playerInstance.getClass().getMethod("stopPlay", boolean.class);
            // invoke boxes the argument and reflection unboxes it for the primitive boolean
            // parameter; getMethod must be given boolean.class, because Boolean.class would not
            // match.
            method.invoke(playerInstance, isNeedClear);
        } catch (Exception e) {
            ExceptionLogger.logError(e, "stopPlay: ", e, "TCEffect.VodReflect");
        }
    }

    public void enableHardwareDecode(boolean enable) {
        try {
            if (playerInstance == null) {
                Log.e("TCEffect.VodReflect", "enableHardwareDecode failed because no playerInstance");
                return;
            }
            Method method = playerInstance.getClass().getMethod("enableHardwareDecode", boolean.class);
            method.invoke(playerInstance, enable);
        } catch (Exception e) {
            ExceptionLogger.logError(e, "enableHardwareDecode: ", e, "TCEffect.VodReflect");
        }
    }

    public void setRenderMode(int mode) {
        try {
            if (playerInstance == null) {
                Log.e("TCEffect.VodReflect", "setRenderMode failed because no playerInstance");
                return;
            }
            Method method = playerInstance.getClass().getMethod("setRenderMode", int.class);
            // The int mode is passed through unchanged.
            method.invoke(playerInstance, mode);
        } catch (Exception e) {
            ExceptionLogger.logError(e, "", e, "TCEffect.VodReflect");
        }

    }

    public void setSurface(Surface surface) {
        try {
            if (playerInstance == null) {
                Log.e("TCEffect.VodReflect", "setSurface failed because no playerInstance");
                return;
            }
            Method method = playerInstance.getClass().getMethod("setSurface", Surface.class);
            method.invoke(playerInstance, surface);
        } catch (Exception e) {
            ExceptionLogger.logError(e, "setSurface: ", e, "TCEffect.VodReflect");
        }
    }

    public void setRenderRotation(int rotation) {
        try {
            if (playerInstance == null) {
                Log.e("TCEffect.VodReflect", "setRenderRotation failed because no playerInstance");
                return;
            }
            Method method = playerInstance.getClass().getMethod("setRenderRotation", int.class);
            method.invoke(playerInstance, rotation);
        } catch (Exception e) {
            ExceptionLogger.logError(e, "setRenderRotation: ", e, "TCEffect.VodReflect");
        }
    }

    public void setVodListener(VodPlayEventListener vodListener) {
        try {
            if (playerInstance == null) {
                Log.e("TCEffect.VodReflect", "setVodListener failed because no playerInstance");
                return;
            }
            // Builds a new proxy on each call. A null vodListener still registers a proxy;
            // handleInvocation then drops its events.
            ITXVodPlayListenerReflect itxVodPlayListenerReflect = new ITXVodPlayListenerReflect(vodListener);
            Method method = playerInstance.getClass().getMethod("setVodListener", ITXVodPlayListener.class);
            method.invoke(playerInstance, itxVodPlayListenerReflect.proxy);
        } catch (Exception e) {
            ExceptionLogger.logError(e, "setVodListener: ", e, "TCEffect.VodReflect");
        }
    }

    public void setVodAudioFrameDataListener(VodAudioFrameListener audioDataListener) {
        try {
            if (playerInstance == null) {
                Log.e("TCEffect.VodReflect", "setVodAudioFrameDataListener failed because no playerInstance");
                return;
            }
            // A null audioDataListener leaves this null, and null is what gets passed to
            // setVodAudioFrameDataListener.
            ITXVodPlayListener.ITXVodAudioFrameDataListener dataListener = null;
            if (audioDataListener != null) {
                dataListener = new ITXVodPlayListener.ITXVodAudioFrameDataListener() {
                    @Override
                    public void onAudioFrameData(TXVodDef.TXVodAudioFrameData data) {
                        if (audioDataListener != null) {
                            // Builds a TCEffectAudioFrameData from each field of the player's
                            // frame, in the constructor's argument order.
                            TCEffectAudioFrameData frameData = new TCEffectAudioFrameData(data.data, data.size, data.format,
                                    data.channelLayout, data.sampleRate, data.channels, data.nbSamples, data.ptsMs);
                            audioDataListener.onAudioFrame(frameData);
                        }
                    }
                };
            }
            // The parameter type must be the nested listener interface exactly, or getMethod
            // throws NoSuchMethodException and the error is logged.
            Method method = playerInstance.getClass().getMethod("setVodAudioFrameDataListener",
                    ITXVodPlayListener.ITXVodAudioFrameDataListener.class);
            method.invoke(playerInstance, dataListener);
        } catch (Exception e) {
            ExceptionLogger.logError(e, "setVodAudioFrameDataListener: ", e, "TCEffect.VodReflect");
        }
    }

    public void setConfig(TCEffectConfig config) {
        try {
            if (playerInstance == null) {
                Log.e("TCEffect.VodReflect", "setConfig failed because no playerInstance");
                return;
            }
            // A fresh default config is built each time, so settings from an earlier setConfig
            // call are not carried over.
            Constructor<TXVodPlayConfig> configConstructor = TXVodPlayConfig.class.getConstructor();
            Object configInstance = configConstructor.newInstance();
            // Ext info is set only when config is non-null, the codec type is TX_LITEAV_SDK and
            // the audio frame callback is enabled; otherwise the player gets the default config.
            if (config != null && config.getCodecType() == TCEffectConfig.CodecType.TX_LITEAV_SDK && config.isEnableAudioFrameCallback()) {
                Log.i("TCEffect.VodReflect", "setConfig with AudioFrameCallback switch on");
                // Anonymous HashMap subclass holding the two entries "404" to -1 and "120" to
                // true, handed to setExtInfo as they are.
                HashMap<String, Object> hashMap = new HashMap<String, Object>() {
                    {
                        put("404", -1);
                        put("120", true);
                    }
                };
                Method mSetExtInfo = configInstance.getClass().getMethod("setExtInfo", Map.class);
                mSetExtInfo.invoke(configInstance, hashMap);
            } else {
                Log.i("TCEffect.VodReflect", "setConfig with AudioFrameCallback switch off");
            }
            Method method = playerInstance.getClass().getMethod("setConfig", TXVodPlayConfig.class);
            method.invoke(playerInstance, configInstance);
        } catch (Exception e) {
            ExceptionLogger.logError(e, "setConfig: ", e, "TCEffect.VodReflect");
        }
    }

    public void resetConfig() {
        // Passing null hits the else branch, so the player gets a default config with no ext info.
        setConfig(null);
    }

    public void seek(float second) {
        try {
            if (playerInstance == null) {
                Log.e("TCEffect.VodReflect", "seek failed because no playerInstance");
                return;
            }
            Method method = playerInstance.getClass().getMethod("seek", float.class);
            // second is a float number of seconds, matched with float.class.
            method.invoke(playerInstance, second);
        } catch (Exception e) {
            ExceptionLogger.logError(e, "seek: ", e, "TCEffect.VodReflect");
        }
    }

    public void setStartTime(float second) {
        try {
            if (playerInstance == null) {
                Log.e("TCEffect.VodReflect", "setStartTime failed because no playerInstance");
                return;
            }
            Method method = playerInstance.getClass().getMethod("setStartTime", float.class);
            method.invoke(playerInstance, second);
        } catch (Exception e) {
            ExceptionLogger.logError(e, "setStartTime: ", e, "TCEffect.VodReflect");
        }
    }

    public void resume() {
        try {
            if (playerInstance == null) {
                Log.e("TCEffect.VodReflect", "resume failed because no playerInstance");
                return;
            }
            Method method = playerInstance.getClass().getMethod("resume");
            method.invoke(playerInstance);
        } catch (Exception e) {
            ExceptionLogger.logError(e, "resume: ", e, "TCEffect.VodReflect");
        }
    }

    public void pause() {
        try {
            if (playerInstance == null) {
                Log.e("TCEffect.VodReflect", "pause failed because no playerInstance");
                return;
            }
            Method method = playerInstance.getClass().getMethod("pause");
            method.invoke(playerInstance);
        } catch (Exception e) {
            ExceptionLogger.logError(e, "pause: ", e, "TCEffect.VodReflect");
        }
    }

    public void setMute(boolean mute) {
        try {
            if (playerInstance == null) {
                Log.e("TCEffect.VodReflect", "setMute failed because no playerInstance");
                return;
            }
            Method method = playerInstance.getClass().getMethod("setMute", boolean.class);
            method.invoke(playerInstance, mute);
        } catch (Exception e) {
            ExceptionLogger.logError(e, "setMute: ", e, "TCEffect.VodReflect");
        }
    }

    public void setRate(float rate) {
        try {
            if (playerInstance == null) {
                Log.e("TCEffect.VodReflect", "setRate failed because no playerInstance");
                return;
            }
            Method method = playerInstance.getClass().getMethod("setRate", float.class);
            method.invoke(playerInstance, rate);
        } catch (Exception e) {
            ExceptionLogger.logError(e, "setRate: ", e, "TCEffect.VodReflect");
        }
    }

    public void setLoop(boolean loop) {
        try {
            if (playerInstance == null) {
                Log.e("TCEffect.VodReflect", "setLoop failed because no playerInstance");
                return;
            }
            Method method = playerInstance.getClass().getMethod("setLoop", boolean.class);
            method.invoke(playerInstance, loop);
        } catch (Exception e) {
            ExceptionLogger.logError(e, "setLoop: ", e, "TCEffect.VodReflect");
        }
    }

    public float getDuration() {
        try {
            if (playerInstance == null) {
                Log.e("TCEffect.VodReflect", "getDuration failed because no playerInstance");
                return 0;
            }
            Method method = playerInstance.getClass().getMethod("getDuration");
            Object result = method.invoke(playerInstance);
            // Only a Float result is returned; any other result falls through to 0.
            if (result instanceof Float) {
                return (float) result;
            }
        } catch (Exception e) {
            ExceptionLogger.logError(e, "getDuration: ", e, "TCEffect.VodReflect");
        }
        return 0;
    }

    /**
     * The play time in seconds, like getDuration. Returns 0 when there is no player, when the
     * call fails, or when the result is not a Float.
     */
    public float getCurrentPlaybackTime() {
        try {
            if (playerInstance == null) {
                Log.e("TCEffect.VodReflect", "getCurrentPlaybackTime failed because no playerInstance");
                return 0;
            }
            Method method = playerInstance.getClass().getMethod("getCurrentPlaybackTime");
            Object result = method.invoke(playerInstance);
            // A null result fails the instanceof check as well.
            if (result instanceof Float) {
                return (float) result;
            }
        } catch (Exception e) {
            ExceptionLogger.logError(e, "getCurrentPlaybackTime: ", e, "TCEffect.VodReflect");
        }
        return 0;
    }

    public void setRequestAudioFocus(boolean requestAudioFocus) {
        try {
            if (playerInstance == null) {
                Log.e("TCEffect.VodReflect", "setRequestAudioFocus failed because no playerInstance");
                return;
            }
            Method method = playerInstance.getClass().getMethod("setRequestAudioFocus", boolean.class);
            method.invoke(playerInstance, requestAudioFocus);
        } catch (Exception e) {
            ExceptionLogger.logError(e, "setRequestAudioFocus: ", e, "TCEffect.VodReflect");
        }
    }

    public boolean isPlaying() {
        try {
            if (playerInstance == null) {
                Log.e("TCEffect.VodReflect", "isPlaying failed because no playerInstance");
                return false;
            }
            Method method = playerInstance.getClass().getMethod("isPlaying");
            // The cast unboxes the result; a null result would throw, which the catch logs before
            // returning false.
            return (boolean) method.invoke(playerInstance);
        } catch (Exception e) {
            ExceptionLogger.logError(e, "isPlaying: ", e, "TCEffect.VodReflect");
        }
        return false;
    }

    /**
     * Receives the player object, the event code and its Bundle, as taken from onPlayEvent's
     * arguments.
     */
    public interface VodPlayEventListener {
        void onPlayEvent(Object player, int event, Bundle args);
    }

    public interface VodAudioFrameListener {
        void onAudioFrame(TCEffectAudioFrameData audioFrameData);
    }

    /**
     * Implements ITXVodPlayListener at runtime through java.lang.reflect.Proxy; proxy holds the
     * instance to register, or null if creating it failed.
     */
    public static class ITXVodPlayListenerReflect {
        public Object proxy;
        /**
         * Resolved once in the static block so handleInvocation can recognise Object methods that
         * are called on the proxy.
         */
        public static Method objectHashCode;
        public static Method objectEquals;
        public static Method objectToString;

        static {
            try {
                objectHashCode=Object.class.getDeclaredMethod("hashCode");
                objectEquals=Object.class.getDeclaredMethod("equals", Object.class);
                objectToString=Object.class.getDeclaredMethod("toString");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        public ITXVodPlayListenerReflect(VodPlayEventListener vodPlayEventListener) {
            try {
                // The lambda captures the listener, so each proxy forwards to the listener it was
                // built with.
                InvocationHandler handler = (proxy, method, args) -> handleInvocation(vodPlayEventListener, proxy, method, args);
                // Uses the interface's own class loader so the generated proxy class can see
                // ITXVodPlayListener.
                proxy = Proxy.newProxyInstance(ITXVodPlayListener.class.getClassLoader(),
                        new Class[]{ITXVodPlayListener.class},
                        handler
                );
            } catch (Exception e) {
                ExceptionLogger.logError(e, "ITXVodPlayListenerReflect: ", e, "TCEffect.VodReflect");
            }
        }

        private Object handleInvocation(VodPlayEventListener vodPlayEventListener, Object proxy, Method method, Object[] args) {
            // Object methods get identity behaviour here. Returning null for hashCode or equals
            // would throw, because a proxy must return a non-null value for a primitive return
            // type.
            if (method.equals(objectHashCode)) {
                return System.identityHashCode(proxy);
            } else if (method.equals(objectEquals)) {
                // Two proxies are equal only when they are the same instance.
                return proxy == args[0];
            } else if (method.equals(objectToString)) {
                //noinspection StringBufferReplaceableByString
                StringBuilder sb = new StringBuilder();
                return sb.append(proxy.getClass().getName())
                        .append("@")
                        .append(Integer.toHexString(System.identityHashCode(proxy)))
                        .toString();
            } else if ("onPlayEvent".equals(method.getName())) {
                // Argument order is player, event code, Bundle; the event is forwarded only when
                // the code is an Integer and the params are a Bundle.
                Object event = args[1];
                Object params = args[2];
                if (event instanceof Integer && params instanceof Bundle) {
                    if(vodPlayEventListener != null) {
                        vodPlayEventListener.onPlayEvent(args[0], (Integer)event, (Bundle)params);
                    }
                }
            }
            // Returns null for onPlayEvent and for any other interface method; the other methods
            // are ignored.
            return null;
        }
    }
}
