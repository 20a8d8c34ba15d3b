package com.tencent.tcmediax.tceffectplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Writes the small animation files the tests play. */
public final class TestFiles {

    /** An ISO box: size, type, content. */
    public static byte[] box(String type, byte[] content) {
        int size = content.length + 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(size >>> 24);
        out.write(size >>> 16);
        out.write(size >>> 8);
        out.write(size);
        out.write(type.getBytes(StandardCharsets.US_ASCII), 0, 4);
        out.write(content, 0, content.length);
        return out.toByteArray();
    }

    public static File write(File dir, String name, byte[]... parts) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (byte[] part : parts) {
                out.write(part);
            }
        }
        return file;
    }

    /** An MP4 whose "vapc" box holds the given config, after an "ftyp" box. */
    public static File mp4(File dir, String name, String vapcJson) throws IOException {
        return write(dir, name, box("ftyp", new byte[8]), box("vapc", vapcJson.getBytes(StandardCharsets.UTF_8)));
    }

    /** A split-horizontal config of a 540x960 animation (1080x960 frames), with the given "src". */
    public static String config(String src) {
        return "{\"info\":{\"version\":2,\"width\":540,\"height\":960,\"videoWidth\":1080,\"videoHeight\":960,"
                + "\"fps\":25,\"frameCount\":50,\"alphaRect\":[0,0,540,960],\"rgbRect\":[540,0,540,960]},"
                + "\"src\":" + src + "}";
    }
}
