/*
 * Holds a single static focus listener and flag. requestFocus first abandons any previous request,
 * then installs a listener that forwards each change to the host's callback, and records whether
 * the grant succeeded. onPlaybackStarted asks again only when the flag says focus is not held.
 */
package util;

import android.content.Context;
import android.media.AudioManager;

/**
 * The audio focus of a player screen, which is both the Context and the callback: the screen hears
 * when another app takes or gives back the focus.
 */
public final class AudioFocusHelper {
    /**
     * Shared by all hosts, so a request from one screen replaces another screen's listener.
     */
    private static AudioManager.OnAudioFocusChangeListener listener;
    private static boolean focused;

    private AudioFocusHelper() {
    }

    public interface OnAudioFocusCallback {
        void onFocusGained();

        void onFocusLost();

        void onFocusDucked();

        void onFocusLostTransient();
    }

    public static <T extends Context & OnAudioFocusCallback> void requestFocus(T host) {
        abandonFocus(host);
        listener = change -> {
            // Every change except GAIN, ducking included, clears the flag, so the next playback
            // start requests focus again.
            focused = change == AudioManager.AUDIOFOCUS_GAIN;
            if (change == AudioManager.AUDIOFOCUS_GAIN) {
                host.onFocusGained();
            } else if (change == AudioManager.AUDIOFOCUS_LOSS) {
                host.onFocusLost();
            } else if (change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                host.onFocusLostTransient();
            } else if (change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                host.onFocusDucked();
            }
        };
        // Requests long-term GAIN on STREAM_MUSIC; a refused request leaves focused false.
        focused = audioManager(host).requestAudioFocus(listener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public static <T extends Context & OnAudioFocusCallback> void abandonFocus(T host) {
        if (listener != null) {
            audioManager(host).abandonAudioFocus(listener);
            listener = null;
        }
        // Cleared even when there is no listener, so a later playback start always re-requests.
        focused = false;
    }

    /**
     * Playback went on (also after a pause): the focus lost meanwhile is asked for again.
     */
    public static <T extends Context & OnAudioFocusCallback> void onPlaybackStarted(T host) {
        if (!focused) {
            requestFocus(host);
        }
    }

    private static AudioManager audioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
