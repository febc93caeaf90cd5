/*
 * Holds the preview's gesture callback; only a tap for focus is defined.
 */
package com.fenvaro.lib.cameracompat;

/**
 * Gestures on the preview.
 */
public class PreviewGestures {
    /**
     * A tap at x, y in the preview's coordinates.
     */
    public interface TouchFocusListener {
        void onTouchFocus(int x, int y);
    }
}
