package com.tencent.tcmediax.tceffectplayer.decode;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** A test MP4: a file with a vapc config box whose tracks and samples are registered with the shadows. */
public final class TestMedia {
    /** Codec buffer size, so each sample of the tracks is CHUNK bytes. */
    public static final int CHUNK = 1024;
    public static final int AUDIO_BYTES = 2 * CHUNK;

    /**
     * 720x640 split video of 1 s (frameCount 3 in the config), videoSamples samples; an audio track
     * of two samples. Each video sample waits for a permit of gate (when given) as it is decoded.
     */
    public static String create(File dir, boolean video, boolean audio, int videoSamples, Semaphore gate) throws IOException {
        File file = File.createTempFile("anim", ".mp4", dir);
        byte[] json = ("{\"info\":{\"width\":360,\"height\":640,\"videoWidth\":720,\"videoHeight\":640,\"fps\":3,"
                + "\"frameCount\":3,\"alphaRect\":[0,0,360,640],\"rgbRect\":[360,0,360,640]}}").getBytes(StandardCharsets.UTF_8);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(16);
            out.writeBytes("ftypisom");
            out.writeInt(0);
            out.writeInt(8 + json.length);
            out.writeBytes("vapc");
            out.write(json);
        }
        String path = file.getAbsolutePath();
        DataSource source = DataSource.toDataSource(path);
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(CHUNK, CHUNK, (in, out) -> {
            out.put(in);
            if (gate != null) {
                gate.acquireUninterruptibly();
            }
        }));
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(CHUNK, CHUNK, (in, out) -> out.put(in)));
        if (video) {
            MediaFormat format = MediaFormat.createVideoFormat("video/avc", 720, 640);
            format.setLong(MediaFormat.KEY_DURATION, 1_000_000L);
            ShadowMediaExtractor.addTrack(source, format, new byte[videoSamples * CHUNK]);
        }
        if (audio) {
            MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
            format.setLong(MediaFormat.KEY_DURATION, 1_000_000L);
            ShadowMediaExtractor.addTrack(source, format, new byte[AUDIO_BYTES]);
        }
        // What the video-player library stand-in reads of the file.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        return path;
    }

    /** Waits up to 10 s; with runMain, the main looper runs meanwhile (its clock moving 10 ms a turn). */
    public static void waitFor(boolean runMain, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (runMain) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            Thread.sleep(2);
        }
    }

    /** Waits until the decoder has stopped decoding and its thread has run all it had (onStopped too). */
    public static void settle(AbstractVideoDecoder decoder) throws InterruptedException {
        waitFor(false, () -> !decoder.decoding);
        CountDownLatch drained = new CountDownLatch(1);
        decoder.handler.post(drained::countDown);
        assertTrue(drained.await(10, TimeUnit.SECONDS));
    }
}
