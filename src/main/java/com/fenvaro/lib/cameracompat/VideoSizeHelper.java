/*
 * Maps a width and height to one of four standard video sizes, and that size to the camera's
 * CamcorderProfile, so a recorder can take its encoding settings from the profile. In time-lapse
 * mode it picks the time-lapse quality.
 */
package com.fenvaro.lib.cameracompat;

import android.media.CamcorderProfile;

/**
 * Matches a video size to the recording profile of its quality, so that its bit rates apply.
 */
final class VideoSizeHelper {
    private VideoSizeHelper() {
    }

    /**
     * The standard size w x h is (either way round), or null.
     */
    static VideoSizeEnum getVideoSizeEnum(int w, int h) {
        for (VideoSizeEnum size : VideoSizeEnum.values()) {
            // Comparing the long and short sides makes the order of w and h irrelevant. 1080 x
            // 1920 and 1920 x 1080 both give SIZE_1080P, while 1920 x 1088 matches nothing and
            // gives null.
            if (Math.max(w, h) == size.longSide && Math.min(w, h) == size.shortSide) {
                return size;
            }
        }
        return null;
    }

    /**
     * The camera's profile for size, or null when it has none.
     */
    static CamcorderProfile getCamcorderProfile(int cameraId, VideoSizeEnum size, CooCamera.VideoMode mode) {
        int quality = mode == CooCamera.VideoMode.TIME_LAPSE ? size.timeLapseQuality : size.quality;
        // hasProfile is asked first, so a quality the camera lacks yields null instead of a failed
        // get.
        return CamcorderProfile.hasProfile(cameraId, quality) ? CamcorderProfile.get(cameraId, quality) : null;
    }

    enum VideoSizeEnum {
        SIZE_480P(720, 480, CamcorderProfile.QUALITY_480P, CamcorderProfile.QUALITY_TIME_LAPSE_480P),
        SIZE_720P(1280, 720, CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_TIME_LAPSE_720P),
        SIZE_1080P(1920, 1080, CamcorderProfile.QUALITY_1080P, CamcorderProfile.QUALITY_TIME_LAPSE_1080P),
        SIZE_2160P(3840, 2160, CamcorderProfile.QUALITY_2160P, CamcorderProfile.QUALITY_TIME_LAPSE_2160P);

        final int longSide;
        final int shortSide;
        final int quality;
        final int timeLapseQuality;

        VideoSizeEnum(int longSide, int shortSide, int quality, int timeLapseQuality) {
            this.longSide = longSide;
            this.shortSide = shortSide;
            this.quality = quality;
            this.timeLapseQuality = timeLapseQuality;
        }
    }
}
