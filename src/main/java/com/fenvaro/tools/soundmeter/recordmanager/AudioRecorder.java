/*
 * Records microphone audio with MediaRecorder as a chain of segment files and joins them into one
 * output file when recording stops. Each startRecording opens a new segment and pauseRecording
 * closes it. pausedDuration and the static recordStartTime keep a recorded-time clock that leaves
 * out pauses. A HandlerThread runs a loop of message 1 every 50 ms that samples the peak
 * amplitude, turns it into a level and reports it to the listeners every 200 ms of recorded time.
 * stopRecording posts finishRecording onto that same thread, which merges and deletes the
 * segments, and finishPending makes a start requested meanwhile wait behind it.
 */
package com.fenvaro.tools.soundmeter.recordmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.fenvaro.tools.soundmeter.app.MyApplication;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;

import app.util.LevelSmoother;
import app.util.RecordFileHelper;

import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import com.coremedia.iso.boxes.Container;

/**
 * Also serves as the error listener of each MediaRecorder it creates, so device errors reach
 * eventListener.
 */
public class AudioRecorder implements MediaRecorder.OnErrorListener {
    private MediaRecorder recorder;
    private String format;
    private final Context context;
    private RecordStatusListener statusListener;
    private RecordEventListener eventListener;
    private RecordHandler handler;
    private HandlerThread handlerThread;
    /**
     * Static, so getRecordStartTime reads it without an instance; set only when the first segment
     * of a recording starts, and the base of the elapsed-time clock in sampleVolume.
     */
    private static long recordStartTime;
    /**
     * Set while finishRecording runs and null otherwise; mergeSegments reads it for the target
     * file and its extension.
     */
    private static String outputPath;
    /**
     * Grows by one entry per reported sample and is emptied only by clearCalibrateLog.
     */
    private String calibrateLog = "";
    /**
     * Recorded-time offset in milliseconds of the next sample to report; 0 means no sample has
     * been reported yet in this recording, and it steps by 200 after each report.
     */
    private long nextSampleTime = 0L;

    /**
     * Segment file paths as Strings, in recording order, which is the order they are joined.
     */
    private final List segmentFiles = new ArrayList();

    /**
     * True while a posted finishRecording has not yet run on the handler thread.
     */
    private volatile boolean finishPending;

    /**
     * True until the first segment of a recording starts; stopRecording sets it back, so the next
     * start resets the clock while a resume after pause keeps it.
     */
    public boolean firstSegment = true;

    /**
     * Total milliseconds spent paused since recordStartTime, subtracted when computing recorded
     * time.
     */
    public long pausedDuration = 0;

    /**
     * Time the current pause began; startRecording uses it to add the pause length to
     * pausedDuration.
     */
    private long segmentStartTime = 0L;

    /**
     * Last reported level minus 2, used in place of a zero amplitude reading.
     */
    private float tempVolume = 0;
    /**
     * Consecutive zero amplitude readings after the first sample; reset by any non-zero reading.
     */
    private int occCounter = 0;
    private final SharedPreferences prefs;

    public interface RecordStatusListener {
        void onStatusChanged(int status, long recordedDurationMs, float volume);
    }

    public interface RecordEventListener {
        void onVolumeChanged(long recordedDurationMs, float volume);

        void onSaveFailed();

        void onRecordError(int error);
    }

