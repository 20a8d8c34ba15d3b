/*
 * Static bridges between the TCEffect listener and params and the XmagicApi objects held by
 * TCEffectManager. isXmagicSdkExist checks by class name whether the SDK is present, which
 * EffectSender checks before setting effects. setFenviFenListener and applyGameParam walk the
 * object list and stop at the first XmagicApi the call succeeds on, trying the next one after an
 * exception. Both return false when the list is null or empty, or when no call succeeds.
 */
package com.tencent.tcmediax.tceffectplayer.xmagic;

import com.tencent.tcmediax.tceffectplayer.api.ITCEffectFenviFenListener;
import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectParam;
import com.tencent.tcmediax.tceffectplayer.effect.TCEffectManager;
import com.tencent.tcmediax.utils.Log;
import com.tencent.xmagic.XmagicApi;

import app.fenvifen.FenviFenListenerAdapter;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class XmagicReflectHelper {

    /**
     * A null listener drops the event.
     */
    public static void notifyEvent(ITCEffectFenviFenListener tcEffectFenviFenListener, int eventID, String msg) {
        if (tcEffectFenviFenListener != null) {
            tcEffectFenviFenListener.onEvent(eventID, msg);
        }
    }

    public static boolean isXmagicSdkExist() {
        try {
            // Loads the class by name; a ClassNotFoundException means the SDK is absent.
            Class.forName("com.tencent.xmagic.XmagicApi");
            return true;
        } catch (ClassNotFoundException e) {
            Log.e("TCEXmagicReflectHelper", "isXmagicSDKExist: false");
            return false;
        }
    }

    public static boolean setFenviFenListener(ITCEffectFenviFenListener tcEffectFenviFenListener) {
        CopyOnWriteArrayList<Object> apiObjectList = TCEffectManager.getInstance().getXmagicObjectList();
        if (apiObjectList != null && !apiObjectList.isEmpty()) {
            for (Object o : apiObjectList) {
                if (o instanceof XmagicApi) {
                    try {
                        XmagicApi xmagicApi = (XmagicApi) o;
                        // null clears the SDK's listener; otherwise the TCEffect listener is
                        // wrapped in FenviFenListenerAdapter.
                        if (tcEffectFenviFenListener == null) {
                            xmagicApi.setFenviFenListener(null);
                        } else {
                            xmagicApi.setFenviFenListener(new FenviFenListenerAdapter(tcEffectFenviFenListener));
                        }
                        // Later objects in the list keep their old listener.
                        return true;
                    } catch (Exception e) {
                        Log.e("TCEXmagicReflectHelper", "setFenviFenListener error: " + Log.getStackTraceString(e));
                    }
                }
            }
            return false;
        }
        return false;
    }

    public static boolean applyGameParam(TCEffectParam tcEffectParam) {
        CopyOnWriteArrayList<Object> apiObjectList = TCEffectManager.getInstance().getXmagicObjectList();
        if (apiObjectList != null && !apiObjectList.isEmpty()) {
            for (Object xmagicApiObj : apiObjectList) {
                if (xmagicApiObj instanceof XmagicApi) {
                    try {
                        XmagicApi xmagicApi = (XmagicApi) xmagicApiObj;
                        // Looks up the declared method xxtfg(String, Map) and makes it accessible,
                        // so it can be called whatever its visibility.
                        Method methodXxtfg = XmagicApi.class.getDeclaredMethod("xxtfg", String.class, Map.class);
                        methodXxtfg.setAccessible(true);
                        Map<String, String> extraInfo = tcEffectParam.extraInfo;
                        // A missing map is replaced with a new one. An existing map is the
                        // caller's own and gains the fromxxtfg entry in place.
                        if (extraInfo == null) {
                            extraInfo = new HashMap<>();
                        }
                        extraInfo.put("fromxxtfg", "1");
                        // The result is unboxed to boolean and returned from the first object that
                        // succeeds. A missing method or a failing call is logged, and the next
                        // object is tried.
                        boolean result = (boolean) methodXxtfg.invoke(xmagicApi, tcEffectParam.resourcePath, extraInfo);
                        Log.i("TCEXmagicReflectHelper", "doXxtfg resourcePath: " + tcEffectParam.resourcePath + " ,result: " + result);
                        return result;
                    } catch (Exception e) {
                        Log.e("TCEXmagicReflectHelper", "doXxtfg error: " + Log.getStackTraceString(e));
                    }
                }
            }
        }
        return false;
    }
}
