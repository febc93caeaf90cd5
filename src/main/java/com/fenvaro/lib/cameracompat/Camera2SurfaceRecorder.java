/*
 * A video recorder whose MediaRecorder input surface is handed to the host instead of joining a
 * camera session. Its record listener passes the surface on through stateListener when the
 * recorder is attached. It announces the surface's release while recording is stopping.
 * startRecording swaps the size to portrait before the base class sets up the recorder.
 */
package com.fenvaro.lib.cameracompat;

import android.media.MediaRecorder;
import android.view.Surface;

/**
 * Records like Camera2VideoRecorder, but bound to no camera session: the recorder's input
 * surface goes to the host, whose renderer draws the preview (with its overlay) into it.
 */
class Camera2SurfaceRecorder extends Camera2VideoRecorder {
    private Surface surface;

    Camera2SurfaceRecorder(MediaRecorder.OnInfoListener infoListener, MediaRecorder.OnErrorListener errorListener) {
        super(infoListener, errorListener);
        setRecordListener(new RecordListener() {
            @Override
            public boolean attachRecorder(MediaRecorder mediaRecorder) {
                // Kept so the same surface can be named again when it is released at stop.
                surface = mediaRecorder.getSurface();
                stateListener.onRecordStarted(surface);
                return true;
            }

            @Override
            public void onRecordingStarted() {
            }

            @Override
            public void onRecordingStopping() {
                // This is reported during stopping, before the stopped callback, so the host can
                // stop drawing into the surface first.
                stateListener.onRecordSurfaceReleased(surface);
            }

            @Override
            public void onRecordingStopped(boolean keepPreview) {
            }
        });
    }

    /**
     * The renderer draws the upright preview, which is taller than wide, so the frame takes
     * that shape.
     */
    @Override
    boolean startRecording(CooCamera.VideoParams videoParams) {
        // Example: 1920x1080 becomes 1080x1920, while a size that is already taller than wide
        // stays as it is. The caller's VideoParams object itself is changed.
        int longSide = Math.max(videoParams.videoWidth, videoParams.videoHeight);
        videoParams.videoWidth = Math.min(videoParams.videoWidth, videoParams.videoHeight);
        videoParams.videoHeight = longSide;
        return super.startRecording(videoParams);
    }
}