    public AudioRecorder(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setStatusListener(RecordStatusListener l) {
        statusListener = l;
    }

    public void setEventListener(RecordEventListener l) {
        eventListener = l;
    }

    /**
     * Runs on the HandlerThread's looper; the paused flag lets pause and stop silence a tick that
     * is already queued.
     */
    private static class RecordHandler extends Handler {
        private boolean paused;
        private final AudioRecorder recorder;

        RecordHandler(Looper looper, AudioRecorder recorder) {
            super(looper);
            this.recorder = recorder;
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Only message 1 drives sampling; posted Runnables such as finishRecording are run by
            // Handler dispatch and never reach handleMessage.
            if (message.what == 1 && !paused) {
                AudioRecorder.onTick(recorder);
            }
        }

        static boolean isPaused(RecordHandler handler) {
            return handler.paused;
        }

        static void setPaused(RecordHandler handler, boolean pausedState) {
            handler.paused = pausedState;
        }
    }

    /**
     * With fromService it reports status 5 once the recorder has started; statusListener must then
     * be set, as it is called without a null check.
     */
    public void startRecording(boolean fromService) {
        if (RecorderService.serviceState == 1) {
            return;
        }
        // A new start clears the flag that sampleVolume sets when it pauses for a silent
        // microphone.
        if (prefs.getBoolean("recording_occupied", false)) {
            prefs.edit().putBoolean("recording_occupied", false).apply();
        }
        occCounter = 0;

        // The thread and handler are created once and reused across segments and recordings until
        // release.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("AudioRecord-Thread");
            handlerThread.start();
        }
        if (handler == null) {
            handler = new RecordHandler(handlerThread.getLooper(), this);
        }
        // While a stopped recording is still being merged, the start runs on the handler thread
        // after it.
        if (finishPending) {
            handler.post(() -> startRecording(fromService));
            return;
        }

        // The format is chosen once per recording and cleared in finishRecording, so every segment
        // of a recording uses the same encoder and the stored record_format_current matches them.
        if (format == null) {
            format = RecordFileHelper.getRecordFormat(prefs);
            prefs.edit().putString("record_format_current", format).apply();
        }

        // The path joins the list before the recorder is set up, so a start that fails still
        // leaves it there for finishRecording to delete.
        String segmentPath = RecordFileHelper.createSegmentPath(context, format);
        segmentFiles.add(segmentPath);
        try {
            if (recorder == null) recorder = new MediaRecorder();

            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

            // .mp3 selects a THREE_GPP container with AAC, and any other format uses AMR_NB output
            // and encoder; both request 44100 Hz and 96000 bps.
            if (format.equals(".mp3")) {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setAudioSamplingRate(44100);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.setAudioEncodingBitRate(96000);
            } else {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioSamplingRate(44100);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setAudioEncodingBitRate(96000);
            }

            recorder.setOutputFile(segmentPath);

            recorder.setOnErrorListener(this);
            recorder.prepare();
            recorder.start();

            // Example: a start at 1000 sets both times to 1000 and adds 0; a pause at 5000 sets
            // segmentStartTime to 5000, resuming at 8000 adds 3000, so at 10000 the recorded time
            // is 10000 - 1000 - 3000 = 6000.
            long now = System.currentTimeMillis();
            if (firstSegment) {
                recordStartTime = now;
                segmentStartTime = now;
                pausedDuration = 0;
                firstSegment = false;
            }

            pausedDuration += now - segmentStartTime;

            if (fromService) {
                statusListener.onStatusChanged(5, 0, 0);
            }

            // Clearing paused and sending message 1 restarts the sampling loop, which stops
            // rescheduling itself while paused.
            if (handler != null) {
                RecordHandler.setPaused(handler, false);
                handler.sendEmptyMessage(1);
            }
        } catch (IllegalStateException e) {
            // On failure the recorder is torn down and nulled so the next start builds a fresh
            // one; the segment path stays listed.
            if (eventListener != null) eventListener.onRecordError(2);
            try {
                recorder.stop();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
            recorder.release();
            recorder = null;
            e.printStackTrace();
            return;
        } catch (Exception e) {
            if (eventListener != null) eventListener.onRecordError(2);
            recorder.reset();
            recorder.release();
            recorder = null;
            e.printStackTrace();
        }
    }

    /**
     * Stopping the recorder here finalizes the last segment before the merge reads it.
     */
    public void stopRecording(final boolean saveFile, final String finalOutputPath, boolean finishService) {
        if (handler != null) {
            RecordHandler.setPaused(handler, true);
        }
        if (recorder != null) {
            try {
                recorder.setOnErrorListener(null);
                recorder.setOnInfoListener(null);
                recorder.setPreviewDisplay(null);
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
        // Merging runs on the handler thread after any message already queued, so the caller is
        // not blocked; finishPending holds back startRecording until finishRecording clears it.
        // Without a handler nothing is posted and the segments stay listed.
        if (handler != null) {
            finishPending = true;
            handler.post(() -> finishRecording(saveFile, finalOutputPath));
        }
        // Resetting these makes the next start a new recording: clock restarted, first sample at
        // offset 0, no fallback level.
        firstSegment = true;
        nextSampleTime = 0;
        tempVolume = 0;
        occCounter = 0;
        // Status 3 when the service finishes; otherwise status 4 is sent here only when nothing is
        // saved, since a save reports status 4 from mergeSegments.
        if (finishService) {
            statusListener.onStatusChanged(3, 0, 0);
        } else {
            if (!saveFile) {
                statusListener.onStatusChanged(4, 0, 0);
            }
        }
    }

    /**
     * Stops any active recorder and tears down the handler thread; a later startRecording creates
     * both again.
     */
    public void release() {
        if (recorder != null) {
            try {
                recorder.setOnErrorListener(null);
                recorder.setOnInfoListener(null);
                recorder.setPreviewDisplay(null);
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
        if (handlerThread != null && handlerThread.getLooper() != null) {
            Looper tempLooper = handlerThread.getLooper();
            tempLooper.quit();
            handlerThread = null;
        }
        // removeCallbacksAndMessages drops queued ticks, a posted finishRecording and a deferred
        // start, so finishPending is cleared here because finishRecording will not run to clear
        // it.
        if (handler != null) {
            RecordHandler.setPaused(handler, true);
            handler.removeCallbacksAndMessages(null);
            handler = null;
            finishPending = false;
        }
    }

    /**
     * Runs on the handler thread. The segments are deleted and the list cleared whether or not the
     * merge succeeded.
     */
    private void finishRecording(boolean saveFile, String outputFilePath) {
        if (saveFile) {
            // outputPath is visible through getOutputPath while the merge runs and is cleared
            // afterwards.
            if (outputPath == null) {
                outputPath = outputFilePath;
            }
            mergeSegments();
        }
        outputPath = null;
        // Cleared so the next recording reads the format preference again.
        format = null;
        if (segmentFiles != null && segmentFiles.size() > 0) {
            deleteFiles(segmentFiles);
            segmentFiles.clear();
        }
        finishPending = false;
    }

    /**
     * Deletes any existing file at the path and creates an empty one; a failed creation is only
     * logged and the File is still returned.
     */
    private File recreateFile(String outputPath) {
        File finalFile = new File(outputPath);
        if (finalFile.exists()) {
            finalFile.delete();
        }
        try {
            finalFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return finalFile;
    }

    /**
     * A single segment is copied byte for byte; several are joined by the method matching the
     * output extension. Failures report onSaveFailed.
     */
    private void mergeSegments() {
        try {
            if (segmentFiles == null) {
                return;
            }
            int size = segmentFiles.size();
            if (size <= 0) {
                return;
            }
            File finalFile = recreateFile(outputPath);

            if (size == 1) {
                File segmentFile = new File((String) segmentFiles.get(0));
                if (!segmentFile.exists()) {
                    if (eventListener != null) {
                        eventListener.onSaveFailed();
                    }
                    return;
                }
                if (finalFile != null) {
                    FileOutputStream outputStream = null;
                    try {
                        outputStream = new FileOutputStream(finalFile);
                    } catch (FileNotFoundException e) {
                        new StringBuilder().append("e = ").append(e.getMessage());
                        e.printStackTrace();
                    }
                    if (outputStream != null) {
                        try {
                            FileInputStream fileInputStream = new FileInputStream(segmentFile);
                            // The buffer is sized from available(), so the loop normally copies
                            // the whole segment in one read.
                            int fileSize = fileInputStream.available();
                            byte[] buffer = new byte[fileSize];
                            int len;
                            while ((len = fileInputStream.read(buffer)) > 0) {
                                outputStream.write(buffer, 0, len);
                            }
                            fileInputStream.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            if (eventListener != null) {
                                eventListener.onSaveFailed();
                            }
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (eventListener != null) {
                                eventListener.onSaveFailed();
                            }
                            return;
                        }
                        try {
                            outputStream.flush();
                            outputStream.close();
                        } catch (IOException e) {
                            if (eventListener != null) {
                                eventListener.onSaveFailed();
                            }
                        }
                    }
                }
            } else if (size > 1) {
                // The extension of outputPath, not format, picks the join method: mp3 goes through
                // the MP4 track merge, amr and 3gpp through byte concatenation.
                if (RecordFileHelper.getFileExtension(AudioRecorder.outputPath).equals("mp3")) {
                    mergeMp3Files(finalFile, segmentFiles);
                } else if (RecordFileHelper.getFileExtension(AudioRecorder.outputPath).equals("amr") || RecordFileHelper.getFileExtension(AudioRecorder.outputPath).equals("3gpp")) {
                    FileOutputStream outputStream = null;
                    if (finalFile != null) {
                        try {
                            outputStream = new FileOutputStream(finalFile);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (outputStream != null) {
                            for (int i = 0; i < size; i++) {
                                try {
                                    File segmentFile = new File((String) segmentFiles.get(i));
                                    FileInputStream fileInputStream = new FileInputStream(segmentFile);
                                    int fileSize = fileInputStream.available();
                                    byte[] buffer = new byte[fileSize];
                                    int len;
                                    // The first segment is copied whole so the output keeps one
                                    // header.
                                    if (i == 0) {
                                        while ((len = fileInputStream.read(buffer)) > 0) {
                                            outputStream.write(buffer, 0, len);
                                        }
                                    } else {
                                        // later segments drop their 6-byte AMR header
                                        fileInputStream.skip(6);
                                        while ((len = fileInputStream.read(buffer)) > 0) {
                                            outputStream.write(buffer, 0, len);
                                        }
                                    }
                                    fileInputStream.close();
                                } catch (FileNotFoundException e) {
                                    if (eventListener != null) {
                                        eventListener.onSaveFailed();
                                    }
                                    return;
                                } catch (IOException e) {
                                    if (eventListener != null) {
                                        eventListener.onSaveFailed();
                                    }
                                    return;
                                }
                            }
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                if (eventListener != null) {
                                    eventListener.onSaveFailed();
                                }
                            }
                        }
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            // Whole segment files are loaded into memory, so running out of memory is caught and
            // reported as a failed save.
            e.printStackTrace();
            if (eventListener != null) {
                eventListener.onSaveFailed();
            }
        }
        // Status 4 ends a saved recording; the early returns above report onSaveFailed and skip
        // it.
        statusListener.onStatusChanged(4, 0, 0);
    }

    /**
     * Parses each segment as an MP4 movie, appends their sound tracks in segment order into one
     * track and writes the built container over finalFile. Any exception is only logged, so
     * mergeSegments still reports status 4.
     */
    private static void mergeMp3Files(File finalFile, List segmentPaths) {
        try {
            List<Movie> filesToMerge = new ArrayList<>();
            for (Object filePath : segmentPaths) {
                filesToMerge.add(MovieCreator.build((String) filePath));
            }

            // collect the sound tracks of all segments
            List<Track> mergedTracks = new LinkedList<>();
            for (Movie sourceMovie : filesToMerge) {
                for (Track trackEntry : sourceMovie.getTracks()) {
                    // soun is the MP4 handler type of audio tracks; all other tracks are dropped.
                    if (trackEntry.getHandler().equals("soun")) {
                        mergedTracks.add(trackEntry);
                    }
                }
            }

            Movie movie = new Movie();

            // When no sound track is found, an empty movie is written.
            if (!mergedTracks.isEmpty()) {
                movie.addTrack(new AppendTrack(mergedTracks.toArray(new Track[mergedTracks.size()])));
            }

            Container out = new DefaultMp4Builder()
                    .build(movie);

            FileOutputStream fileOutputStream = new FileOutputStream(finalFile);
            out.writeContainer(fileOutputStream.getChannel());
            fileOutputStream.close();

            filesToMerge.clear();

        } catch (Exception e) {
            new StringBuilder().append("Exception: ").append(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Deletes each listed path that exists and empties the list; an exception stops the loop and
     * leaves the list unchanged.
     */
    private void deleteFiles(List fileList) {
        try {
            for (Object filePath : fileList) {
                File file = new File((String) filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
            fileList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every MediaRecorder error is passed on as code 2, whatever the what and extra values.
     */
    @Override
    public void onError(MediaRecorder mediaRecorder, int error, int extra) {
        if (eventListener != null) {
            eventListener.onRecordError(2);
        }
    }

    public static long getRecordStartTime() {
        return recordStartTime;
    }

    /**
     * Non-null only while finishRecording runs.
     */
    public static String getOutputPath() {
        return outputPath;
    }

    public void clearCalibrateLog() {
        calibrateLog = "";
    }

    /**
     * Ends the current segment; the next startRecording opens a new one and adds the pause length
     * to pausedDuration. sampleVolume also calls it when the microphone seems occupied, and
     * statusListener must be set.
     */
    public void pauseRecording() {
        if (handler != null) {
            RecordHandler.setPaused(handler, true);
        }
        if (recorder != null) {
            try {
                recorder.stop();
                // Set only when stop succeeds, marking when the pause began.
                segmentStartTime = System.currentTimeMillis();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
        statusListener.onStatusChanged(2, 0, 0);
    }

    /**
     * Bridge that lets the static RecordHandler call the private sampler.
     */
    static void onTick(AudioRecorder recorder) {
        recorder.sampleVolume();
    }

    /**
     * Runs on the handler thread every 50 ms. It returns without rescheduling when paused, at the
     * time limit, or when it pauses for silence, which ends the loop until startRecording sends
     * message 1 again.
     */
    private void sampleVolume() {
        if (RecordHandler.isPaused(handler)) {
            return;
        }
        // Recorded time, without pauses, measures both the limit and when the next sample is due.
        long elapsed = (System.currentTimeMillis() - recordStartTime) - pausedDuration;
        // recording ends automatically after 20 hours
        if (elapsed >= 72000000L) {
            if (prefs.getBoolean("save_audio_file", false)) {
                // Names the file after the recording's start time and the current format.
                String outputFilePath = RecordFileHelper.buildOutputPath(MyApplication.getAppContext(), new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(getRecordStartTime())), false, format);
                stopRecording(true, outputFilePath, false);
            } else {
                stopRecording(false, null, false);
            }
            return;
        }
        // The first sample of a recording is reported at offset 0; until a positive level is
        // obtained, nextSampleTime stays 0 and each tick retries. Zero readings here do not count
        // toward the occupied check.
        if (nextSampleTime == 0L) {
            float amplitude = 0;
            try {
                // getMaxAmplitude gives the peak since the previous call; a RuntimeException
                // leaves 0.
                amplitude = recorder.getMaxAmplitude();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // Example: an amplitude of 1000 gives 20 * log10(1000) = 60. The smoothed level then
            // gets +5 from 70, +10 from 80 and +15 from 85, so a level of 82 is reported as 92 and
            // 90 is kept as the fallback.
            if (amplitude > 0 && amplitude < 1000000) {
                float db = (float) Math.log10(amplitude) * 20.0F;
                LevelSmoother.updateLevel(db);
                if (LevelSmoother.level < 70) {
                    amplitude = LevelSmoother.level;
                } else if (LevelSmoother.level >= 70 && LevelSmoother.level < 80) {
                    amplitude = LevelSmoother.level + 5;
                } else if (LevelSmoother.level >= 80 && LevelSmoother.level < 85) {
                    amplitude = LevelSmoother.level + 10;
                } else if (LevelSmoother.level >= 85) {
                    amplitude = LevelSmoother.level + 15;
                }
                tempVolume = amplitude - 2;
            }
            // A zero reading reuses the fallback level.
            if (amplitude == 0) {
                amplitude = tempVolume;
            }
            // Nothing is reported or advanced while the level is not positive.
            if (amplitude > 0) {
                statusListener.onStatusChanged(1, nextSampleTime, amplitude);
                // Each entry is the calibrate_value preference plus the whole part of the level,
                // e.g. 3 and 92.4 give "95;".
                calibrateLog += (prefs.getInt("calibrate_value", 0) + (int) amplitude) + ";";
                if (eventListener != null) {
                    eventListener.onVolumeChanged(nextSampleTime, amplitude);
                }
                nextSampleTime = 200L;
            }
        } else if (elapsed - nextSampleTime >= 0L) {
            // Later samples are taken once recorded time reaches nextSampleTime, so with 50 ms
            // ticks about one tick in four reports.
            float amplitude = 0;
            try {
                amplitude = recorder.getMaxAmplitude();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (amplitude > 0 && amplitude < 1000000) {
                float db = (float) Math.log10(amplitude) * 20.0F;
                LevelSmoother.updateLevel(db);
                if (LevelSmoother.level < 70) {
                    amplitude = LevelSmoother.level;
                } else if (LevelSmoother.level >= 70 && LevelSmoother.level < 80) {
                    amplitude = LevelSmoother.level + 5;
                } else if (LevelSmoother.level >= 80 && LevelSmoother.level < 85) {
                    amplitude = LevelSmoother.level + 10;
                } else if (LevelSmoother.level >= 85) {
                    amplitude = LevelSmoother.level + 15;
                }
                tempVolume = amplitude - 2;
            }
            // Each zero reading reports the fallback and lowers it by 2, so a silent input fades
            // out: 90, 88, 86.
            if (amplitude == 0) {
                amplitude = tempVolume;
                tempVolume -= 2;
                occCounter++;
                // five silent samples in a row: the microphone is treated as occupied
                if (occCounter == 5) {
                    pauseRecording();
                    // The flag stays set until the next startRecording clears it.
                    prefs.edit().putBoolean("recording_occupied", true).apply();
                    occCounter = 0;
                    return;
                }
            } else {
                occCounter = 0;
            }
            // occCounter counts tries, not reported samples: when the fallback is no longer
            // positive, nextSampleTime does not advance and the next tick retries the same slot.
            if (amplitude > 0) {
                statusListener.onStatusChanged(1, nextSampleTime, amplitude);
                calibrateLog += (prefs.getInt("calibrate_value", 0) + (int) amplitude) + ";";
                if (eventListener != null) {
                    eventListener.onVolumeChanged(nextSampleTime, amplitude);
                }
                // Advances by a fixed 200 ms rather than to elapsed, so the next report is due 200
                // ms after the previous slot.
                nextSampleTime += 200L;
            }
        }

        // Schedules the next tick 50 ms later.
        if (handler != null) {
            long delay = 50L;
            handler.sendEmptyMessageDelayed(1, delay);
        }
    }

    /**
     * Semicolon-separated entries collected since the last clearCalibrateLog.
     */
    public String getCalibrateLog() {
        return calibrateLog;
    }
}
