package com.tencent.tcmediax.tceffectplayer.k;

import com.tencent.tcmediax.tceffectplayer.api.TCEffectPlayerConstant;
import com.tencent.tcmediax.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The config of an MP4 animation, read from the JSON of its "vapc" box:
 * <pre>
 * {"info": {"version": 2, "width": 540, "height": 960, "videoWidth": 1080, "videoHeight": 960,
 *           "fps": 25, "frameCount": 50, "videoMode": "VIDEO_MODE_SPLIT_HORIZONTAL",
 *           "alphaRect": [0, 0, 540, 960], "rgbRect": [540, 0, 540, 960],
 *           "licenseType": 0, "assistorType": 0, "assistorParam": "", "extraInfo": 0},
 *  "src": [{"srcId": "1", "srcType": "img", ...}],
 *  "frames": [{"index": 0, "objs": [{"srcId": "1", "rect": [x, y, w, h]}]}]}
 * </pre>
 * width/height is the animation's size, videoWidth/videoHeight the whole frame, which holds the
 * colour (rgbRect) and the alpha (alphaRect) side by side; rects are [x, y, w, h] in frame pixels.
 * "src" and "frames" are the mix sources and where they are placed per frame (see PagHostPlugin).
 * A config without a box is a version-1 config: its sizes come from the video (ConfigManager
 * .updateSize).
 */
public class AnimConfig extends EffectConfig {
    private static final String TAG = "TCEffect.Config.Anim";

    public boolean isVersion1 = false;
    public int width;
    public int height;
    public int videoWidth;
    public int videoHeight;
    public int fps;
    public int totalFrameCount;
    public TCEffectPlayerConstant.VideoMode videoMode = TCEffectPlayerConstant.VideoMode.VIDEO_MODE_SPLIT_HORIZONTAL;
    /** The colour and the alpha are the two halves of the frame, split by videoMode. */
    public boolean isSplit;
    public Rect alphaRect;
    public Rect rgbRect;
    /** The texture the frames are decoded into, and the colour (texRect) and alpha (texRect2) in it. */
    public int textureWidth;
    public int textureHeight;
    public Rect texRect;
    public Rect texRect2;
    public int licenseType;
    public String outLicense;
    /** Nonzero: play through a player assistor of that type (see AssistorFactory). */
    public int assistorType;
    public String assistorParam;
    public int extraInfo;
    public JSONObject jsonConfig;

    /**
     * Fills the fields from the config JSON. Returns false when "info" or a size or rect is missing
     * or not positive.
     */
    public boolean parse(JSONObject json) {
        try {
            JSONObject info = json.getJSONObject("info");
            width = info.getInt("width");
            height = info.getInt("height");
            videoWidth = info.getInt("videoWidth");
            videoHeight = info.getInt("videoHeight");
            fps = info.optInt("fps", 0);
            totalFrameCount = info.optInt("frameCount", 0);
            videoMode = TCEffectPlayerConstant.VideoMode.valueOf(
                    info.optString("videoMode", TCEffectPlayerConstant.VideoMode.VIDEO_MODE_SPLIT_HORIZONTAL.name()));
            alphaRect = Rect.parse(info.getJSONArray("alphaRect"));
            rgbRect = Rect.parse(info.getJSONArray("rgbRect"));
            licenseType = info.optInt("licenseType", 0);
            assistorType = info.optInt("assistorType", 0);
            assistorParam = info.optString("assistorParam", "");
            extraInfo = info.optInt("extraInfo", 0);
            if (width <= 0 || height <= 0 || videoWidth <= 0 || videoHeight <= 0
                    || alphaRect.w <= 0 || alphaRect.h <= 0 || rgbRect.w <= 0 || rgbRect.h <= 0) {
                Log.e(TAG, "parse bad size: " + info);
                return false;
            }
            // Side by side halves of the same size that fill the frame.
            isSplit = alphaRect.w == rgbRect.w && alphaRect.h == rgbRect.h && alphaRect.y == rgbRect.y
                    && alphaRect.w * 2 == videoWidth && alphaRect.h == videoHeight;
            textureWidth = videoWidth;
            textureHeight = videoHeight;
            texRect = rgbRect;
            texRect2 = alphaRect;
            return true;
        } catch (Exception e) {
            Log.e(TAG, "parse error: " + e);
            return false;
        }
    }

    @Override
    public String toString() {
        return "AnimConfig{v1=" + isVersion1 + ", " + width + "x" + height + ", video=" + videoWidth + "x" + videoHeight
                + ", fps=" + fps + ", frames=" + totalFrameCount + ", mode=" + videoMode + ", split=" + isSplit
                + ", alpha=" + alphaRect + ", rgb=" + rgbRect + "}";
    }

    public static class Rect {
        public final int x;
        public final int y;
        public final int w;
        public final int h;

        public Rect(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }

        /** [x, y, w, h] */
        public static Rect parse(JSONArray array) throws org.json.JSONException {
            return new Rect(array.getInt(0), array.getInt(1), array.getInt(2), array.getInt(3));
        }

        @Override
        public String toString() {
            return "[" + x + "," + y + "," + w + "," + h + "]";
        }
    }
}
