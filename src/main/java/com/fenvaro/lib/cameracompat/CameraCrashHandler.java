/*
 * An uncaught-exception handler that offers each exception to the camera backend first. Only
 * exceptions the backend declines are passed on.
 */
package com.fenvaro.lib.cameracompat;

import android.content.Context;

/**
 * Lets the camera backend deal with exceptions of its own threads; the others go to the handler
 * that was in place before.
 */
class CameraCrashHandler implements Thread.UncaughtExceptionHandler {
    private final CameraController controller;
    /**
     * Captured at construction, so this is the default handler in place at that moment. When it is
     * null, exceptions the backend declines go no further.
     */
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    CameraCrashHandler(CameraController controller, Context context) {
        this.controller = controller;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (!controller.handleThreadException(t, e) && previous != null) {
            previous.uncaughtException(t, e);
        }
    }
}
