/*
 * Stands in for MediaRecorder in Robolectric. getMaxAmplitude answers amplitudes the test queued,
 * and start writes a queued segment's bytes to the output file. Both queues are static and shared
 * with the tests, which clear them in setUp.
 */
package com.fenvaro.tools.soundmeter.recordmanager;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

/** The microphone: amplitudes that the test queues, and a segment file with the test's bytes on start. */
@Implements(MediaRecorder.class)
public class FeedMediaRecorder extends ShadowMediaRecorder {
    public static final Deque<Integer> AMPLITUDES = new ArrayDeque<>();
    public static final Deque<byte[]> SEGMENTS = new ArrayDeque<>();

    @Implementation
    protected int getMaxAmplitude() {
        // An empty queue reads as amplitude 0.
        Integer amplitude = AMPLITUDES.poll();
        return amplitude == null ? 0 : amplitude;
    }

    @Implementation
    @Override
    protected void start() {
        super.start();
        // Each start takes one segment, so segments are used in the order the recording starts;
        // with none queued no file is written.
        byte[] bytes = SEGMENTS.poll();
        if (bytes != null) {
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(bytes);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The readings of these amplitudes: each tick waits the recorder's 200 ms, so it reads one. */
    public static void feed(int amplitude, int readings) throws InterruptedException {
        for (int i = 0; i < readings; i++) {
            AMPLITUDES.add(amplitude);
        }
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Only the recorder's thread, found by its name, is stepped; if it is not running,
            // nothing is stepped and the amplitudes stay queued.
            if (looper.getThread().getName().equals("AudioRecord-Thread") && looper.getThread().isAlive()) {
                // The first tick after a start runs by itself; the sleep also lets it finish.
                for (Thread.sleep(200); !AMPLITUDES.isEmpty(); Thread.sleep(200)) {
                    // One task per 200 ms until every queued amplitude has been read.
                    shadowOf(looper).runOneTask();
                }
            }
        }
    }
}
