package app.media;

import track.MediaTrack;

import java.util.Arrays;

import arrays.LongArrays;

public class KeyframeSelector implements SampleSelector {

    private double ratio;


    public KeyframeSelector(double ratio){
        this.ratio = ratio;
    }

    @Override
    public long[] selectSyncSamples(MediaTrack track) {

        long timeScale =  track.getMetaData().getTimescale();
        // Ideal spacing in track time units, e.g. ratio 2.0 with timescale 90000 gives 180000.
        long idealDist = (long)(ratio * timeScale);

        long[] syncSamples = new long[0];

        long[] syncSampleArray = track.getSyncSamples();

        long[] sampleDurations = track.getSampleDurations();

        if (syncSampleArray != null) { //if the input is a video

            long[] syncSampleTimestamps = new long[syncSampleArray.length];

            long timeNow = 0;

            for (int i = 0; i < sampleDurations.length; i++) {

                // Sync samples are 1-based sample numbers and must be sorted ascending for the
                // binary search.
                int index = Arrays.binarySearch(syncSampleArray, i+1);

                if (index >= 0) {
                    syncSampleTimestamps[index] = timeNow;
                }

                timeNow += sampleDurations[i];

            }

            long timeNextSyncSample = 0;

            // Stops before the last sync sample, which is handled separately below.
            for (int i = 0; i < syncSampleTimestamps.length - 1; i++) {

                long timeSyncSample = syncSampleTimestamps[i];
                long timeSyncSampleNext = syncSampleTimestamps[i+1];

                // Keeps this sync sample when the target time is not past the next one and this
                // one is closer; the target then moves idealDist past it.
                if (timeNextSyncSample <= timeSyncSampleNext && Math.abs(timeSyncSample - timeNextSyncSample) < Math.abs(timeSyncSampleNext - timeNextSyncSample)) {

                    syncSamples = LongArrays.append(syncSamples, syncSampleArray[i]);

                    timeNextSyncSample = syncSampleTimestamps[i] + idealDist;

                }

            }

            //The track duration
            long videoDuration = track.getDuration();

            // Add the last sync sample if the part after it is longer than half the ideal distance.

            if ((videoDuration - syncSampleTimestamps[syncSampleTimestamps.length - 1]) > idealDist / 2) {

                syncSamples = LongArrays.append(syncSamples, syncSampleArray[syncSampleArray.length - 1]);

            }

        } else { // if the input is an audio

            double time = 0;

            // Sample 1 always starts the first part.
            syncSamples = new long[] {1};

            // Loop through all samples and determines when time duration is greater than the ratio wanted
            for (int i = 1; i < sampleDurations.length; i++) {
                //Find duration of audio in seconds.
                time += (double) sampleDurations[i] / timeScale;
                if (time >= ratio) {
                    // if the current sample is not the first sample AND time >= ratio then we create a split
                    if (i > 0) {
                        // Sample numbers are 1-based, so index i is sample i+1.
                        syncSamples = LongArrays.append(syncSamples, i+1);
                    }
                    time = 0;
                }
            }

            // Moves the last split to the middle of the last two parts if the remainder is too small
            if (time < ratio && syncSamples.length > 1) {
                // E.g. 100 samples with splits {1, 41, 81}: a = 101 - 41 = 60, so the last split
                // moves to 41 + 30 = 71.
                long a = sampleDurations.length + 1 - syncSamples[syncSamples.length - 2];
                syncSamples[syncSamples.length - 1] = syncSamples[syncSamples.length - 2] + a / 2;
            }

        }

        return syncSamples;
    }
}
