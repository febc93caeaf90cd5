/*
 * Base of the video recorders: it holds the MediaRecorder, the state flags and the timing fields,
 * and drives the progress reports. updateTimer reads recording, paused, startTime and
 * accumulatedTime. While recording runs unpaused, it reports to the StateListener and posts itself
 * again on the main thread. A pause or stop ends that chain, and a later call starts it again.
 * RecordListener ties a recorder to a camera backend, and StateListener tells the host what
 * happens.
 */
package com.fenvaro.lib.cameracompat;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

/**
 * Records video through a MediaRecorder. While recording and not paused, the state listener
 * gets the recorded time and the microphone's amplitude on the main thread, every
 * getAmplitudeInterval() ms.
 */
public abstract class VideoRecorder {
    MediaRecorder mediaRecorder;
    RecordListener recorderListener;
    StateListener stateListener;
    boolean recording;
    boolean paused;
    /**
     * Recorded time that lies before startTime. updateTimer adds the time since startTime to it,
     * both in uptime milliseconds.
     */
    long accumulatedTime;
    long startTime;
    final MediaRecorder.OnInfoListener infoListener;
    final MediaRecorder.OnErrorListener errorListener;
    /**
     * Bound to the main looper, so every onRecordTime and onAmplitude call runs on the main
     * thread, whatever thread calls updateTimer.
     */
    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable is kept in a field because removeCallbacks only drops the instance that was
     * posted. A fresh method reference each time would not match it.
     */
    private final Runnable timerTick = this::updateTimer;

    VideoRecorder(MediaRecorder.OnInfoListener infoListener, MediaRecorder.OnErrorListener errorListener) {
        this.infoListener = infoListener;
        this.errorListener = errorListener;
    }

    /**
     * Reports now and schedules the next report; a pause or stop ends the reports.
     */
    void updateTimer() {
        // Dropping the pending tick first keeps a single chain of ticks, even when updateTimer is
        // called again before the next tick fires.
        timerHandler.removeCallbacks(timerTick);
        if (!recording || paused || stateListener == null) {
            return;
        }
        // Example: accumulatedTime 4000 with startTime 1500 ms ago reports 5500. uptimeMillis does
        // not advance during deep sleep.
        stateListener.onRecordTime(accumulatedTime + SystemClock.uptimeMillis() - startTime);
        // getMaxAmplitude gives the peak since its previous call, so each report is the peak over
        // the last interval.
        stateListener.onAmplitude(mediaRecorder.getMaxAmplitude());
        // The interval is read on every tick, so a changed value applies from the next report.
        timerHandler.postDelayed(timerTick, stateListener.getAmplitudeInterval());
    }

    void setRecordListener(RecordListener listener) {
        recorderListener = listener;
    }

    abstract boolean isRecording();

    abstract boolean pause();

    abstract boolean resume();

    abstract void release();

    abstract boolean startRecording(CooCamera.VideoParams videoParams);

    /**
     * keepPreview: the camera's preview session goes on without rebuilding.
     */
    abstract boolean stopRecording(boolean keepPreview, VideoStopState state);

    public enum VideoStopState {
        VIDEO_STOP_ERROR_STATE,
        VIDEO_STOP_MAX_DURATION_STATE,
        VIDEO_STOP_MAX_FILE_SIZE_STATE,
        VIDEO_STOP_BY_ON_PAUSE_STATE,
        VIDEO_STOP_BY_INIT_EXCEPTION,
        VIDEO_STOP_BY_FOCUS_CHANGE_STATE,
        VIDEO_STOP_BY_SHUTTER_STATE
    }

    /**
     * The camera backend a recorder is bound to: it builds the record session around the
     * recorder's surface, and the preview session again after.
     */
    interface RecordListener {
        boolean attachRecorder(MediaRecorder mediaRecorder);

        void onRecordingStarted();

        void onRecordingStopping();

        void onRecordingStopped(boolean keepPreview);
    }

    /**
     * The recording as the host sees it.
     */
    public interface StateListener {
        int getAmplitudeInterval();

        void onAmplitude(int amplitude);

        /**
         * Just before the recorder starts.
         */
        void onRecordingStart();

        /**
         * The recorder runs and takes its frames from surface.
         */
        void onRecordStarted(Surface surface);

        /**
         * The recorder is about to stop: nothing may draw into surface any more.
         */
        void onRecordSurfaceReleased(Surface surface);

        void onRecordTime(long recordTime);

        void onRecordingEnd();

        void onVideoStop(VideoStopState state);
    }
}
