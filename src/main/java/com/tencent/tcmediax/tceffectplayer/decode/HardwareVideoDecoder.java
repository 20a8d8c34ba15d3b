/*
 * Decodes the video track of a file with MediaCodec onto the given Surface. The work runs on one
 * HandlerThread, frames are paced to the system clock, and playback repeats for the loop count.
 * startDecode creates the thread if needed, resets the flags and posts a task with the path.
 * prepareDecoder opens the extractor, reads the duration and size, then starts the codec and posts
 * a task holding the codec and extractor. decodeLoop feeds samples and renders output until it is
 * stopped or the loops are used up, then posts a release. releaseCodec frees both objects, reports
 * onStopped and, if pendingRelease is set, posts a shutdown of the thread.
 */
package com.tencent.tcmediax.tceffectplayer.decode;

import effect.player.bridge.MainThreadTask;

import app.dispatch.DispatchRunnable;
import app.codec.CodecExtractorRunnable;

import com.tencent.tcmediax.tceffectplayer.util.StringBuilderUtil;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.tcmediax.utils.Log;

import java.nio.ByteBuffer;

/**
 * 硬件视频解码器 – 基于 MediaCodec 实现
 */
public class HardwareVideoDecoder extends AbstractVideoDecoder {

    /**
     * When this is true at release time, the thread is shut down after the codec and extractor are
     * freed. startDecode clears it.
     */
    public boolean pendingRelease = false;
    /**
     * This is reused by every dequeueOutputBuffer call and holds the flags and timestamp of the
     * last output buffer.
     */
    public final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * The decode loop waits on this monitor while paused. stop, resume and startDecode clear
     * paused and call notifyAll under it, so a waiting loop always wakes.
     */
    public final Object pauseLock = new Object();

    /**
     * These static forwarders expose the private steps; each one only delegates to the decoder it
     * is given.
     */
    public static void handleStartDecode(HardwareVideoDecoder decoder, String path) {
        decoder.prepareSource(path);
    }

    public static void handleRelease(HardwareVideoDecoder decoder, MediaCodec codec, MediaExtractor extractor) {
        decoder.releaseCodec(codec, extractor);
    }

    public static void handleShutdown(HardwareVideoDecoder decoder) {
        decoder.shutdownThread();
    }

    public static void handleDecodeLoop(HardwareVideoDecoder decoder, MediaCodec codec, MediaExtractor extractor) {
        decoder.runDecodeLoop(extractor, codec);
    }

    @Override
    public int startDecode(String path) {
        try {
            // A live thread is reused. A new thread and handler are built only when there are
            // none, as after shutdownThread, or when the old thread has quit.
            if (thread == null || !thread.isAlive()) {
                thread = new HandlerThread("tceffect_anim_video_decode_thread");
                thread.start();
                handler = new Handler(thread.getLooper());
            }
        } catch (OutOfMemoryError e) {
            // When the thread cannot be created, -10003 is both reported and returned, and
            // onStopped closes the run because nothing was posted.
            Log.e("TCEffect.MC.Dec", e.toString());
            notifyError(-10003, "create hard decoder thread failed");
            if (listener != null) {
                listener.onStopped();
            }
            return -10003;
        }
        // These reset what a previous run left behind: a leftover stop would end the new loop at
        // once, and a leftover pendingRelease would shut the thread down after the next release.
        stopped = false;
        pendingRelease = false;
        decoding = true;
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
        // Preparation runs on the decode thread, so 0 only means the request was queued. Later
        // failures arrive through onError and then onStopped.
        handler.post(new MainThreadTask(7, this, path));
        return 0;
    }

    @Override
    public void stop() {
        // This only sets a flag. The loop sees it at the top of its next iteration and posts the
        // release, so onStopped follows later on the decode thread. Clearing paused wakes a paused
        // loop so it can reach that check.
        stopped = true;
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
    }

