/*
 * Stand-in for the video-player library's sprite reader ImageSpriteCore (com.tencent.rtmp, a
 * library that can't be had here). It reads a WebVTT file whose cues name a region of a sprite
 * image ("sprite.jpg#xywh=x,y,w,h"), loads the sprite images from the given URLs (matched by file
 * name), and answers the region of the cue that holds a time. URLs are local paths or URLs that
 * java.net.URL opens (file: here).
 */
package com.tencent.rtmp.sprite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageSpriteCore {
    private static final String TAG = "ImageSpriteCore";

    private final List<Cue> cues = new ArrayList<>();
    /** Sprite images by file name. */
    private final Map<String, Bitmap> images = new HashMap<>();

    private static class Cue {
        float start;
        float end;
        String image;
        int x;
        int y;
        int w;
        int h;
    }

    public ImageSpriteCore(Context context) {
    }

    public void setVTTUrlAndImageUrls(String vttUrl, List<String> imageUrls) {
        release();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(open(vttUrl), StandardCharsets.UTF_8))) {
            Cue cue = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                int arrow = line.indexOf("-->");
                if (arrow >= 0) {
                    cue = new Cue();
                    cue.start = seconds(line.substring(0, arrow).trim());
                    // Cue settings may follow the end time.
                    cue.end = seconds(line.substring(arrow + 3).trim().split("\\s+")[0]);
                } else if (cue != null && !line.isEmpty()) {
                    // The payload: image name, then the region.
                    int hash = line.indexOf("#xywh=");
                    if (hash > 0) {
                        String[] xywh = line.substring(hash + 6).split(",");
                        cue.image = fileName(line.substring(0, hash));
                        cue.x = Integer.parseInt(xywh[0].trim());
                        cue.y = Integer.parseInt(xywh[1].trim());
                        cue.w = Integer.parseInt(xywh[2].trim());
                        cue.h = Integer.parseInt(xywh[3].trim());
                        cues.add(cue);
                    }
                    cue = null;
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "can't read the VTT " + vttUrl + ": " + e);
            cues.clear();
            return;
        }
        for (String url : imageUrls) {
            try (InputStream in = open(url)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    images.put(fileName(url), bitmap);
                }
            } catch (IOException e) {
                Log.e(TAG, "can't read the image " + url + ": " + e);
            }
        }
    }

    /** The region of the cue holding the time (start inclusive, end exclusive), or null. */
    public Bitmap getThumbnail(float timeSeconds) {
        for (Cue cue : cues) {
            if (timeSeconds >= cue.start && timeSeconds < cue.end) {
                Bitmap image = images.get(cue.image);
                return image == null ? null : Bitmap.createBitmap(image, cue.x, cue.y, cue.w, cue.h);
            }
        }
        return null;
    }

    public void release() {
        for (Bitmap bitmap : images.values()) {
            bitmap.recycle();
        }
        images.clear();
        cues.clear();
    }

    private static InputStream open(String url) throws IOException {
        return url.contains(":/") ? new URL(url).openStream() : new FileInputStream(url);
    }

    /** The last path segment, without a query. */
    private static String fileName(String url) {
        int query = url.indexOf('?');
        String path = query >= 0 ? url.substring(0, query) : url;
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** "hh:mm:ss.ttt" or "mm:ss.ttt" in seconds. */
    private static float seconds(String time) {
        float seconds = 0;
        for (String part : time.split(":")) {
            seconds = seconds * 60 + Float.parseFloat(part);
        }
        return seconds;
    }
}
