/*
 * Creates a PlayerAssistor from the url, type and param and logs each creation; destroy only logs
 * the assistor, and the factory keeps no state.
 */
package com.tencent.tcmediax.tceffectplayer.assistor;

import com.tencent.tcmediax.utils.Log;

public class AssistorFactory {
    private static final String TAG = "TCEffect.Assistor";

    public static PlayerAssistor create(String url, int type, String param) {
        PlayerAssistor assistor = new PlayerAssistor(url, type, param);
        Log.i(TAG, "create " + assistor + " with param:" + param);
        return assistor;
    }

    public static void destroy(PlayerAssistor assistor) {
        Log.i(TAG, "destroy " + assistor);
    }
}
