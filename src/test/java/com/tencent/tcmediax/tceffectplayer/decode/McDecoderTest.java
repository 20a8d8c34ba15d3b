/*
 * Robolectric tests drive the hardware video decoder and the audio player over media files whose
 * tracks are registered with the shadows by TestMedia. Listener callbacks are recorded as short
 * strings, and their order is asserted only after TestMedia.settle has drained the decoder's
 * handler. The end-to-end test plays a three-sample file with a loop count of two, then plays the
 * same file's audio while a shadow AudioTrack listener counts PCM bytes. A second test covers a
 * file without a video track. The pacing test sets the speed-control anchors directly, then runs
 * decodeLoop over one frame on the test thread to see how clamp, resync, seek and pause move them.
 */
package com.tencent.tcmediax.tceffectplayer.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaExtractor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class McDecoderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A CopyOnWriteArrayList because the callbacks arrive on the decoder's thread while the test
     * thread reads and compares the list.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Each callback becomes one string, so a whole run compares as one list: a size change reads
     * as "WxH" and an error carries its code.
     */
    private final DecodeListener recorder = new DecodeListener() {
        public void onShutdown() { calls.add("shutdown"); }
        public void onLoopRestart() { calls.add("loop"); }
        public void onStopped() { calls.add("stopped"); }
        public void onError(int code, String msg) { calls.add("error " + code); }
        public void onFirstFrame() { calls.add("first"); }
        public void onSizeChanged(int width, int height) { calls.add(width + "x" + height); }
    };

    @Test
    public void decoderLoopsAtEndOfStreamThenStopsAndAudioPlaysTheAudioTrack() throws Exception {
        // Video and audio tracks, three video samples and no gate, so decoding runs without
        // waiting on the test.
        String path = TestMedia.create(tmp.getRoot(), true, true, 3, null);
        HardwareVideoDecoder decoder = new HardwareVideoDecoder();
        decoder.listener = recorder;
        // With two loops, the first end of stream is expected to restart play ("loop") and the
        // second to stop it.
        decoder.setLoopCount(2);
        assertEquals(0, decoder.startDecode(path));
        TestMedia.settle(decoder);
        // One end of stream restarts play, the second ends it; the codec is then released.
        assertEquals(List.of("1080x960", "first", "loop", "stopped"), calls);
        assertEquals(0, decoder.playLoopCount);
        // 1000 ms matches the track's KEY_DURATION of 1,000,000 µs set in TestMedia.create.
        assertEquals(1000, decoder.durationMs);
        decoder.setLoopCount(0);
        // A loop count of 0 is expected to be stored as Integer.MAX_VALUE - 1, not as 0.
        assertEquals(Integer.MAX_VALUE - 1, decoder.playLoopCount);

        AtomicInteger pcmBytes = new AtomicInteger();
        // The listener sums the bytes written to every shadow AudioTrack; the audio codec copies
        // its input, so two 1024-byte samples should give AUDIO_BYTES, 2048.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> pcmBytes.addAndGet(data.length));
        AudioPlayer audio = new AudioPlayer();
        assertEquals(0, audio.startPlay(path));
        TestMedia.waitFor(false, () -> !audio.decoding);
        assertEquals(TestMedia.AUDIO_BYTES, pcmBytes.get());

        String videoOnly = TestMedia.create(tmp.getRoot(), true, false, 1, null);
        // With no audio track, startPlay returns a negative code.
        assertTrue(new AudioPlayer().startPlay(videoOnly) < 0);
    }

    @Test
    public void decoderWithoutVideoTrackReportsErrorAndReleases() throws Exception {
        String audioOnly = TestMedia.create(tmp.getRoot(), false, true, 0, null);
        HardwareVideoDecoder decoder = new HardwareVideoDecoder();
        decoder.listener = recorder;
        decoder.startDecode(audioOnly);
        TestMedia.settle(decoder);
        // -10001 is reported for the missing video track, and onStopped still follows it.
        assertEquals(List.of("error -10001", "stopped"), calls);
    }

    /**
     * A time 60 s back, in microseconds derived from System.nanoTime, so a frame anchored there is
     * already overdue.
     */
    private final long longAgo = System.nanoTime() / 1000L - 60_000_000L;

    /** A decoder whose anchors say frame startPtsUs was due long ago. */
    private static HardwareVideoDecoder anchored(long startTimeUs, long startPtsUs) {
        HardwareVideoDecoder decoder = new HardwareVideoDecoder();
        decoder.speedControl.startTimeUs = startTimeUs;
        decoder.speedControl.startPtsUs = startPtsUs;
        return decoder;
    }

    /** decodeLoop over one frame (timestamp 0), run on the calling thread as the decode thread would. */
    private Runnable oneFrame(HardwareVideoDecoder decoder) throws Exception {
        // The file is video-only, so its single track sits at index 0, which is why
        // getTrackFormat(0) below reads the video format.
        MediaExtractor extractor = MediaUtils.createExtractor(TestMedia.create(tmp.getRoot(), true, false, 1, null));
        extractor.selectTrack(MediaUtils.findVideoTrack(extractor));
        MediaCodec codec = MediaCodec.createDecoderByType("video/avc");
        // No output surface: the decoded frame goes nowhere, only the pacing state matters.
        codec.configure(extractor.getTrackFormat(0), null, null, 0);
        codec.start();
        // Returned as a Runnable so the pause case can run it on a thread of its own.
        return () -> decoder.decodeLoop(extractor, codec);
    }

    @Test
    public void pacingAnchorsFollowClampResyncSeekAndPauseRules() throws Exception {
        // A frame 20 s past the anchor is paced as 5 s: both anchors move by 5 s.
        HardwareVideoDecoder clamped = anchored(longAgo, -20_000_000L);
        oneFrame(clamped).run();
        // Trace: the frame's pts 0 minus startPtsUs -20,000,000 is 20,000,000 µs; paced as
        // 5,000,000, startTimeUs gains 5 s and startPtsUs becomes -20,000,000 + 5,000,000 =
        // -15,000,000.
        assertEquals(longAgo + 5_000_000L, clamped.speedControl.startTimeUs);
        assertEquals(-15_000_000L, clamped.speedControl.startPtsUs);

        // A resync places the frame one 33333 µs interval after the anchor.
        HardwareVideoDecoder resync = anchored(longAgo, 0L);
        // A pending resync is expected to be consumed by the frame and cleared.
        resync.speedControl.resyncPending = true;
        oneFrame(resync).run();
        assertEquals(longAgo + 33_333L, resync.speedControl.startTimeUs);
        assertFalse(resync.speedControl.resyncPending);

        // A seek drops the anchors; frames before the seek point are not paced, so none is set.
        HardwareVideoDecoder seek = anchored(longAgo, -20_000_000L);
        // Seek to 500,000 µs; the frame at pts 0 lies before it, so after the loop the request is
        // cleared to -1, moved to seekTimeUs, and startTimeUs is left at 0.
        seek.pendingSeekUs = 500_000L;
        oneFrame(seek).run();
        assertEquals(-1L, seek.pendingSeekUs);
        assertEquals(500_000L, seek.seekTimeUs);
        assertEquals(0L, seek.speedControl.startTimeUs);

        // After a pause the frame anchors anew (pts 0) instead of being timed against the old anchors.
        HardwareVideoDecoder paused = anchored(longAgo, -20_000_000L);
        // Set before the loop starts, so the loop blocks in its pause wait before handling the
        // frame.
        paused.paused = true;
        Thread loop = new Thread(oneFrame(paused));
        loop.start();
        // WAITING shows the loop thread is parked in the pause wait, so resume below exercises the
        // wake-up path.
        TestMedia.waitFor(false, () -> loop.getState() == Thread.State.WAITING);
        paused.resume();
        // The 10 s timeout keeps a loop that never wakes from hanging the test.
        loop.join(10_000);
        assertEquals(0L, paused.speedControl.startPtsUs);
    }
}
