/*
 * Holds one replaceable content slot of an animation (image, text or similar) together with its
 * render state: the bitmap, the GL texture id and the PAG layers that show it. It is built either
 * from a JSON entry of the animation config or directly from an id and a type.
 */
package com.tencent.tcmediax.tceffectplayer.j;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.tencent.libtcpag.PAGLayer;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectPlayerConstant;
import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectText;

import org.json.JSONException;
import org.json.JSONObject;

public class MixSource {
    public int width;
    public int height;
    public int color;
    public String srcId;
    public String srcType;
    public String srcTag;
    public String loadType;
    public String fitType;
    public String tag;
    public Bitmap bitmap;
    public PAGLayer[] layers;
    public float fontSize;
    public int textureId;
    public int textAlignment;
    public TCEffectText text;
    public String style;
    public boolean loaded = false;
    /**
     * Text alignment starts at -1 here, matching the JSON constructor's default when the key is
     * absent.
     */
    public MixSource(String srcId, String srcType, String tag) {
        this.fontSize = 0.0f;
        this.textAlignment = -1;
        this.srcId = srcId;
        this.srcTag = tag;
        this.srcType = srcType;
    }

    /**
     * Throws JSONException if any of srcId, w, h, srcTag, srcType, loadType or fitType is missing.
     * Color, fontSize, textAlignment and style are optional.
     */
    public MixSource(JSONObject config) throws JSONException {
        this.fontSize = 0.0f;
        this.textAlignment = -1;
        this.srcId = config.getString("srcId");
        this.width = config.getInt("w");
        this.height = config.getInt("h");
        String colorString = config.optString("color", "#000000");
        // An explicitly empty "color" also falls back to black, because Color.parseColor throws on
        // an empty string.
        if (colorString.isEmpty()) {
            colorString = "#000000";
        }
        this.color = Color.parseColor(colorString);
        this.srcTag = config.getString("srcTag");
        // Tag starts as a copy of srcTag.
        this.tag = srcTag;
        this.fontSize = (float) config.optDouble("fontSize", 0.0);
        this.srcType = config.getString("srcType");
        this.loadType = config.getString("loadType");
        this.fitType = config.getString("fitType");
        this.textAlignment = config.optInt("textAlignment", -1);
        this.style = config.optString("style", "default");
    }

    public static MixSource createTpegSource(String srcId, String srcType) {
        return new MixSource(srcId, srcType, TCEffectPlayerConstant.TAG_TPEG);
    }
}
