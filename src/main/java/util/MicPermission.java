/*
 * Probes the microphone by recording one buffer of 44.1kHz mono 16-bit PCM and reporting whether
 * any sample is non-zero. Any failure along the way counts as unavailable.
 */
package util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Before Android 8.0 some phones grant RECORD_AUDIO yet give silence; isAvailable tells by
 * recording a moment.
 */
public final class MicPermission {
    private MicPermission() {
    }

    /**
     * True when the microphone records something other than silence.
     */
    public static boolean isAvailable() {
        // getMinBufferSize returns a negative error code on failure, so the 1024-byte floor below
        // keeps the buffer size valid.
        int size = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 1024));
            record.startRecording();
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                return false;
            }
            // Each short is two bytes, so a 3528-byte buffer holds 1764 samples.
            short[] buffer = new short[Math.max(size, 1024) / 2];
            int read = record.read(buffer, 0, buffer.length);
            // A negative read count is an error; it skips the loop and gives false.
            for (int i = 0; i < read; i++) {
                if (buffer[i] != 0) {
                    return true;
                }
            }
            return false;
        } catch (IllegalStateException | SecurityException | IllegalArgumentException e) {
            return false;
        } finally {
            if (record != null) {
                record.release();
            }
        }
    }
}
