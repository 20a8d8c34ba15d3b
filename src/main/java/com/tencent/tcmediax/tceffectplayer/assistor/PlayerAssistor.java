package com.tencent.tcmediax.tceffectplayer.assistor;

/**
 * Serves a file to a player for a config whose "assistorType" is nonzero; the player plays the
 * URL this gives. No assistor type is built into this library, so the file is served as it is.
 */
public class PlayerAssistor {
    public final String url;
    public final int type;
    public final String param;

    public PlayerAssistor(String url, int type, String param) {
        this.url = url;
        this.type = type;
        this.param = param;
    }

    public String getPlayUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "PlayerAssistor{type=" + type + ", url=" + url + "}";
    }
}
