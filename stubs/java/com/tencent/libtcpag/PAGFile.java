package com.tencent.libtcpag;

import android.graphics.Color;
import android.graphics.RectF;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the composition library's file (a library that can't be had here). It cannot read
 * the real format; it reads a plain description of a composition: the bytes {@code PAG} (so that
 * AUTO detection tells it from an MP4) followed by one JSON object in UTF-8:
 *
 * <pre>
 * PAG
 * {"width": 720, "height": 1280, "duration": 2500000,
 *  "layers": [
 *    {"type": "image", "bounds": [0, 0, 720, 720]},
 *    {"type": "text", "bounds": [60, 760, 660, 840], "text": "Hello", "fontStyle": "Bold",
 *     "fillColor": "#FFFFFFFF", "justification": 1, "fontSize": 48}
 *  ]}
 * </pre>
 *
 * {@code width}, {@code height} (pixels) and {@code duration} (microseconds) are required.
 * {@code layers} (optional) lists the editable layers bottom to top; each has a {@code type}
 * ("image" or "text") and {@code bounds} [left, top, right, bottom] in composition coordinates.
 * Editable indices count per type in list order: the first image is image 0, the first text is
 * text 0. A text layer's data are optional: {@code text} (default ""), {@code fontStyle} (""),
 * {@code fillColor} (a colour string for {@link Color#parseColor}, default "#000000"),
 * {@code justification} (0 left, 1 centre, 2 right; default 0) and {@code fontSize} (default 0).
 */
public class PAGFile {
    private static final String TAG = "PAGFile";

    private final int width;
    private final int height;
    private final long duration;
    /** All editable layers, bottom to top. */
    private final List<PAGLayer> layers = new ArrayList<>();
    private final List<PAGLayer> imageLayers = new ArrayList<>();
    private final List<PAGLayer> textLayers = new ArrayList<>();
    /** The file's own text data, by text index. */
    private final List<PAGText> texts = new ArrayList<>();

    private PAGFile(String path, JSONObject json) throws Exception {
        width = json.getInt("width");
        height = json.getInt("height");
        duration = json.getLong("duration");
        JSONArray list = json.optJSONArray("layers");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            JSONArray b = item.getJSONArray("bounds");
            RectF bounds = new RectF((float) b.getDouble(0), (float) b.getDouble(1),
                    (float) b.getDouble(2), (float) b.getDouble(3));
            String type = item.getString("type");
            PAGLayer layer;
            if ("image".equals(type)) {
                layer = new PAGLayer(path, PAGLayer.LayerTypeImage, imageLayers.size(), bounds);
                imageLayers.add(layer);
            } else if ("text".equals(type)) {
                PAGText text = new PAGText();
                text.text = item.optString("text", "");
                text.fontStyle = item.optString("fontStyle", "");
                text.fillColor = Color.parseColor(item.optString("fillColor", "#000000"));
                text.justification = item.optInt("justification", 0);
                text.fontSize = (float) item.optDouble("fontSize", 0);
                layer = new PAGLayer(path, PAGLayer.LayerTypeText, textLayers.size(), bounds);
                layer.textData = text.copy();
                textLayers.add(layer);
                texts.add(text);
            } else {
                throw new IllegalArgumentException("unknown layer type " + type);
            }
            layers.add(layer);
        }
    }

    /** Reads the file at path; null when it can't be read or is not a composition description. */
    public static PAGFile Load(String path) {
        if (path == null) {
            return null;
        }
        try {
            byte[] bytes = Files.readAllBytes(new File(path).toPath());
            if (bytes.length < 3 || bytes[0] != 'P' || bytes[1] != 'A' || bytes[2] != 'G') {
                Log.w(TAG, "Load: not a composition file " + path);
                return null;
            }
            String text = new String(bytes, 3, bytes.length - 3, StandardCharsets.UTF_8);
            return new PAGFile(path, new JSONObject(text.trim()));
        } catch (Exception e) {
            Log.w(TAG, "Load: can't read " + path + ": " + e);
            return null;
        }
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    /** Duration in microseconds. */
    public long duration() {
        return duration;
    }

    /** The composition's rectangle: (0, 0, width, height). */
    public RectF getBounds() {
        return new RectF(0, 0, width, height);
    }

    public int numImages() {
        return imageLayers.size();
    }

    public int numTexts() {
        return textLayers.size();
    }

    /**
     * The layers of an editable index: layerType 5 (image) or 3 (text). Empty for an index or type
     * that has no layer.
     */
    public PAGLayer[] getLayersByEditableIndex(int index, int layerType) {
        List<PAGLayer> list = layerType == PAGLayer.LayerTypeImage ? imageLayers
                : layerType == PAGLayer.LayerTypeText ? textLayers : null;
        if (list == null || index < 0 || index >= list.size()) {
            return new PAGLayer[0];
        }
        return new PAGLayer[]{list.get(index)};
    }

    /** A copy of the file's own text data of a text index (replacements aside); null when none. */
    public PAGText getTextData(int index) {
        if (index < 0 || index >= texts.size()) {
            return null;
        }
        return texts.get(index).copy();
    }

    /** Puts an image into image layer index; null clears it. An index without a layer is ignored. */
    public void replaceImage(int index, PAGImage image) {
        if (index < 0 || index >= imageLayers.size()) {
            return;
        }
        imageLayers.get(index).image = image;
    }

    /**
     * Shows a copy of text in text layer index; null brings back the file's own text. An index
     * without a layer is ignored.
     */
    public void replaceText(int index, PAGText text) {
        if (index < 0 || index >= textLayers.size()) {
            return;
        }
        textLayers.get(index).textData = (text == null ? texts.get(index) : text).copy();
    }

    /**
     * The editable layers whose bounds contain the point (composition coordinates), topmost first;
     * empty when none.
     */
    public PAGLayer[] getLayersUnderPoint(float x, float y) {
        List<PAGLayer> hit = new ArrayList<>();
        for (int i = layers.size() - 1; i >= 0; i--) {
            if (layers.get(i).contains(x, y)) {
                hit.add(layers.get(i));
            }
        }
        return hit.toArray(new PAGLayer[0]);
    }
}
