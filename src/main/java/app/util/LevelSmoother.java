package app.util;

/**
 * Holds one shared smoothed level, starting at 40, that every caller reads and updates.
 */
public abstract class LevelSmoother {
    public static float level = 40.0f;
    private static float smoothedLevel = 40.0f;
    private static float minDelta = 0.5f;
    private static float delta;

    // Moves the smoothed level towards the new value by at least minDelta, damped by 0.6
    public static void updateLevel(float value) {
        float current = smoothedLevel;
        if (value > current) {
            // The step is never smaller than minDelta, so from 40 toward 40.2 the level moves 0.5
            // * 0.6 = 0.3 and overshoots to 40.3.
            delta = value - current > minDelta ? value - current : minDelta;
        } else {
            float minStep = minDelta;
            delta = value - current < (-minStep) ? value - current : -minStep;
        }
        smoothedLevel = current + (delta * 0.6f);
        level = smoothedLevel;
    }
}
