package com.tencent.tcmediax.tceffectplayer.parse;

/** The content of a config box once read: a result code, the config JSON and its licence. */
public class ParseResult {
    public final int retCode;
    private final String jsonStr;
    private final String outLicense;

    public ParseResult(int retCode, String jsonStr, String outLicense) {
        this.retCode = retCode;
        this.jsonStr = jsonStr;
        this.outLicense = outLicense;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public String getOutLicense() {
        return outLicense;
    }
}
