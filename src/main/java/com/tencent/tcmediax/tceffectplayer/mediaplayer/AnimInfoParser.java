/*
 * Holds static helpers for effect animation files: one reads the mix sources from an animation's
 * JSON, and one reads a video's duration from its container metadata. Loading the class loads the
 * native TCEffectPlayer library.
 */
package com.tencent.tcmediax.tceffectplayer.mediaplayer;

import android.media.MediaMetadataRetriever;

import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectAnimInfo;
import com.tencent.tcmediax.tceffectplayer.j.MixSource;
import com.tencent.tcmediax.tceffectplayer.util.StringBuilderUtil;
import com.tencent.tcmediax.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnimInfoParser {
    private static final String TAG = "TCEffect.AnimInfoPre";

    public static final int DEFAULT_VALUE = 0;

    static {
        System.loadLibrary("TCEffectPlayer");
    }

    /**
     * Returns null when the "src" array is missing, when every source has type "unknown", or when
     * no source is an image or a text.
     */
    public static TCEffectAnimInfo.MixInfo parseMixInfo(JSONObject json) {
        try {
            // Keyed by srcId, so a later entry with the same id replaces an earlier one.
            HashMap<String, MixSource> srcMap = new HashMap<>();
            JSONArray srcs = json.getJSONArray("src");
            int size = srcs.length();
            for (int i = 0; i < size; ++i) {
                JSONObject src = srcs.getJSONObject(i);
                if (src != null) {
                    MixSource mixSource = new MixSource(src);
                    if (!mixSource.srcType.equals("unknown")) {
                        srcMap.put(mixSource.srcId, mixSource);
                    }
                }
            }

            if (!srcMap.isEmpty()) {
                List<TCEffectAnimInfo.MixInfo.MixItem> imageList = null;
                List<TCEffectAnimInfo.MixInfo.MixItem> textList = null;
                // The order of the lists follows HashMap iteration, not the order in the JSON.
                // Sources of other known types are dropped here.
                for (MixSource mixSource : srcMap.values()) {
                    if (mixSource.srcType.equals("img")) {
                        if (imageList == null) {
                            imageList = new ArrayList<>();
                        }
                        // Image items get an empty third value, while text items carry the
                        // source's tag.
                        imageList.add(new TCEffectAnimInfo.MixInfo.
                            MixItem(mixSource.srcId, mixSource.srcTag, ""));
                    } else if (mixSource.srcType.equals("txt")) {
                        if (textList == null) {
                            textList = new ArrayList<>();
                        }
                        textList.add(new TCEffectAnimInfo.MixInfo.MixItem(mixSource.srcId, mixSource.srcTag, mixSource.tag));
                    }
                }

                // Either list may be null while the other holds items.
                if (textList != null || imageList != null) {
                    return new TCEffectAnimInfo.MixInfo(textList, imageList);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, StringBuilderUtil.newStringBuilder("parseMP4AnimInfo getMP4MixInfo with err , no mixInfo : ").
                append(e.getMessage()).toString());
        }
        return null;
    }

    /**
     * Duration in milliseconds from the container metadata, or 0 on any failure. That includes
     * absent metadata, where parseLong(null) throws. The retriever is released in every case.
     */
    public static long getMp4Duration(String url) {
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(url);

            String timeInMills = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return Long.parseLong(timeInMills);
        } catch (Throwable e) {
            Log.e(TAG, StringBuilderUtil.newStringBuilder("parseMP4AnimInfo getMP4VideoDuration with err:").
                append(e.getMessage()).toString());
        } finally {
            try {
                // Errors from release are swallowed, so they cannot replace the result or the
                // logged failure.
                retr.release();
            } catch (Throwable e) {
            }
        }
        return 0;
    }
}
