/*
 * load reads the first audio track with MediaExtractor, feeds its samples to a MediaCodec decoder
 * and reduces the decoded PCM to one gain per frame, reporting progress as it goes. The resulting
 * array is fixed once built; getFrameGains returns that array itself.
 */
package app.util;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;

/**
 * The waveform of an audio file: one gain per frame of 5 ms (the square root of the frame's peak
 * sample), decoded through the platform's codecs.
 */
public class SoundData {
    private final int[] frameGains;

    public interface ProgressListener {
        /**
         * Returns false to stop loading.
         */
        boolean onProgress(double fractionComplete);
    }

    private SoundData(int[] frameGains) {
        this.frameGains = frameGains;
    }

    public int getFrameCount() {
        return frameGains.length;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    /**
     * Returns null when the file has no audio track or the listener stops the load.
     */
    public static SoundData load(String path, ProgressListener listener) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(path);
        MediaFormat format = null;
        // Stops at the first track whose MIME type starts with "audio/", and selects only that
        // one.
        for (int i = 0; i < extractor.getTrackCount() && format == null; i++) {
            if (extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                format = extractor.getTrackFormat(i);
                extractor.selectTrack(i);
            }
        }
        if (format == null) {
            extractor.release();
            return null;
        }
        // In microseconds; 0 when unknown, which turns progress reports off.
        long duration = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
        int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        // Samples per 5 ms: 44100 Hz gives 220, 8000 Hz gives 40, and rates below 200 still give
        // 1.
        int samplesPerFrame = Math.max(1, format.getInteger(MediaFormat.KEY_SAMPLE_RATE) / 200);
        MediaCodec codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        int[] gains = new int[1024];
        int count = 0, peak = 0, samples = 0;
        try {
            codec.configure(format, null, null, 0);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            // Loops until the decoder marks an output buffer as end of stream; once input is done
            // it only drains output.
            while ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                int in = inputDone ? -1 : codec.dequeueInputBuffer(10000);
                if (in >= 0) {
                    int size = extractor.readSampleData(codec.getInputBuffer(in), 0);
                    // A negative size means no samples remain, so an empty end-of-stream buffer is
                    // queued.
                    inputDone = size < 0;
                    if (!inputDone && listener != null && duration > 0 && !listener.onProgress((double) extractor.getSampleTime() / duration)) {
                        // A stop from the listener returns here, and finally still releases codec
                        // and extractor.
                        return null;
                    }
                    codec.queueInputBuffer(in, 0, Math.max(size, 0), Math.max(extractor.getSampleTime(), 0), inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    extractor.advance();
                }
                int out = codec.dequeueOutputBuffer(info, 10000);
                // No output yet within 10 ms, or a status such as a format change: go back and
                // feed input again.
                if (out < 0) {
                    continue;
                }
                ShortBuffer pcm = codec.getOutputBuffer(out).order(ByteOrder.nativeOrder()).asShortBuffer();
                // Decoded PCM is read as 16-bit samples; stepping by channels takes the first
                // channel of each group, and a trailing partial group is skipped.
                for (int i = 0; i + channels <= pcm.remaining(); i += channels) {
                    peak = Math.max(peak, Math.abs(pcm.get(i)));
                    if (++samples == samplesPerFrame) {
                        if (count == gains.length) {
                            gains = Arrays.copyOf(gains, count * 2);
                        }
                        // A peak of 10000 gives 100; the full 32767 gives 181.
                        gains[count++] = (int) Math.sqrt(peak);
                        peak = 0;
                        samples = 0;
                    }
                }
                codec.releaseOutputBuffer(out, false);
            }
        } finally {
            codec.release();
            extractor.release();
        }
        // Samples left over short of a full frame are dropped, and the array is trimmed to count.
        return new SoundData(Arrays.copyOf(gains, count));
    }
}
