package app.volume;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

import com.fenvaro.tools.soundmeter.R;
import com.fenvaro.tools.soundmeter.fragment.VolumeDialFragment;

import java.lang.ref.WeakReference;

public class VolumeUpdateHandler extends Handler {
    /**
     * Held weakly so queued messages don't keep a destroyed fragment alive; handleMessage does
     * nothing once it is gone.
     */
    private WeakReference<VolumeDialFragment> fragmentRef;
    /**
     * Zero means no alert has fired yet, so the first alert skips the 5-second gap.
     */
    private long lastAlertTime = 0;

    public VolumeUpdateHandler(VolumeDialFragment fragment)
    {
        fragmentRef = new WeakReference<>(fragment);

    }


    private static void markSoundLoaded(VolumeDialFragment fragment, SoundPool soundPool, int sampleId, int status)
    {
        fragment.soundLoaded = true;
    }


    private void playAlertSound(VolumeDialFragment fragment) {
        // The sound plays only after the load listener sets soundLoaded, so the alert that creates
        // the pool may stay silent.
        if (fragment.soundPool == null) {
            // Initialize sound pool if not already done
            fragment.soundPool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .build();

            // Load the sound asynchronously
            fragment.soundPool.load(fragment.context, R.raw.alert_sound, 1);

            // Mark the sound as loaded once loading completes
            fragment.soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> markSoundLoaded(fragment,soundPool,sampleId,status));
        }

        // Play the sound once loaded
        if (fragment.soundLoaded) {
            // Full volume on both channels, priority 1, no loop (0), normal rate (1).
            fragment.soundPool.play(1, 1, 1, 1, 0, 1);
        }
    }

    private void vibrate(VolumeDialFragment fragment) {
        // Initialize vibrator if not already done
        if (fragment.vibrator == null) {
            fragment.vibrator = (Vibrator) fragment.context.getSystemService(Context.VIBRATOR_SERVICE);
        }

        // Create a vibration pattern
        long[] pattern = {100, 400, 100, 400}; // Pattern: Wait, Vibrate, Wait, Vibrate

        // Start vibration with the defined pattern
        fragment.vibrator.vibrate(pattern, -1);
    }

    private void setActive(VolumeDialFragment fragment,boolean active)
    {
        if(active)
        {
            fragment.listener.onRecordingStateChanged(true);
        } else
        {
            fragment.listener.onRecordingStateChanged(false);
        }
    }

    private void triggerHint(VolumeDialFragment fragment,int hintMode) {

        // Vibration modes are 21, 23, 25 and 27; sound modes are 22, 23, 26 and 27, so 23 and 27
        // do both.
        if (hintMode == 21 || hintMode == 23 || hintMode == 25 || hintMode == 27) {
            // Vibrate if the hint mode includes vibration
            vibrate(fragment);
        }
        if (hintMode == 22 || hintMode == 23 || hintMode == 26 || hintMode == 27) {
            // Play a sound if the hint mode includes the alert sound
            playAlertSound(fragment);
        }

        // Set even when the mode neither vibrates nor plays, so the 5-second gap still applies.
        lastAlertTime = System.currentTimeMillis(); // Update the alert time
    }


    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);

        VolumeDialFragment fragment = fragmentRef.get();

        if (fragment != null) {

            SharedPreferences p = fragment.preferences;

            if(p != null) {


                    // The warning is on by default, and the threshold defaults to 90.
                    if (p.getBoolean("db_warning", true)) {

                        int warningThreshold = p.getInt("warning_db_value", 90);
                        if (fragment.currentVolume >= warningThreshold) {
                            int hintMode = p.getInt("hint_mode", 24);

                            // Check if an alert has been triggered or if enough time has passed
                            boolean shouldAlert = (lastAlertTime == 0) ||  // First alert
                                    (System.currentTimeMillis() - lastAlertTime >= 5000);  // 5 seconds since last alert

                            if (shouldAlert) {
                                triggerHint(fragment,hintMode);
                            }

                            // Modes 24 to 27 keep the indicator on for every message at or above
                            // the threshold, including throttled ones.
                            if(hintMode == 24 || hintMode == 25 || hintMode == 26 || hintMode == 27 )
                            {
                                setActive(fragment,true);
                            } else
                            {
                                setActive(fragment,false);
                            }

                        } else {
                            // Below the threshold, or with warnings off, the indicator is always
                            // cleared.
                            setActive(fragment,false);

                        }

                    } else {
                        setActive(fragment,false);
                    }
                }

        }
    }
}
