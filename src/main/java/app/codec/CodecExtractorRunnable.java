package app.codec;

import android.media.MediaCodec;
import android.media.MediaExtractor;

import com.tencent.tcmediax.tceffectplayer.decode.HardwareVideoDecoder;

/**
 * The constructor's argument order decides which call {@link #run()} makes.
 */
public final class CodecExtractorRunnable implements Runnable {

    public final int type;
    public final HardwareVideoDecoder target;
    public final MediaCodec codec;
    public final MediaExtractor extractor;

    /**
     * Extractor before codec sets type 0, so run starts the decode loop.
     */
    public CodecExtractorRunnable(HardwareVideoDecoder target, MediaExtractor extractor, MediaCodec codec) {
        this.type = 0;
        this.target = target;
        this.extractor = extractor;
        this.codec = codec;
    }

    /**
     * Codec before extractor sets type 1, so run releases them.
     */
    public CodecExtractorRunnable(HardwareVideoDecoder target, MediaCodec codec, MediaExtractor extractor) {
        this.type = 1;
        this.target = target;
        this.codec = codec;
        this.extractor = extractor;
    }

    @Override
    public void run() {
        // Both calls take codec first, whichever constructor built this.
        if (type != 0) {
            HardwareVideoDecoder.handleRelease(target, codec, extractor);
        } else {
            HardwareVideoDecoder.handleDecodeLoop(target, codec, extractor);
        }
    }
}
