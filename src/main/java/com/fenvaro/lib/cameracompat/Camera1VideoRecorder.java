/*
 * Records camera video to an MP4 file (H.264 video, AAC audio) through an Android MediaRecorder
 * that takes its frames straight from the camera. startRecording configures the recorder through
 * prepareRecorder, starts it, then sets the recording flag and the timer fields inherited from
 * VideoRecorder. It also notifies recorderListener and stateListener. Each failure resets the
 * recorder and reports VIDEO_STOP_ERROR_STATE. stopRecording and release end the session, and
 * pause and resume are unsupported and always return false.
 */
package com.fenvaro.lib.cameracompat;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.IOException;

class Camera1VideoRecorder extends VideoRecorder {

    /**
     * The recorder is created here and again in startRecording after release has set it to null.
     */
    Camera1VideoRecorder(MediaRecorder.OnInfoListener infoListener, MediaRecorder.OnErrorListener errorListener) {
        super(infoListener, errorListener);
        mediaRecorder = new MediaRecorder();
    }

    /**
     * MediaRecorder needs its sources set before the output format, the format before the
     * encoders, and all of them before prepare(), so these steps cannot be reordered. The listener
     * gets the recorder before any setting is applied.
     */
    private void prepareRecorder(CooCamera.VideoParams videoParams) throws IOException {
        if (recorderListener != null) {
            recorderListener.attachRecorder(mediaRecorder);
        }
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        VideoSizeHelper.VideoSizeEnum videoSizeEnum = VideoSizeHelper.getVideoSizeEnum(videoParams.videoWidth, videoParams.videoHeight);
        // A known size with a profile uses the profile's other settings, with format, 30 fps, size
        // and codecs forced. An unknown size, where the enum lookup returns null, or a missing
        // profile falls back to the explicit settings with a fixed 10 Mbps bitrate.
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
        // A file descriptor takes precedence over the path whenever both are set.
        if (videoParams.outputFileDescriptor != null) {
            mediaRecorder.setOutputFile(videoParams.outputFileDescriptor);
        } else {
            mediaRecorder.setOutputFile(videoParams.outputPath);
        }
        if (videoParams.videoMode == CooCamera.VideoMode.TIME_LAPSE) {
            // The division is done in floating point. An interval of 4 gives 7.5.
            double captureRate = 30.0 / videoParams.timeLapseInterval;
            mediaRecorder.setCaptureRate(captureRate);
        } else if ("HUAWEI MT7-TL00".equals(videoParams.deviceModel)) {
            // this device model gets a capture rate one frame below the default
            mediaRecorder.setCaptureRate(29.0);
        } else {
            mediaRecorder.setCaptureRate(30.0);
        }
        // A maximum duration of 0 leaves the length unlimited, so only SHORT_VIDEO recordings are
        // capped by videoParams.maxDuration.
        int maxDuration = 0;
        if (videoParams.videoMode == CooCamera.VideoMode.SHORT_VIDEO) {
            maxDuration = videoParams.maxDuration;
        }
        mediaRecorder.setMaxDuration(maxDuration);
        mediaRecorder.setOrientationHint(videoParams.orientationHint);
        if (videoParams.location != null) {
            mediaRecorder.setLocation((float) videoParams.location.getLatitude(), (float) videoParams.location.getLongitude());
        }

        // The error and info listeners are installed only after prepare() succeeds, so a failed
        // prepare leaves the recorder without them.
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
        return false;
    }

    @Override
    void release() {
        // A recording still running at release is stopped with its file kept and is reported as
        // stopped by pause.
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
        return false;
    }

    @Override
    boolean startRecording(CooCamera.VideoParams videoParams) {
        // A params object without a state listener keeps the listener from an earlier call.
        if (videoParams.stateListener != null) {
            stateListener = videoParams.stateListener;
        }
        try {
            if (!recording) {
                if (mediaRecorder == null) {
                    mediaRecorder = new MediaRecorder();
                }
                try {
                    prepareRecorder(videoParams);
                } catch (IllegalStateException e) {
                    if (mediaRecorder != null) {
                        mediaRecorder.reset();
                    }
                    if (recorderListener != null) {
                        recorderListener.onRecordingStopped(videoParams.errorOccurred);
                    }
                    if (stateListener != null) {
                        stateListener.onVideoStop(VideoStopState.VIDEO_STOP_ERROR_STATE);
                    }
                    return false;
                }
                if (mediaRecorder == null) {
                    recording = false;
                    return false;
                }
                // onRecordingStart fires before start(), which is why the failure path below sends
                // onRecordingEnd to balance it.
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
                // Each recording starts its timer from zero at the current uptime.
                accumulatedTime = 0L;
                startTime = SystemClock.uptimeMillis();
                updateTimer();
                if (recorderListener != null) {
                    recorderListener.onRecordingStarted();
                }
                return true;
            }
        } catch (IOException ex) {
            if (mediaRecorder != null) {
                mediaRecorder.reset();
            }
            if (recorderListener != null) {
                recorderListener.onRecordingStopped(videoParams.errorOccurred);
            }
            if (stateListener != null) {
                stateListener.onVideoStop(VideoStopState.VIDEO_STOP_ERROR_STATE);
            }
            return false;
        }
        return false;
    }

    @Override
    boolean stopRecording(boolean keepFile, VideoStopState videoStopState) {
        // Returns true only if stop() succeeded. stop() throws a RuntimeException when the
        // recorder cannot finish the file, for example when no valid data was recorded.
        boolean stopped = false;
        if (recording) {
            try {
                mediaRecorder.stop();
                mediaRecorder.reset();
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.setOnInfoListener(null);
                stopped = true;
            } catch (RuntimeException e) {
                // the recorder could not be stopped; report it as not stopped
                mediaRecorder.reset();
            }
            if (stateListener != null) {
                stateListener.onRecordingEnd();
            }
            recording = false;
        }
        // Both listeners are notified even when no recording was running, so callers always get a
        // stop callback.
        if (recorderListener != null) {
            recorderListener.onRecordingStopped(keepFile);
        }
        if (stateListener != null) {
            stateListener.onVideoStop(videoStopState);
        }
        return stopped;
    }
}
