package app.codec;

import android.media.MediaCodec;
import android.media.MediaExtractor;

import com.tencent.tcmediax.tceffectplayer.decode.c_2;

/**
 * The constructor's argument order decides which call {@link #run()} makes.
 */
public final class CodecExtractorRunnable implements Runnable {

    public final int type;
    public final c_2 target;
    public final MediaCodec codec;
    public final MediaExtractor extractor;

    /**
     * Extractor before codec sets type 0, so run calls f.
     */
    public CodecExtractorRunnable(c_2 target, MediaExtractor extractor, MediaCodec codec) {
        this.type = 0;
        this.target = target;
        this.extractor = extractor;
        this.codec = codec;
    }

    /**
     * Codec before extractor sets type 1, so run calls d.
     */
    public CodecExtractorRunnable(c_2 target, MediaCodec codec, MediaExtractor extractor) {
        this.type = 1;
        this.target = target;
        this.codec = codec;
        this.extractor = extractor;
    }

    @Override
    public void run() {
        // Both calls take codec first, whichever constructor built this.
        if (type != 0) {
            c_2.d(target, codec, extractor);
        } else {
            c_2.f(target, codec, extractor);
        }
    }
}
