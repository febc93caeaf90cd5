/*
 * Keeps a play overlay in step with a VideoView. setSource loads a video and shows the overlay.
 * setPlaying switches between playing and paused and updates the overlay. The completion listener
 * set in the constructor shows the overlay again when a video ends. The caller must pass the
 * current playing state to setPlaying, because the method flips it rather than setting it.
 */
package app.util;

import android.app.Activity;
import android.widget.VideoView;

/**
 * Plays a video in a VideoView with a play overlay: the listener shows the overlay while the
 * video stands (at first, paused or ended) and hides it while it plays.
 */
public class VideoController {
    private final VideoView videoView;
    private final Listener listener;

    public VideoController(Activity activity, VideoView videoView, Listener listener) {
        this.videoView = videoView;
        this.listener = listener;
        // This is registered once here, so every playback that runs to its end shows the overlay
        // again, whichever call started it.
        videoView.setOnCompletionListener(mp -> listener.onShow());
    }

    public void setSource(String path) {
        videoView.setVideoPath(path);
        videoView.seekTo(1);
        listener.onShow();
    }

    /**
     * Toggles: playing tells whether the video plays now, so true pauses it and false plays it.
     */
    public void setPlaying(boolean playing) {
        if (playing) {
            videoView.pause();
            listener.onShow();
        } else {
            videoView.start();
            listener.onHide();
        }
    }

    public void release(VideoView videoView) {
        videoView.stopPlayback();
    }

    public interface Listener {
        void onShow();

        void onHide();
    }
}
