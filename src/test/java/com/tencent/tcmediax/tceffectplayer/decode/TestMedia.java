package com.tencent.tcmediax.tceffectplayer.decode;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.tencent.tcmediax.tceffectplayer.TestFiles;

import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** A test MP4 (TestFiles.mp4) whose tracks and samples are registered with the shadows. */
public final class TestMedia {
    /** Codec buffer size, so each sample of the tracks is CHUNK bytes. */
    public static final int CHUNK = 1024;
    public static final int AUDIO_BYTES = 2 * CHUNK;
    private static int count;

    /**
     * A 1080x960 split video of 1 s (TestFiles.config: 50 frames), of videoSamples samples, and an
     * audio track of two samples. Each video sample waits for a permit of gate (when given) as it is
     * decoded.
     */
    public static String create(File dir, boolean video, boolean audio, int videoSamples, Semaphore gate) throws IOException {
        File file = TestFiles.mp4(dir, "anim" + (++count) + ".mp4", TestFiles.config("[]"));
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
            MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1080, 960);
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
