/*
 * Recognises the two shapes the camera offers by cross-multiplying a size against each constant's
 * sides, with no division.
 */
package com.fenvaro.lib.cameracompat;

/**
 * The two frame shapes the camera screen offers. of returns one shared constant per shape, so
 * ratios compare with == and serve as map keys.
 */
public enum AspectRatio {
    FourThree(4, 3), SixteenNine(16, 9);

    private final int x;
    private final int y;

    AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The ratio of a w x h size, or null for any other shape.
     */
    public static AspectRatio of(int w, int h) {
        for (AspectRatio ratio : values()) {
            // The products are taken in long, so large sizes cannot overflow. 1920x1080 matches
            // SixteenNine because 1920*9 equals 1080*16. A portrait 1080x1920 matches neither
            // shape.
            if ((long) w * ratio.y == (long) h * ratio.x) {
                return ratio;
            }
        }
        return null;
    }
}
