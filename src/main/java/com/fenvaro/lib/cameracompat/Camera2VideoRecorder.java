/*
 * Records video to an MP4 file (H.264 video, AAC audio) through an Android MediaRecorder fed from
 * a Surface, with microphone audio. The recorder is created lazily in startRecording and is reset
 * and reconfigured by prepareRecorder. The recording is then handed to recorderListener, whose
 * attachRecorder answer decides whether it is kept or stopped again. When
 * FeatureFlags.RECORDER_PAUSE_SUPPORTED is set, pause and resume use the paused flag, startTime
 * and accumulatedTime to count recorded time across segments.
 */
package com.fenvaro.lib.cameracompat;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.IOException;

import flags.FeatureFlags;

class Camera2VideoRecorder extends VideoRecorder {

    /**
     * No recorder is created here, so startRecording builds one on first use and again after
     * release.
     */
    Camera2VideoRecorder(MediaRecorder.OnInfoListener infoListener, MediaRecorder.OnErrorListener errorListener) {
        super(infoListener, errorListener);
    }

    /**
     * The calls follow MediaRecorder's required order: sources, output format, encoders, output
     * file, then prepare(). The caller resets the recorder first so the setters run in its initial
     * state.
     */
    private void prepareRecorder(CooCamera.VideoParams videoParams) throws IOException {
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        VideoSizeHelper.VideoSizeEnum videoSizeEnum = VideoSizeHelper.getVideoSizeEnum(videoParams.videoWidth, videoParams.videoHeight);
        // An unknown size or a missing profile falls back to the explicit settings with a fixed 10
        // Mbps bitrate. Otherwise the profile is used with format, 30 fps, size and codecs
        // overridden.
        CamcorderProfile profile = videoSizeEnum != null ? VideoSizeHelper.getCamcorderProfile(videoParams.cameraId, videoSizeEnum, CooCamera.VideoMode.NORMAL) : null;
        if (profile != null) {
            profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
            profile.videoFrameRate = 30;
            profile.videoFrameWidth = videoParams.videoWidth;
            profile.videoFrameHeight = videoParams.videoHeight;
            profile.videoCodec = MediaRecorder.VideoEncoder.H264;
            profile.audioCodec = MediaRecorder.AudioEncoder.AAC;
            mediaRecorder.setProfile(profile);
        } else {
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncodingBitRate(10000000);
            mediaRecorder.setVideoFrameRate(30);
            mediaRecorder.setVideoSize(videoParams.videoWidth, videoParams.videoHeight);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        if (videoParams.outputFileDescriptor != null) {
            mediaRecorder.setOutputFile(videoParams.outputFileDescriptor);
        } else {
            mediaRecorder.setOutputFile(videoParams.outputPath);
        }
        if (videoParams.videoMode == CooCamera.VideoMode.TIME_LAPSE) {
            // The division is done in floating point. An interval of 4 yields 7.5.
            double captureRate = 30.0 / videoParams.timeLapseInterval;
            mediaRecorder.setCaptureRate(captureRate);
        } else {
            mediaRecorder.setCaptureRate(30.0);
        }
        // 0 means no time limit. Only SHORT_VIDEO applies videoParams.maxDuration.
        int maxDuration = 0;
        if (videoParams.videoMode == CooCamera.VideoMode.SHORT_VIDEO) {
            maxDuration = videoParams.maxDuration;
        }
        mediaRecorder.setMaxDuration(maxDuration);
        mediaRecorder.setOrientationHint(videoParams.orientationHint);
        if (videoParams.location != null) {
            mediaRecorder.setLocation((float) videoParams.location.getLatitude(), (float) videoParams.location.getLongitude());
        }

        // The error and info listeners are set only once prepare() has succeeded.
        mediaRecorder.prepare();
        mediaRecorder.setOnErrorListener(errorListener);
        mediaRecorder.setOnInfoListener(infoListener);
    }

    @Override
    boolean isRecording() {
        return recording;
    }

    @Override
    boolean pause() {
        // Only a running recording can pause. Example: startTime 1000 and uptime 4000 add 3000 ms
        // to accumulatedTime.
        if (FeatureFlags.RECORDER_PAUSE_SUPPORTED && recording) {
            paused = true;
            // add the time of the segment recorded so far
            accumulatedTime += SystemClock.uptimeMillis() - startTime;
            mediaRecorder.pause();
            return true;
        }
        return false;
    }

    @Override
    void release() {
        if (isRecording()) {
            stopRecording(true, VideoStopState.VIDEO_STOP_BY_ON_PAUSE_STATE);
        }
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    @Override
    boolean resume() {
        // Resuming starts a new segment at the current uptime, so the next pause adds only that
        // segment while accumulatedTime keeps the earlier ones.
        if (FeatureFlags.RECORDER_PAUSE_SUPPORTED && paused) {
            paused = false;
            startTime = SystemClock.uptimeMillis();
            updateTimer();
            mediaRecorder.resume();
            return true;
        }
        return false;
    }

    @Override
    boolean startRecording(CooCamera.VideoParams videoParams) {
        if (videoParams.stateListener != null) {
            stateListener = videoParams.stateListener;
        }
        boolean started = false;
        try {
            if (!recording) {
                if (mediaRecorder == null) {
                    try {
                        // A constructor failure is reported as VIDEO_STOP_BY_INIT_EXCEPTION rather
                        // than as a general error.
                        mediaRecorder = new MediaRecorder();
                    } catch (IllegalStateException ex) {
                        if (stateListener != null) {
                            stateListener.onVideoStop(VideoStopState.VIDEO_STOP_BY_INIT_EXCEPTION);
                        }
                        return false;
                    }
                }
                mediaRecorder.reset();
                // IOException or IllegalStateException from configuration goes to the outer catch
                // blocks, which report an error without resetting the recorder.
                prepareRecorder(videoParams);

                if (mediaRecorder == null) {
                    recording = false;
                    return false;
                }
                // onRecordingStart comes before start(), so a failed start is balanced by
                // onRecordingEnd.
                if (stateListener != null) {
                    stateListener.onRecordingStart();
                }
                try {
                    mediaRecorder.start();
                } catch (RuntimeException e) {
                    // the recorder failed to start
                    mediaRecorder.reset();
                    if (stateListener != null) {
                        stateListener.onRecordingEnd();
                    }
                    if (recorderListener != null) {
                        recorderListener.onRecordingStopped(true);
                    }
                    if (stateListener != null) {
                        stateListener.onVideoStop(VideoStopState.VIDEO_STOP_ERROR_STATE);
                    }
                    return false;
                }

                recording = true;
                started = true;
            }
            // the recorder is handed to the listener even when a recording was already running
            if (recorderListener != null && recorderListener.attachRecorder(mediaRecorder)) {
                recorderListener.onRecordingStarted();
                accumulatedTime = 0L;
                startTime = SystemClock.uptimeMillis();
                updateTimer();
                return started;
            }
            // With no listener, or one that refuses the recorder, the running recording is stopped
            // and reset and reported as an error.
            recording = false;
            mediaRecorder.stop();
            mediaRecorder.reset();
            if (stateListener != null) {
                stateListener.onRecordingEnd();
            }
            if (recorderListener != null) {
                recorderListener.onRecordingStopped(true);
            }
            // stopped due to an error
            if (stateListener != null) {
                stateListener.onVideoStop(VideoStopState.VIDEO_STOP_ERROR_STATE);
            }
            return false;
        } catch (IOException e) {
            if (stateListener != null) {
                stateListener.onVideoStop(VideoStopState.VIDEO_STOP_ERROR_STATE);
            }
            return false;
        }  catch (IllegalStateException ex) {
            if (stateListener != null) {
                stateListener.onVideoStop(VideoStopState.VIDEO_STOP_ERROR_STATE);
            }
            return false;
        }
    }

    @Override
    boolean stopRecording(boolean keepFile, VideoStopState videoStopState) {
        // The recording flag is cleared first. Listeners are notified only when a recording was
        // running, and the method returns true only if stop() succeeded.
        boolean stopped = false;
        if (recording) {
            recording = false;
            try {
                if (recorderListener != null) {
                    // onRecordingStopping lets the listener react before the recorder actually
                    // stops.
                    recorderListener.onRecordingStopping();
                }
                // set these null first
                mediaRecorder.setOnErrorListener(null);
                // Clearing both listeners before stop() keeps callbacks raised while stopping from
                // reaching the handlers.
                mediaRecorder.setOnInfoListener(null);
                // Clearing paused here means a later resume() returns false instead of resuming a
                // stopped recorder.
                paused = false;
                mediaRecorder.stop();
                mediaRecorder.reset();
                stopped = true;
            } catch (RuntimeException e) {
                // the recorder could not be stopped; report it as not stopped
            }
            // These callbacks run whether or not stop() threw, so the listeners always learn the
            // recording ended.
            if (stateListener != null) {
                stateListener.onRecordingEnd();
            }
            if (recorderListener != null) {
                recorderListener.onRecordingStopped(keepFile);
            }
            if (stateListener != null) {
                stateListener.onVideoStop(videoStopState);
            }
        }
        return stopped;
    }
}