    /**
     * onShutdown is reported first, then pending tasks are dropped and the looper quits once the
     * current message finishes. The fields are nulled so that later posts do nothing and the next
     * startDecode builds a fresh thread.
     */
    private void shutdownThread() {
        if (listener != null) {
            listener.onShutdown();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (thread != null) {
            thread.quitSafely();
        }
        handler = null;
        thread = null;
    }

    @Override
    public void resume() {
        // The check without the lock avoids locking when nothing is paused. The write and notify
        // happen under pauseLock so the waiting loop is woken.
        if (paused) {
            synchronized (pauseLock) {
                paused = false;
                pauseLock.notifyAll();
            }
        }
    }

    public final void postRelease(MediaCodec codec, MediaExtractor extractor) {
        // Once shutdownThread has nulled the handler, the request is dropped and no onStopped
        // follows.
        if (handler == null) {
            return;
        }
        handler.post(new CodecExtractorRunnable(this, codec, extractor));
    }

    public final void postShutdown() {
        if (handler == null) {
            return;
        }
        handler.post(new DispatchRunnable(7, this));
    }

    /**
     * The codec is stopped and released, the extractor is released and the pacing is reset. Any
     * Throwable is only logged, so decoding is still cleared and onStopped is still delivered.
     */
    private void releaseCodec(MediaCodec codec, MediaExtractor extractor) {
        try {
            Log.i("TCEffect.MC.HardDec", "release");
            if (codec != null) {
                try {
                    // A codec in its error state throws here; it is released all the same.
                    codec.stop();
                } catch (IllegalStateException e) {
                    Log.e("TCEffect.MC.HardDec", "stop e=" + e);
                }
                codec.release();
            }
            if (extractor != null) {
                extractor.release();
            }
            speedControl.reset();
        } catch (Throwable e) {
            Log.e("TCEffect.MC.HardDec", "release e=" + e);
        }
        decoding = false;
        if (listener != null) {
            listener.onStopped();
        }
        if (pendingRelease) {
            // The shutdown is posted rather than run inline, so it runs after this task on the
            // same thread.
            postShutdown();
        }
    }

    /**
     * Each pass feeds at most one sample and drains at most one output buffer, each with a 10 ms
     * timeout. Stop, pause and seek are checked once per pass. The method returns after posting a
     * release, either when stopped or when an end of stream leaves no loops.
     */
    public final void decodeLoop(MediaExtractor extractor, MediaCodec codec) {
        ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
        boolean outputDone = false;
        boolean allInputExhausted = false;
        int framesDecoded = 0;
        // framesDecoded counts output buffers in the current pass. isFirstPass keeps onFirstFrame
        // from firing after a loop restart.
        boolean isFirstPass = true;
        while (!outputDone) {
            if (stopped) {
                Log.i("TCEffect.MC.HardDec", "stop decode");
                speedControl.reset();
                postRelease(codec, extractor);
                return;
            }
            if (paused) {
                Log.i("TCEffect.MC.HardDec", "pause decode");
                synchronized (pauseLock) {
                    try {
                        // Checked again under the lock: a resume or stop since the check above
                        // has already cleared it and notified.
                        while (paused) {
                            pauseLock.wait();
                        }
                    } catch (InterruptedException ex) {
                        Log.i("TCEffect.MC.HardDec", "pause decode with exception:" + ex);
                    }
                }
                speedControl.reset();
                Log.i("TCEffect.MC.HardDec", "resume decode");
            }
            if (!allInputExhausted) {
                // A seek is taken only while input is still being fed. A request made after end of
                // stream is queued waits until a loop restart. The extractor jumps to the sync
                // frame at or before the target, and flush discards buffers already queued.
                if (pendingSeekUs >= 0) {
                    Log.i("TCEffect.MC.HardDec", StringBuilderUtil.newStringBuilder("seek to pendingSeekPosUSec : ").append(pendingSeekUs).toString());
                    speedControl.reset();
                    extractor.seekTo(pendingSeekUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    codec.flush();
                    // seekTimeUs is the target time. Output frames earlier than it are still
                    // rendered, but pacing skips them, so they show as fast as they decode.
                    seekTimeUs = pendingSeekUs;
                    pendingSeekUs = -1;
                }
                // With no free buffer after 10,000 µs, this pass skips input and goes on to drain
                // output.
                int inputBufIndex = codec.dequeueInputBuffer(10000L);
                if (inputBufIndex >= 0) {
                    int chunkSize = extractor.readSampleData(codecInputBuffers[inputBufIndex], 0);
                    // A negative size means the samples are used up. An empty buffer flagged
                    // END_OF_STREAM makes the codec later emit an end-of-stream output buffer.
                    if (chunkSize < 0) {
                        codec.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        Log.d("TCEffect.MC.HardDec", "decode EOS");
                        allInputExhausted = true;
                    } else {
                        long presentationTPst = extractor.getSampleTime();
                        // Sample timestamps pass through unchanged, so output presentationTimeUs
                        // is in the file's time base.
                        codec.queueInputBuffer(inputBufIndex, 0, chunkSize, presentationTPst, 0);
                        extractor.advance();
                    }
                } else {
                    Log.d("TCEffect.MC.HardDec", "input buffer not available");
                }
            }
            if (!outputDone) {
                int decoderStatus = codec.dequeueOutputBuffer(bufferInfo, 10000L);
                if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    Log.d("TCEffect.MC.HardDec", "no output from decoder available");
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    Log.d("TCEffect.MC.HardDec", "decoder output buffers changed");
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    Log.i("TCEffect.MC.HardDec", "decoder output format changed:" + codec.getOutputFormat());
                } else if (decoderStatus < 0) {
                    throw new RuntimeException("unexpected result from decoder.dequeueOutputBuffer:" + decoderStatus);
                } else {
                    int remainingLoops = 0;
                    // Each end-of-stream buffer uses up one loop. With a count of 3, the first
                    // gives 2 and restarts, the second gives 1 and restarts, and the third gives 0
                    // and finishes. The count is lowered in place and startDecode does not restore
                    // it.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        playLoopCount--;
                        remainingLoops = playLoopCount;
                        outputDone = remainingLoops <= 0;
                        Log.d("TCEffect.MC.HardDec", StringBuilderUtil.newStringBuilder("playLoopCount:").append(playLoopCount)
                                .append(", loop:").append(remainingLoops).append(", outputDone:").append(outputDone).toString());
                    }
                    // Only the final end-of-stream buffer goes unrendered; one that triggers a
                    // loop restart is still rendered.
                    boolean render = !outputDone;
                    if (render && bufferInfo.presentationTimeUs >= seekTimeUs) {
                        // 按帧时间戳与系统时钟对齐，控制播放速度
                        long presentationTimeUs = bufferInfo.presentationTimeUs;
                        long startTimeUs = speedControl.startTimeUs;
                        // A zero start time means pacing has no anchor yet. The frame then ties
                        // the wall clock to its timestamp and is shown at once.
                        if (startTimeUs == 0L) {
                            speedControl.startTimeUs = System.nanoTime() / 1000L;
                            speedControl.startPtsUs = presentationTimeUs;
                        } else {
                            // After a resync the anchor is set 33,333 µs before this frame, so the
                            // frame is due one such interval after the current anchor time.
                            if (speedControl.resyncPending) {
                                speedControl.startPtsUs = presentationTimeUs - 33333L;
                                speedControl.resyncPending = false;
                            }
                            // For example, with an anchor pts of 1,000,000 and a frame at
                            // 1,040,000, elapsed is 40,000, so the frame is due 40 ms after the
                            // anchor time. A negative value means show now, and a gap over 10 s is
                            // cut to 5 s.
                            long elapsedUs = presentationTimeUs - speedControl.startPtsUs;
                            if (elapsedUs < 0L) {
                                elapsedUs = 0L;
                            } else if (elapsedUs > 10000000L) {
                                elapsedUs = 5000000L;
                            }
                            long targetUs = startTimeUs + elapsedUs;
                            // The wait is done in sleeps of at most 500 ms until within 100 µs of
                            // the target. For example, a wait of 12,345 µs becomes sleep(12,
                            // 345000). An interrupt is logged and the waiting goes on.
                            for (long nowUs = System.nanoTime() / 1000L; nowUs < targetUs - 100L; nowUs = System.nanoTime() / 1000L) {
                                long waitUs = targetUs - nowUs;
                                if (waitUs > 500000L) {
                                    waitUs = 500000L;
                                }
                                try {
                                    Thread.sleep(waitUs / 1000L, (int) (waitUs % 1000L) * 1000);
                                } catch (InterruptedException e) {
                                    Log.e("TCEffect.SpeedControl", "e=" + e);
                                }
                            }
                            // Both anchors move forward by the same amount, so an unclamped frame
                            // becomes the reference for the next one.
                            speedControl.startTimeUs += elapsedUs;
                            speedControl.startPtsUs += elapsedUs;
                        }
                    }
                    // Every buffer is returned to the codec, and it is drawn to the surface only
                    // when render is true.
                    codec.releaseOutputBuffer(decoderStatus, render);
                    if (framesDecoded == 0 && isFirstPass && listener != null) {
                        listener.onFirstFrame();
                    }
                    framesDecoded++;
                    // This is true only on an end of stream with loops left. onLoopRestart comes
                    // before the rewind to the start, the flush and the pacing reset, and feeding
                    // then resumes.
                    if (remainingLoops > 0) {
                        Log.d("TCEffect.MC.HardDec", "Reached EOD, looping");
                        if (listener != null) {
                            listener.onLoopRestart();
                        }
                        extractor.seekTo(0L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        codec.flush();
                        speedControl.reset();
                        allInputExhausted = false;
                        framesDecoded = 0;
                        isFirstPass = false;
                    }
                    // This drops to 0 right after a loop restart.
                    frameCount = framesDecoded;
                    if (outputDone) {
                        // The release runs as a later task on this thread, after the loop ends
                        // because outputDone is set.
                        postRelease(codec, extractor);
                    }
                }
            }
        }
    }

    /**
     * Failures are reported as -10001 for extractor or track problems, -10007 for unsupported HEVC
     * and -10002 for codec setup. Each failure posts a release, so onStopped still follows.
     */
    public final void prepareDecoder(String path) {
        MediaCodec codec = null;
        MediaExtractor extractor = null;
        MediaFormat format = null;
        try {
            extractor = MediaUtils.createExtractor(path);
            // The duration is the largest durationUs of any track, with a missing key counting as
            // 0, rounded up to milliseconds. For example, 1,000,001 µs gives 1001 ms.
            long maxTrackDuration = 0;
            if (extractor != null) {
                int trackCount = extractor.getTrackCount();
                for (int i = 0; i < trackCount; i++) {
                    MediaFormat trackFmt = extractor.getTrackFormat(i);
                    long longValue = 0;
                    try {
                        longValue = trackFmt.getLong("durationUs");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    maxTrackDuration = Math.max(maxTrackDuration, longValue);
                }
                if (maxTrackDuration > 0) {
                    maxTrackDuration = (long) Math.ceil(maxTrackDuration / 1000.0d);
                }
            }
            durationMs = maxTrackDuration;
            int index = MediaUtils.findVideoTrack(extractor);
            int trackIndex = index;
            // A negative index means the file has no video track.
            if (index < 0) {
                notifyError(-10001, "MediaExtractor No video track found");
                postRelease(null, extractor);
                return;
            }
            extractor.selectTrack(trackIndex);
            format = extractor.getTrackFormat(trackIndex);
            String mimeStr = format.getString("mime");
            // HEVC is rejected up front when no decoder supports it. Releasing with no codec still
            // delivers onStopped.
            if (mimeStr != null && mimeStr.contains("hevc")) {
                int sdkInt = Build.VERSION.SDK_INT;
                if (!MediaUtils.isCodecSupported("video/hevc")) {
                    notifyError(-10007, "sdk:" + sdkInt + ",support hevc:" + MediaUtils.isCodecSupported("video/hevc"));
                    postRelease(null, extractor);
                    return;
                }
            }
            // If the format lacks width or height, the values from the previous run are kept.
            int videoWidth = this.width;
            try {
                videoWidth = format.getInteger("width");
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.width = videoWidth;
            int videoHeight = this.height;
            try {
                videoHeight = format.getInteger("height");
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.height = videoHeight;
            if (listener != null) {
                // The new size is always reported before codec setup.
                listener.onSizeChanged(this.width, this.height);
            }
        } catch (Throwable e2) {
            Log.e("TCEffect.MC.HardDec", "MediaExtractor exception e=" + e2);
            notifyError(-10001, "e=" + e2);
            postRelease(null, extractor);
            return;
        }
        try {
            // format is set here, because every failure in the block above has already returned.
            String mime = format.getString("mime");
            Log.i("TCEffect.MC.HardDec", "MediaExtractor Video mime :" + mime);
            codec = MediaCodec.createDecoderByType(mime);
            // The decoder is tied to the surface, so output buffers released with render set to
            // true are drawn there.
            codec.configure(format, this.surface, null, 0);
            codec.start();
            // If the thread has been shut down in the meantime, the decode step is not posted.
            if (handler == null) {
                return;
            }
            // Decoding starts in its own task on the same thread instead of running inside this
            // one.
            handler.post(new CodecExtractorRunnable(this, extractor, codec));
        } catch (Throwable e3) {
            e3.printStackTrace();
            Log.e("TCEffect.MC.HardDec", "MediaCodec configure exception e=" + e3);
            notifyError(-10002, "e=" + e3);
            postRelease(codec, extractor);
        }
    }

    /**
     * Any Throwable from the loop, including an unknown status, becomes error -10002 followed by a
     * release.
     */
    private void runDecodeLoop(MediaExtractor extractor, MediaCodec codec) {
        try {
            decodeLoop(extractor, codec);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("TCEffect.MC.HardDec", "MediaCodec exception e=" + e);
            notifyError(-10002, "e=" + e);
            postRelease(codec, extractor);
        }
    }

    private void prepareSource(String path) {
        prepareDecoder(path);
    }
}
