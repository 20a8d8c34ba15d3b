/*
 * Finds the "vapc" or "vapt" box in an animation file by walking its 8-byte box headers, decodes
 * the box text through VapcParse into an AnimConfig kept in currentConfig, and hands that config
 * to the player's plugin manager. parseAndCreate drives parseConfig and closes the file
 * afterwards. The parsing flag stops release from dropping the config mid-parse. When no box is
 * found, or a vapc box holds no JSON, the config falls back to version 1 with the caller's video
 * mode and frame rate. updateSize later derives that config's sizes from the decoded video
 * dimensions.
 */
package com.tencent.tcmediax.tceffectplayer.k;

import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.tcmediax.tceffectplayer.api.TCEffectPlayerConstant;
import com.tencent.tcmediax.tceffectplayer.file.FileContainer;
import com.tencent.tcmediax.tceffectplayer.player.EffectPlayer;
import com.tencent.tcmediax.tceffectplayer.parse.ParseResult;
import com.tencent.tcmediax.tceffectplayer.parse.VapcParse;
import com.tencent.tcmediax.utils.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {
    /**
     * True only while parseAndCreate runs. It is reset on each return path.
     */
    public boolean parsing = false;
    public AnimConfig currentConfig = null;
    public final EffectPlayer player;

    public ConfigManager(EffectPlayer player) {
        this.player = player;
    }

    /**
     * Leaves currentConfig in place while a parse is in progress.
     */
    public void release() {
        if (!parsing) {
            currentConfig = null;
        }
    }

    public static class BoxHeader {
        public int size;
        public String type;

        public BoxHeader() {
            size = 0;
            type = null;
        }
    }

    /**
     * Returns -10004 in three cases: a failed parse, a version-1 config when enableVersion1 is
     * false, or any Throwable. Otherwise it returns the plugin manager's result for the new
     * config.
     */
    public int parseAndCreate(FileContainer container, boolean enableVersion1, TCEffectPlayerConstant.VideoMode videoMode, int frameRate, String parseParams) {
        try {
            parsing = true;
            long startTime = SystemClock.elapsedRealtime();
            int parseResult = parseConfig(container, videoMode, frameRate, parseParams);
            Log.i("TCEffect.Config.Manager", "run in " + Thread.currentThread() + " parseConfig cost=" +
                    (SystemClock.elapsedRealtime() - startTime) + "ms, enableVersion1=" + enableVersion1 + " ,result=" + parseResult);
            if (parseResult != TCEffectPlayerConstant.OK) {
                parsing = false;
                return -10004;
            } else if (currentConfig.isVersion1 && !enableVersion1) {
                parsing = false;
                return -10004;
            } else {
                int resultCode = player.getPluginManager().dispatchConfigCreate(currentConfig);
                Log.i("TCEffect.Config.Manager", "run in " + Thread.currentThread() + " onConfigCreate resultCode=" + resultCode);
                parsing = false;
                return resultCode;
            }
        } catch (Throwable throwable) {
            Log.e("TCEffect.Config.Manager", "run in " + Thread.currentThread() + "parseConfig error:" + Log.getStackTraceString(throwable));
            parsing = false;
            return -10004;
        } finally {
            // The file is closed on every way out, a missing box and a failed read included.
            try {
                if (container.reader != null) {
                    container.reader.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    public final int parseConfig(FileContainer fileContainer, TCEffectPlayerConstant.VideoMode videoMode, int frameRate, String parseParams) throws IOException, JSONException {
        boolean isVapcBox;
        BoxHeader boxHeader;
        AnimConfig animConfig = new AnimConfig();
        // Set before any read, so an exception later in this method still leaves a config object
        // in currentConfig.
        currentConfig = animConfig;
        fileContainer.reader = new RandomAccessFile(fileContainer.file, "r");
        byte[] header = new byte[8];
        long scanned = 0L;
        // Walk the box headers until a "vapc" or "vapt" box is found
        while (true) {
            // The scan ends on a short read at end of file. It also ends once scanned exceeds
            // 1048576. scanned grows by 8 per skipped box, whatever that box's size, so the limit
            // counts headers: at most 131073 boxes are skipped.
            if (fileContainer.reader == null || fileContainer.reader.read(header, 0, 8) != 8 || scanned > 1048576) {
                isVapcBox = false;
                boxHeader = null;
                break;
            }
            boxHeader = readBoxHeader(header);
            if (boxHeader == null) {
                isVapcBox = false;
                break;
            }
            if ("vapc".equals(boxHeader.type) || "vapt".equals(boxHeader.type)) {
                isVapcBox = "vapc".equals(boxHeader.type);
                break;
            } else {
                // A size of 24 skips the 16 body bytes to land on the next header. A size below 8
                // gives a negative skip, which skipBytes treats as zero.
                long skip = (long) boxHeader.size - 8L;
                if (fileContainer.reader != null) {
                    fileContainer.reader.skipBytes((int) skip);
                }
                scanned += 8;
            }
        }
        String message;
        if (boxHeader != null) {
            RandomAccessFile boxReader = fileContainer.reader;
            // The box body must fit in the rest of the file. For example, a size of 100 with 50
            // bytes left is rejected before a 92-byte array is allocated.
            long remaining = boxReader != null ? boxReader.length() - boxReader.getFilePointer() : 0L;
            if (boxHeader.size < 8 || (long) boxHeader.size - 8L > remaining) {
                if (boxReader != null) {
                    boxReader.close();
                }
                Log.e("TCEffect.Config.Manager", "tep box size invalid: " + boxHeader.size);
                return -10004;
            }
            byte[] content = new byte[(boxHeader.size - 8)];
            if (fileContainer.reader != null) {
                fileContainer.reader.read(content, 0, content.length);
            }
            RandomAccessFile randomAccessFile = fileContainer.reader;
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
            // A non-OK code from VapcParse is returned unchanged, and currentConfig stays empty.
            ParseResult result = VapcParse.parse(boxHeader.type, new String(content, 0, content.length, Charset.forName("UTF-8")), parseParams);
            Log.i("TCEffect.Config.Manager", "parse tep config retCode=" + result.retCode);
            int retCode = result.retCode;
            if (retCode != TCEffectPlayerConstant.OK) {
                return retCode;
            }
            JSONObject json;
            try {
                json = new JSONObject(result.getJsonStr());
            } catch (JSONException e) {
                // Only a vapc box may hold non-JSON text, which means a version-1 file. For a vapt
                // box the exception reaches parseAndCreate, which returns -10004.
                if (isVapcBox) {
                    Log.e("TCEffect.Config.Manager", "tep box head found[" + "vapc" + "], but content not json : " + result.getJsonStr());
                    animConfig.isVersion1 = true;
                    animConfig.videoMode = videoMode;
                    animConfig.fps = frameRate;
                    return TCEffectPlayerConstant.OK;
                }
                throw e;
            }
            animConfig.jsonConfig = json;
            animConfig.outLicense = result.getOutLicense();
            boolean parsed = animConfig.parse(json);
            // A positive caller frame rate overrides the fps parsed from the config.
            if (frameRate > 0) {
                animConfig.fps = frameRate;
            }

            // A config with a non-zero license type needs the license text that VapcParse
            // returned. Otherwise it fails even if parse succeeded.
            if (animConfig.licenseType != 0 && TextUtils.isEmpty(animConfig.outLicense)) {
                Log.e("TCEffect.Config.Manager", "parse tep config failed because empty out-lic");
                return -10004;
            } else if (parsed) {
                return TCEffectPlayerConstant.OK;
            } else {
                return -10004;
            }
        } else {
            message = "tep box head not found";
        }
        Log.e("TCEffect.Config.Manager", message);
        // With no box found, the whole file is treated as version 1.
        animConfig.isVersion1 = true;
        animConfig.videoMode = videoMode;
        animConfig.fps = frameRate;
        return TCEffectPlayerConstant.OK;
    }

    // Big-endian box size in the first four bytes, ASCII box type in the last four
    public static BoxHeader readBoxHeader(byte[] header) {
        if (header.length != 8) {
            return null;
        }
        BoxHeader boxHeader = new BoxHeader();
        // Example: bytes 00 00 01 2C give size 300. A first byte of 0x80 or above makes the size
        // negative.
        boxHeader.size = (((header[2] & 255) << 8) | ((header[0] & 255) << 24) | ((header[1] & 255) << 16)) | (header[3] & 255);
        boxHeader.type = new String(header, 4, 4, Charset.forName("US-ASCII"));
        return boxHeader;
    }

    /**
     * Applies only to version-1 configs, whose layout is not in the file. The video frame is split
     * into an alpha half and an RGB half. For example, 1080x960 split horizontally gives a 540x960
     * animation with alpha at x=0 and RGB at x=540. Integer division drops a column on odd sizes:
     * a width of 1081 gives 540.
     */
    public boolean updateSize(int width, int height) {
        if (currentConfig == null || !currentConfig.isVersion1) {
            return false;
        }
        currentConfig.videoWidth = width;
        currentConfig.videoHeight = height;
        switch (currentConfig.videoMode) {
            case VIDEO_MODE_SPLIT_HORIZONTAL:
                currentConfig.width = width / 2;
                currentConfig.height = height;
                currentConfig.alphaRect = new AnimConfig.Rect(0, 0, width / 2, height);
                currentConfig.rgbRect = new AnimConfig.Rect(width / 2, 0, width / 2, height);
                break;
            case VIDEO_MODE_SPLIT_VERTICAL:
                currentConfig.width = width;
                currentConfig.height = height / 2;
                currentConfig.alphaRect = new AnimConfig.Rect(0, 0, width, height / 2);
                currentConfig.rgbRect = new AnimConfig.Rect(0, height / 2, width, height / 2);
                break;
            case VIDEO_MODE_SPLIT_HORIZONTAL_REVERSE:
                currentConfig.width = width / 2;
                currentConfig.height = height;
                currentConfig.rgbRect = new AnimConfig.Rect(0, 0, width / 2, height);
                currentConfig.alphaRect = new AnimConfig.Rect(width / 2, 0, width / 2, height);
                break;
            case VIDEO_MODE_SPLIT_VERTICAL_REVERSE:
                currentConfig.width = width;
                currentConfig.height = height / 2;
                currentConfig.rgbRect = new AnimConfig.Rect(0, 0, width, height / 2);
                currentConfig.alphaRect = new AnimConfig.Rect(0, height / 2, width, height / 2);
                break;
            // An unset or unknown mode uses the plain horizontal split, with alpha on the left.
            default:
                currentConfig.width = width / 2;
                currentConfig.height = height;
                currentConfig.alphaRect = new AnimConfig.Rect(0, 0, width / 2, height);
                currentConfig.rgbRect = new AnimConfig.Rect(width / 2, 0, width / 2, height);
                break;
        }
        return true;
    }
}
