package com.tencent.tcmediax.tceffectplayer.mediaplayer;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.tcmediax.tceffectplayer.api.TCEffectConfig;
import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectAnimInfo;
import com.tencent.tcmediax.utils.Log;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Small helpers the players share: log text of objects, the anim type of a file, event bundles. */
public class BitmapDescriber {

    /** Log text of a bitmap (size and state), or of any other object; "null" for null. */
    public static String describe(Object value) {
        if (value instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) value;
            return "Bitmap@" + Integer.toHexString(bitmap.hashCode()) + "[" + (bitmap.isRecycled() ? "recycled"
                    : bitmap.getWidth() + "x" + bitmap.getHeight()) + "]";
        }
        return String.valueOf(value);
    }

    /**
     * The type of the animation file: TCMP4 for a composition file, which begins with the bytes
     * "PAG", MP4 for any other file, AUTO when the file can't be read.
     */
    public static TCEffectConfig.AnimType detectAnimType(String path) {
        byte[] head = new byte[3];
        try (InputStream in = new FileInputStream(path)) {
            int read = in.read(head);
            return read == 3 && head[0] == 'P' && head[1] == 'A' && head[2] == 'G'
                    ? TCEffectConfig.AnimType.TCMP4 : TCEffectConfig.AnimType.MP4;
        } catch (Exception e) {
            Log.e("TCEffect.AnimType", "detectAnimType failed for " + path + ": " + e);
            return TCEffectConfig.AnimType.AUTO;
        }
    }

    /** The config's extend params as JSON, handed to the config box parse; "" without config. */
    public static String buildParseParams(TCEffectConfig config) {
        if (config == null) {
            return "";
        }
        JSONObject params = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : config.getExtendMapParams().entrySet()) {
                params.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
            }
        } catch (Exception e) {
            Log.e("TCEffect.Config", "buildParseParams: " + e);
        }
        return params.toString();
    }

    /** Whether the last frame stays on screen when play ends. */
    public static boolean isKeepLastFrame(TCEffectConfig config) {
        return config != null && config.getFreezeFrame() == TCEffectConfig.FREEZE_FRAME_LAST;
    }

    public static class BundleUtils {
        /** The bundle of an error event: its message under EVT_PARAM1. */
        public static Bundle createMessageBundle(String message) {
            Bundle bundle = new Bundle();
            bundle.putString("EVT_PARAM1", message);
            return bundle;
        }
    }

    public static class AnimInfoUtils {
        /** The bundle of event 200004: the info under EVT_PARAM1. */
        public static Bundle toBundle(TCEffectAnimInfo animInfo) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("EVT_PARAM1", animInfo);
            return bundle;
        }

        public static String toJson(TCEffectAnimInfo animInfo) {
            if (animInfo == null) {
                return "null";
            }
            try {
                JSONObject json = new JSONObject().put("type", animInfo.type).put("duration", animInfo.duration)
                        .put("width", animInfo.width).put("height", animInfo.height)
                        .put("encryptLevel", animInfo.encryptLevel);
                if (animInfo.mixInfo != null) {
                    json.put("textItems", items(animInfo.mixInfo.textMixItemList))
                            .put("imageItems", items(animInfo.mixInfo.imageMixItemList));
                }
                return json.toString();
            } catch (Exception e) {
                return String.valueOf(animInfo);
            }
        }

        private static JSONArray items(java.util.List<TCEffectAnimInfo.MixInfo.MixItem> items) throws Exception {
            if (items == null) {
                return null;
            }
            JSONArray array = new JSONArray();
            for (TCEffectAnimInfo.MixInfo.MixItem item : items) {
                array.put(new JSONObject().put("id", item.id).put("tag", item.tag).put("text", item.text));
            }
            return array;
        }
    }
}
